package com.calretor.videoeditor.tool;

import android.content.Context;

/**
 * dp to pixels on the device's screen density, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
