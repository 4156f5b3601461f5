package com.calretor.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings (in its preferences file) and the layout of its local tables.
 */
public class SettingsUtil {

    private static final Map<String, String> TABLE_COLUMNS = new HashMap<String, String>();

    static {
        TABLE_COLUMNS.put("filedownlog", "downpath TEXT, savepath TEXT, icon TEXT, savename TEXT, "
                + "material_name TEXT, material_id INTEGER PRIMARY KEY, music_id INTEGER, "
                + "material_type INTEGER, material_vercode INTEGER, material_price REAL, "
                + "material_paper TEXT, material_detail TEXT, material_pub_time TEXT, "
                + "material_is_new INTEGER, material_pic TEXT, material_sort INTEGER, item_list TEXT, "
                + "filesize INTEGER, downlength INTEGER, downstate INTEGER, downstateheader INTEGER, "
                + "is_first_url INTEGER, log_id TEXT, material_giphy TEXT");
        TABLE_COLUMNS.put("material_theme_history", "_id INTEGER PRIMARY KEY, is_new INTEGER");
        TABLE_COLUMNS.put("music_category", "_id INTEGER PRIMARY KEY, ver_code INTEGER");
        TABLE_COLUMNS.put("sound_category", "_id INTEGER PRIMARY KEY, ver_code INTEGER");
        TABLE_COLUMNS.put("sounds_history", "_id INTEGER PRIMARY KEY, ver_code INTEGER");
        TABLE_COLUMNS.put("music_history", "name TEXT, artist TEXT, time TEXT, duration INTEGER, "
                + "album_artist TEXT, express TEXT, music_name TEXT, music_express TEXT, song_id TEXT, "
                + "album_id INTEGER, path TEXT, type INTEGER, isplay INTEGER, file_state INTEGER, "
                + "last_time INTEGER");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The statement that creates the named table. */
    public static String createTableSql(String table) {
        return "CREATE TABLE " + table + " (" + TABLE_COLUMNS.get(table) + ")";
    }

    /** The day (yyyy-MM-dd) the evening task last ran, or defValue. */
    public static String getString(Context context, String defValue) {
        return prefs(context).getString("business_time_task_date", defValue);
    }

    public static void putString(Context context, String value) {
        prefs(context).edit().putString("business_time_task_date", value).apply();
    }

    /** "true" while the home screen is open, "false" once it has closed (screens left without it reopen it). */
    public static void setMainRunning(Context context, String running) {
        prefs(context).edit().putString("main_running", running).apply();
    }

    public static String getMainPageOpened(Context context) {
        return prefs(context).getString("main_running", "false");
    }

    /** The background new projects get: 1 white, 2 black, 3 blurred clip, 4 and above a colour of the list. */
    public static void saveBackgroundColor(Context context, int colorType) {
        prefs(context).edit().putInt("background_color", colorType).apply();
    }

    /** Whether the bundled music has been copied out of the assets for the given app version. */
    public static void setMusicAssetsCopied(Context context, boolean copied, String versionName) {
        prefs(context).edit().putBoolean("music_assets_copied_" + versionName, copied).apply();
    }

    /** Whether the theme store was opened from the editor's theme list (until then its entry is marked new). */
    public static boolean isThemeStoreOpened(Context context) {
        return prefs(context).getBoolean("theme_store_opened", false);
    }

    public static void setThemeStoreOpened(Context context, boolean opened) {
        prefs(context).edit().putBoolean("theme_store_opened", opened).apply();
    }

    /** The quick trim's mode: 0 keeps the selected range, 1 cuts it out. */
    public static void setTrimMode(Context context, int mode) {
        prefs(context).edit().putInt("trim_mode", mode).apply();
    }

    public static int getTrimMode(Context context) {
        return prefs(context).getInt("trim_mode", 0);
    }

    /** Drafts kept in the old serialized form are still to be turned into JSON (once). */
    public static boolean needsDraftConversion(Context context) {
        return prefs(context).getBoolean("draft_conversion_needed", true);
    }

    public static void setNeedsDraftConversion(Context context, boolean needed) {
        prefs(context).edit().putBoolean("draft_conversion_needed", needed).apply();
    }

    /** The changelog of the app version is still to be shown (once per version). */
    public static boolean shouldShowChangelog(Context context, int versionCode) {
        return prefs(context).getBoolean("show_changelog_" + versionCode, true);
    }

    public static void setShowChangelog(Context context, int versionCode, boolean show) {
        prefs(context).edit().putBoolean("show_changelog_" + versionCode, show).apply();
    }

    // ---- Editor settings (EditorActivity) ----

    /** 1 once the user chose to export in the foreground (the background-export prompt is not shown again). */
    public static int getVideoExportBackground(Context context, int defValue) {
        return prefs(context).getInt("video_export_background", defValue);
    }

    public static void setVideoExportBackground(Context context, int value) {
        prefs(context).edit().putInt("video_export_background", value).apply();
    }

    /** What became of the last export prompt (-1 answered). */
    public static void setExportDialogState(Context context, int state) {
        prefs(context).edit().putInt("export_dialog_state", state).apply();
    }

    /** The export quality chosen last: 0 fast, 1 HD, 2 1080p. */
    public static int getExportQuality(Context context, int defValue) {
        return prefs(context).getInt("export_quality", defValue);
    }

    public static void setExportQuality(Context context, int quality) {
        prefs(context).edit().putInt("export_quality", quality).apply();
    }

    /** The export mode chosen last: 1 fast, 2 HD, 3 1080p. */
    public static void setExportMode(Context context, int mode) {
        prefs(context).edit().putInt("export_mode", mode).apply();
    }

    /** Whether the tip on the editor's local-music entry has been seen. */
    public static boolean isMusicTipShown(Context context) {
        return prefs(context).getBoolean("music_tip_shown", false);
    }

    public static void setMusicTipShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("music_tip_shown", shown).apply();
    }

    /** True the first time only: the tip on the editor's mute button is shown once. */
    public static boolean shouldShowMuteTip(Context context) {
        if (prefs(context).getBoolean("mute_tip_shown", false)) {
            return false;
        }
        prefs(context).edit().putBoolean("mute_tip_shown", true).apply();
        return true;
    }

    /** Whether the editor starts playing the project when it opens (on unless turned off). */
    public static boolean isPreviewAutoPlay(Context context) {
        return prefs(context).getBoolean("preview_auto_play", true);
    }

    /** The theme list of the material store (JSON array) as last fetched; null before. */
    public static String getThemeListJson(Context context) {
        return prefs(context).getString("theme_list_json", null);
    }

    /** Whether the old editor's guide popups were seen; nothing sets it, so it is false. */
    public static boolean isEditGuideShown(Context context) {
        return prefs(context).getBoolean("edit_guide_shown", false);
    }

    /** Whether the old editor points out that a theme is edited by tapping it again; nothing turns it on. */
    public static boolean isThemeEditGuideEnabled(Context context) {
        return prefs(context).getBoolean("theme_edit_guide", false);
    }
}
