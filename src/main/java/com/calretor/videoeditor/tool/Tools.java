package com.calretor.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.calretor.videoeditor.VideoEditorApplication;

import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Storage space, start-up, changelog and export helpers. The transcoder work (reverse, abort,
 * native libraries) is done by the engine.
 */
public class Tools {

    private static final String TAG = "Tools";

    /** False while a transcode (reverse) runs. */
    public static volatile boolean transcodeIdle = true;

    private static Tools instance;
    private static boolean librariesLoaded;

    /** How a time is moved onto a key frame. */
    public enum SeekMode {
        /** the key frame nearest to the time */
        mode_closer
    }

    public static synchronized Tools getInstance() {
        if (instance == null) {
            instance = new Tools();
        }
        initialize();
        return instance;
    }

    /** Loads the engine's native libraries once. */
    public static synchronized void initialize() {
        if (!librariesLoaded) {
            reloadLibraries();
        }
    }

    public static synchronized void reloadLibraries() {
        VideoMuxer.loadLibraries();
        librariesLoaded = true;
        Logger.info(TAG, "native libraries loaded");
    }

    /** The ARM architecture version from /proc/cpuinfo ("CPU architecture: 7"), 0 when not found. */
    public static int getCpuArchitecture() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("CPU architecture")) {
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    int end = 0;
                    while (end < value.length() && Character.isDigit(value.charAt(end))) {
                        end++;
                    }
                    return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "getCpuArchitecture: " + e);
        }
        return 0;
    }

    /** Free space in KB on storage 1 (the device's storage) or 2 (the second card); 0 without it. */
    public static long getAvailableSpaceKb(int storage) {
        File dir = getStorageDir(storage);
        return dir == null ? 0 : new StatFs(dir.getPath()).getAvailableBytes() / 1024;
    }

    /** Size in bytes of storage 1 or 2; 0 without it. */
    public static long getTotalStorage(int storage) {
        File dir = getStorageDir(storage);
        return dir == null ? 0 : new StatFs(dir.getPath()).getTotalBytes();
    }

    /** The root of storage 1 (the device's storage) or 2 (the second card); null without it. */
    public static File getStorageDir(int storage) {
        if (storage == 2) {
            File[] dirs = VideoEditorApplication.appContext.getExternalFilesDirs(null);
            return dirs.length > 1 ? dirs[1] : null;
        }
        return Environment.getExternalStorageDirectory();
    }

    /** Logs a space check before an export (sizes in KB). */
    public static void logSpaceCheck(long availableKb, long needKb, int width, int height, long sourceKb) {
        Logger.info(TAG, "space check: available " + availableKb + " KB, need " + needKb + " KB, size "
                + width + "x" + height + ", source " + sourceKb + " KB");
    }

    /** Screen width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** {width, height, duration ms, rotation, has audio (1/0)} of a video; zeros where unknown. */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = new int[5];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[3] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
        } catch (RuntimeException e) {
            Logger.error(TAG, "getVideoRealWidthHeight " + path + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.error(TAG, "release: " + e);
            }
        }
        return info;
    }

    private static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** The time (ms) of the video's key frame picked by mode; timeMs itself when the file or its video can't be read. */
    public static int getNearestKeyFrame(String path, int timeMs, SeekMode mode) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                }
            }
            if (track < 0) {
                return timeMs;
            }
            extractor.selectTrack(track);
            extractor.seekTo(timeMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            long sampleTime = extractor.getSampleTime();
            return sampleTime < 0 ? timeMs : (int) (sampleTime / 1000);
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "getNearestKeyFrame " + path + ": " + e);
            return timeMs;
        } finally {
            extractor.release();
        }
    }

    /**
     * Writes inputPaths' first clip reversed to outputPath on a worker thread. The engine reports
     * to handler: what 5, arg1 progress, arg2 total, obj Boolean done. transcodeIdle is false
     * until it ends.
     */
    public static void reverseVideo(Activity activity, final Handler handler, final ArrayList<String> inputPaths,
                                    final String outputPath, final int startTime, final int endTime, int mode,
                                    final int width, final int height, final String tempDir, boolean flag) {
        transcodeIdle = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoMuxer.nativeVideoReverse(handler, inputPaths.get(0), outputPath, startTime, endTime,
                            width, height, tempDir);
                } finally {
                    transcodeIdle = true;
                }
            }
        }).start();
    }

    public static void nativeAbortTranscoding() {
        VideoMuxer.nativeAbortTranscodingRunningInfo();
    }

    /**
     * Opens the export screen for an MP3 from the clips; the arguments go in its "trim_bundle" like
     * the trim screen's other exports.
     */
    public static void startMp3Export(Activity activity, int editType, ArrayList<String> inputPaths, String outputPath,
                                      String outputPath2, int startTime, int endTime, int compressWidth,
                                      int compressHeight, int duration, String editorType) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.calretor.videoeditor.slideshow.activity.ShareActivity");
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputPaths);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", outputPath2);
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        bundle.putInt("compressWidth", compressWidth);
        bundle.putInt("compressHeight", compressHeight);
        bundle.putInt("editTypeNew", 0);
        bundle.putString("oldPath", inputPaths.get(0));
        bundle.putInt("duration", duration);
        intent.putExtra("trim_bundle", bundle);
        activity.startActivity(intent);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The debug-mode tip shows in debuggable builds only. */
    public static boolean isDebugTipEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Asset path of the changelog in the device's language, or of the Chinese one. */
    public static String getChangelogFilePath(Context context, boolean china) {
        String language = china ? "zh" : context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return "changelog/changelog_" + language.toLowerCase(Locale.ROOT) + ".txt";
    }

    /** The text of an asset file, "" when there is none. */
    public static String readChangelog(Context context, String assetPath) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    /**
     * The changelog's entries, newest first. An entry is a title line followed by its text lines
     * (each kept with its line end); a blank line ends it.
     */
    public static List<AppInfo> parseAppInfoList(String changelog) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        AppInfo entry = null;
        for (String line : changelog.split("\n")) {
            if (line.trim().isEmpty()) {
                entry = null;
            } else if (entry == null) {
                entry = new AppInfo();
                entry.title = line.trim();
                entry.info = "";
                list.add(entry);
            } else {
                entry.info += line + "\n";
            }
        }
        return list;
    }
}
