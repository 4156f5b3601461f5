package com.calretor.videoeditor.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the lists and banners load their pictures (covers, icons, banner images).
 */
public class AdLoader {

    /**
     * Options for the image loader: placeholderRes (0 for none) shows while loading, for an empty
     * address and on failure; the picture is kept in memory and on disk as asked, and the view is
     * cleared before it loads (list rows are reused).
     */
    public static DisplayImageOptions createDisplayOptions(int placeholderRes, boolean cacheInMemory,
                                                           boolean cacheOnDisk, boolean resetViewBeforeLoading) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .resetViewBeforeLoading(resetViewBeforeLoading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
