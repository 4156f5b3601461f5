package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calretor.videoeditor.bean.MediaInfoBean;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.EffectState;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AppStatsTracker;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.view.HorizontalListView;
import com.calretor.videoeditor.view.VerticalProgressBar;

import hl.productor.player.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderController;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen that previews a MediaDatabase through PlayerEngine, keeps the audio, voice and
 * sound-effect services in step with the play time, and runs the export flows. Nearly all state
 * changes go through uiHandler, so its message codes are the contract other components rely on.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static int editorMode;

    public static int maxViewHeight;

    /**
     * Used to start ShareActivity and is cast to Activity to finish it after export, so it must
     * hold an Activity instance when an export ends.
     */
    public static Context appContext;

    public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};

    public static int[] batchLabelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static Intent launchIntent = null;
    /**
     * Canvas size that FxResources gets back when an export is cancelled, since export may render
     * at a different size.
     */
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    /**
     * Lets one reload skip auto-play. Message 18 clears it, and every reload sets it back to true
     * after it is read, so the suppression covers only the next reload.
     */
    public static boolean autoPlayEnabled = true;
    private int currentTimeMs;
    private RelativeLayout topLayout;
    private RelativeLayout canvasLayout;
    private LinearLayout addMusicLayout;
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeLabel;
    private TextView musicTimeText;
    private Button mPlayButton;
    private Button actionButton;
    private boolean inSubPage;

    private HorizontalListView clipListView;

    private EffectListAdapter clipAdapter;
    private boolean isPlayRequested;
    private boolean isLoaded;

    private LoadingDialog loadingDialog;
    private int contestId;
    private boolean hasMixedClipType;
    int editorWidth;
    int currentPosition;

    private final String TAG = "EditorActivity";
    private AudioClipService audioService = null;

    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private int lastFocusedTab = 0;
    private PlayerEngine playerEngine = null;
    private int defaultVolume = 0;
    public boolean isFinishedLoading = false;

    private boolean isPreviewEnabled = true;

    private int batchTotalDuration = 0;

    private boolean batchAdjusted = false;

    private int selectedIndex = -1;

    private String[] musicClickEvents = {
            "CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
            "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
            "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};

    private String[] advanceClickEvents = {
            "CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND",
            "CLICK_ADVACNE_GIF", "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER",
            "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_FX_FILTER", "CLICK_ADVACNE_VOICE",
            "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"};

    private EditorController clipIndexResolver = null;

    /**
     * Export state is spread over several fields (isExporting, exportAborted, exportDialog), and
     * messages 20 to 24 set and clear them in a fixed order.
     */
    private boolean isExportRequested = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportQuality = 0;
    private int exportIndex = 0;
    private String autoSwitchMode = "false";

    private PowerManager.WakeLock wakeLock = null;
    private float playbackTime = 0.0F;
    private float lastPreparedTime = 0.0F;
    private float durationSeconds = 0.0F;
    private int currentClipIndex = -1;
    private boolean needsSeekFlag = false;
    private boolean initialized = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean fromEditorChoose = false;

    private String exportName = "";
    private int ordinal = 0;

    private boolean focusReady = false;

    private boolean clickGuard = false;
    private EffectState exportNotifier = null;

    @SuppressWarnings("unused")
    private int activeToolIndex = 0;

    Dialog confirmDialog = null;

    private boolean fromEditorChoose2 = false;

    private int lastSelectedIndex = -1;
    private boolean isDragging = false;
    private boolean clipDeleted = false;
    private boolean isExitConfirmed = false;
    private boolean isFullscreen = true;
    private int screenWidth = 0;
    private int clickCount = 0;
    private float dragStartX;
    private float dragStartY;
    float currentRenderTime = 0.0F;
    float previewY = 0.0F;
    int exportState = 0;
    float dragY = 0.0F;
    private boolean editFlag = false;
    private int editCount = 0;

    /**
     * Main message loop for playback, clip switching and export. Every message is dropped while
     * playerEngine or clipIndexResolver is null, which includes the time after export mode 4 has
     * destroyed the player.
     */
    final Handler uiHandler = new Handler() {
        final int seekThreshold = 50;

        public void handleMessage(Message message) {
            if (playerEngine != null && clipIndexResolver != null) {
                switch (message.what) {
                    case 0:
                        if (!isLoaded) {
                            startPlayback();
                            playbackTime = 0.0F;
                            currentClipIndex = -1;
                            selectClip(0, true);
                            progressSeekBar.setProgress(0.0F);
                            if (audioService != null) {
                                audioService.resetPosition(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.resetPosition(0, false);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.resetPosition(0, false);
                            }
                            // Message 0 rewinds to the start. If paused, the player stays loaded
                            // and is moved to the first clip's trim start. Otherwise it is
                            // stopped.
                            if (isPaused) {
                                isPaused = false;
                                playerEngine.setPlayTime(0.0F);
                                playerEngine.seekTo(currentClip.getTrimStartTime());
                            } else {
                                playerEngine.stop();
                            }
                        }
                        break;
                    case 3: //FX_STATE_PLAY_UPDATE_CURRENT_TIME
                        if (!isLoaded) {
                            Bundle data = message.getData();
                            playbackTime = data.getFloat("cur_time");
                            durationSeconds = data.getFloat("total_time");
                            // The services are driven from the player's own clock in milliseconds,
                            // not from the cur_time extra in the message.
                            currentTimeMs = (int) (playerEngine.getPlayTime() * 1000.0F);
                            if (audioService != null) {
                                audioService.updatePosition(currentTimeMs);
                                audioService.syncWithEditor(clipIndexResolver, currentTimeMs);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.updatePosition(currentTimeMs);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.updatePosition(currentTimeMs);
                            }
                            // Within 50 ms of the end the label shows the full length, so the last
                            // frame never reads one second short. For example, a total of 10.00 s
                            // and a current time of 9.96 s leave 40 ms, so the label shows the
                            // total.
                            if ((durationSeconds - playbackTime) * 1000.0F < 50.0F) {
                                currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0F)));
                            } else {
                                currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (playbackTime * 1000.0F)));
                            }
                            progressSeekBar.setMax(durationSeconds);
                            progressSeekBar.setProgress(playbackTime);
                            // Receiving a time update means any seek has finished, so the seeking
                            // flag is cleared on every update.
                            int index = clipIndexResolver.getClipIndexAt(playbackTime);
                            clipIndexResolver.setSeeking(false);
                            if (currentClipIndex != index) {
                                Logger.log("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" +
                                        currentClipIndex + "index:" + index + "fx_play_cur_time:" + playbackTime);
                                ArrayList<EffectEntity> clipList = clipIndexResolver.getTimeline().getEffectList();
                                // Both indices are bounds-checked before get, because the timeline
                                // may have been rebuilt since currentClipIndex was last set.
                                if (currentClipIndex >= 0 && clipList != null && clipList.size() - 1 >= currentClipIndex && index >= 0 && clipList.size() - 1 >= index) {
                                    try {
                                        EffectEntity clipCur = clipList.get(currentClipIndex);
                                        EffectEntity clipTmp = clipList.get(index);
                                        if (clipCur != null && clipTmp != null && clipCur.type == MediaType.Video && clipTmp.type == MediaType.Image) {
                                            playerEngine.stopPlayback();
                                            playerEngine.resetVideoFilePath();
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                                currentClipIndex = index;
                            }
                            Logger.log("handler", "index:" + index);
                        }
                        break;
                    case 4:
                        durationSeconds = (Float) message.obj;
                        currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                        musicTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0F)));
                        progressSeekBar.setMax(durationSeconds);
                        break;
                    case 5: { //FX_STATE_PLAY_DRAG_PROGRESS
                        Bundle data = message.getData();
                        playerEngine.setState(-1);
                        playbackTime = (Float) message.obj;
                        int totalMs = (int) (durationSeconds * 1000.0F);
                        int curMs = (int) (playbackTime * 1000.0F);
                        // A drag that lands in the first fiftieth of the timeline snaps to zero.
                        // Integer division is used, so with a total of 100000 ms a position of
                        // 2000 ms gives 50 and snaps, while 2100 ms gives 47 and stays. A position
                        // of 0 skips the test so nothing is divided by zero.
                        if (curMs != 0 && totalMs / curMs >= 50) {
                            playbackTime = 0.0F;
                        }
                        if (totalMs - curMs < 50) {
                            currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0F)));
                        } else {
                            currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (playbackTime * 1000.0F)));
                        }
                        playerEngine.getPlayTime();
                        playerEngine.setPlayTime(playbackTime);
                        updateServices(-1);
                        int clipIndex = clipIndexResolver.getClipIndexAt(playbackTime);
                        ArrayList<EffectEntity> clipList = clipIndexResolver.getTimeline().getEffectList();
                        if (clipList == null) {
                            break;
                        }

                        if (currentClipIndex < 0) {
                            currentClipIndex = clipIndexResolver.getClipIndexAt(playerEngine.getPlayTime());
                        }
                        int i = clipList.size();
                        if (currentClipIndex >= i || clipIndex >= i) {
                            break;
                        }
                        EffectEntity clipCur = clipList.get(currentClipIndex);
                        EffectEntity clipChk = clipList.get(clipIndex);
                        Logger.log("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex + ",index:" + clipIndex + "clipCur.type=" + clipCur.type.toString());
                        // State 2 means the drag is still in progress. Any other state clears the
                        // seeking flag only after 200 ms, so frames that are still in flight are
                        // not treated as normal playback.
                        if (data.getInt("state") == 2) {
                            playerEngine.setSeeking(true);
                        } else {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playerEngine != null) {
                                        playerEngine.setSeeking(false);
                                    }
                                }
                            }, 200L);
                        }
                        // While the finger is still down (state 2) on the same clip, and the
                        // renderer has not asked for a seek, only mark a pending seek and leave.
                        // The prepared handler (26) performs it later, and isLoaded and
                        // isPlayRequested are left unchanged.
                        if (!RenderController.needsSeek && currentClipIndex == clipIndex && data.getInt("state") == 2) {
                            needsSeekFlag = true;
                            break;
                        }

                        // Going from a video clip to an image clip has to stop the decoder and
                        // drop its file path, or the old video frame keeps rendering over the
                        // image.
                        if (currentClipIndex != clipIndex && clipCur.type == MediaType.Video && clipChk.type == MediaType.Image) {
                            playerEngine.stopPlayback();
                            playerEngine.resetVideoFilePath();
                        } else if (currentClipIndex == clipIndex && clipCur.type == MediaType.Video) {
                            float trimStartTime = clipCur.trimStartTime;
                            // Maps timeline time to file time. For example, at timeline 12.5 s in
                            // a clip that starts at 10 s and is trimmed by 3 s, the player seeks
                            // to 5.5 s, passed as 5500 ms.
                            float seekTime = (playbackTime - clipCur.gVideoClipStartTime) + trimStartTime;
                            Logger.log("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                            playerEngine.seekTo((int) (seekTime * 1000.0F));
                        }

                        // On a clip change the render path is cleared and the new clip's media is
                        // loaded. A video target sets needsSeekFlag so that the prepared handler
                        // (26) moves it to the dragged offset.
                        if (currentClipIndex != clipIndex) {
                            Logger.log("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex + " index" + clipIndex);
                            RenderController.resetFilePath();

                            if (clipChk.type == MediaType.Video) {
                                needsSeekFlag = true;
                                Logger.log("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                playerEngine.resetVideoFilePath();
                            } else {
                                playerEngine.showImage();
                            }

                            currentClipIndex = clipIndex;
                            selectClip(clipIndex, true);
                        }

                        // A play request made during the drag is honoured here. The services are
                        // started only when more than 0.1 s of the timeline is left, so audio does
                        // not restart right at the end.
                        if (isPlayRequested) {
                            isPlayRequested = false;
                            playerEngine.prepare();
                            playerEngine.play();
                            if (playbackTime < durationSeconds - 0.1F) {
                                startAllServices();
                            }
                        }
                        isLoaded = false;
                        break;
                    }
                    case 6: { //FX_STATE_PLAY_CLICK_CLIPS
                        int auto = message.arg1;
                        int index = (Integer) message.obj;
                        ArrayList<EffectEntity> clips = clipIndexResolver.getTimeline().getEffectList();
                        if (clips != null && clips.size() > 0) {
                            // An index past the end wraps to the first clip, for example when the
                            // play time is at the very end of the timeline.
                            if (index >= clips.size()) index = 0;
                            Logger.log("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" +
                                    currentClipIndex + " index:" + index + " auto:" + auto);
                            boolean isSameClip = currentClipIndex == index;
                            currentClipIndex = index;
                            EffectEntity clipCur = clips.get(currentClipIndex);
                            // arg1 0 marks a user click, which changes player state, reloads the
                            // video path and jumps to the clip start. arg1 1 comes from the
                            // delayed resync after a reload and keeps the current play time.
                            if (auto == 0) playerEngine.setState(1);
                            if (clipCur.type == MediaType.Video) {
                                if (auto == 0) {
                                    needsSeekFlag = true;
                                    Logger.log("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                    // Clicking the clip that is already loaded keeps its decoder,
                                    // so it does not have to be prepared again.
                                    if (!isSameClip) playerEngine.resetVideoFilePath();
                                }
                                float trimStartTime = clipCur.trimStartTime;
                                if (trimStartTime == 0.0F) {
                                    playerEngine.seekTo((int) clipCur.gVideoClipStartTime);
                                } else {
                                    float seekTime = (playbackTime - clipCur.gVideoClipStartTime) + trimStartTime;
                                    playerEngine.seekTo((int) (seekTime * 1000.0F));
                                }
                            } else {
                                playerEngine.stopPlayback();
                                if (auto == 0) playerEngine.resetVideoFilePath();
                                playerEngine.showImage();
                            }

                            if (auto == 0)
                                playerEngine.setPlayTime(clipIndexResolver.getClipStartTime(index));
                            playbackTime = playerEngine.getPlayTime();
                            selectClip(index, auto == 1);
                            clipIndexResolver.setSwitching(true);
                            updateFilterSelection(currentClipIndex);
                        }
                        break;
                    }
                    case 7: {
                        Bundle data2 = message.getData();
                        int posi = data2.getInt("position");
                        data2.getString("path");
                        clipIndexResolver.selectClip(posi, true);
                        rebuildPlayer();
                        break;
                    }
                    case 45:
                        recreatePlayerView(true);
                        break;
                    case 8: //FX_STATE_PLAY_RESET_MEDIABASE
                        // Reloads are ignored until the GL view size is known and while another
                        // page covers the editor, because the player cannot be rebuilt at those
                        // times.
                        if (!glSizeKnown || inSubPage) break;
                        // The watermark sticker is removed before the database is handed over, so
                        // each reload starts without it.
                        mediaDatabase.deleteWaterMarkSticker("WaterMark");
                        clipIndexResolver.setMediaDatabase(mediaDatabase);
                        clipIndexResolver.refreshClips(true, 0);

                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s", Boolean.toString(!isExporting), Boolean.toString(autoPlayEnabled), Boolean.toString(!playerEngine.isPlaying())) + "@" + Boolean.toString(!isExporting && autoPlayEnabled && !playerEngine.isPlaying()));

                        if (!isExporting && autoPlayEnabled && !playerEngine.isPlaying()) {
                            togglePlayback(playerEngine.isPlaying(), true);
                        }
                        autoPlayEnabled = true;

                        // After 200 ms, re-select the clip under the current time with arg1 = 1.
                        // This gives the rebuilt timeline time to settle before the clip strip and
                        // filter selection are synced.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = clipIndexResolver.getClipIndexAt(playbackTime);
                                msg.arg1 = 1;
                                uiHandler.sendMessage(msg);
                            }
                        }, 200L);
                        break;
                    case 9:
                        if (!glSizeKnown || inSubPage) break;
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.create(EditorOldActivity.this);
                        }
                        showLoading();

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                pauseAllServices();
                                mediaDatabase.deleteWaterMarkSticker("WaterMark");

                                clipIndexResolver.setMediaDatabase(mediaDatabase);
                                clipIndexResolver.refreshClipsFull(true, 0, true);
                                // clickGuard is cleared only after the full refresh finishes on
                                // this worker thread, so taps that arrive during the refresh stay
                                // blocked.
                                clickGuard = false;
                            }
                        }).start();
                        break;
                    case 10: //FX_STATE_PLAY_SET_FILTER_EFFECT
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                        // Filter, transition, theme, record-UI and inserted-clip changes all end
                        // in the same full reload, message 8.
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 11: //FX_STATE_PLAY_SET_TRANS_EFFECT
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 42: //FX_STATE_PLAY_SET_THEME_EFFECT
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 19: //FX_STATE_PLAY_HIDE_RECORD_UI
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 18: //FX_STATE_PLAY_INSERT_OLD_CLIP
                        // The inserted clip must not start playing, so auto-play is turned off for
                        // the reload that follows.
                        autoPlayEnabled = false;
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 29: { //FX_STATE_PLAY_VIDEO_TRIM_OK
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                        String mode = message.getData().getString("state");
                        uiHandler.sendEmptyMessage(8);
                        // The "state" extra must be present, because it is dereferenced without a
                        // null check. The posted runnables are queued after message 8, so they run
                        // once the reload is done.
                        if (mode.equals("play")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playerEngine.setState(1);
                                    // Resumes from dragY, the time the trim page left off at.
                                    playerEngine.setPlayTime(dragY);
                                    playerEngine.prepare();
                                    refreshPlayback();
                                }
                            });
                        } else if (mode.equals("exit")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playerEngine.resetVideoFilePath();
                                    playerEngine.setState(-1);
                                    playerEngine.setPlayTime(0.0F);
                                }
                            });
                        }
                        break;
                    }
                    case 27: //FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                        if (!isLoaded) {
                            if (currentClipIndex < 0) {
                                currentClipIndex = clipIndexResolver.getClipIndexAt(playerEngine.getPlayTime());
                            }
                            int seek_pos = message.getData().getInt("cur_time_seek_complete");
                            ArrayList<EffectEntity> clipArray = clipIndexResolver.getTimeline().getEffectList();
                            if (clipArray == null || clipArray.size() == 0) {
                                break;
                            }
                            if (currentClipIndex >= clipArray.size()) {
                                currentClipIndex = clipIndexResolver.getClipIndexAt(playerEngine.getPlayTime());
                            }
                            EffectEntity clipCur = clipArray.get(currentClipIndex);
                            float trimStartTime = clipCur.trimStartTime;
                            float playbackTime_now = clipIndexResolver.getClipTime(currentClipIndex) + (seek_pos / 1000.0F - trimStartTime);
                            Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_pos + " trimStartTime=" + trimStartTime + " new_time_float=" + playbackTime_now);
                        }
                        break;
                    case 26: //FX_STATE_PLAY_VIDEO_PREPARED
                        if (!isLoaded) {
                            boolean flag = message.getData().getBoolean("state");
                            // Skip a repeated prepare that changes nothing: no seek pending, the
                            // time is the same as at the last prepare, and the player did not set
                            // its state flag.
                            if (!needsSeekFlag && lastPreparedTime == playbackTime && !flag) {
                                Logger.log("Seek", "prepared: break; fx_play_cur_time:" + playbackTime);
                                break;
                            }

                            lastPreparedTime = playbackTime;
                            int clipIndexTmp = clipIndexResolver.getClipIndexAt(playerEngine.getPlayTime());
                            ArrayList<EffectEntity> clips = clipIndexResolver.getTimeline().getEffectList();
                            Logger.log("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndexTmp);

                            if (clips == null || clips.size() == 0) {
                                break;
                            }
                            // The index comes from the player's current time, not from
                            // currentClipIndex, because the prepare may belong to a clip that was
                            // selected in the meantime.
                            EffectEntity clipCur1 = clips.get(clipIndexTmp);
                            if (clipCur1.type != MediaType.Image) {
                                final float local_time = (playbackTime - clipCur1.gVideoClipStartTime) + clipCur1.trimStartTime;
                                Logger.log("Seek", "prepared: fx_play_cur_time:" + playbackTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                Logger.log("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needsSeekFlag);

                                // A seek is needed only when the clip is trimmed or a seek is
                                // pending. An offset of 0.1 s or less is close enough to the file
                                // start to play without seeking.
                                if (clipCur1.trimStartTime > 0.0F || needsSeekFlag) {
                                    if (local_time > 0.1 || needsSeekFlag) {
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.log("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (playerEngine != null) {
                                                    // The extra 10 ms lands the seek just past the
                                                    // computed frame. Both runnables use a 0 ms delay,
                                                    // so the seek is queued before play and runs first.
                                                    playerEngine.seekTo((int) (local_time * 1000.0F) + 10);
                                                }
                                            }
                                        }, 0L);
                                    }
                                    needsSeekFlag = false;
                                }
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playerEngine != null) {
                                            playerEngine.play();
                                        }
                                    }
                                }, 0L);
                            }
                        }
                        break;
                    case 22: // export progress
                        if (isExporting) {
                            Bundle data_export = message.getData();
                            exportState = data_export.getInt("state");
                            int progress = data_export.getInt("progress");
                            AppStatsTracker.getInstance().recordProgress("" + progress);
                            if (exportProgressBar != null && exportProgressText != null) {
                                exportProgressBar.setProgress(progress);
                                // Progress is expected in the range 0 to 100 and shows, for
                                // example, as "   42/100" after the title.
                                exportProgressText.setText(getResources().getString(R.string.export_output_title) + String.format("   %d/100", progress));
                            }

                            // Export state 1 is the muxing phase, where the numeric progress text
                            // is replaced by a fixed tip.
                            if (1 == exportState) {
                                exportProgressText.setText(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                            }
                            // Hardware encoding also reports progress through an EffectState
                            // notifier, which is created on first use and reused afterwards.
                            if (FxConfig.hardwareEncode) {
                                MediaInfoBean info = new MediaInfoBean();
                                info.title = getResources().getString(R.string.app_name);
                                info.duration = progress;
                                info.thumbnail = "";
                                info.artist = "";
                                if (1 == exportState) {
                                    exportProgressText.setText(R.string.export_output_muxer_tip);
                                    info.path = getString(R.string.export_output_muxer_tip);
                                } else if (exportState == 0) {
                                    info.path = getString(R.string.export_output_title);
                                }
                                if (exportNotifier == null) {
                                    exportNotifier = new EffectState(EditorOldActivity.this);
                                }
                                exportNotifier.showInfo(info, false);
                            }
                        }
                        break;
                    case 23:
                        PlayerEngine.outputMode = false;
                        PlayerEngine.outputModeAlt = false;
                        FxConfig.exportFlag = false;
                        Logger.log(TAG, "Set MyView.outPutMode----4 = " + PlayerEngine.outputMode);
                        isExporting = false;
                        playbackTime = 0.0F;
                        if (exportDialog != null && exportDialog.isShowing()) {
                            exportDialog.dismiss();
                        }
                        exportDialog = null;

                        if (FxConfig.hardwareEncode) {
                            if (exportNotifier != null) {
                                exportNotifier.showInfo(null, true);
                            }
                        }

                        // Message 23 cancels an export. It restores the editor canvas size and
                        // sets exportAborted, so that message 24 deletes the partial file and
                        // reloads the preview instead of opening the share page.
                        FxResources.applyCanvasSize(canvasWidth, canvasHeight);
                        exportAborted = true;
                        uiHandler.sendEmptyMessage(24);
                        break;
                    case 20:
                        Logger.log("showExportDialog", "showExportDialog---22222");
                        exportAborted = false;
                        isExporting = true;
                        // Export starts from a paused player. Message 21 then picks the export
                        // path.
                        refreshPlayback();
                        if (playerEngine.isPlaying()) {
                            togglePlayback(playerEngine.isPlaying(), true);
                        }
                        uiHandler.sendEmptyMessage(21);
                        break;
                    case 21: {
                        Logger.log("showExportDialog", "showExportDialog---11111");
                        if (EditorState.getExportMode() != 4) {
                            showExportDialog();
                        }
                        // Mode 4 gives up the preview completely. The player and render view are
                        // torn down before ShareActivity is started, and the player's own size
                        // extras are passed on.
                        if (EditorState.getExportMode() == 4) {
                            if (playerEngine != null) {
                                playerEngine.setRenderEnabled(false);
                                playerEngine.destroy();
                                canvasLayout.removeView(playerEngine.getRenderView());

                                if (true == FxConfig.hardwareEncode) {
                                    if (playerEngine.getRenderView() != null) {
                                        HLRenderThread.releaseRender();
                                    }
                                }
                                // After this point uiHandler ignores every message, because
                                // playerEngine is null.
                                playerEngine = null;
                            }
                            inSubPage = true;
                            Intent it = new Intent(EditorOldActivity.this, ShareActivity.class);
                            it.putExtra("serializableImgData", mediaDatabase);
                            it.putExtra("glViewWidth", editorWidth);
                            it.putExtra("glViewHeight", currentPosition);
                            it.putExtra("exportvideoquality", exportQuality);
                            it.putExtra("exporttype", "4");
                            it.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (durationSeconds * 1000.0F)));
                            it.putExtra("exportVideoTotalTime", durationSeconds);
                            it.putExtra("tag", 2);
                            it.putExtra("contest_id", contestId);
                            it.putExtra("isClip1080p", hasMixedClipType);
                            it.putExtra("name", exportName);
                            it.putExtra("ordinal", ordinal);
                            VideoEditorApplication.launchState = 0;
                            EditorOldActivity.this.startActivity(it);
                            finish();
                        } else if (EditorState.getExportMode() == 0) {
                            if (playerEngine != null) {
                                playerEngine.prepareExport();
                            }

                            // Export runs on a worker thread. It reports back through messages 22
                            // and 24, which are handled on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppStatsTracker.getInstance().start(
                                            playerEngine.getExportSource(), 2);
                                    EditorState
                                            .exportVideo(VideoEditorApplication.getInstance(),
                                                    AppConfig.getOutputPath(),
                                                    AppConfig.getTempPath(), 100,
                                                    exportName);
                                }
                            }).start();
                        } else if (EditorState.getExportMode() == 3) {
                            if (playerEngine != null) {
                                playerEngine.prepareExport();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppStatsTracker.getInstance().start(
                                            playerEngine.getExportSource(), 1);
                                    playerEngine.startExport(exportQuality, playerEngine.getRenderView().getWidth(), playerEngine.getRenderView().getHeight());
                                }
                            }).start();
                        } else if (EditorState.getExportMode() == 2) {
                            // copies the first clip as it is and reports the copy progress
                            MediaClip clip = (MediaClip) mediaDatabase.getClipArray().get(0);
                            if (clip != null) {
                                final Handler copyHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            // What 0 carries copy progress. What 1 means the copy
                                            // has finished and hands the copied file to
                                            // ShareActivity.
                                            case 0: {
                                                Bundle progressData = msg.getData();
                                                // Multiplying by 100 is done in long before
                                                // dividing, so large files neither overflow nor lose
                                                // precision. For example, 52428800 of 104857600
                                                // bytes gives 50. The "total" extra must be
                                                // non-zero.
                                                int percent = (int) (progressData.getLong("progress") * 100L
                                                        / progressData.getLong("total"));
                                                exportProgressBar.setProgress(percent);
                                                exportProgressBar.setMax(100);
                                                break;
                                            }
                                            case 1: {
                                                Intent it = new Intent();
                                                it.setClass(appContext, ShareActivity.class);
                                                it.putExtra("path", EditorState.exportPath);
                                                it.putExtra("exporttype", "2");
                                                it.putExtra("date", mediaDatabase);
                                                it.putExtra("isDraft", true);
                                                it.putExtra("enableads", true);
                                                it.putExtra("export2share", false);
                                                it.putExtra("tag", 1);
                                                it.putExtra("contest_id", contestId);
                                                it.putExtra("isClip1080p", hasMixedClipType);
                                                it.putExtra("name", exportName);
                                                it.putExtra("ordinal", ordinal);
                                                VideoEditorApplication.launchState = 0;
                                                if (true == FxConfig.hardwareEncode) {
                                                    playerEngine.getRenderView().setVisibility(View.INVISIBLE);
                                                }

                                                playerEngine.destroy();
                                                appContext.startActivity(it);

                                                // Export flags are cleared after the share page is
                                                // started, the same way message 24 clears them.
                                                PlayerEngine.outputMode = false;
                                                PlayerEngine.outputModeAlt = false;
                                                FxConfig.exportFlag = false;

                                                Logger.log(TAG, "Set MyView.outPutMode----2 = " + PlayerEngine.outputMode);

                                                isExporting = false;

                                                AppStatsTracker.getInstance().finish();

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
                                final String clipPath = clip.path;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppStatsTracker.getInstance().start(playerEngine.getExportSource(), 3);
                                        EditorState.exportPath = AppConfig.getOutputPath()
                                                + AppConfig.buildFileName(EditorOldActivity.this, ".mp4", exportName);
                                        // A failed copy sends what 2, which this handler leaves to
                                        // its default case.
                                        if (FileUtil.copyFile(clipPath, EditorState.exportPath, copyHandler)) {
                                            copyHandler.sendEmptyMessage(1);
                                        } else {
                                            copyHandler.sendEmptyMessage(2);
                                        }
                                    }
                                }).start();
                            }
                        }

                        break;
                    }
                    case 25:
                        clipIndexResolver.applyDatabase(mediaDatabase);
                        break;
                    case 24: { //FX_STATE_VIDEO_EXPORT_END
                        PlayerEngine.outputMode = false;
                        PlayerEngine.outputModeAlt = false;
                        FxConfig.exportFlag = false;
                        Logger.log(TAG, "Set MyView.outPutMode----5 = " + PlayerEngine.outputMode);
                        isExporting = false;

                        AppStatsTracker.getInstance().finish();

                        VideoEncoder.ReleaseEncodingBuffer();
                        Logger.log("showExportDialog", "showExportDialog---00000");
                        if (exportDialog != null && exportDialog.isShowing()) {
                            Logger.log("showExportDialog", "showExportDialog---aaaaa");
                            exportDialog.dismiss();
                        }
                        exportDialog = null;

                        // A cancelled export deletes whatever was written to the export path and
                        // goes back to editing through a full reload.
                        if (exportAborted) {
                            playbackTime = 0;

                            playerEngine.stop();

                            FileUtil.deleteFile(EditorState.exportPath);
                            exportAborted = false;

                            Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                            uiHandler.sendEmptyMessage(8);
                        } else {
                            if (FxConfig.hardwareEncode && exportNotifier != null) {
                                MediaInfoBean info = new MediaInfoBean();
                                info.path = getResources().getString(R.string.export_output_complete);
                                info.title = getResources().getString(R.string.app_name);
                                info.duration = 100;
                                info.thumbnail = "";
                                info.artist = "";
                                info.album = "activity.ShareActivity";
                                exportNotifier.showInfo(info, false);
                            }

                            // Extra device details are gathered only when the export rate is above
                            // 5 and FxConfig reports support for this context.
                            boolean isSupported = PlayerEngine.exportRate > 5.0F && FxConfig.isSupported(appContext);
                            if (isSupported) {
                                HashMap<String, String> map_value = new HashMap<String, String>();
                                map_value.put("appver", DeviceInfo.getAppVersion(appContext));
                                map_value.put("rate", "1-" + PlayerEngine.exportRate);
                                map_value.put("passtime", "" + PlayerEngine.exportPassTime);
                                map_value.put("outwh", "" + PlayerEngine.outWidth + "*" + PlayerEngine.outHeight);
                                map_value.put("phonewh", "" + editorMode + "*" + maxViewHeight);
                                map_value.put("os:", "" + DeviceInfo.getOsVersion());
                                map_value.put("cpuname", DeviceInfo.getCpuName());
                                map_value.put("cpunum", "" + DeviceInfo.getCpuCount());
                                map_value.put("cpufreq", DeviceInfo.getCpuFreq());
                                map_value.put("model", DeviceInfo.getModel());
                            }

                            // The flag tells the application whether the user gave the export a
                            // name.
                            VideoEditorApplication.getInstance().onVideoExported(EditorState.exportPath,
                                    !TextUtils.isEmpty(exportName), ordinal);

                            // The intent reads EditorState.exportPath before it is cleared at the
                            // end of this block, so that order has to stay.
                            Intent it = new Intent();
                            it.setClass(appContext, ShareActivity.class);
                            it.putExtra("path", EditorState.exportPath);
                            it.putExtra("exporttype", "3");
                            it.putExtra("serializableImgData", mediaDatabase);
                            it.putExtra("tag", 1);
                            it.putExtra("isDraft", true);
                            it.putExtra("enableads", true);
                            it.putExtra("export2share", true);

                            it.putExtra("contest_id", contestId);
                            it.putExtra("isClip1080p", hasMixedClipType);
                            it.putExtra("name", exportName);
                            it.putExtra("ordinal", ordinal);
                            VideoEditorApplication.launchState = 0;
                            appContext.startActivity(it);

                            ((Activity) appContext).finish();

                            // With hardware encoding the render view is hidden before the player
                            // is destroyed.
                            if (true == FxConfig.hardwareEncode) {
                                playerEngine.getRenderView().setVisibility(View.INVISIBLE);
                            }

                            playerEngine.destroy();

                            EditorState.exportPath = null;
                        }
                        break;
                    }
                    case 30: { //FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO
                        Bundle data3 = message.getData();
                        int seekTimeStart = data3.getInt("trim_start_time");
                        int seekTimeEnd = data3.getInt("trim_end_time");
                        int select_thumb = data3.getInt("trim_select_thumb");

                        // Trim updates need a still frame, so playback is paused and the play
                        // button is shown again.
                        if (playerEngine != null && playerEngine.isPlaying()) {
                            playerEngine.pause();
                            playerEngine.stopPlayback();
                            mPlayButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            mPlayButton.setVisibility(View.VISIBLE);
                        }
                        Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + select_thumb);
                        // Thumb 0 is the trim start handle and thumb 1 is the trim end handle.
                        // Both values are in milliseconds, and any other value does no seek.
                        if (select_thumb == 0) {
                            Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + seekTimeStart);
                            playerEngine.seekTo(seekTimeStart);
                        } else if (select_thumb == 1) {
                            Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + seekTimeEnd);
                            playerEngine.seekTo(seekTimeEnd);
                        }
                        break;
                    }
                    case 40:
                        if (isDraggingHandle) {
                            int playTime = message.arg1;
                            float seek_time;
                            // A negative arg1 means "no time given", and the start of the current
                            // clip is used instead.
                            if (playTime >= 0) {
                                seek_time = playTime / 1000.0F;
                            } else {
                                seek_time = clipIndexResolver.getClipTime(currentClipIndex);
                            }
                            playerEngine.setPlayTime(seek_time);
                            isDraggingHandle = false;
                        }
                        break;
                    case 37:
                        saveProject();
                        break;
                    case 38:
                        updatePlaybackState(10);
                        break;
                    case 41:
                        updatePlaybackState(12);
                        break;
                    case 44:
                        // isFinishedLoading is held true only while syncSound runs, so a second 44
                        // that arrives during the call does nothing.
                        if (
                                !isFinishedLoading
                                        && clipIndexResolver != null) {
                            isFinishedLoading = true;
                            mediaDatabase.isVideosMute = false;
                            clipIndexResolver.syncSound(mediaDatabase);
                            isFinishedLoading = false;
                        }
                        break;
                    case 46:
                    case 47:
                        // clickGuard allows only one save or load at a time. It is cleared by the
                        // save thread (47) or by message 54 after a load (46).
                        if (!clickGuard && clipIndexResolver != null) {
                            clickGuard = true;
                            if (message.what == 47) {
                                if (loadingDialog == null) {
                                    loadingDialog = LoadingDialog.create(EditorOldActivity.this);
                                }
                                showLoading();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clipIndexResolver.saveDatabase(mediaDatabase);
                                        clickGuard = false;
                                    }
                                }).start();
                            } else {
                                // After the database is loaded in place, message 54 with type 8
                                // refreshes the clip views without rebuilding the player view.
                                clipIndexResolver.loadDatabase(mediaDatabase);
                                Message msg = new Message();
                                msg.what = 54;
                                msg.obj = 8;
                                uiHandler.sendMessage(msg);
                            }
                        }
                        break;
                    case 54: {
                        int type = (Integer) message.obj;
                        switch (type) {
                            case 0:
                            case 8:
                            case 10: {
                                // Types 0 and 10 rebuild the player view, while type 8 only
                                // refreshes the clip views.
                                if (type != 8) {
                                    reloadPlayerView();
                                }
                                refreshClipViews();
                                if (!isExporting && autoPlayEnabled && !playerEngine.isPlaying()) {
                                    togglePlayback(playerEngine.isPlaying(), true);
                                }
                                autoPlayEnabled = true;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = 6;
                                        msg.obj = clipIndexResolver.getClipIndexAt(playbackTime);
                                        msg.arg1 = 1;
                                        uiHandler.sendMessage(msg);
                                    }
                                }, 200L);
                                // Only types 0, 8 and 10 clear clickGuard. Any other type leaves
                                // it set.
                                clickGuard = false;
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
        }
    };

    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    /**
     * Set by message 23 and read once by message 24, which deletes the partial file and resets the
     * flag.
     */
    boolean exportAborted = false;
    boolean isExporting = false;
    boolean needsReload = false;
    private boolean isExportingToShare = false;
    private boolean isReceiverRegistered = false;
    private boolean isPaused = false;
    private int mCurrentTab = 0;
    private float lastSeekRatio = 0.0F;

    /**
     * On connect each service gets its list, the player's current time in milliseconds and the
     * player, then starts. If the connection comes after playback has begun, it joins at the right
     * point.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        //当在其他地方使用bindService方法绑定这个service时,这是caller最终会执行到的方法
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be AudioClipService.ServiceBinder. Any other type throws
            // ClassCastException.
            audioService = ((AudioClipService.ServiceBinder) service).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());

                if (playerEngine != null) {
                    int temps = (int) (playerEngine.getPlayTime() * 1000.0F);
                    audioService.updatePosition(temps);
                }

                audioService.setPlayer(playerEngine);
                audioService.start();
            }
        }

    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.ServiceBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolumes(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());

                if (playerEngine != null) {
                    int temps = (int) (playerEngine.getPlayTime() * 1000.0F);
                    voiceClipService.updatePosition(temps);
                }

                voiceClipService.setPlayer(playerEngine);
                voiceClipService.start();
            }
        }

    };

    private ServiceConnection fxConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.ServiceBinder) service)
                    .getService();

            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());

                if (playerEngine != null) {
                    int temps = (int) (playerEngine.getPlayTime() * 1000.0F);
                    fxSoundService.updatePosition(temps);
                }

                fxSoundService.setPlayer(playerEngine);
                fxSoundService.start();
            }
        }

    };
    private final int NO_CLIP = -1;
    private final int MODE_NORMAL = 0;
    private final int MODE_PREVIEW = 1;

    int pendingMaterialIndex = 0;
    int currentTab = 0;
    int fixedWidth = 0;
    int lastViewHeight = 0;
    int currentIndex = 0;
    int lastLayoutMode = -1;

    private boolean glSizeKnown = false;
    private boolean isDraggingHandle = false;

    /**
     * Updates the material download UI. Rows are found by view tags built from the material id:
     * "pb", "iv_down" and "tv_process" followed by the id. The adapter must set these same tags.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3: {
                    DownloadTask item = (DownloadTask) msg.getData()
                            .getSerializable("item");
                    // A failed download is reported as a lack of space when the remaining bytes
                    // exceed the free space, and otherwise as a network problem if none is
                    // available.
                    if (item != null) {
                        if (clipAdapter != null) {
                            clipAdapter.notifyDataSetChanged();
                        }
                        // 剩余空间是否足够
                        if (MaterialDownloadManager.getAvailableSpace() < item.fileSize
                                - item.downloadLength) {
                            ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(appContext)) {
                            ToastUtil.show(R.string.network_bad, -1, 0);
                        }
                    }
                }
                break;

                case 4: {
                    int fileIndex = msg.getData().getInt("materialID");
                    if (clipAdapter != null) {
                        clipAdapter.notifyDataSetChanged();
                    }
                    if (clipListView != null) {
                        VerticalProgressBar pb = (VerticalProgressBar) clipListView
                                .findViewWithTag("pb" + fileIndex);
                        if (pb != null && pb.getVisibility() != View.GONE) {
                            pb.setVisibility(View.GONE);
                        }
                        // 下载成功，隐藏下载图标
                        ImageView download = (ImageView) clipListView
                                .findViewWithTag("iv_down" + fileIndex);
                        if (download != null && download.getVisibility() != View.GONE) {
                            download.setVisibility(View.GONE);
                        }
                    }
                }
                break;

                case 5: {
                    int fileIndex = msg.getData().getInt("materialID");
                    int downSize = msg.getData().getInt("process");
                    // A progress of 0 is ignored, so the bar and percentage appear only once some
                    // data has arrived.
                    if (clipListView != null && downSize != 0) {
                        VerticalProgressBar pb = (VerticalProgressBar) clipListView
                                .findViewWithTag("pb" + fileIndex);
                        if (pb != null) {
                            if (pb.getVisibility() != View.VISIBLE) {
                                pb.setVisibility(View.VISIBLE);
                            }
                            pb.setMax(100);
                            pb.setProgress(downSize);
                        }
                        ImageView download = (ImageView) clipListView
                                .findViewWithTag("iv_down" + fileIndex);
                        if (download != null && download.getVisibility() != View.GONE) {
                            download.setVisibility(View.GONE);
                        }

                        TextView tv_process_num = (TextView) clipListView
                                .findViewWithTag("tv_process" + fileIndex);
                        if (tv_process_num != null) {
                            if (tv_process_num.getVisibility() != View.VISIBLE) {
                                tv_process_num.setVisibility(View.VISIBLE);
                            }
                            tv_process_num.setText(downSize + "%");
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    boolean hasSpecialU3dEffect = false;
    private int batchNormalClipCount = 0;
    private int batchFixedDuration = 0;

    /**
     * Playback events 6 to 9 refresh the theme adapter. Every other event is ignored.
     */
    private class PlaybackStateListener implements PlaybackEventListener {

        @Override
        public void onPlaybackEvent(PlaybackEvent event) {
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

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private long lastTapTime = 0L;

    private long lastPlayTime = 0L;

    // a press held longer than a second counts as a click on the tool item
    private View.OnTouchListener clipTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTapTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    lastPlayTime = System.currentTimeMillis();
                    if (lastPlayTime - lastTapTime > 1000L) {
                        // The view tag must be a decimal tool index, or parseInt throws
                        // NumberFormatException.
                        int toolIdx = Integer.parseInt(view.getTag().toString());
                        onToolItemClick(null, view, toolIdx, 0L);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so normal click handling on the view
            // still runs.
            return false;
        }
    };

    private BackgroundThemeAdapter backgroundAdapter = null;
    private Dialog colorDialog = null;
    private RadioGroup colorRadioGroup = null;

}
