package com.priledor.videoeditor.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns frames clockwise by a clip's angles: the rotation stored in the video file and the
 * rotation the user gave the clip.
 */
public class BitmapRotator {

    /**
     * Turns a frame by the video's stored rotation (video_rotate).
     */
    public static Bitmap applyVideoRotation(int degrees, Bitmap bitmap, boolean recycleSource) {
        return rotate(degrees, bitmap, recycleSource);
    }

    /**
     * Turns a frame by the rotation the user gave the clip (lastRotation).
     */
    public static Bitmap applyClipRotation(int degrees, Bitmap bitmap, boolean recycleSource) {
        return rotate(degrees, bitmap, recycleSource);
    }

    /**
     * Returns the turned copy. With recycleSource the source is recycled once a copy has been
     * made.
     */
    private static Bitmap rotate(int degrees, Bitmap bitmap, boolean recycleSource) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
