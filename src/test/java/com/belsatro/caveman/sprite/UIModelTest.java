/*
 * Builds a fresh UIModel for each test on a 481x320 screen and drives it with one update() per
 * frame, using handlePress in place of touches on the HUD buttons. The helpers build on each
 * other: land() uses quietFrames to wait until the hero stands on the first ledge, beastAt puts a
 * beast level with the hero, and hitOnce feeds such beasts in until a life is lost. Most tests
 * call land() first, then read results through the model's getters and public fields.
 */
package com.belsatro.caveman.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game as GameView builds it on a 480x320 surface, driven frame by frame and by presses on
 * the HUD's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class UIModelTest {
   /**
    * These are screen points on the 481x320 surface. handlePress answers a press with a code that
    * the tests check: 1 jump, 2 fire, 3 pause, 4 resume, 5 speed toggle, 6 dragon, and 0 when the
    * press does nothing.
    */
   private static final int[] JUMP = {40, 280};
   private static final int[] FIRE = {440, 280};
   private static final int[] PAUSE = {20, 20};
   private static final int[] SPEED = {455, 55};
   private static final int[] DRAGON = {275, 50};
   /**
    * This point lies on the game-over image: during the ending, a press here ends the game once
    * continue is ready.
    */
   private static final int[] TAP = {240, 290};

   private UIModel game;

   @Before
   public void buildGame() {
      // Screen's size is static, so it is set before the model is built; later asserts compare
      // positions with Screen.width.
      Screen.setSize(481, 320);
      // The second argument is the starting speed mode, 0 here and 1 in
      // aGameStartedFastKeepsTheToggleInStep.
      game = new UIModel(null, 0);
   }

   private int press(int[] at) {
      return game.handlePress(at[0], at[1]);
   }

   /** Frames with nothing else on the screen. */
   private void quietFrames(int n) {
      for (int i = 0; i < n; i++) {
         // Clearing before each update, not after, removes whatever the previous frame spawned, so
         // nothing runs into the hero while frames are being counted.
         game.beasts.clear();
         game.getFlyers().clear();
         game.update();
      }
   }

   /** The hero falls onto the first ledge; the hit cooldown runs out. */
   private void land() {
      // The hero gets up to 60 frames to reach motion state 1, running on the ground; the assert
      // below fails the test if he never lands.
      for (int i = 0; i < 60 && game.hero.getMotionState() != 1; i++) {
         quietFrames(1);
      }
      assertEquals(1, game.hero.getMotionState());
      quietFrames(20);
   }

   private Beast beastAt(int x) {
      // The y is 65 above the hero's bottom: with the hero on the first ledge (bottom 220) that is
      // 155, level with him.
      Beast beast = new Beast(x, game.hero.getBottom() - 65, false);
      // A beast added this way needs update() or frames() afterwards, because quietFrames would
      // clear it.
      game.beasts.add(beast);
      return beast;
   }

   private void frames(int n) {
      for (int i = 0; i < n; i++) {
         game.update();
      }
   }

   /** Beasts walk into the hero one after another until a life goes. */
   private void hitOnce() {
      int lives = game.getLives();
      // State 1 is play. Each frame adds a fresh beast at the hero's x, and the loop stops at the
      // first lost life, when play ends, or after 25 frames.
      for (int i = 0; i < 25 && game.getLives() == lives && game.state == 1; i++) {
         beastAt(game.hero.getX());
         game.update();
      }
      assertEquals(lives - 1, game.getLives());
   }

   @Test
   public void heroLandsOnTheFirstLedgeAndRunsWhileTheScoreGrows() {
      land();
      int score = game.getScore();
      quietFrames(10);
      // At normal speed the score grows by one per frame, so ten frames add 10.
      assertEquals(score + 10, game.getScore());
      assertEquals(1, game.hero.getMotionState());
      assertEquals(220, game.hero.getBottom());
   }

   @Test
   public void jumpAndDoubleJumpButNoThird() {
      land();
      assertEquals(1, press(JUMP));
      // resetInput releases the button. Screen y grows downward, so a smaller y three frames later
      // means the hero is rising.
      game.resetInput();
      int y = game.hero.getY();
      quietFrames(3);
      assertTrue(game.hero.getY() < y);
      // A second press in the air gives motion state 2 and jump count 2; a third press leaves the
      // count at 2.
      press(JUMP);
      assertEquals(2, game.hero.getMotionState());
      assertEquals(2, game.hero.getJumpCount());
      quietFrames(3);
      press(JUMP);
      assertEquals(2, game.hero.getJumpCount());
   }

   @Test
   public void fireSwingsTheSwordAndKillsABeastInReach() {
      land();
      Beast beast = beastAt(150);
      // With no darts, fire selects weapon type 1, the sword, and one update kills the beast at x
      // 150 at no cost in lives.
      assertEquals(2, press(FIRE));
      assertEquals(1, game.getWaves().getWeaponType());
      game.update();
      assertEquals(3, beast.getState());
      assertEquals(3, game.getLives());
      // HUD slot 2 shows frame 2 while fire is held and frame 1 once it is released; six frames
      // later the wave phase is back to 0.
      assertEquals(2, game.getHud().slotFrame(2));
      game.resetInput();
      assertEquals(1, game.getHud().slotFrame(2));
      frames(6);
      assertEquals(0, game.getWaves().getPhase());
   }

   @Test
   public void dartsPickupSwitchesToDartsThatFlyAndKillThenBackToTheSword() {
      land();
      // A kind 2 pickup placed on the hero is taken on the next frame and gives dart mode 1 with
      // 30 darts.
      game.getPowerUp().spawn(2, game.hero.getX(), game.hero.getY());
      quietFrames(1);
      WaveManager waves = game.getWaves();
      assertEquals(1, waves.getDartMode());
      assertEquals(30, waves.dartCount);
      assertTrue(game.getHud().isFading());
      // With one dart left, the throw empties the count and returns to the sword at the press
      // itself, not on a later frame.
      waves.dartCount = 1;
      Beast beast = beastAt(300);
      press(FIRE);
      assertEquals(1, waves.getSmallShots().size());
      assertEquals(0, waves.dartCount);
      assertEquals(0, waves.getDartMode());
      // The dart gets up to 8 frames to reach the beast at 300, and it disappears when it hits.
      for (int i = 0; i < 8 && beast.getState() == 1; i++) {
         game.update();
      }
      assertEquals(3, beast.getState());
      assertTrue(waves.getSmallShots().isEmpty());
      assertEquals(3, game.getLives());
   }

   @Test
   public void holdingFireChargesADirectShotForTheRelease() {
      land();
      press(FIRE);
      // Fire stays held here: after 19 frames the shot is not charged, and the 20th frame makes it
      // ready.
      quietFrames(19);
      assertFalse(game.getHud().isRageReady());
      quietFrames(1);
      assertTrue(game.getHud().isRageReady());
      assertNotEquals(0, game.getHud().getPowerFireFrame());
      // Releasing a full charge fires one big shot and clears both the ready flag and the
      // power-fire frame.
      game.resetInput();
      assertEquals(1, game.getWaves().getBigShots().size());
      assertFalse(game.getHud().isRageReady());
      assertEquals(0, game.getHud().getPowerFireFrame());
   }

   @Test
   public void shortPressesDoNotCharge() {
      land();
      // The button is held for thirty frames in all, but it is released every 10, so the 20 held
      // frames needed to charge never come.
      for (int i = 0; i < 3; i++) {
         press(FIRE);
         quietFrames(10);
         game.resetInput();
      }
      assertFalse(game.getHud().isRageReady());
      assertTrue(game.getWaves().getBigShots().isEmpty());
   }

   @Test
   public void pauseThenAnyPressResumes() {
      // Pause sets state 2; any press while paused, even on fire, returns 4 and puts the game back
      // in state 1.
      assertEquals(3, press(PAUSE));
      assertEquals(2, game.state);
      assertEquals(4, press(FIRE));
      assertEquals(1, game.state);
   }

   @Test
   public void speedToggleRunsFasterAndBack() {
      land();
      // In mode 1 ten frames add 11 to the score instead of 10.
      assertEquals(5, press(SPEED));
      assertEquals(1, game.getMode());
      int score = game.getScore();
      quietFrames(10);
      assertEquals(score + 11, game.getScore());
      assertEquals(5, press(SPEED));
      assertEquals(0, game.getMode());
   }

   @Test
   public void aGameStartedFastKeepsTheToggleInStep() {
      // Started in mode 1, the first toggle gives 0, so the toggle flips the current mode rather
      // than always setting 1.
      game = new UIModel(null, 1);
      press(SPEED);
      assertEquals(0, game.getMode());
   }

   @Test
   public void dragonSweepSpendsTheFullEnergyAndClearsTheWay() {
      land();
      // A fresh game has full energy. The dragon press empties it to 0, shows the banner and
      // starts the HUD stretching.
      assertTrue(game.isEnergyFull());
      assertEquals(6, press(DRAGON));
      assertTrue(game.getBanner().isActive());
      assertEquals(0, game.energy);
      assertTrue(game.getHud().isStretching());
      Beast beast = beastAt(400);
      // The beast at 400 dies within 30 frames while the sweep runs, and no life is lost.
      for (int i = 0; i < 30 && beast.getState() == 1; i++) {
         game.update();
      }
      assertEquals(3, beast.getState());
      assertEquals(3, game.getLives());
      // Without full energy the button is not there.
      assertNotEquals(6, press(DRAGON));
   }

   @Test
   public void aHitCostsALifeAndShowsTheHurtFrames() {
      land();
      hitOnce();
      assertNotEquals(0, game.getHud().getHurtFrame());
      quietFrames(12);
      assertEquals(0, game.getHud().getHurtFrame());
   }

   @Test
   public void afterAHitTheHeroIsSafeFor19Frames() {
      land();
      hitOnce();
      // Each of these 19 frames brings a beast onto the hero, yet he keeps 2 lives; the beast on
      // the 20th frame takes the next life.
      for (int i = 0; i < 19; i++) {
         beastAt(game.hero.getX());
         game.update();
      }
      assertEquals(2, game.getLives());
      beastAt(game.hero.getX());
      game.update();
      assertEquals(1, game.getLives());
   }

   @Test
   public void losingTheLastLifeStartsTheEndingAndATapOnTheImageEndsTheGame() {
      land();
      hitOnce();
      hitOnce();
      hitOnce();
      assertEquals(4, game.state);
      assertTrue(game.getHud().isGameOver());
      // Before continue is ready, a tap returns 0 and the ending goes on.
      assertEquals(0, press(TAP));
      assertEquals(4, game.state);
      // After 25 frames the image has moved to Screen.width or beyond. A fire press still returns
      // 0; only a tap then ends the game, in state 3.
      frames(25);
      assertTrue(game.getHud().isContinueReady());
      assertTrue(game.getHud().getGameOverX() >= Screen.width);
      assertEquals(0, press(FIRE));
      assertEquals(4, game.state);
      press(TAP);
      assertEquals(3, game.state);
   }

   @Test
   public void theEndingCountdownEndsTheGameByItself() {
      land();
      hitOnce();
      hitOnce();
      hitOnce();
      // Counting from the frame of the last hit, the ending is still running after 448 frames and
      // ends on the 449th.
      frames(448);
      assertEquals(4, game.state);
      frames(1);
      assertEquals(3, game.state);
   }

   @Test
   public void coinsAndEnergyPickupsFillTheBarUpToItsCap() {
      land();
      // The dragon press first empties energy to 0, so the gain from the coin (the Critter placed
      // on the hero) is counted from zero.
      press(DRAGON);
      game.coins.add(new Critter(game.hero.getX(), game.hero.getY() + 20));
      quietFrames(1);
      assertEquals(1, game.energy);
      assertEquals(1, game.getCoinCount());
      // From 28, a kind 7 pickup stops at the cap of 30, and the coin count goes from 1 to 7, a
      // gain of 6.
      game.energy = 28;
      game.getPowerUp().spawn(7, game.hero.getX(), game.hero.getY());
      quietFrames(1);
      assertEquals(30, game.energy);
      assertEquals(7, game.getCoinCount());
   }

   @Test
   public void fallingIntoAGapCostsALifeAndTheHeroComesBack() {
      land();
      game.platforms.clear();
      // With the ledges replaced by this one Trap, the hero is in the air (motion state 3) on the
      // next frame.
      game.platforms.add(new Trap(99, 400, 195, 2000, 185, 2, 0, 0, 0));
      quietFrames(1);
      assertEquals(3, game.hero.getMotionState());
      for (int i = 0; i < 80 && game.getLives() == 3; i++) {
         quietFrames(1);
      }
      assertEquals(2, game.getLives());
      // After falling he loses one life and is put back at x 60, with 5 big shots on screen.
      assertEquals(5, game.getWaves().getBigShots().size());
      assertEquals(60, game.hero.getX());
   }

   @Test
   public void pickupsDropInTurnAndTakeEffect() {
      land();
      // A pickup with health 0 is replaced on the next frame by kind 3, which enters at x =
      // Screen.width.
      game.getPowerUp().health = 0;
      quietFrames(1);
      assertEquals(3, game.getPowerUp().kind);
      assertEquals(Screen.width, game.getPowerUp().getX());

      // Kind 1 adds a life, from 3 to 4, and a pickup that has been taken reverts to kind 0.
      game.getPowerUp().spawn(1, game.hero.getX(), game.hero.getY());
      quietFrames(1);
      assertEquals(4, game.getLives());
      assertEquals(0, game.getPowerUp().kind);

      // A kind 8 pickup away from the hero is not taken; placed on him, it sets him riding.
      game.getPowerUp().spawn(8, Screen.width - 100, 0);
      quietFrames(1);
      assertEquals(1, game.hero.getMotionState());

      game.getPowerUp().spawn(8, game.hero.getX(), game.hero.getY());
      quietFrames(1);
      assertTrue(game.hero.isRiding());
   }

   @Test
   public void aBackgroundNarrowerThanTheViewTilesToTheRightEdge() {
      // A 200-wide bitmap is drawn across an 800-wide view. Each tile must start where the last
      // one ended, and the one-element array carries that edge because the anonymous class can
      // only read effectively final locals.
      ScrollingBackground layer = new ScrollingBackground(200, 800, 320);
      int[] right = {0};
      layer.draw(new Canvas() {
         @Override
         public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            assertEquals(right[0], dst.left);
            right[0] = dst.right;
         }
      }, Bitmap.createBitmap(200, 320, Bitmap.Config.ARGB_8888));
      assertEquals(800, right[0]);
   }

   @Test
   public void theScorePulsesAt1000Metres() {
      land();
      game.platforms.clear();
      // One long Trap keeps the hero running without gaps, with 3000 frames as the limit for
      // reaching 1000.
      game.platforms.add(new Trap(99, 0, 195, 1000000, 185, 2, 0, 0, 0));
      for (int i = 0; i < 3000 && game.getScore() < 1000; i++) {
         quietFrames(1);
      }
      HudPanel hud = game.getHud();
      // At 1000 the HUD shows text level 1, then level 2 six frames later, then 0 twelve frames
      // after that.
      assertEquals(1000, hud.getMilestone());
      assertEquals(1, hud.getTextLevel());
      quietFrames(6);
      assertEquals(2, hud.getTextLevel());
      quietFrames(12);
      assertEquals(0, hud.getTextLevel());
   }
}
