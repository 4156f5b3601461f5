package com.priledor.videoeditor.tracking;

import android.app.Activity;
import android.content.Context;

import com.calretor.videoeditor.tool.Logger;

import java.lang.ref.WeakReference;

/**
 * Follows the screens the user goes through: counts each screen shown (statistics), remembers the
 * one in front, and logs the app's tracked places (e.g. 0 the start screen).
 */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker";

    private static ActivityTracker instance;
    private static WeakReference<Activity> current = new WeakReference<Activity>(null);

    private final Context context;

    private ActivityTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker(context);
        }
        return instance;
    }

    /** The user reached a tracked place. */
    public void track(int place) {
        Logger.event(TAG, context, "TRACK_PLACE_" + place);
    }

    /** A screen was shown: one visit of it. */
    public static void enter(Activity activity) {
        Logger.event(TAG, activity, "ENTER_" + activity.getClass().getSimpleName());
    }

    /** The screen now in front. */
    public static void attach(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }
}
