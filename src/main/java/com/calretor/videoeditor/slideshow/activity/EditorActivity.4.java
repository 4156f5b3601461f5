package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.ads.AdUnitIds;
import com.calretor.videoeditor.event.PlaybackEvent;
import com.calretor.videoeditor.event.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.view.HorizontalListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import hl.productor.player.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public  class EditorActivity extends BaseActivity implements View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {


    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static int[] musicTitleResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static boolean allowDefaultSound = true;
    int glWidth;
    int glHeight;
    private RelativeLayout controlLayout;

    private MSeekbarNew progressSeekBar;

    private HorizontalListView themeList;
    private EffectListAdapter themeAdapter;

    private AdView adView;
    private LinearLayout adContainer;

    private PlayerEngine player;

    private EditorController previewController;

    private MediaDatabase mediaDatabase;

    Dialog loadingDialog2;
    private int exportQuality;


    boolean recordFlag;
    boolean exportInBackground;

    /**
     * Event types 6 to 9 refresh the theme list; all other types are ignored.
     */
    private class EditorEventListener implements PlaybackEventListener {

        @Override
        public void onEvent(PlaybackEvent event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }


    private String loadType;
    private boolean isCancelled;

    int actionIndex;
    ResolveInfo resolveInfo;
    private boolean hasChanges;
    private boolean audioEnabled;

    /**
     * actionIndex and info are kept in fields as well as captured by the click listener below.
     */
    private void showExportDialog(int actionIndex, ResolveInfo info) {
        resolveInfo = info;
        this.actionIndex = actionIndex;

        // warn when a video clip is larger than the resolution this device can export
        if (VideoEditorApplication.getDisplayWidth(appContext, true) * VideoEditorApplication.screenHeight >= 512 * 750
                && VideoEditorApplication.getDisplayWidth(appContext, true) * VideoEditorApplication.screenHeight < 1280 * 720) {
            // Checked only when the product of getDisplayWidth(appContext, true) and screenHeight
            // is at least 512*750 = 384000 and below 1280*720 = 921600. For a product of 540*960 =
            // 518400, a 1920x1080 video clip (2073600) warns. Only clips with mediaType 0 count,
            // and only the first oversized one warns; the dialog is still shown.
            int actualWidth = 0;
            int actualHeight = 0;
            for (MediaClip iter : mediaDatabase.getClipArray()) {
                if (iter.mediaType == 0) {
                    actualWidth =  iter.video_w_real;
                    actualHeight =   iter.video_h_real;
                    if (actualWidth * actualHeight >= VideoEditorApplication.getDisplayWidth(appContext, true) * VideoEditorApplication.screenHeight) {
                        Logger.log("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ToastUtil.show(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        } else if (VideoEditorApplication.getDisplayWidth(appContext, true) * VideoEditorApplication.screenHeight == 1280 * 720) {
            // At exactly 921600 the clip must be strictly larger than 1280*720 to warn; a 1280x720
            // clip does not.
            int actualWidth = 0;
            int actualHeight = 0;
            for (MediaClip iter : mediaDatabase.getClipArray()) {
                if (iter.mediaType == 0) {
                    actualWidth =  iter.video_w_real;
                    actualHeight =   iter.video_h_real;
                    if (actualWidth * actualHeight > 1280 * 720) {
                        Logger.log("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ToastUtil.show(R.string.export_video_resolution_limit);
                        break;
                    }//if
                }
            }
        }


        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Logger.log("EditorActivity","export btn onClick is called~ MyView.beginOutPut:"+PlayerEngine.beginOutput);
                // Ignores double taps and any click while PlayerEngine.beginOutput is set.
                if (isSecondClickTooFast() || PlayerEngine.beginOutput == true) {
                    return;
                }
                if (actionIndex != 15) {
                }

                int rewarded_flag = getSharedPreferences("REWARD_VIDEO", 0).getInt("REWARDED_FLAG", 0);
                // the remote flag is read, but video ads are always offered
                getSharedPreferences("REMOTE_SHOW_VIDEOADS", 0).getInt("REMOTE_SHOW_VIDEOADS", 1);

                Logger.logDetail("PPPPP","Ready export onClick rewarded_flag:"+rewarded_flag+",needShowVideoAds:1");
                switch (v.getId()) {
                    case R.id.ll_1080HD_mode:
                    case R.id.ll_1080HD_mode_pro: {
                        Bundle bundle_ex_1 = new Bundle();
                        FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_CLICK", bundle_ex_1);
                        // A nonzero reward flag or ad load count skips the ad step and exports
                        // straight away.
                        if (rewarded_flag != 0 || AdUnitIds.adLoadCount != 0) {
                            Bundle bundle_ex_3 = new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_EXPORT_START", bundle_ex_3);
                        } else {
                            // Reached only when there is no reward flag and adLoadCount is 0. A
                            // loaded rewarded ad is shown, but the network check below still
                            // decides: with a network the export goes on in this same click,
                            // without one the switch is left.
                            int playvideoFlag = 0;
                            if (MainActivity.rewardedVideoAd != null && MainActivity.rewardedVideoAd.isLoaded()) {
                                bundle_ex_1 = new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOW_VIDEOAD_SUCCESS", bundle_ex_1);
                                MainActivity.rewardedVideoAd.show();
                            }
                            String error_msg = "1080P:Network error~~~";
                            Log.d("PPPPP", error_msg);

                            if (isNetworkAvailable(EditorActivity.this)) {
                                bundle_ex_1 = new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOWAD_V2_LUCKY", bundle_ex_1);
                                Toast.makeText(appContext, R.string.unlock_now, Toast.LENGTH_LONG).show();
                                playvideoFlag = 1;
                            } else {
                                bundle_ex_1 = new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOWAD_V2_FAILED", bundle_ex_1);
                                Toast.makeText(appContext, R.string.network_connect_error, Toast.LENGTH_LONG).show();
                                playvideoFlag = 0;
                            }

                            if (null != loadingDialog2 && loadingDialog2.isShowing()) {
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            if (playvideoFlag != 1) {
                                break;
                            }

                            Bundle bundle_ex = new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_EXPORT_START", bundle_ex);

                        }

                        Logger.log("EditorActivity","mode_1080p_pro export btn onClick is called~");
                        Logger.log("PPPPP","OUTPUT_CLICK_1080P_QUALITY");

                        SettingsUtil.setExportQuality(appContext, 2);

                        // Three numbering schemes are kept in step: fast is quality 0, field 1,
                        // mode 1; HD is 1, 2, 2; 1080 pro is 2, 3, 3.
                        exportQuality = 3;
                        Logger.log("cxs","OUTPUT_CLICK_1080P_QUALITY_PRO");
                        SettingsUtil.setExportMode(appContext, 3);
                        //reset reward_flag
                        SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO", 0).edit();
                        editor.putInt("REWARDED_FLAG", 0);
                        editor.apply();

                        startVideoExport();
                        break;

                    }
                    case R.id.ll_HD_mode: {
                        Bundle bundle_ex_1 = new Bundle();
                        FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_CLICK", bundle_ex_1);

                        if (rewarded_flag != 0 || AdUnitIds.adLoadCount != 0) {
                            bundle_ex_1 = new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_EXPORT_START", bundle_ex_1);
                        } else {
                            // Unlike the 1080 case, showing a loaded ad leaves playvideoFlag at 0,
                            // so this click starts no export in this branch; only the no-ad,
                            // network-available path exports.
                            int playvideoFlag = 0;

                            if (MainActivity.rewardedVideoAd != null && MainActivity.rewardedVideoAd.isLoaded()) {

                                Log.d("ADMOB_DEBUG", "Videoads loaded, remote_flag==1, Show the Video Ads");
                                bundle_ex_1 = new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOW_VIDEOAD_SUCCESS", bundle_ex_1);
                                MainActivity.rewardedVideoAd.show();
                            } else {
                                String error_msg = "Network error~~~";
                                Log.d("PPPPP", error_msg);
                                if (isNetworkAvailable(EditorActivity.this)) {
                                    bundle_ex_1 = new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOWAD_V2_LUCKY", bundle_ex_1);
                                    Toast.makeText(appContext, R.string.unlock_now, Toast.LENGTH_LONG).show();
                                    playvideoFlag = 1;
                                } else {
                                    bundle_ex_1 = new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOWAD_V2_FAILED", bundle_ex_1);
                                    Toast.makeText(appContext, R.string.network_connect_error, Toast.LENGTH_LONG).show();
                                    playvideoFlag = 0;
                                }

                            }

                            if (null != loadingDialog2 && loadingDialog2.isShowing()) {
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }

                            // This path sets export mode 2 but neither calls setExportQuality nor
                            // changes exportQuality.
                            if (playvideoFlag == 1) {
                                //reset reward_flag
                                SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO", 0).edit();
                                editor.putInt("REWARDED_FLAG", 0);
                                editor.apply();
                                SettingsUtil.setExportMode(appContext, 2);
                                startVideoExport();
                            }
                            break;
                        }//need downgrade for HD


                        Logger.log("EditorActivity","mode_hd export btn onClick is called~");
                        Logger.log("PPPPP","OUTPUT_CLICK_KEEP_QUALITY");

                        SettingsUtil.setExportQuality(appContext, 1);

                        exportQuality = 2;
                        //dismiss the popup dialog when click corrsponding action.
                        if(null != loadingDialog2 && loadingDialog2.isShowing()) {
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }
                        //reset reward_flag
                        SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO", 0).edit();
                        editor.putInt("REWARDED_FLAG", 0);
                        editor.apply();
                        SettingsUtil.setExportMode(appContext, 2);

                        startVideoExport();

                        break;
                    }
                    // Fast export has no ad step and leaves the reward flag as it is.
                    case R.id.ll_fast_mode: {

                        Logger.log("EditorActivity","mode_fast export btn onClick is called~");
                        Logger.log("PPPPP","OUTPUT_CLICK_COMPRESS_QUALITY");

                        SettingsUtil.setExportQuality(appContext, 0);

                        exportQuality = 1;

                        //dismiss the popup dialog when click corrsponding action.
                        if(null != loadingDialog2 && loadingDialog2.isShowing()) {
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }

                        SettingsUtil.setExportMode(appContext, 1);
                        startVideoExport();

                        break;
                    }
                    default:
                        break;
                }
                // Runs after every case of the switch, including those that broke out without
                // starting an export, so startExport is reached on each click that passed the
                // check at the top; exportQuality then keeps whatever value an earlier click left.
                // 3 forces 1080x1920; otherwise the preset size is used only when both its sides
                // are nonzero, else the current export size stays.
                if (exportQuality == 3) {
                    FxConfig.exportWidth =1080;
                    FxConfig.exportHeight =1920;
                } else if ((FxConfig.presetExportWidth != 0 && FxConfig.presetExportHeight != 0)) {
                    FxConfig.exportWidth =FxConfig.presetExportWidth;
                    FxConfig.exportHeight = FxConfig.presetExportHeight;
                }
                startExport(actionIndex, info);


            }
        };


        String [] titles = new String[] {"","",""} ;
        // The first entry is "1080_pro" only when pro export is supported, isCancelled is set, the
        // shorter screen side is at least 1080 and the device is not low end. A 1080x2340 screen
        // passes the size test and a 720x1280 screen fails it; otherwise that slot holds an empty
        // string.
        if (FxConfig.isProExportSupported && isCancelled &&(Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) && !VideoEditorApplication.isLowEndDevice() ) {
            titles = new String[] {"1080_pro","fast","hd"};
        } else {
            titles = new String[] {"","fast","hd"};
        }

        // When promo is allowed, only the flag matching promoMode is set; the other keeps its
        // value, and any other promoMode changes nothing.
        if(DeviceUtil.isPromoAllowed(appContext)) {
            if (FxConfig.promoMode == 0) {
                FxConfig.promoTypeZeroEnabled = true;
            } else if (FxConfig.promoMode == 1) {
                FxConfig.promoTypeOneEnabled = true;
            }
        } else {
            FxConfig.promoTypeOneEnabled = false;
            FxConfig.promoTypeZeroEnabled = false;
        }//if
        Log.e("PPPPP","setVideoQualityDialogVungle FINAL");
        Log.e("PPPPP","setVideoQualityDialogVungle toggleExportVideoDialog_bottom");

        // Kept in a field so each export case can dismiss it and set it to null.
        loadingDialog2 = DialogUtils.showExportQualityDialog(this, titles, listener);

    }
    /**
     * True only when an active network exists and reports isAvailable; a null ConnectivityManager
     * or no active network gives false.
     */
    public boolean isNetworkAvailable(Activity activity)
    {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable()) {

                return true;
            }
        }
        return false;
    }



    /**
     * A new AdView is built when none exists or when useDefaultId is true. The first load uses
     * interstitialHighUnitId, and a no-fill switches to bannerUnitId. Every no-fill, including one
     * from bannerUnitId, builds another AdView.
     */
    private void initBannerAd(boolean useDefaultId) {
        if ( adView ==null || useDefaultId) {
            adView = new AdView(this);
            if (!useDefaultId) {
                Log.e("ADMOB", "Admob Banner initAdview:NEW_BANNER_HIGH_ID");
                adView.setAdUnitId(AdUnitIds.interstitialHighUnitId);
            } else {
                Log.e("ADMOB", "Admob Banner initAdview:BANNER_ADMOB_ID");
                adView.setAdUnitId(AdUnitIds.bannerUnitId);
            }
            adView.setAdSize(AdSize.BANNER);
            AdListener adListener = new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("ADMOB", "Admob Banner onAdLoaded:");
                    if (adView != null && adView.getAdUnitId() == AdUnitIds.interstitialHighUnitId) {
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
                    // 3 is the no-fill code, as the log lines above list.
                    if (errorCode == 3) {
                        Log.e("ADMOB", "Admob Banner onAdFailedToLoad: Bingo! Switch to default ID");
                        initBannerAd(true);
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
            adView.setAdListener(adListener);
            // Clears the container so the new banner replaces the old one instead of being added
            // beside it.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            adView.loadAd(new AdRequest.Builder().build());

            Log.e("ADMOB", "Admob Banner addView and loadAd");
        }
    }



    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Bundle bundle_1;

        switch (item.getItemId()) {


            case R.id.simplemode:
                bundle_1 = new Bundle();
                FirebaseAnalytics.getInstance(this).logEvent("MUSIC_SIMPLEMODE_CLICK", bundle_1);
                enterSimpleMode();


                return false;
            case R.id.timelinemode:
                bundle_1 = new Bundle();
                FirebaseAnalytics.getInstance(this).logEvent("MUSIC_TIMELINEMODE_CLICK", bundle_1);
                Logger.logEvent("cxs", this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
                // Marks the project as changed and turns off the default sound before the music
                // screen opens.
                hasChanges = true;
                allowDefaultSound = false;
                Logger.log("cxs","toolbox_music");

                Intent intent = new Intent(appContext, ConfigMusicActivity.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("serializableImgData", mediaDatabase);
                intent.putExtra("load_type", loadType);
                intent.putExtra("musicset_video", 50);
                intent.putExtra("musicset_voice", 50);

                // The current render time, and the clip index found from it, let the music screen
                // start at the same position.
                float currentRenderTime1 = player.getRenderTime();

                intent.putExtra("editorRenderTime", currentRenderTime1);
                intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(currentRenderTime1));
                intent.putExtra("glWidthEditor", glWidth);
                intent.putExtra("glHeightEditor", glHeight);
                intent.putExtras(bundle);

                // Request code 2 identifies this screen's result when it returns.
                startActivityForResult(intent, 2);

                return false;

            default:
                return false;
        }
    }


}
