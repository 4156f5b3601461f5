package com.calretor.videoeditor.tool;

import android.widget.Toast;

import com.calretor.videoeditor.VideoEditorApplication;

/**
 * Toasts on the application context. gravity -1 keeps the default place; a duration above
 * {@link Toast#LENGTH_LONG} (a time in ms) shows the long toast.
 */
public class ToastUtil {

    public static void show(int resId) {
        show(resId, -1, Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        show(text, -1, Toast.LENGTH_SHORT);
    }

    public static void show(String text, int duration) {
        show(text, -1, duration);
    }

    public static void show(int resId, int gravity, int duration) {
        show(VideoEditorApplication.appContext.getString(resId), gravity, duration);
    }

    public static void show(String text, int gravity, int duration) {
        Toast toast = Toast.makeText(VideoEditorApplication.appContext, text,
                duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
