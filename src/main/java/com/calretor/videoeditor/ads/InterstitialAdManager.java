/*
 * Keeps one interstitial ad in static fields and loads it either in the background or for
 * immediate display behind a short spinner. loadAds records the mode and either starts a request
 * or, when an ad is already loaded and the mode is 1, opens the dialog. The listener updates
 * loadStatus and adDisplayed on load, close and failure, and starts a new background load after a
 * close. When a mode 1 ad loads while MainActivity.resumedFlag is true, showLoadingDialog waits
 * 1.5 seconds on a worker thread and posts to the handler, which dismisses the dialog and calls
 * displayInterstitial. All state is static, so every caller shares it, and createInterstitial must
 * run before any load.
 */
package com.calretor.videoeditor.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    /**
     * Used for the dialog and the preferences; ProgressDialog.show needs a context that can host a
     * window, such as an Activity.
     */
    private static Context context;
    private static boolean canShowAd = true;
    private static InterstitialAd interstitial = null;
    private static InterstitialAdManager instance = null;
    /**
     * True from when the ad opens or is shown until it closes or fails; while true, loadAds does
     * nothing.
     */
    private static boolean adDisplayed = false;
    private static ProgressDialog progressDialog;

    private static int loadMode = 0;    // 0: background, 1: display
    private static int loadStatus = 0;  //0: is not loading, 1: is loading, 2: is success
    /**
     * A Handler built with no Looper argument binds to the thread that initializes this class, so
     * that thread needs a Looper and the dialog dismissal and display run on it.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.e("ADMOB", "Admob handleMessage test try catch");
            try {
                // Acts only if the dialog is still showing; any exception from dismissing or
                // showing is logged and dropped.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    displayInterstitial();
                    Log.e("ADMOB", "Admob handleMessage displayInterstitial");
                }
            } catch (Exception e) {
                Log.e("ADMOB", "Exception " + e);
            }

        }
    };
    private static SharedPreferences prefs = null;

    /**
     * Only ensures an interstitial on the primary id exists; the context is stored only when a new
     * ad object is actually built.
     */
    public InterstitialAdManager(Context context) {
        super();
        createInterstitial(context, false);
    }

    /**
     * The context passed on later calls is ignored once the instance exists; updateContext
     * replaces the stored one.
     */
    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(context);
        }
        return instance;
    }

    public static void updateContext(Context context1) {
        Log.e("ADMOB", "Admob updateContext");
        context = context1;
    }

    /**
     * Builds a new ad when none exists or when the default id is requested; otherwise it returns
     * without change, keeping the current ad and listener.
     */
    public static void createInterstitial(Context context1, boolean useDefaultID) {
        if (interstitial == null || useDefaultID) {
            Log.e("ADMOB", "Admob new InterstitialAd()");

            interstitial = new InterstitialAd(context1);
            if (!useDefaultID) {
                Log.e("ADMOB", "Admob new InterstitialAd() load High Ad");
                interstitial.setAdUnitId(AdUnitIds.interstitialPrimaryUnitId);
            } else {
                Log.e("ADMOB", "Admob new InterstitialAd() load default Ad");
                interstitial.setAdUnitId(AdUnitIds.interstitialDefaultUnitId);
            }
            context = context1;
            // The listener captures useDefaultID, so the switch to the default id on no-fill can
            // happen only for an ad on the primary id.
            AdListener listener = new AdListener() {

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    Log.e("ADMOB", "Admob onAdLoaded!:loadMode:" + loadMode);
                    Log.e("ADMOB", "Admob onAdLoaded!:isInAdActivity:" + MainActivity.resumedFlag);
                    Log.e("ADMOB", "Admob onAdLoaded!:needLoadInterstitialAd:" + MainActivity.adFlag);

                    if (interstitial != null && interstitial.getAdUnitId() == AdUnitIds.interstitialPrimaryUnitId) {
                    }

                    // In display mode the spinner opens only if the main activity is resumed;
                    // otherwise this display is dropped and a background load starts.
                    if (loadMode == 1) {
                        if (MainActivity.resumedFlag) {
                            showLoadingDialog();
                        } else {
                            Log.e("ADMOB", "skip this ad display!");
                            setAdDisplayed(false);
                            setLoadStatus(0);
                            reloadAd();
                            Log.e("ADMOB", "onAdLoaded set needLoadInterstitialAd false");
                            MainActivity.adFlag = false;
                        }
                    }
                    setLoadStatus(2);

                }

                // An interstitial is shown once, so on close the flags are cleared and a fresh
                // background load begins.
                @Override
                public void onAdClosed() {
                    Log.e("ADMOB", "onAdClosed");
                    super.onAdClosed();
                    setAdDisplayed(false);
                    setLoadStatus(0);
                    reloadAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    Log.e("ADMOB", "Admob onAdFailedToLoad:" + errorCode);
                    Log.e("ADMOB", "Admob ERROR_CODE_INTERNAL_ERROR is 0");
                    Log.e("ADMOB", "Admob ERROR_CODE_INVALID_REQUEST is 1");
                    Log.e("ADMOB", "Admob ERROR_CODE_NETWORK_ERROR is 2");
                    Log.e("ADMOB", "Admob ERROR_CODE_NO_FILL is 3");
                    super.onAdFailedToLoad(errorCode);
                    setAdDisplayed(false);
                    setLoadStatus(0);

                    // Only code 3, no fill according to the log lines above, switches from the
                    // primary to the default unit ID, once. After any other error, or no fill of
                    // the default unit too, the status stays 0 until the next loadAds call.
                    if (errorCode == 3 && !useDefaultID) {
                        Log.e("ADMOB", "Admob onAdFailedToLoad: Bingo! Switch to default ID");
                        // Replaces the ad object with one on the default id and a listener whose
                        // useDefaultID is true, so a second no-fill ends the fallback.
                        createInterstitial(context, true);
                        reloadDefaultAd();
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    setAdDisplayed(true);
                }

                // Set when the user leaves the app from the ad; displayInterstitial sets it back
                // to true after a show.
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    canShowAd = false;
                }
            };

            interstitial.setAdListener(listener);
            Log.e("ADMOB", "Admob new InterstitialAd() setAdListener");
        }
    }

    /**
     * Background reload: the status becomes 1 and loadMode is reset to 0, so the loaded ad is not
     * displayed automatically.
     */
    private static void reloadAd() {
        Log.e("ADMOB", "reLoad Ad");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        setLoadStatus(1);
        interstitial.loadAd(adRequest);
        Log.e("ADMOB", "try to load admob again");
        loadMode = 0;
    }

    /**
     * Unlike reloadAd, it keeps loadMode, so a mode 1 request that fell back to the default id
     * still opens the spinner when that ad loads.
     */
    private static void reloadDefaultAd() {
        Log.e("ADMOB", "reLoad Ad");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        setLoadStatus(1);
        interstitial.loadAd(adRequest);
        Log.e("ADMOB", "try to load admob again");
    }

    private static void setAdDisplayed(boolean flag) {
        adDisplayed = flag;
    }

    /**
     * Mode 0 preloads and mode 1 displays once ready. The mode is stored even while a request is
     * in flight, so loadAds(1) during a background load makes that load display when it arrives.
     */
    public void loadAds(int mode) {
        Log.e("ADMOB", "loadAds：" + adDisplayed);
        if (!adDisplayed) {
            setLoadMode(mode);
            if (loadStatus != 1) {
                // If the status is not 1 but no ad is loaded, for example after one was shown, a
                // new request starts instead.
                if (isAdLoaded()) {
                    if (mode == 1) {
                        showLoadingDialog();
                    }
                } else {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0")
                            .addTestDevice("0435CE93DE35CA05C2A03369E01858F3")
                            .addTestDevice("C3C4018433C38479DF6562908DB9A97E")
                            .build();
                    setLoadStatus(1);
                    interstitial.loadAd(adRequest);
                    Log.e("ADMOB", "interstitial.loadAd start");
                }
            }
        }
    }

    private static void showLoadingDialog() {
        Log.e("ADMOB", "do this ad display!");
        // Not cancelable, so the spinner stays until the handler dismisses it after the delay.
        progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), true, false);
        Log.e("ADMOB", "showing dialog");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Saves the current time under last_displayads_time before checking readiness, so the time is
     * stored even when no ad is shown; the computed duration is only logged.
     */
    private static void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        Log.e("ADMOB", "displayInterstitial admob");

        prefs = context.getSharedPreferences("last_displayads_time", Context.MODE_PRIVATE);
        long last_time = prefs.getLong("last_displayads_time", 0);
        long current_time = System.currentTimeMillis();

        long duration = current_time - last_time;
        Log.e("ADMOB", "last_displayads_time:" + last_time);
        Log.e("ADMOB", "current_time:" + current_time);
        Log.e("ADMOB", "duration:" + duration);

        Log.e("ADMOB", "displayInterstitial shouldDisplay is true!!!");
        prefs = context.getSharedPreferences(
                "last_displayads_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putLong("last_displayads_time", current_time);
        prefsPrivateEditor.commit();
        Log.e("ADMOB", "save current_time:" + current_time);

        // adDisplayed is set right after show, so a second message cannot show the ad again before
        // onAdOpened arrives.
        if (!adDisplayed && interstitial.isLoaded()) {
            Log.e("ADMOB", "show admob now!");
            interstitial.show();
            Log.e("ADMOB", "set needLoadInterstitialAd false");
            MainActivity.adFlag = false;

            setAdDisplayed(true);
            canShowAd = true;
        }
    }

    private void setLoadMode(int mode) {
        loadMode = mode;
    }

    private static void setLoadStatus(int status) {
        loadStatus = status;
    }


    /**
     * False until createInterstitial has built an ad object.
     */
    public static boolean isAdLoaded() {
        return (interstitial != null) ? interstitial.isLoaded() : false;
    }
}
