/*
 * Finishes the AdSplash it was built for when the close view is clicked, with no other step.
 */
package com.belsatro.caveman;

import android.view.View;

/**
 * The splash's close button.
 */
final class SplashCloseListener implements View.OnClickListener {
    private final AdSplash splash;

    SplashCloseListener(AdSplash splash) {
        this.splash = splash;
    }

    public void onClick(View view) {
        splash.finish();
    }
}
