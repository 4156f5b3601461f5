package com.priledor.videoeditor.tracking;

/** Whether one of the app's screens is in front. */
public class AppState {

    public static boolean isForeground;
}
