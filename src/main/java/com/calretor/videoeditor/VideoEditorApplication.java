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

import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.EffectState;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.calretor.videoeditor.tool.EnvironmentInit;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.Tools;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import hl.productor.fxlib.FxConfig;
import hl.productor.player.PlayerEngine;

import org.xvideo.videoeditor.draft.DraftManager;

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
        channel = getPackageManager().getInstallerPackageName(appPackageName);
        initGlobals();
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

    /** The store the app was installed from (its distribution channel); null when not known. */
    public static String channel;

    /** The screen width in pixels (screenHeight is set with it); refresh reads them from the display again. */
    public static int getScreenWidth(Context context, boolean refresh) {
        if (refresh || screenWidth == 0) {
            screenWidth = DeviceInfo.getScreenWidth(context);
            screenHeight = DeviceInfo.getScreenHeight(context);
        }
        return screenWidth;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /** The back key was pressed on the screen. */
    public static void onBackKeyDown(Activity activity) {
        Logger.event("VideoEditorApplication", activity, "BACK_" + activity.getClass().getSimpleName());
    }

    // The trim tools, their entry screens and their export.

    /** A second storage (a removable card) is mounted beside the device's own; set by initGlobals. */
    public static boolean hasTwoSdCards;
    /** 0 once a trim tool has handed its export to the share screen. */
    public static int exportStatus;
    /** Where the running export was started: 0 the editor. */
    public static int exportSource;
    /** The notification of the running export, once its first progress came. */
    public static EffectState exportNotifier;

    /** Sets up what the screens need when the app is opened at a tool screen: screen size, folders. */
    public void initialize() {
        EnvironmentInit.init(this);
        AppConfig.initPaths();
    }

    /** Reads the device state the export checks use. */
    public static void initGlobals() {
        hasTwoSdCards = Tools.getStorageDir(2) != null;
    }

    /** Sets the engine up once (engineState 0 to 1); the stand-in engine's size limits are fixed. */
    public void refreshVideoSizeLimits() {
        FxConfig.engineState = 1;
    }

    // Start-up and home screen state (MainActivity, SplashActivity, the studio screens).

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

    /** The user bought the removal of the ads (the home screen's purchase sets IS_PAYED_USER; the billing stand-in sells nothing). */
    public static boolean isAdsRemoved() {
        return appContext.getSharedPreferences("IS_PAYED_USER", 0).getInt("IS_PAYED_USER", 0) == 1;
    }

    /** Opens the app's store page; referrer (URL-encoded) tells where the user came from. */
    public static void openPurchasePage(Context context, String referrer) {
        String query = "?id=" + appPackageName + "&referrer=" + referrer;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details" + query));
            context.startActivity(intent);
        }
    }

    /** Closes a screen. */
    public static void exitActivity(Activity activity) {
        activity.finish();
    }

    public static void finishActivity(Activity activity) {
        exitActivity(activity);
    }

    /** Puts an exported video at the top of My videos and into the gallery. */
    public void saveExportRecord(String path, boolean hasSubtitle, int flags) {
        new ExportRecordSaver(this, new File(path));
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
                    FileUtil.copyStream(in, out);
                }
            }
            SettingsUtil.setMusicAssetsCopied(this, true, DeviceInfo.getAppVersionName(this));
        } catch (IOException e) {
            Logger.error("VideoEditorApplication", "copy music: " + e);
        }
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

    // The slideshow editor (EditorActivity).

    /** Set to 0 when an export hands its video to the share screen. */
    public static int shareFlag;
    /** Whether the editor's per-clip sound tool (its mute button) is on; off in this version. */
    public static boolean soundToolEnabled;
    /** Set for an automated run: the editor plays the project once, then exports it. */
    public static boolean autoExportMode;
    /** The editor in front (set as it resumes). */
    public Activity editorActivity;
    private static final int[] BACKGROUND_COLORS = {R.color.background_list_red, R.color.background_list_pink,
            R.color.background_list_purple, R.color.background_list_blue, R.color.background_list_teal,
            R.color.background_list_green, R.color.background_list_yellow, R.color.background_list_orange};
    private final List<BackgroundTheme> backgroundThemes = new ArrayList<BackgroundTheme>();


    /** Makes the app's folders and notes whether a second storage is there. */
    public static void initStorage() {
        initGlobals();
        AppConfig.initPaths();
    }


    /** A small screen (shorter side under 720 pixels) gets the compact controls. */
    public static boolean isCompactLayout() {
        return Math.min(screenWidth, screenHeight) < 720;
    }


    /** A device the system counts as low on memory. */
    public static boolean isLowEndDevice() {
        return ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }


    /** An export is being written. */
    public static boolean isBusy() {
        return PlayerEngine.outPutMode;
    }


    /** A screen that has nothing to show closes; the home screen is opened if it is closed too. */
    public static void checkActivity(Activity activity) {
        if ("false".equals(SettingsUtil.getMainPageOpened(activity))) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }


    /** The user declined to buy what the screen needs: the screen closes. */
    public static void dismissPurchaseDialog(Activity activity) {
        activity.finish();
    }


    /** A new editing session: no export is running. */
    public void initEditorSession() {
        PlayerEngine.outPutMode = false;
        PlayerEngine.beginOutput = false;
        FxConfig.exportActive = false;
    }


    /** The effects are loaded anew for the new preview. */
    public void initResources() {
        FxResources.clear();
    }


    /** The editor's background colour list; entry i is the project background 4 + i. */
    public List<BackgroundTheme> getBackgroundThemes() {
        if (backgroundThemes.isEmpty()) {
            for (int i = 0; i < BACKGROUND_COLORS.length; i++) {
                BackgroundTheme theme = new BackgroundTheme();
                theme.colorResId = BACKGROUND_COLORS[i];
                theme.colorType = 4 + i;
                backgroundThemes.add(theme);
            }
        }
        return backgroundThemes;
    }


    /** Marks the list entry of the background colorType as chosen (below 4 none is). */
    public void setSelectedBackground(int colorType) {
        for (BackgroundTheme theme : getBackgroundThemes()) {
            theme.selected = theme.colorType == colorType;
        }
    }


    /** The list entry of the background colorType; null for one below 4 or past the list. */
    public BackgroundTheme getBackgroundByColor(int colorType) {
        for (BackgroundTheme theme : getBackgroundThemes()) {
            if (theme.colorType == colorType) {
                return theme;
            }
        }
        return null;
    }
}
