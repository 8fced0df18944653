/*
 * Builds the game screen from R.layout.main, keeps the display on, loads the sounds and stores the
 * player id, then routes touches, pausing and the back key to the GameView. Touch and pause
 * handling both check gameLogic for null first, because that object exists only once the surface
 * has its size.
 */
package com.belsatro.caveman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.belsatro.caveman.sprite.Sounds;

/**
 * The game screen. It hands touches to the GameView, pauses a running game when left, and opens
 * the exit splash on back.
 */
public class MainActivity extends Activity {
    private GameView gameView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);
        gameView = (GameView) findViewById(R.id.game_view);
        gameView.setActivity(this);
        // Sounds.load returns at once when its pool already exists, so a second game screen does
        // not load the sounds again.
        Sounds.load(this);
        App.savePlayerId();
    }

    /**
     * The bitmaps go only when the screen is closing for good.
     */
    boolean shouldKeepResources() {
        return !isFinishing();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The game is built on the first surfaceChanged; touches before it have nothing to reach.
        if (gameView.gameLogic == null) {
            return true;
        }
        // The action index picks the finger that changed, so a second finger's press reports its
        // own coordinates and not the first finger's.
        int index = event.getActionIndex();
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            gameView.handlePress(x, y);
            break;
        // Only the last finger's ACTION_UP releases and resets input; ACTION_POINTER_UP and
        // ACTION_MOVE fall through with no effect.
        case MotionEvent.ACTION_UP:
            gameView.onTouchRelease(x, y);
            gameView.resetInput();
            break;
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
        // Only status 1 moves to 2, so a game that is already paused or over keeps its status.
        if (gameView.gameLogic != null && gameView.getGameStatus() == 1) {
            gameView.setGameStatus(2);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, AdSplash.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
