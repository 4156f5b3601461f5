/*
 * Runs the app's home screen. It picks one of several home layouts from the running package name
 * and wires each button or grid cell to launch the chooser, trim, audio or studio screens. It also
 * drives banner, rewarded and interstitial ads and an in-app purchase that turns ads off. onCreate
 * sets up billing, copies the paid and dialog-shown preferences into static AdUnitIds counters and
 * builds the layout. 500 ms later startupHandler checks storage, loads or offers to download the
 * native ffmpeg library, then runs one-shot tasks such as the shortcut, the changelog dialog and
 * checkExportCrash, which turns an unfinished export's saved state into events, a text report and,
 * in debug mode, a zipped log upload.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.logcat.LogcatHelper;
import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.ImageGridAdapter;
import com.calretor.videoeditor.ads.AdUnitIds;
import com.calretor.videoeditor.ads.BannerAdManager;
import com.calretor.videoeditor.ads.InterstitialAdManager;
import com.calretor.videoeditor.download.ExportCrashGuard;
import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.helper.ExportConfig;
import com.calretor.videoeditor.helper.MusicClip;
import com.calretor.videoeditor.helper.SoundClip;
import com.calretor.videoeditor.helper.VoiceClip;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.service.BadgesService;
import com.calretor.videoeditor.tool.EnvironmentInit;
import com.calretor.videoeditor.tool.FadeDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MediaItem;
import com.calretor.videoeditor.tool.MyViewPager;
import com.calretor.videoeditor.tool.NumberProgressBar;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AdParamsUtil;
import com.calretor.videoeditor.util.AppStatsTracker;
import com.calretor.videoeditor.util.CameraChecker;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.Md5Util;
import com.calretor.videoeditor.util.MemoryCleaner;
import com.calretor.videoeditor.util.MemoryLog;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.util.PermissionUtil;
import com.calretor.videoeditor.util.StorageChecker;
import com.calretor.videoeditor.util.ZipUtil;
import com.calretor.videoeditor.view.guide.ToolboxPanel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.iap.BillingProcessor;
import com.iap.TransactionDetails;
import com.calretor.videoeditor.tool.Tools;
import com.priledor.videoeditor.slideshow.activity.MyStudioActivity;
import com.priledor.videoeditor.slideshow.activity.SplashActivity;

import hl.productor.fxlib.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.AppInfo;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 主页界面
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RewardedVideoAdListener {
    /**
     * Besides tagging log lines, this string is the key under which onCreate registers the
     * activity in VideoEditorApplication.activityMap.
     */
    private final String logTag = "MainActivity";
    private MyViewPager viewPager;
    private LinearLayout tabContainer;
    private ImageButton editTabButton;
    private ImageButton contestTabButton;
    private ImageButton recommendTabButton;
    private ImageButton exportTabButton;
    /**
     * Created in onCreate with a listener that handles purchases and restores; purchase calls
     * through it are made only after onBillingInitialized has set billingReady, so taps before
     * that either do nothing or show a toast.
     */
    private BillingProcessor billing;
    private boolean billingReady = false;
    private boolean createdFlag = false;

    private int dialogState = 0;
    /**
     * Chooses which analytics event onProductPurchased logs: 0 logs the dialog-A event, 1 the
     * dialog-B event, any other value the remove-ads-button event; the shown code sets 0 in
     * onCreate and 2 from the remove-ads buttons.
     */
    private int purchaseSource = 0;
    private FirebaseAnalytics firebaseAnalytics;
    public Context context;
    private Button startButton;
    private Button myVideosButton;
    private ImageView sliderView;
    private ViewGroup.MarginLayoutParams sliderLayoutParams;
    /**
     * Horizontal position the tab indicator currently rests at; slideToTab animates from this
     * value to the new tab and then stores the new target here, so each animation starts where the
     * previous one ended.
     */
    private int sliderOffset = 0;
    /**
     * Set by onPageSelected before it calls slideToTab, which reads it to pick the entry of
     * tabTitles.
     */
    private int currentTab = 0;
    /**
     * Set true in onCreate and false after the first slideToTab; while it is true and requestCode
     * is 1, that first slide also resets the indicator's left margin to 0.
     */
    private boolean firstSlide;
    //白点及长条形白块左右间距,控制滑动距离
    private int indicatorMargin = 0;
    /**
     * Overwritten in onCreate from the REQUEST_CODE intent extra, keeping 0 when the extra is
     * absent.
     */
    private int requestCode = 0;
    private TabEventListener tabListener = new TabEventListener();
    /**
     * Each home button writes the media kind here just before starting the next screen and also
     * sends it as the load_type extra; loadTypeFlag is set true on most of those paths.
     */
    public static String loadType = "";
    public static boolean loadTypeFlag = true;
    /**
     * Filled once by setupGridLayout: each row maps "icon" to a drawable resource id written as a
     * decimal string and "text" to the resolved label, and bindGridAdapter binds those two keys to
     * the item image and text views.
     */
    private List<HashMap<String, String>> gridItems = new ArrayList<>();
    private String packageName;

    /**
     * Both names are built from VideoEditorApplication.appPackageName, so their values differ
     * between builds with different package names.
     */
    public static final String requestAuthAction = VideoEditorApplication.appPackageName + ".RequestAuth";
    public static final String requestAuthParam = VideoEditorApplication.appPackageName + ".RequestAuth.param";

    public static List<MediaItem> primaryItems = new ArrayList<>();
    public static List<MediaItem> secondaryItems = new ArrayList<>();
    public static List<MediaItem> tertiaryItems = new ArrayList<>();
    /**
     * Both are set in onCreate to the newest instance; checkExportCrash, which is static, reaches
     * the activity context through appContext.
     */
    public static Context appContext;
    public static MainActivity instance;

    /**
     * Runs on the Timer's own thread and only forwards message 0 to timerHandler, so the
     * background change itself happens on the thread that created that handler; when timerHandler
     * is null, as in any layout other than the start layout, a tick does nothing.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (timerHandler != null) {
                    timerHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the banner view and its container once an ad has loaded; every other callback only
     * defers to the base class.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    };
    // Tab标题
    private String[] tabTitles;
    /**
     * Created by checkExportCrash only when an export crash was found in debug mode with log
     * upload enabled; the zip thread and the upload step communicate with it through message codes
     * 1, 3, 4 and 8, of which it handles 4 and 8.
     */
    private static Handler logcatHandler = null;
    /**
     * Set in onCreate; the download dialog is dismissed only while this activity exists and isn't
     * finishing.
     */
    private static Activity foregroundActivity = null;
    private NumberProgressBar downloadProgressBar;
    /**
     * Written by the download thread after each chunk and read by the UI runnable posted right
     * after; it holds whole percent of bytes read over the reported content length.
     */
    private int downloadPercent;
    /**
     * Static so the anonymous timerTask can reach it; it is created by startImageCycle and stays
     * null for layouts that never call that method.
     */
    public static Handler timerHandler;
    /**
     * Saved by onSaveInstanceState and restored in onCreate when the activity is recreated with
     * saved state.
     */
    private static boolean admobFlag;
    /**
     * Set to 1 by onRewarded and cleared by onRewardedVideoAdClosed after it shows the unlock
     * toast, so the toast appears once per earned reward.
     */
    private int rewardFlag = 0;
    ImageGridAdapter gridAdapter;
    private Timer timer = null;
    public static boolean adFlag = false;
    /**
     * Every message falls into the default branch and returns, so this handler discards all it
     * receives.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };
    /**
     * Called from onResume. Creates a Timer when there is none, otherwise purges cancelled tasks
     * from the existing one, then schedules timerTask to fire after 100 ms and every 3000 ms after
     * that; exceptions from scheduling are caught and dropped.
     */
    void startTimer() {
        try {
            if (timer != null) {
                timer.purge();
            } else {
                timer = new Timer();
            }
            timer.schedule(timerTask, 100, 3000);
        } catch (Exception e) {
        }
    }

    /**
     * Called from onPause; purges cancelled tasks and drops the reference, so the next startTimer
     * call takes the branch that builds a new Timer.
     */
    void stopTimer() {
        try {
            if (timer != null) {
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    //The images index in cycle
    private int imageIndex = 0;

    //Start images cycle display
    public void startImageCycle() {
        // Only called for the start layout (UI type 0), after setupStartLayout has found
        // backgroundImage. Each message 0 shows pageImageIds[imageIndex] and advances the index;
        // with 9 images the indices run 0 to 8 and then reset to 0, one change about every 3 s
        // while the timer runs.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        backgroundImage.setBackgroundResource(pageImageIds[imageIndex]);
                        imageIndex++;
                        int pageCount = pageImageIds.length;
                        Log.e("TEMPTEST", "mImageIndex:" + imageIndex + ",length:" + pageCount);
                        // The index is advanced before the length test, so after showing index 8
                        // it becomes 9, equals the length and is reset to 0 for the next tick.
                        if (imageIndex >= pageCount) {
                            imageIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    private ImageView recommendButton;
    private ImageView exportButton;
    private View rootView;

    int[] iconIds = {
            R.drawable.main_edit_normal,
            R.drawable.main_export_normal
    };

    private GridView gridView;

    private boolean loadingFlag = false;
    private boolean activeFlag = false;
    private boolean firstLaunch = true;
    private boolean bannerFlag = true;
    public static boolean resumedFlag = false;

    private int adMode = 1;
    /**
     * Reacts to any message, but only when adProgressDialog exists and is showing: it starts the
     * interstitial load and closes that dialog; in all other cases the message is ignored.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("ADMOB", "handleMessage");
            if (adProgressDialog != null && adProgressDialog.isShowing()) {
                Log.e("ADMOB", "handleMessage initAdMode ready");
                initAdMode();
                adProgressDialog.dismiss();
            }
        }
    };

    public static ProgressDialog adProgressDialog;

    /**
     * Asks the interstitial manager to load with argument 1, the same call onResume makes after a
     * successful export.
     */
    private void initAdMode() {
        Log.e("ADMOB", "initAdMode");
        InterstitialAdManager.getInstance(MainActivity.this).loadAds(1);
    }

    /**
     * Builds a banner AdView, attaches a listener and loads it into bannerLayout. With
     * isDefaultAdId false it uses the high-value unit and acts only when no AdView exists yet;
     * with true it always builds a new view on the default unit. A no-fill on the high unit
     * destroys that view and calls this again with true, so loading goes high unit first, then the
     * default unit once, with no further retry.
     */
    private void loadBannerAd(boolean isDefaultAdId) {
        if (adView == null || isDefaultAdId) {
            adView = new AdView(this);
            if (!isDefaultAdId) {
                Log.e("ADMOB", "Admob Banner initAdview:NEW_BANNER_HIGH_ID");
                adView.setAdUnitId(AdUnitIds.interstitialHighUnitId);
            } else {
                Log.e("ADMOB", "Admob Banner initAdview:BANNER_ADMOB_ID");
                adView.setAdUnitId(AdUnitIds.bannerUnitId);
            }
            adView.setAdSize(AdSize.BANNER);
            AdListener ad = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("ADMOB", "Admob Banner onAdLoaded:");
                    if (adView != null) {
                        if (adView.getAdUnitId() == AdUnitIds.interstitialHighUnitId) {
                            Bundle bundle = new Bundle();
                            // Load success is reported under a separate analytics event for each
                            // unit id, so the two units' fill can be counted apart.
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("EDITOR_BANNER_AD_HIGH_LOAD_OK", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("EDITOR_BANNER_AD_DEFAULT_LOAD_OK", bundle);
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("ADMOB", "Admob Banner onAdFailedToLoad:" + errorCode);
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_INTERNAL_ERROR is 0");
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_INVALID_REQUEST is 1");
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_NETWORK_ERROR is 2");
                    Log.e("ADMOB", "Admob Banner ERROR_CODE_NO_FILL is 3");
                    super.onAdFailedToLoad(errorCode);
                    // Error code 3 is the no-fill case listed in the log lines above; only the
                    // high unit falls back, because the default unit's listener carries
                    // isDefaultAdId true and the recursion stops after one switch.
                    if (errorCode == 3 && !isDefaultAdId) {
                        Log.e("ADMOB", "Admob Banner onAdFailedToLoad: Bingo! Switch to default ID");
                        adView.destroy();
                        loadBannerAd(true);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            };
            adView.setAdListener(ad);
            // Clearing the container first makes the fallback banner replace the failed one rather
            // than sit beside it.
            bannerLayout.removeAllViews();
            bannerLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            Log.e("ADMOB", "Admob Banner addView and loadAd");
        }
    }

    /**
     * Requests a rewarded ad only when none is loaded; it is called from onCreate for unpaid
     * users, after every close and after every load failure, so a failed request is retried at
     * once.
     */
    private void loadRewardedVideo() {
        if (!rewardedVideoAd.isLoaded()) {
            Logger.debug("PPPPP", "loadRewardedVideoAd");
            rewardedVideoAd.loadAd(AdUnitIds.rewardedUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewarded(RewardItem item) {
        // Persists the reward as REWARD_VIDEO/REWARDED_FLAG = 1 for other readers and sets
        // rewardFlag for the close callback; onCreate writes the flag back to 0 on each create, so
        // a recorded reward lasts until the next create.
        SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO", 0).edit();
        editor.putInt("REWARDED_FLAG", 1);
        editor.apply();
        rewardFlag = 1;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.debug("PPPPP", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Shows the unlock toast only when this viewing earned a reward, then preloads the next ad
        // whether or not it did.
        if (rewardFlag == 1) {
            Toast.makeText(this, R.string.unlock_now, Toast.LENGTH_LONG).show();
            rewardFlag = 0;
        }
        loadRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Logger.debug("PPPPP", "onRewardedVideoAdFailedToLoad");
        loadRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.debug("PPPPP", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.debug("PPPPP", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger.debug("PPPPP", "onRewardedVideoStarted");
    }

    /**
     * Dismissed by the static remove method when it is non-null.
     */
    public static ToolboxPanel guidePanel;
    public static RewardedVideoAd rewardedVideoAd;
    /**
     * Cleared in onCreate; when it is set, onResume may load an interstitial and then clears it
     * again.
     */
    public static boolean exportSuccessFlag = false;
    /** Raised by the splash screen on every start. */
    public static boolean editorReady = false;

    private LinearLayout bannerLayout;
    private AdView adView;
    private int retryCount = 0;
    long startTime = 0;
    /**
     * False only until the first onResume has run its check, so the INTO_MAINPAGE event is logged
     * from the second resume on.
     */
    private boolean firstInMainPage = false;
    private boolean receiverRegistered = false;
    /**
     * Nine backgrounds shown by the start layout's timer handler in array order, one per tick.
     */
    int[] pageImageIds = new int[]{
            R.drawable.pa,
            R.drawable.pb,
            R.drawable.pc,
            R.drawable.pd,
            R.drawable.pe,
            R.drawable.pf,
            R.drawable.pg,
            R.drawable.ph,
            R.drawable.pi
    };
    private boolean firstRun = false;

    private ImageView backgroundImage;

    /**
     * Returns false when startup should warn about low space. Flag 2 means the second storage is
     * in use and 1 the first; with under 20480 KB (20 MB) free there, a device with two cards
     * checks the other one. If that one also has at most 20480 KB the result is false; otherwise
     * EditorActivity.handleExportResult gets a switch-storage tip and the target, and the result
     * stays true. A single-card device under the limit returns false. The startup handler runs it
     * on a worker thread.
     */
    private boolean checkStorageSpace() {
        boolean result = true;
        int flag;
        if (VideoEditorApplication.isUsingSecondStorage()) {
            flag = 2;
        } else {
            flag = 1;
        }
        long availableSize = Tools.getAvailableSpaceKb(flag);
        if (availableSize < 20480) {
            int strId = 0;
            if (VideoEditorApplication.hasTwoSdCards) {
                long restSize = 0;
                int newFlag = 0;
                // Example: using card 1 with 10000 KB free and card 2 with 50000 KB: newFlag
                // becomes 1 with the sd-to-udisk tip, 50000 exceeds 20480, so handleExportResult
                // runs and true is returned.
                if (flag == 1) {
                    newFlag = 1;
                    strId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    restSize = Tools.getAvailableSpaceKb(2);
                } else {
                    newFlag = 0;
                    strId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    restSize = Tools.getAvailableSpaceKb(1);
                }
                if (20480 >= restSize) {
                    result = false;
                    String errMsg = "Have two sd card~" +
                            getResources().getString(R.string.noenough_space_ex) +
                            "," +
                            getResources().getString(R.string.noenough_space_ex_need) +
                            " " + 20480 + " KB, " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " " + restSize + " KB ";
                } else {
                    EditorActivity.handleExportResult(MainActivity.this, strId,
                            newFlag);
                }
            } else {
                String errMsg = "Only one sd card~" +
                        getResources().getString(R.string.noenough_space_ex) +
                        "," +
                        getResources().getString(R.string.noenough_space_ex_need) +
                        " " + 20480 + " KB, " +
                        getResources().getString(R.string.noenough_space_ex_cur) + " " + availableSize + " KB ";
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Runs once, 500 ms after onCreate sends message 0. Three gates each finish the activity on
     * failure, in order: checkSdCard, initNativeLibs, then the mounted state of external storage;
     * only after all three pass do the one-shot tasks run. initNativeLibs also returns true while
     * its download dialog is open, so the rest of startup proceeds before the library is loaded.
     */
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!checkSdCard()) {
                MainActivity.this.finish();
            } else if (!initNativeLibs()) {
                MainActivity.this.finish();
            } else {
                EnvironmentInit.init(MainActivity.this.context);
                AppConfig.initPaths();
                //Check whether the sd card is mounted
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtil.show(MainActivity.this.getResources()
                            .getString(R.string.error_sd), -1, 1);
                    MainActivity.this.finish();
                } else {
                    // The space check reads file system sizes on a worker thread; its low-space
                    // toast is posted back through startupHandler so it is shown on the main
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = checkStorageSpace();
                            if (result == false) {
                                startupHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(MainActivity.this.getResources().getString(
                                                R.string.noenough_space_20m_tip), -1, 6000);
                                    }
                                });
                            }
                        }
                    }).start();

                    // 添加快捷方式
                    if (AppPreferences.needsShortcut(context)) {
                        // Runs only while the needs-shortcut preference is set: the old shortcut
                        // is removed, the new one is created 1 s later, and the preference is
                        // cleared so this happens once; an exception thrown before the clearing
                        // leaves the preference set, so the next start tries again.
                        try {
                            // 先移除再创建
                            removeShortcut();
                            startupHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createShortcut();
                                }
                            }, 1000);
                            AppPreferences.setNeedsShortcut(context, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //Check whether the last export crashed
                    checkExportCrash();

                    // Registered after checkExportCrash has read and reset the previous export's
                    // state; onDestroy releases it.
                    ExportCrashGuard.register(MainActivity.this);

                    // Event 22 reaches EventBus subscribers from three places: here with "china",
                    // from showShareDialog with "pro", and with null when the changelog dialog is
                    // dismissed.
                    if (VideoEditorApplication.isChinaVersion()) {
                        EventBus.getInstance().post(22, "china");
                    } else {
                        //Show user the Facebook share dialog
                        showShareDialog();
                    }

                    noop();

                    // Draft conversion runs 10 ms later on the main thread and clears its
                    // preference afterwards, so it runs once until something sets the preference
                    // again.
                    startupHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SettingsUtil.needsDraftConversion(context)) {
                                VideoEditorApplication.getInstance().getDraftManager().draftSerialToJson();
                                SettingsUtil.setNeedsDraftConversion(context, false);
                            }
                        }
                    }, 10);

                    Logger.info(logTag, "---manufacturer---:" + Build.MANUFACTURER + "=======time==" + AppPreferences.getInstallTime(context));
                    // Starts BadgesService only on one manufacturer's devices for one package
                    // name, and only when the service is not already running.
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && VideoEditorApplication.appPackageName.equals("com.xvideostudio.videoeditorlite")) {
                        if (!VideoEditorApplication.isServiceRunning(context, BadgesService.class.getName())) {
                            Intent badgesSercvice = new Intent(context, BadgesService.class);
                            startService(badgesSercvice);
                            Logger.info(logTag, "MainActivity BadgesService starting！");
                        } else {
                            Logger.info(logTag, "MainActivity BadgesService has started！");
                        }
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("语言", VideoEditorApplication.languageCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Called once per onCreate, right after AdUnitIds.adShowCount is read from IAP_DIALOG_SHOWN,
     * and shows the dialog only while that value is not 1. The preference is set to 1 before the
     * dialog is built, so it appears at most once until app data is cleared, even if showing
     * throws. The buy button starts the remove_ads_item purchase only when billing has
     * initialized; otherwise the tap does nothing.
     */
    private void showPurchaseDialog() {
        Bundle bundle0 = new Bundle();
        firebaseAnalytics.logEvent("PURCHASE_DIALOG_ENTRY", bundle0);

        if (AdUnitIds.adShowCount != 1) {
            SharedPreferences settings = getSharedPreferences("IAP_DIALOG_SHOWN", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("IAP_DIALOG_SHOWN", 1);
            editor.apply();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.premium_title);
                dialogState = 1;
                builder.setMessage(R.string.premium_message_1);
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("PURCHASE_DIALOG_B_DISPLAY", bundle);
                builder.setPositiveButton(getResources().getString(R.string.vip_buy_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (billingReady) {
                            billing.purchase((Activity) context, "remove_ads_item");
                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("PURCHASE_DIALOG_B_CLICKBUY", bundle);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                Bundle bundle2 = new Bundle();
                firebaseAnalytics.logEvent("PURCHASE_DIALOG_SHOW", bundle2);
                // getButton returns the button only once the dialog has been shown, so the gray
                // negative text color is set after show().
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Disconnects mediaScanner as soon as a scan completes; a connection only logs.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            Logger.debug("tag", "onScanCompleted");
        }

        @Override
        public void onMediaScannerConnected() {
            Logger.debug("tag", "onMediaScannerConnected");
        }
    };

    // Media Scanner Connection
    private MediaScannerConnection mediaScanner = null;
    private boolean storageReady = false;
    private MediaDatabase mediaDatabase = null;
    Dialog pendingDialog = null;

    public static Uri pendingUri = null;

    /**
     * Checks the storage in use; on failure it toggles to the other storage and checks again, and
     * the toggle stays whatever the second result is. When both fail, the toast reports a
     * permission problem if the first error text contains EACCES, otherwise a general storage
     * error.
     */
    private boolean checkSdCard() {
        //Check the sd card
        ArrayList<String> errMsg = new ArrayList<>();
        boolean ret = StorageChecker.check(errMsg);
        if (!ret) {
            VideoEditorApplication.setUsingSecondStorage(!VideoEditorApplication.isUsingSecondStorage());
            errMsg.clear();
            ret = StorageChecker.check(errMsg);
        }

        if (!ret) {
            if (errMsg.size() > 0 && errMsg.get(0).contains("EACCES")) {
                ToastUtil.show(R.string.sd_permission_invalid, -1, 6000);
            } else {
                ToastUtil.show(R.string.error_sd, -1, 6000);
            }
        }
        return ret;
    }

    /**
     * Returns false only when the CPU name has neither ARM nor X86, or when a load error is
     * followed by a failed reload. It returns true when the libraries are already loaded, after a
     * successful load, and also when it has only opened the download dialog.
     */
    private boolean initNativeLibs() {
        boolean result = true;
        //Load library
        boolean libsLoaded = VideoEditorApplication.nativeLibsLoaded;
        try {
            if (!libsLoaded) {
                // CPU Compatibility
                String cpuName = DeviceInfo.getCpuName();
                Logger.info(logTag, "MainActivity.initEnvironment cpuName:" + cpuName);

                // The CPU name is upper-cased before matching, so "arm" or "Arm" count as ARM too;
                // a null name goes to the incompatible branch.
                if (cpuName != null
                        && (cpuName.toUpperCase().contains("ARM")
                        || cpuName.toUpperCase().contains("X86"))) {
                    // so_info/is_download is written true by downloadSoLibrary once a download
                    // finishes; both it and the file's presence are needed before a downloaded
                    // library is loaded.
                    Boolean b = getSharedPreferences("so_info", 0).getBoolean("is_download", false);
                    if (cpuName.toUpperCase().contains("ARM")) {// ARM CPU
                        // Determine the CPU architecture to take the corresponding so
                        if (6 == Tools.getCpuArchitecture()) {// ARMv6架构
                            Logger.info(logTag, "loadLibrary ffmpegv6");
                            File soFile = new File(AppConfig.getSoPath(1));
                            if (b && soFile.exists()) {// 已经下载可执行文件
                                String md5 = null;
                                // The hash of the bundled libffmpeg.so is compared with the stored
                                // one: a match loads the downloaded v6 file; a mismatch stores the
                                // new hash and offers a fresh download, so the download is
                                // repeated whenever the bundled library's hash changes.
                                md5 = Md5Util.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                                String appMd5 = AppPreferences.getSoMd5(MainActivity.this);
                                if (appMd5.equalsIgnoreCase(md5)) {
                                    try {
                                        Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_OK_ARMV6");
                                        System.load(AppConfig.getSoPath(1));
                                    } catch (Exception | UnsatisfiedLinkError e) {
                                        e.printStackTrace();
                                        Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_OK_ARMV7");
                                        System.loadLibrary("ffmpeg");
                                    }
                                } else {
                                    AppPreferences.setSoMd5(this, md5);
                                    Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_UPDATE");
                                    showSoDownloadDialog(1);
                                }
                            } else { // 未下载可执行文件
                                // The bundled library's hash is stored before the download is
                                // offered, so on the next start, with the download done, the
                                // comparison above matches.
                                AppPreferences.setSoMd5(this, Md5Util.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so"));
                                Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_MISS");
                                showSoDownloadDialog(1);
                            }
                        } else { // ARMv7架构
                            Logger.info(logTag, "loadLibrary ffmpeg");
                            Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_V6SO_NOTOK_ARMV7");
                            System.loadLibrary("ffmpeg");
                        }
                    } else { // x86 CPU
                        // x86 follows the same download-and-hash scheme with type 2, but a failure
                        // to load the downloaded file has no bundled fallback here and goes to the
                        // outer catch.
                        File soFile = new File(AppConfig.getSoPath(2));
                        if (b && soFile.exists()) {// 已经下载可执行文件
                            String md5 = null;
                            md5 = Md5Util.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            String appMd5 = AppPreferences.getSoMd5(MainActivity.this);
                            if (appMd5.equalsIgnoreCase(md5)) {
                                Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_OK");
                                System.load(AppConfig.getSoPath(2));
                                Logger.info(logTag, "is_download为" + b);
                            } else {
                                AppPreferences.setSoMd5(this, md5);
                                Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_UPDATE");
                                showSoDownloadDialog(2);
                            }
                        } else { // 未下载可执行文件
                            AppPreferences.setSoMd5(this, Md5Util.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so"));
                            Logger.event("cxs", VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_MISS");
                            showSoDownloadDialog(2);
                        }
                    }
                } else {
                    // Any other CPU gets an incompatibility toast and false, which makes the
                    // startup handler finish the activity.
                    ToastUtil.show(R.string.cpunotcompatible, -1, 6000);
                    HashMap<String, String> deviceMap = new HashMap<>();
                    deviceMap.put("device", DeviceInfo.getDeviceModel());
                    result = false;
                }
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.info("initEnviroment", "The load problem");
            try {
                Logger.event("cxs", MainActivity.this, "LOAD_LIB_CHECK_TRY_RELOAD");
                Tools.reloadLibraries();
            } catch (Exception ep) {
                Logger.event("cxs", MainActivity.this, "LOAD_LIB_CHECK_DEVICE_NOT_COMPATIBLE");
                ToastUtil.show(R.string.cpunotcompatible2, -1, 6000);
                result = false;
            }
        }
        return result;
    }

    /**
     * Asks whether to download the library for type 1 (shown as v6) or type 2 (x86). Confirm
     * starts downloadSoLibrary only when a network is connected, otherwise it shows a network
     * toast; cancel finishes the activity. The download's failure path calls this method again, so
     * the user can retry or leave.
     */
    private void showSoDownloadDialog(final int type) {
        HashMap<String, String> soDialogMap = new HashMap<>();
        soDialogMap.put("device", DeviceInfo.getDeviceModel());
        soDialogMap.put("type", type == 1 ? "v6" : "x86");
        DialogUtils.showConfirmDialog(context, getString(R.string.editor_text_dialog_title),
                getString(R.string.download_so_tips), true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtil.isNetworkConnected(context)) {
                            downloadSoLibrary(type);
                        } else {
                            ToastUtil.show(getResources().getString(
                                    R.string.network_bad), -1, 0);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.finish();
                    }
                });
    }

    int startMode = -1;
    int lastMode = -1;

    /**
     * Shows a dimmed dialog with a progress bar and downloads on a new thread from ConfigServer's
     * URL for the type. On success the UI thread closes the dialog, loads the library and sets
     * so_info/is_download; on any exception it closes the dialog, shows a failure toast and
     * reopens the confirm dialog. When external storage isn't mounted the thread ends without
     * taking either path.
     */
    private void downloadSoLibrary(final int type) {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_download_so, null);
        final Dialog dialog = new Dialog(this, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.setContentView(v);
        // Dim amount 0.7 darkens the screen behind the dialog to 70 percent; see setDialogDim.
        setDialogDim(dialog, 0.7f);
        downloadProgressBar = (NumberProgressBar) dialog.findViewById(R.id.npb_download_so);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        URL url = null;
                        url = new URL(ConfigServer.getSoDownloadUrl(type));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        int filesize = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        String destFileName = (type == 1) ? "libffmpegv6.so" : "libffmpegx86.so";
                        // The library is loaded later, so no other app may read or replace it
                        FileOutputStream fos = VideoEditorApplication.getInstance().openFileOutput(destFileName, Context.MODE_PRIVATE);
                        int read = 0;
                        int len = 0;
                        byte buffer[] = new byte[1024];
                        // Reads up to 1 KB at a time; the percent is the running total over the
                        // content length, e.g. 512000 of 2048000 bytes gives 25.
                        while ((read = is.read(buffer)) != -1) {
                            len += read;
                            downloadPercent = (int) (((float) len / filesize) * 100);
                            // A runnable is posted for every chunk and each sets the bar to the
                            // latest downloadPercent, so several runnables can apply the same
                            // value.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadProgressBar.incrementProgressBy(1);
                                    downloadProgressBar.setProgress(downloadPercent);
                                }
                            });
                            fos.write(buffer, 0, read);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                ToastUtil.show(getResources().getString(
                                        R.string.download_so_success), -1, 0);
                                // Type 1 falls back to the bundled ffmpeg when the downloaded file
                                // fails to load; type 2 loads its file with no fallback.
                                if (type == 1) {
                                    try {
                                        System.load(AppConfig.getSoPath(type));
                                    } catch (Exception | UnsatisfiedLinkError e) {
                                        e.printStackTrace();
                                        try {
                                            System.loadLibrary("ffmpeg");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    System.load(AppConfig.getSoPath(type));
                                }

                                SharedPreferences preferences = getSharedPreferences(
                                        "so_info", 0);
                                SharedPreferences.Editor editor = preferences
                                        .edit();
                                // commit() writes the flag synchronously, unlike the apply() calls
                                // elsewhere in this class.
                                editor.putBoolean("is_download", true);
                                editor.commit();
                                HashMap<String, String> soDownloadMap = new HashMap<>();
                                soDownloadMap.put("device", DeviceInfo
                                        .getDeviceModel());
                                soDownloadMap.put("type", type == 1 ? "v6" : "x86");
                                if (type == 1) {
                                }
                            }
                        });
                        fos.flush();
                        fos.close();
                        is.close();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                            ToastUtil.show(getResources().getString(
                                    R.string.download_fail_try_again),
                                    -1, 0);
                            showSoDownloadDialog(type);
                        }
                    });
                }
            }
        }).start();
    }

    private void noop() {
    }

    /**
     * Resumes the ad views, restarts the image timer and registers languageReceiver on every
     * resume. The interstitial branch needs all of: an unpaid user (adLoadCount 0),
     * exportSuccessFlag set, an available network and an interstitial already loaded; then it
     * clears the flag and calls loadAds(1).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        if (adView != null) {
            adView.resume();
        }
        Logger.info(logTag, "====>onResume");
        MemoryLog.logMemory("MainActivity onResume before:");
        startTimer();
        // Skipped on the first resume because the flag is only set after this check; the event is
        // also not logged when the locale tag is zh-CN.
        if (firstInMainPage) {
            Logger.info(logTag, "isFirstInMainPage");
            if (!VideoEditorApplication.localeTag.equals("zh-CN")) {
                Logger.event("cxs", this, "INTO_MAINPAGE");
            }
        }
        firstInMainPage = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SETTING_LANGUAGE_BROADER");
        registerReceiver(languageReceiver, intentFilter);
        MemoryLog.logMemory("MainActivity onResume after:");
        Logger.info("onresume endTime", System.currentTimeMillis() + "");
        Log.e("ADMOB", "MainActivity onResume");
        // The manager is fetched and pointed at this activity so that later ad calls use the
        // resumed context.
        InterstitialAdManager.getInstance(MainActivity.this);
        InterstitialAdManager.updateContext(MainActivity.this);
        resumedFlag = true;
        boolean adLoadFlag = isNetworkAvailable(this);
        Log.e("ADMOB", "MainActivity onResume exportSuccessStaticFlag:" + exportSuccessFlag);
        if (AdUnitIds.adLoadCount == 0 && exportSuccessFlag && adLoadFlag) {
            InterstitialAdManager.getInstance(MainActivity.this);
            if (InterstitialAdManager.isAdLoaded()) {
                Log.e("ADMOB", "MainActivity onResume initAdmode");
                exportSuccessFlag = false;
                InterstitialAdManager.getInstance(MainActivity.this).loadAds(1);
            }
        }
    }

    /**
     * Mirrors onResume: pauses the rewarded ad, the banner view and the banner manager, stops the
     * timer and clears resumedFlag and activeFlag.
     */
    @Override
    public void onPause() {
        super.onPause();
        activeFlag = false;
        Log.i(logTag, "=====>onPause");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        if (adView != null) {
            adView.pause();
        }
        BannerAdManager.getInstance().pauseBanner();
        stopTimer();
        MemoryLog.logMemory("MainActivity onPause after:");
        resumedFlag = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(logTag, "=====>onStart");
        MemoryLog.logMemory("MainActivity onStart after:");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(logTag, "=====>onStop");
        MemoryLog.logMemory("MainActivity onStop after:");
    }

    /**
     * Returns true only when a connectivity manager exists and the active network reports itself
     * available; no manager or no active network gives false.
     */
    public boolean isNetworkAvailable(Activity context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Maps pages 0 to 3 to their tab buttons and records currentTab; any other position selects no
     * button, leaves currentTab unchanged and still slides to tab 0.
     */
    @Override
    public void onPageSelected(int position) {
        int tab = 0;
        switch (position) {
            case 0:
                selectTab(editTabButton);
                currentTab = 0;
                break;
            case 1:
                selectTab(contestTabButton);
                currentTab = 1;
                tab = 1;
                break;
            case 2:
                selectTab(recommendTabButton);
                currentTab = 2;
                tab = 2;
                break;
            case 3:
                selectTab(exportTabButton);
                currentTab = 3;
                tab = 3;
                break;
            default:
                break;
        }
        slideToTab(tab);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Handles playback events 11 and 12 by moving the pager to page 1 or page 2, highlighting the
     * recommend tab button in both cases; other event types are ignored.
     */
    private class TabEventListener implements PlaybackEventListener {
        @Override
        public void onPlaybackEvent(PlaybackEvent e) {
            switch (e.getType()) {
                case 11:
                    viewPager.setCurrentItem(1);
                    selectTab(recommendTabButton);
                    break;
                case 12:
                    viewPager.setCurrentItem(2);
                    selectTab(recommendTabButton);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.info(logTag, "====>onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(logTag, "xxw onNewIntent()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static references to this instance are set first; static code in this class, such as
        // checkExportCrash, uses appContext, and the download dialog checks foregroundActivity.
        this.context = this;
        appContext = this;
        instance = this;
        createdFlag = true;
        foregroundActivity = (Activity) context;
        VideoEditorApplication.getInstance().onMainActivityCreated();
        Logger.debug("IAP_TEST", "MainActivity onCreate start");
        Logger.debug("FCMDEBUG", "FCM Token:" + FirebaseInstanceId.getInstance().getToken());
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle0 = new Bundle();
        firebaseAnalytics.logEvent("start_firebase_new", bundle0);
        // finish() only schedules the close, so when the default locale's country is CN the rest
        // of onCreate still runs.
        String panelCity = Locale.getDefault().getCountry();
        if (panelCity.equals("CN")) {
            this.finish();
        }
        purchaseSource = 0;
        // Without the billing service this only warns and logs an event; the BillingProcessor is
        // still created below.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            ToastUtil.show("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("IAP_SERVICE_UNVAILABLE", bundle);
        }

        // Purchases and restores both write IS_PAYED_USER = 1, but AdUnitIds.adLoadCount is read
        // from that preference only in onCreate, so ads stop from the next create on.
        billing = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY",
                "YOUR_MERCHANT_ID", new BillingProcessor.BillingListener() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                ToastUtil.show(R.string.purchase_success);
                if (purchaseSource == 0) {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("PURCHASE_DIALOG_A_SUCCESS", bundle);
                } else if (purchaseSource == 1) {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("PURCHASE_DIALOG_B_SUCCESS", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("REMOVEADS_BUTTON_BUY_OK", bundle);
                }
                SharedPreferences settings = getSharedPreferences("IS_PAYED_USER", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("IS_PAYED_USER", 1);
                editor.apply();
                Logger.debug("IAP_TEST", "onProductPurchased productId:" + productId);
            }

            @Override
            public void onBillingError(final int err, final Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                billingReady = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("PURCHASE_RESTORE_ENTRY", bundle);
                // Stops at the first owned product equal to remove_ads_item; every other owned
                // product is only logged.
                for (String str : billing.listOwnedProducts()) {
                    Log.d("iabv3", "Owned Managed Product: " + str);
                    Log.d("iabv3", "PRODUCT_ID: " + "remove_ads_item");
                    if (str.equals("remove_ads_item")) {
                        ToastUtil.show(R.string.restore_success);
                        Log.d("iabv3", "PURCHASE BINGO!");
                        Bundle bundle2 = new Bundle();
                        firebaseAnalytics.logEvent("PURCHASE_RESTORE_OK_REAL", bundle2);
                        SharedPreferences settings = getSharedPreferences("IS_PAYED_USER", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("IS_PAYED_USER", 1);
                        editor.apply();
                        break;
                    }
                }
            }
        });

        Log.d("IAP_TEST", "onCreate: Check consume start");
        // remove_ads_item is consumed on every create; the paid state is then read from the
        // IS_PAYED_USER preference, not from what the billing library reports as owned.
        boolean consumeResult = billing.consumePurchase("remove_ads_item");
        Log.d("IAP_TEST", "onCreate: Check consume done, consumed:" + consumeResult);

        final SharedPreferences configFile = context.getSharedPreferences("IS_PAYED_USER", 0);
        // 1 means a paid user and 0 otherwise; this value gates the rewarded, banner and
        // interstitial ads and hides the remove-ads button.
        AdUnitIds.adLoadCount = configFile.getInt("IS_PAYED_USER", 0);

        SharedPreferences showIAPFile = context.getSharedPreferences("IAP_DIALOG_SHOWN", 0);
        // Must be read before showPurchaseDialog, which checks it to decide whether to show.
        AdUnitIds.adShowCount = showIAPFile.getInt("IAP_DIALOG_SHOWN", 0);

        showPurchaseDialog();

        SettingsUtil.setMainRunning(context, "true");
        //Init the low memory cleaner
        if (PermissionUtil.hasPermission(this, android.Manifest.permission.KILL_BACKGROUND_PROCESSES)) {
            Logger.event("cxs", this, "MEMORY_CLEAR_TASK_CAN_INIT");
            MemoryCleaner.getInstance().init((Context) this);
        } else {
            if (DeviceInfo.getSdkVersion() >= 23) {
                Logger.event("cxs", this, "MEMORY_CLEAR_TASK_CANNOT_INIT_ABOVE23");
            } else {
                Logger.event("cxs", this, "MEMORY_CLEAR_TASK_CANNOT_INIT_BELOW23");
            }
        }

        VideoEditorApplication.activityMap.put(logTag, MainActivity.this);
        Logger.info(logTag, "onCreate Load OpenGLES2 lib");

        MemoryLog.logMemory("MainActivity onCreate before:");

        if (savedInstanceState != null) {
            admobFlag = savedInstanceState.getBoolean("admobFlag");
            Logger.info(logTag, "admobFlag=====>" + admobFlag);
        }

        // The UI type comes from the running package name: one name gives 0 (start screen with
        // rotating background), two others give 1 (simple tiles), any other name 2 (grid); types 1
        // and 2 each use a variant layout for one package.
        int homepage_UI_Type = 0;

        try {
            packageName = this.getPackageName();
            Logger.debug("PPPPP", "pkName:" + packageName);
            if (packageName.equals("com.slideshowapp.videoeditor")) {
                homepage_UI_Type = 0;
            } else if (packageName.equals("com.calretor.videoeditor")) {
                homepage_UI_Type = 1;
            } else if (packageName.equals("com.movisoft.klips")) {
                homepage_UI_Type = 1;
            } else {
                homepage_UI_Type = 2;
            }
        } catch (Exception e) {
        }
        Logger.debug("PPPPP", "homepage_UI_Type:" + homepage_UI_Type);
        if (homepage_UI_Type == 0) {
            rootView = LayoutInflater.from(this).inflate(
                    R.layout.mainvideo_activity, null
            );
            setContentView(rootView);
        } else if (homepage_UI_Type == 1) {
            if (packageName.equals("com.movisoft.klips")) {
                Logger.debug("PPPPP", "Load KlipMix layout:mainvideo_activity_new_klipmix");
                rootView = LayoutInflater.from(this).inflate(
                        R.layout.mainvideo_activity_new_klipmix, null
                );
                setContentView(rootView);
            } else {
                Logger.debug("PPPPP", "Load New layout:mainvideo_activity_new");
                rootView = LayoutInflater.from(this).inflate(
                        R.layout.mainvideo_activity_new, null
                );
                setContentView(rootView);
            }
        } else {
            if (packageName.equals("com.movisoft.photostory")) {
                rootView = LayoutInflater.from(this).inflate(
                        R.layout.mainvideo_activity_oldone_story, null
                );
                setContentView(rootView);
            } else {
                rootView = LayoutInflater.from(this).inflate(
                        R.layout.mainvideo_activity_oldone, null
                );
                setContentView(rootView);
            }

        }
        // Pixel size of the dimension resource, added to a tab's left edge in slideToTab.
        indicatorMargin = getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);

        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        firstSlide = true;

        Logger.info("onCreate BeginTime", System.currentTimeMillis() + "");
        // Setup runs after setContentView because each method looks up views in the layout just
        // inflated; only type 0 creates timerHandler, and only type 2 binds the grid adapter.
        if (homepage_UI_Type == 0) {
            setupStartLayout();
            startImageCycle();
        } else if (homepage_UI_Type == 1) {
            setupSimpleLayout();
        } else {
            setupGridLayout();
            bindGridAdapter();
        }

        // Posts the storage, library and one-shot startup work to run 500 ms after this point.
        startupHandler.sendEmptyMessageDelayed(0, 500);

        MobileAds.initialize(this, AdUnitIds.appId);

        // Rewarded ads are created and preloaded only for unpaid users; for paid users
        // rewardedVideoAd stays null and the lifecycle methods skip it.
        if (AdUnitIds.adLoadCount == 0) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideo();
        }

        // The reward flag is reset on every create, so a reward from an earlier session no longer
        // counts.
        SharedPreferences rewardConfigFile = getSharedPreferences("REWARD_VIDEO", 0);
        SharedPreferences.Editor rewardEditor = rewardConfigFile.edit();
        rewardEditor.putInt("REWARDED_FLAG", 0);
        rewardEditor.apply();

        // Paid users get the banner container set INVISIBLE, not GONE, so it keeps its place in
        // the layout without showing.
        if (AdUnitIds.adLoadCount == 0) {
            bannerLayout = (LinearLayout) findViewById(R.id.ly_banner);
            loadBannerAd(false);
        } else {
            bannerLayout = (LinearLayout) findViewById(R.id.ly_banner);
            bannerLayout.setVisibility(View.INVISIBLE);
        }

        InterstitialAdManager.getInstance(this);
        InterstitialAdManager.updateContext(this);
        // Any export success recorded before this create is discarded, so onResume won't load an
        // interstitial for it.
        exportSuccessFlag = false;
    }

    /**
     * Registered in onResume for SETTING_LANGUAGE_BROADER; on receipt it finishes this activity
     * and starts MainActivity again with FLAG_ACTIVITY_CLEAR_TOP, so the new instance inflates its
     * layout and strings afresh.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(logTag, "SETTING_LANGUAGE_BROADER=====<<>>");

            MainActivity.this.finish();
            Intent intent1 = new Intent();
            intent1.setClass(context, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent1);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The billing processor gets the result first; the base class sees it only when billing
        // reports it wasn't its own.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Moves the pager, then animates the indicator from sliderOffset to the tab's left edge plus
     * indicatorMargin and keeps it there via fillAfter. Example: offset 20, tab 2 with left 360
     * and margin 20 animates 20 to 380, and 380 becomes the next start. The title comes from
     * tabTitles[currentTab], so currentTab must already hold the new tab.
     */
    private void slideToTab(int tab) {
        viewPager.setCurrentItem(tab, true);
        if (tab == 1) {
            Logger.info("cxs", "VSC_CLICK_MAIN_CONTEST_FRAGMENT");
        } else if (tab == 2) {
            Logger.info("cxs", "VSC_CLICK_MAIN_RECOMMEND_FRAGMENT");
        }
        TranslateAnimation anim = new TranslateAnimation(sliderOffset, tabContainer
                .getChildAt(tab).getLeft() + indicatorMargin, 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        anim.setFillAfter(true);

        // Only the very first slide of an activity started with request code 1 resets the
        // indicator's left margin to 0.
        if (firstSlide && requestCode == 1) {
            sliderLayoutParams.leftMargin = 0;
            sliderView.setLayoutParams(sliderLayoutParams);
        }

        firstSlide = false;
        sliderView.startAnimation(anim);
        sliderOffset = tabContainer.getChildAt(tab).getLeft() + indicatorMargin;
        onSlideTitle(tabTitles[currentTab]);
    }

    public void onSlideTitle(String title) {
    }

    /**
     * Returns the device and app details as a JSON string, or null if any lookup or put throws;
     * osType is always 1 and clientTime is a 17-digit local timestamp from year down to
     * milliseconds.
     */
    public static String buildDeviceInfoJson(Context ctx) {
        String strJson;
        try {
            JSONObject json = new JSONObject();
            json.put("osVersion", DeviceInfo.getOsVersion());
            json.put("phoneModel", DeviceInfo.getDeviceModel());
            json.put("appVersion", DeviceInfo.getAppVersionName(ctx));
            json.put("appVerCode", DeviceInfo.getAppVersionCode(ctx));
            json.put("osId", DeviceInfo.getAndroidId(ctx));
            json.put("imei", DeviceInfo.getImei(ctx));
            json.put("uuId", AdParamsUtil.getUuid(ctx));
            json.put("osLang", DeviceInfo.getLanguage(ctx));
            json.put("osType", 1);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            json.put("clientTime", dateFormat.format(new Date()));
            strJson = json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            strJson = null;
        }
        return strJson;
    }

    /**
     * Used for UI type 2 and must run before bindGridAdapter, which binds gridItems into the
     * gridView found here.
     */
    private void setupGridLayout() {
        if (packageName.equals("com.movisoft.photostory")) {
            //设置顶部标题图片
            ((ImageView) this.findViewById(R.id.imageViewTitle))
                    .setImageResource(R.drawable.videomaker_photostory);
            this.findViewById(R.id.main_layout).setBackgroundResource(R.drawable.videomaker_homebg);
        }
        recommendButton = (ImageView) findViewById(R.id.btn_recommend);
        exportButton = (ImageView) findViewById(R.id.btn_export);
        Locale.getDefault().getCountry();

        // The recommend button is always hidden; the remove-ads button is hidden only for paid
        // users, and its tap starts the purchase with purchaseSource 2 once billing is ready.
        recommendButton.setVisibility(View.GONE);
        if (AdUnitIds.adLoadCount == 1) {
            exportButton.setVisibility(View.GONE);
        }
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!billingReady) {
                    ToastUtil.show("Billing not initialized.");
                } else {
                    purchaseSource = 2;
                    billing.purchase((Activity) context, "remove_ads_item");
                    Log.d("iabv3", "REMOVEADS_BUTTON_CLICK");
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("REMOVEADS_BUTTON_CLICK", bundle);
                }
            }
        });

        // Initialize the grid and its item clicks
        gridView = (GridView) findViewById(R.id.main_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (gridItems != null) {
                    Logger.verbose("cxs", "gridview press postion = " + position);
                    // Positions follow the label order below: in the six-cell grid 0 editor, 1
                    // merge, 2 trim, 3 slow motion, 4 video to MP3, 5 my videos, with editor and
                    // merge launching identical intents. The four-cell variant for one package
                    // puts my videos at position 3, which case 3 handles through the package
                    // check.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent();
                            loadType = "image/video";
                            loadTypeFlag = true;
                            intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                            intent.putExtra("type", "input");
                            intent.putExtra("load_type", loadType);
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("editortype", "editor_video");
                            intent.putExtra("edit_type_new", "NORMALTYPE");
                            Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                            startActivity(intent);
                            break;
                        case 1:
                            Intent intent1 = new Intent();
                            loadType = "image/video";
                            loadTypeFlag = true;
                            intent1.setClass(MainActivity.this, EditorChooseActivityTab.class);
                            intent1.putExtra("type", "input");
                            intent1.putExtra("load_type", loadType);
                            intent1.putExtra("bottom_show", "true");
                            intent1.putExtra("editortype", "editor_video");
                            intent1.putExtra("edit_type_new", "NORMALTYPE");
                            Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                            startActivity(intent1);
                            break;
                        case 2:
                            // Trim asks the chooser for video only and hides its bottom bar.
                            Intent intent2 = new Intent();
                            intent2.setClass(context, EditorChooseActivityTab.class);
                            intent2.putExtra("type", "input");
                            intent2.putExtra("load_type", "video");
                            intent2.putExtra("bottom_show", "false");
                            intent2.putExtra("editortype", "trim");
                            startActivity(intent2);
                            break;
                        case 3:
                            if (packageName.equals("com.movisoft.photostory")) {
                                Intent intent4 = new Intent();
                                loadType = "image/video";
                                intent4.setClass(MainActivity.this, MyStudioActivity.class);
                                intent4.putExtra("type", "input");
                                intent4.putExtra("load_type", loadType);
                                intent4.putExtra("bottom_show", "true");
                                intent4.putExtra("editortype", "editor");
                                MainActivity.this.startActivity(intent4);
                            } else {
                                final Intent intent3 = new Intent();
                                loadType = "image/video";
                                loadTypeFlag = true;
                                intent3.setClass(MainActivity.this, EditorChooseActivityTab.class);
                                intent3.putExtra("type", "input");
                                intent3.putExtra("load_type", "video");
                                intent3.putExtra("bottom_show", "true");
                                intent3.putExtra("editortype", "editor_video");
                                intent3.putExtra("edit_type_new", "SLOWMOTIONTYPE");
                                Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                                startActivity(intent3);
                            }
                            break;
                        case 4:
                            intent = new Intent();
                            intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                            intent.putExtra("type", "input");
                            intent.putExtra("load_type", "video");
                            intent.putExtra("bottom_show", "false");
                            intent.putExtra("editortype", "mp3");
                            startActivity(intent);
                            break;
                        case 5:
                            intent = new Intent();
                            loadType = "image/video";
                            intent.setClass(MainActivity.this, MyStudioActivity.class);
                            intent.putExtra("type", "input");
                            intent.putExtra("load_type", loadType);
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("editortype", "editor");
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Labels and icons must keep the same length and order: the loop below reads both with the
        // same index, and click positions follow this order.
        int[] iconIds_1 = {
                R.string.editor,
                R.string.main_merge, R.string.main_trim, R.string.main_slowmotion, R.string.main_mp3, R.string.my_videos_new
        };

        int[] iconIds = {
                R.drawable.main_edit_editor,
                R.drawable.main_edit_merge, R.drawable.main_edit_trim, R.drawable.main_edit_slowmotion, R.drawable.main_edit_videomp3, R.drawable.main_edit_myvideos
        };

        if (packageName.equals("com.movisoft.photostory")) {
            iconIds_1 = new int[]{
                    R.string.editor,
                    R.string.main_merge, R.string.editor_trim, R.string.my_videos_new
            };

            iconIds = new int[]{
                    R.drawable.main_edit_editor,
                    R.drawable.main_edit_merge, R.drawable.main_edit_trim, R.drawable.main_edit_myvideos
            };
        }
        // Fill the grid items
        for (int i = 0; i < iconIds.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("icon", String.valueOf(iconIds[i]));
            map.put("text", getResources().getString(iconIds_1[i]));
            gridItems.add(map);
        }

    }

    /**
     * Binds gridItems to the grid through ImageGridAdapter, mapping the "icon" and "text" keys to
     * itemImage and itemSize, and registers the adapter as the grid's scroll listener.
     */
    public void bindGridAdapter() {
        gridAdapter = new ImageGridAdapter<>(context, gridItems, R.layout.gridview_item, new String[]{
                "icon", "text"
        }, new int[]{
                R.id.itemImage, R.id.itemSize
        });
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(gridAdapter);
        // Calls the adapter's scroll callback once by hand, with first visible item 0 and every
        // item counted as visible, before any real scroll has happened.
        gridAdapter.onScroll(gridView, 0, gridAdapter.getCount(), gridAdapter.getCount());
    }

    /**
     * Used for UI type 1: applies the same remove-ads button rules as the grid layout, marks the
     * main page initialized and gives each tile a launcher; for one package name the slow-motion
     * and reverse tiles get no listener.
     */
    private void setupSimpleLayout() {
        ImageView imageView = (ImageView) this.findViewById(R.id.video_maker_icon);
        if (packageName.equals("com.movisoft.klips")) {
            imageView.setImageResource(R.drawable.videomaker_klipmix);
            this.findViewById(R.id.main_layout).setBackgroundResource(R.drawable.videomaker_homebg_oldone);
        } else {
            imageView.setImageResource(R.drawable.videoeditor);
        }

        recommendButton = (ImageView) findViewById(R.id.btn_recommend);
        exportButton = (ImageView) findViewById(R.id.btn_export);
        Locale.getDefault().getCountry();

        recommendButton.setVisibility(View.GONE);
        if (AdUnitIds.adLoadCount == 1) {
            exportButton.setVisibility(View.GONE);
        }
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!billingReady) {
                    ToastUtil.show("Billing not initialized.");
                } else {
                    purchaseSource = 2;
                    billing.purchase((Activity) context, "remove_ads_item");
                    Log.d("iabv3", "REMOVEADS_BUTTON_CLICK");
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("REMOVEADS_BUTTON_CLICK", bundle);
                }
            }

        });
        markInitialized();

        // Editor and merge tiles send identical extras: any images or videos, bottom bar shown,
        // editor_video with NORMALTYPE.
        findViewById(R.id.rl_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                loadType = "image/video";
                loadTypeFlag = true;
                intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtra("edit_type_new", "NORMALTYPE");
                Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                startActivity(intent);
            }
        });

        findViewById(R.id.rl_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                loadType = "image/video";
                loadTypeFlag = true;
                intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtra("edit_type_new", "NORMALTYPE");
                Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                startActivity(intent);
            }
        });

        // Trim requests video only with the bottom bar hidden.
        findViewById(R.id.rl_trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
            }
        });

        // My videos opens the studio screen with editortype editor instead of the chooser.
        findViewById(R.id.rl_myvideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                loadType = "image/video";
                intent.setClass(MainActivity.this, MyStudioActivity.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor");
                MainActivity.this.startActivity(intent);
            }
        });

        if (!packageName.equals("com.movisoft.klips")) {
            findViewById(R.id.rl_slowmotion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent();
                    loadType = "image/video";
                    loadTypeFlag = true;
                    intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("edit_type_new", "SLOWMOTIONTYPE");
                    Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                    startActivity(intent);
                }
            });

            // Reverse sends the same extras as slow motion, video only with SLOWMOTIONTYPE.
            findViewById(R.id.rl_reverse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent();
                    loadType = "image/video";
                    loadTypeFlag = true;
                    intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("edit_type_new", "SLOWMOTIONTYPE");
                    Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Used for UI type 0; it must find backgroundImage here because the handler startImageCycle
     * creates next sets that view's background.
     */
    private void setupStartLayout() {
        markInitialized();
        startButton = (Button) findViewById(R.id.img_start_button);
        myVideosButton = (Button) findViewById(R.id.img_myvideos_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                loadType = "image/video";
                loadTypeFlag = true;
                intent.setClass(MainActivity.this, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtra("edit_type_new", "NORMALTYPE");
                Logger.debug("PPPPP", "Mainctivity edit_type_new:NORMALTYPE");
                startActivity(intent);
            }
        });
        myVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                loadType = "image/video";
                intent.setClass(MainActivity.this, MyStudioActivity.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor");
                MainActivity.this.startActivity(intent);
            }
        });
        backgroundImage = (ImageView) findViewById(R.id.img_background);
    }

    /**
     * Clears all four tab buttons before selecting the given one, so only tabBut ends up selected.
     */
    private void selectTab(ImageButton tabBut) {
        editTabButton.setSelected(false);
        contestTabButton.setSelected(false);
        recommendTabButton.setSelected(false);
        exportTabButton.setSelected(false);
        tabBut.setSelected(true);
    }

    /**
     * @param dialog     the dialog whose background is dimmed
     * @param blurAmount dim amount
     */
    public static void setDialogDim(Dialog dialog, float blurAmount) {
        // dimAmount runs from 0, no dimming, to 1, fully dark behind the dialog.
        WindowManager.LayoutParams lpDialog = dialog.getWindow().getAttributes();
        lpDialog.dimAmount = blurAmount;
        dialog.getWindow().setAttributes(lpDialog);
    }

    /**
     * Static, so it builds the dialog on the application instance; checkExportCrash calls it after
     * a log upload finishes when the debug tip setting is on.
     */
    public static void showDebugModeTip() {
        LayoutInflater layoutInflater = (LayoutInflater) VideoEditorApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_debug_mode_tip, null);
        final Dialog dialog = new Dialog(VideoEditorApplication.getInstance(), R.style.Transparent);
        dialog.setContentView(layout);

        Button dialogButtonOK = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dismisses the shared guide panel when one exists; the view argument is not read.
     */
    public static void remove(View view) {
        if (MainActivity.guidePanel != null) {
            guidePanel.dismiss();
        }
    }

    /**
     * The first back press ever, tracked by IS_MOREAPP_SHOW, shows the more-apps dialog and
     * records that it was shown; every later back press ends the process with System.exit(0). The
     * method returns false for every key and never calls super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences settings = getSharedPreferences("IS_MOREAPP_SHOW", 0);
            if (settings.getInt("IS_MOREAPP_SHOW", 0) == 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("IS_MOREAPP_SHOW", 1);
                editor.apply();

                showMoreAppsDialog();
            } else {
                System.exit(0);
            }
            return false;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void finish() {
        super.finish();
        Logger.info(logTag, "=====>finish");
    }

    /**
     * Releases the rewarded ad, the banner view and the banner manager, stops the logcat helper in
     * debug mode, releases the crash guard and records the main page as not running, all before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        if (adView != null) {
            adView.destroy();
        }
        BannerAdManager.getInstance().destroyBanner();
        if (LogcatHelper.isDebugMode(this)) {
            LogcatHelper.getInstance(this).destroy();
        }

        ExportCrashGuard.release();
        SettingsUtil.setMainRunning(context, "false");
        Logger.info(logTag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info(logTag, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated from this bundle.
        outState.putBoolean("admobFlag", admobFlag);
    }

    /**
     * Sets the application-wide main-page flag; the start and simple layouts call it, the grid
     * layout does not.
     */
    private void markInitialized() {
        VideoEditorApplication.mainPageInitialized = true;
    }

    /**
     * Cancel ends the process. Confirm builds six random digits and opens one of two store pages
     * by parity; a number is even exactly when its last digit is, so each page opens about half
     * the time, e.g. 483920 opens the first and 483921 the second.
     */
    private void showMoreAppsDialog() {
        Bundle bundle_other = new Bundle();
        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("SHOW_MOREAPPS_DIALOG", bundle_other);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit_title));
        builder.setMessage(getResources().getString(R.string.moreapps));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = "";
                for (int i = 0; i < 6; i++) {
                    result += String.valueOf((int) (Math.random() * 10));
                }
                Log.d("TEMPDEBUG", "Rand = " + result);
                String uri = "";
                if (Integer.parseInt(result) % 2 == 0) {
                    uri = "https://play.google.com/store/apps/details?id=com.topvideo.videoconverter";
                    Bundle bundle_other = new Bundle();
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("MOREAPP_CLICK_APP01", bundle_other);
                } else {
                    uri = "https://play.google.com/store/apps/details?id=com.videotomp3.videotomp3";
                    Bundle bundle_other = new Bundle();
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("MOREAPP_CLICK_APP02", bundle_other);
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(uri));
                MainActivity.this.context.startActivity(intent);
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        // The negative button exists only after show(), so its gray color is applied last.
        Button btn_quit_ok = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_quit_ok.setTextColor(Color.LTGRAY);
    }

    /**
     * Pro builds post event 22 with "pro" and show nothing. Otherwise the changelog dialog appears
     * only when the settings say it is due for this version code, and that setting is cleared
     * right after showing, so it appears once per version.
     */
    private void showShareDialog() {
        if (VideoEditorApplication.isProVersion()) {
            EventBus.getInstance().post(22, "pro");
            return;
        }
        if (SettingsUtil.shouldShowChangelog(context, DeviceInfo.getAppVersionCode(context))) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.dialog_facebook_mian_activity_share, null);
            Dialog facebookDialog = new FadeDialog(context, R.style.fade_dialog_style);
            facebookDialog.setContentView(view);
            // Width is 85 percent of the screen, halved on large screens: a 1080 px screen gives
            // 918, or 459 on a large one.
            int w = (int) (VideoEditorApplication
                    .getScreenWidth(context, true) * 0.85f);
            w = DeviceInfo.isLargeScreen(context) ? w / 2 : w;
            view.setLayoutParams(new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams
                    .WRAP_CONTENT, Gravity.CENTER));
            TextView tvChangeLogTitleNew = (TextView) facebookDialog.findViewById(R.id.tv_changelog_new_title);
            TextView tvChangeLogNew = (TextView) facebookDialog.findViewById(R.id.tv_changelog_new);
            final String filePath = Tools.getChangelogFilePath(context, false);
            Logger.info(logTag, "filePath======" + filePath);
            String assetsPath = Tools.readChangelog(context, filePath);
            // When the first changelog file reads as empty, the second path is tried.
            if ("".equals(assetsPath)) {
                String filePathChina = Tools.getChangelogFilePath(context, true);
                assetsPath = Tools.readChangelog(context, filePathChina);
            }
            // Only the first parsed entry is shown, and the last character of its body text is cut
            // off.
            AppInfo info = (AppInfo) Tools.parseAppInfoList(assetsPath).get(0);

            tvChangeLogTitleNew.setText(info.title);
            tvChangeLogNew.setText(info.info.substring(0, info.info.length() - 1));
            LinearLayout llFacebook = (LinearLayout) facebookDialog.findViewById(R.id.ll_share_facebook);

            facebookDialog.show();
            // Dismissal posts event 22 with null, the same event other startup paths post with
            // "china" or "pro".
            facebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getInstance().post(22, (Object) null);
                }
            });
            SettingsUtil.setShowChangelog(context, DeviceInfo.getAppVersionCode(context), false);
        }
    }

    /**
     * Sends the launcher an install-shortcut broadcast named after the app, with the launcher
     * icon, duplicates off and a MAIN/LAUNCHER intent for SplashActivity; startup calls it 1 s
     * after removeShortcut.
     */
    public void createShortcut() {
        Logger.event("cxs", this, "CREATE_DESK_SHORT_CUT");
        Logger.info("coder", "------createShortCut--------");

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);

        // 需要显示的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 快捷图片
        Parcelable icon;
        if (VideoEditorApplication.useAlternateShortcutIcon()) {
        }
        // The icon is the launcher mipmap whatever useAlternateShortcutIcon returns.
        icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                R.mipmap.ic_launcher);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // 设置关联程序
        Intent launcherIntent = new Intent(getApplicationContext(), SplashActivity.class);
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        // 发送广播
        sendBroadcast(shortcut);
    }

    /**
     * Sends an uninstall-shortcut broadcast with the same name and the same launch intent as
     * createShortcut, so the launcher can match the existing shortcut; any exception is printed
     * and ignored.
     */
    public void removeShortcut() {
        try {
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

            // 名字
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            // 设置关联程序
            Intent launcherIntent = new Intent();
            launcherIntent.setClass(getApplicationContext(), SplashActivity.class);
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

            // 发送广播
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 handles the camera: a first result of 0 (granted) opens CameraActivity when
     * the device has a camera, otherwise shows a no-camera tip; denial or an empty result shows a
     * refusal tip. Request code 4 initialises the memory cleaner on grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:"
                + Logger.arrayToString(permissions) + " grantResults:" + Logger.arrayToString(grantResults));
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.setAction("com.xvideostudio.videoeditor.intent.action.CAMERA");
                    if (CameraChecker.hasCamera(this)) {
                        startActivity(intent);
                        break;
                    }
                    ToastUtil.show(R.string.camera_util_no_camera_tip);
                    break;
                }
                ToastUtil.show(R.string.user_refuse_permission_camera_tip);
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    MemoryCleaner.getInstance().init((Context) this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs during startup. Any export state other than idle counts as a crash: the saved config
     * becomes analytics events and a text report, and the state is reset. In debug mode a crash
     * with log upload on copies media into the log folder, zips and uploads it; with upload off
     * the logs are cleared; with no crash the old log folder is deleted.
     */
    public static void checkExportCrash() {
        HashMap<String, String> appStatsData = AppStatsTracker.getInstance().readExportState();
        String exportState = appStatsData
                .get("export_state");
        String debugLogPath = appStatsData.get("debug_log_path");
        String crashDataPath = appStatsData.get("crash_data_path");
        String curExportingClipPath = appStatsData.get("current_exporting_clip_path");
        String curExportingClipType = appStatsData.get("current_exporting_clip_type");
        String curProgress = appStatsData.get("exporting_progress");
        String isBG = appStatsData.get("exporting_running_on_background");
        String isHWEncoding = appStatsData.get("exporting_with_hwencoding");
        Logger.info("ExportCrashUtil", "export_flag:" + exportState);
        boolean hasCrash = false;
        ExportConfig exportConfig = null;
        // Any state other than idle, compared ignoring case, means the last export did not finish
        // normally.
        if (!exportState.equalsIgnoreCase("idle")) {
            Logger.info("ExportCrashUtil", "debug_log_path:" + debugLogPath);
            Logger.info("ExportCrashUtil", "crash_data_path:" + crashDataPath);
            Logger.info("ExportCrashUtil", "current_exporting_clip_type:" + curExportingClipType);
            Logger.info("ExportCrashUtil", "current_exporting_clip_path:" + curExportingClipPath);
            Logger.info("ExportCrashUtil", "crash_progress:" + curProgress);
            Logger.info("ExportCrashUtil", "crash_runnnig_on_bg:" + isBG);
            Logger.info("ExportCrashUtil", "isHWEncoding:" + isHWEncoding);
            // The export config saved at crash_data_path is loaded; when it is null no report is
            // built, but the state is still reset and hasCrash set below.
            exportConfig = AppStatsTracker.getInstance().loadExportConfig(crashDataPath);
            if (exportConfig != null) {
                // 导出视频遇到崩溃
                String umId = null;
                // Export types 1 to 7 map to event names; any other type leaves umId null, which
                // skips the whole report while the state is still reset.
                switch (exportConfig.exportType) {
                    case 1:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL";
                        break;
                    case 2:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_FAST";
                        break;
                    case 3:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_COPY";
                        break;
                    case 4:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM";
                        break;
                    case 5:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM_MULTI";
                        break;
                    case 6:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_COMPRESS";
                        break;
                    case 7:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_MP3";
                        break;
                }
                // The text report starts with device info and the crash type, then gets one line
                // per field below.
                String crashInfo = LogcatHelper.getDeviceInfo(VideoEditorApplication.getInstance()) + "\n\nexportCrashInfo:\ncrashType:" + umId;
                if (umId != null) {
                    Logger.info("ExportCrashUtil", "umId:" + umId);
                    HashMap<String, String> umHash = new HashMap<String, String>();
                    String osVer = DeviceInfo.getOsVersion() + "("
                            + DeviceInfo.getSdkVersion() + ")";
                    String appVer = DeviceInfo.getAppVersionName(VideoEditorApplication.getInstance())
                            + "("
                            + DeviceInfo
                            .getAppVersionCode(VideoEditorApplication.getInstance()) + ")";
                    String model = DeviceInfo.getDeviceModel() + "("
                            + DeviceInfo.getDeviceBrand() + ")";
                    String totalDuration = exportConfig.mediaTotalTime + "";

                    umHash.put("osVer", osVer);
                    umHash.put("appVer", appVer);
                    umHash.put("model", model);
                    umHash.put("totalDuration", totalDuration);
                    umHash.put("crashProgress", curProgress);
                    umHash.put("crash_runnnig_on_bg", isBG);
                    umHash.put("isHWEncoding", isHWEncoding);
                    crashInfo += "\ncrash_runnnig_on_bg:" + isBG;
                    crashInfo += "\nisHWEncoding:" + isHWEncoding;
                    crashInfo += "\ncrashProgress:" + curProgress;
                    crashInfo += "\ntotalDuration:" + totalDuration;
                    if (exportConfig.fxThemeU3DEntity != null) {
                        int fxThemeId = exportConfig.fxThemeU3DEntity.fxThemeId;
                        String fxThemePath = exportConfig.fxThemeU3DEntity.u3dThemePath;
                        // Theme id 1 is reported as fade, other positive ids keep their theme
                        // path, and 0 or less is reported as none.
                        if (fxThemeId == 1) {
                            fxThemePath = "fade";
                        } else if (fxThemeId > 0) {

                        } else {
                            fxThemePath = "none";
                        }
                        crashInfo += "\nu3dThemeInfo{" + fxThemeId + "," + fxThemePath + "}";
                    } else {
                        crashInfo += "\nu3dThemeInfo{null}";
                    }

                    //判断背景音乐
                    if (exportConfig.musicList != null) {
                        // Every music clip goes into the text report with its file size, but
                        // umHash keeps only the last clip under the music key.
                        int musicCnt = exportConfig.musicList.size();
                        String musicInfo = "";
                        for (int i = 0; i < musicCnt; i++) {
                            MusicClip currentMusicClip = exportConfig.musicList.get(i);
                            String thisMusicInfo = "path:"
                                    + currentMusicClip.srcPath + ",duration:"
                                    + currentMusicClip.musicDuration + ",trimTime["
                                    + currentMusicClip.trimStartTime + ","
                                    + currentMusicClip.trimEndTime + "],gVideoTime["
                                    + currentMusicClip.gVideoStartTime + ","
                                    + currentMusicClip.gVideoEndTime + "]";
                            if (i == musicCnt - 1) {
                                umHash.put("music", i + ":" + thisMusicInfo);
                            }
                            musicInfo += "\n" + i + " : " + thisMusicInfo + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(currentMusicClip.srcPath), 1024 * 1024 * 1024);
                        }
                        // An empty list writes "music = null" into the report; a null list adds no
                        // music line at all.
                        if (musicInfo.length() == 0) {
                            crashInfo += "\nmusic = null";
                        } else {
                            crashInfo += "\nmusic = " + musicInfo;
                        }
                    }
                    //判断音效
                    if (exportConfig.fxSoundList != null) {
                        int fxSoundCnt = exportConfig.fxSoundList.size();
                        String musicInfo = "";
                        for (int i = 0; i < fxSoundCnt; i++) {
                            SoundClip currentMusicClip = exportConfig.fxSoundList.get(i);
                            String thisMusicInfo = "path:"
                                    + currentMusicClip.srcPath + ",duration:"
                                    + currentMusicClip.soundDuration + ",trimTime["
                                    + currentMusicClip.trimStartTime + ","
                                    + currentMusicClip.trimEndTime + "],gVideoTime["
                                    + currentMusicClip.gVideoStartTime + ","
                                    + currentMusicClip.gVideoEndTime + "]";
                            if (i == fxSoundCnt - 1) {
                                umHash.put("fx_sound", i + ":" + thisMusicInfo);
                            }
                            musicInfo += "\n" + i + " : " + thisMusicInfo + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(currentMusicClip.srcPath), 1024 * 1024 * 1024);
                        }
                        if (musicInfo.length() == 0) {
                            crashInfo += "\nfx_sound = null";
                        } else {
                            crashInfo += "\nfx_sound = " + musicInfo;
                            Logger.event("cxs", appContext, "EXPORT_ERROR_WTTH_FX_SOUND");
                        }
                    }
                    //判断配音
                    if (exportConfig.voiceList != null) {
                        int voiceCnt = exportConfig.voiceList.size();
                        String voiceInfo = "";
                        for (int i = 0; i < voiceCnt; i++) {
                            VoiceClip currentVoiceClip = exportConfig.voiceList.get(i);
                            String thisVoiceInfo = "path:"
                                    + currentVoiceClip.srcPath + ",duration:"
                                    + currentVoiceClip.voiceDuration + ",trimTime["
                                    + currentVoiceClip.trimStartTime + ","
                                    + currentVoiceClip.trimEndTime + "],gVideoTime["
                                    + currentVoiceClip.gVideoStartTime + ","
                                    + currentVoiceClip.gVideoEndTime + "]";
                            if (i == voiceCnt - 1) {
                                umHash.put("voice", i + ":" + thisVoiceInfo);
                            }
                            voiceInfo += "\n" + i + ":" + thisVoiceInfo + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(currentVoiceClip.srcPath), 1024 * 1024 * 1024);
                        }
                        if (voiceInfo.length() == 0) {
                            crashInfo += "\nvoice = null";
                        } else {
                            crashInfo += "\nvoice = " + voiceInfo;
                        }
                    }
                    // Stays null when the clip list is null, so the report then reads
                    // clipsCnt:null.
                    String clipsCnt = null;
                    //剪辑
                    if (exportConfig.mediaClipsList != null) {
                        int clipCnt = exportConfig.mediaClipsList.size();
                        crashInfo += "\nclipsInfo:";
                        int imageCnt = 0;
                        int videoCnt = 0;
                        for (int i = 0; i < clipCnt; i++) {
                            EffectEntity currentClip = exportConfig.mediaClipsList.get(i);
                            // Every clip that isn't an image is counted as a video.
                            if (currentClip.type == MediaType.Image) {
                                imageCnt++;
                            } else {
                                videoCnt++;
                            }
                            String thisClipInfo = "duration:"
                                    + currentClip.duration + ",trimTime["
                                    + currentClip.trimStartTime + ","
                                    + currentClip.trimEndTime + "],gVideoTime["
                                    + currentClip.gVideoClipStartTime + ","
                                    + currentClip.gVideoClipEndTime + "]";
                            // A clip with a cached image reports that cache path and its size
                            // instead of its source path.
                            if (currentClip.cacheImagePath == null) {
                                crashInfo += "\n" + i + ":path:" + currentClip.path + "," + thisClipInfo + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(currentClip.path), 1024 * 1024 * 1024);
                            } else {
                                crashInfo += "\n" + i + ":cacheImgPath:" + currentClip.cacheImagePath + "," + thisClipInfo + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(currentClip.cacheImagePath), 1024 * 1024 * 1024);
                            }
                        }
                        clipsCnt = "imageCnt:" + imageCnt + ",videoCnt:" + videoCnt;
                        umHash.put("clipsCnt", clipsCnt);
                    }
                    crashInfo += "\nclipsCnt:" + clipsCnt;
                    // A progress value that is missing or not a number stays 0 and is bucketed as
                    // 0 below.
                    int curProgressInt = 0;
                    try {
                        curProgressInt = Integer.parseInt(curProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Type 1 buckets: exactly 80; 92 or 93; then anything above 80; exactly 0;
                    // otherwise, 1 to 79, the current clip path is added instead of an event.
                    // Example: 95 logs the 8099 event, 50 records the clip. Other types only tell
                    // 0 from above 0.
                    if (exportConfig.exportType == 1) {
                        if (curProgressInt == 80) {
                            Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_80_NEW");
                        } else if (curProgressInt >= 92 && curProgressInt <= 93) {
                            Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_93_NEW");
                        } else if (curProgressInt > 80) {
                            Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_8099_NEW");
                        } else if (curProgressInt == 0) {
                            Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_0_NEW");
                        } else {
                            umHash.put("curClip", curExportingClipPath);
                            crashInfo += "\ncurExportingClip:" + curExportingClipPath;
                        }
                    } else {
                        if (curProgressInt == 0) {
                            Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_0_NEW");
                        } else {
                            Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_ABOVE_0_NEW");
                        }
                    }
                    Logger.info("ExportCrashUtil", "umHash:" + umHash);
                    Logger.event("cxs", VideoEditorApplication.getInstance(), umId + "_NEW");
                    Logger.info("ExportCrashUtil", "crashInfo:" + crashInfo);
                    Logger.event("cxs", VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_ALL_NEW");
                    // The file name is appended to debugLogPath with no separator, so
                    // crashInfo.txt lands inside that folder only when the stored path ends in
                    // one.
                    if (debugLogPath != null) {
                        FileUtil.writeText(debugLogPath + "crashInfo.txt", crashInfo, false);
                    }
                }
            }
            // Reset whether or not a report was written, so the same crash is reported only once.
            AppStatsTracker.getInstance().resetExportState();
            hasCrash = true;
        }

        if (LogcatHelper.isDebugMode(VideoEditorApplication.getInstance())) {
            //debug mode
            if (hasCrash) {
                if (VideoEditorApplication.isLogUploadEnabled(VideoEditorApplication.getInstance())) {
                    // checkExportCrash is called from startupHandler on the main thread, so this
                    // Handler is bound to the main looper. Message 4 (zip finished) uploads the
                    // zip with the crash progress; message 8 (upload finished) deletes the zip and
                    // log folder, stops logging and may show the debug tip.
                    logcatHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 4:
                                    Logger.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    // 上传日志
                                    if (msg.obj != null) {
                                        String logZipPath = (String) msg.obj;
                                        LogcatHelper.uploadLog(logcatHandler, logZipPath, curProgress);
                                    }
                                    break;
                                case 8:
                                    // 上传完毕
                                    Logger.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    try {
                                        if (msg.obj != null) {
                                            String logZipPath = (String) msg.obj;
                                            FileUtil.deleteFile(logZipPath);
                                        }
                                        // Deleting the log folder and stopping the helper are file
                                        // operations, so they run on a new thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FileUtil.deleteFile(LogcatHelper.getLogDirPath(VideoEditorApplication.getInstance()));
                                                LogcatHelper.clearLogs();
                                                LogcatHelper.getInstance(VideoEditorApplication.getInstance()).stop();
                                            }
                                        }).start();
                                        if (Tools.isDebugTipEnabled(VideoEditorApplication.getInstance())) {
                                            showDebugModeTip();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    LogcatHelper.getInstance(VideoEditorApplication.getInstance());
                    if (debugLogPath != null) {
                        final ExportConfig exportConfigRef = exportConfig;
                        // Background thread: sends message 1, copies music, voice and the current
                        // image into the log folder within a 10 MB budget, zips the folder when it
                        // has files and sends message 4 with the zip path; a zip error sends
                        // message 3. Messages 1 and 3 fall into the handler's default branch.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (logcatHandler != null) {
                                    logcatHandler.sendEmptyMessage(1);
                                }
                                long copyFileSize = 0;
                                if (exportConfigRef != null) {
                                    if (exportConfigRef.musicList != null) {
                                        int musicCnt = exportConfigRef.musicList.size();
                                        HashMap<String, String> musicMap = new HashMap<String, String>();
                                        for (int i = 0; i < musicCnt; i++) {
                                            MusicClip currentMusicClip = exportConfigRef.musicList.get(i);
                                            if (!musicMap.containsKey(currentMusicClip.srcPath)) {
                                                long fileSize = FileUtil.getFileSize(currentMusicClip.srcPath);
                                                Logger.info("ExportCrashUtil", "music copyFileSize:" + FileUtil.formatSize(copyFileSize, 1024 * 1024 * 1024) + " fileSize:" + FileUtil.formatSize(fileSize, 1024 * 1024 * 1024) + " allSize:" + FileUtil.formatSize(copyFileSize + fileSize, 1024 * 1024 * 1024));
                                                // The budget is 10485760 bytes shared by music,
                                                // voice and the image. A file that would exceed it
                                                // is skipped, but later smaller files can still fit:
                                                // after 6 MB of music a 5 MB voice is skipped and a
                                                // 3 MB one copied.
                                                if (copyFileSize + fileSize <= 1024 * 1024 * 10) {
                                                    copyFileSize += fileSize;
                                                    // Each source path is copied once even if several
                                                    // clips use it; the map key is the path.
                                                    musicMap.put(currentMusicClip.srcPath, i + "");
                                                    FileUtil.copyFile(currentMusicClip.srcPath, debugLogPath + "music_" + i + "_" + FileUtil.getFileName(currentMusicClip.srcPath));
                                                }
                                            }
                                        }
                                    }
                                    if (exportConfigRef.voiceList != null) {
                                        int voiceCnt = exportConfigRef.voiceList.size();
                                        HashMap<String, String> voiceMap = new HashMap<String, String>();
                                        for (int i = 0; i < voiceCnt; i++) {
                                            VoiceClip currentVoiceClip = exportConfigRef.voiceList.get(i);
                                            if (!voiceMap.containsKey(currentVoiceClip.srcPath)) {
                                                long fileSize = FileUtil.getFileSize(currentVoiceClip.srcPath);
                                                Logger.info("ExportCrashUtil", "voice copyFileSize:" + FileUtil.formatSize(copyFileSize, 1024 * 1024 * 1024) + " fileSize:" + FileUtil.formatSize(fileSize, 1024 * 1024 * 1024) + " allSize:" + FileUtil.formatSize(copyFileSize + fileSize, 1024 * 1024 * 1024));
                                                if (copyFileSize + fileSize <= 1024 * 1024 * 10) {
                                                    copyFileSize += fileSize;
                                                    voiceMap.put(currentVoiceClip.srcPath, i + "");
                                                    FileUtil.copyFile(currentVoiceClip.srcPath, debugLogPath + "voice_" + i + "_" + FileUtil.getFileName(currentVoiceClip.srcPath));
                                                }
                                            }
                                        }
                                    }
                                }
                                // The current clip is copied only when it was an image, with a
                                // pre_ prefix, and only if it fits in what remains of the budget.
                                if (curExportingClipType != null && curExportingClipType.equalsIgnoreCase("clip_image") && curExportingClipPath != null) {
                                    //添加当前转场图片
                                    long fileSize = FileUtil.getFileSize(curExportingClipPath);
                                    Logger.info("ExportCrashUtil", "image copyFileSize:" + FileUtil.formatSize(copyFileSize, 1024 * 1024 * 1024) + " fileSize:" + FileUtil.formatSize(fileSize, 1024 * 1024 * 1024) + " allSize:" + FileUtil.formatSize(copyFileSize + fileSize, 1024 * 1024 * 1024));
                                    if (copyFileSize + fileSize <= 1024 * 1024 * 10) {
                                        copyFileSize += fileSize;
                                        FileUtil.copyFile(curExportingClipPath, debugLogPath + "pre_" + FileUtil.getFileName(curExportingClipPath));
                                    }
                                }
                                String logZipPath = LogcatHelper.getLogZipPath(VideoEditorApplication.getInstance());
                                // 创建失败日志Zip包
                                try {
                                    // An empty log folder produces no zip and no message 4, so no
                                    // upload starts.
                                    if (LogcatHelper.isDirNotEmpty(debugLogPath)) {
                                        // 压缩日志
                                        ZipUtil.zip(debugLogPath, logZipPath);
                                        if (logcatHandler != null) {
                                            Message message = new Message();
                                            message.what = 4;
                                            message.obj = logZipPath;
                                            logcatHandler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (logcatHandler != null) {
                                        logcatHandler.sendEmptyMessage(3);
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // With log upload off, the collected logs are cleared and logging stopped on a
                    // background thread, and nothing is copied or zipped.
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LogcatHelper.isDebugMode(VideoEditorApplication.getInstance())) {
                                    LogcatHelper.clearLogs();
                                    LogcatHelper.getInstance(VideoEditorApplication.getInstance()).stop();
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // In debug mode with no crash, the log folder from earlier runs is deleted and
                // logging is stopped on a background thread.
                try {
                    //删除之前的导出错误记录
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.deleteFile(LogcatHelper.getLogDirPath(VideoEditorApplication.getInstance()));
                            if (LogcatHelper.isDebugMode(VideoEditorApplication.getInstance())) {
                                LogcatHelper.getInstance(VideoEditorApplication.getInstance()).stop();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
