package com.scoreloop.client.android.ui;

/**
 * Stand-in for the score service's owner callback, which the application implements.
 */
public interface a_2 {
    boolean c();
}
