package com.adsdk.core;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Stand-in for the ad SDK, not the SDK itself: it serves no ads. Its values come from system
 * properties, so that a run can give them: adsdk.playerId, adsdk.splashImage (a file name in
 * adsdk.cacheDir, default the temp folder), adsdk.downloadUrl, adsdk.adClickUrl and
 * adsdk.moreGamesUrl; each is empty when not given. What the app reports is logged.
 */
public final class AdManager {
    private static final String TAG = "AdManager";

    private AdManager() {
    }

    private static String setting(String name) {
        return System.getProperty("adsdk." + name, "");
    }

    public static void init() {
        Log.v(TAG, "init");
    }

    public static String getPlayerId() {
        return setting("playerId");
    }

    public static boolean hasSplashImage() {
        return !getSplashImage().isEmpty();
    }

    public static String getSplashImage() {
        return setting("splashImage");
    }

    public static String getCachedFilePath(String fileName) {
        return new File(System.getProperty("adsdk.cacheDir", System.getProperty("java.io.tmpdir")), fileName).getPath();
    }

    public static String getDownloadUrl() {
        return setting("downloadUrl");
    }

    public static String getAdClickUrl() {
        return setting("adClickUrl");
    }

    public static String getMoreGamesUrl() {
        return setting("moreGamesUrl");
    }

    public static boolean isWebUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static void onSplashAction() {
        Log.v(TAG, "onSplashAction");
    }

    public static void closeSplash() {
        Log.v(TAG, "closeSplash");
    }

    public static void resumeApp() {
        Log.v(TAG, "resumeApp");
    }
}
