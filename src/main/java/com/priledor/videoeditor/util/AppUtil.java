package com.priledor.videoeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * About the installed app and what the device can play.
 */
public class AppUtil {

    /** The distribution channel named in the manifest's meta-data "CHANNEL", or null. */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("CHANNEL") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a decoder on this device takes the video's frame size. A file whose video track
     * can't be read passes; the format checks after this one turn it down.
     */
    public static boolean isVideoSizeSupported(String path) {
        MediaFormat format = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                String mime = track.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    format = track;
                }
            }
        } catch (Exception e) {
            return true;
        } finally {
            extractor.release();
        }
        if (format == null) {
            return true;
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (codec.isEncoder()) {
                continue;
            }
            for (String type : codec.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaCodecInfo.VideoCapabilities caps = codec.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps != null && (caps.isSizeSupported(width, height) || caps.isSizeSupported(height, width))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
