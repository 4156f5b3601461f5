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

    /** True once sharing the app has unlocked the pro materials. */
    public static boolean isShareUnlocked(Context context) {
        return prefs(context).getBoolean("share_unlocked", false);
    }

    /** The desktop shortcut is still to be made (once, at the first start). */
    public static boolean needsShortcut(Context context) {
        return prefs(context).getBoolean("needs_shortcut", true);
    }

    public static void setNeedsShortcut(Context context, boolean needs) {
        prefs(context).edit().putBoolean("needs_shortcut", needs).apply();
    }

    /** When the app was first installed (ms), 0 when unknown. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /** MD5 of the bundled engine library when a downloaded one was last checked; "" before. */
    public static String getSoMd5(Context context) {
        return prefs(context).getString("so_md5", "");
    }

    public static void setSoMd5(Context context, String md5) {
        prefs(context).edit().putString("so_md5", md5).apply();
    }

    /** How many materials of each store category the user has seen (the store marks the rest new). */
    public static int getThemeCount(Context context) {
        return prefs(context).getInt("theme_count", 0);
    }

    public static void setThemeCount(Context context, int count) {
        prefs(context).edit().putInt("theme_count", count).apply();
    }

    public static int getFxCount(Context context) {
        return prefs(context).getInt("fx_count", 0);
    }

    public static void setFxCount(Context context, int count) {
        prefs(context).edit().putInt("fx_count", count).apply();
    }

    public static int getMusicCount(Context context) {
        return prefs(context).getInt("music_count", 0);
    }

    public static void setMusicCount(Context context, int count) {
        prefs(context).edit().putInt("music_count", count).apply();
    }

    public static int getTextStyleCount(Context context) {
        return prefs(context).getInt("text_style_count", 0);
    }

    public static void setTextStyleCount(Context context, int count) {
        prefs(context).edit().putInt("text_style_count", count).apply();
    }

    public static int getStickerCount(Context context) {
        return prefs(context).getInt("sticker_count", 0);
    }

    public static void setStickerCount(Context context, int count) {
        prefs(context).edit().putInt("sticker_count", count).apply();
    }

    public static int getAudioCount(Context context) {
        return prefs(context).getInt("audio_count", 0);
    }

    public static void setAudioCount(Context context, int count) {
        prefs(context).edit().putInt("audio_count", count).apply();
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
