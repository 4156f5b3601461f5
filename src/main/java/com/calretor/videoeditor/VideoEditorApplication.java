package com.calretor.videoeditor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The application: holds the app context and the app-wide state the screens share.
 */
public class VideoEditorApplication extends Application {

    public static Context appContext;
    public static String appPackageName;
    private static VideoEditorApplication instance;
    /** Ids of the materials in the download log, filled as the log is read. */
    private final List<String> materialIds = new ArrayList<String>();
    /** The screen told of material download progress, failure and end (the one in front). */
    public MaterialDownloadListener materialDownloadListener;
    /** Downloads of this run by material id (a GIF's by its giphy id). */
    private final Hashtable<String, DownloadTask> taskList = new Hashtable<String, DownloadTask>();
    /** Download state by the same key: 1 downloading, 3 done, 5 paused, 6 failed. */
    private final Hashtable<String, Integer> materialMap = new Hashtable<String, Integer>();
    private DownloadManager downloader;

    /** The request of another app that sent clips to be made into a video; null otherwise. */
    public Bundle thirdPartyBundle;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    public List<String> getMaterialIds() {
        return materialIds;
    }

    public Hashtable<String, DownloadTask> getTaskList() {
        return taskList;
    }

    public Hashtable<String, Integer> getMaterialMap() {
        return materialMap;
    }

    public synchronized DownloadManager getDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager(this);
        }
        return downloader;
    }

    /** The app's stored settings. */
    public static SharedPreferences getPreferences() {
        return AppPreferences.prefs(appContext);
    }

    /** Shows the image at the URL in the view (universal-image-loader), set up on first use. */
    public void displayImage(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(this));
        }
        loader.displayImage(url, view, options);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        appPackageName = getPackageName();
    }

    /** The lite build's package name ends in "lite". */
    public static boolean isLiteVersion() {
        return appPackageName.endsWith("lite");
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** The time from which the lite build's pro features are unlocked. */
    public void setProUnlockTime(long time) {
        AppPreferences.prefs(this).edit().putLong("pro_unlock_time", time).apply();
    }
}
