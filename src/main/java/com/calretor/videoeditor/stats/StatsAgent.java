package com.calretor.videoeditor.stats;

import android.app.Activity;

import com.calretor.videoeditor.tool.Logger;

/** Usage statistics of the screens: a screen coming to the front counts as a visit. */
public class StatsAgent {

    private static final String TAG = "StatsAgent";

    /** The app is in use again (a session goes on or starts). */
    public static void onResume(Activity activity) {
        Logger.event(TAG, activity, "APP_RESUME");
    }

    /** The screen is shown: a visit of that page. */
    public static void onPageResume(Activity activity) {
        Logger.event(TAG, activity, "PAGE_" + activity.getClass().getSimpleName());
    }
}
