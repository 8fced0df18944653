/*
 * Application object that loads shared state at startup and clears it at termination. onCreate
 * opens the caveman preferences, reads the stored pId into playerId, registers with n, sets the ad
 * state to NONE and initialises AdManager. The static accessors let activities read that id and
 * change the ad state.
 */
package com.belsatro.caveman;

import android.app.Application;
import android.content.SharedPreferences;

import com.adsdk.core.AdManager;
import com.scoreloop.client.android.ui.a_2;

public class App extends Application
implements a_2
{

	private static SharedPreferences prefs;
    private static String playerId = "";
    private static Integer cachedValue;
    private static AdState adState;


    /**
     * AdManager's id is written only when it is non-empty and differs from the id read at startup;
     * playerId itself is not updated, so the stored id takes effect from the next onCreate.
     */
    public static void savePlayerId()
    {
        String newId = AdManager.getPlayerId();
        if(!newId.equals("") && !newId.equals(playerId))
            prefs.edit().putString("pId", newId).commit();
    }

    static void setAdState(AdState adstate)
    {
        adState = adstate;
    }

    public static String getPlayerId()
    {
        return playerId;
    }

    /**
     * Returns true for any ad state other than NORMAL, including NONE and the null left after
     * onTerminate.
     */
    public final boolean c()
    {
        return adState != AdState.NORMAL;
    }

    public void onCreate()
    {
        super.onCreate();
        prefs = getBaseContext().getSharedPreferences("caveman", 0);
        playerId = prefs.getString("pId", "YOUR_ADMOB_PUBLISHER_ID");
        com.scoreloop.client.android.ui.n.a(this, "YOUR_SCORELOOP_GAME_SECRET");
        com.scoreloop.client.android.ui.n.a().a(this);
        adState = AdState.NONE;
        cachedValue = null;
        AdManager.init();
    }

    public void onTerminate()
    {
        super.onTerminate();
        com.scoreloop.client.android.ui.n.a().a((a_2) null);
        com.scoreloop.client.android.ui.n.b();
        cachedValue = null;
        adState = null;
    }
}
