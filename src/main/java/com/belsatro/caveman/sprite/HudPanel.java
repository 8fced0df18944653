/*
 * Holds the HUD's button rectangles and per-slot frame numbers, plus a set of countdowns and
 * counters that drawing code reads back. The rectangles are fixed once in the constructor from
 * Screen's static width and height, so those must be set before construction. tick, update and
 * animate each step their own group of timers once per game frame, and advance steps the badge
 * stretch; onHit, showPickup, markMilestone and showBadge restart a timer. The getters derive
 * alpha, frame and level numbers from the remaining ticks without changing any state.
 */
package com.belsatro.caveman.sprite;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The HUD laid out on Screen's size, and its effects. Slots: 1 jump, 2 fire, 3 pause, 5 speed
 * toggle, 6 dragon button, 7 the ending's tap image. A slot shows frame 2 from select until
 * deselect. Holding fire charges the rage shot; badges stretch the screen and hold off the
 * quakes that tilt it at 100 m and 200 m.
 */
public final class HudPanel {
   public static final int scoreFrameWidth = 100;
   public static final int scoreFrameHeight = 35;
   public static final int digitWidth = 15;
   public static final int digitHeight = 15;
   public static final int numbersWidth = digitWidth * 10;
   public static final int numbersHeight = digitHeight;
   public static final int bloodWidth = 20;
   public static final int bloodHeight = 20;
   public static final int lifeWidth = bloodWidth;
   public static final int lifeY = 8;
   public static final int rightMargin = 8;
   public static final int iconWidth = 25;
   public static final int iconHeight = 25;
   // frames of holding fire before the rage shot is ready
   private static final int CHARGE_TICKS = 20;

   /**
    * Indexed by slot number 1 to 7; index 0 is never assigned and slot 4 is an empty Rect.
    */
   private final Rect[] slots = new Rect[8];
   /**
    * Frame per slot: 1 is normal and 2 is selected.
    */
   private final int[] frames = new int[8];
   private final Point panelOrigin = new Point(150, 6);
   private final Point weaponPoint = new Point(150, 36);
   private final Point fadePosition = new Point();
   private int hurtTicks;
   private int fadeKind;
   private int fadeTicks;
   private int milestone;
   private int textTicks;
   private boolean flashing;
   private boolean gameOver;
   private int gameOverX;
   private int chargeTicks;
   private boolean rageReady;
   private int effectTicks;
   private boolean menuOpen = true;
   private boolean bossActive;
   private int bossTicks;
   private int stage;
   private int badge;
   private int badgeTicks;

   public HudPanel(Screen config) {
      int w = Screen.width;
      int h = Screen.height;
      // Jump and fire are 60x60 squares set 10 px in from the bottom corners; on a 480x320 screen
      // fire spans 410 to 470 across and 250 to 310 down.
      slots[1] = new Rect(10, h - 70, 70, h - 10);
      slots[2] = new Rect(w - 70, h - 70, w - 10, h - 10);
      slots[3] = new Rect(10, 5, 40, 35);
      slots[4] = new Rect();
      slots[5] = new Rect(w - 70, 40, w - 40, 70);
      slots[6] = new Rect(260, 36, 290, 66);
      // The tap image is 120 px wide and centred: (480 - 120) / 2 = 180 to 300 on a 480-wide
      // screen.
      slots[7] = new Rect((w - 120) / 2, h - 50, (w + 120) / 2, h - 10);
      // Every slot starts at frame 1, which is also what getToggleState reports for slot 5 until
      // it is selected.
      for (int i = 0; i < frames.length; i++) {
         frames[i] = 1;
      }
   }

   /**
    * The four edge getters read slots[i] directly, so i must be 1 to 7, because index 0 holds no
    * Rect.
    */
   public int getButtonX(int i) {
      return slots[i].left;
   }

   public int getButtonY(int i) {
      return slots[i].top;
   }

   public int getButtonRight(int i) {
      return slots[i].right;
   }

   public int getButtonBottom(int i) {
      return slots[i].bottom;
   }

   public void select(int i) {
      frames[i] = 2;
   }

   /**
    * Letting go of fire drops a charge that is not yet ready.
    */
   public void deselect(int i) {
      frames[i] = 1;
      // Only fire resets the charge count; once rageReady is set it stays until consumeRage.
      if (i == 2) {
         chargeTicks = 0;
      }
   }

   public int slotFrame(int i) {
      return frames[i];
   }

   public int getToggleState() {
      return frames[5];
   }

   public int getScoreX() {
      return 45;
   }

   public int getScoreY() {
      return 0;
   }

   public Point getPanelOrigin() {
      return panelOrigin;
   }

   public Point getWeaponPoint() {
      return weaponPoint;
   }

   /**
    * Game frame: the fire charge, the ending's slide and the rage effect's animation.
    */
   public void tick() {
      // The count rises only while fire shows frame 2 and any other frame zeroes it, so the charge
      // must be held without a break.
      chargeTicks = frames[2] == 2 ? chargeTicks + 1 : 0;
      // After 20 held frames rageReady latches; letting go afterwards does not clear it.
      if (chargeTicks >= CHARGE_TICKS) {
         rageReady = true;
      }
      // effectTicks counts up from 0 while rage is ready and drives the effect and power-fire
      // frames.
      effectTicks = rageReady ? effectTicks + 1 : 0;
      // The shade moves 24 px a tick and can overshoot: on a 480-wide screen it reaches 480 after
      // 20 ticks, on a 500-wide screen 504 after 21.
      if (gameOver && gameOverX < Screen.width) {
         gameOverX += 24;
      }
   }

   /**
    * Game frame: the hurt frames and the pickup icon fade out.
    */
   public void update() {
      if (hurtTicks > 0) {
         hurtTicks--;
      }
      if (fadeTicks > 0) {
         fadeTicks--;
         // The icon rises 2 px a tick, 50 px over the full 25 ticks.
         fadePosition.y -= 2;
      }
   }

   /**
    * Game frame: the score text pulse.
    */
   public void animate() {
      if (textTicks > 0) {
         textTicks--;
      }
   }

   /**
    * Drawn frame: the badge's stretch wears off.
    */
   public void advance() {
      if (badgeTicks > 0) {
         badgeTicks--;
      }
   }

   public void onHit() {
      hurtTicks = 12;
   }

   public int getHurtFrame() {
      // From 12 hurt ticks the frames run in blocks of three: 12 gives 1, 11 to 9 give 2, 8 to 6
      // give 1, 5 to 3 give 2, 2 and 1 give 1, and 0 gives 0.
      return hurtTicks == 0 ? 0 : hurtTicks / 3 % 2 + 1;
   }

   /**
    * The pickup's icon rises from where it was taken and fades in 25 frames.
    */
   public void showPickup(int kind, int x, int y) {
      fadeKind = kind;
      fadeTicks = 25;
      fadePosition.set(x, y);
   }

   public boolean isFading() {
      return fadeTicks > 0;
   }

   public int getFadeAlpha() {
      // Scales the remaining 25 ticks to 0 to 255: 25 gives 255, 10 gives 102 and 0 gives 0.
      return fadeTicks * 255 / 25;
   }

   public int getFadeFrame() {
      return fadeKind;
   }

   public Point getFadePosition() {
      return fadePosition;
   }

   /**
    * The score text shows for 18 frames, 6 at each of levels 1 to 3.
    */
   public void markMilestone(int milestone) {
      this.milestone = milestone;
      textTicks = 18;
      flashing = true;
   }

   public int getMilestone() {
      return milestone;
   }

   public int getTextLevel() {
      // Ticks 18 to 13 give level 1, 12 to 7 level 2, 6 to 1 level 3; for 13, (13 - 1) / 6 = 2, so
      // 3 - 2 = 1.
      return textTicks == 0 ? 0 : 3 - (textTicks - 1) / 6;
   }

   public boolean isFlashing() {
      return flashing;
   }

   public void stopFlash() {
      flashing = false;
   }

   public void showEnding() {
      // A second call restarts the shade from 0.
      gameOver = true;
      gameOverX = 0;
   }

   public boolean isGameOver() {
      return gameOver;
   }

   public int getGameOverX() {
      return gameOverX;
   }

   /**
    * Once the shade has covered the screen the tap image blinks and takes the tap.
    */
   public boolean isContinueReady() {
      return gameOver && gameOverX >= Screen.width;
   }

   public boolean isTapBlinking() {
      return isContinueReady();
   }

   public boolean isRageReady() {
      return rageReady;
   }

   public void consumeRage() {
      rageReady = false;
   }

   public boolean isEffectActive() {
      return rageReady;
   }

   public int getEffectFrame() {
      // Cycles 1, 2, 3 every three ticks while rage is ready, and getPowerFireFrame cycles 1 to 4
      // the same way; at effectTicks 7, 7 / 3 = 2 gives frame 3 here.
      return rageReady ? effectTicks / 3 % 3 + 1 : 0;
   }

   public int getPowerFireFrame() {
      return rageReady ? effectTicks / 3 % 4 + 1 : 0;
   }

   // the rage effect glows over the fire button
   public int effectLeft() {
      return slots[2].left - 10;
   }

   public int effectTop() {
      return slots[2].top - 10;
   }

   public int effectRight() {
      return slots[2].right + 10;
   }

   public int effectBottom() {
      return slots[2].bottom + 10;
   }

   /**
    * The pause hint is open from the start until the player lets go of fire.
    */
   public boolean isPauseInfoVisible() {
      return menuOpen;
   }

   public void closeMenu() {
      menuOpen = false;
   }

   public void showBadge(int kind) {
      badge = kind;
      // Each badge restarts a 30-tick stretch, and its kind sets how large the stretch is.
      badgeTicks = 30;
   }

   public boolean isWarning() {
      return badgeTicks > 0;
   }

   public boolean isStretching() {
      return badgeTicks > 0;
   }

   public float getStretch() {
      // The stretch falls linearly to 0 over 30 ticks: kind 2 at 15 ticks gives 2 * 0.1 * 15 / 30
      // = 0.1.
      return badge * 0.1f * badgeTicks / 30;
   }

   public boolean isBossActive() {
      return bossActive;
   }

   public void setBossActive(boolean active) {
      bossActive = active;
   }

   public void tickBoss() {
      bossTicks++;
   }

   /**
    * A line that rises 1 px a frame from the bottom; the quake ends when the hero is below it.
    */
   public int getBossThreshold() {
      // After 120 tickBoss calls on a 320-high screen the line is at y 200; nothing here stops it
      // from rising past 0.
      return Screen.height - bossTicks;
   }

   public void resetBoss() {
      // Puts the line back at the bottom and counts one more stage; stage is never lowered.
      bossTicks = 0;
      stage++;
   }

   public int getStage() {
      return stage;
   }

   public boolean isTilting() {
      return bossActive;
   }

   public float getTiltAngle() {
      // Swings between -3 and 3 with one full period about every 19 ticks (6π), and is 0 whenever
      // no boss is active.
      return bossActive ? (float) Math.sin(bossTicks / 3.0) * 3f : 0f;
   }
}
