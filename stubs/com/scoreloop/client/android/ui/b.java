package com.scoreloop.client.android.ui;

/**
 * Stand-in for the score service's listener: called once a submitted score is taken.
 */
public interface b {
    void a();
}
