package com.belsatro.caveman;

import android.app.Activity;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adsdk.core.AdManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen splash shown over the app. It schedules a repeating timer task and closes on back or
 * after a tap. In exit mode closing ends the process; otherwise control goes back to the app
 * through AdManager.
 */
public class AdSplash extends Activity implements View.OnClickListener
{

    /**
     * True when started without extras, or with "Dialog_is_exit" set. It decides whether finish()
     * kills the process.
     */
    private boolean exitMode;
    private int screenWidth;
    private int screenHeight;
    boolean resumed = false;
    private boolean hasAdImage = false;
    Timer timer = new Timer();

    TimerTask timerTask = new SplashTimerTask(this);
    Handler handler = new SplashHandler(this);

/**
 * The timer is cancelled and nulled first so the repeating task cannot run after close. The null
 * check makes a second finish() call skip this step. The process kill comes only after
 * super.finish() and closeSplash().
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
            // Ends the whole app process, so nothing after this line runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else
        {
            AdManager.closeSplash();
            AdManager.resumeApp();
        }
    }

    /**
     * Without a loaded image, taps on the background, layout or download button open the download
     * URL. With an image, they count as a splash action and open the ad click URL. A failure to
     * start the viewer is swallowed and the splash still closes.
     */
    public void onClick(View view)
    {
        int id = view.getId();
        if(!hasAdImage)
        {
            if(id == R.id.ad_splash_bg || id == R.id.ad_splash_layout || id == R.id.btn_download)
            {
                try
                {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AdManager.getDownloadUrl())));
                }
                catch(Exception exception) { }
                finish();
            }
        } else
        if(id == R.id.ad_splash_bg || id == R.id.ad_splash_layout || id == R.id.btn_download)
        {
            AdManager.onSplashAction();
            try
            {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AdManager.getAdClickUrl())));
            }
            catch(Exception exception1) { }
            finish();
        } else
        if(id == R.id.btn_more2)
        {
            AdManager.onSplashAction();
            Intent intent = new Intent();
            String s = AdManager.getMoreGamesUrl();
            if(AdManager.isWebUrl(s))
            {
                // Tags the page with this package, e.g. "<url>?p=com.belsatro.caveman".
                String s1 = (new StringBuilder(String.valueOf(s))).append("?p=").append(getPackageName()).toString();
                intent.setClass(this, com.belsatro.caveman.AdWebMoreGame.class);
                Log.v("MenuActivity", (new StringBuilder("url=")).append(s1).toString());
                // AdWebMoreGame reads the URL back from this extra key.
                intent.putExtra("gamead.webview.url", s1);
            } else
            {
                // A non-web value falls back to the download URL, not the more-games value.
                intent = new Intent("android.intent.action.VIEW", Uri.parse(AdManager.getDownloadUrl()));
            }
            startActivity(intent);
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(128, 128);
        getWindow().setFlags(1024, 1024);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        Bundle bundle = getIntent().getExtras();
        // Missing extras mean exit mode. Extras present without the key mean resume mode.
        if(bundle != null)
            exitMode = bundle.getBoolean("Dialog_is_exit", false);
        else
            exitMode = true;
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.ad_splash);
        RelativeLayout relativelayout = (RelativeLayout)findViewById(R.id.ad_splash_layout);
        View view = findViewById(R.id.ad_splash_bg);
        RelativeLayout relativelayout1 = (RelativeLayout)findViewById(R.id.ad_splash_border);
        Button button = (Button)findViewById(R.id.btn_download);
        Button button1 = (Button)findViewById(R.id.btn_more2);
        ((Button)findViewById(R.id.btn_close)).setOnClickListener(new SplashCloseListener(this));
        // Delay in ms before the timer task first runs: 40 s in exit mode and 30 s otherwise. It
        // is cut to 20 s below when no image loads.
        int i;
        if(exitMode)
            i = 40000;
        else
            i = 30000;
        // Orientation flag. It stays true, giving the landscape margins, when no image is shown.
        boolean flag = true;
        if(AdManager.hasSplashImage())
        {
            String s = AdManager.getCachedFilePath(AdManager.getSplashImage());
            Log.v("AdSplash", (new StringBuilder("show adsplash...imgFile=")).append(s).toString());
            try
            {
                Bitmap bitmap = BitmapFactory.decodeFile(s);
                // A null decode leaves hasAdImage false, so the fallback below applies.
                if(bitmap != null)
                {
                    hasAdImage = true;
                    // Wide images request landscape; square and tall ones request portrait.
                    if(bitmap.getWidth() > bitmap.getHeight())
                    {
                        flag = true;
                        setRequestedOrientation(0);
                    } else
                    {
                        flag = false;
                        setRequestedOrientation(1);
                    }
                    relativelayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    button.setVisibility(0);
                    button1.setVisibility(8);
                    button.setOnClickListener(this);
                    relativelayout.setOnClickListener(this);
                }
            }
            catch(Exception exception)
            {
                hasAdImage = false;
            }
        }
        // margins differ between landscape and portrait splash images
        int n = 0; int i1 = 0; int j1 = 0;
        if(flag)
        {n=45;i1=35;j1=55;}
        else {n=60;i1=60;j1=60;}
        // Side margin scaled from n by the screen aspect, e.g. n=45 on 800x480 gives 45/480*800 =
        // 75.
        int k1 = (int)(1.0F * (float)n / (float)screenHeight * (float)screenWidth);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        // The border frame sits 3 px outside the content on each side: 72, 32, 72, 52 in the
        // example above.
        layoutparams.setMargins(k1 - 3, i1 - 3, k1 - 3, j1 - 3);
        relativelayout1.setLayoutParams(layoutparams);
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        layoutparams1.setMargins(k1, i1, k1, j1);
        relativelayout.setLayoutParams(layoutparams1);
        // Fallback: both tappable views lead to the download URL through onClick.
        if(!hasAdImage)
        {
            i = 20000;
            button.setVisibility(0);
            button1.setVisibility(8);
            relativelayout.setOnClickListener(this);
            button.setOnClickListener(this);
        }
        // First run after i ms, then every 100 ms until finish() or onDestroy() cancels the timer.
        timer.schedule(timerTask, i, 100L);
    }

    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Key code 4 is back. It counts as a splash action and closes the splash.
        if(i == 4)
        {
            AdManager.onSplashAction();
            finish();
            flag = true;
        } else
        {
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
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
