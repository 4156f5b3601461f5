package com.calretor.videoeditor.tool;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * The app's log: messages go to logcat; named events (statistics) are logged under their id.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** A statistics event: the id of what the user did or what happened. */
    public static void event(String tag, Context context, String eventId) {
        Log.i(tag, "event " + eventId);
    }

    public static String arrayToString(String[] values) {
        return Arrays.toString(values);
    }

    public static String arrayToString(int[] values) {
        return Arrays.toString(values);
    }

    /** A statistics event logged without a context. */
    public static void event(String tag, String eventId) {
        event(tag, null, eventId);
    }
}
