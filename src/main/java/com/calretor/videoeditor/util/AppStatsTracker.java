package com.calretor.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calretor.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Keeps the state of the running export where a crash can't lose it (preferences, and the
 * export's data in a file), so the next start can tell an export died and report what it was
 * doing. Any state but "idle" at start-up means the last export did not end.
 */
public class AppStatsTracker {

    private static final String PREFS = "export_state";
    private static final String[] KEYS = {"export_state", "debug_log_path", "crash_data_path",
            "current_exporting_clip_path", "current_exporting_clip_type", "exporting_progress",
            "exporting_running_on_background", "exporting_with_hwencoding", "exporting_type"};

    private static final AppStatsTracker instance = new AppStatsTracker();

    public static AppStatsTracker getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return VideoEditorApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An export of the given type starts (1 image export, 2 video export, 3 copy, 4 tools):
     * its data (when serializable) is written to the crash data file and the state set.
     */
    public void start(Object exportSource, int exportType) {
        File dir = new File(VideoEditorApplication.appContext.getFilesDir(), "export_debug");
        dir.mkdirs();
        File crashData = new File(VideoEditorApplication.appContext.getFilesDir(), "export_crash_data");
        crashData.delete();
        if (exportSource instanceof Serializable) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(crashData))) {
                out.writeObject(exportSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prefs().edit()
                .putString("export_state", "exporting")
                .putString("exporting_type", String.valueOf(exportType))
                .putString("debug_log_path", dir.getPath() + File.separator)
                .putString("crash_data_path", crashData.getPath())
                .putString("exporting_progress", "0")
                .commit();
    }

    public void recordProgress(String progress) {
        prefs().edit().putString("exporting_progress", progress).commit();
    }

    /** The export ended, was stopped, or its crash was handled: back to "idle". */
    public void resetExportState() {
        prefs().edit().clear().commit();
    }

    /** All the recorded values by key; "export_state" is "idle" when no export is running. */
    public HashMap<String, String> readExportState() {
        SharedPreferences prefs = prefs();
        HashMap<String, String> state = new HashMap<>();
        for (String key : KEYS) {
            state.put(key, prefs.getString(key, null));
        }
        state.put("export_state", prefs.getString("export_state", "idle"));
        return state;
    }

    /** The export data written by {@link #start}, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T loadExportConfig(String crashDataPath) {
        if (crashDataPath == null || !new File(crashDataPath).isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(crashDataPath))) {
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
