package com.calretor.videoeditor.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.calretor.videoeditor.tool.Logger;

import java.io.IOException;

/** The size of a video read from its video track's format (for files the metadata reader can't size). */
public class VideoSizeUtil {

    private static final String TAG = "VideoSizeUtil";

    /** {width, height} as shown (turned by the track's rotation); zeros when there is no video track. */
    public static int[] getVideoSize(String path) {
        int[] size = new int[2];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    size[0] = format.getInteger(MediaFormat.KEY_WIDTH);
                    size[1] = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_ROTATION)
                            && format.getInteger(MediaFormat.KEY_ROTATION) % 180 != 0) {
                        size = new int[]{size[1], size[0]};
                    }
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "getVideoSize " + path + ": " + e);
        } finally {
            extractor.release();
        }
        return size;
    }
}
