package com.calretor.videoeditor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.ExportHelper;
import com.calretor.videoeditor.helper.FxFilterSettings;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.FxU3DEntity;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.model.FxResources.EffectMode;
import com.calretor.videoeditor.model.FxResources.FxAutoType;
import com.calretor.videoeditor.model.ProStatus;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.view.panel.ToolboxPanel;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.engine.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.HashMap;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 视频编辑类，主要包含各种编辑功能区域；
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    public static int editorMode;
    public static Context appContext = null;
    public static int[] batchLabelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static Intent launchIntent = null;
    public static int canvasWidth = 0;
    public static boolean autoPlayEnabled = true;

    private RelativeLayout toolContainer;
    private RadioGroup toolboxGroup;
    private RelativeLayout previewLayout;
    private RadioButton fullModeRadio;
    private ToolboxPanel dialogManager;
    private RadioButton editButton;
    private RadioButton addMaterialRadio;

    private PlayerEngine playerEngine;
    private EditorController clipIndexResolver;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;

    private int exportQuality;

    final Handler uiHandler;

    private boolean isExportingToShare;
    private boolean isReceiverRegistered;
    int currentState;
    private boolean glSizeKnown;

    TextView exportProgressText;

    private class PlaybackStateListener implements PlaybackEventListener {
        @Override
        public void onPlaybackEvent(PlaybackEvent event) {
            switch (event.getType()) {
                // Event types 6 to 9 refresh the theme list. All other playback events are
                // ignored.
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

    private void showExportDialog2() {
        Logger.info("showExportDialog", "showExportDialog---44444");
        Tools.initExport();
        if (mediaDatabase.isVideosMute) {// 去掉原声
            Logger.info("cxs", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            Logger.info("cxs", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        // Export continues only when the project has a convert type, a speed change or a reversed
        // first clip. Otherwise the export_info toast is shown and nothing is exported.
        if (!(mediaDatabase.getConvertType() != -1 || mediaDatabase.getClipArray().get(0).ffVideoRate != 0 || mediaDatabase.getClipArray().get(0).isVideoReverse)) {
            ToastUtil.showRes(getResources().getString(R.string.export_info), -1, 1);
            return;
        }
        // 单视频直出优化
        if (ShareActivity.instance != null) {
            if (!ShareActivity.instance.isClosed) {
                ShareActivity.instance.finish();
            }
        }

        // The quick path needs exactly one clip and that clip must be a video. A camera clip
        // qualifies only when voice or sound has been added. Every other project falls through to
        // the full render with export type 4.
        if (mediaDatabase.getClipArray().size() == 1 && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                && (!mediaDatabase.getCurrentClip().isCameraClip || mediaDatabase.getCurrentClip().isCameraClip
                && (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0 || mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0))) {
            ArrayList<TextEntity> textList21 = mediaDatabase.getTextList();
            ArrayList<FxStickerEntity> stickerList21 = mediaDatabase.getStickerList();
            ArrayList<FxStickerEntity> drawStickerList21 = mediaDatabase.getDrawStickerList();
            ArrayList<FxStickerEntity> waterMarkStickerList21 = mediaDatabase.getWaterMarkStickerList();
            FxTitleEntity title_old = mediaDatabase.getTitleEntity();
            FxThemeEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
            ArrayList<FxU3DEntity> fxU3DEntityList = mediaDatabase.getFxU3DEntityList();
            MediaClip clip = mediaDatabase.getClipArray().get(0);
            // 没有任何需要渲染的内容时才直出
            if (!mediaDatabase.squareModeEnabled && (mediaDatabase.videoMode != 1 || clip.getWidthReal() == clip.getHeightReal())
                    && !mediaDatabase.isEditorClip
                    && (fxThemeU3DEntity == null || fxThemeU3DEntity.fxThemeId == 0)
                    && (title_old == null || title_old.fxThemeId == 0)
                    && (fxU3DEntityList == null || fxU3DEntityList.size() == 0)
                    && (textList21 == null || textList21.size() == 0)
                    && (stickerList21 == null || stickerList21.size() == 0)
                    && (mediaDatabase.getGifStickerList() == null || mediaDatabase.getGifStickerList().size() == 0)
                    && (drawStickerList21 == null || drawStickerList21.size() == 0)
                    && !ProStatus.getInstance().isPro()
                    && (waterMarkStickerList21 == null || waterMarkStickerList21.size() == 0)
                    && (clip.fxFilterEntity == null || clip.fxFilterEntity.filterId == -1)
                    && mediaDatabase.getOutputQuality() == 1) {
                long fileSize = FileUtil.getFileSize(clip.path);
                boolean isFFVoice = false;
                if (clip.ffVideoRate != 0
                        && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)
                        && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)) {
                    // 去掉转点后的视频长度
                    int displayVideoLength;
                    if (clip.endTime == 0) {
                        displayVideoLength = clip.duration;
                    } else {
                        displayVideoLength = clip.endTime;
                    }
                    displayVideoLength = displayVideoLength - clip.startTime;

                    // The speed-change copy is used only for an untrimmed clip with no added music
                    // or voice, and only when the original sound is kept. A trimmed or muted clip
                    // uses the quick copy branch instead.
                    if (displayVideoLength == clip.duration) {
                        // 是否去掉原声
                        if (!mediaDatabase.isVideosMute) {
                            isFFVoice = true;
                        }
                    }
                }
                boolean isVideoReverse = false;

                // Reverse is checked only when the speed-change path was not chosen, so at most
                // one of the two flags is true. Reverse also requires an untrimmed clip with no
                // added audio.
                if (!isFFVoice) {
                    if (clip.isVideoReverse
                            && (mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0)
                            && (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size() <= 0)) {
                        // 去掉转点后的视频长度
                        int displayVideoLength;
                        if (clip.endTime == 0) {
                            displayVideoLength = clip.duration;
                        } else {
                            displayVideoLength = clip.endTime;
                        }
                        displayVideoLength = displayVideoLength - clip.startTime;
                        if (displayVideoLength == clip.duration) {
                            isVideoReverse = true;
                        }
                    }
                }
                long videoSize;
                if (!isFFVoice && !isVideoReverse) {
                    // Estimated output size in bytes: the kept span's share of the source, doubled
                    // for headroom. For example, a 10000 ms clip of 50 MB trimmed to 2000..6000
                    // gives 4000 * 100 MB / 10000 = 40 MB. An untrimmed clip whose endTime is 0
                    // with startTime 0 gives 0 here, so the fallback below reserves twice the
                    // whole file.
                    videoSize = (long) (((float) (clip.endTime - clip.startTime)) * (2 * fileSize) / clip.duration);
                    if (videoSize == 0) {
                        videoSize = 2 * fileSize;
                    }
                } else {
                    videoSize = fileSize;
                }
                // Both videoSize and the free space below are in KB from here on.
                videoSize = videoSize / 1024;// KB
                int storage = VideoEditorApplication.isSecondaryStorage() ? 2 : 1;
                long availableStorage = Tools.getFreeSpaceKb(storage);// 单位Kb

                Tools.logStorageInfo(availableStorage, videoSize, 0, 0, fileSize / 1024);

                // Not enough room on the current storage. With one card the export stops. With two
                // cards the other storage is checked, and if it has room the export switches to
                // it.
                if (videoSize > availableStorage) {
                    boolean isDoubleSdCards = VideoEditorApplication.hasTwoSdCards;
                    if (!isDoubleSdCards) {
                        ToastUtil.showRes("Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + videoSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableStorage + " KB ", -1, 5000);
                        return;
                    }

                    long availableStorage1;
                    int tipMsgId;
                    int storageGotoCoinfig;
                    // Storage 1 is the primary location, so the secondary one (2) is checked, and
                    // storageGotoCoinfig 1 turns on external export. Storage 2 maps the other way.
                    if (storage == 1) {
                        availableStorage1 = Tools.getFreeSpaceKb(2);
                        tipMsgId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        storageGotoCoinfig = 1;
                    } else {
                        availableStorage1 = Tools.getFreeSpaceKb(1);
                        tipMsgId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        storageGotoCoinfig = 0;
                    }

                    // This check uses >= while the first check uses >, so an exact fit is accepted
                    // only on the original storage.
                    if (videoSize >= availableStorage1) {
                        ToastUtil.showRes("Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + videoSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableStorage1 + " KB ", -1, 5000);
                        return;
                    } else {
                        switchStorageAndWarn(this, tipMsgId, storageGotoCoinfig);
                    }
                }

                if (!isFFVoice && !isVideoReverse) {
                    int soundListSize = 0;
                    if (mediaDatabase.getSoundList() != null) {
                        soundListSize = mediaDatabase.getSoundList().size();
                    }

                    int voiceListSize = 0;
                    if (mediaDatabase.getClipArray().get(0).getVoiceList() != null) {
                        voiceListSize = mediaDatabase.getClipArray().get(0).getVoiceList().size();
                    }

                    if (soundListSize > 0 && voiceListSize == 0) {
                        Logger.info("cxs", "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
                    } else if (soundListSize == 0 && voiceListSize > 0) {
                        Logger.info("cxs", "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
                    } else if (soundListSize > 0 && voiceListSize > 0) {
                        Logger.info("cxs", "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
                    } else if (soundListSize == 0 && voiceListSize == 0) {
                        Logger.info("cxs", "OUTPUT_QUICK_ONLY_ONE_VIDEO");
                    }

                    // 直出时设置视频输出的宽高和导入的视频宽高相同
                    mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0).getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());

                    ToastUtil.showRes(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
                    // Export type 0 marks the plain quick copy and type 2 marks the speed or
                    // reverse copy. The full render below uses type 4.
                    EditorState.setExportType(0);
                } else {
                    EditorState.setExportType(2);
                    switch (clip.ffVideoRate) {
                        case 1:
                            Logger.info("cxs", "FF_EXPORT_1_4X");
                            break;
                        case 2:
                            Logger.info("cxs", "FF_EXPORT_1_2X");
                            break;
                        case 3:
                            Logger.info("cxs", "FF_EXPORT_2X");
                            break;
                        case 4:
                            Logger.info("cxs", "FF_EXPORT_4X");
                            break;
                        default:
                            break;
                    }
                }

                // These static flags must be set before message 20 is posted, because the handler
                // runs after this method returns and reads them then.
                PlayerEngine.outputMode = true;
                PlayerEngine.directOutput = true;
                FxConfig.isOutputting = true;

                Logger.info("EditorActivity", "Set MyView.outPutMode----1 = " + PlayerEngine.outputMode);
                Message msg = new Message();
                msg.what = 20;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        EditorState.setExportType(4);
        ArrayList<MediaClip> tmpMediaClipArray = mediaDatabase.getClipArray();
        boolean isTooBigVideoFlag = false;
        for (MediaClip mediaClip : tmpMediaClipArray) {
            // 视频分辨率大于支持的最大分辨率
            if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE && mediaClip.getHeightReal() * mediaClip.getWidthReal() > FxConfig.maxHeight * FxConfig.maxWidth) {
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("videowh", mediaClip.getWidthReal() + "*" + mediaClip.getHeightReal());
                map2.put("rotation", "" + mediaClip.getVideoRotation());
                map2.put("maxwh", FxConfig.maxWidth + "*" + FxConfig.maxHeight);
                map2.put("appver", DeviceInfo.getAppVersion(appContext));
                map2.put("os:", DeviceInfo.getOsVersion());
                map2.put("cpuname", DeviceInfo.getCpuName());
                map2.put("model", DeviceInfo.getModel());
                map2.put("androidid", DeviceInfo.getAndroidId(appContext));
                isTooBigVideoFlag = true;
                break;
            }
        }
        if (isTooBigVideoFlag) {
            ToastUtil.showRes(getResources().getString(R.string.too_big_video), -1, 1);
            return;
        }
        // The quality is applied only on the full render path. The quick paths return earlier and
        // never reach this line.
        PlayerEngine.setExportQuality(exportQuality);
        Logger.info("EditorActivity", "showExportDialog---33333");
        Message msg = new Message();
        msg.what = 20;
        uiHandler.sendMessage(msg);
    }

    /**
     * sd卡空间不足切换取消分区
     */
    public static void switchStorageAndWarn(Context context, int tipMsgId, int storageGotoCoinfig) {
        boolean mIsRealExportExternalStorage = storageGotoCoinfig == 1;
        // The output path is refreshed right after the flag changes, so the export that follows
        // writes to the newly chosen storage.
        VideoEditorApplication.setExportToExternal(mIsRealExportExternalStorage);
        VideoEditorApplication.getInstance().refreshOutputPath();
        ToastUtil.show(tipMsgId, -1, 6000);
    }

    @Override
    public void onBackPressed() {
        // An export in progress takes priority. Back cancels it, closes the screen and clears the
        // export state.
        if (VideoEditorApplication.getInstance().exportTask != null) {
            ExportHelper.onExportEvent(this, null, 0, "video export cancel");
            this.finish();
            ExportHelper.clearExport(appContext);
        } else if (dialogManager != null && dialogManager.isShowing() && dialogManager.isSubPanelShowing()) {
            dialogManager.hideSubPanel();
            if (editButton.isChecked()) {
                toolboxGroup.check(R.id.toolbox_edit);
            } else if (addMaterialRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_setting);
            } else if (fullModeRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_theme);
            }

        } else if (dialogManager != null && dialogManager.isShowing()) {
            remove(null);
        } else if (!this.isFinishing()) {
            // The draft is saved on a worker thread so the UI thread is not blocked while leaving.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase, true);
                }
            };
            thread.start();

            // This flag is raised only when the previous load type was not the mixed image/video
            // picker.
            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.loadTypeFlag = true;
            }

            Intent intent = new Intent();
            intent.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");
            intent.putExtras(bundle);
            // Request code 4 identifies this return from the clip chooser.
            EditorOldActivity.this.startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private void updatePlaybackState(int state) {
        if (clipIndexResolver != null)
            clipIndexResolver.onPlayStateChanged(state);
        if (playerEngine != null)
            playerEngine.setPlayState(state);

        if (currentClip != null && playerEngine != null && clipIndexResolver != null) {
            switch (state) {
                // State 4 shows the preview and, when allowed, starts playback from the beginning
                // on clip 0. This needs glSizeKnown and no share export in progress.
                case 4:
                    previewLayout.setVisibility(View.VISIBLE);
                    if (autoPlayEnabled && !isExportingToShare && glSizeKnown && !playerEngine.isPlaying()) {
                        playerEngine.play();
                        playerEngine.setProgress(0f);
                        selectClip(0, false);
                        togglePlayback(playerEngine.isPlaying(), false);
                    }
                    // The flag is reset after every ready state. A false value set by
                    // applyFxFilter therefore skips only one automatic restart.
                    autoPlayEnabled = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换滤镜特效
     */
    public void applyFxFilter(int effectMode, EffectMode effectMode2, boolean isTheme, boolean overwrite) {

        if (effectMode2 == EffectMode.SET_ONE_SELECT_VALUES) {
            FxFilterSettings settings = new FxFilterSettings();
            // 应用指定的模板
            settings.index = effectMode;
            settings.startTime = 0.0F;
            // 1E10 seconds acts as an end time that no clip reaches, so the filter covers the
            // whole clip.
            settings.endTime = 1E10F;
            settings.filterId = FxResources.getFilterId(effectMode);
            settings.isTheme = isTheme;
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null)
                    return;
            }
            currentClip.setFxFilter(settings);
            autoPlayEnabled = false;
            mediaDatabase.setFX_CURRENT_VALUES(settings.filterId);

        } else if (effectMode2 == EffectMode.SET_ALL_AUTO_VALUES) {// 批量修改特效，点击随机
            int size = mediaDatabase.getClipArray().size();
            // The array has one value per clip, so the loop below must not run past the clip count
            // that was read here.
            int[] autoValues = FxResources.getAutoValues(size, FxAutoType.FX_AUTO, isTheme);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);

                boolean setAll = true;
                // When a theme is applied without overwrite, clips that already have a filter
                // (index > -1) keep it. All other clips get a random value.
                if (isTheme && !overwrite) {
                    if (clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1) {
                        setAll = false;
                    }
                }
                if (setAll) {
                    Logger.debug("autoValues by FX", "" + autoValues[i]);
                    FxFilterSettings filterSettings = new FxFilterSettings();
                    filterSettings.index = autoValues[i];
                    // Start and end are in seconds, derived from millisecond offsets. The offset
                    // is an int divided by 1000 before it becomes a float, so fractions of a
                    // second are dropped.
                    filterSettings.startTime = getClipOffset(i) / 1000;
                    filterSettings.endTime = filterSettings.startTime + (mediaDatabase.getCurrentClip()).duration / 1000;
                    filterSettings.filterId = FxResources.getFilterId(autoValues[i]);
                    filterSettings.isTheme = isTheme;
                    clip.setFxFilter(filterSettings);
                }
            }

        } else if (effectMode2 == EffectMode.SET_ALL_SELECT_VALUES) {
            FxFilterSettings settings = new FxFilterSettings();
            // 应用指定的模板
            settings.index = effectMode;
            settings.startTime = 0.0F;
            settings.endTime = 1E10F;
            settings.isTheme = isTheme;
            if (isTheme) {
                // For a theme, effectMode is used directly as the filter id. Otherwise it is an
                // index that is mapped to an id.
                settings.filterId = effectMode;
            } else {
                settings.filterId = FxResources.getFilterId(effectMode);
            }
            ArrayList<MediaClip> arrayList = mediaDatabase.getClipArray();
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    MediaClip clip = mediaDatabase.getClipArray().get(i);
                    boolean setAll = true;
                    if (isTheme && !overwrite) {
                        if (clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1) {
                            setAll = false;
                        }
                    }
                    if (setAll) {
                        clip.setFxFilter(settings);
                    }
                }
            }

        } else if (effectMode2 == EffectMode.SET_ALL_NULL) {
            FxFilterSettings filterSettings = new FxFilterSettings();
            filterSettings.index = 0;
            filterSettings.filterId = FxResources.getFilterId(0);
            filterSettings.startTime = 0.0F;
            filterSettings.endTime = 1E10F;
            filterSettings.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(filterSettings);
            }

            // -1 records that no filter is currently selected, while each clip is given index 0.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        mediaDatabase.setmFilterMode(effectMode);// 选择的系统filter

        // Only a manual filter change restarts the preview. Playback resets to progress 0 at the
        // first clip's trim start, and then the project is saved. Theme changes skip this step.
        if (!isTheme) {
            if (playerEngine.isPlaying()) {
                playerEngine.pause();
                playerEngine.reset();
                pauseAllServices();
            }
            playerEngine.setProgress(0f);
            playerEngine.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
            // The flag is set before message 10 is posted, so it is already true when the handler
            // reads it.
            isReceiverRegistered = true;
            Message msg = uiHandler.obtainMessage(10);
            uiHandler.sendMessage(msg);

            saveProject();
        }
    }

    /**
     * Start time in ms of clip index, as the sum of all earlier clip durations. With durations
     * 3000 and 5000, index 2 gives 8000 and index 0 gives 0.
     */
    private int getClipOffset(int index) {
        int time = 0;
        if (index != 0) {
            for (int i = 0; i < index; i++) {
                time += mediaDatabase.getClip(i).duration;
            }
        }
        return time;
    }

    private void applyBackgroundTheme(FxThemeEntity fxThemeEntity) {
        // With no theme, black (type 2) is forced unless adaptive background is on.
        if (fxThemeEntity == null) {
            if (!FxConfig.adaptiveBackground) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundType = 2;// 默认背景是黑色
                FxConfig.backgroundColor = Color.BLACK;
                SettingsUtil.saveBackgroundType(appContext, FxConfig.backgroundType);
            }
        } else {
            if (!FxConfig.adaptiveBackground) {
                mediaDatabase.background_color = fxThemeEntity.backgroundColor;
                FxConfig.backgroundType = fxThemeEntity.backgroundColor;
                FxConfig.adaptiveBackground = false;
                // Background types are 1 white, 2 black and 3 adaptive. Values of 4 and above
                // index the background colour list at type - 4, so type 5 uses entry 1.
                if (FxConfig.backgroundType == 1) {// 白色背景
                    FxConfig.backgroundColor = Color.WHITE;
                } else if (FxConfig.backgroundType == 2) {// 黑色背景
                    FxConfig.backgroundColor = Color.BLACK;
                } else if (FxConfig.backgroundType == 3) {// 自适应背景
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.adaptiveBackground = true;

                    // Adaptive background falls back to black (type 2) when the device does not
                    // support it.
                    if (!FxConfig.adaptiveBackgroundAvailable) {
                        FxConfig.backgroundType = 2;
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.adaptiveBackground = false;
                    }
                } else {
                    FxConfig.adaptiveBackground = false;
                    FxConfig.backgroundColor = getResources().getColor(((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundColorList().get(FxConfig.backgroundType - 4)).colorResId);
                }
                SettingsUtil.saveBackgroundType(appContext, FxConfig.backgroundType);
            } else {
                if (!FxConfig.adaptiveBackgroundAvailable) {
                    FxConfig.backgroundType = 2;// 默认背景是黑色
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.adaptiveBackground = false;
                }
            }
        }
    }
}
