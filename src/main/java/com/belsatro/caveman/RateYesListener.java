/*
 * Opens the market page before storing the rated mark; once that mark is stored, quit closes the
 * game-over screen at any score without asking again.
 */
package com.belsatro.caveman;

import android.content.DialogInterface;

/**
 * "Yes" on the rating prompt: the market page opens and the game is marked rated.
 */
final class RateYesListener implements DialogInterface.OnClickListener {
    private final GameoverActivity activity;

    RateYesListener(GameoverActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        GameoverActivity.openMarketPage(activity);
        GameoverActivity.markRated(activity);
    }
}
