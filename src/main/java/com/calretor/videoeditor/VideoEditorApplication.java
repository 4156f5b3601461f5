package com.calretor.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xvideo.videoeditor.draft.DraftBoxHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hl.productor.fxlib.FxConfig;
import hl.productor.player.PlayerEngine;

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

    // ---- Members the slideshow editor (EditorActivity) uses ----

    /** Set to 0 when an export hands its video to the share screen. */
    public static int shareFlag;
    /** Whether the device has a second storage (an SD card) besides the built-in one; see initStorage(). */
    public static boolean hasTwoSdCards;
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
    private static Map<String, Map<String, String>> themeMusicMap;
    private DraftBoxHandler draftManager;

    /** Whether exports go to the second storage (the user's choice, kept while there is one). */
    public static boolean isUsingSecondStorage() {
        return hasTwoSdCards && getPreferences().getBoolean("use_second_storage", false);
    }

    public static void setUsingSecondStorage(boolean useSecond) {
        getPreferences().edit().putBoolean("use_second_storage", useSecond).apply();
    }

    /** Makes the app's folders and notes whether a second storage is there. */
    public static void initStorage() {
        File[] dirs = appContext.getExternalFilesDirs(null);
        hasTwoSdCards = dirs.length > 1 && dirs[1] != null;
        AppConfig.initPaths();
    }

    /** The screen's width in pixels; refresh reads the display again (screenWidth, screenHeight) first. */
    public static int getScreenWidth(Context context, boolean refresh) {
        if (refresh || screenWidth == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenWidth;
    }

    /** A small screen (shorter side under 720 pixels) gets the compact controls. */
    public static boolean isCompactLayout() {
        return Math.min(screenWidth, screenHeight) < 720;
    }

    /** A device the system counts as low on memory. */
    public static boolean isLowEndDevice() {
        return ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    /** The build for China (Chinese system language). */
    public static boolean isChinaVersion() {
        return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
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

    /** Opens the store page of the full version; utm is the campaign of the button that led there. */
    public static void openPurchasePage(Context context, String utm) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName
                + "&referrer=" + utm));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The user declined to buy what the screen needs: the screen closes. */
    public static void dismissPurchaseDialog(Activity activity) {
        activity.finish();
    }

    /**
     * The bundled music a theme names (its musicConfig) by the file's name without extension:
     * fileName, musicName and duration (ms) of each file in the app's music folder.
     */
    public static synchronized Map<String, Map<String, String>> getThemeMusicMap() {
        if (themeMusicMap == null) {
            themeMusicMap = new HashMap<String, Map<String, String>>();
            File[] files = new File(AppConfig.getMusicDir()).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName().replaceFirst("[.][^.]*$", "");
                Map<String, String> info = new HashMap<String, String>();
                info.put("fileName", file.getName());
                info.put("musicName", name);
                info.put("duration", String.valueOf(readDuration(file.getPath())));
                themeMusicMap.put(name, info);
            }
        }
        return themeMusicMap;
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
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

    /** Sets the video engine up. */
    public void initEngine() {
        FxConfig.engineState = 1;
    }

    public synchronized DraftBoxHandler getDraftManager() {
        if (draftManager == null) {
            draftManager = new DraftBoxHandler(this);
        }
        return draftManager;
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

    /** An exported video goes into the list of exports (My videos). */
    public void addExportedVideo(String path, boolean named, int ordinal) {
        new ExportRecordSaver(this, new File(path));
    }
}
