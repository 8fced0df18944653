/*
 * Shows a web page of featured games under a banner ad. onCreate builds an AdView with the id from
 * App.getPlayerId, adds it to the ad_layout container and requests an ad. It then loads the URL
 * passed in the gamead.webview.url extra, which AdSplash fills in.
 */
package com.belsatro.caveman;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdWebMoreGame extends Activity
{

    WebView webView;

    public AdWebMoreGame()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_web_moregame);
        setTitle("Featured Games");
        AdView adView = new AdView(this, AdSize.b, App.getPlayerId());
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ad_layout);
        linearLayout.addView(adView);
        adView.loadAd(new AdRequest());
        webView = (WebView)findViewById(R.id.ad_webview);
        Bundle bundle = getIntent().getExtras();
        // Without extras, the web view is left blank.
        if(bundle != null)
        {
            String webUrl = bundle.getString("gamead.webview.url");
            webView.loadUrl(webUrl);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity at once, without stepping back through pages the web view
        // visited.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onStop()
    {
        super.onStop();
    }
}
