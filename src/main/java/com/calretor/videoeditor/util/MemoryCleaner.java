/*
 * A single shared instance that starts working once init registers it with the application for
 * memory callbacks. Under memory pressure it asks the ActivityManager to end the background
 * processes of every other package whose process ranks below a service. onTrimMemory filters by
 * level, while onLowMemory always cleans. Both go through clean, which reads appContext and so
 * needs init to have run first.
 */
package com.calretor.videoeditor.util;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.calretor.videoeditor.tool.Logger;

/**
 * The low-memory cleaner: once started, when the system runs short of memory it ends the
 * background processes of other apps (permission KILL_BACKGROUND_PROCESSES), so exports and
 * previews keep their memory.
 */
public class MemoryCleaner implements ComponentCallbacks2 {

    private static final MemoryCleaner instance = new MemoryCleaner();

    private Context appContext;

    public static MemoryCleaner getInstance() {
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in, so no activity is held; any
     * later call is ignored, so the callbacks are registered only once.
     */
    public synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            appContext.registerComponentCallbacks(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Cleans at levels 10 and 15 (running low, running critical) and at 60 and above
        // (moderate, complete); running moderate, UI hidden and background fall through without
        // cleaning.
        if ((level >= TRIM_MEMORY_RUNNING_LOW && level < TRIM_MEMORY_UI_HIDDEN)
                || level >= TRIM_MEMORY_MODERATE) {
            clean();
        }
    }

    @Override
    public void onLowMemory() {
        clean();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    private void clean() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Only processes ranked below a service in importance (a larger value, such as cached
            // ones) are ended.
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    // The app's own package is skipped so it never ends its own processes.
                    if (!pkg.equals(appContext.getPackageName())) {
                        Logger.debug("MemoryCleaner", "kill " + pkg);
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
    }
}
