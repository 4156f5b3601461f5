package com.priledor.videoeditor.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Video thumbnails from the platform's thumbnail maker.
 */
public class VideoFrameUtil {

    /**
     * A frame of the video at path, centre-cropped and scaled to width x height; null when the
     * platform can't make one.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
