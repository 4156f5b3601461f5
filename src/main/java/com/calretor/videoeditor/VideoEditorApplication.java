package com.calretor.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.Tools;
import com.calretor.videoeditor.util.DeviceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import org.xvideo.videoeditor.draft.DraftManager;

import java.io.File;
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
        File[] storages = getExternalFilesDirs(null);
        hasTwoSdCards = storages.length > 1 && storages[1] != null;
        Tools.initialize();
        nativeLibsLoaded = true;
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

    // Start-up and home screen state (MainActivity, SplashActivity, the studio screens).

    /** A second storage (a removable card) is there besides the device's. */
    public static boolean hasTwoSdCards;
    /** The device language ("en") and the language with its country ("zh-CN"). */
    public static String languageCode = DeviceInfo.getLanguageCode();
    public static String localeTag = DeviceInfo.getLanguageWithCountry();
    /** The engine's native libraries are loaded (at start-up). */
    public static boolean nativeLibsLoaded;
    /** The home screen has laid out its buttons. */
    public static boolean mainPageInitialized;
    /** Open screens by name. */
    public static Map<String, Activity> activityMap = new HashMap<String, Activity>();
    private DraftManager draftManager;

    /** Exports go to the second storage (chosen when the device's is full or can't be written). */
    public static boolean isUsingSecondStorage() {
        return getPreferences().getBoolean("use_second_storage", false);
    }

    public static void setUsingSecondStorage(boolean second) {
        getPreferences().edit().putBoolean("use_second_storage", second).apply();
    }

    /** This app has no build for China (the home screen closes on a Chinese locale). */
    public static boolean isChinaVersion() {
        return false;
    }

    /** Pro features are unlocked from the time setProUnlockTime sets, and not before. */
    public static boolean isProVersion() {
        return getPreferences().getLong("pro_unlock_time", Long.MAX_VALUE) <= System.currentTimeMillis();
    }

    /** The rating prompt leads to the app's store page, which the China build has none of. */
    public static boolean isRatingEnabled() {
        return !isChinaVersion();
    }

    /** Crash logs are uploaded only once the user has allowed it (debug builds). */
    public static boolean isLogUploadEnabled(Context context) {
        return AppPreferences.prefs(context).getBoolean("log_upload_enabled", false);
    }

    /** The desktop shortcut has one icon: the launcher's. */
    public static boolean useAlternateShortcutIcon() {
        return false;
    }

    /** The screen width in pixels; refresh reads it from the display again (also when not known yet). */
    public static int getScreenWidth(Context context, boolean refresh) {
        if (refresh || screenWidth == 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /** Has the font SDK look for the fonts on the device; the callback may be null. */
    public static void scanFonts(FontScanCallBack callback) {
        FontCenter.getInstance().scanFonts(callback);
    }

    /** Makes the app's folders, where the exported videos are listed from. */
    public static void prepareExportData() {
        AppConfig.initPaths();
    }

    /** Leaving a screen by the back key: the home screen is opened when it is not open. */
    public static void handleBackKey(Activity activity) {
        if (SettingsUtil.getMainPageOpened(activity).equals("false")) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }

    /** A new home screen: it has not laid out its buttons yet. */
    public void onMainActivityCreated() {
        mainPageInitialized = false;
    }

    public synchronized DraftManager getDraftManager() {
        if (draftManager == null) {
            draftManager = new DraftManager(new File(AppConfig.getWorkDir(3), "draftbox"));
        }
        return draftManager;
    }
}
