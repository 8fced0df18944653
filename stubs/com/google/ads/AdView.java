package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad library's banner, not the library: a grey box of the banner's size that
 * says "Ad" once loaded. It fetches nothing.
 */
public class AdView extends TextView {

    /**
     * publisherId is ignored here; the real banner requests ads with it.
     */
    public AdView(Context context, AdSize size, String publisherId) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.width * density));
        setMinHeight((int) (size.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.GRAY);
        setTextColor(Color.WHITE);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
