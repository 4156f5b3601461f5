package com.priledor.videoeditor.slideshow.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the screens that build their views in initViews(), called from their onCreate.
 */
public class BaseActivity_v1 extends BaseActivity {

    /** A handler on the main thread for the screen's delayed work. */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /** Finds the screen's views and sets them up. */
    public void initViews() {
    }
}
