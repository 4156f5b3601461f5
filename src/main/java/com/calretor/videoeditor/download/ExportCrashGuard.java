package com.calretor.videoeditor.download;

import android.app.Activity;
import android.content.Context;

import com.calretor.logcat.LogcatHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * While the home screen lives, a crash of the app (an export's, for one) leaves its stack trace
 * in "crash.txt" of the log folder, which the crash report after the next start picks up, before
 * the crash goes on to the handler that was there before.
 */
public class ExportCrashGuard {

    private static Thread.UncaughtExceptionHandler previous;
    private static boolean registered;

    public static synchronized void register(Activity activity) {
        if (registered) {
            return;
        }
        final Context context = activity.getApplicationContext();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler next = previous;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    File dir = new File(LogcatHelper.getLogDirPath(context));
                    dir.mkdirs();
                    PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash.txt"), true));
                    try {
                        out.println("thread: " + thread.getName());
                        error.printStackTrace(out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (next != null) {
                    next.uncaughtException(thread, error);
                }
            }
        });
        registered = true;
    }

    /** Puts the handler from before register back. */
    public static synchronized void release() {
        if (registered) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            previous = null;
            registered = false;
        }
    }
}
