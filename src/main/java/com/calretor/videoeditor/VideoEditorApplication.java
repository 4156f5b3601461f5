package com.calretor.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the app context and the app-wide state the screens share.
 */
public class VideoEditorApplication extends Application {

    public static Context appContext;
    public static String appPackageName;
    /** The screen size in pixels, set at start-up by EnvironmentInit. */
    public static int screenWidth;
    public static int screenHeight;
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

    /** Closes a screen that leaves the app's flow (e.g. one opened by another app). */
    public static void exitActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Opens the app's store page, where the pro version is bought. referrer is the URL-encoded
     * utm text telling where the offer was shown.
     */
    public static void openPurchasePage(Context context, String referrer) {
        String query = "details?id=" + appPackageName + "&referrer=" + referrer;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
            context.startActivity(intent);
        }
    }

    private static Map<String, Map<String, String>> themeMusicMap;

    /**
     * The music the app comes with (asset folder "music"), by file name: its "fileName",
     * "musicName" (the name without extension) and "duration" (ms, as text). copyAssets puts the
     * files into AppConfig.getMusicDir().
     */
    public static synchronized Map<String, Map<String, String>> getThemeMusicMap() {
        if (themeMusicMap == null) {
            themeMusicMap = new HashMap<String, Map<String, String>>();
            try {
                for (String name : appContext.getAssets().list("music")) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try (AssetFileDescriptor fd = appContext.getAssets().openFd("music/" + name)) {
                        retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        Map<String, String> music = new HashMap<String, String>();
                        music.put("fileName", name);
                        music.put("musicName", FileUtil.removeExtension(name));
                        music.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        themeMusicMap.put(name, music);
                    } finally {
                        retriever.release();
                    }
                }
            } catch (IOException e) {
                Logger.error("VideoEditorApplication", "bundled music: " + e);
            }
        }
        return themeMusicMap;
    }

    /**
     * Copies the files the app comes with out of its assets: with music, the bundled music into
     * AppConfig.getMusicDir(). The other flags name kinds of files the app does not bundle.
     */
    public void copyAssets(boolean music, boolean... otherKinds) {
        if (!music) {
            return;
        }
        String dir = AppConfig.getMusicDir();
        new File(dir).mkdirs();
        try {
            for (String name : getAssets().list("music")) {
                try (InputStream in = getAssets().open("music/" + name);
                     OutputStream out = new FileOutputStream(dir + name)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            SettingsUtil.setMusicAssetsCopied(this, true, DeviceInfo.getAppVersionName(this));
        } catch (IOException e) {
            Logger.error("VideoEditorApplication", "copy music: " + e);
        }
    }
}
