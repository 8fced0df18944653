/*
 * Handles the rating prompt's negative button by dismissing the dialog, which lets any dismiss
 * listener on it run.
 */
package com.belsatro.caveman;

import android.content.DialogInterface;

/**
 * "Cancel" on the rating prompt only closes it; the game is not marked rated.
 */
final class RateCancelListener implements DialogInterface.OnClickListener {

    RateCancelListener(GameoverActivity activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
