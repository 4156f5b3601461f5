package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.BackgroundThemeAdapter;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.bean.NotificationInfo;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.manager.ExportModeManager;
import com.calretor.videoeditor.manager.ExportNotifier;
import com.calretor.videoeditor.manager.FileManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfoUtil;
import com.calretor.videoeditor.util.ExportRecorder;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.view.HorizontalListView;
import com.calretor.videoeditor.view.VerticalProgressBar;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderController;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.PlayerEngine;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen that previews a project and drives export. Nearly all playback, seek, reset and
 * export steps arrive as numbered messages on uiHandler, and the message code decides which step
 * runs.
 */
public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Cast to Activity when an export finishes, so it must hold this activity instance and not the
     * application context.
     */
    public static Context appContext;
    /**
     * Parallel to labelResIds: the same index gives an icon and its label, so both arrays must
     * keep the same length and order.
     */
    public static int[] iconResIds = new int[]{
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none
    };
    public static int[] labelResIds = new int[]{
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    /**
     * Passed with exportMode to ExportModeManager.restore when an export is canceled.
     */
    public static int defaultMode = 0;
    public static int exportMode = 0;
    /**
     * When false, the next media reset does not start playback on its own. A reset that runs sets
     * it back to true. If no reset runs, it stays false.
     */
    public static boolean allowDefaultSound = true;
    int glWidth;
    int glHeight;
    private int currentTimeMs;
    private HorizontalListView clipListView;
    private LinearLayout bottomBar;
    private RelativeLayout playerContainer;
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeText;
    private TextView endTimeLabel;
    private Button playButton;
    private boolean hasChanges;
    private HorizontalListView themeList;
    private EffectListAdapter themeAdapter;
    private boolean isLooping;
    private boolean isMuted;
    private LoadingDialog loadingDialog;
    private int contestId;
    private boolean isClip1080p;
    private final String logTag;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int activeIndex;
    private PlayerEngine player;
    private int defaultVolume;
    public boolean isAudioUpdating;
    private boolean isSoundLoaded;
    private int batchTotal;
    private boolean batchCapped;
    private int pendingVideoMode;
    /**
     * Event names by index. The first two match the two entries of iconResIds and labelResIds.
     */
    private String[] clickEventNames;
    private EditorController previewController;
    private boolean isSaved;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int exportQuality;
    private int endTime;
    private String autoFlag;
    private PowerManager.WakeLock wakeLock;
    /**
     * Playhead position on the timeline, in seconds, as last reported by the player or set by a
     * drag.
     */
    private float fxPlayCurTime;
    private float lastPreparedTime;
    private float totalDuration;
    /**
     * Index of the clip under the playhead. -1 means not known yet, and the first update only
     * records the index without comparing clips.
     */
    private int currentClipIndex2;
    private boolean isScrolling;
    private boolean initialized;
    private boolean fromEditorChoose;
    private String projectName;
    private int ordinal;
    private boolean activeFlag;
    private boolean clickLocked;
    private ExportNotifier exportNotifier;
    private int appliedThemeId;
    Dialog loadingDialog2;
    private boolean isFirstRun;
    private int menuIndex;
    private boolean canExport;
    private boolean clipDeleted;
    private boolean isDelayedTaskRun;
    private boolean isAutoPlayEnabled;
    boolean pendingFlag;
    ResolveInfo resolveInfo;
    int actionIndex;
    Dialog confirmDialog;
    boolean exportInBackground;
    private float ratio;
    private int lastViewWidth;
    private int lastViewHeight;
    private float touchStartX;
    private float touchStartY;
    float touchX;
    float touchY;
    int exportState;
    float lastTouchDistance;
    private boolean isHolding;
    private int holdIndex;
    final Handler uiHandler;
    boolean isHandled;
    private boolean isAudioBound;
    private boolean clipsChanged;
    private boolean isFxBound;
    private int connectionState;
    private float density;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    private final int modeNone;
    private final int modeDefault;
    private final int modeAlt;
    int actionCode;
    int counter;
    int startOffset;
    int endOffset;
    int scrollOffset;
    int currentClipIndex;
    private boolean isEditorReady;
    private boolean isResizing;
    Dialog exportDialog;
    SeekBar exportProgressBar;
    TextView exportProgressText;
    boolean isExportCanceled;
    /**
     * True from the start of an export (message 20) until it finishes or is canceled (24). Export
     * progress is only shown while it is set, and auto-play after a reset is held back.
     */
    boolean destroyedFlag;
    private Handler delayedHandler;
    boolean isBackground;
    private int clickCount;
    private int clickIndex;
    private View.OnClickListener clickListener;
    private long touchDownTime;
    private long touchUpTime;
    private View.OnTouchListener longPressTouchListener;
    private BackgroundThemeAdapter backgroundAdapter;
    private Dialog tipDialog;
    private RadioGroup radioGroup;

    /**
     * Refreshes the theme list for playback event types 6 to 9 and ignores every other type.
     */
    private class EditorEventListener implements PlaybackEventListener {
        @Override
        public void onEvent(PlaybackEvent event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fields are set here rather than where they are declared. The handlers created here bind to
     * the looper of the constructing thread, so their messages run on that thread.
     */
    public EditorActivity() {
        logTag = "EditorActivity";
        audioClipService = null;
        voiceClipService = null;
        fxSoundService = null;
        activeIndex = 0;
        player = null;
        defaultVolume = 0;
        isAudioUpdating = false;
        isSoundLoaded = true;
        batchTotal = 0;
        batchCapped = false;
        pendingVideoMode = -1;
        clickEventNames = new String[]{
                "CLICK_EDITOR_SCREEN_MUSIC_LOCAL",
                "CLICK_EDITOR_SCREEN_MUSIC_NONE",
                "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY",
                "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
                "CLICK_EDITOR_SCREEN_MUSIC_HAPPY",
                "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
                "CLICK_EDITOR_SCREEN_MUSIC_PARTY",
                "CLICK_EDITOR_SCREEN_MUSIC_LOVE"
        };
        previewController = null;
        isSaved = false;
        mediaDatabase = null;
        currentClip = null;
        exportQuality = 0;
        endTime = 0;
        autoFlag = "false";
        wakeLock = null;
        fxPlayCurTime = 0.0F;
        lastPreparedTime = 0.0F;
        totalDuration = 0.0F;
        currentClipIndex2 = -1;
        isScrolling = false;
        initialized = false;
        fromEditorChoose = false;
        projectName = "";
        ordinal = 0;
        activeFlag = false;
        clickLocked = false;
        exportNotifier = null;
        appliedThemeId = 0;
        loadingDialog2 = null;
        isFirstRun = false;
        menuIndex = -1;
        canExport = false;
        clipDeleted = false;
        isDelayedTaskRun = false;
        isAutoPlayEnabled = true;
        pendingFlag = false;
        resolveInfo = null;
        actionIndex = 0;
        confirmDialog = null;
        exportInBackground = false;
        ratio = 0.0F;
        lastViewWidth = 0;
        lastViewHeight = 0;
        touchStartX = 0.0F;
        touchStartY = 0.0F;
        touchX = 0.0F;
        touchY = 0.0F;
        exportState = 0;
        lastTouchDistance = 0.0F;
        isHolding = false;
        holdIndex = 0;
        // State machine for the preview and export. Codes 10, 11, 18, 19, 29 and 42 all funnel
        // into 8, the media reset.
        uiHandler = new Handler() {
            // Milliseconds. When less than this remains, the time label shows the full duration so
            // playback ends on the total. Example: total 10.00 s and playhead 9.97 s leaves 30 ms,
            // so the label shows 10.00 s.
            final int threshold = 50;

            @Override
            public void handleMessage(Message message) {
                // Every message is dropped while either is null, including after export mode 4
                // sets player to null.
                if (player == null || previewController == null) {
                    return;
                }
                switch (message.what) {
                    // Playback reached the end: rewind the player, the progress bar and all three
                    // sound services to zero and reselect the first clip. Skipped while isMuted is
                    // set.
                    case 0:
                        if (!isMuted) {
                            startPlayback();
                            fxPlayCurTime = 0.0F;
                            currentClipIndex2 = -1;
                            setCurrentClip(0, true);
                            progressSeekBar.setProgress(0.0F);
                            if (audioClipService != null) {
                                audioClipService.seekTo(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.seekTo(0, false);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.seekTo(0, false);
                            }
                            // One-shot flag, cleared here. It seeks the video to the current
                            // clip's trim start instead of resetting playback.
                            if (isFxBound) {
                                isFxBound = false;
                                player.setRenderTime(0.0F);
                                player.seekVideo(currentClip.getTrimStartTime());
                                break;
                            }
                            player.resetPlay();
                        }
                        break;
                    // Periodic time update. The bundle carries seconds, while the sound services
                    // take milliseconds. Example: render time 2.345 s becomes 2345.
                    case 3:
                        if (!isMuted) {
                            Bundle data = message.getData();
                            fxPlayCurTime = data.getFloat("cur_time");
                            totalDuration = data.getFloat("total_time");
                            currentTimeMs = (int) (player.getRenderTime() * 1000.0F);
                            if (audioClipService != null) {
                                audioClipService.setPlayTime(currentTimeMs);
                                audioClipService.syncPlayTime(previewController, currentTimeMs);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.setPlayTime(currentTimeMs);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.setPlayTime(currentTimeMs);
                            }
                            if ((totalDuration - fxPlayCurTime) * 1000.0F < threshold) {
                                currentTimeText.setText(SystemUtility
                                        .getTimeMinSecNoMilliFormt((int) (totalDuration * 1000.0F)));
                            } else {
                                currentTimeText.setText(SystemUtility
                                        .getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000.0F)));
                            }
                            progressSeekBar.setMax(totalDuration);
                            progressSeekBar.setProgress(fxPlayCurTime);
                            int index = Integer.valueOf(previewController.getClipIndexByTime(fxPlayCurTime));
                            previewController.setRefreshing(false);
                            // Runs only when the playhead crosses into another clip.
                            // currentClipIndex2 takes the new index even when the bounds checks
                            // below skip the clip comparison.
                            if (currentClipIndex2 != index) {
                                Logger.d("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                        + currentClipIndex2 + "index:" + index + "fx_play_cur_time:" + fxPlayCurTime);
                                ArrayList<EffectEntity> effectEntityArrayList = previewController.getRenderData().getClipList();
                                // Both indices must lie inside the clip list, which may have
                                // changed since currentClipIndex2 was recorded.
                                if (currentClipIndex2 >= 0 && effectEntityArrayList != null
                                        && effectEntityArrayList.size() - 1 >= currentClipIndex2
                                        && index >= 0 && effectEntityArrayList.size() - 1 >= index) {
                                    try {
                                        EffectEntity clipCur1 = effectEntityArrayList.get(currentClipIndex2);
                                        EffectEntity clipCur2 = effectEntityArrayList.get(index);
                                        // leaving a video clip for an image clip stops the video
                                        if (clipCur1 != null && clipCur2 != null && clipCur1.type == MediaType.Video
                                                && clipCur2.type == MediaType.Image) {
                                            player.pauseVideo();
                                            player.resetVideoFilePath();
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                                currentClipIndex2 = index;
                            }
                            Logger.d("handler", "index:" + index);
                        }
                        break;
                    // obj holds the new total duration as a Float in seconds. The labels and seek
                    // bar range are reset to match.
                    case 4: {
                        totalDuration = (Float) message.obj;
                        currentTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                        endTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000.0F)));
                        progressSeekBar.setMax(totalDuration);
                        break;
                    }
                    // Seek-bar drag. obj is the dragged position in seconds, and the play mode is
                    // set to -1 for the duration of the drag.
                    case 5: {
                        Bundle data = message.getData();
                        player.setPlayMode(-1);
                        fxPlayCurTime = (Float) message.obj;
                        int totalMs = (int) (totalDuration * 1000.0F);
                        int curMs = (int) (fxPlayCurTime * 1000.0F);
                        // Snaps to zero when the playhead is within 2% of the total. Example:
                        // total 10000 ms and current 200 ms gives 50, so it snaps to 0. Current
                        // 201 ms gives 49 and is kept. The check against zero avoids dividing by
                        // zero.
                        if (curMs != 0 && totalMs / curMs >= 50) {
                            fxPlayCurTime = 0.0F;
                        }
                        if (totalMs - curMs < threshold) {
                            currentTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (totalDuration * 1000.0F)));
                        } else {
                            currentTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (fxPlayCurTime * 1000.0F)));
                        }
                        player.getRenderTime();
                        player.setRenderTime(fxPlayCurTime);
                        updateServicesState(-1);
                        int nextClipIndex = Integer.valueOf(previewController.getClipIndexByTime(fxPlayCurTime));
                        ArrayList<EffectEntity> effectEntityList = previewController.getRenderData().getClipList();
                        if (effectEntityList != null) {
                            if (currentClipIndex2 < 0) {
                                currentClipIndex2 = previewController.getClipIndexByTime(player.getRenderTime());
                            }
                            int size = effectEntityList.size();
                            if (currentClipIndex2 < size && nextClipIndex < size) {
                                EffectEntity clipCur1 = effectEntityList.get(currentClipIndex2);
                                EffectEntity clipCur2 = effectEntityList.get(nextClipIndex);
                                Logger.d("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex2 + ",index:" + nextClipIndex
                                        + "clipCur.type=" + clipCur1.type.toString());
                                // State 2 keeps the player in dragging mode. Any other state
                                // clears it 200 ms later, if a player still exists by then.
                                if (data.getInt("state") == 2) {
                                    player.setDragging(true);
                                } else {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.setDragging(false);
                                            }
                                        }
                                    }, 200L);
                                }
                                // Without fast seek, a drag that stays inside one clip does no
                                // video seek. isScrolling marks the seek as pending for the
                                // video-prepared message (26). This break also skips the looping
                                // resume and the isMuted reset below.
                                if (!RenderController.isFastSeek && currentClipIndex2 == nextClipIndex
                                        && data.getInt("state") == 2) {
                                    isScrolling = true;
                                    break;
                                }
                                if (currentClipIndex2 != nextClipIndex && clipCur1.type == MediaType.Video
                                        && clipCur2.type == MediaType.Image) {
                                    player.pauseVideo();
                                    player.resetVideoFilePath();
                                } else if (currentClipIndex2 == nextClipIndex && clipCur1.type == MediaType.Video) {
                                    float trimStartTime = clipCur1.trimStartTime;
                                    // Position inside the source file. Example: clip starts at 5.0
                                    // s on the timeline, trim start 1.5 s, playhead 7.0 s. That
                                    // gives 3.5 s, so the seek goes to 3500 ms.
                                    float seekTime = fxPlayCurTime - clipCur1.gVideoClipStartTime + trimStartTime;
                                    Logger.d("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                    player.seekVideo((int) (seekTime * 1000.0F));
                                }
                                // Moving to another clip clears the render video path. A video
                                // target sets isScrolling so that message 26 seeks once the new
                                // file is prepared. An image target only needs a redraw.
                                if (currentClipIndex2 != nextClipIndex) {
                                    Logger.d("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                            + currentClipIndex2 + " index" + nextClipIndex);
                                    RenderController.clearVideoPath();
                                    if (clipCur2.type == MediaType.Video) {
                                        isScrolling = true;
                                        Logger.d("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        player.resetVideoFilePath();
                                    } else {
                                        player.refreshImage();
                                    }
                                    currentClipIndex2 = nextClipIndex;
                                    setCurrentClip(nextClipIndex, true);
                                }
                                // If isLooping is set, playback resumes after the drag. The sound
                                // services restart only when more than 0.1 s remains.
                                if (isLooping) {
                                    isLooping = false;
                                    player.play();
                                    player.resumeVideo();
                                    if (fxPlayCurTime < totalDuration - 0.1F) {
                                        startAllServices();
                                    }
                                }
                                // Clearing isMuted lets the end, time-update, prepared and
                                // seek-complete messages act again.
                                isMuted = false;
                            }
                        }
                        break;
                    }
                    // Clip selected. arg1 is 0 for a user tap and 1 for the automatic resync after
                    // a reset, and obj is the clip index. An index past the end wraps to 0, and an
                    // empty list is ignored.
                    case 6: {
                        int auto = message.arg1;
                        int index = (Integer) message.obj;
                        ArrayList<EffectEntity> effectEntityArrayList = previewController.getRenderData().getClipList();
                        if (effectEntityArrayList != null && effectEntityArrayList.size() > 0) {
                            if (index >= effectEntityArrayList.size()) {
                                index = 0;
                            }
                            Logger.d("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex2
                                    + " index:" + index + " auto:" + auto);
                            // Re-selecting the clip already current keeps its loaded video path.
                            boolean boundary = currentClipIndex2 == index;
                            currentClipIndex2 = index;
                            EffectEntity clipCur1 = effectEntityArrayList.get(currentClipIndex2);
                            if (auto == 0) {
                                player.setPlayMode(1);
                            }
                            if (clipCur1.type == MediaType.Video) {
                                if (auto == 0) {
                                    isScrolling = true;
                                    Logger.d("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                    if (!boundary) {
                                        player.resetVideoFilePath();
                                    }
                                }
                                float localTrimStartTime = clipCur1.trimStartTime;
                                if (localTrimStartTime == 0.0F) {
                                    player.seekVideo((int) clipCur1.gVideoClipStartTime);
                                } else {
                                    float localTime = fxPlayCurTime - clipCur1.gVideoClipStartTime + localTrimStartTime;
                                    player.seekVideo((int) (localTime * 1000.0F));
                                }
                            } else {
                                player.pauseVideo();
                                if (auto == 0) {
                                    player.resetVideoFilePath();
                                }
                                player.refreshImage();
                            }
                            // Only a user tap moves the render time to the clip's start. An
                            // automatic resync keeps the current position.
                            if (auto == 0) {
                                player.setRenderTime(previewController.getClipPlayTime(index));
                            }
                            fxPlayCurTime = player.getRenderTime();
                            setCurrentClip(index, auto == 1);
                            previewController.setClipSelected(true);
                            refreshFilterSelection(currentClipIndex2);
                        }
                        break;
                    }
                    case 7: {
                        Bundle data = message.getData();
                        int position = data.getInt("position");
                        data.getString("path");
                        previewController.updateClip(position, true);
                        refreshClipList();
                        break;
                    }
                    // Full media reset, only when the editor is ready and hasChanges is false.
                    // hasChanges is set before handing off to the share screen, so later resets
                    // are ignored. The "WaterMark" sticker is removed before the database goes to
                    // the controller.
                    case 8:
                        if (isEditorReady && !hasChanges) {
                            mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            previewController.setMediaDatabase(mediaDatabase);
                            previewController.resetMediaDatabase(true, 0);
                            Logger.d("FX_STATE_PLAY_RESET_MEDIABASE",
                                    String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                            Boolean.toString(!destroyedFlag), Boolean.toString(allowDefaultSound),
                                            Boolean.toString(!player.isPlaying()))
                                            + "@" + Boolean.toString(!destroyedFlag && allowDefaultSound && !player.isPlaying()));
                            // Auto-play after a reset unless an export is running or a message 18
                            // asked to skip it.
                            if (!destroyedFlag && allowDefaultSound && !player.isPlaying()) {
                                togglePlay(player.isPlaying(), true);
                            }
                            allowDefaultSound = true;
                            // 200 ms later, an automatic selection (arg1 = 1) of the clip under
                            // the playhead re-syncs the clip highlight with the rebuilt data.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg1 = new Message();
                                    msg1.what = 6;
                                    msg1.obj = Integer.valueOf(previewController.getClipIndexByTime(fxPlayCurTime));
                                    msg1.arg1 = 1;
                                    uiHandler.sendMessage(msg1);
                                }
                            }, 200L);
                        }
                        break;
                    // Same reset as 8, but sorted and on a worker thread behind a loading dialog.
                    // clickLocked is released from that worker thread.
                    case 9:
                        if (isEditorReady && !hasChanges) {
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog.create(EditorActivity.this);
                            }
                            showLoadingDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    pauseServices();
                                    mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                    previewController.setMediaDatabase(mediaDatabase);
                                    previewController.resetMediaDatabaseSorted(true, 0, true);
                                    clickLocked = false;
                                }
                            }).start();
                        }
                        break;
                    case 10: {
                        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    case 11: {
                        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    // Suppresses auto-play for the reset that follows, since 8 is queued behind
                    // this message.
                    case 18: {
                        allowDefaultSound = false;
                        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    case 19: {
                        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    // Export start: marks the export as running and pauses playback before message
                    // 21 opens the export path.
                    case 20: {
                        Logger.d("PPPPP", "showExportDialog---22222");
                        isExportCanceled = false;
                        destroyedFlag = true;
                        resetServices();
                        if (player.isPlaying()) {
                            togglePlay(player.isPlaying(), true);
                        }
                        uiHandler.sendEmptyMessage(21);
                        break;
                    }
                    // Export modes handled here: 4 hands off to the share screen, 0 exports video,
                    // 3 exports an image, 2 copies the first clip's file. Every mode except 4
                    // shows the progress dialog.
                    case 21:
                        Logger.d("PPPPP", "showExportDialog---11111:ExportMode:" + EditorState.getExportMode());
                        if (EditorState.getExportMode() != 4) {
                            showExportDialog();
                        }
                        if (EditorState.getExportMode() == 4) {
                            // The player and its view are released before leaving. Once player is
                            // null, uiHandler ignores all further messages.
                            if (player != null) {
                                player.setRenderEnabled(false);
                                player.release();
                                playerContainer.removeView(player.getView());
                                if (FxConfig.renderInThread && player.getView() != null) {
                                    HLRenderThread.release();
                                }
                                player = null;
                            }
                            hasChanges = true;
                            Log.e("PPPPP", "Jump ShareActivity.class 111");
                            Intent tmpIntent = new Intent(EditorActivity.this, ShareActivity.class);
                            tmpIntent.putExtra("serializableImgData", mediaDatabase);
                            tmpIntent.putExtra("glViewWidth", glWidth);
                            tmpIntent.putExtra("glViewHeight", glHeight);
                            tmpIntent.putExtra("exportvideoquality", exportQuality);
                            tmpIntent.putExtra("exporttype", "4");
                            tmpIntent.putExtra("videoLength",
                                    SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000.0F)));
                            tmpIntent.putExtra("exportVideoTotalTime", totalDuration);
                            tmpIntent.putExtra("tag", 2);
                            tmpIntent.putExtra("contest_id", contestId);
                            tmpIntent.putExtra("isClip1080p", isClip1080p);
                            tmpIntent.putExtra("name", projectName);
                            tmpIntent.putExtra("ordinal", ordinal);
                            VideoEditorApplication.shareFlag = 0;
                            startActivity(tmpIntent);
                            finish();
                            break;
                        }
                        if (EditorState.getExportMode() == 0) {
                            if (player != null) {
                                player.prepareExport();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportRecorder.getInstance().record(player.getRenderer(), 2);
                                    EditorState.exportVideo(VideoEditorApplication.getInstance(), FileManager.getOutputDir(),
                                            FileManager.getTempDir(), 100, projectName);
                                }
                            }).start();
                            break;
                        }
                        if (EditorState.getExportMode() == 3) {
                            if (player != null) {
                                player.prepareExport();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportRecorder.getInstance().record(player.getRenderer(), 1);
                                    // Output size is the current on-screen size of the player
                                    // view.
                                    player.exportImage(exportQuality,
                                            player.getView().getWidth(),
                                            player.getView().getHeight());
                                }
                            }).start();
                            break;
                        }
                        if (EditorState.getExportMode() == 2) {
                            MediaClip pptClip = (MediaClip) mediaDatabase.getClipArray().get(0);
                            if (pptClip != null) {
                                // Created on the UI thread, so the copy running on the worker
                                // thread reports progress and completion back on the UI thread.
                                final Handler pptHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 0: {
                                                Bundle data = msg.getData();
                                                // Percent copied, computed in long to avoid overflow
                                                // on large files. Example: 2,500,000 of 10,000,000
                                                // bytes gives 25.
                                                int loaded = (int) (data.getLong("progress") * 100L / data.getLong("total"));
                                                exportProgressBar.setProgress(loaded);
                                                exportProgressBar.setMax(100);
                                                break;
                                            }
                                            case 1: {
                                                Log.e("PPPPP", "Jump ShareActivity.class 222");
                                                Intent intent = new Intent();
                                                intent.setClass(appContext, ShareActivity.class);
                                                intent.putExtra("path", EditorState.exportPath);
                                                intent.putExtra("exporttype", "2");
                                                intent.putExtra("date", mediaDatabase);
                                                intent.putExtra("isDraft", true);
                                                intent.putExtra("enableads", true);
                                                intent.putExtra("export2share", false);
                                                intent.putExtra("tag", 1);
                                                intent.putExtra("contest_id", contestId);
                                                intent.putExtra("isClip1080p", isClip1080p);
                                                intent.putExtra("name", projectName);
                                                intent.putExtra("ordinal", ordinal);
                                                VideoEditorApplication.shareFlag = 0;
                                                if (FxConfig.renderInThread) {
                                                    player.getView().setVisibility(View.INVISIBLE);
                                                }
                                                player.release();
                                                appContext.startActivity(intent);
                                                PlayerEngine.outPutMode = false;
                                                PlayerEngine.outPutPending = false;
                                                FxConfig.isExporting = false;
                                                Logger.d("EditorActivity", "Set MyView.outPutMode----2 = " + PlayerEngine.outPutMode);
                                                destroyedFlag = false;
                                                ExportRecorder.getInstance().clear();
                                                if (exportDialog != null && exportDialog.isShowing()) {
                                                    exportDialog.dismiss();
                                                }
                                                exportDialog = null;
                                                ((Activity) appContext).finish();
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                };
                                final String clipPath = pptClip.path;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExportRecorder.getInstance().record(player.getRenderer(), 3);
                                        // The output path is stored in the static
                                        // EditorState.exportPath. The completion branch (1) and
                                        // message 24 read it from there.
                                        EditorState.exportPath = FileManager.getOutputDir()
                                                + FileManager.createFileName(EditorActivity.this, ".mp4", projectName);
                                        if (FileUtil.copyFile(clipPath, EditorState.exportPath, pptHandler)) {
                                            pptHandler.sendEmptyMessage(1);
                                        } else {
                                            pptHandler.sendEmptyMessage(2);
                                        }
                                    }
                                }).start();
                            }
                        }
                        break;
                    // Export progress, applied only while an export is marked running. State 1
                    // means muxing and replaces the progress text.
                    case 22:
                        if (destroyedFlag) {
                            Bundle data = message.getData();
                            exportState = data.getInt("state");
                            int progress = data.getInt("progress");
                            ExportRecorder.getInstance().updateProgress("" + progress);
                            if (exportProgressBar != null && exportProgressText != null) {
                                exportProgressBar.setProgress(progress);
                                exportProgressText.setText(getResources().getString(R.string.export_output_title)
                                        + String.format("   %d/100", Integer.valueOf(progress)));
                            }
                            if (1 == exportState) {
                                exportProgressText.setText(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                            }
                            // The notification is shown only when rendering runs on its own
                            // thread. The notifier is created once and reused.
                            if (FxConfig.renderInThread) {
                                NotificationInfo info = new NotificationInfo();
                                info.title = getResources().getString(R.string.app_name);
                                info.progress = progress;
                                info.subText = "";
                                info.extraText = "";
                                if (1 == exportState) {
                                    exportProgressText.setText(R.string.export_output_muxer_tip);
                                    info.content = getString(R.string.export_output_muxer_tip);
                                } else if (exportState == 0) {
                                    info.content = getString(R.string.export_output_title);
                                }
                                if (exportNotifier == null) {
                                    exportNotifier = new ExportNotifier(EditorActivity.this);
                                }
                                exportNotifier.show(info, false);
                            }
                        }
                        break;
                    // Export canceled: clears the global export flags, removes the dialog and
                    // notification and restores the export modes. Message 24 then runs with the
                    // canceled flag set.
                    case 23: {
                        PlayerEngine.outPutMode = false;
                        PlayerEngine.outPutPending = false;
                        FxConfig.isExporting = false;
                        Logger.d("EditorActivity", "Set MyView.outPutMode----4 = " + PlayerEngine.outPutMode);
                        destroyedFlag = false;
                        fxPlayCurTime = 0.0F;
                        if (exportDialog != null && exportDialog.isShowing()) {
                            exportDialog.dismiss();
                        }
                        exportDialog = null;
                        if (FxConfig.renderInThread && exportNotifier != null) {
                            exportNotifier.show(null, true);
                        }
                        ExportModeManager.restore(defaultMode, exportMode);
                        isExportCanceled = true;
                        uiHandler.sendEmptyMessage(24);
                        break;
                    }
                    // Export finished or canceled. Both paths first clear the global export flags,
                    // the recorder and the encoding buffer, so the editor can preview again.
                    case 24: {
                        PlayerEngine.outPutMode = false;
                        PlayerEngine.outPutPending = false;
                        FxConfig.isExporting = false;
                        Logger.d("EditorActivity", "Set MyView.outPutMode----5 = " + PlayerEngine.outPutMode);
                        destroyedFlag = false;
                        ExportRecorder.getInstance().clear();
                        VideoEncoder.ReleaseEncodingBuffer();
                        Logger.d("showExportDialog", "showExportDialog---00000");
                        if (exportDialog != null && exportDialog.isShowing()) {
                            Logger.d("showExportDialog", "showExportDialog---aaaaa");
                            exportDialog.dismiss();
                        }
                        exportDialog = null;
                        // a canceled export drops the partial file and returns to the editor
                        if (isExportCanceled) {
                            fxPlayCurTime = 0.0F;
                            player.resetPlay();
                            FileUtil.deleteFile(EditorState.exportPath);
                            isExportCanceled = false;
                            Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                            uiHandler.sendEmptyMessage(8);
                            break;
                        }
                        if (FxConfig.renderInThread && exportNotifier != null) {
                            NotificationInfo info = new NotificationInfo();
                            info.title = getResources().getString(R.string.app_name);
                            info.progress = 100;
                            info.subText = "";
                            info.extraText = "";
                            info.content = getResources().getString(R.string.export_output_complete);
                            info.targetActivity = "activity.ShareActivity";
                            exportNotifier.show(info, false);
                        }
                        if (PlayerEngine.exportRate > 5.0F && FxConfig.isReportEnabled(appContext)) {
                            HashMap map = new HashMap<>();
                            map.put("appver", DeviceInfoUtil.getVersionName(appContext));
                            map.put("rate", "1-" + PlayerEngine.exportRate);
                            map.put("passtime", "" + PlayerEngine.exportPassTime);
                            map.put("outwh", PlayerEngine.exportWidth + "*" + PlayerEngine.exportHeight);
                            map.put("phonewh", screenWidth + "*" + screenHeight);
                            map.put("os:", "" + DeviceInfoUtil.getOsVersion());
                            map.put("cpuname", DeviceInfoUtil.getCpuName());
                            map.put("cpunum", "" + DeviceInfoUtil.getCpuCount());
                            map.put("cpufreq", DeviceInfoUtil.getCpuFreq());
                            map.put("model", DeviceInfoUtil.getModel());
                        }
                        // A non-empty projectName marks the export as belonging to a named
                        // project.
                        VideoEditorApplication.getInstance()
                                .addExportedVideo(EditorState.exportPath, !TextUtils.isEmpty(projectName), ordinal);
                        Intent intent = new Intent();
                        Log.e("PPPPP", "Jump ShareActivity.class 333");
                        intent.setClass(appContext, ShareActivity.class);
                        intent.putExtra("path", EditorState.exportPath);
                        intent.putExtra("exporttype", "3");
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("tag", 1);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("contest_id", contestId);
                        intent.putExtra("isClip1080p", isClip1080p);
                        intent.putExtra("name", projectName);
                        intent.putExtra("ordinal", ordinal);
                        VideoEditorApplication.shareFlag = 0;
                        appContext.startActivity(intent);
                        ((Activity) appContext).finish();
                        if (FxConfig.renderInThread) {
                            player.getView().setVisibility(View.INVISIBLE);
                        }
                        player.release();
                        // Cleared only after the intent has taken the path string.
                        EditorState.exportPath = null;
                        break;
                    }
                    case 25:
                        previewController.refreshThumbnails(mediaDatabase);
                        break;
                    // Video prepared. Repeats are ignored when no seek is pending, the playhead
                    // has not moved since the last prepare and the player is not playing.
                    case 26:
                        if (!isMuted) {
                            boolean playing = message.getData().getBoolean("state");
                            if (!isScrolling && lastPreparedTime == fxPlayCurTime && !playing) {
                                Logger.d("Seek", "prepared: break; fx_play_cur_time:" + fxPlayCurTime);
                                break;
                            }
                            lastPreparedTime = fxPlayCurTime;
                            int tmpCurClipIndex = previewController.getClipIndexByTime(player.getRenderTime());
                            ArrayList<EffectEntity> tempClipList = previewController.getRenderData().getClipList();
                            Logger.d("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                    + tmpCurClipIndex);
                            if (tempClipList != null && tempClipList.size() != 0) {
                                EffectEntity clipCur1 = tempClipList.get(tmpCurClipIndex);
                                if (clipCur1.type != MediaType.Image) {
                                    // Position inside the source file. Example: clip start 4.0 s,
                                    // trim 2.0 s, playhead 4.5 s. That gives 2.5 s, so the seek
                                    // goes to 2510 ms, including the 10 ms offset below.
                                    final float localTime = fxPlayCurTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                    Logger.d("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime
                                            + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime
                                            + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                    Logger.d("Seek", "prepared: local_time:" + localTime + " needSeekVideo:" + isScrolling);
                                    // A seek is needed when the clip is trimmed or a drag left a
                                    // seek pending. Positions within 0.1 s of the file start are
                                    // not sought unless a seek is pending. The pending flag is
                                    // consumed either way.
                                    if (clipCur1.trimStartTime > 0.0F || isScrolling) {
                                        if (localTime > 0.1 || isScrolling) {
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.d("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                    if (player != null) {
                                                        player.seekVideo((int) (localTime * 1000.0F) + 10);
                                                    }
                                                }
                                            }, 0L);
                                        }
                                        isScrolling = false;
                                    }
                                    // Posted so the resume runs after this message. The player may
                                    // be gone by then, hence the null check.
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.resumeVideo();
                                            }
                                        }
                                    }, 0L);
                                }
                            }
                        }
                        break;
                    // Seek finished. The timeline time is only logged: clip start + (seek ms /
                    // 1000 − trim start). Example: 3500 ms, trim 1.5 s, clip start 5.0 s gives 7.0
                    // s.
                    case 27:
                        if (!isMuted) {
                            if (currentClipIndex2 < 0) {
                                currentClipIndex2 = previewController.getClipIndexByTime(player.getRenderTime());
                            }
                            int seekComplete = message.getData().getInt("cur_time_seek_complete");
                            ArrayList<EffectEntity> effectEntityList = previewController.getRenderData().getClipList();
                            if (effectEntityList != null && effectEntityList.size() != 0) {
                                // The clip list may have shrunk, so the index is re-derived from
                                // the render time.
                                if (currentClipIndex2 >= effectEntityList.size()) {
                                    currentClipIndex2 = previewController.getClipIndexByTime(player.getRenderTime());
                                }
                                float trimStartTime = effectEntityList.get(currentClipIndex2).trimStartTime;
                                Logger.d("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seekComplete
                                        + " trimStartTime=" + trimStartTime + " new_time_float="
                                        + (previewController.getClipStartTime(currentClipIndex2)
                                        + (seekComplete / 1000.0F - trimStartTime)));
                            }
                        }
                        break;
                    // Trim confirmed. The reset (8) is queued first, and the posted runnables
                    // follow it in the same queue. "play" resumes at lastTouchDistance, and "exit"
                    // returns to time zero.
                    case 29: {
                        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                        String truncated = message.getData().getString("state");
                        uiHandler.sendEmptyMessage(8);
                        if (truncated.equals("play")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.setPlayMode(1);
                                    player.setRenderTime(lastTouchDistance);
                                    player.play();
                                    resetServices();
                                }
                            });
                            break;
                        }
                        if (truncated.equals("exit")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.resetVideoFilePath();
                                    player.setPlayMode(-1);
                                    player.setRenderTime(0.0F);
                                }
                            });
                        }
                        break;
                    }
                    // Trim handle moved: pauses and shows the play button, then seeks to the start
                    // (thumb 0) or end (thumb 1) in milliseconds. Other thumb values seek nothing.
                    case 30: {
                        Bundle data = message.getData();
                        int trimStartTime = data.getInt("trim_start_time");
                        int trimEndTime = data.getInt("trim_end_time");
                        int trimSelectThumb = data.getInt("trim_select_thumb");
                        if (player != null && player.isPlaying()) {
                            player.pause();
                            player.pauseVideo();
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            playButton.setVisibility(View.VISIBLE);
                        }
                        Logger.d("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trimSelectThumb);
                        if (trimSelectThumb == 0) {
                            Logger.d("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimStartTime);
                            player.seekVideo(trimStartTime);
                            break;
                        }
                        if (trimSelectThumb == 1) {
                            Logger.d("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimEndTime);
                            player.seekVideo(trimEndTime);
                        }
                        break;
                    }
                    case 37:
                        saveMediaDatabase();
                        break;
                    case 38:
                        onPlayerStateChanged(10);
                        break;
                    // End of a preview resize, applied once per isResizing. A non-negative arg1 is
                    // in milliseconds (2500 → 2.5 s). A negative arg1 falls back to the current
                    // clip's start.
                    case 40:
                        if (isResizing) {
                            int ts = message.arg1;
                            float pos = ts >= 0 ? ts / 1000.0F : previewController.getClipStartTime(currentClipIndex2);
                            player.setRenderTime(pos);
                            isResizing = false;
                        }
                        break;
                    case 41:
                        onPlayerStateChanged(12);
                        break;
                    case 42: {
                        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    // The flag is set and cleared on the same thread around the update, so it only
                    // blocks re-entry during updateAudio.
                    case 44:
                        if (!isAudioUpdating && previewController != null) {
                            isAudioUpdating = true;
                            mediaDatabase.isVideosMute = false;
                            previewController.updateAudio(mediaDatabase);
                            isAudioUpdating = false;
                        }
                        break;
                    case 45:
                        reloadPreview(true);
                        break;
                    // clickLocked keeps audio resets from overlapping. 47 resets on a worker
                    // thread behind the loading dialog and unlocks there. 46 adjusts in place and
                    // unlocks through message 54 with type 8.
                    case 46:
                    case 47:
                        if (!clickLocked && previewController != null) {
                            clickLocked = true;
                            if (message.what == 47) {
                                if (loadingDialog == null) {
                                    loadingDialog = LoadingDialog.create(EditorActivity.this);
                                }
                                showLoadingDialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        previewController.resetAudio(mediaDatabase);
                                        clickLocked = false;
                                    }
                                }).start();
                                break;
                            }
                            previewController.adjustAudio(mediaDatabase);
                            Message msg1 = new Message();
                            msg1.what = 54;
                            msg1.obj = 8;
                            uiHandler.sendMessage(msg1);
                        }
                        break;
                    // Types 0, 8 and 10 finish a reset. Type 8 comes from message 46, which shows
                    // no loading dialog, so there is none to dismiss.
                    case 54: {
                        int type = (Integer) message.obj;
                        switch (type) {
                            case 0:
                            case 8:
                            case 10: {
                                if (type != 8) {
                                    dismissLoadingDialog();
                                }
                                hasU3dEffectTheme();
                                if (!destroyedFlag && allowDefaultSound && !player.isPlaying()) {
                                    togglePlay(player.isPlaying(), true);
                                }
                                allowDefaultSound = true;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg1 = new Message();
                                        msg1.what = 6;
                                        msg1.obj = Integer.valueOf(previewController.getClipIndexByTime(fxPlayCurTime));
                                        msg1.arg1 = 1;
                                        uiHandler.sendMessage(msg1);
                                    }
                                }, 200L);
                                clickLocked = false;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        isHandled = false;
        isAudioBound = false;
        clipsChanged = false;
        isFxBound = false;
        connectionState = 0;
        density = 0.0F;
        // On connect, each sound service gets its list from mediaDatabase and the current time in
        // milliseconds, then starts. With no player yet, the time is skipped but a null player is
        // still passed. Disconnect sets the field to null, and every use checks for null first.
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                audioClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                audioClipService = ((AudioClipService.Binder) binder).getService();
                if (audioClipService != null) {
                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                    if (player != null) {
                        audioClipService.setPlayTime((int) (player.getRenderTime() * 1000.0F));
                    }
                    audioClipService.setPlayer(player);
                    audioClipService.startPlay();
                }
            }
        };
        voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                voiceClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                voiceClipService = ((VoiceClipService.Binder) binder).getService();
                if (voiceClipService != null) {
                    voiceClipService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                    voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                    if (player != null) {
                        voiceClipService.setPlayTime((int) (player.getRenderTime() * 1000.0F));
                    }
                    voiceClipService.setPlayer(player);
                    voiceClipService.startPlay();
                }
            }
        };
        fxConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                fxSoundService = ((FxSoundService.Binder) binder).getService();
                if (fxSoundService != null) {
                    fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                    if (player != null) {
                        fxSoundService.setPlayTime((int) (player.getRenderTime() * 1000.0F));
                    }
                    fxSoundService.setPlayer(player);
                    fxSoundService.startPlay();
                }
            }
        };
        modeNone = -1;
        modeDefault = 0;
        modeAlt = 1;
        actionCode = 0;
        counter = 0;
        startOffset = 0;
        endOffset = 0;
        scrollOffset = 0;
        currentClipIndex = -1;
        isEditorReady = false;
        isResizing = false;
        exportDialog = null;
        exportProgressBar = null;
        exportProgressText = null;
        isExportCanceled = false;
        destroyedFlag = false;
        // Material download callbacks for the theme list. Views are found by tag: "pb", "iv_down"
        // or "tv_process" followed by the material ID.
        delayedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3: {
                        DownloadTask process = (DownloadTask) msg.getData().getSerializable("item");
                        if (process != null) {
                            if (themeAdapter != null) {
                                themeAdapter.notifyDataSetChanged();
                            }
                            // Remaining bytes must fit in free space. Example: a 50 MB file with
                            // 20 MB done needs 30 MB free. Otherwise storage-full is reported
                            // instead of the network check.
                            if (MaterialDownloadManager.getFreeSpace() < process.fileSize - process.downloadLength) {
                                ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                                break;
                            }
                            if (!NetworkUtil.isNetworkAvailable(appContext)) {
                                ToastUtil.show(R.string.network_bad, -1, 0);
                            }
                        }
                        break;
                    }
                    // Download finished: hides that material's progress bar and download icon.
                    case 4: {
                        int materialID = msg.getData().getInt("materialID");
                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                        if (themeList != null) {
                            VerticalProgressBar pb = (VerticalProgressBar) themeList.findViewWithTag("pb" + materialID);
                            if (pb != null && pb.getVisibility() != View.GONE) {
                                pb.setVisibility(View.GONE);
                            }
                            ImageView ivDown = (ImageView) themeList.findViewWithTag("iv_down" + materialID);
                            if (ivDown != null && ivDown.getVisibility() != View.GONE) {
                                ivDown.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                    // Progress in percent. A value of 0 leaves the views unchanged.
                    case 5: {
                        int materialID = msg.getData().getInt("materialID");
                        int process = msg.getData().getInt("process");
                        if (themeList != null && process != 0) {
                            VerticalProgressBar pb = (VerticalProgressBar) themeList.findViewWithTag("pb" + materialID);
                            if (pb != null) {
                                if (pb.getVisibility() != View.VISIBLE) {
                                    pb.setVisibility(View.VISIBLE);
                                }
                                pb.setMax(100);
                                pb.setProgress(process);
                            }
                            ImageView ivDown = (ImageView) themeList.findViewWithTag("iv_down" + materialID);
                            if (ivDown != null && ivDown.getVisibility() != View.GONE) {
                                ivDown.setVisibility(View.GONE);
                            }
                            TextView tvProcess = (TextView) themeList.findViewWithTag("tv_process" + materialID);
                            if (tvProcess != null) {
                                if (tvProcess.getVisibility() != View.VISIBLE) {
                                    tvProcess.setVisibility(View.VISIBLE);
                                }
                                tvProcess.setText(process + "%");
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        isBackground = false;
        clickCount = 0;
        clickIndex = 0;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        touchDownTime = 0L;
        touchUpTime = 0L;
        // a press held longer than one second selects the item whose index is the view's tag
        longPressTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownTime = System.currentTimeMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpTime = System.currentTimeMillis();
                        if (touchUpTime - touchDownTime > 1000L) {
                            // The tag must be a string holding an integer index.
                            int index = Integer.parseInt(view.getTag().toString());
                            handleToolSelection(null, view, index, 0L);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves the event to the view's other handlers, so taps still
                // work.
                return false;
            }
        };
        backgroundAdapter = null;
        tipDialog = null;
        radioGroup = null;
    }
}
