/*
 * Shows R.layout.tips and waits for the finger to lift; that ACTION_UP starts the game screen and
 * finishes this activity, so it leaves the back stack.
 */
package com.belsatro.caveman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * The launcher, and the screen before each game. A tap starts the game.
 */
public class TipsActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return true;
    }
}
