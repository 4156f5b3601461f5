package com.calretor.videoeditor.model;

import android.content.Context;
import android.os.Environment;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.tool.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files. Everything lies in the app's folder (folderName) on a storage:
 * 1 the device's storage, 2 the second card (the device's storage when there is none), 3 the one
 * the app writes to (the device's). Every directory returned ends with a separator.
 */
public class AppConfig {

    /** Name of the app's folder on a storage; files the app made are found by it. */
    public static final String folderName = "VideoEditor";

    /** Creates the app's directories on the storage it writes to. */
    public static void initPaths() {
        String[] dirs = {getBaseDir(), getWorkDir(3), getTempDir(3), getOutputDir(3), getAudioOutputDir(3),
                getMusicDir(), getMaterialStoragePath(), getThemeStoragePath(), getGiphyPath()};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    public static String getBaseDir() {
        return getBaseDir(3);
    }

    private static String getBaseDir(int storage) {
        File root = Tools.getStorageDir(storage);
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        return root.getPath() + File.separator + folderName + File.separator;
    }

    /** Projects' own files (MediaDatabase's work directory). */
    public static String getWorkDir(int storage) {
        return getBaseDir(storage) + "workspace" + File.separator;
    }

    /** Files an export writes before it is done. */
    public static String getTempDir(int storage) {
        return getBaseDir(storage) + ".temp" + File.separator;
    }

    public static String getTempDir() {
        return getTempDir(3);
    }

    /** Exported videos. */
    public static String getOutputDir(int storage) {
        return getBaseDir(storage) + "Video" + File.separator;
    }

    public static String getOutputDir() {
        return getOutputDir(3);
    }

    /** Exported sound (MP3). */
    public static String getAudioOutputDir(int storage) {
        return getBaseDir(storage) + "Music" + File.separator;
    }

    /** The music the app comes with, copied from its assets, and the themes' music. */
    public static String getMusicDir() {
        return getBaseDir() + ".music" + File.separator;
    }

    /** Downloaded materials (stickers, sounds, fonts...), one folder each. */
    public static String getMaterialStoragePath() {
        return getBaseDir() + ".material" + File.separator;
    }

    /** Downloaded themes, one folder each. */
    public static String getThemeStoragePath() {
        return getBaseDir() + ".theme" + File.separator;
    }

    /** Downloaded GIF stickers. */
    public static String getGiphyPath() {
        return getBaseDir() + ".giphy" + File.separator;
    }

    /** A downloaded engine library, where the home screen's download writes it: 1 the ARMv6 one, 2 the x86 one. */
    public static String getSoPath(int type) {
        return VideoEditorApplication.appContext.getFilesDir().getPath() + File.separator
                + (type == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
    }

    /**
     * Name of an export made from the file name (its extension dropped): mode 0 a video, 1 a
     * sound; the date and time keep earlier exports. extension comes with its dot.
     */
    public static String buildFileName(Context context, String extension, String name, int mode) {
        String base = new File(name).getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        return base + (mode == 1 ? "_audio_" : "_video_") + timeStamp() + extension;
    }

    /** Name of an export: the project's name (none when empty), the date and time, the extension. */
    public static String buildDefaultFileName(Context context, String extension, String name) {
        return (name == null || name.length() == 0 ? "" : name + "_") + timeStamp() + extension;
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
