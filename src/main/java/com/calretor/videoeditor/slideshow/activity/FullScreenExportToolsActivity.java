/*
 * Shows a full-screen progress page while a video is exported or reversed, with an optional web ad
 * panel, then hands the finished file to a share target or result screen. uiHandler takes
 * reverse-encode progress, completion, stop and tip messages from Tools.reverseVideo and from this
 * class. exportHandler, registered on ExportEventBus in onCreate, takes progress, completion, stop
 * and error messages from the background exporter. A reverse encode starts only on first window
 * focus, after checkReverseSpace has chosen the paths and checked free space. Completion sets
 * exportDone and resultPath and launches the shareChannel target, and onResume continues to
 * ShareResultActivity when the user returns.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.bean.MediaInfoBean;
import com.calretor.videoeditor.helper.GalleryVaultHelper;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.EffectState;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ShareHelper;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AdParamsUtil;
import com.calretor.videoeditor.util.AppStatsTracker;
import com.calretor.videoeditor.util.DateUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.ExportEventBus;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.util.ScreenStateMonitor;
import com.priledor.videoeditor.slideshow.activity.MyStudioActivity;
import com.google.android.gms.ads.AdView;
import com.calretor.videoeditor.tool.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏导出窗口 包括看广告模块
 * <p/>
 */
public class FullScreenExportToolsActivity extends BaseActivity {
    private String logTag = "FullScreenExportToolsActivity";
    public static FullScreenExportToolsActivity instance;
    /**
     * Index of the next tip shown by uiHandler message 1000; it wraps back to 0 once it reaches
     * tipTexts.length.
     */
    private int tipIndex = 0;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private Button cancelButton, backstageButton;
    private Context context = null;
    // 是否需要在界面出来后初始化
    private boolean pendingInit = false;
    /**
     * Created lazily on the first progress message when background export or export notification
     * is enabled, then published through VideoEditorApplication.exportNotifier; later progress,
     * stop and completion messages update the same object.
     */
    private EffectState exportNotifier = null;
    /**
     * Set by a confirmed exit request and by exportHandler's stop message 23, which then runs the
     * completion message 24 with this flag set.
     */
    private boolean stopRequested = false;
    /**
     * Gates exportHandler's progress message. It starts true for every mode except video_reverse,
     * which turns it on in startReverseEncode; completion, stop and the stop worker thread set it
     * back to false.
     */
    private boolean exporting = false;
    /**
     * Phase reported with each progress message; 0 and 1 pick the two parts of the progress scale,
     * and any other value leaves the reported progress unscaled.
     */
    private int exportState = 0;
    /**
     * Forwarded as exportvideoquality to ShareResultActivity; initViews shows the 1080p tip only
     * when this equals 3.
     */
    private int exportQuality = 1;
    /**
     * True during the 2000 ms window after a first exit request; a second request inside that
     * window stops the export.
     */
    private boolean backPressedOnce = false;

    /**
     * Tracks the screen on/off state reported by ScreenStateMonitor, starting from the assumption
     * that the screen is on.
     */
    private boolean screenOn = true;
    private boolean focusLost = false;
    private boolean hasFocus = true;

    /**
     * Share target from the launching intent. In exportHandler 0 opens ShareActivity; elsewhere 1
     * opens a result screen and the other values select a send intent for the finished file.
     */
    private int shareChannel = 0;
    /**
     * Stays -1 unless set elsewhere and is forwarded unchanged as exporttype to
     * ShareResultActivity.
     */
    private int exportType = -1;
    private String editorType = "";
    private int screenWidth;
    private int screenHeight;
    private String subtitlePath = "";
    private int exportFlags = 0;
    private WebView adWebView;
    private View webViewBackground;
    private PackageManager mPackageManager;
    /**
     * Final file of a reverse encode. It comes from trim_bundle, or is built in checkReverseSpace
     * when empty, and checkReverseSpace tests whether it exists to skip encoding.
     */
    String outputPath;
    /**
     * File the reverse encoder writes to; uiHandler moves it to outputPath on success and deletes
     * it during a stop.
     */
    String tempOutputPath;
    /**
     * Directory of tempOutputPath; checkReverseSpace may switch it to the other storage when the
     * first lacks space.
     */
    String tempDir;
    /**
     * Set by checkReverseSpace when the larger side was at least 1280 and the frame size was
     * reduced.
     */
    boolean scaledDown = false;
    /**
     * full Context
     */

    private TextView fullContextText;
    private String[] tipTexts;
    /**
     * Counts pages finished in the ad WebView. At 0 the next finished page receives the initAd
     * call; above 0 it shows the close button instead.
     */
    private int adPageCount = 0;
    private ArrayList<String> inputPaths = null;
    private String editorMode = null;
    /**
     * Path of the app's private cache directory, computed only when the ad panel is set up.
     */
    private String webCacheDir;
    private int editTypeNew = 0;
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    private String oldPath = "";

    boolean active = false;
    /**
     * True once an export has finished and the result has not yet been handed on. onResume and the
     * share-failure dialog clear it before opening ShareResultActivity, so only one of them does
     * the jump.
     */
    private boolean exportDone = false;
    /**
     * Path of the finished video, set on either completion path and used by every share branch.
     */
    private String resultPath;

    /**
     * Registered here in onCreate and unregistered in onDestroy.
     */
    private ScreenStateMonitor screenStateReceiver;

    //广告
    private AdView adView;

    /**
     * Held only between onResume and onPause; null means no lock is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);

        // context is this activity itself, which is why later code can cast it back to Activity to
        // call finish.
        context = this;
        instance = this;
        // Keeps the display on while this window is shown, alongside the screen-bright wake lock
        // taken in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 监听来自后台的导出通知
        ExportEventBus.getInstance().setHandler(exportHandler);
        // Kept as a field but not read again in this class.
        mPackageManager = getPackageManager();
        Intent mIntent = getIntent();
        editorMode = mIntent.getStringExtra("editor_type");
        // A missing editor_type becomes an empty string, which reportExportResult treats as
        // nothing to report and startReverseIfNeeded treats as no reverse.
        editorMode = editorMode != null ? editorMode : "";
        // Background export progress is accepted from the start for every mode except
        // video_reverse; that mode sets exporting itself when startReverseEncode runs.
        exporting = !editorMode.equals("video_reverse");
        //分享渠道的标识
        shareChannel = mIntent.getIntExtra("shareChannel", 0);
        // The launching intent must carry trim_bundle, because every read below dereferences it,
        // and checkReverseSpace reads the compress size from it again.
        Bundle trimBundle = mIntent.getBundleExtra("trim_bundle");
        inputPaths = trimBundle.getStringArrayList("inputPathList");
        startTime = trimBundle.getInt("startTime", 0);
        // An endTime of 0 means the whole clip: checkReverseSpace and the duration log in
        // uiHandler then use duration as the end.
        endTime = trimBundle.getInt("endTime", 0);
        duration = trimBundle.getInt("duration", 0);
        oldPath = trimBundle.getString("oldPath", "");
        editTypeNew = trimBundle.getInt("editTypeNew", 0);
        // An empty outputPath makes checkReverseSpace build an output name from oldPath, duration
        // and the range.
        outputPath = trimBundle.getString("outputPath", "");

        // 屏幕宽高
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Screen size in pixels, read from the default display before the layout is set.
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
        // 设置界面
        setContentView(R.layout.activity_fullscreen_export_tools);
        // initViews sets pendingInit, so the reverse encode is deferred until the window first
        // gains focus.
        initViews();
        screenStateReceiver = new ScreenStateMonitor(this);
        // The listener only updates screenOn; it does not pause or stop the export.
        screenStateReceiver.setListener(new ScreenStateMonitor.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                Logger.info(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.info(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same two-press confirmation as the cancel button instead of
        // closing the screen at once.
        handleExitRequest();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        Logger.info(logTag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Stored for later checks; losing focus only logs and changes nothing else.
        this.hasFocus = hasFocus;
        if (!hasFocus) {
            Logger.info(logTag, "onWindowFocusChanged-wh hasFocus == false");
        } else {
            // Runs once: initViews sets pendingInit and it is cleared here, so regaining focus
            // later does not restart the encode or reset the bar.
            if (pendingInit) {
                pendingInit = false;
                onFirstFocus();
                // Resets the bar to 0%; updateProgress turns a total of 0 into 1 so this call
                // cannot divide by zero.
                updateProgress(0, 0);
                // Starts the reverse encode only now that the window is visible, so its first
                // progress messages land on a shown layout.
                startReverseIfNeeded();
                Logger.info(logTag, "onWindowFocusChanged glWidth:");
            }
            // Cleared on every focus gain, whether or not the first-focus work ran.
            focusLost = false;
        }
    }

    private void initViews() {
        // Set first so the first onWindowFocusChanged with focus runs the deferred start, even if
        // the ad setup below returns early.
        pendingInit = true;
        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        // The bar and its label start at zero; real values arrive through updateProgress.
        progressBar.setProgress(0);

        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");

        tipsText = (TextView) findViewById(R.id.tv_export_tips);
        if (exportQuality == 3) {
            ((TextView) findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        // The backstage button is hidden here; when shown, its click opens the home screen without
        // finishing this activity, so the export keeps running.
        backstageButton.setVisibility(View.GONE);
        OnClickListener cancelOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel uses the same two-press confirmation as back.
                handleExitRequest();
            }
        };
        cancelButton.setOnClickListener(cancelOnClickListener);
        backstageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        });

        fullContextText = (TextView) findViewById(R.id.tv_full_context);
        // Tips exist only in video_reverse mode; in every other mode tipTexts stays null and the
        // rotation message does nothing.
        if (editorMode.equals("video_reverse")) {
            tipTexts = new String[4];
            tipTexts[0] = getString(R.string.reverse_text_full_context_0);
            tipTexts[1] = getString(R.string.reverse_text_full_context_1);
            tipTexts[2] = getString(R.string.reverse_text_full_context_2);
            tipTexts[3] = getString(R.string.reverse_text_full_context_3);
        }
        // Starts the 5000 ms tip loop on uiHandler; onDestroy removes it.
        startTipRotation();
        final ImageView closeView = (ImageView) findViewById(R.id.close_webview);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the count makes the page reached by goBack finish as page 0, so initAd
                // runs again on it and the close button stays hidden.
                adPageCount = 0;
                adWebView.goBack();
                closeView.setVisibility(View.GONE);
            }
        });
        adWebView = (WebView) findViewById(R.id.global_container);
        webViewBackground = findViewById(R.id.webview_bg_black);
        //判断是否满足访问条件
        boolean m_bCanAccess = (!VideoEditorApplication.isProVersion() &&
                !VideoEditorApplication.isAdsRemoved() &&
                NetworkUtil.isNetworkAvailable(context) &&
                NetworkUtil.isNetworkConnected(context) &&
                Build.VERSION.SDK_INT >= 19);
        if (m_bCanAccess) {
            adWebView.setVisibility(View.VISIBLE);
            webViewBackground.setVisibility(View.VISIBLE);

            adWebView.setVerticalScrollBarEnabled(false);
            adWebView.setHorizontalScrollBarEnabled(false);
            WebSettings mWebSettings = adWebView.getSettings();
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebSettings.setJavaScriptEnabled(true); //支持JavaScript
            mWebSettings.setDomStorageEnabled(true);//设置可以使用localStorage
            mWebSettings.setDatabaseEnabled(true);//设置可以使用数据库
            mWebSettings.setAppCacheEnabled(true); //Application Caches
            mWebSettings.setSupportZoom(true);   //支持缩放
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebSettings.setDomStorageEnabled(true);

            // App cache limit of 8 MB, given as 1024 * 1024 * 8 bytes.
            mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
            webCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setCacheMode(mWebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据。
            mWebSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
            mWebSettings.setLoadWithOverviewMode(true);
            // File access ends up disabled because this call comes after the earlier
            // setAllowFileAccess(true).
            mWebSettings.setAllowFileAccess(false);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT > 10) {
                // Removes the searchBoxJavaBridge_ object name from script access, guarded for API
                // levels above 10.
                adWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The ad page is a bundled asset; loadUrl returns before the page loads, so the client
            // set just below still receives this page's callbacks.
            adWebView.loadUrl("file:////android_asset/ad_index.html");
            adWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    Logger.debug("WebViewURLAd", "onLoadResourceurl==" + url + " + DeviceUtil.getDeviceWidth(context)");

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Logger.debug("WebViewURLAd", "onPageFinished");
                    Logger.info("cxs", "ADS_CPM_PAGEFINISHED");
                    // The black backdrop is hidden as soon as any page finishes, so it covers only
                    // the first load.
                    if (webViewBackground.getVisibility() == View.VISIBLE) {

                        webViewBackground.setVisibility(View.GONE);
                    }
                    // On page 0 the page's initAd function is called with language, app version
                    // name, version code and ad parameters, each inside single quotes; later pages
                    // show the close button instead.
                    if (adPageCount == 0) {
                        adWebView.loadUrl("javascript:initAd('" + DeviceInfo.getLanguage(context) + "', '" + DeviceInfo.getAppVersionName(context) + "','" + DeviceInfo.getAppVersionCode(context) + "','" + AdParamsUtil.getAdParams(context) + "')");
                    } else {
                        closeView.setVisibility(View.VISIBLE);
                    }
                    // Counted after the branch, so the first page sees 0 and every later page,
                    // including pages opened from links, sees a higher value.
                    adPageCount++;


                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Logger.debug("WebViewURLAd", "onPageFinished");
                    Logger.info("cxs", "ADS_CPM_RECEIVEDERROR");
                    // Any load error hides the whole ad panel and its backdrop; nothing in this
                    // client reloads it.
                    adWebView.setVisibility(View.GONE);
                    if (webViewBackground.getVisibility() == View.VISIBLE) {
                        webViewBackground.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded inside this same WebView; returning true stops the
                    // platform from opening it elsewhere, and the new page then counts as a later
                    // page.
                    view.loadUrl(url);
                    return true;//返回true
                }
            });

        }


    }

    @JavascriptInterface
    public void add(String str) {

        // Shows the text as a short toast; str + "" turns a null argument into the text null.
        Toast.makeText(context, str + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRestart() {
        Logger.info(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Logger.info(logTag, "onStart begin");
        super.onStart();

    }


    @Override
    protected void onPause() {
        Logger.info(logTag, "onPause begin");
        // Releases the lock taken in onResume; setting the field to null lets the next onResume
        // acquire a fresh one.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.info(logTag, "onResume begin");

        super.onResume();

        // Takes a screen-bright wake lock each time the activity comes forward, paired with the
        // release in onPause.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        // Reached when the user comes back after a finished export handed the file to an external
        // share target. exportDone is cleared first so the jump to ShareResultActivity happens
        // once, and this screen then finishes.
        if (exportDone == true) {
            exportDone = false;
            Intent mIntent = new Intent();
            Logger.info("PPPPP", "Jump ShareResultActivity 555");
            mIntent.setClass(context, ShareResultActivity.class);
            mIntent.putExtra("shareChannel", shareChannel);
            mIntent.putExtra("export2share", true);
            mIntent.putExtra("path", resultPath);
            mIntent.putExtra("trimOrCompress", false);
            mIntent.putExtra("exporttype", exportType);
            mIntent.putExtra("editorType", editorType);
            mIntent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(mIntent);
            ((Activity) context).finish();
            // Cleared after the hand-over; the completion path in exportHandler also reads and
            // clears this field.
            EditorState.exportPath = null;
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStop() {
        Logger.info(logTag, "onStop begin");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Logger.info(logTag, "onDestroy begin");
        Logger.debug("WebViewURLAd", "onDestroy");
        // The WebView is torn down before super.onDestroy; the field becomes null, so no WebView
        // callback may touch it after this point.
        adWebView.removeAllViews();
        adWebView.destroy();
        adWebView = null;
        active = false;
        // Drops every pending uiHandler message and Runnable, which ends the tip rotation and any
        // queued progress or completion message.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregisters the screen listener registered in onCreate.
        screenStateReceiver.unregister();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);

    }

    private void onFirstFocus() {
    }

    // 更新导出进度
    private void updateProgress(int progress, int total) {
        // Clamping comes before the zero check, so a call with total 0 first clamps any positive
        // progress to 0 and then shows 0%.
        if (progress > total) {
            progress = total;
        }
        // Replacing 0 with 1 keeps the percentage division below from throwing; a negative
        // progress is passed through unchanged.
        if (total == 0) {
            total = 1;
        }
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        // The percentage uses integer division: 150 of 100 is clamped and shows 100%, while 1 of 3
        // shows 33%.
        progressText.setText(progress * 100 / total + "%");
    }

    final int stateIdle = 0;
    final int stateWorking = 1;
    final int stateDone = 2;
    final int stateFailed = 3;
    final int stateCancelled = 4;

    private void startReverseIfNeeded() {

        // 倒放视频
        if (editorMode.equals("video_reverse")) {
            // Only video_reverse starts an encode here; other modes start nothing here and move
            // the bar only through exportHandler progress messages.
            startReverseEncode();
        }
    }

    private void handleExitRequest() {
        // Ignored while a stop is already under way, so repeated presses cannot queue a second
        // stop sequence.
        if (EditorClipActivity.isStoppingEncode) {
            return;
        }

        // The first request only warns. A thread holds backPressedOnce true for 2000 ms, and a
        // second request inside that window stops; after the window the next request warns again.
        if (!backPressedOnce) {
            ToastUtil.show(context.getResources().getString(R.string.pressagain_stopexport), -1, 1);
            new Thread() {
                public void run() {
                    backPressedOnce = true;
                    try {
                        sleep(2000);
                        backPressedOnce = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // stopRequested is set before the stop message is queued; the second check below skips
            // sending when a stop has already begun.
            stopRequested = true;

            if (EditorClipActivity.isStoppingEncode) {

            } else {
                // Message 8 runs the stop sequence in uiHandler: abort the native transcode,
                // delete the temp file and close the screen.
                uiHandler.sendEmptyMessage(8);
            }
        }
    }

    public void showAnimation(final View view) {

        float fromDegrees = Float.valueOf("0");
        float toDegrees = Float.valueOf("270");
        float pivotXValue = 0.5f;
        float pivotYValue = 0.5f;
        // Turns the view from 0 to 270 degrees about its centre; with a 10 ms duration the change
        // looks instant, and setFillAfter keeps the view at 270 degrees afterwards.
        RotateAnimation alphaAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotXValue,
                Animation.RELATIVE_TO_SELF, pivotYValue);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    private void startReverseEncode() {
        // Resets the shared progress and stop flag before a new run; uiHandler skips progress
        // updates while isStoppingEncode is true, so a stale true would freeze the bar.
        EditorClipActivity.reverseProgress = 0;
        EditorClipActivity.isStoppingEncode = false;

        // From here exportHandler progress messages are accepted for the reverse path too.
        exporting = true;

        // checkReverseSpace also fills tempDir, tempOutputPath, outputPath, scaledWidth and
        // scaledHeight, which the calls below depend on.
        int reverseSdSpace = checkReverseSpace();
        if (reverseSdSpace == 1) {
            // When both times are 0 no range was set and the whole clip is reversed; otherwise
            // only startTime to endTime. The encoder reports to uiHandler with message 5 and
            // writes tempOutputPath at the size chosen by checkReverseSpace.
            if ((startTime == 0) && (endTime == 0)) {
                Tools.reverseVideo(
                        (Activity) context,
                        uiHandler, inputPaths,
                        tempOutputPath, 0, 0,
                        1, scaledWidth,
                        scaledHeight, tempDir,
                        true);
            } else {
                Tools.reverseVideo(
                        (Activity) context,
                        uiHandler, inputPaths,
                        tempOutputPath, startTime, endTime,
                        1, scaledWidth,
                        scaledHeight, tempDir,
                        true);
            }
        } else if (reverseSdSpace == 0) {
            // The output already exists, so it is reused: message 7 goes straight to success
            // handling with outputPath and nothing is encoded.
            Logger.info("cxs", "REVERSE_ENCODE_FILE_EXIST");
            Message msg = new Message();
            msg.what = 7;
            msg.obj = outputPath;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        } else if (reverseSdSpace == 2) {
            // Not enough space, which checkReverseSpace has already reported with a toast; message
            // 9 closes this screen and any open ShareActivity.
            Logger.info("cxs", "REVERSE_ENCODE_NO_SPACE");
            Message msg = new Message();
            msg.what = 9;
            msg.obj = outputPath;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }

        } else if (reverseSdSpace == 3) {
            Logger.info("cxs", "REVERSE_ENCODE_TOO_SHORT");
        } else if (reverseSdSpace == 4) {
            // Another transcode is running; only a toast is shown and the screen stays open
            // without an encode.
            Logger.info("cxs", "REVERSE_ENCODE_TRANSCOING");
            ToastUtil.show(R.string.loading_shuffle_ad_toast);
        }
    }

    /**
     * Target frame size for the reverse encode, set by checkReverseSpace and valid only after it
     * returned 1.
     */
    int scaledWidth, scaledHeight;

    // 返回 0: 输出文件已存在, 1: 可以开始倒放, 2: 空间不足, 4: 正在转码
    private int checkReverseSpace() {
        // Starts as 2 so that both early returns for lack of space report no space without setting
        // it again.
        int bStart = 2;
        // Checked before any path work: a busy transcoder returns 4 without touching tempDir,
        // outputPath or the scaled size.
        if (!Tools.transcodeIdle) {
            bStart = 4;
        } else {
            tempDir = AppConfig.getTempDir(3);
            FileUtil.makeDirs(tempDir);
            String fileName;
            // With no outputPath the name is built from the stem of oldPath plus duration and
            // range. Example: stem clip, duration 40000, start 5000, end 20000 gives
            // clip_reversevideo_40000_5000_20000_0.mp4 in the output directory.
            if (TextUtils.isEmpty(outputPath)) {
                String path = AppConfig.getOutputDir(3);
                FileUtil.makeDirs(AppConfig.getBaseDir());
                FileUtil.makeDirs(path);
                fileName = FileUtil.getFileName(oldPath);
                fileName = FileUtil.removeExtension(fileName) + "_reversevideo_" + duration +
                        "_" + startTime + "_" + endTime + "_" + 0 + ".mp4";
                outputPath = path + fileName;
            } else {
                fileName = FileUtil.getFileName(outputPath);
            }
            // The timestamp keeps temp names of repeated runs apart; the full file name, .mp4
            // included, is kept, so the temp name ends with a second .mp4.
            tempOutputPath = tempDir + fileName + "_" + DateUtil.formatDate("yyyyMMddHHmmss") + ".mp4";
            Logger.info("REVERSE", "outFilePath:" + outputPath);
            Logger.info("REVERSE", "outFilePathTmp:" + tempOutputPath);
            Logger.info("REVERSE", "reverseTempDir:" + tempDir);

            // An output name built above depends only on source name, duration and range, so
            // reversing the same range again finds this file and returns 0 without encoding.
            if (FileUtil.isFileExist(outputPath)) {
                bStart = 0;
            } else {

                scaledDown = false;
                // The compress size is read again from the launching intent's trim_bundle, not
                // from a field.
                Bundle trimBundle = getIntent().getBundleExtra("trim_bundle");
                int compressWidth = trimBundle.getInt("compressWidth", 0);
                int compressHeight = trimBundle.getInt("compressHeight", 0);
                //长宽交换以兼容横竖屏
                scaledWidth = Math.max(compressHeight, compressWidth);
                scaledHeight = Math.min(compressHeight, compressWidth);

                // The chosen divisor is always the side that is at least 1280, so the division is
                // safe. Example: 1920x1080 gives 1280x720; 1080x1920 gives 720x1280; 1920x1088
                // gives 1280*1088/1920 = 725, rounded down to 720.
                if (scaledWidth >= 1280) {
                    //等比例压缩, 取width和height中较大者>=1280的, 再等比例压缩.

                    if (scaledWidth == compressWidth) {
                        scaledWidth = 1280;
                        scaledHeight = scaledWidth * compressHeight / compressWidth;

                        //高度取8的整数倍
                        scaledHeight = scaledHeight - scaledHeight % 8;
                    } else {
                        scaledHeight = 1280;
                        scaledWidth = scaledHeight * compressWidth / compressHeight;

                        //宽度取8的整数倍
                        scaledWidth = scaledWidth - scaledWidth % 8;
                    }

                    scaledDown = true;
                } else {
                    // Below 1280 the source size is used as is, in its own orientation, so the
                    // max/min swap above is undone.
                    scaledWidth = compressWidth;
                    scaledHeight = compressHeight;
                }
                // Size estimate in KB from the uncompressed frame area, at two thirds of a byte
                // per pixel per second. Example: 1280x720 over 10 s is 921600 * 10 * 2 / 3 =
                // 6,144,000 bytes, which is 6000 KB. When endTime is 0 the whole clip is used, so
                // the source duration stands in as the end.
                float durationSecond = ((endTime == 0 ? duration : endTime) - startTime) * 1.0f / 1000;
                float byteRate = compressHeight * compressWidth * durationSecond * 2 / 3;
                long kByteRate = (long) byteRate;
                long byteLong = kByteRate / 1024;
                int storageType = 0;
                // Storage 2 when the app uses the second storage, otherwise 1; the other storage
                // is then 3 minus this value.
                if (VideoEditorApplication.isUsingSecondStorage()) {
                    storageType = 2;
                } else {
                    storageType = 1;
                }
                // Free space on the storage the temp file would go to.
                long startSpace = Tools.getAvailableSpaceKb(storageType);
                // Both numbers are shown to the user in KB, so the value from
                // Tools.getAvailableSpaceKb is compared as KB here.
                if (byteLong > startSpace) {
                    // With a single card there is nowhere else for the temp file, so the method
                    // stops with 2 after the toast.
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        ToastUtil.show("Only one sd card~" + context.getResources().getString(R.string.noenough_space_ex) + ","
                                + context.getResources().getString(R.string.noenough_space_ex_need)
                                + " "
                                + byteLong
                                + " KB, "
                                + context.getResources().getString(R.string.noenough_space_ex_cur)
                                + " "
                                + startSpace
                                + " KB ", -1, 5000);
                        return bStart;
                    }
                    long spaceTempMoveToght;
                    int toastTipMsgId;
                    int nowSdCardTipFlag = 0;
                    // The other storage is checked: 1 maps to 2 and 2 to 1, each with its own tip
                    // text and flag value.
                    if (storageType == 1) {
                        nowSdCardTipFlag = 1;
                        spaceTempMoveToght = Tools.getAvailableSpaceKb(2);
                        toastTipMsgId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    } else {
                        nowSdCardTipFlag = 0;
                        spaceTempMoveToght = Tools.getAvailableSpaceKb(1);
                        toastTipMsgId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    // This test uses >= where the first one used >, so an exact match on the
                    // second storage still counts as too little space.
                    if (byteLong >= spaceTempMoveToght) {
                        ToastUtil.show("Have two sd card~" + context.getResources().getString(R.string.noenough_space_ex) + ","
                                + context.getResources().getString(R.string.noenough_space_ex_need)
                                + " "
                                + byteLong
                                + " KB, "
                                + context.getResources().getString(R.string.noenough_space_ex_cur)
                                + " "
                                + spaceTempMoveToght
                                + " KB ", -1, 5000);
                        return bStart;
                    }
                    // Only the temp directory moves to the other storage; outputPath stays where
                    // it was, and the later FileUtil.moveFile carries the result across.
                    tempDir = AppConfig.getTempDir(storageType == 1 ? 2 : 1);
                    FileUtil.makeDirs(tempDir);
                    // Keeps the temp file name already built and changes only its directory.
                    tempOutputPath = tempDir + new File(tempOutputPath).getName();
                    FileUtil.makeDirs(AppConfig.getBaseDir());
                    // Passes the chosen tip text and flag on to EditorActivity.handleExportResult.
                    EditorActivity.handleExportResult(context, toastTipMsgId, nowSdCardTipFlag);
                }
                // Reached both when the first storage had room and after the temp file was moved
                // to the other storage.
                bStart = 1;
            }
        }

        return bStart;
    }


    private void onExportSuccess(String outputFilePath) {
        // Called from uiHandler message 7 with the final path. It reports the mode, closes any
        // EditorActivity, then either answers a third-party request or hands the file to the
        // target picked by shareChannel.
        reportExportResult();
        Logger.info("cxs", "EXPORT_VIDEO_SUCCESS");
        Logger.info(logTag, "EXPORT_VIDEO_SUCCESS---1");
        Logger.info("cxs", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        Logger.info(logTag, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
        if (EditorActivity.instance != null) {
            EditorActivity.instance.finish();
            EditorActivity.instance = null;
        }

        // 导出成功
        resultPath = outputFilePath;
        // A pending third-party request takes priority: the result goes back through
        // GalleryVaultHelper, this screen finishes and no share channel is used.
        if (VideoEditorApplication.getInstance().thirdPartyBundle != null) {
            GalleryVaultHelper.sendResult(this, resultPath, 1, "video export ok");
            finish();
            GalleryVaultHelper.clearRequest(context);
        } else {

            // Read here for channels 3, 4, 5, 6, 7 and 11, which all dereference it; the launcher
            // must put a ResolveInfo under paramResolveInfo for those channels.
            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");

            VideoEditorApplication.getInstance().saveExportRecord(resultPath,
                    !TextUtils.isEmpty(subtitlePath), exportFlags);
            ExportRecordSaver exportRecord =
                    new ExportRecordSaver(context, new File(resultPath));
            MainActivity.loadTypeFlag = true;

            // exportDone is set before any external send is launched, so when the user returns
            // here onResume moves on to ShareResultActivity.
            exportDone = true;
            EditorState.exportPath = null;
            // Channel 1 opens MyStudioActivity with the result and oldPath and finishes this
            // screen at once.
            if (shareChannel == 1) {
                Logger.info("PPPPP", "Jump ShareResultActivity 444");
                Intent mIntent = new Intent();
                mIntent.setClass(context, MyStudioActivity.class);
                mIntent.putExtra("shareChannel", shareChannel);
                mIntent.putExtra("export2share", true);
                mIntent.putExtra("path", resultPath);
                mIntent.putExtra("exportok", true);
                mIntent.putExtra("oldPath", oldPath);
                context.startActivity(mIntent);
                ((Activity) context).finish();

            } else {

                // Channel 15 does nothing further; the screen stays open with exportDone set.
                if (shareChannel == 15) {

                } else if (shareChannel == 2) {
                    // This channel targets a fixed package and activity, and the send starts only
                    // when the result exists as a regular file.
                    if (resultPath != null) {
                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(componentName);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("video/*");

                        // 设置分享出去的文件路径
                        File file = new File(resultPath);
                        if (file != null && file.exists() && file.isFile()) {
                            intent.setType("video/*");
                            Uri u = Uri.fromFile(file);
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, u);
                            startActivity(intent);
                        }
                    }

                } else if (shareChannel == 16) {
                    // The share client is initialised from this activity's intent before sharing;
                    // shareCallback receives the share result.
                    ShareHelper.getInstance().shareClient.init(getIntent(), null);
                    ShareHelper.shareVideo(context, shareCallback, resultPath);
                } else if (shareChannel == 3) {

                    if (resultPath != null) {
                        // The target activity comes from the ResolveInfo passed in by the
                        // launcher; the file goes as a file URI once it is found to exist.
                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName name =
                                new ComponentName(activity.applicationInfo.packageName,
                                        activity.name);

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("video/*");
                        sendIntent.setComponent(name);

                        // 设置分享出去的文件路径
                        File file = new File(resultPath);
                        if (file != null && file.exists() && file.isFile()) {
                            sendIntent.setType("video/*");
                            Uri u = Uri.fromFile(file);
                            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, u);
                            startActivity(sendIntent);
                        }
                    }
                } else if (shareChannel == 4) {
                    if (resultPath != null) {
                        Intent share = new Intent();
                        ActivityInfo activity = resolveInfo.activityInfo;
                        share.setComponent(new ComponentName(
                                activity.applicationInfo.packageName, activity.name));
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("video/*");

                        // 设置分享出去的文件路径
                        File file = new File(resultPath);
                        if (file != null && file.exists() && file.isFile()) {
                            share.setType("video/*");
                            Uri u = Uri.fromFile(file);
                            share.putExtra(Intent.EXTRA_STREAM, u);
                            startActivity(share);
                        }
                    }

                } else if (shareChannel == 5) {
                    // Unlike channels 3 and 4, the file is not checked for existence; title,
                    // subject and text extras go along with the stream.
                    if (resultPath != null) {
                        Uri videoUri = Uri.fromFile(new File(resultPath));

                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName name =
                                new ComponentName(activity.applicationInfo.packageName,
                                        activity.name);

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.setComponent(name);
                        share.putExtra(Intent.EXTRA_TITLE, "Title");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(share);
                    }
                } else if (shareChannel == 6) {

                    // A MediaStore row for the file is inserted to obtain a content URI. If the
                    // insert returns null, an existing row is looked up by path, and if that also
                    // fails an error toast is shown and nothing is shared.
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.Media.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    Logger.info("cxs", "share path = " + resultPath);
                    content.put(MediaStore.Video.Media.DATA, resultPath);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri =
                            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    content);
                    if (uri == null) {
                        String vidioUri = queryVideoUri(context, resultPath);
                        if (vidioUri == null) {
                            ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                            Logger.info("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uri = Uri.parse(vidioUri);
                        }
                    }

                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name =
                            new ComponentName(activity.applicationInfo.packageName,
                                    activity.name);

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.setComponent(name);
                    share.putExtra(Intent.EXTRA_TITLE, "Title");
                    share.putExtra(Intent.EXTRA_SUBJECT,
                            "Created by SampleApp:http://app.example/free");
                    share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(share);

                } else if (shareChannel == 8) {
                    // A fixed package and activity receive a file URI; the file is not checked
                    // first.
                    Uri videoUri = Uri.fromFile(new File(resultPath));

                    ComponentName name =
                            new ComponentName("jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.setComponent(name);
                    share.putExtra(Intent.EXTRA_TITLE, "Title");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(share);

                } else if (shareChannel == 9) {
                    // Same as channel 8 with another fixed package and activity.
                    Uri videoUri = Uri.fromFile(new File(resultPath));

                    ComponentName name =
                            new ComponentName("com.whatsapp",
                                    "com.whatsapp.ContactPicker");

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.setComponent(name);
                    share.putExtra(Intent.EXTRA_TITLE, "Title");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(share);

                } else if (shareChannel == 10) {
                    // Sends with a smsto: data URI, the file name as subject and a fixed message
                    // body, with no target component set.
                    File tempFile = new File(resultPath);
                    Intent intent = new Intent(Intent.ACTION_SEND,
                            Uri.parse("smsto:"));
                    intent.putExtra("subject", tempFile.getName());
                    intent.setType("video/*");
                    intent.putExtra("body", context
                            .getResources()
                            .getString(R.string.send_to_friend_sms));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                    startActivity(intent);
                } else if (shareChannel == 11) {
                    Uri videoUri = Uri.fromFile(new File(resultPath));

                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name =
                            new ComponentName(activity.applicationInfo.packageName,
                                    activity.name);

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.setComponent(name);
                    share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(share);
                } else if (shareChannel == 13) {
                    // Same extras as channel 10 but with no data URI or component, so the platform
                    // picks the receiving app.
                    File tempFile = new File(resultPath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("subject", tempFile.getName());
                    intent.setType("video/*");
                    intent.putExtra("body", context
                            .getResources()
                            .getString(R.string.send_to_friend_sms));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                    startActivity(intent);
                } else if (shareChannel == 7) {
                    Uri videoUri = Uri.fromFile(new File(resultPath));
                    // Any target but one fixed package gets a plain file-URI send; that package
                    // goes through the MediaStore content URI, as in channel 6.
                    if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                        Logger.debug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        startActivity(share);
                    } else {
                        ContentValues content = new ContentValues(4);
                        content.put(MediaStore.Video.Media.DATE_ADDED,
                                System.currentTimeMillis() / 1000);
                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        Logger.info("cxs", "share path = " + resultPath);
                        content.put(MediaStore.Video.Media.DATA,
                                resultPath);
                        ContentResolver resolver = context.getContentResolver();
                        Uri uri =
                                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        content);
                        if (uri == null) {
                            String vidioUri = queryVideoUri(context, resultPath);
                            if (vidioUri == null) {
                                ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                                Logger.info("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            } else {
                                uri = Uri.parse(vidioUri);
                            }
                        }

                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName name =
                                new ComponentName(activity.applicationInfo.packageName,
                                        activity.name);

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.setComponent(name);
                        share.putExtra(Intent.EXTRA_TITLE, "Title");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(share);
                    }
                }
            }
        }

    }

    /**
     * Created during construction on the main thread, so its no-argument constructor binds it to
     * the main looper; the view updates below rely on that.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // Progress from Tools.reverseVideo: arg1 is done, arg2 is total and obj is a
                    // Boolean that is true on the final message.
                    int mProgress = msg.arg1;
                    int mTotal = msg.arg2;
                    boolean mSucceeded = (Boolean) msg.obj;
                    // The shared progress is stored even during a stop, but the bar is frozen once
                    // isStoppingEncode is set.
                    EditorClipActivity.reverseProgress = mProgress;
                    if (!EditorClipActivity.isStoppingEncode) {
                        updateProgress(mProgress, mTotal);
                    }
                    if (mSucceeded) {
                        if (!EditorClipActivity.isStoppingEncode) {
                            // On success the temp file is moved to outputPath and completion runs
                            // through message 7, the same path used when the output already
                            // existed.
                            FileUtil.moveFile(tempOutputPath, outputPath);

                            Message m = new Message();
                            m.what = 7;
                            m.obj = outputPath;
                            if (uiHandler != null) {
                                uiHandler.sendMessage(m);
                            }
                        }
                    }

                    break;
                case 7:
                    // Stops exportHandler from moving the bar once the result is final.
                    exporting = false;

                    String tempFinishFilePath = (String) msg.obj;
                    // Logs the output length bucket. Example: start 5000, end 0, duration 40000
                    // gives 35000 ms, which falls in the 31 to 60 second bucket; lengths above
                    // 120000 ms log nothing.
                    int durationReport = endTime == 0 ? duration : endTime;
                    int editDuration = durationReport - startTime;
                    if ((editDuration) > 0 && (editDuration) <= 30000) {
                        Logger.info("cxs", "OUTPUT_VIDEO_DURATION_1S_30S");
                    } else if ((editDuration) > 30000 && (editDuration) <= 60000) {
                        Logger.info("cxs", "OUTPUT_VIDEO_DURATION_31S_60S");
                    } else if ((editDuration) > 60000 && (editDuration) <= 90000) {
                        Logger.info("cxs", "OUTPUT_VIDEO_DURATION_61S_90S");
                    } else if ((editDuration) > 90000 && (editDuration) <= 120000) {
                        Logger.info("cxs", "OUTPUT_VIDEO_DURATION_91S_120S");
                    }
                    // Share routing runs first; the ShareActivity and TrimActivity instances are
                    // then finished and cleared.
                    onExportSuccess(tempFinishFilePath);

                    if (ShareActivity.instance != null && !ShareActivity.instance.isFinished) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    if (TrimActivity.instance != null && !TrimActivity.instance.isFinished) {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                    break;

                case 8:
                    // Stop sequence: the flag freezes progress updates and blocks further exit
                    // requests while the worker thread below waits for the transcoder.
                    EditorClipActivity.isStoppingEncode = true;
                    Logger.info("cxs", "REVERSE_TOOLS_STOP_ENCODING");
                    //show tip
                    tipsText.setText(
                            getString(R.string.editor_clip_ff_stop_encode_tip)
                                    + "..."
                    );

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Repeats the abort every 100 ms until Tools.transcodeIdle turns
                                // true; the temp file is deleted only after that.
                                while (!Tools.transcodeIdle) {
                                    Logger.info(null, "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }

                                boolean ret =
                                        FileUtil.deleteFile(tempOutputPath);

                                // Flags are reset on the worker thread, and the screen changes are
                                // posted back to uiHandler so they run on the main thread.
                                EditorClipActivity.isStoppingEncode = false;
                                exporting = false;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sets ShareActivity.exportCanceled, closes this screen
                                        // and finishes any open ShareActivity.
                                        ShareActivity.exportCanceled = true;
                                        finish();
                                        if (ShareActivity.instance != null && !ShareActivity.instance.isFinished) {
                                            ShareActivity.instance.finish();
                                        }
                                        ShareActivity.instance = null;
                                    }
                                });

                                Logger.info(null, "ReverseVideo delete file result:" + ret);
                            } catch (Exception e) {

                            }

                        }
                    }).start();
                    break;
                case 9:
                    // No-space exit: the same close-down as a stop, but without waiting for a
                    // transcoder or deleting a file.
                    ShareActivity.exportCanceled = true;
                    finish();
                    if (ShareActivity.instance != null && !ShareActivity.instance.isFinished) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    break;
                case 1000:
                    // Only video_reverse fills tipTexts. Example: with 4 tips, an index of 4 wraps
                    // to 0, so the tips cycle 0, 1, 2, 3, 0.
                    if (tipTexts == null) {
                        break;
                    }
                    if (tipIndex >= tipTexts.length) {
                        tipIndex = 0;
                    }
                    fullContextText.setText(tipTexts[tipIndex]);
                    tipIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered with ExportEventBus in onCreate and carries the background exporter's messages.
     */
    Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 52:
                    // Only logged; the error case below also sends this code.
                    Logger.info(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;
                case 22:
                    // Ignored while not exporting, so progress arriving after completion, after a
                    // stop or before a reverse starts leaves the bar alone.
                    if (!exporting) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    exportState = bundle.getInt("state");
                    int progress1 = bundle.getInt("progress");
                    Logger.info(logTag, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress1);
                    // Phase 0 fills the bar up to the rate, 80 or 95 with useHighExportRate, and
                    // phase 1 fills the rest. Example at 0.8: phase 0 with 50 shows 40, and phase
                    // 1 with 0 starts at 80.
                    float rate = 0.8f;
                    if (FxConfig.useHighExportRate == true) {
                        rate = 0.95f;
                    }
                    Logger.info(logTag, "FullScreenExportActivity rate:" + rate);
                    if (1 == exportState) {
                        progress1 = (int) (100f * rate) + (int) (progress1 * (1f - rate));
                    } else if (exportState == 0) {
                        progress1 = (int) (progress1 * rate);
                    }

                    // The mapped value, not the raw one, is recorded and shown.
                    AppStatsTracker.getInstance().recordProgress("" + progress1);
                    updateProgress(progress1, 100);
                    Logger.info(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress1);
                    if (1 == exportState) {
                    } else if (exportState == 0) {
                    }

                    // The notification item carries the mapped progress in duration and the phase
                    // text in path.
                    if (FxConfig.backgroundExport ||
                            FxConfig.exportNotification) {
                        MediaInfoBean mediaInfoBean = new MediaInfoBean();
                        mediaInfoBean.title = getResources().getString(R.string.app_name);
                        mediaInfoBean.duration = progress1;
                        mediaInfoBean.thumbnail = "";
                        mediaInfoBean.artist = "";
                        if (1 == exportState) {
                            mediaInfoBean.path = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            mediaInfoBean.path = context.getString(R.string.export_output_title);
                        }
                        // Created on the first progress message and shared through
                        // VideoEditorApplication so the same object is updated later.
                        if (exportNotifier == null) {
                            exportNotifier = new EffectState(context);
                            VideoEditorApplication.exportNotifier = exportNotifier;
                        }
                        exportNotifier.update(mediaInfoBean, false);
                    }
                    break;
                case 21:
                    // Export is ready: EditorState export mode 4 is set and the progress layout
                    // becomes visible.
                    EditorState.setExportMode(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    Logger.info("cxs", "FG_EXPORT_PREPARED");
                    break;
                case 23:
                    // A stop clears the notification and then runs the completion message 24 with
                    // stopRequested set.
                    if (exportNotifier != null) {
                        exportNotifier.update(null, true);
                    }
                    stopRequested = true;
                    exportHandler.sendEmptyMessage(24);
                    break;
                case 24: {
                    if (stopRequested) {
                        //当前执行了stop导出命令
                    }
                    // The completion notification is sent only when a notifier was created by an
                    // earlier progress message.
                    if ((FxConfig.backgroundExport ||
                            FxConfig.exportNotification) && exportNotifier != null) {
                        MediaInfoBean mediaInfoBean = new MediaInfoBean();
                        mediaInfoBean.title = getResources().getString(R.string.app_name);
                        mediaInfoBean.duration = 100;
                        mediaInfoBean.thumbnail = "";
                        mediaInfoBean.artist = "";
                        mediaInfoBean.path = getResources().getString(
                                R.string.export_output_complete);
                        mediaInfoBean.album = "activity.MyStudioActivity";
                        exportNotifier.update(mediaInfoBean, false);
                    }
                    // Clears the exporter flags so progress messages are ignored and no background
                    // export stays marked active.
                    FxConfig.exportActive = false;
                    exporting = false;
                    FxConfig.backgroundExport = false;
                    Logger.info("cxs", "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    exportDone = true;
                    // The result path comes from EditorState.exportPath, which is cleared right
                    // after the record is saved.
                    resultPath = EditorState.exportPath;
                    VideoEditorApplication.getInstance().saveExportRecord(resultPath,
                            !TextUtils.isEmpty(subtitlePath), exportFlags);
                    EditorState.exportPath = null;
                    // With a share channel set, the matching send runs and the case ends with
                    // exportDone still set for onResume; channel 0 opens ShareActivity below
                    // instead.
                    if (shareChannel != 0) {
                        if (shareChannel == 1) {
                            // Channel 1 opens ShareResultActivity directly and finishes this
                            // screen.
                            Intent mIntent = new Intent();
                            Logger.info("PPPPP", "Jump ShareResultActivity 666");
                            mIntent.setClass(context, ShareResultActivity.class);
                            mIntent.putExtra("shareChannel", shareChannel);
                            mIntent.putExtra("export2share", true);
                            mIntent.putExtra("path", resultPath);
                            mIntent.putExtra("trimOrCompress", false);
                            mIntent.putExtra("exporttype", exportType);
                            mIntent.putExtra("editorType", editorType);
                            mIntent.putExtra("exportvideoquality", exportQuality);
                            context.startActivity(mIntent);
                            ((Activity) context).finish();
                        } else if (shareChannel == 15) {

                        } else if (shareChannel == 2) {
                            if (resultPath != null) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI"));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File file = new File(resultPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 16) {
                            ShareHelper.getInstance().shareClient.init(getIntent(), null);
                            ShareHelper.shareVideo(FullScreenExportToolsActivity.this, shareCallback, resultPath);
                        } else if (shareChannel == 3) {
                            // Each branch that needs it reads the ResolveInfo from the intent; a
                            // missing extra cannot be used by these branches.
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                        activity.name);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("video/*");
                                sendIntent.setComponent(name);
                                File file = new File(resultPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    sendIntent.setType("video/*");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    startActivity(sendIntent);
                                }
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                Intent share = new Intent();
                                ActivityInfo activity = resolveInfo.activityInfo;
                                share.setComponent(new ComponentName(activity.applicationInfo.packageName,
                                        activity.name));
                                share.setAction(Intent.ACTION_SEND);
                                share.setType("video/*");
                                File file = new File(resultPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    startActivity(share);
                                }
                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (resultPath != null) {
                                Uri videoUri = Uri.fromFile(new File(resultPath));
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                        activity.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(name);
                                share.putExtra(Intent.EXTRA_TITLE, "Title");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                                startActivity(share);
                            }
                        } else if (shareChannel == 6) {
                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.Media.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            Logger.info("cxs", "share path = " + resultPath);
                            content.put(MediaStore.Video.Media.DATA, resultPath);
                            Uri uri = context.getContentResolver()
                                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                            if (uri == null) {
                                String vidioUri = queryVideoUri(context, resultPath);
                                if (vidioUri == null) {
                                    ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                                    Logger.info("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                    // break leaves the whole switch, so a failed URI lookup ends
                                    // the message with no share.
                                    break;
                                }
                                uri = Uri.parse(vidioUri);
                            }
                            ActivityInfo activity = ((ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo")).activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                    activity.name);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(name);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT,
                                    "Created by SampleApp:http://app.example/free");
                            share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(share);
                        } else if (shareChannel == 8) {
                            Uri videoUri = Uri.fromFile(new File(resultPath));
                            ComponentName name = new ComponentName("jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(name);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            share.putExtra(Intent.EXTRA_STREAM, videoUri);
                            startActivity(share);
                        } else if (shareChannel == 9) {
                            Uri videoUri = Uri.fromFile(new File(resultPath));
                            ComponentName name = new ComponentName("com.whatsapp",
                                    "com.whatsapp.ContactPicker");
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(name);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            share.putExtra(Intent.EXTRA_STREAM, videoUri);
                            startActivity(share);
                        } else if (shareChannel == 10) {
                            File tempFile = new File(resultPath);
                            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                            intent.putExtra("subject", tempFile.getName());
                            intent.setType("video/*");
                            intent.putExtra("body", context
                                    .getResources()
                                    .getString(R.string.send_to_friend_sms));
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                            startActivity(intent);
                        } else if (shareChannel == 11) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            Uri videoUri = Uri.fromFile(new File(resultPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                    activity.name);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(name);
                            share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            share.putExtra(Intent.EXTRA_STREAM, videoUri);
                            startActivity(share);
                        } else if (shareChannel == 13) {
                            File tempFile = new File(resultPath);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra("subject", tempFile.getName());
                            intent.setType("video/*");
                            intent.putExtra("body", context
                                    .getResources()
                                    .getString(R.string.send_to_friend_sms));
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                            startActivity(intent);
                        } else if (shareChannel == 7) {
                            ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            Uri videoUri = Uri.fromFile(new File(resultPath));
                            if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                Logger.debug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                                share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                                share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                        resolveInfo.activityInfo.name));
                                startActivity(share);
                                // break ends the message here; only the one fixed package falls
                                // through to the MediaStore path below.
                                break;
                            }
                            ContentValues content = new ContentValues(4);
                            content.put(MediaStore.Video.Media.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            Logger.info("cxs", "share path = " + resultPath);
                            content.put(MediaStore.Video.Media.DATA, resultPath);
                            Uri uri = context.getContentResolver()
                                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                            if (uri == null) {
                                String vidioUri = queryVideoUri(context, resultPath);
                                if (vidioUri == null) {
                                    ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                                    Logger.info("cxs", "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                }
                                uri = Uri.parse(vidioUri);
                            }
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                    activity.name);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(name);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT, "#sampleapp made with @sampleapp");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(share);
                        }
                        break;
                    }
                    // Without a share channel the result goes to ShareActivity with exporttype 4,
                    // the draft, ads and export2share extras and exportSource 0.
                    Log.e("PPPPP", "Jump ShareActivity.class 555");
                    Intent mIntent = new Intent();
                    mIntent.setClass(context, ShareActivity.class);
                    mIntent.putExtra("path", resultPath);
                    mIntent.putExtra("exporttype", "4");
                    mIntent.putExtra("isDraft", true);
                    mIntent.putExtra("enableads", true);
                    mIntent.putExtra("export2share", true);
                    mIntent.putExtra("shareChannel", shareChannel);
                    VideoEditorApplication.exportSource = 0;
                    context.startActivity(mIntent);
                    ((Activity) context).finish();
                    EditorState.exportPath = null;
                    break;
                }
                case -1:
                    // Error report: obj carries the text. When it contains MediaCodecRecorder or
                    // EncodeThread, the export_hw_encoder_err_auto_change_to_sw toast is shown,
                    // device details are gathered into a local map, and message 52 is sent, which
                    // only logs.
                    if (msg.obj != null) {
                        String errStr = (String) msg.obj;
                        Logger.info(null, "FullScreenExportActivity exInfo:" + errStr);
                        if (errStr != null && (errStr.contains("MediaCodecRecorder") || errStr.contains("EncodeThread"))) {
                            ToastUtil.show(R.string.export_hw_encoder_err_auto_change_to_sw);
                            Logger.info("cxs", "HW_ENCODER_ERR");
                            HashMap<String, String> device = new HashMap<>();
                            device.put("osVersion", DeviceInfo.getOsVersion() + " " + DeviceInfo.getSdkVersion());
                            device.put("device", DeviceInfo.getDeviceModel());
                            device.put("cpuCommand", DeviceInfo.getCpuCommand());
                            device.put("cpuName", DeviceInfo.getCpuName());
                            device.put("cpuCoreNum", "" + DeviceInfo.getCpuCoreCount());
                            device.put("romMemory", "" + FileUtil.formatSize(Tools.getTotalStorage(1), 1073741824L));
                            device.put("screenWH", DeviceInfo.getScreenWidth(FullScreenExportToolsActivity.this.context) + "*" + DeviceInfo.getScreenHeight(FullScreenExportToolsActivity.this.context));
                            exportHandler.sendEmptyMessage(52);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static String queryVideoUri(Context context, String videoPath) {
        // Looks up the MediaStore row whose DATA matches videoPath and returns its content URI as
        // a string, or null when no row matches or the query throws.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        String videoUriStr = null;
        Cursor cursor = null;

        try {
            uri = MediaStore.Video.Media.getContentUri("external");
            String[] columns = new String[] { MediaStore.Video.Media._ID };
            // The path is used as the LIKE argument as is, so it is compared as a pattern and not
            // escaped.
            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
            String[] selArgs = { videoPath };
            cursor = resolver.query(uri, columns, selection, selArgs, null);
            // moveToFirst runs before the count check; with no rows the check below returns null
            // without reading a column.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(columns[0]);
            Logger.debug("cxs", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                videoUriStr = null;
            } else {
                long ringtoneId = cursor.getLong(columnIndex);
                cursor.close();

                if (ringtoneId != -1) {
                    videoUriStr = uri.toString() + "/" + ringtoneId;
                } else {
                    videoUriStr = null;
                }
                Logger.info("cxs", "videoUriStr=" + videoUriStr);
            }
        } catch (Exception e) {
            // Any exception shows the share error toast and leaves the result null, which the
            // callers also treat as a failed lookup.
            ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            Logger.event("cxs", context, "SHARE_VIA_YOUTUBE_FAIL");
        } finally {
            // Closes the cursor whether or not the query succeeded.
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoUriStr;
    }

    private void startTipRotation() {
        // Shows the first tip at once and then reposts itself every 5000 ms until onDestroy
        // removes it from uiHandler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each tick sends message 1000 so the tip change itself runs in uiHandler's
                // switch.
                Message m = new Message();
                m.what = 1000;
                uiHandler.sendMessage(m);
                uiHandler.postDelayed(this, 5000);
            }
        });
    }

    private void reportExportResult() {
        // An empty mode returns at once. Keys are picked in order: trim, then mp3, then compress
        // or an editorType of compress_send; among the remaining modes only multi_trim and
        // video_reverse add a key, and every key maps to the same fixed value.
        if (editorMode.equals("")) {
            return;
        }
        JSONObject videoParams = new JSONObject();
        try {
            if (editorMode.equals("trim")) {
                videoParams.put("\u5feb\u901f\u526a\u5207\u5bfc\u51fa\u6210\u529f", "\u662f");
            } else if (editorMode.equals("mp3")) {
                videoParams.put("\u89c6\u9891\u8f6cMP3\u5bfc\u51fa\u6210\u529f", "\u662f");
            } else if (!editorMode.equals("compress") && !editorType.equals("compress_send")) {
                if (editorMode.equals("multi_trim")) {
                    videoParams.put("\u591a\u6bb5\u526a\u5207\u5bfc\u51fa\u6210\u529f", "\u662f");
                } else if (editorMode.equals("video_reverse")) {
                    videoParams.put("\u5012\u653e\u5bfc\u51fa\u6210\u529f", "\u662f");
                }
            } else {
                videoParams.put("\u89c6\u9891\u538b\u7f29\u5bfc\u51fa\u6210\u529f", "\u662f");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 分享结果到
    private ShareHelper.ShareHelperListener shareCallback = new ShareHelper.ShareHelperListener() {

        @Override
        public void onShareFailed() {
            // On share failure a dialog is shown; its button and its dismissal both continue to
            // ShareResultActivity with the same extras as onResume.
            DialogUtils.showDialog(
                    context,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege),
                    true,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // exportDone is cleared first, so whichever of click and dismiss runs
                            // first does the jump and the other does nothing.
                            if (exportDone == true) {
                                exportDone = false;
                                Intent mIntent = new Intent();
                                Logger.info("PPPPP", "Jump ShareResultActivity 777");
                                mIntent.setClass(context, ShareResultActivity.class);
                                mIntent.putExtra("shareChannel", shareChannel);
                                mIntent.putExtra("export2share", true);
                                mIntent.putExtra("path", resultPath);
                                mIntent.putExtra("trimOrCompress", false);
                                mIntent.putExtra("exporttype", exportType);
                                mIntent.putExtra("editorType", editorType);
                                mIntent.putExtra("exportvideoquality", exportQuality);
                                context.startActivity(mIntent);
                                ((Activity) context).finish();
                                EditorState.exportPath = null;
                            }
                        }
                    }
            ).setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs after the click too, when the dialog closes; by then exportDone is
                    // false and nothing happens twice.
                    if (exportDone == true) {
                        exportDone = false;
                        Intent mIntent = new Intent();
                        Logger.info("PPPPP", "Jump ShareResultActivity 888");
                        mIntent.setClass(context, ShareResultActivity.class);
                        mIntent.putExtra("shareChannel", shareChannel);
                        mIntent.putExtra("export2share", true);
                        mIntent.putExtra("path", resultPath);
                        mIntent.putExtra("trimOrCompress", false);
                        mIntent.putExtra("exporttype", exportType);
                        mIntent.putExtra("editorType", editorType);
                        mIntent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(mIntent);
                        ((Activity) context).finish();
                        EditorState.exportPath = null;
                    }
                }
            });
        }
    };
}
