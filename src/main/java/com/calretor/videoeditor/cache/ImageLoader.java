package com.calretor.videoeditor.cache;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image cache of the app's image loader (universal-image-loader), which lists of material
 * icons empty when they go.
 */
public class ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public ImageLoader(Context context) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Drops the decoded images held in memory. */
    public void clearCache() {
        loader.clearMemoryCache();
    }
}
