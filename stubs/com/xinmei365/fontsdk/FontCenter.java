package com.xinmei365.fontsdk;

import com.xinmei365.fontsdk.callback.FontScanCallBack;

/**
 * Stand-in for the font SDK's entry point (the SDK can't be had): the app's own fonts are all
 * there is, so starting the SDK does nothing.
 */
public class FontCenter {

    private static final FontCenter INSTANCE = new FontCenter();

    public static FontCenter getInstance() {
        return INSTANCE;
    }

    public void onUse() {
    }

    /** Looks for fonts on the device: the stand-in has none to find, so the callback is not called. */
    public void scanFonts(FontScanCallBack callback) {
    }
}
