package com.priledor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one screen to another.
 */
public class ActivityNavigator {

    /** Starts the screen to at once, so the caller may finish itself right after. */
    public static void navigate(Activity from, Class<? extends Activity> to) {
        from.startActivity(new Intent(from, to));
    }
}
