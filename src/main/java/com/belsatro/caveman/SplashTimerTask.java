/*
 * Posts message 0 to the splash's handler on each run, which moves the finish from the Timer
 * thread to the main thread.
 */
package com.belsatro.caveman;

import java.util.TimerTask;

/**
 * Runs on the splash's timer thread and hands each run to the splash's handler.
 */
final class SplashTimerTask extends TimerTask {
    private final AdSplash splash;

    SplashTimerTask(AdSplash splash) {
        this.splash = splash;
    }

    public void run() {
        splash.handler.sendEmptyMessage(0);
    }
}
