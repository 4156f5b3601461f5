package com.calretor.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device has a camera to record clips with.
 */
public class CameraChecker {

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
