package com.google.ads;

/**
 * Stand-in for the ad library's banner sizes, in dp.
 */
public final class AdSize {
    public static final AdSize b = new AdSize(320, 50);
    public static final AdSize c = new AdSize(468, 60);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
