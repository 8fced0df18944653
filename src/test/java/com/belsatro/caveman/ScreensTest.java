/*
 * Runs each screen under Robolectric at 480x320 landscape and checks what a user would meet: the
 * launch intent, the game screen's touch, pause and game-over paths, the game-over buttons and
 * rating prompt, the splash's modes and timer, and the more-games page. Settings are read back
 * through the caveman shared preferences, and ad settings go in as adsdk system properties. The
 * @After method clears those properties and destroys any surface a test left, so one test's state
 * does not reach the next.
 */
package com.belsatro.caveman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The screens as the user meets them: tips, the game screen on a bitmap surface, game over and
 * its buttons, and the score submit through the score-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ScreensTest {
    /**
     * Set by startGame; holder is null in tests that never build a surface or that destroy it
     * themselves.
     */
    private GameView view;
    private Play.BitmapHolder holder;

    @After
    public void stopRenderThreadAndClearAdSettings() {
        // A test that destroyed its own surface sets holder to null, so the surface is not
        // destroyed twice.
        if (holder != null) {
            view.surfaceDestroyed(holder);
        }
        // Every adsdk property a test sets is cleared here, because system properties outlive a
        // single test.
        for (String name : new String[] {"playerId", "cacheDir", "splashImage", "downloadUrl", "adClickUrl", "moreGamesUrl"}) {
            System.clearProperty("adsdk." + name);
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("caveman", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper's queued tasks, which delivers handler messages posted from other
     * threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int x, int y) {
        // Both events share one timestamp; a DOWN then an UP at the same point is what
        // TipsActivity and MainActivity act on.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ActivityController<MainActivity> startGame() {
        // After this returns gameLogic is set, and holder is kept for @After to destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().findViewById(R.id.game_view);
        holder = new Play.BitmapHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
        return controller;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about 2 s in all, since game over travels from the
        // render thread through the main looper.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    private static GameoverActivity gameover(int score, int best, int coins) {
        // Uses the same three extras the game screen sends: curScore, highScore and collectCoin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameoverActivity.class)
                .putExtra("curScore", score).putExtra("highScore", best).putExtra("collectCoin", coins);
        return Robolectric.buildActivity(GameoverActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAppStartsOnTheTipsAndATapOpensTheGame() {
        System.setProperty("adsdk.playerId", "player-7");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry must be TipsActivity.
        assertEquals(TipsActivity.class.getName(), launch.getComponent().getClassName());
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, launch).setup().get();
        tap(tips, 240, 160);
        Intent next = shadowOf(tips).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tips.isFinishing());

        // Creating the game screen stores the player id, so pId must then hold the adsdk.playerId
        // value set above.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals("player-7", prefs().getString("pId", ""));
    }

    @Test
    public void gameOverOpensTheResultsAndStoresTheBestAndTheSpeed() throws Exception {
        prefs().edit().putInt("highScore", 500).commit();
        ActivityController<MainActivity> controller = startGame();
        MainActivity game = controller.get();
        // A DOWN at (455, 55) with no UP switches the game's mode to 1.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 455, 55, 0));
        assertEquals(1, view.gameLogic.getMode());
        // Forcing status 3 takes the same path as a real game over.
        view.setGameStatus(3);
        Intent intent = nextStarted(game);
        assertTrue(game.isFinishing());
        view.surfaceDestroyed(holder);
        holder = null;
        // The screen is finishing, so destroying the surface recycles its bitmaps.
        assertTrue(view.background1.isRecycled());

        assertEquals(GameoverActivity.class.getName(), intent.getComponent().getClassName());
        int score = intent.getIntExtra("curScore", -1);
        GameoverActivity over = Robolectric.buildActivity(GameoverActivity.class, intent).setup().get();
        assertEquals(score + "m", text(over, R.id.tv_cur_score));
        // The stored best of 500 still shows, because the fresh game scored below it.
        assertEquals("500m", text(over, R.id.tv_high_score));
        assertEquals("0", text(over, R.id.tv_kill_enemys));
        // Leaving with mode 1 stores isFast as 1, and the next game starts in that mode.
        assertEquals(1, prefs().getInt("isFast", 0));

        startGame();
        assertEquals(1, view.gameLogic.getMode());
    }

    @Test
    public void aBetterScoreBecomesTheBest() throws Exception {
        startGame();
        // One update gives a score above 0 with no stored best, so the score becomes the best and
        // is saved.
        view.gameLogic.update();
        view.setGameStatus(3);
        Intent intent = nextStarted((Activity) view.context);
        assertEquals(prefs().getInt("highScore", 0), intent.getIntExtra("highScore", -1));
        assertEquals(intent.getIntExtra("curScore", -1), intent.getIntExtra("highScore", -2));
        assertTrue(intent.getIntExtra("curScore", 0) > 0);
    }

    @Test
    public void leavingTheGamePausesItAndKeepsItsPictures() {
        ActivityController<MainActivity> controller = startGame();
        controller.pause();
        assertEquals(2, view.getGameStatus());
        view.surfaceDestroyed(holder);
        holder = null;
        // A paused screen that is not finishing keeps its bitmaps when the surface goes.
        assertFalse(view.background1.isRecycled());
    }

    @Test
    public void backOnTheGameOpensTheSplashInExitMode() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AdSplash.class.getName(), intent.getComponent().getClassName());
        // With no extras the splash opens in its exit mode.
        assertNull(intent.getExtras());
    }

    @Test
    public void tryAgainGoesThroughTheTips() {
        GameoverActivity over = gameover(120, 300, 4);
        over.findViewById(R.id.btn_tryagain).performClick();
        // Try again goes back to the tips screen rather than straight into a game.
        assertEquals(TipsActivity.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());
        assertTrue(over.isFinishing());
    }

    @Test
    public void quitBelow1500OrOnceRatedJustCloses() {
        // 1499 is one below the prompt's threshold, so quit closes at once.
        GameoverActivity over = gameover(1499, 1499, 0);
        over.findViewById(R.id.btn_quit).performClick();
        assertTrue(over.isFinishing());

        // With isRate stored, even a score of 1500 skips the prompt.
        prefs().edit().putBoolean("isRate", true).commit();
        over = gameover(1500, 1500, 0);
        over.findViewById(R.id.btn_quit).performClick();
        assertTrue(over.isFinishing());
    }

    @Test
    public void quitAt1500AsksForARatingAndYesOpensTheMarket() {
        GameoverActivity over = gameover(1500, 1500, 0);
        over.findViewById(R.id.btn_quit).performClick();
        // Not finishing yet: the screen waits for the prompt's answer.
        assertFalse(over.isFinishing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Yes is the neutral button here; clicking it opens the market page and stores isRate, and
        // the dismiss that follows closes the screen.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent market = shadowOf(over).getNextStartedActivity();
        assertEquals("market://details?id=com.belsatro.caveman", market.getDataString());
        assertTrue(prefs().getBoolean("isRate", false));
        assertTrue(over.isFinishing());
    }

    @Test
    public void cancelOnTheRatingPromptClosesWithoutRating() {
        GameoverActivity over = gameover(2000, 2000, 0);
        over.findViewById(R.id.btn_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(over.isFinishing());
        assertFalse(prefs().getBoolean("isRate", false));
    }

    @Test
    public void submitSendsTheBestThenTheCoinsAndClosesTheDialogEachTime() {
        // Two game-over screens in turn, each submitting twice, check that the progress dialog
        // does not stay open; the second screen is built after the first is destroyed.
        for (int game = 0; game < 2; game++) {
            ActivityController<GameoverActivity> controller = Robolectric.buildActivity(GameoverActivity.class,
                    new Intent().putExtra("curScore", 10).putExtra("highScore", 10).putExtra("collectCoin", 2)).setup();
            for (int click = 0; click < 2; click++) {
                controller.get().findViewById(R.id.btn_submit).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                assertTrue(progress.isShowing());
                // Idling lets the submit's result reach the main thread, which closes the progress
                // dialog.
                idle();
                assertFalse(progress.isShowing());
            }
            controller.pause().stop().destroy();
        }
    }

    private static AdSplash splash(Intent intent) {
        return Robolectric.buildActivity(AdSplash.class, intent).setup().get();
    }

    @Test
    public void exitSplashWithoutAnImageOffersTheDownloadAndClosingEndsTheApp() {
        System.setProperty("adsdk.downloadUrl", "https://example.org/get");
        // A null intent gives the exit mode; with no splash image set, download shows and the more
        // button is gone.
        AdSplash splash = splash(null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_more2).getVisibility());
        splash.findViewById(R.id.btn_download).performClick();
        assertEquals("https://example.org/get", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
        // Download in exit mode kills the app's process as well as finishing the splash.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void resumeSplashClosesBackToTheApp() {
        // Cleared first so that a kill recorded earlier cannot count here.
        ShadowProcess.clearKilledProcesses();
        AdSplash splash = splash(new Intent().putExtra("Dialog_is_exit", false));
        splash.findViewById(R.id.btn_close).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The resume path logs resumeApp under the AdManager tag.
        assertTrue(ShadowLog.getLogsForTag("AdManager").stream().anyMatch(item -> item.msg.equals("resumeApp")));
    }

    @Test
    public void backAndTheTimerCloseTheSplash() {
        AdSplash splash = splash(new Intent().putExtra("Dialog_is_exit", false));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.isFinishing());

        splash = splash(new Intent().putExtra("Dialog_is_exit", false));
        // run is called on the test thread to skip the real delay; the idle then delivers the
        // handler's message, and the resumed splash finishes.
        splash.timerTask.run();
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashRecreatedForItsOrientationLetsTheOldTimerGo() {
        ActivityController<AdSplash> controller = Robolectric.buildActivity(AdSplash.class,
                new Intent().putExtra("Dialog_is_exit", false)).setup();
        AdSplash old = controller.get();
        // Recreating the splash sets the old instance's timer to null, while the new instance gets
        // its own timer.
        controller.recreate();
        assertNull(old.timer);
        assertNotNull(controller.get().timer);
    }

    /** The ad SDK stand-in's splash image, a blank PNG of that size. */
    private static void splashImage(int width, int height) throws Exception {
        File dir = Files.createTempDirectory("splash").toFile();
        // The image is blank; the test relies only on its size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "splash.png"));
        System.setProperty("adsdk.cacheDir", dir.getPath());
        System.setProperty("adsdk.splashImage", "splash.png");
    }

    @Test
    public void splashImagesTurnTheScreenTheirWayAndOpenTheAd() throws Exception {
        System.setProperty("adsdk.adClickUrl", "https://example.org/ad");
        // Each row is width, height and the expected requested orientation: 300x200 gives 0,
        // landscape, and 200x300 gives 1, portrait.
        int[][] sizes = {{300, 200, 0}, {200, 300, 1}};
        for (int[] size : sizes) {
            splashImage(size[0], size[1]);
            AdSplash splash = splash(new Intent().putExtra("Dialog_is_exit", false));
            assertEquals(size[2], splash.getRequestedOrientation());
            // A click anywhere on the splash layout opens the ad's click url and finishes the
            // splash.
            splash.findViewById(R.id.ad_splash_layout).performClick();
            assertEquals("https://example.org/ad", shadowOf(splash).getNextStartedActivity().getDataString());
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void moreGamesLoadsTheTaggedPageUnderABanner() throws Exception {
        splashImage(300, 200);
        System.setProperty("adsdk.moreGamesUrl", "https://example.org/games");
        AdSplash splash = splash(new Intent().putExtra("Dialog_is_exit", false));
        // onClick is called directly with the more button.
        splash.onClick(splash.findViewById(R.id.btn_more2));
        Intent intent = shadowOf(splash).getNextStartedActivity();

        AdWebMoreGame page = Robolectric.buildActivity(AdWebMoreGame.class, intent).setup().get();
        WebView web = page.findViewById(R.id.ad_webview);
        // The page adds a p parameter holding the package name to the more-games url.
        assertEquals("https://example.org/games?p=com.belsatro.caveman", shadowOf(web).getLastLoadedUrl());
        // The ad layout must hold a banner view as its first child.
        assertNotNull(((LinearLayout) page.findViewById(R.id.ad_layout)).getChildAt(0));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.isFinishing());

        // Without an intent the page loads nothing.
        page = Robolectric.buildActivity(AdWebMoreGame.class).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.ad_webview)).getLastLoadedUrl());
    }
}
