package com.calretor.videoeditor.tool;

import android.content.Context;

/**
 * The app's settings in its preferences file.
 */
public class SettingsUtil {

    /** The day (yyyy-MM-dd) the evening task last ran, or defValue. */
    public static String getString(Context context, String defValue) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("business_time_task_date", defValue);
    }

    public static void putString(Context context, String value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("business_time_task_date", value).apply();
    }
}
