package com.calretor.videoeditor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.event.PlaybackEvent;
import com.calretor.videoeditor.event.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.PermissionUtil;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.view.HorizontalListView;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.engine.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Context appContext;
    public static int[] iconResIds = new int[]{R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal,
            R.string.effectnone};
    public static int defaultMode = 0;
    public static int exportMode = 0;
    private HorizontalListView clipListView;
    private MediaDatabase mediaDatabase;
    private int exportQuality;
    Dialog dialog;
    boolean pendingFlag;
    Dialog confirmDialog;
    boolean exportInBackground;
    private float bytesPerPixel;
    float ratio;
    int touchMode;

    /**
     * Refreshes the theme adapter for playback event types 6 to 9 and ignores all others.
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
            }
        }
    }

    /**
     * Returns false, after showing a message, when the selected storage is short and no other
     * storage can hold the export.
     */
    private boolean hasEnoughSpace() {
        Logger.debug("EditorActivity", "isEnoughSpace() is called~");
        int videoW = Math.max(screenWidth, screenHeight);
        int videoH = Math.min(screenWidth, screenHeight);
        // 根据导出分辨率求出视频的宽高。
        if (defaultMode * 1.0f / exportMode <= videoW * 1.0f / videoH) {
            videoW = (videoH * defaultMode) / exportMode;
        } else {
            videoH = (videoW * exportMode) / defaultMode;
        }
        // This controller gets null for both other arguments and is used here only to reach the
        // media data for sizing.
        EditorController c = new EditorController(appContext, null, null);

        c.setMediaDatabase(mediaDatabase);

        // Zero means not yet read. The value is then taken from the media data once and reused on
        // later calls.
        if (bytesPerPixel == 0) bytesPerPixel = c.getMediaData().getBytesPerPixel();
        PlayerEngine.setExportQuality(exportQuality);
        int[] widthAndHeight = PlayerEngine.getExportSize(c.getMediaData(), videoW, videoH);
        videoW = widthAndHeight[0];
        videoH = widthAndHeight[1];
        mediaDatabase.getClipArray().size();

        // Estimated space in kilobytes: frame pixels times bytesPerPixel times 3.2, plus 40 KB
        // times bytesPerPixel, divided by 1024. For example, 1280x720 at 1.5 gives (921600 * 1.5 *
        // 3.2 + 61440) / 1024 = 4380 KB.
        long needSpace = (((long) (videoW * videoH * bytesPerPixel * 3.2)) + ((long) (40 * 1024 * bytesPerPixel))) / 1024;
        int mType;
        if (VideoEditorApplication.isSecondStorageSelected()) {
            mType = 2;
        } else {
            mType = 1;
        }
        long curAvailableSize = Tools.getAvailableSize(mType);
        Tools.logExportSpace(curAvailableSize, needSpace, videoW, videoH, 0L);

        if (needSpace > curAvailableSize) {
            if (!VideoEditorApplication.hasTwoSdCards) {
                // Shifting left by 10 turns the kilobyte counts back into bytes for formatSize.
                String siezInfo = getResources().getString(R.string.share_no_enough_space) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + FileUtil.formatSize((needSpace << 10), 1024 * 1024 * 1024) + ", "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " " + FileUtil.formatSize((curAvailableSize << 10), 1024 * 1024 * 1024) + ". " + getResources().getString(R.string.share_please_free_your);
                // With only one storage, the dialog's action reopens EditorClipActivity with the
                // same database and closes this screen.
                View.OnClickListener botherListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent.putExtra("editorRenderTime", 0D);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", EditorActivity.defaultMode);
                        intent.putExtra("glHeightEditor", EditorActivity.exportMode);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        EditorActivity.this.finish();
                    }
                };

                // 空间不足提醒对话框
                DialogUtils.showNoSpaceDialog(appContext, siezInfo, botherListener);
                Logger.debug("EditorActivity", "siezInfo:" + siezInfo);
                return false;
            } else {
                long anotherSize;
                int anotherSD;
                int anotherStrId;
                // mType 1 checks storage 2 and reports 1; mType 2 checks storage 1 and reports 0.
                if (mType == 1) {
                    anotherSize = Tools.getAvailableSize(2);
                    anotherSD = 1;
                    anotherStrId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    anotherSize = Tools.getAvailableSize(1);
                    anotherSD = 0;
                    anotherStrId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }


                // Equal space on the other storage also counts as too little. The first check only
                // fails when the need is strictly greater.
                if (needSpace >= anotherSize) {
                    String siezInfo = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex)
                            + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + FileUtil.formatSize((needSpace << 10), 1024 * 1024 * 1024) + ", "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + FileUtil.formatSize((anotherSize << 10), 1024 * 1024 * 1024);
                    ToastUtil.show(siezInfo, -1, 6000);
                    Logger.debug("EditorActivity", "siezInfo:" + siezInfo);

                    return false;
                } else {
                    // When the other storage has room, handleExportResult runs and the method
                    // still returns true.
                    handleExportResult(appContext, anotherStrId, anotherSD);
                }
            }
        }

        Logger.debug("EditorActivity", "isEnoughSpace() is end~");
        return true;
    }

    private boolean isExportMediaDataValid(boolean showToast) {
        Logger.debug("EditorActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
        boolean ret = true;
        // A null database, or one with no "image/video" clips, cannot be exported.
        if (mediaDatabase == null || mediaDatabase.getClipsSize("image/video") <= 0) {
            ret = false;
        }

        if (!ret) {
            if (showToast) {
                ToastUtil.show(R.string.toast_unexpected_error);
            }
            if (mediaDatabase == null) {
                Logger.track("cxs", this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            } else {
                Logger.track("cxs", this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
            }
        }
        return ret;
    }

    boolean flag;

    float lastTouchDistance;
    /**
     * The steps run in order: check the data, back up the codec flags, check space, adjust the
     * codec flags, then maybe ask about background export. A failed check stops all later steps.
     */
    private void startExport(int anotherStrId, ResolveInfo resolveInfo) {
        Logger.debug("EditorActivity", "checkFloatPermission is called~");

        if (isExportMediaDataValid(true)) {
            // The hardware flags are backed up before anything below changes them, so the
            // background-export button can put them back.
            FxConfig.videoHwEncodeEnableBackup = FxConfig.videoHwEncodeEnable;
            FxConfig.videoHwDecodeEnableBackup = FxConfig.videoHwDecodeEnable;
            Logger.debug("EditorActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
            Logger.debug("EditorActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.videoHwDecodeEnable);
            if (hasEnoughSpace()) {
                Logger.debug("EditorActivity", "Export Video Space Is Enough~");
                // Export attempts step down one by one. State -1 is set to 0 and saved. If the
                // state is still 0 on the next try, bitrate mode is forced to 2 first. Only if it
                // is already 2 are software decode and encode forced and saved.
                if (mediaDatabase.isDraftExportSuccessful == -1) {
                    mediaDatabase.isDraftExportSuccessful = 0;
                    saveMediaDatabase();
                } else if (mediaDatabase.isDraftExportSuccessful == 0) {
                    if (FxConfig.getBitrateMode() != 2) {
                        Logger.debug("EditorActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                        Logger.debug("cxs", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                        FxConfig.setBitrateMode(2);
                    } else {
                        mediaDatabase.isSWDecodeMode = true;
                        mediaDatabase.isSWEncodeMode = true;
                        saveMediaDatabase();
                    }
                }
                // These FxConfig flags are static, so they stay changed after this call returns.
                if (mediaDatabase.isSWDecodeMode) {
                    FxConfig.videoHwDecodeEnable = false;
                }
                if (mediaDatabase.isSWEncodeMode) {
                    FxConfig.videoHwEncodeEnable = false;
                } else {
                    // hardware coding needs at least one clip of 176x144 or larger
                    boolean minHWSupport = false;
                    ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
                    if (clips != null) {
                        int cSize = clips.size();
                        MediaClip clip = null;
                        int mediaW = 0;
                        int mediaH = 0;
                        int mediaMax = 0;
                        int mediaMin = 0;
                        // Sizes are compared by long side and short side, so rotation does not
                        // matter. A 144x176 clip passes; 160x120 does not. The loop stops at the
                        // first clip that passes.
                        int supportMax = Math.max(176, 144);
                        int supportMin = Math.min(176, 144);
                        for (int i = 0; i < cSize; i++) {
                            clip = clips.get(i);
                            Logger.debug("EditorActivity", "exportInFullScreenExportActivity cacheImagePath:" + clip.cacheImagePath);
                            // A cached image's size takes precedence over the clip's own size.
                            if (clip.cacheImagePath != null) {
                                mediaW = clip.getCachePictrueRealWidth();
                                mediaH = clip.getCachePictrueRealHeight();
                                mediaMax = Math.max(mediaW, mediaH);
                                mediaMin = Math.min(mediaW, mediaH);
                            } else {
                                mediaW = clip.getWidthReal();
                                mediaH = clip.getHeightReal();
                                mediaMax = Math.max(mediaW, mediaH);
                                mediaMin = Math.min(mediaW, mediaH);
                            }
                            Logger.debug("EditorActivity", "exportInFullScreenExportActivity mediaWH[" + mediaMax + "," + mediaMin + "], supportWH[" + supportMax + "," + supportMin + "]");
                            if (mediaMax >= supportMax && mediaMin >= supportMin) {
                                minHWSupport = true;
                                break;
                            }
                        }
                    }
                    Logger.debug("EditorActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
                    // If no clip qualifies, or the clip list is null, both hardware encode and
                    // decode are turned off.
                    if (!minHWSupport) {
                        FxConfig.videoHwEncodeEnable = false;
                        FxConfig.videoHwDecodeEnable = false;
                    }
                }
                if (DeviceInfo.getSdkVersion() >= 23) {
                    FxConfig.floatExportEnable = false;
                }
                if (FxConfig.floatExportEnable) {
                    FxConfig.floatExportActive = true;
                    int export_opt = SettingsUtil.getVideoExportBackground(appContext, 0);
                    Logger.debug("EditorActivity", "checkFloatPermission video_export_background:" + export_opt + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);
                    // The prompt only appears when the saved choice is not 1, hardware encoding is
                    // off, and the float permission is missing.
                    if (export_opt != 1){
                        if(!FxConfig.videoHwEncodeEnable){
                            if(!PermissionUtil.hasFloatPermission(this)){
                                // floatExportEnable is turned off from API 23, so on this path the
                                // SDK is always below 23.
                                if(DeviceInfo.getSdkVersion()<23){
                                    confirmDialog = DialogUtils.showVerticalButtonDialog(this, "", getString(R.string.export_dialog_msg),false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.track("cxs",EditorActivity.this,"OUTPUT_BACKGROUND");
                                            exportInBackground = true;
                                            // Before leaving for the permission settings, the
                                            // codec flags go back to their backed-up values, and a
                                            // draft in state 0 returns to -1. This stops the
                                            // step-down above from counting this attempt.
                                            FxConfig.videoHwEncodeEnable = FxConfig.videoHwEncodeEnableBackup;
                                            FxConfig.videoHwDecodeEnable = FxConfig.videoHwDecodeEnableBackup;
                                            if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                                                mediaDatabase.isDraftExportSuccessful = -1;
                                                saveMediaDatabase();
                                            }
                                            PermissionUtil.openPermissionSettings(EditorActivity.this,EditorActivity.this.getPackageName());
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.track("cxs",EditorActivity.this,"OUTPUT_FOREGROUND");
                                            // Saving 1 makes the check above skip this prompt on
                                            // later exports.
                                            SettingsUtil.setVideoExportBackground(EditorActivity.this, 1);
                                            SettingsUtil.setExportDialogState(EditorActivity.this, -1);
                                        }
                                    });
                                    Button ok = (Button) confirmDialog.findViewById(R.id.bt_dialog_ok);
                                    ok.setText(R.string.export_dialog_ok);
                                    Button cancel = (Button) confirmDialog.findViewById(R.id.bt_dialog_cancel);
                                    cancel.setText(R.string.export_dialog_cancel);
                                    confirmDialog.show();
                                }
                            }
                        }
                    }
                }
            } else {
                Logger.debug("EditorActivity", "Export Video Space Is Not Enough~");
            }
        }
    }
}
