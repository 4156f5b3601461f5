package com.calretor.videoeditor.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of videos the app exported, newest first. Saving an export puts it at the top of the
 * list (once, however often it is saved) and tells the device's media library about the file so
 * the gallery shows it.
 */
public class ExportRecordSaver {

    private static final String PREFS = "export_records";
    private static final String KEY_PATHS = "paths";

    public ExportRecordSaver(Context context, File exported) {
        List<String> paths = readPaths(context);
        paths.remove(exported.getPath());
        paths.add(0, exported.getPath());
        writePaths(context, paths);
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{exported.getPath()}, null, null);
    }

    /** The exported videos still on the storage, newest first; the ones deleted since are dropped. */
    public static List<File> listExports(Context context) {
        List<String> paths = readPaths(context);
        List<File> files = new ArrayList<File>();
        List<String> kept = new ArrayList<String>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                files.add(file);
                kept.add(path);
            }
        }
        if (kept.size() != paths.size()) {
            writePaths(context, kept);
        }
        return files;
    }

    private static List<String> readPaths(Context context) {
        List<String> paths = new ArrayList<String>();
        String json = prefs(context).getString(KEY_PATHS, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                paths.add(array.getString(i));
            }
        } catch (JSONException e) {
            // a damaged list starts again empty
        }
        return paths;
    }

    private static void writePaths(Context context, List<String> paths) {
        prefs(context).edit().putString(KEY_PATHS, new JSONArray(paths).toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
