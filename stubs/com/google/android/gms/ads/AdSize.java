package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad size (the ads SDK can't be had).
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
