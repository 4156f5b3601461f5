package com.calretor.videoeditor;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app context and the app-wide state the screens share.
 */
public class VideoEditorApplication extends Application {

    public static Context appContext;
    private static VideoEditorApplication instance;
    /** Ids of the materials in the download log, filled as the log is read. */
    private final List<String> materialIds = new ArrayList<String>();

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    public List<String> getMaterialIds() {
        return materialIds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
