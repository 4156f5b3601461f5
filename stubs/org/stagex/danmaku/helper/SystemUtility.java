package org.stagex.danmaku.helper;

import java.util.Locale;

/**
 * Stand-in for the media player library's helper (the library can't be had): time labels and
 * the checks of which files the player takes.
 */
public class SystemUtility {

    private static final String[] VIDEO_EXTENSIONS = {
            "mp4", "3gp", "3g2", "m4v", "mov", "mkv", "avi", "flv", "hlv", "f4v", "wmv", "asf",
            "mpg", "mpeg", "ts", "mts", "m2ts", "vob", "webm", "rm", "rmvb", "m3u8"};

    /** "mm:ss.t" (tenths of a second). */
    public static String getTimeMinSecFormt(int timeMs) {
        int tenths = Math.max(timeMs, 0) / 100;
        return String.format(Locale.US, "%02d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10);
    }

    /** "mm:ss". */
    public static String getTimeMinSecNoMilliFormt(int timeMs) {
        int seconds = Math.max(timeMs, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Whether a file name has a video extension the player plays. */
    public static boolean isSupVideoFormatPont(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        for (String supported : VIDEO_EXTENSIONS) {
            if (supported.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the probe of the file ({width, height, ...}) found a picture to encode. */
    public static boolean isSupportVideoEnFormat(String path, int[] videoInfo) {
        return videoInfo[0] > 0 && videoInfo[1] > 0;
    }
}
