package com.calretor.videoeditor.tool;

import android.content.Context;
import android.util.DisplayMetrics;

import com.calretor.videoeditor.VideoEditorApplication;

/**
 * Start-up set-up of the app's environment, run once the home screen's checks have passed:
 * the screen size the screens lay their views out with.
 */
public class EnvironmentInit {

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        VideoEditorApplication.screenWidth = metrics.widthPixels;
        VideoEditorApplication.screenHeight = metrics.heightPixels;
    }
}
