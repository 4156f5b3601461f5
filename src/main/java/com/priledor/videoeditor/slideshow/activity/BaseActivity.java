package com.priledor.videoeditor.slideshow.activity;

import my.config.LayoutMode;

/**
 * The app's base screen (com.calretor.videoeditor.slideshow.activity.BaseActivity) for the screens
 * of this package, with the layout style they choose their layouts by.
 */
public class BaseActivity extends com.calretor.videoeditor.slideshow.activity.BaseActivity {

    /** 1: the "new1" layouts; any other value the default ones. */
    public int getLayoutMode() {
        return LayoutMode.getMode();
    }
}
