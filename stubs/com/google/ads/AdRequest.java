package com.google.ads;

/**
 * Stand-in for the ad library's request; it asks for nothing.
 */
public final class AdRequest {
}
