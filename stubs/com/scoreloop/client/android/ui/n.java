package com.scoreloop.client.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the score service's client, not the service: nothing leaves the device. A
 * submitted score is logged, and the listener hears back on the main thread.
 */
public final class n {
    private static n instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private a_2 owner;
    private b listener;

    public static void a(Context context, String gameSecret) {
        instance = new n();
    }

    public static n a() {
        return instance;
    }

    /** Lets go of the listeners; the client stays for the next one. */
    public static void b() {
        instance.owner = null;
        instance.listener = null;
    }

    public void a(a_2 owner) {
        this.owner = owner;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public void a(double score, Integer mode) {
        Log.v("n", "score " + score + " in mode " + mode);
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }
}
