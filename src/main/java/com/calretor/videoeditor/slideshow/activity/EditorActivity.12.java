package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.bean.SizeBean;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.stats.StatsAgent;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.MemoryLog;
import com.calretor.videoeditor.view.HorizontalListView;
import com.google.android.gms.ads.AdView;

import hl.productor.player.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderController;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Activity for video editing and playback
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static Bitmap cachedBitmap = null;
    public static int[] iconResIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static int defaultMode = 0;
    public static int exportMode = 0;
    public static boolean allowDefaultSound = true;
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    /**
     * OpenGL surface dimensions
     */
    int glWidth, glHeight;
    // UI components
    Dialog exportDialog;
    private PowerManager.WakeLock wakeLock;
    private boolean hasChanges;
    private AdView adView;
    private boolean isCancelled;
    private EditorEventListener playbackListener;
    private long lastClickTime = 0;
    boolean isFirstFocus;
    int selectedClipPosition;
    // Media
    private PlayerEngine player;
    private EditorController previewController;
    private MediaDatabase mediaDatabase;
    private boolean isExporting;
    private boolean activeFlag;
    private RelativeLayout playerContainer;
    private RelativeLayout controlsLayout;
    private LinearLayout bottomBar;
    // Export
    private int exportQuality;
    private long lastSecondClickTime = 0;
    private boolean isDelayedTaskRun;
    private boolean clickLocked;
    Dialog loadingDialog2;
    private MSeekbarNew progressSeekBar;
    private Button deleteButton;
    private boolean clipDeleted;
    boolean pendingRestore;
    private boolean isHolding;

    private Handler handler;
    private Button backgroundButton;
    int glOriginHeight;
    int glOriginWidth;
    int currentClipIndex;
    int lastViewWidth;
    int lastViewHeight;
    // Theme list
    private HorizontalListView themeList;
    private EffectListAdapter themeAdapter;
    boolean themeSelected;
    boolean exportInBackground;
    boolean destroyedFlag;
    final Handler uiHandler;

    /**
     * Check if clicks are coming too quickly
     *
     * @return true if click is too rapid
     */
    public boolean isClickTooFast() {
        // A click within 1000 ms of the last accepted one is rejected and does not move
        // lastClickTime, so the window is always measured from the last accepted click. A
        // difference of 0, or a negative one after the clock is set back, is accepted and resets
        // the timestamp.
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;

        if (0L < timeDiff && timeDiff < 1000L) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }

    /**
     * Same 1000 ms rule as isClickTooFast, but with its own timestamp so the two guards do not
     * block each other.
     */
    public boolean isSecondClickTooFast() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastSecondClickTime;

        if (0L < timeDiff && timeDiff < 1000L) {
            return true;
        }

        lastSecondClickTime = currentTime;
        return false;
    }

    private boolean isDragging;

    @Override
    public void onResume() {
        super.onResume();
        // The pause request is cleared before the destroyedFlag check, so it is reset on every
        // resume.
        FxConfig.pauseRequested = false;
        StatsAgent.onResume(this);
        StatsAgent.onPageResume(this);
        clickLocked = false;
        VideoEditorApplication.getInstance().editorActivity = this;
        Logger.debug("TimeTag", "EditorActivity.onResume begin");
        Logger.debug("EditorActivity", "onResume=====");
        MemoryLog.logMemory("EditorActivity onResume before:");
        if (destroyedFlag) {
            return;
        }
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }


        // Non-zero defaultMode and exportMode mean the surface size has been computed on first
        // focus; before that nothing is started here.
        if (defaultMode != 0 && exportMode != 0) {
            if (hasChanges == false && !isExporting && !EditorChooseActivityTab.cameraClipAdded && ((exportDialog == null) || (exportDialog != null && exportDialog.isShowing() == false))) {
                if (this.previewController == null && player != null) {
                    this.player.setClipRange(0, this.mediaDatabase.getClipArray().size() - 1);
                    this.previewController = new EditorController(this, this.player, this.uiHandler);
                }

                // Playback is not auto-started while loadingDialog2 is showing.
                if (this.loadingDialog2 != null && this.loadingDialog2.isShowing()) {
                    allowDefaultSound = false;
                } else {
                    allowDefaultSound = true;
                }
                if (!destroyedFlag && allowDefaultSound) {
                    if (!player.isPlaying()) {
                        togglePlayback(this.player.isPlaying(), true);
                    }
                }
            }
        }
        if (this.player != null) {
            this.player.setForeground(true);
        }
        // Returning from export restarts playback once and clears the flag, so later resumes take
        // the normal path.
        if (isExporting) {
            if (this.player != null && this.player.isPlaying() != true) {
                togglePlayback(this.player.isPlaying(), true);
            }
            isExporting = false;
        }
        MemoryLog.logMemory("EditorActivity onResume after:");

        Logger.debug("TimeTag", "EditorActivity.onResume end");
        updateWatermarkState();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Once the watermark is removed, the delete button is hidden and loadingDialog2 is dismissed
     * and dropped. The success toast shows only once, guarded by a stored preference.
     */
    private void updateWatermarkState() {
        if (AppPreferences.isWatermarkRemoved(appContext)) {
            this.deleteButton.setVisibility(View.GONE);
            if (this.loadingDialog2 != null) {
                if (this.loadingDialog2.isShowing())
                    this.loadingDialog2.dismiss();
                this.loadingDialog2 = null;
            }

            if (!AppPreferences.isWatermarkToastShown(appContext)) {
                ToastUtil.show(getString(R.string.remove_watermark_success));
                AppPreferences.setWatermarkToastShown(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        Logger.debug("TimeTag", "EditorActivity.onStop begin");
        super.onStop();

        if (destroyedFlag) {
            return;
        }

        if (this.player != null) {
            this.player.setForeground(false);
            // The render thread is stopped only when FxConfig.releaseOnStop is set and a surface
            // view exists.
            if (true == FxConfig.releaseOnStop && this.player.getSurfaceView() != null) {
                HLRenderThread.stopRender();
            }
        }

        MemoryLog.logMemory("EditorActivity onStop before:");
        Logger.debug("VIDEOEDIT", "EditorActivity onStop");
        stopAllServices();
        Logger.debug("ClearVideoPath", "EditorActivity.onStop");

        MemoryLog.logMemory("EditorActivity onStop after:");

        Logger.debug("TimeTag", "EditorActivity.onStop end");
    }

    /**
     * Inner class to handle playback events
     */
    private class EditorEventListener implements PlaybackEventListener {

        @Override
        public void onEvent(PlaybackEvent event) {
            int eventType = event.getType();

            // Event types 6 to 9 refresh the theme list; all others are ignored.
            switch (eventType) {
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

    /**
     * Returns {overlayType, width, height}. With no database or clip list it returns type 0 and
     * leaves defaultMode and exportMode unchanged. As side effects it writes
     * FxConfig.fitClipAspect, FxConfig.fixedOutputSize, isCancelled, currentClipIndex and
     * sometimes mediaDatabase.videoMode. This method never clears fixedOutputSize.
     */
    private int[] calculateGlSize() {
        int[] stateArray;

        if (mediaDatabase == null) {
            stateArray = new int[3];
            stateArray[0] = 0;
            stateArray[1] = EditorActivity.defaultMode;
            stateArray[2] = EditorActivity.exportMode;
            return stateArray;
        }

        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        if (clipList == null) {
            stateArray = new int[3];
            stateArray[0] = 0;
            stateArray[1] = EditorActivity.defaultMode;
            stateArray[2] = EditorActivity.exportMode;
            return stateArray;
        }

        int glWidth = EditorActivity.defaultMode;
        int glHeight = EditorActivity.exportMode;

        Object[] overlayData = mediaDatabase.getClipType();
        // getClipType is read as {Integer, ArrayList<SizeBean>, Boolean}; any other element types
        // throw ClassCastException on these casts.
        int overlayType = (Integer) overlayData[0];
        @SuppressWarnings("unchecked")
        ArrayList<SizeBean> sizeList = (ArrayList<SizeBean>) overlayData[1];
        isCancelled = (Boolean) overlayData[2];
        int videoMode = mediaDatabase.videoMode;

        // The mode is derived from the overlay type when it is unset (-1), or when a theme above
        // id 1 cannot use size 3. Types 0 and 1 give 0, 2 gives 2, 3 gives 1, and any other type
        // keeps the current value.
        if (videoMode == -1 || ((mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
                && !mediaDatabase.getIsThemeSupportSize(3))) {
            switch (overlayType) {
                case 0: videoMode = 0; break;
                case 1: videoMode = 0; break;
                case 2: videoMode = 2; break;
                case 3: videoMode = 1; break;
                default: break;
            }
        }

        // The derived mode is stored back only when no theme is applied. With a theme the stored
        // mode stays as it was, while this call still uses the derived one.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        int clipCount = clipList.size();

        switch (videoMode) {
            case 1:
                glWidth = screenWidth;
                glHeight = screenWidth;
                FxConfig.fitClipAspect = false;
                FxConfig.fixedOutputSize = true;
                break;
            case 2:
                FxConfig.fitClipAspect = true;
                // Height stays at the container's original height, and width follows the widest
                // clip ratio. For glHeight 900 and a 1920x1080 size, 900 * 1920 / 1080 = 1600,
                // which the clamp below cuts to screenWidth if larger.
                glHeight = glOriginHeight;
                int sizeCount = sizeList.size();

                if (sizeCount == 0) {
                    break;
                }

                int bestIndex = 0;
                float maxScale = 0F;
                float standardScale = 0F;

                for (int i = 0; i < sizeCount; i++) {
                    SizeBean sizeBean = sizeList.get(i);
                    // Sizes with zero height are skipped so the ratio never divides by zero.
                    if (sizeBean.startY == 0) {
                        continue;
                    }
                    float currentScale = sizeBean.startX * 1.0F / sizeBean.startY;
                    if (currentScale > maxScale) {
                        maxScale = currentScale;
                        bestIndex = i;
                    }
                }

                SizeBean maxSizeBean = sizeList.get(bestIndex);

                if (standardScale == 0) {
                    float bestScale = maxSizeBean.startX * 1.0F / maxSizeBean.startY;
                    currentClipIndex = -1;
                } else if (standardScale != maxScale) {
                    float aScale = maxSizeBean.startX * 1.0F / maxSizeBean.startY;
                    currentClipIndex = -1;
                }

                if (maxSizeBean.startX == 0) {
                    break;
                }
                glWidth = glHeight * maxSizeBean.startX / maxSizeBean.startY;
                break;
            case 0:
                // Overlay type 2 in mode 0 always gets a full-width 16:9 area, e.g. 1080 wide
                // gives 1080 * 9 / 16 = 607.
                if (overlayType == 2) {
                    glWidth = screenWidth;
                    glHeight = screenWidth * 9 / 16;
                    break;
                }
                FxConfig.fitClipAspect = true;
                // Width stays at the container's original width, and height follows the widest
                // ratio among sizes of kind 0. A 720x1280 size on a 1080-wide view gives 1280 *
                // 1080 / 720 = 1920, later clamped to screenHeight.
                glWidth = glOriginWidth;
                sizeCount = sizeList.size();

                if (sizeCount == 0) {
                    break;
                }

                float standardScale_ = 0F;
                float maxScale_ = 0F;
                int bestIndex_ = 0;

                for (int i = 0; i < sizeCount; i++) {
                    SizeBean sizeBean = sizeList.get(i);
                    if (sizeBean.startX == 0) {
                        continue;
                    }
                    if (sizeBean.kind != 0) {
                        continue;
                    }
                    float currentScale = sizeBean.startX * 1.0F / sizeBean.startY;
                    if (currentScale > maxScale_) {
                        maxScale_ = currentScale;
                        bestIndex_ = i;
                    }
                }

                SizeBean maxSizeBean_ = sizeList.get(bestIndex_);

                if (standardScale_ == 0) {
                    float bestScale = maxSizeBean_.startX * 1.0F / maxSizeBean_.startY;
                    currentClipIndex = -1;
                } else if (standardScale_ != maxScale_) {
                    float aScale = maxSizeBean_.startX * 1.0F / maxSizeBean_.startY;
                    currentClipIndex = -1;
                }

                if (maxSizeBean_.startX != 0) {
                    glHeight = maxSizeBean_.startY * glWidth / maxSizeBean_.startX;
                }
                // The view is never flatter than 9:16; anything flatter is reset to the
                // screen-wide 16:9 height.
                if (glHeight / (float) glWidth < 9f / 16) {
                    glHeight = screenWidth * 9 / 16;
                }
                break;
        }

        // Both sides are capped by the screen before the theme rules run, and the theme rules
        // below may then replace them entirely.
        if (glWidth > screenWidth) {
            glWidth = screenWidth;
        }
        if (glHeight > screenHeight) {
            glHeight = screenHeight;
        }

        // Themes above id 1 snap to a screen-wide preset chosen by the width/height ratio. Up to
        // 10/9 gives square (or 4:3 without size 3 support), up to 14/9 gives 4:3, and wider gives
        // 16:9. On a 1080-wide screen that is 1080, 810 or 607 high.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float scaleRatio = glWidth / (float) glHeight;
            glWidth = screenWidth;
            if (scaleRatio <= 10 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    glHeight = glWidth;
                    FxConfig.fixedOutputSize = true;
                } else {
                    glHeight = (int) (glWidth * 3.0 / 4);
                    FxConfig.fixedOutputSize = true;
                }
            } else if (scaleRatio <= 14 / 9.0) {
                glHeight = (int) (glWidth * 3.0 / 4);
                FxConfig.fixedOutputSize = true;
            } else {
                glHeight = (int) (glWidth * 9.0 / 16);
                FxConfig.fixedOutputSize = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float scaleRatio = glWidth / (float) glHeight;
            glWidth = screenWidth;
            // With foldSize 1 the view becomes square whenever its height differs from
            // screenWidth.
            if (mediaDatabase.titleEntity.foldSize == 1 && glWidth != glHeight) {
                glHeight = glWidth;
                FxConfig.fixedOutputSize = true;
            } else if (scaleRatio <= 10 / 9.0) {
                glHeight = glWidth;
                FxConfig.fixedOutputSize = true;
            } else if (scaleRatio <= 14 / 9.0) {
                glHeight = (int) (glWidth * 3.0 / 4);
                FxConfig.fixedOutputSize = true;

                // The 4:3 and 16:9 presets need a matching directory at the theme path with suffix
                // "4" or "16"; without it the view falls back to square.
                File file = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                if (!file.isDirectory()) {
                    glHeight = glWidth;
                }
            } else {
                glHeight = (int) (glWidth * 9.0 / 16);
                FxConfig.fixedOutputSize = true;

                File file = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                if (!file.isDirectory()) {
                    glHeight = glWidth;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float scaleRatio = glWidth / (float) glHeight;
            glHeight = screenWidth;
            if (scaleRatio <= 10 / 9.0) {
                glWidth = glHeight;
                FxConfig.fixedOutputSize = true;
            } else if (scaleRatio <= 14 / 9.0) {
                glWidth = glHeight;
                glHeight = (int) (glHeight * 3.0 / 4);
                FxConfig.fixedOutputSize = true;
            } else {
                glWidth = glHeight;
                glHeight = (int) (glHeight * 9.0 / 16);
                FxConfig.fixedOutputSize = true;
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        stateArray = new int[3];
        stateArray[0] = overlayType;
        stateArray[1] = glWidth;
        stateArray[2] = glHeight;
        return stateArray;
    }

    private void restartGlView() {
        changeGlViewSize(false);
    }

    private void changeGlViewSize(boolean setThemeIspreview) {
        int[] glSizeArray = calculateGlSize();
        int glTypeState = glSizeArray[0];
        defaultMode = glSizeArray[1];
        exportMode = glSizeArray[2];

        // calculateGlSize has already run at this point. It sets currentClipIndex to -1 in modes 0
        // and 2 whenever the size list is not empty, so in those cases this comparison fails and
        // the player is rebuilt.
        if (currentClipIndex == glTypeState) {
            RenderController.reset();
        }

        // The player is kept only when it exists, no hold is pending and the overlay type is
        // unchanged. Clearing previewController alone makes the block below rebuild the controller
        // on the kept player.
        if (!isHolding && currentClipIndex == glTypeState && player != null) {
            previewController = null;
        } else {
            isHolding = false;
            if (player != null) {
                startPlayback();
                playerContainer.removeView(player.getSurfaceView());
                player.release();
                player = null;
            }
            Logger.debug("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");

            FxResources.clear();
            previewController = null;
            player = new PlayerEngine(this, uiHandler);

            Logger.debug("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + defaultMode + " myViewHeight2:"
                    + exportMode);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    defaultMode, exportMode);
            player.getSurfaceView().setLayoutParams(layoutParams);
            FxResources.setViewSize(defaultMode, exportMode);
            player.getSurfaceView().setVisibility(View.VISIBLE);
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(appContext, 28), DensityUtil.dip2px(appContext, 28));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, (screenWidth - defaultMode) / 2 + DensityUtil.dip2px(appContext, 7), (screenWidth - exportMode) / 2 + DensityUtil.dip2px(appContext, 6));
                backgroundButton.setLayoutParams(params);
            }

            if (DeviceUtil.isWatermarkEnabled(appContext)) {
                RelativeLayout.LayoutParams delParams;
                if (VideoEditorApplication.isCompactLayout()) {
                    delParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(appContext, 51), DensityUtil.dip2px(appContext, 28));
                } else {
                    delParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(appContext, 92), DensityUtil.dip2px(appContext, 38));
                }
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 153600) {
                    delParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    delParams.setMargins(0, (screenWidth - exportMode) / 2 + DensityUtil.dip2px(appContext, 6), (screenWidth - defaultMode) / 2 + DensityUtil.dip2px(appContext, 7), 0);
                } else {
                    delParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    delParams.setMargins(0, 0, (screenWidth - defaultMode) / 2 + DensityUtil.dip2px(appContext, 7), (screenWidth - exportMode) / 2 + DensityUtil.dip2px(appContext, 6));
                }
                deleteButton.setLayoutParams(delParams);
                deleteButton.setVisibility(View.VISIBLE);
            }

            if (lastViewWidth != 0 && mediaDatabase != null && (lastViewWidth != defaultMode || lastViewHeight != exportMode)) {
                // Widths are compared after rounding down to a multiple of 16, so 1080 and 1075
                // (both 1072) count as equal while 1080 and 1088 do not. Zoom values are also
                // cleared when the height moves by 125 or more, or when either the old or the new
                // view is square.
                if ((lastViewWidth - lastViewWidth % 16) != (defaultMode - defaultMode % 16) || (lastViewHeight != exportMode && Math.abs(lastViewHeight - exportMode) >= 125) || defaultMode == exportMode || lastViewWidth == lastViewHeight) {
                    mediaDatabase.clearClipZoomValue();
                }
            }


            // The new surface replaces all children, and the controls and bottom bar are brought
            // back in front of it.
            playerContainer.removeAllViews();
            playerContainer.addView(player.getSurfaceView());
            controlsLayout.bringToFront();
            bottomBar.bringToFront();
            currentClipIndex = glTypeState;
        }

        Logger.debug("OpenGL", "changeGlViewSizeDynamic width:" + defaultMode + " height:" + exportMode);
        lastViewWidth = defaultMode;
        lastViewHeight = exportMode;
        // getWidth() and getHeight() return 0 until the surface has been laid out, so the freshly
        // computed size is used in that case.
        glWidth = player.getSurfaceView().getWidth() == 0 ? defaultMode : player.getSurfaceView().getWidth();
        glHeight = player.getSurfaceView().getHeight() == 0 ? exportMode : player.getSurfaceView().getHeight();

        if (previewController == null) {
            // mediaDatabase must be non-null here, unlike in calculateGlSize. With no clips the
            // range becomes 0 to -1.
            this.player.setClipRange(0, this.mediaDatabase.getClipArray().size() - 1);
            this.previewController = new EditorController(this, this.player, this.uiHandler);
            Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            // 9 is sent instead of 8 only when the caller asked for theme preview.
            msg.what = 8;
            if (setThemeIspreview)
                msg.what = 9;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug("TimeTag", "onWindowFocusChanged begin");
        Logger.debug("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        activeFlag = true;

        if (hasFocus) {
            if (isFirstFocus) {
                isFirstFocus = false;
                // The container size on first focus becomes the origin size read by modes 0 and 2
                // of calculateGlSize, so it has to be stored before changeGlViewSize runs.
                defaultMode = playerContainer.getWidth();
                exportMode = playerContainer.getHeight();

                glOriginHeight = exportMode;
                glOriginWidth = defaultMode;
                if (player != null) {
                    defaultMode = player.getSurfaceView().getWidth();
                    exportMode = player.getSurfaceView().getHeight();
                }
                isDragging = true;
                Logger.debug("EditorActivity", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:" + glOriginHeight);

                if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    changeGlViewSize(true);
                } else {
                    changeGlViewSize(false);
                }

                // Auto export starts playback after 3000 ms, then stops it and exports after the
                // total duration plus 5000 ms. For a 12000 ms project, export begins 20000 ms
                // after focus.
                if (VideoEditorApplication.autoExportMode) {
                    selectedClipPosition = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        setCurrentClip(0, false);
                        // getTotalDuration is treated as milliseconds: divided by 1000 for the
                        // seek bar maximum and added to 5000 ms for the delay below.
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying() != true)
                                togglePlayback(player.isPlaying(), true);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (player.isPlaying() == true)
                                        togglePlayback(player.isPlaying(), true);
                                    exportQuality = 1;
                                    Logger.debug("showExportDialog", "showExportDialog---99999");
                                    startVideoExport();
                                }
                            }, mediaDatabase.getTotalDuration() + 5000);
                        }
                    }, 3000);
                }
                // The listener is created and registered only once per activity.
                if (playbackListener == null) {
                    playbackListener = new EditorActivity.EditorEventListener();
                    registerEventListeners();
                }
                if (clipDeleted) {
                    clipDeleted = false;
                    DialogUtils.showKeyDialog(appContext, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            } else if (EditorChooseActivityTab.cameraClipAdded) {
                EditorChooseActivityTab.cameraClipAdded = false;
                mediaDatabase.addCameraClipAudio();
                restartGlView();
            }

            // Cleared here as well, so a flag set before first focus does not trigger a reload on
            // a later focus.
            EditorChooseActivityTab.cameraClipAdded = false;
            Logger.debug("TimeTag", "onWindowFocusChanged end");
            if (themeList != null && themeList.getVisibility() == View.VISIBLE) {
                themeAdapter.setThemeSelected(themeSelected);
                themeAdapter.notifyDataSetChanged();
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isDelayedTaskRun makes the auto-play decision run only once, however often
                    // focus returns.
                    if (!isDelayedTaskRun) {
                        isDelayedTaskRun = true;
                        if (!SettingsUtil.isPreviewAutoPlay(appContext)) {
                            onPreviewStopped();
                        } else {
                            onPreviewStarted();
                        }
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("TimeTag", "EditorActivity.onDestroy begin");

        stopAllServices();
        RenderController.release();
        // cachedBitmap is static and outlives the activity, so it is recycled and cleared here.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        dismissLoadingDialog();
        super.onDestroy();
        Logger.debug("ClearVideoPath", "EditorActivity.onDestroy");

        // The render state is reset on destroy unless EditorState reports 4.
        if (EditorState.getState() != 4) {
            RenderController.reset();
        }

        Logger.debug("TimeTag", "EditorActivity.onDestroy end");

        if (this.adView != null) {
            this.adView.destroy();
        }
    }

}
