package com.xinmei365.fontsdk.callback;

/**
 * Stand-in for the font SDK's font scan callback (the SDK can't be had). The app only passes it
 * on (as null), so it declares nothing.
 */
public interface FontScanCallBack {
}
