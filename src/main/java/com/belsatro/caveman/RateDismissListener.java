/*
 * Finishes the game-over activity whenever its rating dialog is dismissed, so a button press and
 * any other way of closing it both end that screen.
 */
package com.belsatro.caveman;

import android.content.DialogInterface;

/**
 * Once the rating prompt is gone, however it went, the game-over screen closes.
 */
final class RateDismissListener implements DialogInterface.OnDismissListener {
    private final GameoverActivity activity;

    RateDismissListener(GameoverActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
