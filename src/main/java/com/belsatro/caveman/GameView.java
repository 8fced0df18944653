/*
 * Surface view that loads every game bitmap, font and paint up front, owns the game model and
 * render thread, and passes the activity's input to the model. The model is created on the first
 * surfaceChanged from the screen size and the saved isFast mode. Each surfaceChanged starts a new
 * GameRenderThread that shares this view's holder and GameHandler. surfaceDestroyed stores the
 * mode, stops and joins the thread, and frees the bitmaps unless the activity keeps them.
 * showGameOver saves the mode and best score to the caveman preferences and starts
 * GameoverActivity with the results.
 */
package com.belsatro.caveman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belsatro.caveman.sprite.HudPanel;
import com.belsatro.caveman.sprite.Screen;
import com.belsatro.caveman.sprite.UIModel;

import java.io.InputStream;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private GameRenderThread gameThread;
    public boolean running;
    Context context;
    /**
     * Created once in the constructor and handed to every render thread that surfaceChanged
     * starts.
     */
    private Handler handler;
    /**
     * Set through setActivity; showGameOver and surfaceDestroyed dereference it, so it must be set
     * before the game ends or the surface goes away.
     */
    MainActivity activity;
    private Screen screen;
    /**
     * Null until the first surfaceChanged; the delegating methods below assume it already exists.
     */
    UIModel gameLogic;
    Bitmap background1;
    Bitmap background2;
    Bitmap roadLeft;
    Bitmap roadMid;
    Bitmap roadRight;
    Bitmap coinImage;
    Bitmap runRightFrames;
    Bitmap jumpFrames;
    Bitmap attackFrames;
    Bitmap fallFrames;
    Bitmap woooImage;
    /**
     * This field and rideRunFrames, rideFallFrames, rideTimeBar, spareImage, pauseTips,
     * gameOverImage and tapImage are not assigned by this class; recycleBitmap passes over them
     * while they are null.
     */
    Bitmap roleFailImage;
    Bitmap rideRunFrames;
    Bitmap rideFallFrames;
    Bitmap rideTimeBar;
    Bitmap enemyRunFrames;
    Bitmap enemyDropFrames;
    Bitmap enemyDeadFrames;
    Bitmap dragonFlyFrames;
    Bitmap enemyDeadFrames2;
    Bitmap scoreFrame;
    Bitmap numbersSmall;
    Bitmap bloodImage;
    Bitmap jumpButton;
    Bitmap fireButton;
    Bitmap pauseButton;
    private Bitmap speedButton;
    Bitmap powerButton;
    Bitmap roadblockImage;
    Bitmap hurtFrames;
    Bitmap pauseInfo;
    Bitmap foodImage;
    Bitmap rideFoodImage;
    Bitmap broadswordImage;
    Bitmap dartImage;
    Bitmap dartPowerImage;
    Bitmap powerLine;
    Bitmap powerFireImage;
    Bitmap lightImage;
    Bitmap powerbarTotal;
    Bitmap powerbarFill;
    Bitmap dragonButton;
    private Bitmap coinImage2;
    Typeface boldFont;
    Typeface normalFont;
    Paint rightPaint;
    Paint leftPaint;
    Bitmap pauseTips;
    Bitmap gameOverImage;
    Bitmap tapImage;
    /**
     * The same caveman preferences that App opens; here they hold highScore and isFast.
     */
    SharedPreferences prefs;
    private Bitmap spareImage;


    /**
     * Registers itself for surface callbacks, then decodes every image synchronously on the
     * calling thread, so construction is slow and memory-heavy; System.gc is requested before
     * decoding starts.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        running = false;
        this.context = context;
        getHolder().addCallback(this);
        handler = new GameHandler(this);


        System.gc();


        background1 = loadResourceBitmap(R.drawable.bg1);
        background2 = loadResourceBitmap(R.drawable.bg2);
        roadLeft = loadResourceBitmap(R.drawable.road_left);
        roadMid = loadResourceBitmap(R.drawable.road_mid);
        roadRight = loadResourceBitmap(R.drawable.road_right);

        // Frame strips come from assets; a missing or undecodable file leaves the field null
        // instead of throwing.
        runRightFrames = loadAssetBitmap("data/r_r.bin");
        jumpFrames = loadAssetBitmap("data/r_j.bin");
        attackFrames = loadAssetBitmap("data/r_a.bin");

        // Scaled loads force an exact size, so role_falldown becomes 65x50 whatever its source
        // size.
        fallFrames = loadScaledBitmap(R.drawable.role_falldown, 65, 50);

        woooImage = loadResourceBitmap(R.drawable.wooo);
        enemyRunFrames = loadScaledBitmap(R.drawable.enemy_run, 460, 65);
        enemyDropFrames = loadScaledBitmap(R.drawable.enemy_drop, 75, 80);
        enemyDeadFrames = loadScaledBitmap(R.drawable.enemy_dead, 828, 180);
        dragonFlyFrames = loadScaledBitmap(R.drawable.dragon_fly, 480, 50);

        // enemy_dead is decoded a second time into its own 828x180 bitmap, so the two fields never
        // share pixels.
        enemyDeadFrames2 = loadScaledBitmap(R.drawable.enemy_dead, 828, 180);
        // HUD sizes come from HudPanel's static fields, read at the moment this view is
        // constructed.
        scoreFrame = loadScaledBitmap(R.drawable.score_frame, HudPanel.scoreFrameWidth, HudPanel.scoreFrameHeight);
        numbersSmall = loadScaledBitmap(R.drawable.numbers_small, HudPanel.numbersWidth, HudPanel.numbersHeight);
        bloodImage = loadScaledBitmap(R.drawable.blood, HudPanel.bloodWidth, HudPanel.bloodHeight);
        jumpButton = loadScaledBitmap(R.drawable.btn_jump, 120, 60);

        fireButton = loadScaledBitmap(R.drawable.btn_fire, 120, 60);

        pauseButton = loadScaledBitmap(R.drawable.btn_pause, 30, 30);
        speedButton = loadScaledBitmap(R.drawable.btn_speed, 60, 30);
        powerButton = loadScaledBitmap(R.drawable.btn_img_power, 390, 130);
        roadblockImage = loadScaledBitmap(R.drawable.roadblock, 150, 60);

        hurtFrames = loadScaledBitmap(R.drawable.role_hurt, 360, 120);

        pauseInfo = loadScaledBitmap(R.drawable.pause_info, 168, 63);
        foodImage = loadScaledBitmap(R.drawable.food, 210, 30);
        rideFoodImage = loadResourceBitmap(R.drawable.ride_food);
        broadswordImage = loadScaledBitmap(R.drawable.broadsword, 180, 90);
        dartImage = loadResourceBitmap(R.drawable.dart);

        dartPowerImage = loadScaledBitmap(R.drawable.dart_power, 240, 60);

        powerLine = loadResourceBitmap(R.drawable.power_line2);
        
        powerFireImage = loadScaledBitmap(R.drawable.power_fire, 320, 80);
        lightImage = loadScaledBitmap(R.drawable.light, 110, 55);

        powerbarTotal = loadResourceBitmap(R.drawable.powerbar_total);
        powerbarFill = loadResourceBitmap(R.drawable.powerbar_fill);

        dragonButton = loadResourceBitmap(R.drawable.btn_dragon);

        coinImage = loadResourceBitmap(R.drawable.coin);
        coinImage2 = loadResourceBitmap(R.drawable.coin2);

        // Both fonts are read from assets; createFromAsset throws if a file is missing, which
        // aborts construction.
        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/b.ttf");
        normalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/n.ttf");

        // rightPaint draws 16 px yellow text right-aligned in the bold font; leftPaint below draws
        // 18 px left-aligned text with the default typeface.
        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setColor(Color.YELLOW);
        rightPaint.setStyle(Paint.Style.FILL);
        rightPaint.setTextSize(16F);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setTypeface(boldFont);

        leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setColor(Color.YELLOW);
        leftPaint.setStyle(Paint.Style.FILL);
        leftPaint.setTextSize(18F);
        leftPaint.setTextAlign(Paint.Align.LEFT);

        prefs = context.getSharedPreferences("caveman", 0);
        setFocusable(true);
    }

    /**
     * Assumes the view was inflated with a MainActivity context; any other context throws
     * ClassCastException.
     */
    static void finishActivity(GameView view) {
        ((MainActivity) view.context).finish();
    }

    /**
     * Decodes the full raw resource, then scales it to exactly j by k with filtering. The stream
     * is closed and the full-size source let go once the scaled copy exists.
     */
    private Bitmap loadScaledBitmap(int id, int width, int height) {
        InputStream stream = context.getResources().openRawResource(id);
        Bitmap source = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (Exception exception) {
        }
        // createScaledBitmap can return the source itself when the size already matches, so the
        // source is recycled only when a new bitmap was made; a null decode makes this call throw.
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (scaled != source) {
            recycleBitmap(source);
        }
        return scaled;
    }

    /**
     * Returns null on any failure: I/O exceptions are swallowed, and a null decode is only logged.
     */
    private Bitmap loadAssetBitmap(String path) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getAssets().open(path);
            Bitmap decoded = BitmapFactory.decodeStream(stream);
            stream.close();
            if (decoded != null) {
                bitmap = decoded;
            } else {
                Log.v("GameView", "loadImage():decodeResource() error");
            }
        } catch (Exception exception) {
        }
        return bitmap;
    }

    /**
     * Package-visible wrapper; it does nothing for null or already recycled bitmaps.
     */
    static void releaseBitmap(Bitmap bitmap) {
        recycleBitmap(bitmap);
    }

    // stores the speed mode, keeps the best score and opens the game over screen
    static void showGameOver(GameView view, int gameStatus, int fastFlag, int score) {
        view.saveFastFlag(fastFlag);
        // Both checks read the same stored value, so the score is written only when it beats it; a
        // stored 1200 and a score of 1500 store 1500. The write comes before the intent, so the
        // highScore extra carries the updated best.
        if (score > view.getHighScore() && view.prefs.getInt("highScore", 0) < score) {
            view.prefs.edit().putInt("highScore", score).commit();
        }
        Intent intent = new Intent();
        intent.setClass(view.activity, GameoverActivity.class);
        intent.putExtra("gameStatus", gameStatus);
        intent.putExtra("curScore", score);
        intent.putExtra("highScore", view.getHighScore());
        // Needs gameLogic, so a game over can only be shown after surfaceChanged has built the
        // model.
        intent.putExtra("collectCoin", view.gameLogic.getCoinCount());
        view.activity.startActivity(intent);
    }

    /**
     * commit writes synchronously; the value is read back in surfaceChanged when a model is built.
     */
    private void saveFastFlag(int mode) {
        prefs.edit().putInt("isFast", mode).commit();
    }

    /**
     * Skips null and already recycled bitmaps, so fields that were never loaded or were freed
     * earlier pass through harmlessly.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    final int getHighScore() {
        // Defaults to 0 when no score was ever stored.
        return prefs.getInt("highScore", 0);
    }

    final Bitmap loadResourceBitmap(int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * The status is read and written directly on the model's state field, with no checks on the
     * value.
     */
    public final int getGameStatus() {
        return gameLogic.state;
    }

    public final int handlePress(int x, int y) {
        return gameLogic.handlePress(x, y);
    }

    public final void setGameStatus(int status) {
        gameLogic.state = status;
    }

    public final void setActivity(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void resetInput() {
        gameLogic.resetInput();
    }

    public final void onTouchRelease(int x, int y) {
        gameLogic.onTouchRelease(x, y);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The model survives surface recreation: only the first call builds it, and later calls
        // reuse it with its current state; the width is passed to Screen.setSize as width + 1.
        if (gameLogic == null) {
            Screen.setSize(width + 1, height);
            // The starting mode is the isFast value saved by saveFastFlag, or 0 when none was
            // saved.
            gameLogic = new UIModel(screen, prefs.getInt("isFast", 0));
        }
        // A new thread is made each time, because a Thread that has finished cannot be started
        // again.
        gameThread = new GameRenderThread(this, holder, handler);
        gameThread.setRunning(true);
        gameThread.start();
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean joining = true;
        // The mode is saved only when a model exists, so the next UIModel starts in the same mode.
        if (gameThread != null && gameLogic != null) {
            saveFastFlag(gameLogic.getMode());
        }
        gameThread.setRunning(false);
        // The join is retried after each interrupt, so the method returns only once the render
        // thread has exited and stopped drawing to the surface.
        while (joining) {
            try {
                gameThread.join();
                joining = false;
            } catch (InterruptedException e) {
                Log.d("", "Surface destroy failure:", e);
            }
        }
        // When the activity asks to keep resources, nothing is freed. Otherwise each bitmap field
        // is recycled, and recycled bitmaps cannot be drawn afterwards; only the constructor loads
        // them.
        if (!activity.shouldKeepResources()) {
            Log.v("GameView", "freeImageRes()...ok");
            recycleBitmap(background1);
            recycleBitmap(background2);
            recycleBitmap(roadLeft);
            recycleBitmap(roadMid);
            recycleBitmap(roadRight);
            recycleBitmap(roadblockImage);
            recycleBitmap(coinImage);
            recycleBitmap(coinImage2);
            recycleBitmap(runRightFrames);
            recycleBitmap(jumpFrames);
            recycleBitmap(attackFrames);
            recycleBitmap(fallFrames);
            recycleBitmap(roleFailImage);
            recycleBitmap(rideRunFrames);
            recycleBitmap(rideFallFrames);
            recycleBitmap(rideTimeBar);
            recycleBitmap(enemyRunFrames);
            recycleBitmap(enemyDropFrames);
            recycleBitmap(enemyDeadFrames);
            recycleBitmap(enemyDeadFrames2);
            recycleBitmap(dragonFlyFrames);
            recycleBitmap(pauseButton);
            recycleBitmap(speedButton);
            recycleBitmap(jumpButton);
            recycleBitmap(fireButton);
            recycleBitmap(powerButton);
            recycleBitmap(spareImage);
            recycleBitmap(scoreFrame);
            recycleBitmap(pauseInfo);
            recycleBitmap(numbersSmall);
            recycleBitmap(bloodImage);

            recycleBitmap(pauseTips);

            recycleBitmap(hurtFrames);


            recycleBitmap(foodImage);
            recycleBitmap(rideFoodImage);


            recycleBitmap(broadswordImage);
            recycleBitmap(dartImage);
            recycleBitmap(dartPowerImage);
            recycleBitmap(powerLine);
            recycleBitmap(powerFireImage);
            recycleBitmap(lightImage);
            recycleBitmap(powerbarTotal);
            recycleBitmap(powerbarFill);
            recycleBitmap(dragonButton);
            recycleBitmap(gameOverImage);
            recycleBitmap(tapImage);
            // A collection is requested after the bitmaps' pixel memory has been released.
            System.gc();
        }
    }
}
