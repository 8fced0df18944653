/*
 * Shows a full-screen splash ad, then leaves through finish after a tap, the Back key or an
 * explicit close. onCreate reads the exit flag from the launching intent and tries to decode the
 * cached splash image. From the image's shape it picks the orientation and margins, then wires the
 * click listeners and schedules a repeating timer task. onClick opens the ad, download or
 * more-games target and then calls finish. finish cancels the timer and tells AdManager the splash
 * closed, then either kills the process in exit mode or resumes the app.
 */
package com.belsatro.caveman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adsdk.core.AdManager;

import java.util.Timer;
import java.util.TimerTask;

public class AdSplash extends Activity implements View.OnClickListener
{

    /**
     * True when the splash was opened with no extras, or with Dialog_is_exit set; it selects the
     * longer 40 s first delay and makes finish kill the process instead of resuming the app.
     */
    private boolean exitMode;
    private int screenWidth;
    private int screenHeight;
    /**
     * Cleared in onPause and set in onResume and onStop; it is not private, so other classes in
     * this package can read it.
     */
    boolean resumed = false;
    /**
     * True only after the cached image decoded to a non-null bitmap; it chooses which click branch
     * onClick takes and whether the 20 s delay applies.
     */
    private boolean hasAdImage = false;
    /**
     * Nulled once cancelled, so that finish and onDestroy can each run the cancel step without
     * touching a dead reference.
     */
    Timer timer = new Timer();

    TimerTask timerTask = new SplashTimerTask(this);
    Handler handler = new SplashHandler(this);

/**
 * The timer is cancelled before super.finish so the task stops firing on a finishing activity. In
 * exit mode closeSplash runs before killProcess, since nothing after killProcess runs; otherwise
 * AdManager.resumeApp hands control back to the app.
 */
public void finish()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        Log.v("AdSplash", "finish()....is call!");
        super.finish();
        if(exitMode)
        {
            AdManager.closeSplash();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else
        {
            AdManager.closeSplash();
            AdManager.resumeApp();
        }
    }

    public void onClick(View view)
    {
        int id = view.getId();
        // Without an image, only the background, layout and download ids react, and each opens the
        // download URL; any other id, btn_more2 included, is ignored.
        if(!hasAdImage)
        {
            if(id == R.id.ad_splash_bg || id == R.id.ad_splash_layout || id == R.id.btn_download)
            {
                // A bad URL or no matching app throws here; the exception is dropped, so finish
                // still runs and the splash closes after a tap on these views.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdManager.getDownloadUrl())));
                }
                catch(Exception exception) { }
                finish();
            }
        } else
        if(id == R.id.ad_splash_bg || id == R.id.ad_splash_layout || id == R.id.btn_download)
        {
            // With an image, the tap is reported to AdManager before the ad's click URL is opened.
            AdManager.onSplashAction();
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdManager.getAdClickUrl())));
            }
            catch(Exception exception1) { }
            finish();
        } else
        if(id == R.id.btn_more2)
        {
            AdManager.onSplashAction();
            Intent intent = new Intent();
            String url = AdManager.getMoreGamesUrl();
            // A web URL opens inside AdWebMoreGame through the extra it reads; anything else falls
            // back to the download URL in an external viewer.
            if(AdManager.isWebUrl(url))
            {
                // Tags the page with this package, e.g. "<url>?p=com.belsatro.caveman".
                String pageUrl = url + "?p=" + getPackageName();
                intent.setClass(this, AdWebMoreGame.class);
                Log.v("MenuActivity", "url=" + pageUrl);
                intent.putExtra("gamead.webview.url", pageUrl);
            } else
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdManager.getDownloadUrl()));
            }
            startActivity(intent);
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Bundle bundle = getIntent().getExtras();
        // No extras at all means exit mode, while extras that lack the key mean a normal splash.
        if(bundle != null)
            exitMode = bundle.getBoolean("Dialog_is_exit", false);
        else
            exitMode = true;
        // The size is read before any orientation request below, so the margins use the size the
        // screen had at creation time.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.ad_splash);
        RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.ad_splash_layout);
        View view = findViewById(R.id.ad_splash_bg);
        RelativeLayout borderLayout = (RelativeLayout)findViewById(R.id.ad_splash_border);
        Button downloadButton = (Button)findViewById(R.id.btn_download);
        Button moreButton = (Button)findViewById(R.id.btn_more2);
        ((Button)findViewById(R.id.btn_close)).setOnClickListener(new SplashCloseListener(this));
        // Delays are in ms: 40000 in exit mode and 30000 otherwise, lowered to 20000 further down
        // when no image is shown.
        int delay;
        if(exitMode)
            delay = 40000;
        else
            delay = 30000;
        // It stays true, giving the landscape margins, when no image is shown.
        boolean landscape = true;
        if(AdManager.hasSplashImage())
        {
            String imageFile = AdManager.getCachedFilePath(AdManager.getSplashImage());
            Log.v("AdSplash", "show adsplash...imgFile=" + imageFile);
            try
            {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
                if(bitmap != null)
                {
                    hasAdImage = true;
                    // The image's shape decides the orientation: a 480x320 bitmap gives landscape,
                    // a 320x480 one portrait, and a square image counts as portrait.
                    if(bitmap.getWidth() > bitmap.getHeight())
                    {
                        landscape = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else
                    {
                        landscape = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    contentLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    downloadButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                    downloadButton.setOnClickListener(this);
                    contentLayout.setOnClickListener(this);
                }
            }
            catch(Exception exception)
            {
                // Any exception while decoding or setting up the image falls back to the no-image
                // path further down.
                hasAdImage = false;
            }
        }
        // margins differ between landscape and portrait splash images
        int side = 0; int top = 0; int bottom = 0;
        if(landscape)
        {side=45;top=35;bottom=55;}
        else {side=60;top=60;bottom=60;}
        // Side margin scaled by the screen aspect, e.g. side=45 on 800x480 gives 45/480*800 = 75.
        int sideMargin = (int)(1.0F * side / screenHeight * screenWidth);
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The border sits 3 px outside the content on every side; for example, the landscape top
        // is 32 for the border and 35 for the content.
        borderParams.setMargins(sideMargin - 3, top - 3, sideMargin - 3, bottom - 3);
        borderLayout.setLayoutParams(borderParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(sideMargin, top, sideMargin, bottom);
        contentLayout.setLayoutParams(contentParams);
        // This also covers an image that decoded to null or threw; the listeners are set here
        // because the image branch did not set them.
        if(!hasAdImage)
        {
            delay = 20000;
            downloadButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            contentLayout.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }
        // First run after the delay, then every 100 ms until finish() or onDestroy() cancels the
        // timer.
        timer.schedule(timerTask, delay, 100L);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back counts as a splash action and closes the splash.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            AdManager.onSplashAction();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }

    protected void onResume()
    {
        super.onResume();
        resumed = true;
    }

    protected void onStop()
    {
        super.onStop();
        resumed = true;
    }

    // A splash destroyed without finish(), e.g. recreated for its orientation, lets its timer go.
    protected void onDestroy()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
