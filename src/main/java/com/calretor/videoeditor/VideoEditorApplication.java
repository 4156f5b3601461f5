package com.calretor.videoeditor;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context and the app-wide state the screens share.
 */
public class VideoEditorApplication extends Application {

    public static Context appContext;
    private static VideoEditorApplication instance;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
