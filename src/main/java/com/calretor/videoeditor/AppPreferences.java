package com.calretor.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (one preferences file).
 */
public class AppPreferences {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** When the first badge reward is due; 0 until the first interval has been set. */
    public static long getFirstRewardTime(Context context) {
        return prefs(context).getLong("first_reward_time", 0);
    }

    public static void setFirstRewardTime(Context context, long time) {
        prefs(context).edit().putLong("first_reward_time", time).apply();
    }

    /** When the next badge reward is due. */
    public static long getNextRewardTime(Context context) {
        return prefs(context).getLong("next_reward_time", 0);
    }

    public static void setNextRewardTime(Context context, long time) {
        prefs(context).edit().putLong("next_reward_time", time).apply();
    }

    /** True once the time of the next badge reward has come. */
    public static boolean isRepeatIntervalPassed(Context context) {
        return System.currentTimeMillis() >= getNextRewardTime(context);
    }

    /** Whether the watermark has been removed (bought). */
    public static boolean isWatermarkRemoved(Context context) {
        return prefs(context).getBoolean("watermark_removed", false);
    }

    /** Whether the "watermark removed" message has been shown. */
    public static boolean isWatermarkToastShown(Context context) {
        return prefs(context).getBoolean("watermark_toast_shown", false);
    }

    public static void setWatermarkToastShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("watermark_toast_shown", shown).apply();
    }
}
