/*
 * Walks one full game under Robolectric with native graphics, so real pixels reach the PNGs. Work
 * alternates between the test thread, which sleeps, idles the main looper and takes snapshots, and
 * the game's own thread, which draws into the holder's bitmap. The only link back is the intent
 * the game screen starts at game over, and start turns each such intent into a built activity.
 */
package com.belsatro.caveman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a run, nothing of the app's: it launches the launcher as a device would,
 * taps it, starts each activity from the intent the app sent, gives the GameView a 480x320 surface
 * that draws into a bitmap, and runs the main looper while the game plays on its own. Screens go
 * to target/play/ as PNG files. Run: mvn -q test -Dtest=Play
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
    private final File out = new File("target/play");

    /** A surface whose canvas draws into one bitmap. */
    static final class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Every lock returns a canvas over the same bitmap, so each frame overwrites the last
            // and the bitmap holds the latest one.
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    @Test
    public void play() throws Exception {
        out.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Activity tips = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        save(tips.getWindow().getDecorView(), "0-tips.png");
        long now = SystemClock.uptimeMillis();
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 160, 0));
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 160, 0));

        Activity game = start(shadowOf(tips).getNextStartedActivity());
        GameView view = game.findViewById(R.id.game_view);
        BitmapHolder holder = new BitmapHolder();
        // Both callbacks are invoked by hand because no real surface exists; the 480x320 size
        // matches the bitmap.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
        long start = System.currentTimeMillis();
        int shot = 1;
        Intent over = null;
        while (over == null && System.currentTimeMillis() - start < 110_000) {
            Thread.sleep(50);
            // Idling delivers what the render thread posted to the main looper; without it the
            // game-over intent would not be started.
            shadowOf(Looper.getMainLooper()).idle();
            // shot numbers the screenshots: shot 1 after 3 s, shot 2 after 6 s, and so on, with at
            // most one per 50 ms pass.
            if (System.currentTimeMillis() - start > shot * 3000) {
                synchronized (holder) {
                    write(holder.screen, String.format("%d-game-%02d.png", 1, shot++));
                }
            }
            // Any intent the game screen starts ends the loop.
            over = shadowOf(game).getNextStartedActivity();
        }
        // This runs before the timeout check, so the surface is torn down on both paths.
        view.surfaceDestroyed(holder);
        if (over == null) {
            throw new AssertionError("the game did not end in time");
        }

        Activity result = start(over);
        save(result.getWindow().getDecorView(), "2-gameover.png");
        // Prints each of the three TextViews' resource entry names with its text.
        for (int id : new int[] {R.id.tv_cur_score, R.id.tv_high_score, R.id.tv_kill_enemys}) {
            System.out.println(result.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) result.findViewById(id)).getText());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Turns the intent's component back into a class so Robolectric builds the activity the
        // app asked for; an intent without a component throws here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, and the idle after it flushes posted work before
        // the caller looks at the screen.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        write(bitmap, name);
    }

    private void write(Bitmap bitmap, String name) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(new File(out, name))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
