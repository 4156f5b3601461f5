package com.calretor.videoeditor.slideshow.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. isFinished tells other screens, which keep a static reference to a
 * screen, that it has been finished already.
 */
public class BaseActivity extends AppCompatActivity {

    /** True once finish() was called on this screen. */
    public boolean isFinished;

    @Override
    public void finish() {
        isFinished = true;
        super.finish();
    }
}
