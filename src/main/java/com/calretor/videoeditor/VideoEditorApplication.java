package com.calretor.videoeditor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app context and the app-wide state the screens share.
 */
public class VideoEditorApplication extends Application {

    public static Context appContext;
    public static String appPackageName;
    /** The screen size in pixels, set at start-up by EnvironmentInit. */
    public static int screenWidth;
    public static int screenHeight;
    private static VideoEditorApplication instance;
    /** Ids of the materials in the download log, filled as the log is read. */
    private final List<String> materialIds = new ArrayList<String>();

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    public List<String> getMaterialIds() {
        return materialIds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        appPackageName = getPackageName();
    }

    /** The lite build's package name ends in "lite". */
    public static boolean isLiteVersion() {
        return appPackageName.endsWith("lite");
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** The time from which the lite build's pro features are unlocked. */
    public void setProUnlockTime(long time) {
        AppPreferences.prefs(this).edit().putLong("pro_unlock_time", time).apply();
    }
}
