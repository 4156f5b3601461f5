package com.xinmei365.fontsdk;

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
}
