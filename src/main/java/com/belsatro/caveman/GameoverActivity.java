/*
 * Game-over screen that shows the distance, best distance and coin count passed by GameView and
 * offers retry, quit and score submission. Submission takes two steps through n: onClick calls
 * n.a().a with the high score and 0, and each callback to a() either makes the coin call next or
 * closes the progress dialog. The activity is registered with n only between onResume and onPause.
 * Quitting with a score of 1500 or more shows a rate prompt unless isRate is stored, and does not
 * finish at once.
 */
package com.belsatro.caveman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.belsatro.caveman.sprite.Sounds;
import com.scoreloop.client.android.ui.b;
import com.scoreloop.client.android.ui.n;

public class GameoverActivity extends Activity implements View.OnClickListener,
		b {
	private int curScore;
	private int highScore;
	private int collectCoin;
	private int unusedCounter;
	private ProgressDialog progressDialog = null;
	/**
	 * 0 means the high-score call is the latest one made and 1 means the coin call was made; a()
	 * moves it from 0 to 1.
	 */
	private int submitState = 0;
	SharedPreferences prefs;

	private void addAdView(AdSize adsize) {
		AdView adView = new AdView(this, adsize, App.getPlayerId());
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.ad_layout);
		linearlayout.addView(adView);
		AdRequest adrequest = new AdRequest();
		adView.loadAd(adrequest);
	}

	/**
	 * Opens this app's store page; when no app handles the market scheme, the exception is dropped
	 * and nothing happens.
	 */
	static void openMarketPage(GameoverActivity activity) {
		String s = "market://details?id=" + activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Storing isRate keeps the quit button from prompting again.
	 */
	static void markRated(GameoverActivity activity) {
		activity.prefs.edit().putBoolean("isRate", true).commit();
	}

	/**
	 * On the first callback after a submit, state 0, the coin call is made with 1; a later
	 * callback dismisses the dialog if it is still showing. Every call resets the ad state to
	 * NONE.
	 */
	public final void a() {
		App.setAdState(AdState.NONE);
		// the high score is submitted first, then the collected coins
		if (submitState == 0) {
			submitState = 1;
			n.a().a(collectCoin, Integer.valueOf(1));
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			return;

		case R.id.btn_tryagain:
			Intent intent = new Intent(this, TipsActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_quit:
			boolean rateTag = false;
			// A score below 1500, or a stored isRate, finishes right away; otherwise onClick does
			// not finish and leaves the dialog open.
			if (curScore >= 1500 && !prefs.getBoolean("isRate", false)) {
				rateTag = true;
				AlertDialog alertdialog = new AlertDialog.Builder(this)
						.setTitle("Like it!")
						.setMessage("If you like our game, Please help rate!")
						.setIcon(R.drawable.icon)
						.setNeutralButton("Yes", new RateYesListener(this))
						.setNegativeButton("Cancel", new RateCancelListener(this)).create();
				alertdialog.setOnDismissListener(new RateDismissListener(this));
				alertdialog.show();
			}
			if (!rateTag) {
				finish();
			}
			break;

		case R.id.btn_submit:
			unusedCounter = 0;
			// Any earlier dialog is dismissed before the new one replaces it, so repeated taps do
			// not stack dialogs.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, "",
					"Submit Score to Server...", true);
			progressDialog.setCancelable(true);
			// Resetting the step lets a() chain the coin call after this high-score call.
			submitState = 0;
			n.a().a(highScore, Integer.valueOf(0));
			break;
		}
		// Reached by all three buttons, because any other id returns early.
		Sounds.play(1);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		// Screens narrower than 569 px get the 480 layout with AdSize.b; wider ones get the 569
		// layout with AdSize.c.
		if (width < 569) {
			setContentView(R.layout.gameover_480);
			addAdView(AdSize.b);
		} else {
			setContentView(R.layout.gameover_569);
			addAdView(AdSize.c);
		}
		Button button = (Button) findViewById(R.id.btn_submit);
		button.setOnClickListener(this);
		Button button1 = (Button) findViewById(R.id.btn_tryagain);
		button1.setOnClickListener(this);
		Button button2 = (Button) findViewById(R.id.btn_quit);
		button2.setOnClickListener(this);
		android.os.Bundle bundle1 = getIntent().getExtras();
		// Missing extras leave all three counts at 0.
		if (bundle1 != null) {
			curScore = bundle1.getInt("curScore", 0);
			highScore = bundle1.getInt("highScore", 0);
			collectCoin = bundle1.getInt("collectCoin", 0);
		}
		Typeface typeface = Typeface.createFromAsset(getBaseContext()
				.getAssets(), "fonts/b.ttf");
		TextView textview = (TextView) findViewById(R.id.tv_cur_score);
		textview.setTypeface(typeface);
		textview.setText(curScore + "m");
		TextView textview1 = (TextView) findViewById(R.id.tv_high_score);
		textview1.setTypeface(typeface);
		textview1.setText(highScore + "m");
		TextView textview2 = (TextView) findViewById(R.id.tv_kill_enemys);
		textview2.setTypeface(typeface);
		textview2.setText(Integer.toString(collectCoin));
		// onClick reads isRate from these preferences, and they are set up here before any click
		// can arrive.
		prefs = getBaseContext().getSharedPreferences("caveman", 0);
	}

	protected void onDestroy() {
		super.onDestroy();
		n.a().b();
	}

	protected void onPause() {
		super.onPause();
		n.a().a((b) null);
	}

	protected void onResume() {
		super.onResume();
		n.a().a(this);
	}
}
