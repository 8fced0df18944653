/*
 * Receives the timer's empty messages on the main looper. A splash whose resumed flag is false
 * stays open, so the timer firing while the splash is not in front does not finish it.
 */
package com.belsatro.caveman;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Closes the splash on the main thread when its timer fires while it is resumed.
 */
final class SplashHandler extends Handler {
    private final AdSplash splash;

    SplashHandler(AdSplash splash) {
        super(Looper.getMainLooper());
        this.splash = splash;
    }

    public void handleMessage(Message message) {
        if (splash.resumed) {
            splash.finish();
        }
    }
}
