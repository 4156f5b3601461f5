package com.calretor.videoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.calretor.videoeditor.VideoEditorApplication;

/**
 * What this device and install may do in the editor: the GL preview modes, the watermark and the
 * rewarded-video promotion. A paid user (preferences "IS_PAYED_USER", set by the purchase flow)
 * gets neither watermark nor promotion.
 */
public class DeviceUtil {

    /** Whether the device runs OpenGL ES 2.0 or later, which the preview modes render with. */
    public static boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    public static boolean isWatermarkEnabled(Context context) {
        return !VideoEditorApplication.isAdsRemoved();
    }

    /** The promotion is an online rewarded video: offered to unpaid users with a network. */
    public static boolean isPromoAllowed(Context context) {
        return !VideoEditorApplication.isAdsRemoved() && NetworkUtil.isNetworkAvailable(context);
    }
}
