package com.calretor.videoeditor.slideshow.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.BackgroundThemeAdapter;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.adapter.ToolboxSelector;
import com.calretor.videoeditor.bean.MediaInfoBean;
import com.calretor.videoeditor.bean.SizeBean;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.helper.FxFilterSettings;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.FxU3DEntity;
import com.calretor.videoeditor.helper.GalleryVaultHelper;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.EffectState;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.model.FxResources.EffectMode;
import com.calretor.videoeditor.model.FxResources.FxAutoType;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.FadeDialog;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.priledor.videoeditor.tool.MSeekbarNew;
import com.priledor.videoeditor.slideshow.activity.MusicActivityNew;
import com.priledor.videoeditor.slideshow.activity.SplashActivity;
import com.priledor.videoeditor.util.UriPathResolver;
import com.calretor.videoeditor.tool.PopupTips;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AppStatsTracker;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.DeviceUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.MemoryLog;
import com.calretor.videoeditor.util.NameCheckUtil;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.util.PermissionUtil;
import com.calretor.videoeditor.view.HorizontalListView;
import com.calretor.videoeditor.view.VerticalProgressBar;
import com.calretor.videoeditor.view.guide.ToolboxPanel;
import com.calretor.videoeditor.view.guide.highlight.GuidanceHighlight;
import com.calretor.videoeditor.view.guide.panel.GuidancePanel;
import com.calretor.videoeditor.tool.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderController;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.PlayerEngine;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

/**
 * The seekbar and touch listener methods of this class have empty bodies; the
 * MaterialDownloadListener callbacks only forward download events to delayHandler.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    /**
     * Display width in pixels, stored by initViews; computeViewSize uses it as the preview width
     * for themes, square mode and the 16:9 fallback, and as the upper clamp for any computed
     * width.
     */
    public static int screenWidth;

    /**
     * Display height in pixels from initViews; computeViewSize clamps the preview height to it.
     */
    public static int screenHeight;

    /**
     * Set to this activity in onCreate and used as the Context for intents, dialogs and resources;
     * the copy-export and export-end paths cast it to Activity and finish it, so it must refer to
     * the running editor.
     */
    public static Context appContext;

	/**
	 * Icons of the music tab, built by buildMaterialItems type 2; entry i pairs with
	 * batchLabelResIds[i], so both arrays need the same length, and position 0 opens the local
	 * music picker in onMusicItemClick.
	 */
	public static int[] iconResIds = new int[] {
		R.drawable.icon_music_local,
		R.drawable.icon_effect_none
	};

    /**
     * 音乐本地加载标签资源数组
     */
    public static int[] batchLabelResIds = new int[]{
            R.string.music_preload_loacal, R.string.effectnone};
    /** Icons and names of the advanced toolbox, in advanceClickEvents' order. */
    private static final int[] sToolboxIconResIds = {R.drawable.ic_proeditor_timenew,
            R.drawable.ic_proeditor_textnew, R.drawable.ic_proeditor_layernew, R.drawable.ic_proeditor_layernew,
            R.drawable.ic_proeditor_musicnew, R.drawable.ic_proeditor_layernew, R.drawable.ic_proeditor_transition_new,
            R.drawable.ic_proeditor_filternew, R.drawable.ic_proeditor_dubnew, R.drawable.ic_proeditor_layernew,
            R.drawable.ic_store_add};
    /**
     * Labels for the toolbox list come from EditorActivity.menuLabelsFull; buildMaterialItems
     * reads one label per entry of sToolboxIconResIds, so that array must hold at least eleven
     * entries.
     */
    private static final int[] sToolboxLabelResIds = EditorActivity.menuLabelsFull;
    /**
     * Holds the launch intent when onCreate finds no storage permission and hands control to
     * SplashActivity, so the request is kept while this activity finishes.
     */
    public static Intent launchIntent = null;
    /**
     * Preview size in pixels; zero means not measured yet. onActivityResult and the settings
     * dialogs reset both to 0, onWindowFocusChanged remeasures them, and onResume only auto-plays
     * once both are non-zero.
     */
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    /**
     * Allows the next reload (messages 8 and 54, or player state 4) to start playback; each of
     * those consumers sets it back to true, so clearing it skips exactly one automatic start, as
     * message 18 and the music picker do.
     */
    public static boolean autoPlayEnabled = true;
    /**
     * Render time in milliseconds taken from the player on each time update (message 3) and handed
     * to the three audio services.
     */
    private int currentTimeMs;
    private RelativeLayout topLayout;
    private RelativeLayout canvasLayout;
    private LinearLayout addMusicLayout;
    /**
     * Main timeline bar, in seconds: setMax takes the total duration and setProgress the playback
     * time, both refreshed by message 3.
     */
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeLabel;
    private TextView musicTimeText;
	/**
	 * 播放pause按钮
	 */
	private Button mPlayButton;
	/**
	 * 水印 按钮
	 */
	private Button actionButton;
	// 记录是否处于子界面
	private boolean inSubPage;

    /**
     * Horizontal list of the theme tab (selectTab3 type 0); its adapter is clipAdapter and a tap
     * goes to onThemeItemClick.
     */
    private HorizontalListView clipListView;

    private EffectListAdapter clipAdapter;
    /**
     * Set when a timeline drag begins while the preview is playing; message 5 consumes it after
     * the seek to call prepare and play again.
     */
    private boolean isPlayRequested;
    /**
     * True from the start of a timeline drag until message 5 handles it; while set, messages 0, 3,
     * 26 and 27 ignore the player's reports so they cannot move the bar under the finger.
     */
    private boolean isLoaded;

    private LoadingDialog loadingDialog;
    /**
     * Contest id from the launch intent, only forwarded to ShareActivity at export.
     */
    private int contestId;
    /**
     * Third element of mediaDatabase.getClipType(), refreshed by every computeViewSize call and
     * forwarded to ShareActivity as the isClip1080p extra.
     */
    private boolean hasMixedClipType;
    /**
     * Size handed to every sub-editor as glWidthEditor and glHeightEditor; recreatePlayerView sets
     * it from the player view, or from the canvas size while the view has not been laid out.
     */
    int editorWidth;
    int editorHeight;

    private final String TAG = "EditorActivity";
    /**
     * Bound music service; stays null until audioConnection reports the binding and is nulled
     * again by stopAudioClipService or a disconnect, so every use is null-checked.
     */
    private AudioClipService audioService = null;

    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Left edge, in pixels, where the tab indicator animation last ended; the next
     * TranslateAnimation starts from it.
     */
    private int lastFocusedTab = 0;
    private PlayerEngine playerEngine = null;
    /**
     * Last non-zero video share seen by the mute button, restored to every sound and voice entry
     * on unmute; 0 means none yet, and onMusicItemClick then uses 50.
     */
    private int defaultVolume = 0;
    /**
     * Guard for message 44 so a nested delivery during updateMediaDatabase does not run the update
     * twice.
     */
    public boolean isFinishedLoading = false;

    /**
     * Starts true and is cleared on the first real theme tap; after that, tapping the theme
     * already applied toggles playback or opens the title dialog instead of rebuilding it.
     */
    private boolean isPreviewEnabled = true;

    private int batchTotalDuration = 0;

    private boolean batchAdjusted = false;

    /**
     * Mode picked in the resolution dialog: 0 wide, 1 square, 2 vertical, matching WIDE_MODE,
     * SQAURE_MODE and VERTICAL_MODE; reset to -1 each time the dialog opens, so OK without a pick
     * changes nothing but still saves.
     */
    private int selectedIndex = -1;

    /**
     * Analytics event per music item position; onMusicItemClick indexes it with the tapped
     * position, and the music tab built from iconResIds has two items.
     */
    private String[] musicClickEvents = {
            "CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
            "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
            "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};

    /**
     * Analytics event per toolbox position, in the same order as sToolboxIconResIds;
     * onToolboxItemClick indexes it with the tapped position.
     */
    private String[] advanceClickEvents = {
            "CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND",
            "CLICK_ADVACNE_GIF", "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER",
            "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_FX_FILTER", "CLICK_ADVACNE_VOICE",
            "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"};

    /**
     * Controller created over playerEngine and uiHandler; it answers clip index and clip start
     * time for a render time, holds the render data and reloads the database. recreatePlayerView
     * drops and recreates it, and uiHandler, togglePlayback and the click handlers do nothing
     * while it is null.
     */
    private EditorController clipIndexResolver = null;

    /**
     * Records in onPause whether the preview was playing when the activity lost the foreground.
     */
    private boolean isExportRequested = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * Quality passed to PlayerEngine.setExportQuality, startExport and ShareActivity; read from
     * settings when export is chosen and forced to 1 by auto-export.
     */
    private int exportQuality = 0;
    private int exportIndex = 0;
    /**
     * String flag taken from the isone_clip extra; each clip result that leaves more than one clip
     * sets it back to "false".
     */
    private String autoSwitchMode = "false";

    /**
     * Full wake lock created in onCreate, acquired in onResume and released in onPause, both only
     * while no export runs.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Playback position in seconds, updated from time reports (message 3), drags (5) and clip taps
     * (6) and read to map the position to a clip.
     */
    private float playbackTime = 0.0F;
    /**
     * Playback time at the last handled prepared event (message 26); a second report at the same
     * time without a pending seek is ignored.
     */
    private float lastPreparedTime = 0.0F;
    private float durationSeconds = 0.0F;
    /**
     * Index of the clip under the playhead as last seen by the handler, or -1 before any; compared
     * with the controller's index to detect clip changes.
     */
    private int currentClipIndex = -1;
    /**
     * Set when playback moves into a video clip by drag or tap, so the next prepared event
     * (message 26) seeks the decoder to the right local time; cleared once that seek is posted.
     */
    private boolean needsSeekFlag = false;
    private boolean initialized = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean fromEditorChoose = false;

    private String exportName = "";
    private int ordinal = 0;

    /**
     * True from the first window focus until onPause; dialogs and tips are only shown while it is
     * set.
     */
    private boolean focusReady = false;

    /**
     * Set while a reload or theme change is running, and guarded clicks are swallowed meanwhile.
     * It is cleared when the work finishes, in onResume, or by the fourth swallowed click.
     */
    private boolean clickGuard = false;
    /**
     * Created on the first export progress report when the render thread is enabled; shows
     * progress and completion through EffectState.update.
     */
    private EffectState exportNotifier = null;

    @SuppressWarnings("unused")
    private int activeToolIndex = 0;

    /**
     * When this dialog is showing, onResume keeps autoPlayEnabled false; refreshWatermarkState
     * dismisses and clears it once the watermark is removed.
     */
    Dialog confirmDialog = null;

    private boolean fromEditorChoose2 = false;

    private int lastSelectedIndex = -1;
    private boolean isDragging = false;
    private boolean clipDeleted = false;
    private boolean isExitConfirmed = false;
    private boolean isFullscreen = true;
    private int musicVolumePercent = 0;
    private int clickCount = 0;
    /**
     * Both start at 0, and showThemeTitleDialog returns early only when both are negative.
     */
    private float dragStartX;
    private float dragStartY;
    float currentRenderTime = 0.0F;
    float previewY = 0.0F;
    /**
     * Export phase from the last progress report: 0 while encoding and 1 while muxing; abortExport
     * picks its native abort call from it.
     */
    int exportState = 0;
    /**
     * Render time in seconds restored when a trim result with state "play" arrives (message 29).
     */
    float dragY = 0.0F;
    private boolean editFlag = false;
    private int editCount = 0;

    /**
     * Main-thread dispatcher for player, controller and export events, created during field
     * initialisation so handleMessage runs on the UI thread; worker threads in this class post 45,
     * 47 and export results here. A message is dropped whole when playerEngine or
     * clipIndexResolver is null, which covers the window while the player is being rebuilt.
     */
    final Handler uiHandler = new Handler() {
        final int seekThreshold = 50;

        public void handleMessage(Message message) {
            if (playerEngine != null && clipIndexResolver != null) {
                switch (message.what) {
                    // Code 0: playback reached the end. The position, clip selection, bar and all
                    // audio services go back to zero; the video is either re-sought to the first
                    // clip's trim start or flushed.
                    case 0:
                        if (!isLoaded) {
                            pausePlayback();
                            playbackTime = 0.0F;
                            currentClipIndex = -1;
                            selectClip(0, true);
                            progressSeekBar.setProgress(0.0F);
                            if (audioService != null) {
                                audioService.seekTo(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.seekTo(0, false);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.seekTo(0, false);
                            }
                            // isPaused is set by togglePlayback when it starts playback right
                            // after a reload, so only that case gets the explicit seek to the trim
                            // start here.
                            if (isPaused) {
                                isPaused = false;
                                playerEngine.setRenderTime(0.0F);
                                playerEngine.seekVideo(currentClip.getTrimStartTime());
                            } else {
                                playerEngine.flush();
                            }
                        }
                        break;
                    case 3: //FX_STATE_PLAY_UPDATE_CURRENT_TIME
                        if (!isLoaded) {
                            // cur_time and total_time are seconds; the bar and labels use these
                            // values, while the services get the player's own render time.
                            Bundle data = message.getData();
                            playbackTime = data.getFloat("cur_time");
                            durationSeconds = data.getFloat("total_time");
                            currentTimeMs = (int) (playerEngine.getRenderTime() * 1000.0F);
                            if (audioService != null) {
                                audioService.setPlayTime(currentTimeMs);
                                audioService.syncWithController(clipIndexResolver, currentTimeMs);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.setPlayTime(currentTimeMs);
                            }
                            if (fxSoundService != null) {
                                fxSoundService.setPlayTime(currentTimeMs);
                            }
                            // Within 50 ms of the end the label shows the total, so rounding does
                            // not leave it short. Example: total 12.00 s and current 11.97 s
                            // differ by 30 ms, so the label shows the total.
                            if ((durationSeconds - playbackTime) * 1000.0F < 50.0F) {
                                currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0F)));
                            } else {
                                currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (playbackTime * 1000.0F)));
                            }
                            progressSeekBar.setMax(durationSeconds);
                            progressSeekBar.setProgress(playbackTime);
                            // setRefreshing(false) runs on every time report, ending the refresh
                            // started by a clip tap (message 6).
                            int index = clipIndexResolver.getClipIndexByTime(playbackTime);
                            clipIndexResolver.setRefreshing(false);
                            if (currentClipIndex != index) {
                                Logger.log("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" +
                                        currentClipIndex + "index:" + index + "fx_play_cur_time:" + playbackTime);
                                ArrayList<EffectEntity> clipList = clipIndexResolver.getRenderData().getClipList();
                                // Both indices are checked against the clip list before use, since
                                // the list can change during a reload.
                                if (currentClipIndex >= 0 && clipList != null && clipList.size() - 1 >= currentClipIndex && index >= 0 && clipList.size() - 1 >= index) {
                                    try {
                                        EffectEntity clipCur = clipList.get(currentClipIndex);
                                        EffectEntity clipTmp = clipList.get(index);
                                        // When the playhead leaves a video clip for an image clip,
                                        // the decoder is paused and its file path cleared before
                                        // the image clip shows.
                                        if (clipCur != null && clipTmp != null && clipCur.type == MediaType.Video && clipTmp.type == MediaType.Image) {
                                            playerEngine.pauseVideo();
                                            playerEngine.resetVideoFilePath();
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The new index is stored only after the transition check, which
                                // needs the old one.
                                currentClipIndex = index;
                            }
                            Logger.log("handler", "index:" + index);
                        }
                        break;
                    case 4:
                        // Code 4: total duration in seconds as a Float in obj; resets the time
                        // label to zero and sets the end label and bar maximum to the total.
                        durationSeconds = (Float) message.obj;
                        currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                        musicTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0F)));
                        progressSeekBar.setMax(durationSeconds);
                        break;
                    case 5: { //FX_STATE_PLAY_DRAG_PROGRESS
                        Bundle data = message.getData();
                        // Code 5 carries the bar position as a Float in obj and state 2 while
                        // dragging or 1 on release. Play mode -1 is set before the render time
                        // moves.
                        playerEngine.setPlayMode(-1);
                        playbackTime = (Float) message.obj;
                        int totalMs = (int) (durationSeconds * 1000.0F);
                        int curMs = (int) (playbackTime * 1000.0F);
                        // Positions in the first fiftieth of the project snap to the start.
                        // Example: total 60000 ms and position 1000 ms gives 60 >= 50, so playback
                        // time becomes 0. A position of 0 skips the test and avoids dividing by
                        // zero.
                        if (curMs != 0 && totalMs / curMs >= 50) {
                            playbackTime = 0.0F;
                        }
                        if (totalMs - curMs < 50) {
                            currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (durationSeconds * 1000.0F)));
                        } else {
                            currentTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (playbackTime * 1000.0F)));
                        }
                        playerEngine.getRenderTime();
                        // The render time moves first so updateServices(-1) seeks the audio
                        // services to the new position without starting or pausing them.
                        playerEngine.setRenderTime(playbackTime);
                        updateServices(-1);
                        int clipIndex = clipIndexResolver.getClipIndexByTime(playbackTime);
                        ArrayList<EffectEntity> clipList = clipIndexResolver.getRenderData().getClipList();
                        if (clipList == null) {
                            break;
                        }

                        // With no clip known yet, the current clip is taken from the render time
                        // just set.
                        if (currentClipIndex < 0) {
                            currentClipIndex = clipIndexResolver.getClipIndexByTime(playerEngine.getRenderTime());
                        }
                        int i = clipList.size();
                        // Out-of-range indices end the handling here, before playback resumes or
                        // isLoaded is cleared.
                        if (currentClipIndex >= i || clipIndex >= i) {
                            break;
                        }
                        EffectEntity clipCur = clipList.get(currentClipIndex);
                        EffectEntity clipChk = clipList.get(clipIndex);
                        Logger.log("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex + ",index:" + clipIndex + "clipCur.type=" + clipCur.type.toString());
                        // Seek mode stays on during a drag and is switched off 200 ms after
                        // release.
                        if (data.getInt("state") == 2) {
                            playerEngine.setSeekMode(true);
                        } else {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playerEngine != null) {
                                        playerEngine.setSeekMode(false);
                                    }
                                }
                            }, 200L);
                        }
                        // During a drag inside one clip, without fast seek, only the flag is set
                        // and the decoder seek waits for the release message (state 1).
                        if (!RenderController.isFastSeek && currentClipIndex == clipIndex && data.getInt("state") == 2) {
                            needsSeekFlag = true;
                            break;
                        }

                        if (currentClipIndex != clipIndex && clipCur.type == MediaType.Video && clipChk.type == MediaType.Image) {
                            playerEngine.pauseVideo();
                            playerEngine.resetVideoFilePath();
                        } else if (currentClipIndex == clipIndex && clipCur.type == MediaType.Video) {
                            float trimStartTime = clipCur.trimStartTime;
                            // Seek inside the same video clip: local time = position - clip start
                            // + trim start. Example: position 7.5 s, clip start 5 s, trim 2 s
                            // gives 4.5 s, sent as 4500 ms.
                            float seekTime = (playbackTime - clipCur.gVideoClipStartTime) + trimStartTime;
                            Logger.log("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                            playerEngine.seekVideo((int) (seekTime * 1000.0F));
                        }

                        // Crossing into another clip resets the renderer's clip; a target video
                        // clip gets a fresh file path and a pending seek for its prepared event,
                        // while a target image clip gets the last video frame cleared.
                        if (currentClipIndex != clipIndex) {
                            Logger.log("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex + " index" + clipIndex);
                            RenderController.resetClip();

                            if (clipChk.type == MediaType.Video) {
                                needsSeekFlag = true;
                                Logger.log("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                playerEngine.resetVideoFilePath();
                            } else {
                                playerEngine.clearVideoFrame();
                            }

                            currentClipIndex = clipIndex;
                            selectClip(clipIndex, true);
                        }

                        // A drag that began while playing resumes playback here; the audio
                        // services restart only when more than 0.1 s remain before the end.
                        if (isPlayRequested) {
                            isPlayRequested = false;
                            playerEngine.prepare();
                            playerEngine.play();
                            if (playbackTime < durationSeconds - 0.1F) {
                                startAllServices();
                            }
                        }
                        // Clearing isLoaded lets time reports (message 3) drive the bar again.
                        isLoaded = false;
                        break;
                    }
                    case 6: { //FX_STATE_PLAY_CLICK_CLIPS
                        // Code 6: obj is the clip index and arg1 is 0 for a user tap or 1 for the
                        // automatic follow-up posted after reloads. An index past the end wraps to
                        // 0.
                        int auto = message.arg1;
                        int index = (Integer) message.obj;
                        ArrayList<EffectEntity> clips = clipIndexResolver.getRenderData().getClipList();
                        if (clips != null && clips.size() > 0) {
                            if (index >= clips.size()) index = 0;
                            Logger.log("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" +
                                    currentClipIndex + " index:" + index + " auto:" + auto);
                            boolean isSameClip = currentClipIndex == index;
                            currentClipIndex = index;
                            EffectEntity clipCur = clips.get(currentClipIndex);
                            // Only a user tap switches play mode to 1 and flags a seek; a tap on
                            // the clip already current keeps its decoder path.
                            if (auto == 0) playerEngine.setPlayMode(1);
                            if (clipCur.type == MediaType.Video) {
                                if (auto == 0) {
                                    needsSeekFlag = true;
                                    Logger.log("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                    if (!isSameClip) playerEngine.resetVideoFilePath();
                                }
                                float trimStartTime = clipCur.trimStartTime;
                                // For an untrimmed video, a tap seeks to 0 and the automatic case
                                // seeks to the playhead's offset in the clip. Example: playhead 8
                                // s, clip start 5 s gives 3000 ms. A trimmed clip always seeks to
                                // offset plus trim start.
                                if (trimStartTime == 0.0F) {
                                    playerEngine.seekVideo(auto == 0 ? 0 : (int) ((playbackTime - clipCur.gVideoClipStartTime) * 1000.0F));
                                } else {
                                    float seekTime = (playbackTime - clipCur.gVideoClipStartTime) + trimStartTime;
                                    playerEngine.seekVideo((int) (seekTime * 1000.0F));
                                }
                            } else {
                                // Image clips stop the decoder and clear its frame; a user tap
                                // also drops the file path.
                                playerEngine.pauseVideo();
                                if (auto == 0) playerEngine.resetVideoFilePath();
                                playerEngine.clearVideoFrame();
                            }

                            // Only a user tap moves the render time to the clip start; the
                            // automatic case keeps the current time and only syncs playbackTime
                            // and the selection.
                            if (auto == 0)
                                playerEngine.setRenderTime(clipIndexResolver.getClipStartTime(index));
                            playbackTime = playerEngine.getRenderTime();
                            // selectClip's second argument is true for the automatic case, which
                            // skips the service seek; the filter highlight then follows the new
                            // clip.
                            selectClip(index, auto == 1);
                            clipIndexResolver.setRefreshing(true);
                            updateFilterSelection(currentClipIndex);
                        }
                        break;
                    }
                    case 7: {
                        // Code 7: refreshes the clip at the given position in the controller, then
                        // rebuilds the player through recreatePlayerView(false).
                        Bundle data2 = message.getData();
                        int posi = data2.getInt("position");
                        data2.getString("path");
                        clipIndexResolver.updateClip(posi, true);
                        rebuildPlayer();
                        break;
                    }
                    case 45:
                        // Code 45: rebuild the player view; the true flag makes the new
                        // controller's first reload message 9, the sorted reload on a worker
                        // thread.
                        recreatePlayerView(true);
                        break;
                    case 8: //FX_STATE_PLAY_RESET_MEDIABASE
                        // Code 8: synchronous reload on the UI thread. Dropped until
                        // onWindowFocusChanged has measured the canvas and while a sub-editor is
                        // open, since the database is replaced on return.
                        if (!glSizeKnown || inSubPage) break;
                        // The sticker with key WaterMark is removed before the database is handed
                        // to the controller.
                        mediaDatabase.deleteWaterMarkSticker("WaterMark");
                        clipIndexResolver.setMediaDatabase(mediaDatabase);
                        clipIndexResolver.resetMediaDatabase(true, 0);

                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s", Boolean.toString(!isExporting), Boolean.toString(autoPlayEnabled), Boolean.toString(!playerEngine.isPlaying())) + "@" + Boolean.toString(!isExporting && autoPlayEnabled && !playerEngine.isPlaying()));

                        // Auto-play happens at most once per reload and only when not exporting;
                        // the flag is then re-armed for the next reload.
                        if (!isExporting && autoPlayEnabled && !playerEngine.isPlaying()) {
                            togglePlayback(playerEngine.isPlaying(), true);
                        }
                        autoPlayEnabled = true;

                        // 200 ms later an automatic clip message (6 with arg1 1) re-selects the
                        // clip under the playhead.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = clipIndexResolver.getClipIndexByTime(playbackTime);
                                msg.arg1 = 1;
                                uiHandler.sendMessage(msg);
                            }
                        }, 200L);
                        break;
                    case 9:
                        // Code 9: the same reload as 8, run on a worker with the loading dialog,
                        // through resetMediaDatabaseSorted. Within this class, only message 54
                        // with type 0 or 10 closes that dialog.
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
                                clipIndexResolver.resetMediaDatabaseSorted(true, 0, true);
                                // clickGuard is cleared from the worker once the reload call
                                // returns.
                                clickGuard = false;
                            }
                        }).start();
                        break;
                    case 10: //FX_STATE_PLAY_SET_FILTER_EFFECT
                        // Codes 10, 11, 42 and 19 only log which change happened and forward to
                        // the common reload, message 8.
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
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
                        // Code 18 turns off the next auto-play before the same reload.
                        autoPlayEnabled = false;
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    case 29: { //FX_STATE_PLAY_VIDEO_TRIM_OK
                        Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                        // Code 29: the trim editor reports a "state" string that must be present.
                        // The reload (8) is queued first, so the posted runnable runs after it:
                        // "play" restarts at dragY and "exit" rewinds to 0 with play mode -1.
                        String mode = message.getData().getString("state");
                        uiHandler.sendEmptyMessage(8);
                        if (mode.equals("play")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playerEngine.setPlayMode(1);
                                    playerEngine.setRenderTime(dragY);
                                    playerEngine.prepare();
                                    refreshPlayback();
                                }
                            });
                        } else if (mode.equals("exit")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playerEngine.resetVideoFilePath();
                                    playerEngine.setPlayMode(-1);
                                    playerEngine.setRenderTime(0.0F);
                                }
                            });
                        }
                        break;
                    }
                    case 27: //FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                        if (!isLoaded) {
                            // Code 27: seek finished. The global time is clip start + (seek
                            // position - trim start); example: clip start 5 s, seek 4500 ms, trim
                            // 2 s gives 7.5 s. The value is only logged.
                            if (currentClipIndex < 0) {
                                currentClipIndex = clipIndexResolver.getClipIndexByTime(playerEngine.getRenderTime());
                            }
                            int seek_pos = message.getData().getInt("cur_time_seek_complete");
                            ArrayList<EffectEntity> clipArray = clipIndexResolver.getRenderData().getClipList();
                            if (clipArray == null || clipArray.size() == 0) {
                                break;
                            }
                            // A stale index past the list is recomputed from the render time
                            // before indexing.
                            if (currentClipIndex >= clipArray.size()) {
                                currentClipIndex = clipIndexResolver.getClipIndexByTime(playerEngine.getRenderTime());
                            }
                            EffectEntity clipCur = clipArray.get(currentClipIndex);
                            float trimStartTime = clipCur.trimStartTime;
                            float playbackTime_now = clipIndexResolver.getClipStartTime(currentClipIndex) + (seek_pos / 1000.0F - trimStartTime);
                            Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_pos + " trimStartTime=" + trimStartTime + " new_time_float=" + playbackTime_now);
                        }
                        break;
                    case 26: //FX_STATE_PLAY_VIDEO_PREPARED
                        if (!isLoaded) {
                            // Code 26: the decoder is prepared. A report at the same playback time
                            // without a pending seek and without the state flag is a repeat and
                            // ends here.
                            boolean flag = message.getData().getBoolean("state");
                            if (!needsSeekFlag && lastPreparedTime == playbackTime && !flag) {
                                Logger.log("Seek", "prepared: break; fx_play_cur_time:" + playbackTime);
                                break;
                            }

                            lastPreparedTime = playbackTime;
                            // The clip is taken from the render time, not from currentClipIndex,
                            // so the seek targets the clip actually being rendered.
                            int clipIndexTmp = clipIndexResolver.getClipIndexByTime(playerEngine.getRenderTime());
                            ArrayList<EffectEntity> clips = clipIndexResolver.getRenderData().getClipList();
                            Logger.log("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndexTmp);

                            if (clips == null || clips.size() == 0) {
                                break;
                            }
                            EffectEntity clipCur1 = clips.get(clipIndexTmp);
                            // Image clips need no decoder seek or start.
                            if (clipCur1.type != MediaType.Image) {
                                final float local_time = (playbackTime - clipCur1.gVideoClipStartTime) + clipCur1.trimStartTime;
                                Logger.log("Seek", "prepared: fx_play_cur_time:" + playbackTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                Logger.log("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needsSeekFlag);

                                // A seek is posted for trimmed clips or when a seek is pending,
                                // but only if the local time passes 0.1 s or the seek is pending;
                                // 10 ms are added. Example: local 4.5 s gives seekVideo(4510). The
                                // pending flag is cleared either way.
                                if (clipCur1.trimStartTime > 0.0F || needsSeekFlag) {
                                    if (local_time > 0.1 || needsSeekFlag) {
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.log("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (playerEngine != null) {
                                                    playerEngine.seekVideo((int) (local_time * 1000.0F) + 10);
                                                }
                                            }
                                        }, 0L);
                                    }
                                    needsSeekFlag = false;
                                }
                                // Both runnables use 0 delay and are queued in order, so the seek
                                // runs before play.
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
                        // Code 22: export progress from 0 to 100 plus the phase in state; ignored
                        // when no export runs. Phase 1 switches the text to the muxing tip.
                        if (isExporting) {
                            Bundle data_export = message.getData();
                            exportState = data_export.getInt("state");
                            int progress = data_export.getInt("progress");
                            AppStatsTracker.getInstance().recordProgress("" + progress);
                            if (exportProgressBar != null && exportProgressText != null) {
                                exportProgressBar.setProgress(progress);
                                exportProgressText.setText(getResources().getString(R.string.export_output_title) + String.format("   %d/100", progress));
                            }

                            if (1 == exportState) {
                                exportProgressText.setText(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                            }
                            // With the render thread enabled, the same progress also goes to the
                            // EffectState notifier, titled with the app name and described by
                            // phase.
                            if (FxConfig.renderThreadEnabled) {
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
                                exportNotifier.update(info, false);
                            }
                        }
                        break;
                    case 23:
                        // Code 23: export failed or stopped. Output flags are reset, the dialog
                        // closed, the notifier cleared and the resource view size set back to the
                        // canvas size; exportAborted makes message 24 delete the partial file and
                        // reload.
                        PlayerEngine.outPutMode = false;
                        PlayerEngine.beginOutput = false;
                        FxConfig.exportActive = false;
                        Logger.log(TAG, "Set MyView.outPutMode----4 = " + PlayerEngine.outPutMode);
                        isExporting = false;
                        playbackTime = 0.0F;
                        if (exportDialog != null && exportDialog.isShowing()) {
                            exportDialog.dismiss();
                        }
                        exportDialog = null;

                        if (FxConfig.renderThreadEnabled) {
                            if (exportNotifier != null) {
                                exportNotifier.update(null, true);
                            }
                        }

                        FxResources.setViewSize(canvasWidth, canvasHeight);
                        exportAborted = true;
                        uiHandler.sendEmptyMessage(24);
                        break;
                    case 20:
                        // Code 20: export begins. isExporting makes the lifecycle callbacks leave
                        // the player alone; services are synced to the current time, playback
                        // paused, then 21 picks the export route.
                        Logger.log("showExportDialog", "showExportDialog---22222");
                        exportAborted = false;
                        isExporting = true;
                        refreshPlayback();
                        if (playerEngine.isPlaying()) {
                            togglePlayback(playerEngine.isPlaying(), true);
                        }
                        uiHandler.sendEmptyMessage(21);
                        break;
                    case 21: {
                        Logger.log("showExportDialog", "showExportDialog---11111");
                        // Code 21 picks the route from EditorState's export mode: 4 hands the
                        // database to ShareActivity, 0 runs EditorState.exportVideo on a worker, 3
                        // renders through playerEngine.startExport on a worker, and 2 copies the
                        // first clip file. Only mode 4 skips the progress dialog.
                        if (EditorState.getExportMode() != 4) {
                            showExportDialog();
                        }
                        if (EditorState.getExportMode() == 4) {
                            // Mode 4 releases the player and, when used, the render thread here,
                            // since this activity finishes right after starting ShareActivity.
                            if (playerEngine != null) {
                                playerEngine.setResumed(false);
                                playerEngine.release();
                                canvasLayout.removeView(playerEngine.getView());

                                if (true == FxConfig.renderThreadEnabled) {
                                    if (playerEngine.getView() != null) {
                                        HLRenderThread.release();
                                    }
                                }
                                playerEngine = null;
                            }
                            // inSubPage keeps messages 8 and 9 from reloading while the activity
                            // closes.
                            inSubPage = true;
                            Intent it = new Intent(EditorOldActivity.this, ShareActivity.class);
                            it.putExtra("serializableImgData", mediaDatabase);
                            it.putExtra("glViewWidth", editorWidth);
                            it.putExtra("glViewHeight", editorHeight);
                            it.putExtra("exportvideoquality", exportQuality);
                            it.putExtra("exporttype", "4");
                            it.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (durationSeconds * 1000.0F)));
                            it.putExtra("exportVideoTotalTime", durationSeconds);
                            it.putExtra("tag", 2);
                            it.putExtra("contest_id", contestId);
                            it.putExtra("isClip1080p", hasMixedClipType);
                            it.putExtra("name", exportName);
                            it.putExtra("ordinal", ordinal);
                            VideoEditorApplication.shareFlag = 0;
                            EditorOldActivity.this.startActivity(it);
                            finish();
                        } else if (EditorState.getExportMode() == 0) {
                            if (playerEngine != null) {
                                // Modes 0 and 3 prepare the player for export on the UI thread
                                // before their worker starts.
                                playerEngine.prepareExport();
                            }

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppStatsTracker.getInstance().start(
                                            playerEngine.getRenderer(), 2);
                                    EditorState
                                            .exportVideo(VideoEditorApplication.getInstance(),
                                                    AppConfig.getOutputDir(),
                                                    AppConfig.getTempDir(), 100,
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
                                            playerEngine.getRenderer(), 1);
                                    playerEngine.startExport(exportQuality, playerEngine.getView().getWidth(), playerEngine.getView().getHeight());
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
                                            case 0: {
                                                // Copy progress carries byte counts; example: 30 MB
                                                // copied of 120 MB gives 30 * 100 / 120 = 25
                                                // percent.
                                                Bundle progressData = msg.getData();
                                                int percent = (int) (progressData.getLong("progress") * 100L
                                                        / progressData.getLong("total"));
                                                exportProgressBar.setProgress(percent);
                                                exportProgressBar.setMax(100);
                                                break;
                                            }
                                            case 1: {
                                                // Copy done: ShareActivity opens with export type
                                                // "2" and the copied path, the player is released,
                                                // export flags and stats are reset and the editor
                                                // finishes.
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
                                                VideoEditorApplication.shareFlag = 0;
                                                if (true == FxConfig.renderThreadEnabled) {
                                                    playerEngine.getView().setVisibility(View.INVISIBLE);
                                                }

                                                playerEngine.release();
                                                appContext.startActivity(it);

                                                PlayerEngine.outPutMode = false;
                                                PlayerEngine.beginOutput = false;
                                                FxConfig.exportActive = false;

                                                Logger.log(TAG, "Set MyView.outPutMode----2 = " + PlayerEngine.outPutMode);

                                                isExporting = false;

                                                AppStatsTracker.getInstance().resetExportState();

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
                                        AppStatsTracker.getInstance().start(playerEngine.getRenderer(), 3);
                                        // Output path is the output directory plus a default .mp4
                                        // name built from exportName, stored in
                                        // EditorState.exportPath for the share screen.
                                        EditorState.exportPath = AppConfig.getOutputDir()
                                                + AppConfig.buildDefaultFileName(EditorOldActivity.this, ".mp4", exportName);
                                        // The copy reports progress as message 0 through
                                        // copyHandler; success sends 1 and failure sends 2, which
                                        // falls to copyHandler's default case.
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
                        // Code 25: hands the current database to the controller.
                        clipIndexResolver.updateMediaDatabase(mediaDatabase);
                        break;
                    case 24: { //FX_STATE_VIDEO_EXPORT_END
                        PlayerEngine.outPutMode = false;
                        PlayerEngine.beginOutput = false;
                        FxConfig.exportActive = false;
                        Logger.log(TAG, "Set MyView.outPutMode----5 = " + PlayerEngine.outPutMode);
                        isExporting = false;

                        AppStatsTracker.getInstance().resetExportState();

                        // The encoder buffer is released on both the aborted and the finished
                        // path.
                        VideoEncoder.ReleaseEncodingBuffer();
                        Logger.log("showExportDialog", "showExportDialog---00000");
                        if (exportDialog != null && exportDialog.isShowing()) {
                            Logger.log("showExportDialog", "showExportDialog---aaaaa");
                            exportDialog.dismiss();
                        }
                        exportDialog = null;

                        // Aborted: playback goes back to 0, the partial output at
                        // EditorState.exportPath is deleted and the preview reloads through
                        // message 8.
                        if (exportAborted) {
                            playbackTime = 0;

                            playerEngine.flush();

                            FileUtil.deleteFile(EditorState.exportPath);
                            exportAborted = false;

                            Logger.log("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                            uiHandler.sendEmptyMessage(8);
                        } else {
                            // Finished: the notifier shows completion, the export is recorded,
                            // ShareActivity opens with export type "3" and the editor finishes;
                            // after the finish call the player is hidden (render thread only) and
                            // released.
                            if (FxConfig.renderThreadEnabled && exportNotifier != null) {
                                MediaInfoBean info = new MediaInfoBean();
                                info.path = getResources().getString(R.string.export_output_complete);
                                info.title = getResources().getString(R.string.app_name);
                                info.duration = 100;
                                info.thumbnail = "";
                                info.artist = "";
                                info.album = "activity.ShareActivity";
                                exportNotifier.update(info, false);
                            }

                            boolean isSupported = PlayerEngine.exportRate > 5.0F && FxConfig.isReportEnabled(appContext);
                            if (isSupported) {
                                HashMap<String, String> map_value = new HashMap<String, String>();
                                map_value.put("appver", DeviceInfo.getAppVersionName(appContext));
                                map_value.put("rate", "1-" + PlayerEngine.exportRate);
                                map_value.put("passtime", "" + PlayerEngine.exportPassTime);
                                map_value.put("outwh", "" + PlayerEngine.exportWidth + "*" + PlayerEngine.exportHeight);
                                map_value.put("phonewh", "" + screenWidth + "*" + screenHeight);
                                map_value.put("os:", "" + DeviceInfo.getOsVersion());
                                map_value.put("cpuname", DeviceInfo.getCpuName());
                                map_value.put("cpunum", "" + DeviceInfo.getCpuCoreCount());
                                map_value.put("cpufreq", DeviceInfo.getCpuFreq());
                                map_value.put("model", DeviceInfo.getDeviceModel());
                            }

                            // The second argument is true when the export was given a name.
                            VideoEditorApplication.getInstance().saveExportRecord(EditorState.exportPath,
                                    !TextUtils.isEmpty(exportName), ordinal);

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
                            VideoEditorApplication.shareFlag = 0;
                            appContext.startActivity(it);

                            ((Activity) appContext).finish();

                            if (true == FxConfig.renderThreadEnabled) {
                                playerEngine.getView().setVisibility(View.INVISIBLE);
                            }

                            playerEngine.release();

                            EditorState.exportPath = null;
                        }
                        break;
                    }
                    case 30: { //FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO
                        Bundle data3 = message.getData();
                        int seekTimeStart = data3.getInt("trim_start_time");
                        int seekTimeEnd = data3.getInt("trim_end_time");
                        // Code 30: trim handles moved. trim_select_thumb 0 seeks the decoder to
                        // the start time and 1 to the end time, both in ms; a playing preview is
                        // paused first and the play button shown.
                        int select_thumb = data3.getInt("trim_select_thumb");

                        if (playerEngine != null && playerEngine.isPlaying()) {
                            playerEngine.pause();
                            playerEngine.pauseVideo();
                            mPlayButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            mPlayButton.setVisibility(View.VISIBLE);
                        }
                        Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + select_thumb);
                        if (select_thumb == 0) {
                            Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + seekTimeStart);
                            playerEngine.seekVideo(seekTimeStart);
                        } else if (select_thumb == 1) {
                            Logger.log("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + seekTimeEnd);
                            playerEngine.seekVideo(seekTimeEnd);
                        }
                        break;
                    }
                    case 40:
                        // Code 40 acts only while isDraggingHandle is set: a non-negative arg1 is
                        // a render time in ms (2500 gives 2.5 s), a negative one means the start
                        // of the current clip.
                        if (isDraggingHandle) {
                            int playTime = message.arg1;
                            float seek_time;
                            if (playTime >= 0) {
                                seek_time = playTime / 1000.0F;
                            } else {
                                seek_time = clipIndexResolver.getClipStartTime(currentClipIndex);
                            }
                            playerEngine.setRenderTime(seek_time);
                            isDraggingHandle = false;
                        }
                        break;
                    case 37:
                        // Codes 37, 38 and 41: save the draft, or set the player state to 10 or 12
                        // through updatePlaybackState.
                        saveProject();
                        break;
                    case 38:
                        updatePlaybackState(10);
                        break;
                    case 41:
                        updatePlaybackState(12);
                        break;
                    case 44:
                        // Code 44 clears the muted-videos flag and pushes the database to the
                        // controller; the flag around it keeps a nested 44 from repeating the
                        // update.
                        if (
                                !isFinishedLoading
                                        && clipIndexResolver != null) {
                            isFinishedLoading = true;
                            mediaDatabase.isVideosMute = false;
                            clipIndexResolver.updateMediaDatabase(mediaDatabase);
                            isFinishedLoading = false;
                        }
                        break;
                    case 46:
                    case 47:
                        // Codes 46 and 47 are ignored while clickGuard is set. 47 saves the
                        // database through the controller on a worker behind the loading dialog;
                        // 46 updates in place.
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
                                // refreshes the special-effect flag and leaves the loading dialog.
                                clipIndexResolver.updateMediaDatabase(mediaDatabase);
                                Message msg = new Message();
                                msg.what = 54;
                                msg.obj = 8;
                                uiHandler.sendMessage(msg);
                            }
                        }
                        break;
                    case 54: {
                        // Code 54: completion notice with its type in obj; types other than 0, 8
                        // and 10 are ignored.
                        int type = (Integer) message.obj;
                        switch (type) {
                            case 0:
                            case 8:
                            case 10: {
                                // Types 0 and 10 also close the loading dialog, while type 8 only
                                // refreshes the special-effect flag.
                                if (type != 8) {
                                    dismissLoading();
                                }
                                hasSpecialU3dEffect();
                                if (!isExporting && autoPlayEnabled && !playerEngine.isPlaying()) {
                                    togglePlayback(playerEngine.isPlaying(), true);
                                }
                                autoPlayEnabled = true;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = 6;
                                        msg.obj = clipIndexResolver.getClipIndexByTime(playbackTime);
                                        msg.arg1 = 1;
                                        uiHandler.sendMessage(msg);
                                    }
                                }, 200L);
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

    /**
     * Export progress dialog with its bar and text, created by showExportDialog and cleared by
     * messages 23 and 24 and by the copy paths.
     */
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    /**
     * Set by abortExport or message 23 so message 24 treats the export as aborted; message 20
     * clears it.
     */
    boolean exportAborted = false;
    /**
     * True from message 20 until an export end or abort; onPause, onResume and onStop do nothing
     * while set, and auto-play is suppressed.
     */
    boolean isExporting = false;
    /**
     * Makes the next onWindowFocusChanged remeasure the canvas and rebuild the player; set by
     * initViews, the result handlers and the settings dialogs.
     */
    boolean needsReload = false;
    private boolean isExportingToShare = false;
    /**
     * Set just before a reload or rewind; the next togglePlayback start consumes it, skipping
     * playSound and setting isPaused instead.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Set when a playback start consumed isReceiverRegistered; message 0 then re-seeks the video
     * to the first clip's trim start instead of flushing. The play button and tab changes clear
     * it.
     */
    private boolean isPaused = false;
    /**
     * Type last passed to selectTab3.
     */
    private int mCurrentTab = 0;
    private float lastSeekRatio = 0.0F;

    /**
     * Binding callback for the music service: on connect it receives the project's sound list, the
     * player's current render time in ms and the player, then starts playing.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        //当在其他地方使用bindService方法绑定这个service时,这是caller最终会执行到的方法
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be AudioClipService.AudioBinder. Any other type throws
            // ClassCastException.
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());

                if (playerEngine != null) {
                    int temps = (int) (playerEngine.getRenderTime() * 1000.0F);
                    audioService.setPlayTime(temps);
                }

                audioService.setPlayer(playerEngine);
                audioService.startPlay();
            }
        }

    };

    /**
     * Binding callback for the voice service; both channels get mediaDatabase.f_music as volume
     * before the voice list, position and player are set and playback starts.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());

                if (playerEngine != null) {
                    int temps = (int) (playerEngine.getRenderTime() * 1000.0F);
                    voiceClipService.setPlayTime(temps);
                }

                voiceClipService.setPlayer(playerEngine);
                voiceClipService.startPlay();
            }
        }

    };

    /**
     * Binding callback for the sound-effect service, set up the same way with the effect sound
     * list.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service)
                    .getService();

            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());

                if (playerEngine != null) {
                    int temps = (int) (playerEngine.getRenderTime() * 1000.0F);
                    fxSoundService.setPlayTime(temps);
                }

                fxSoundService.setPlayer(playerEngine);
                fxSoundService.startPlay();
            }
        }

    };
    private final int NO_CLIP = -1;
    private final int MODE_NORMAL = 0;
    private final int MODE_PREVIEW = 1;

    int pendingMaterialIndex = 0;
    /**
     * Canvas height measured on the window focus that performs a reload; computeViewSize uses it
     * as the fixed height in vertical mode.
     */
    int glOriginHeight = 0;
	// 原始预览宽度
	int glOriginWidth;
    /**
     * Width of the canvas at the last recreatePlayerView; with currentIndex, the last height, it
     * decides whether clip zoom values are cleared.
     */
    int lastViewHeight = 0;
    /**
     * Height of the canvas at the last recreatePlayerView; result handlers set it to -1 so the
     * next rebuild sees a change.
     */
    int currentIndex = 0;
    /**
     * Clip type of the player view last built; recreatePlayerView only reuses the view when the
     * type matches, and computeViewSize sets -1 in wide and vertical modes to force a new view.
     */
    int lastLayoutMode = -1;

    /**
     * False until onWindowFocusChanged has measured the canvas; reload messages 8 and 9 are
     * ignored before that.
     */
    private boolean glSizeKnown = false;
    private boolean isDraggingHandle = false;

    /**
     * Handles material download callbacks on the main thread: 3 failure with a storage or network
     * toast, 4 finished, 5 progress. Views are found in clipListView by the tags "pb", "iv_down"
     * and "tv_process" followed by the material id.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3: {
                    DownloadTask item = (DownloadTask) msg.getData()
                            .getSerializable("item");
                    // A failed item refreshes the list; the toast then depends on whether free
                    // space covers the bytes still missing, fileSize minus downloadLength, or the
                    // network is down.
                    if (item != null) {
                        if (clipAdapter != null) {
                            clipAdapter.notifyDataSetChanged();
                        }
                        // 剩余空间是否足够
                        if (MaterialDownloadManager.getAvailableStorage() < item.fileSize
                                - item.downloadLength) {
                            ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(appContext)) {
                            ToastUtil.show(R.string.network_bad, -1, 0);
                        }
                    }
                }
                break;

                case 4: {
                    // A finished download hides the progress bar and the download icon of that
                    // material.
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
                    // A progress of 0 is not shown; otherwise the bar, the percent text and the
                    // hidden download icon reflect it.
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

    /**
     * Cached result of hasSpecialU3dEffect(): true when the current theme has an effect of type 3
     * or 4, which makes a second tap on it open the title dialog.
     */
    boolean hasSpecialU3dEffect = false;
    /**
     * Clips whose duration the batch dialog changes, counted by showBatchDurationDialog.
     */
    private int batchNormalClipCount = 0;
    /**
     * Milliseconds the batch duration leaves alone: appended head and tail clips plus clips with
     * mediaType 0.
     */
    private int batchFixedDuration = 0;

    /**
     * Receives EventBus events 6 to 9 and rebuilds the theme list; onWindowFocusChanged creates
     * and registers one instance.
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

    /**
     * Passed to ToolboxSelector and does nothing; tool taps are handled by mPackageList's item
     * listener in initViews.
     */
    private View.OnClickListener toolboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Time of the last ACTION_DOWN on a tool; with lastPlayTime, the ACTION_UP time, it measures
     * how long the press lasted.
     */
    private long lastTapTime = 0L;

    private long lastPlayTime = 0L;

    // a press held longer than a second counts as a click on the tool item
    private View.OnTouchListener toolboxTouchListener = new View.OnTouchListener() {
        // Returns false so the view still gets its normal handling. The view tag must hold the
        // tool index as a decimal string. Example: down at 0 ms and up at 1200 ms gives 1200 >
        // 1000, so onToolboxItemClick runs for that tool.
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTapTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    lastPlayTime = System.currentTimeMillis();
                    if (lastPlayTime - lastTapTime > 1000L) {
                        int toolIdx = Integer.parseInt(view.getTag().toString());
                        onToolboxItemClick(null, view, toolIdx, 0L);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Adapter of the colour list in the background dialog, recreated each time the dialog opens.
     */
    private BackgroundThemeAdapter backgroundAdapter = null;
    private Dialog colorDialog = null;
    private RadioGroup colorRadioGroup = null;

    /**
     * Last created editor, set in onCreate.
     */
    public static EditorOldActivity instance;
    /**
     * "image", "video" or "image/video"; "image" marks pure image projects in theme setup and
     * enables the time batch button. External intents and added clips force "image/video".
     */
    private String loadType;
    /**
     * Plain main-thread handler for delayed UI work: the menu re-enable, tips and auto-export.
     */
    private Handler handler;
    private boolean initViewsFlag;
    private boolean isEditorChoose;
    private boolean isClipDeleted;
    SeekBar adjustSeekBar;

    public static int sFlag;
    /**
     * Preset music file names by music item position; position 0 is the local picker and an empty
     * name clears the music.
     */
    public static String[] musicPaths = new String[]{"", ""};
    float touchX;
    float touchY;
    float touchScale;
    TextView titleTextView;
    private RelativeLayout floatContainer;
    private EffectListAdapter musicAdapter;
    private TextView musicVolumeText;
    private TextView videoVolumeText;
    private SeekBar volumeSeekBar;
    /**
     * Set when the theme store opens; onResume skips its normal auto-play check, starts playback
     * if stopped and clears it.
     */
    private boolean isSeeking;
    /**
     * Forces recreatePlayerView to replace the player view even when the clip type matches, as
     * needed after background, mode or theme size changes.
     */
    private boolean backgroundChanged;
    /**
     * Row with the video/music volume bar, shown by updateVolumeView only when a sound entity is
     * given.
     */
    private LinearLayout batchHintLayout;

	/**
	 * Set to false whenever the toolbox opens a sub-editor.
	 */
	public static boolean isPopUp = true;
	private RelativeLayout editorLayout;
	private ToolboxSelector mPackageAdapter;

    public static int editorState = 0;
    private int lastTab;
    private RadioGroup toolboxGroup;
    private ImageView toolboxIcon;
    private LinearLayout bottomBar;
    private HorizontalListView fxListView;
    private EffectListAdapter fxAdapter;
    private HorizontalListView mPackageList;
    private RelativeLayout previewLayout;
    private Button muteButton;
    private Button fullscreenButton;
    private Button timeBatchButton;
    private HorizontalListView mMusicList;
    private RadioButton settingRadio;
    private Toolbar toolbar;
    private RadioButton themeRadio;
    private RadioButton musicRadio;
    private RadioButton editRadio;
    /**
     * Gate for the export menu item, re-read in onPrepareOptionsMenu.
     */
    private boolean menuReady;

	private PlaybackStateListener eventListener;
	private RelativeLayout effectPanel;
	private LinearLayout gifPanel;
	private LinearLayout mSoundInfoLayout;
	private TextView mSoundNameView;
	private TextView durationLabel;
	private RelativeLayout deleteMusicLayout;
	private boolean hasUserMusic;
	private RelativeLayout fxPreviewLayout;

	/**
	 * Transparency pattern decoded once by getTransparencyBitmap when enabled and recycled in
	 * onDestroy.
	 */
	public static Bitmap sPreviewBitmap = null;

    private RelativeLayout toolContainer;
    /**
     * Current guide overlay, either the three-step toolbox guide or the theme-edit hint;
     * onBackPressed collapses or dismisses it first.
     */
    private ToolboxPanel guidePanel;
    int currentState;

    private Button exportButton;
    /**
     * When true, applyNewTheme rebuilds even the theme already applied.
     */
    private boolean forceThemeReload;
    float lastProgress;

	/**
	 * True for 2 seconds after the first stop press; a second press in that window aborts the
	 * export, and onPause also releases the player while it is set.
	 */
	private boolean exportStopping;

	private Button filterButton;
	private boolean isPendingExport;

	/**
	 * Time of the last accepted export click, used by isRapidClick.
	 */
	private long lastClickTime;

	private RelativeLayout rootLayout;
	private LinearLayout bottomToolbar;
	int previewWidth;
	int previewHeight;

	private PopupWindow selectPopup;

	/**
	 * Batch bar position in tenths of a second; 101 marks the step past the end, which opens the
	 * numeric input.
	 */
	private int batchProgress;
	/**
	 * 0 for a chosen per-clip duration, 1 for a fixed 15 s total; stored in
	 * mediaDatabase.durationBatchType on confirm.
	 */
	private int batchType;
	/**
	 * Per-clip duration in ms being edited in the batch dialogs.
	 */
	private int batchClipDuration;
	/**
	 * Total transition time of the project in ms, read when a batch dialog opens.
	 */
	private int totalTransDuration;

    private int totalEditMs;
    private LinearLayout durationSettingLayout;
    private TextView batchDurationText;
    private SeekBar batchDurationSeekBar;
    private Button backButton;

    float lastTouchX;

	/**
	 * Values of mediaDatabase.videoMode chosen in the resolution dialog; computeViewSize reads the
	 * same codes.
	 */
	private static final int WIDE_MODE = 0;
	private static final int SQAURE_MODE = 1;
	private static final int VERTICAL_MODE = 2;

	private LinearLayout drawPanel;
	private LinearLayout addClipPanel;
	private LinearLayout soundPanel;
	/**
	 * Set while the colour dialog clears its radio group itself, so the change listener does not
	 * reset the list selection.
	 */
	private boolean ignoreCheckChange;
	/**
	 * Background theme tapped in the colour list; applyBackgroundColor reads its colour for types
	 * above 3.
	 */
	private BackgroundTheme selectedBackground;

	boolean pendingRefresh;

    /**
     * Sets up the editor. Without storage permission it forwards to SplashActivity and stops.
     * Otherwise it prepares the app session, takes the database from a draft, the
     * serializableImgData extra or handleIncomingIntent, applies the background colour and an
     * optional launch theme, builds views and tabs, and saves a new project as a draft. The player
     * itself is built later, on window focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartyBundle = null;
        // Nothing else is set up on this path; the saved intent lets the request continue after
        // the splash screen.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EditorOldActivity.launchIntent = getIntent();
            Intent splashIntent = new Intent(this, SplashActivity.class);
            startActivity(splashIntent);
            finish();
        } else {
            Logger.debug("TimeTag", "EditorActivity.onCreate begin");
            instance = this;
            VideoEditorApplication.getInstance().initEditorSession();
            VideoEditorApplication videoEditorApp = VideoEditorApplication.getInstance();
            videoEditorApp.initResources();
            VideoEditorApplication.getInstance();
            VideoEditorApplication.initStorage();
            MemoryLog.logMemory("EditorActivity onCreate before:");
            initViewsFlag = true;
            // handler is created before initViews posts the delayed menu enable on it.
            handler = new Handler();
            FxTitleEntity.getFxTitleEntityInstance().resetState();
            VideoEditorApplication.getInstance().getDraftManager().reset();

            boolean fromDraft = false;

            if (getIntent() != null) {
                // A draft entity wins over the plain database extra, since the extra is only read
                // while mediaDatabase is still null.
                Serializable data = getIntent().getSerializableExtra("draftboxentity");
                if (data != null) {
                    DraftBoxEntity entity = (DraftBoxEntity) data;
                    if (entity != null) {
                        VideoEditorApplication.getInstance().getDraftManager().setDraft(entity);
                        mediaDatabase = entity.getMediaDatabase();
                        fromDraft = true;
                    }
                }
            }

            // The wake lock stays null when no PowerManager is available.
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.initialize();
            appContext = EditorOldActivity.this;

            // A non-empty isone_clip extra replaces autoSwitchMode's default "false".
            String isoneClip = getIntent().getStringExtra("isone_clip");
            Logger.debug("devtrace", "one_clip=" + isoneClip);
            if (!TextUtils.isEmpty(isoneClip)) {
                autoSwitchMode = isoneClip;
            }

            // contest_id and apply_new_theme_id default to 0; a positive theme id is applied
            // before the views are built.
            contestId = getIntent().getIntExtra("contest_id", 0);
            activeToolIndex = getIntent().getIntExtra("apply_new_theme_id", 0);

            // exportName names the output file and the share record; it is null when the extra is
            // absent.
            exportName = getIntent().getStringExtra("name");
            ordinal = getIntent().getIntExtra("ordinal", 0);

            if (mediaDatabase == null) {
                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            // The database's own load_type is preferred; the extra is only used when the database
            // has none.
            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                loadType = mediaDatabase.load_type;
            } else {
                loadType = getIntent().getStringExtra("load_type");
            }

            isEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
            isClipDeleted = getIntent().getBooleanExtra("isClipDel", false);

            // handleIncomingIntent only runs when no database arrived; when it returns false, no
            // layout is inflated and the rest of the setup is skipped.
            if (mediaDatabase != null || handleIncomingIntent()) {
                setContentView(R.layout.editor_activity_new);

                if (mediaDatabase == null) {
                    FxConfig.backgroundColorType = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                } else {
                    // From the clip chooser the database takes the global background type;
                    // otherwise the database's value is used, with 0 meaning unset and replaced by
                    // black (2).
                    if (isEditorChoose) {
                        mediaDatabase.background_color = FxConfig.backgroundColorType;
                    } else {
                        if (mediaDatabase.background_color == 0) {
                            mediaDatabase.background_color = 2;
                            FxConfig.backgroundColorType = 2;
                        } else {
                            FxConfig.backgroundColorType = mediaDatabase.background_color;
                        }
                    }
                    // 1: white, 2: black, 3: black with blur, 4 and above: entries of the colour list
                    int mDyColor = FxConfig.backgroundColorType;
                    if (mDyColor == 1) {
                        FxConfig.backgroundColor = Color.WHITE;
                        FxConfig.gaussBlurBackground = false;
                    } else if (mDyColor == 2) {
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.gaussBlurBackground = false;
                    } else if (mDyColor == 3) {
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.gaussBlurBackground = true;
                    } else {
                        // Types from 4 index the background theme list at type - 4; example: type
                        // 5 reads entry 1.
                        FxConfig.backgroundColor = getResources().getColor(
                                ((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes()
                                        .get(mDyColor - 4)).colorResId);
                        FxConfig.gaussBlurBackground = false;
                    }
                }

                // The launch theme is applied before the views are built, so its music and
                // background are in place for the first reload.
                if (activeToolIndex > 0) {
                    applyThemeMusic(activeToolIndex);
                }

                initViews();
                showSelectClipsPopup();

                // The output folder is created up front.
                String path = AppConfig.getOutputDir(3);
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                if (mediaDatabase != null) {
                    // The bar gets the clip list and the first clip becomes current before the
                    // tabs read it.
                    progressSeekBar.setList(mediaDatabase);
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                }

                // Zero canvas size keeps onResume from auto-playing until onWindowFocusChanged has
                // measured the layout.
                canvasWidth = 0;
                canvasHeight = 0;

                MemoryLog.logMemory("EditorActivity onCreate after:");

                // Builds the music, filter and toolbox adapters hidden, then leaves the theme tab
                // visible; each call hides all lists first, so the last visible call wins.
                selectTab3(2, false);
                selectTab3(1, false);
                selectTab3(3, false);
                selectTab3(0, true);

                // On unsupported devices the render type cannot be chosen and the watermark button
                // is hidden; otherwise renderType 0 allows selection, 1 fixes it, and both 1 and
                // any other value hide the button.
                if (DeviceUtil.isSupported(appContext) == false) {
                    FxConfig.renderTypeFixed = false;
                    FxConfig.renderTypeSelectable = false;
                    actionButton.setVisibility(View.GONE);
                } else {
                    if (FxConfig.renderType == 0) {
                        FxConfig.renderTypeSelectable = true;
                    } else if (FxConfig.renderType == 1) {
                        FxConfig.renderTypeFixed = true;
                        actionButton.setVisibility(View.GONE);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                }

                EditorState.init();

                // A project not opened from a draft is saved as a draft right away.
                if (!fromDraft && mediaDatabase != null) {
                    saveProject();
                }

                Logger.debug("TimeTag", "EditorActivity.onCreate end");
            }
        }
    }

    // Builds the media database from the launch intent; returns false when the editor cannot open.
    protected boolean handleIncomingIntent() {
        Resources resource = getResources();
        Intent intent = getIntent();
        String path;

        // Every external source is loaded as mixed images and video.
        loadType = "image/video";

        // fileScanOpenType 1 supplies a ready database in momentImages, which must be present; its
        // theme sets the background and no other checks run.
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");

            applyBackgroundTheme(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();

        // An intent without an action has nothing to open.
        if (action == null) {
            return abortLaunch();
        } else {
            // With engine state 0 the application refreshes its video size limits before any clip
            // is checked.
            if (FxConfig.engineState == 0) {
                ((VideoEditorApplication) getApplicationContext()).refreshVideoSizeLimits();
            }
        }

        final String EDITOR_ACTIVITY_ACTION_NETDATA = "com.xvideostudio.videoeditor.param.action.THIRD_PART_EDIT";
        final String EDITOR_ACTIVITY_ACTION_SEND_ALL = "android.intent.action.SEND";
        final String EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE = "android.intent.action.SEND_MULTIPLE";
        final String EDITOR_ACTIVITY_ACTION_EDIT = "android.intent.action.EDIT";
        final String EDITOR_ACTIVITY_ACTION_VIEW = "android.intent.action.VIEW";

        // Third-party edit: the request bundle supplies input paths and optional output and temp
        // folders. A normalised output folder is written back into the bundle, both folders are
        // created, and the bundle is kept as thirdPartyBundle so a later back press or failure
        // reports to the caller.
        if (action.equals(EDITOR_ACTIVITY_ACTION_NETDATA)) {
            Logger.debug("devtrace", "THIRD_PART_EDIT_ACTION");

            try {
                Bundle extras = intent.getBundleExtra("com.xvideostudio.videoeditor.param.data");
                if (extras == null)
                    return abortLaunch();

                extras.getString("com.xvideostudio.videoeditor.param.back_result_action");
                String packageName = extras.getString("com.xvideostudio.videoeditor.param.package_name");
                ArrayList<String> inputFilesPath = extras.getStringArrayList("com.xvideostudio.videoeditor.param.input_files_path");
                String outputDirPathExtra = extras.getString("com.xvideostudio.videoeditor.param.output_dir_path");
                String outputFileName = extras.getString("com.xvideostudio.videoeditor.param.output_file_name");
                String tempDirPath = extras.getString("com.xvideostudio.videoeditor.param.temp_dir_path");
                extras.getBundle("com.xvideostudio.videoeditor.param.reback_extra_bundle");

                if (packageName != null) {
                    // The package name check only logs.
                    if (packageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                        Logger.debug("devtrace", "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                    }
                }

                // An empty or missing input list aborts.
                if ((inputFilesPath == null) || (inputFilesPath.size() == 0))
                    return abortLaunch();

                String outputDirPath;
                if (outputDirPathExtra == null) {
                    outputDirPath = AppConfig.getOutputDir(3);
                } else {
                    outputDirPath = FileUtil.normalizeDirPath(outputDirPathExtra);
                    if (outputDirPath != null && !outputDirPath.equalsIgnoreCase(outputDirPathExtra)) {
                        extras.putString("com.xvideostudio.videoeditor.param.output_dir_path",
                                outputDirPath);
                    }
                }
                FileUtil.makeDirs(outputDirPath);

                if (tempDirPath == null) {
                    tempDirPath = AppConfig.getTempDir();
                }
                FileUtil.makeDirs(tempDirPath);

                mediaDatabase = new MediaDatabase(outputDirPath, tempDirPath);
                VideoEditorApplication.getInstance().thirdPartyBundle = extras;
                loadType = "image/video";

                String error_message = "video export ok";
                int resultCode = 1;
                // addClip status: 0 added, 1 or 6 too big (result -2), 2, 3, 4 or 5 unsupported or
                // over the clip limit (result -4). A later failure overwrites an earlier code;
                // example: first file too big, second unsupported gives -4. Missing files are
                // skipped silently.
                for (String inputPath : inputFilesPath) {
                    Logger.debug("EditorActivity", "inputPath:" + inputPath);
                    if (inputPath != null && FileUtil.isFileExist(inputPath)) {
                        // A blocked path aborts the whole launch, even after other clips were
                        // added.
                        if (UriPathResolver.isPathBlocked(appContext, inputPath, false)) {
                            return abortLaunch();
                        }
                        switch (mediaDatabase.addClip(inputPath, loadType, true)) {
                            case 0:
                                break;
                            case 1:
                                ToastUtil.show(R.string.too_big_video);
                                resultCode = -2;
                                error_message = "video export error, video is too big";
                                break;
                            case 2:
                                ToastUtil.show(R.string.unregnizeformat);
                                resultCode = -4;
                                error_message = "video export error,unsupported video format";
                                Logger.debug("devtrace", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                ToastUtil.show(R.string.unregnizeformat);
                                resultCode = -4;
                                error_message = "video export error,unsupported video format";
                                Logger.debug("devtrace", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                resultCode = -4;
                                error_message = "video export error,unsupported video format";
                                ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                ToastUtil.show(R.string.add_video_format, -1, 1);
                                resultCode = -4;
                                error_message = "video export error,unsupported video format";
                                break;
                            case 6:
                                ToastUtil.show(R.string.too_big_video);
                                resultCode = -2;
                                error_message = "video export error, video is too big";
                                break;
                            default:
                                break;
                        }
                    }
                }

                // On any failure the caller gets the result code and the intended output path, and
                // finish() is called; the method still goes on, so clips that were added make it
                // return true.
                if (resultCode != 1) {
                    String outFilePath = outputDirPath + File.separator + outputFileName;
                    GalleryVaultHelper.sendResult(EditorOldActivity.this, outFilePath, resultCode, error_message);
                    finish();
                    GalleryVaultHelper.clearRequest(appContext);
                }

                int arraySize = mediaDatabase.getClipArray().size();
                if (arraySize > 0) {
                    return true;
                }
                return abortLaunch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(EDITOR_ACTIVITY_ACTION_SEND_ALL)
                || action.equals(EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE)
                || action.equals(EDITOR_ACTIVITY_ACTION_EDIT)) {

            // SEND, SEND_MULTIPLE and EDIT: a stream extra lists the files; without one, the
            // intent's data URI is used instead.
            if (action.equals(EDITOR_ACTIVITY_ACTION_SEND_ALL)) {
                Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            if ((extras != null) && (extras.containsKey(Intent.EXTRA_STREAM))) {
                try {
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    // Only SEND_MULTIPLE reads a list; SEND and EDIT read one parcelable URI.
                    if (action.equals(EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE)) {
                        Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        imageUris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri imageUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            imageUris.add(imageUri);
                        }
                    }
                    if (imageUris == null || imageUris.size() == 0) {
                        return abortLaunch();
                    }

                    path = AppConfig.getOutputDir(3);
                    String mTempPath = AppConfig.getTempDir();
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(path, mTempPath);

                    for (Uri uri : imageUris) {
                        String sendPath = UriPathResolver.getPathFromUri(appContext, uri);
                        Logger.debug("EditorActivity", "sendPath-->" + sendPath);

                        if (sendPath == null) {
                            Logger.error("EditorActivity", "intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                sendPath = uri.getPath();
                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }

                        if (UriPathResolver.isPathBlocked(appContext, sendPath, false)) {
                            return abortLaunch();
                        }

                        int add_clip_status = mediaDatabase.addClip(sendPath, loadType, true);
                        // Per-file failures only toast and move on, except status 6, which shows
                        // the 4K upgrade dialog and ends the launch.
                        switch (add_clip_status) {
                            case 1:
                                ToastUtil.show(R.string.too_big_video);
                                break;
                            case 2:
                            case 3:
                                ToastUtil.show(R.string.unregnizeformat);
                                Logger.debug("devtrace", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {
                                    ToastUtil.show(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    ToastUtil.show(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                showFourKProDialog();
                                return false;
                            default:
                                break;
                        }
                    }

                    // The launch succeeds if at least one file was added.
                    int arraySize = mediaDatabase.getClipArray().size();
                    if (arraySize > 0) {
                        return true;
                    } else
                        return abortLaunch();
                } catch (Exception e) {
                    Logger.error("EditorActivity", e.toString());
                }
            } else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null && intent.getData().getPath() != null) {
                // Without a stream extra or text, the single data URI is opened, and only status 0
                // succeeds.
                String sendPath = UriPathResolver.getPathFromUri(appContext, intent.getData());
                if (sendPath == null) {
                    return abortLaunch();
                }
                path = AppConfig.getOutputDir(3);
                String mTempPath = AppConfig.getTempDir();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                mediaDatabase = new MediaDatabase(path, mTempPath);

                if (UriPathResolver.isPathBlocked(appContext, sendPath, false)) {
                    return abortLaunch();
                }

                int add_clip_status = mediaDatabase.addClip(sendPath, loadType, true);
                switch (add_clip_status) {
                    case 0:
                        return true;
                    case 1:
                        ToastUtil.show(R.string.too_big_video);
                        return abortLaunch();
                    case 2:
                    case 3:
                        ToastUtil.show(R.string.unregnizeformat);
                        Logger.debug("devtrace", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return abortLaunch();
                    case 4:
                        ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                        return abortLaunch();
                    case 5:
                        if ("image".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format, -1, 1);
                        }
                        return abortLaunch();
                    case 6:
                        showFourKProDialog();
                        return false;
                    default:
                        // Other statuses leave the switch and reach the unavailable-video toast.
                        break;
                }
            }
        } else if (action.equals(EDITOR_ACTIVITY_ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null)
                return abortLaunch();
            Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_VIEW");

            String videoPath = UriPathResolver.getPathFromUri(appContext, uri);
            if (videoPath == null) {
                Logger.error("EditorActivity", "intent.getDataString is null!222");
                if (videoPath == null && uri.toString().contains("file://")) {
                    videoPath = uri.getPath();
                }

                if (videoPath == null) {
                    return abortLaunch();
                }
            }

            String mDefaultDir = AppConfig.getOutputDir(3);
            String mTempPath = AppConfig.getTempDir();
            File file = new File(mDefaultDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            mediaDatabase = new MediaDatabase(mDefaultDir, mTempPath);

            if (UriPathResolver.isPathBlocked(appContext, videoPath, false)) {
                return abortLaunch();
            }

            int add_clip_status = mediaDatabase.addClip(videoPath, loadType, true);
            switch (add_clip_status) {
                case 0:
                    return true;
                case 1:
                    ToastUtil.show(R.string.too_big_video);
                    abortLaunch();
                    return false;
                case 2:
                case 3:
                    ToastUtil.show(R.string.unregnizeformat);
                    Logger.debug("devtrace", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    abortLaunch();
                    return false;
                case 4:
                    ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                    abortLaunch();
                    return false;
                case 5:
                    if ("image".equals(loadType)) {
                        ToastUtil.show(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastUtil.show(R.string.add_video_format, -1, 1);
                    }
                    abortLaunch();
                    return false;
                case 6:
                    showFourKProDialog();
                    return false;
                default:
                    break;
            }
        }
        // Reached for unknown actions, exceptions and statuses that no branch returns for.
        ToastUtil.show(resource.getString(R.string.unvailable_video), -1, 1);
        return abortLaunch();
    }

    /**
     * Calls VideoEditorApplication.checkActivity(this) and returns false, so each failure in
     * handleIncomingIntent can return its result in one statement.
     */
    private boolean abortLaunch() {
        VideoEditorApplication.checkActivity(this);
        return false;
    }

    /**
     * Binds the volume row: each move of the bar writes the video share into the sound entities,
     * sets the music service volume to the rest and posts message 44 to push the change.
     */
    private void initVolumeControls() {
        batchHintLayout = findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = findViewById(R.id.conf_volume_video);
        musicVolumeText = findViewById(R.id.conf_volume_music);
        volumeSeekBar = findViewById(R.id.conf_volume_seek);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the change is logged and the draft saved once, rather than on every
                // step.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("百分百", musicVolumePercent + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.event("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                saveProject();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar holds the video share of the mix and music gets the rest, so progress 30
                // means video 30% and music 70%. musicVolumePercent keeps the music percentage for the
                // log on release.
                int musicVolume = 100 - progress;
                musicVolumePercent = musicVolume;
                // 100 is pushed back to 99, which calls this listener again with 99, so the music
                // share never reaches 0 from the bar.
                if (progress == 100) {
                    volumeSeekBar.setProgress(progress - 1);
                } else {
                    videoVolumeText.setText(progress + "%");
                    musicVolumeText.setText(musicVolume + "%");
                    // In segment mode only the sound entity covering the render time changes.
                    // Example: render time 12.3 s is 12300 ms, inside an entity spanning 10000 to
                    // 20000 ms. Otherwise every sound and voice entity gets the new share.
                    if (FxConfig.segmentVolumeMode) {
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if ((soundList != null) && (playerEngine != null)) {
                            for (int i = 0, n = soundList.size(); i < n; i++) {
                                SoundEntity entity = soundList.get(i);
                                int renderTimeMs = (int) (playerEngine.getRenderTime() * 1000);
                                if ((entity != null) && (entity.gVideoStartTime <= renderTimeMs) && (entity.gVideoEndTime >= renderTimeMs)) {
                                    entity.musicset_video = progress;
                                    break;
                                }
                            }
                        }
                    } else {
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null) {
                            int i = 0, size = soundList.size();
                            while (i < size) {
                                SoundEntity entity = soundList.get(i);
                                if (entity != null) {
                                    entity.musicset_video = progress;
                                }
                                i++;
                            }
                        }
                        ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null) {
                            for (int i = 0, n = voiceList.size(); i < n; i++) {
                                SoundEntity entity = voiceList.get(i);
                                if (entity != null) {
                                    entity.musicset_video = progress;
                                }
                            }
                        }
                    }
                    // The music service plays at the music share; example: progress 30 gives
                    // volume 0.7 on both channels.
                    if (audioService != null) {
                        audioService.setVolume(musicVolume / 100.0f, musicVolume / 100.0f);
                    }
                    // Only a user drag to 0 shows the mute tip.
                    if (fromUser && progress == 0) {
                        Logger.event("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                        ToastUtil.show(R.string.video_mute_tip);
                    }
                    Message message = new Message();
                    message.what = 44;
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Shows the volume row for the given entity, with the bar and labels at its video share and
     * the rest as music, or hides the row for null.
     */
    private void updateVolumeView(SoundEntity entity) {
        if (entity != null) {
            batchHintLayout.setVisibility(View.VISIBLE);
            volumeSeekBar.setProgress(entity.musicset_video);
            videoVolumeText.setText(entity.musicset_video + "%");
            musicVolumeText.setText((100 - entity.musicset_video) + "%");
        } else {
            batchHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap in the theme list: position 0 opens the theme store, a tap on the theme in use
     * toggles playback or opens the title dialog, and any other theme is built on a worker thread
     * and then reloaded in place (message 47) or with a new player view (45).
     */
    private void onThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int themePosition = position;
        /**
         * step1.检查当前状态, 是否可以进行点击事件
         */
        if (playerEngine == null || clipIndexResolver == null) {
            return;
        }

        VideoEditorApplication.getInstance();
        // Taps are ignored while the application reports busy.
        if (VideoEditorApplication.isBusy())
            return;
        // ignore a few clicks while the guard is set
        if (clickGuard) {
            // As in onToolboxItemClick, the fourth guarded tap clears the flag and the fifth is
            // handled.
            if (clickCount > 2) {
                clickGuard = false;
            }
            clickCount++;
            return;
        } else {
            clickCount = 0;
        }

        // Position 0 is the store entry. Its first use records that the store was opened and
        // refreshes the list; isSeeking makes onResume start playback on return, and the result
        // arrives as request 14.
        if (position == 0) {
            if (!SettingsUtil.isThemeStoreOpened(appContext)) {
                SettingsUtil.setThemeStoreOpened(appContext, true);
                // notify data set change
                clipAdapter.notifyDataSetChanged();
            }
            isSeeking = true;
            // 跳转到素材下载页面
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", 0);
            bundle.putString("categoryTitle", getString(R.string.material_category_theme));
            bundle.putBoolean("is_from_edit_page", true);
            bundle.putInt("category_type", 1);
            MaterialCategoryActivity.open(EditorOldActivity.this, bundle, 14);
            Logger.event("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
            return;
        }
        if (isPreviewEnabled) {
            isPreviewEnabled = false;
        }

        // The tapped row's icon view carries its MaterialItem as tag; a row without one, or an
        // item of type 1, is ignored.
        Object effectObj = ((EffectListAdapter.ViewHolder) view.getTag()).iconView.getTag();
        if (effectObj == null)
            return;
        MaterialItem materialItem = (MaterialItem) effectObj;
        int id_back = materialItem.id;
        if (materialItem.type == 1) {
            return;
        } else {
            // The analytics name depends on whether a built-in icon exists for the theme id.
            Integer id1 = FxResources.getThemeInfo(id_back, 1);
            if (id1 != 0) {
                Logger.event("cxs", EditorOldActivity.this, FxResources.getMaterialEventName(id_back, 3));
            } else {
                Logger.event("cxs", EditorOldActivity.this, "CLICK_EDITOR_SCREEN_3DTHEME_" + materialItem.id);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("主题", materialItem.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // isPreviewEnabled was cleared just above, so only whether the tapped theme is the
            // applied one picks the branch.
            boolean isCurSelectedType = mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == id_back;
            if (!isPreviewEnabled && isCurSelectedType) {
                // A theme with title effects pauses and opens the title dialog; any other applied
                // theme just starts playback.
                if (hasSpecialU3dEffect) {
                    if (playerEngine.isPlaying()) {
                        togglePlayback(playerEngine.isPlaying(), true);
                    }
                    showThemeTitleDialog();
                } else {
                    if (!playerEngine.isPlaying()) {
                        togglePlayback(playerEngine.isPlaying(), true);
                    }
                }
            } else {
                // init theme
                hasSpecialU3dEffect = false;
                clipAdapter.setHasSpecialU3dEffect(hasSpecialU3dEffect);// false.

                // The list marks the new theme before the worker finishes.
                clipAdapter.setSelectedThemeId(id_back);
                // 设置主题
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(EditorOldActivity.this);
                }
                showLoading();
                // The theme is built off the UI thread; position 1 is the no-theme row, so it
                // resets the background instead of applying the theme's.
                new Thread(new Runnable() {
                    public void run() {
                        mediaDatabase.titleEntity = null;
                        FxThemeEntity t6 = FxResources.loadThemeEntity(id_back, themePosition);
                        boolean isImageType = (EditorOldActivity.this.loadType != null) && EditorOldActivity.this.loadType.equals("image");
                        mediaDatabase.initThemeU3D(t6, true, isImageType, true);
                        applyBackgroundTheme((themePosition == 1) ? null : t6);
                        mediaDatabase.setThemeU3dEntity(t6);

                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        // Theme music replaces the soundtrack only when there is none or only
                        // earlier theme music, and the theme has a music config.
                        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && (t6 != null) && (!TextUtils.isEmpty(t6.musicConfig))) {
                            //这里需要处理最基本的音量关系、
                            // 如果 主题音乐有变，则需要匹配原来的视频音量值、 或者统一处理成某个默认音量 50， 即保留用户习惯
                            try {
                                // The new track keeps the old first entry's video share unless
                                // that was camera audio; the default is 50, and muted videos give
                                // 0.
                                int videoVol = 50;
                                if (soundList != null) {
                                    if (soundList.size() >= 1 && !soundList.get(0).isCamera) {
                                        videoVol = soundList.get(0).musicset_video;
                                    }
                                    soundList.clear();
                                    mediaDatabase.upCameraClipAudio();
                                }

                                boolean isVideosMute = mediaDatabase.isVideosMuteExceptSoundArea;
                                if (isVideosMute) {
                                    videoVol = 0;
                                }

                                int total = mediaDatabase.getTotalDuration();
                                //config可能为json字符串，也可能为主题音乐表中的键
                                if (t6.musicConfig.startsWith("{") && t6.musicConfig.endsWith("}")) {
                                    // JSON config: "path" is relative to the theme folder, and the
                                    // display name is looked up by language with country, then
                                    // language, then "en".
                                    JSONObject mainConfig = new JSONObject(t6.musicConfig);
                                    String musicPath = t6.u3dThemePath + mainConfig.getString("path");
                                    File f = new File(musicPath);
                                    if (f.exists()) {
                                        String musicName = "";
                                        String locale = DeviceInfo.getLanguageWithCountry();
                                        String s2 = DeviceInfo.getLanguageCode();
                                        if (!mainConfig.isNull(locale)) {
                                            musicName = mainConfig.getString(locale);
                                        } else if (!mainConfig.isNull(s2)) {
                                            musicName = mainConfig.getString(s2);
                                        } else if (!mainConfig.isNull("en")) {
                                            musicName = mainConfig.getString("en");
                                        }
                                        // The duration comes from MediaPlayer.create, falling back
                                        // to setDataSource and prepare; if both fail it stays 0
                                        // and no track is added.
                                        MediaPlayer mp = null;
                                        int duration = 0;
                                        try {
                                            mp = MediaPlayer.create(EditorOldActivity.appContext, Uri.parse(musicPath));
                                            duration = mp.getDuration();
                                            mp.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                mp = new MediaPlayer();
                                                mp.setDataSource(musicPath);
                                                mp.prepare();
                                                duration = mp.getDuration();
                                                mp.release();
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        if (duration > 0) {
                                            // The theme track spans the whole project, from 0 to
                                            // the total duration.
                                            mediaDatabase.addClipAudio(musicName, musicPath, 0, duration, duration, true, 0, total, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = videoVol;
                                            if (audioService != null) {
                                                audioService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                } else {
                                    // Otherwise the config is a key into the theme music map,
                                    // whose entry gives fileName, musicName and duration in ms as
                                    // a string.
                                    Object tlistobj = VideoEditorApplication.getThemeMusicMap().get(t6.musicConfig);
                                    Map<String, String> titem = null;
                                    if (tlistobj != null) {
                                        titem = (Map<String, String>) tlistobj;
                                    }
                                    if (titem != null) {
                                        String musicname = titem.get("fileName");
                                        String musicPath = AppConfig.getMusicDir() + musicname;
                                        File f = new File(musicPath);
                                        if (f.exists()) {
                                            String name = titem.get("musicName");
                                            int duration = Integer.valueOf(titem.get("duration"));
                                            mediaDatabase.addClipAudio(name, musicPath, 0, duration, duration, true, 0, total, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = videoVol;
                                            if (audioService != null) {
                                                audioService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // No theme music to add: a lone theme track is removed, a lone user
                            // track is stretched to the project length, and anything else gets
                            // camera audio added back.
                            if ((soundList != null) && ((soundList.size() > 0))) {
                                if ((soundList.size() == 1) && soundList.get(0).isTheme) {
                                    mediaDatabase.getSoundList().clear();
                                } else {
                                    if ((soundList.size() == 1) && (!soundList.get(0).isCamera)) {
                                        mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                                    } else {
                                        mediaDatabase.addCameraClipAudio();
                                    }
                                }
                            }
                        }

                        int oldCanvasWidth = EditorOldActivity.canvasWidth;
                        int oldCanvasHeight = canvasHeight;

                        // computeViewSize returns the clip type, width and height; only width and
                        // height are compared with the current canvas.
                        int[] wh = computeViewSize();
                        int canvasW = wh[1];
                        int canvasH = wh[2];

                        // 生成U3D配置完成
                        if (EditorOldActivity.canvasWidth == canvasW && EditorOldActivity.canvasHeight == canvasH) {
                            // Same size: stop, rewind to the first clip's trim start and reload in
                            // place through message 47; isReceiverRegistered makes the next start
                            // set isPaused.
                            if (playerEngine.isPlaying()) {
                                playerEngine.pause();
                                playerEngine.flush();
                                pauseAllServices();
                            }

                            isReceiverRegistered = true;
                            playerEngine.setRenderTime(0.0f);
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                                playerEngine.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                            }

                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);

                        } else {
                            // 需要重新生成所有Clip, 先加载所有Clip
                            backgroundChanged = true;
                            // A different size rebuilds the player view through message 45, with
                            // backgroundChanged forcing a new view even for an unchanged clip
                            // type.
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        }
                    }
                }).start();

            }
        }
    }

    /**
     * Handles the preset music list: position 0 opens the local picker (request 12); any other
     * position replaces the soundtrack with the preset file, or with none for an empty path, then
     * rewinds and starts playback.
     */
    private void onMusicItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        /**
         * step1.检查当前状态, 是否可以进行点击事件
         */
        if (playerEngine == null || clipIndexResolver == null)
            return;
        Logger.event("cxs", EditorOldActivity.this, musicClickEvents[itemPosition]);
        // Opening the picker marks a sub-page and suppresses the next auto-play, and the volume
        // row stays hidden until a result comes back.
        if (itemPosition == 0) {
            if (!SettingsUtil.isMusicTipShown(appContext)) {
                SettingsUtil.setMusicTipShown(appContext, true);
                // notify data set change
                musicAdapter.notifyDataSetChanged();
            }
            inSubPage = true;
            autoPlayEnabled = false;
            updateVolumeView(null);
            Intent intent = new Intent(EditorOldActivity.appContext,MusicActivityNew.class);

            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData",mediaDatabase);
            startActivityForResult(intent,12);
        } else {
            musicAdapter.setSelectedPosition(itemPosition);
            String path = musicPaths[itemPosition];
            // All sounds are cleared and camera clip audio restored before the preset is added.
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            if (!"".equals(path)) {
                String ppath = AppConfig.getMusicDir() + path;
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(ppath));
                if (mp != null) {
                    // With no remembered share, the video volume defaults to 50.
                    if (defaultVolume == 0) {
                        defaultVolume=50;
                    }
                    SoundEntity soundEntity = SoundEntity.createSoundEntity(path, ppath, 0, 0, mp.getDuration(), mp.getDuration(), true, defaultVolume);
                    soundEntity.gVideoStartTime = 0;
                    // The track runs from 0 to the rendered total duration in ms; example: 24.5 s
                    // gives 24500.
                    soundEntity.gVideoEndTime = (int) (clipIndexResolver.getRenderData().getTotalDuration() * 1000);
                    soundEntity.index = itemPosition;
                    mediaDatabase.addSoundEntity(soundEntity);
                    mp.release();
                }
            }
            if (clipIndexResolver != null)
                clipIndexResolver.updateMediaDatabase(mediaDatabase);
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
            }
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                updateVolumeView(mediaDatabase.getSoundList().get(0));
            } else {
                updateVolumeView(null);
            }
            // Rewind, arm isReceiverRegistered, then start playback; togglePlayback receives the
            // now-false playing state, so it starts.
            if (playerEngine.isPlaying()) {
                playerEngine.pause();
                playerEngine.flush();
                pauseAllServices();
            }
            playerEngine.setRenderTime(0.0f);
            playerEngine.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            isReceiverRegistered = true;

            togglePlayback(playerEngine.isPlaying(), false);
            saveProject();
        }
    }

	/**
	 * Opens the tool at the given position: 0 clip edit (request 10), 1 text, 2 sound effects, 4
	 * music and 8 voice (request 2), 6 transitions and 7 filters (request 10), and 10 the add-clip
	 * sheet. Other positions only log and mark the selection. Each launch passes the database,
	 * render time, clip index and editor size.
	 */
	private void onToolboxItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without both the player and the resolver, the click is dropped completely and clickCount
		// is left as it is. Every launching branch except add-clip reads the render time and the
		// clip index from them.
		if (playerEngine != null && clipIndexResolver != null) {
			// while clickGuard is set, the next few clicks are swallowed
			if (clickGuard) {
				// Starting from clickCount 0, clicks one to three only raise the count. The fourth
				// click clears the flag, so the fifth click is the first one handled.
				if (clickCount > 2) {
					clickGuard = false;
				}
				clickCount++;
			} else {
				clickCount = 0;
				Logger.event("cxs", this, advanceClickEvents[position]);
				mPackageAdapter.setSelectedPosition(position);
				try {
					// The JSON only names the feature and is not sent; its put calls are why
					// JSONException is caught.
					JSONObject json = new JSONObject();
					switch (position) {
						case 0:
							json.put("功能","片段编辑");
							inSubPage = true;
							isPopUp = false;
							Log.e("PPPP","Jump to EditorClipActivity 222");
							Intent intent_clip_edit = new Intent(appContext, EditorClipActivity.class);
							Bundle bConfig_clip = new Bundle();
							bConfig_clip.putSerializable("serializableImgData", mediaDatabase);
							float renderTime_clip = playerEngine.getRenderTime();
							intent_clip_edit.putExtra("editorRenderTime", renderTime_clip);
							intent_clip_edit.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime_clip));
							intent_clip_edit.putExtra("glWidthEditor", editorWidth);
							intent_clip_edit.putExtra("glHeightEditor", editorHeight);
							intent_clip_edit.putExtra("load_type", loadType);
							intent_clip_edit.putExtra("startType", "tab_pro_edit");
							intent_clip_edit.putExtras(bConfig_clip);
							startActivityForResult(intent_clip_edit, 10);
							break;
						case 1:
							json.put("功能","字幕");
							Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
							Logger.log("cxs","toolbox_text");
							inSubPage = true;
							isPopUp = false;
							Intent intenttxt = new Intent(appContext, ConfigTextActivity.class);
							Bundle bConfig = new Bundle();
							bConfig.putSerializable("serializableImgData", mediaDatabase);
							float renderTime = playerEngine.getRenderTime();
							intenttxt.putExtra("editorRenderTime", renderTime);
							intenttxt.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime));
							intenttxt.putExtra("glWidthEditor", editorWidth);
							intenttxt.putExtra("glHeightEditor", editorHeight);
							intenttxt.putExtras(bConfig);
							startActivityForResult(intenttxt, 2);
							break;
						case 2:
							json.put("功能","特效");
							Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_FX_SOUND");
							inSubPage = true;
							isPopUp = false;
							Logger.log("EditorActivity", "entry FX activity");
							Intent intentFX = new Intent(appContext,
									ConfigFxActivity.class);
							Bundle bConfigFX = new Bundle();
							bConfigFX.putSerializable("serializableImgData",
									mediaDatabase);
							// The sound-effect and voice editors always start with 50/50 video and
							// voice volumes.
							intentFX.putExtra("musicset_video", 50);
							intentFX.putExtra("musicset_voice", 50);
							float renderTime2 = playerEngine.getRenderTime();
							intentFX.putExtra("editorRenderTime", renderTime2);
							intentFX.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime2));
							intentFX.putExtra("glWidthEditor", editorWidth);
							intentFX.putExtra("glHeightEditor", editorHeight);
							intentFX.putExtras(bConfigFX);
							startActivityForResult(intentFX, 2);

							if (playerEngine != null) {
								// Player state 1 is set after launching the sound-effect editor;
								// the voice branch does the same.
								playerEngine.setPlayerState(1);
							}
							break;
						case 4:
							json.put("功能","配乐");
							Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
							inSubPage = true;
							isPopUp = false;
							Logger.log("cxs","toolbox_music");
							Intent intentConfigMusic = new Intent(appContext, ConfigMusicActivity.class);
							Bundle bConfigMusic = new Bundle();
							bConfigMusic.putSerializable("serializableImgData", mediaDatabase);
							intentConfigMusic.putExtra("load_type", loadType);
							intentConfigMusic.putExtra("musicset_video", 50);
							intentConfigMusic.putExtra("musicset_voice", 50);
							float renderTime3 = playerEngine.getRenderTime();
							intentConfigMusic.putExtra("editorRenderTime", renderTime3);
							intentConfigMusic.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime3));
							intentConfigMusic.putExtra("glWidthEditor", editorWidth);
							intentConfigMusic.putExtra("glHeightEditor", editorHeight);
							intentConfigMusic.putExtras(bConfigMusic);
							startActivityForResult(intentConfigMusic, 2);
							break;
						case 6:
							json.put("功能","转场");
							inSubPage = true;
							isPopUp = false;
							Intent transintent = new Intent(appContext, ConfigTransActivity.class);
							Bundle bTransConfig = new Bundle();
							bTransConfig.putSerializable("serializableImgData", mediaDatabase);
							float renderTime6 = playerEngine.getRenderTime();
							transintent.putExtra("editorRenderTime", renderTime6);
							transintent.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime6));
							transintent.putExtra("glWidthEditor", editorWidth);
							transintent.putExtra("glHeightEditor", editorHeight);
							transintent.putExtras(bTransConfig);
							startActivityForResult(transintent, 10);
							break;
						case 7:
							json.put("功能","滤镜");
							inSubPage = true;
							isPopUp = false;
							Intent filterIntent1 = new Intent(appContext, ConfigFilterActivity.class);
							Bundle bFilterConfig1 = new Bundle();
							bFilterConfig1.putSerializable("serializableImgData", mediaDatabase);
							float renderTime7 = playerEngine.getRenderTime();
							filterIntent1.putExtra("editorRenderTime", renderTime7);
							filterIntent1.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime7));
							filterIntent1.putExtra("glWidthEditor", editorWidth);
							filterIntent1.putExtra("glHeightEditor", editorHeight);
							filterIntent1.putExtras(bFilterConfig1);
							startActivityForResult(filterIntent1, 10);
							break;
						case 8:
							json.put("功能","配音");
							inSubPage = true;
							isPopUp = false;
							Logger.log("EditorActivity", "entry record activity");
							Intent recIntent = new Intent(appContext,
									ConfigVoiceActivity.class);
							Bundle bRecConfig = new Bundle();
							bRecConfig.putSerializable("serializableImgData",
									mediaDatabase);
							recIntent.putExtra("musicset_video", 50);
							recIntent.putExtra("musicset_voice", 50);
							float renderTime4 = playerEngine.getRenderTime();
							recIntent.putExtra("editorRenderTime", renderTime4);
							recIntent.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime4));
							recIntent.putExtra("glWidthEditor", editorWidth);
							recIntent.putExtra("glHeightEditor", editorHeight);
							recIntent.putExtras(bRecConfig);
							startActivityForResult(recIntent, 2);
							if (playerEngine != null) {
								playerEngine.setPlayerState(1);
							}
							break;
						case 10:
							json.put("功能","添加片段");
							// Position 10 shows a bottom sheet with two choices: pick clips from
							// the gallery (request 4) or paint a blank clip (request 5).
							LayoutInflater inflater = LayoutInflater.from(this);
							final View select_clip_layout = inflater.inflate(R.layout.dialog_add_clip_select, null);
							final Dialog select_clip_dialog = new Dialog(EditorOldActivity.appContext,R.style.fade_dialog_style);
							select_clip_dialog.setContentView(select_clip_layout);
							Window dialogWindow = select_clip_dialog.getWindow();
							WindowManager.LayoutParams lp = dialogWindow.getAttributes();
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							lp.gravity = Gravity.BOTTOM;
							dialogWindow.setAttributes(lp);
							LinearLayout rv_select_clips_editor = (LinearLayout) select_clip_layout.findViewById(R.id.rv_select_clips_editor);
							LinearLayout rv_add_blank_clips_editor = (LinearLayout) select_clip_layout.findViewById(R.id.rv_add_blank_clips_editor);
							rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									select_clip_dialog.dismiss();
									// A MainActivity load type other than "image/video" sets
									// loadTypeFlag before the chooser opens.
									if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")){
										MainActivity.loadTypeFlag = true;
									}
									Intent intent = new Intent();
									intent.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serializableImgData",mediaDatabase);
									intent.putExtra("type", "output");
									intent.putExtra("load_type", "image/video");
									intent.putExtra("bottom_show", "true");
									intent.putExtra("isEditorAddClip",true);
									// momentType is true for square projects.
									intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
									intent.putExtra("editortype","editor_video");
									intent.putExtras(bundle);
									EditorOldActivity.this.startActivityForResult(intent, 4);
								}
							});
							rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									select_clip_dialog.dismiss();
									Logger.log("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
									Intent intent = new Intent();
									intent.setClass(EditorOldActivity.appContext, PaintNewClipActivity.class);
									intent.putExtra("type", "isFromEditorActivity");
									intent.putExtra("glWidthEditor", editorWidth);
									intent.putExtra("glHeightEditor", editorHeight);
									intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
									EditorOldActivity.this.startActivityForResult(intent, 5);
								}
							});
							// The sheet only shows while focused and not finishing.
							if (!isFinishing() && focusReady) {
								select_clip_dialog.show();
							}
							break;

						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Looks up and wires every view: the toolbar with a delayed export menu, the four tab lists,
     * the tab radio group with its sliding indicator, the preview frame, the timeline bar that
     * posts message 5, and the fullscreen, time batch, mute and play buttons.
     */
    public void initViews() {
        Logger.debug("TimeTag", "EditorActivity.init() begin");
        getTransparencyBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels goes into the statics read by computeViewSize and
        // recreatePlayerView.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);


        // The options menu is enabled only after a short delay.
        menuReady = false;
        invalidateOptionsMenu();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuReady = true;
                invalidateOptionsMenu();
            }
        }, 2 * 1000);

        floatContainer = (RelativeLayout) findViewById(R.id.fm_float_container);
        bottomBar = (LinearLayout) findViewById(R.id.editor_toolbox_container);
        clipListView = (HorizontalListView) findViewById(R.id.ln_editor_theme);
        fxListView = (HorizontalListView) findViewById(R.id.ln_editor_fx);
        mMusicList = (HorizontalListView) findViewById(R.id.ln_editor_music);
        mPackageList = (HorizontalListView) findViewById(R.id.ln_editor_advance);

        initMusicViews();
        initSettingViews();
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onThemeItemClick(parent, view, position, id);
            }
        });

        fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Filter taps are ignored while clickGuard is set; the tapped filter goes to every
                // clip with SET_ALL_SELECT_VALUES, which also rewinds and reloads.
                if (playerEngine == null || clickGuard) {
                    return;
                }
                fxAdapter.setSelectedPosition(position);
                Logger.event("cxs", EditorOldActivity.this, FxResources.getEffectLabel(FxResources.getFilterId(position), 3));
                applyFxFilter(position, FxResources.EffectMode.SET_ALL_SELECT_VALUES, false, true);
            }
        });

        mMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMusicItemClick(parent, view, position, id);
            }
        });
        mPackageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onToolboxItemClick(parent, view, position, id);
            }
        });

        toolboxIcon = (ImageView) findViewById(R.id.editor_nav_indicator);
        // The indicator is a quarter of the screen wide, one tab width for four tabs.
        int navIndicatorW = getResources().getDisplayMetrics().widthPixels / 4;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) toolboxIcon.getLayoutParams();
        p.width = navIndicatorW;
        toolboxIcon.setLayoutParams(p);
        toolboxGroup = (RadioGroup) findViewById(R.id.toolbox_group);
        themeRadio = ((RadioButton) findViewById(R.id.toolbox_theme));
        musicRadio = ((RadioButton) findViewById(R.id.toolbox_preset_music));
        settingRadio = ((RadioButton) findViewById(R.id.toolbox_setting));
        editRadio = ((RadioButton) findViewById(R.id.toolbox_edit));

        musicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        settingRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        themeRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        toolboxGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // index is the child position in toolboxGroup and only drives the
                        // indicator. It differs from the selectTab3 argument: theme is 0/0, music
                        // 1/2, edit 2/3 and setting 3/8. Do not swap them. An unknown id leaves
                        // index at 0 and slides the indicator to the first tab.
                        int index = 0;
                        isPaused = false;
                        switch (checkedId) {
                            case R.id.toolbox_theme:
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                selectTab3(0, true);
                                Logger.debug("cxs", "CLICK_EDITOR_SCREEN_THEME");
                                break;
                            case R.id.toolbox_edit:
                                index = 2;
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                selectTab3(3, true);
                                Logger.debug("cxs", "CLICK_EDITOR_SCREEN_ADVACNE");
                                break;
                            case R.id.toolbox_setting:
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                selectTab3(8, true);
                                index = 3;
                                break;

                            case R.id.toolbox_preset_music:
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                selectTab3(2, true);
                                index = 1;
                                break;

                            default:
                                break;
                        }

                        // This stores the child position, not the selectTab3 value.
                        lastSelectedIndex = index;
                        if (index != -1) {
                            // Slide the indicator under the selected tab and keep it there.
                            TranslateAnimation anim = new TranslateAnimation(lastFocusedTab, toolboxGroup.getChildAt(index).getLeft(), 0, 0);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                            anim.setFillAfter(true);
                            toolboxIcon.startAnimation(anim);
                            lastFocusedTab = toolboxGroup.getChildAt(index).getLeft();
                        }
                    }
                });

        canvasLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        needsReload = true;

        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        // The preview frame is as tall as the screen is wide.
        RelativeLayout.LayoutParams paramsEditor = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, EditorOldActivity.screenWidth);
        editorLayout.setLayoutParams(paramsEditor);
        editorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the preview only pauses; starting is left to the play button, which is
                // disabled for delay_response_time after it appears.
                if (playerEngine == null || !playerEngine.isPlaying()) {
                    return;
                }

                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setEnabled(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
                togglePlayback(playerEngine.isPlaying(), true);
            }
        });

        previewLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeLabel = (TextView) findViewById(R.id.tx_bar_1);
        musicTimeText = (TextView) findViewById(R.id.tx_bar_2);

        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarListener() {


            @Override
            public void onProgressChanged(float progress) {
                Logger.debug("cxs", "OnSeekBarChange value=" + progress);
                // Moves during a drag post message 5 with state 2, and the handler seeks.
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                int state = 2;
                b.putInt("state", state);
                msg.setData(b);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(float progress) {
                if (playerEngine == null) {
                    return;
                }
                // isLoaded blocks time reports until release; a playing preview pauses, with
                // isPlayRequested remembering to resume.
                isLoaded = true;
                if (playerEngine.isPlaying()) {
                    isPlayRequested = true;
                    playerEngine.pause();
                    playerEngine.pauseSound();

                    pauseAllServices();
                }
            }

            @Override
            public void onStopTrackingTouch(float progress) {
                // Release posts message 5 with state 1, which turns seek mode off after 200 ms and
                // resumes playback if needed.
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                int state = 1;
                b.putInt("state", state);
                msg.setData(b);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }
        });
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        // The mute button starts invisible; its listener still applies if it is shown later.
        muteButton.setVisibility(View.INVISIBLE);

        fullscreenButton = (Button) findViewById(R.id.bt_video_fullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playerEngine == null) {
                    return;
                }

                // Same guard counting as the toolbox: while set, taps only count until the fourth
                // clears it.
                if (clickGuard) {
                    if (clickCount > 2) {
                        clickGuard = false;
                    }
                    clickCount++;
                } else {
                    clickCount = 0;
                    Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                    inSubPage = true;
                    Intent intent = new Intent(EditorOldActivity.this, EditorPreviewActivity.class);
                    float renderTime = playerEngine.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime);
                    intent.putExtra("editorClipIndex", clipIndexResolver.getClipIndexByTime(renderTime));
                    intent.putExtra("serializableImgData", mediaDatabase);
                    intent.putExtra("glWidthEditor", editorWidth);
                    intent.putExtra("glHeightEditor", editorHeight);
                    // isPlaying tells the preview whether to continue playback.
                    if (playerEngine != null) {
                        intent.putExtra("isPlaying", playerEngine.isPlaying());
                    } else {
                        intent.putExtra("isPlaying", false);
                    }
                    EditorOldActivity.this.startActivityForResult(intent, 15);
                }

            }
        });

        timeBatchButton = (Button) findViewById(R.id.bt_time_batch_editor);
        // The time batch button is set up for image projects, then hidden for every project by the
        // statement after this block.
        if (loadType != null && loadType.equals("image")) {
            timeBatchButton.setVisibility(View.VISIBLE);
            timeBatchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (playerEngine == null) {
                        return;
                    }
                    Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                    if (playerEngine.isPlaying()) {
                        togglePlayback(playerEngine.isPlaying(), true);
                    }
                    showDurationBatchDialog();
                }
            });
        }
        timeBatchButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerEngine == null) {
                    return;
                }
                Logger.debug("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");

                // The button is disabled for a second against repeated toggles.
                muteButton.setEnabled(false);
                muteButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);

                // The tip is shown only when muting and when the settings allow it.
                if (!muteButton.isSelected() && SettingsUtil.shouldShowMuteTip(EditorOldActivity.this)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && focusReady) {
                                PopupTips.showTip(
                                        EditorOldActivity.this, muteButton,
                                        R.string.click_to_video_mute,
                                        0, 10, 3);
                            }
                        }
                    }, getResources().getInteger(R.integer.popup_delay_time));
                }

                if (playerEngine.isPlaying()) {
                    playerEngine.pause();

                    playerEngine.pauseSound();

                    pauseAllServices();
                }
                // Playback stops and rewinds to 0 before the volumes change.
                playerEngine.setRenderTime(0f);
                playerEngine.refresh();

                // Remember the last non-zero video volume so it can be restored when unmuting.
                ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                if (soundList != null && soundList.size() > 0) {
                    int volume = (int) (soundList.get(0).musicset_video);
                    if (volume != 0) {
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < soundList.size(); i++) {
                        SoundEntity entry = soundList.get(i);
                        // An unselected button mutes: every entry's video share becomes 0; a
                        // selected one restores defaultVolume. The voice list also updates
                        // defaultVolume from its first entry, so with both lists the voice value
                        // wins.
                        if (!muteButton.isSelected()) {
                            entry.musicset_video = 0;
                        } else {
                            entry.musicset_video = defaultVolume;
                        }
                    }
                }
                List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                if (voiceList != null && voiceList.size() > 0) {
                    int volume = (int) (voiceList.get(0).musicset_video);
                    if (volume != 0) {
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < voiceList.size(); i++) {
                        SoundEntity entry = voiceList.get(i);
                        if (!muteButton.isSelected()) {
                            entry.musicset_video = 0;
                        } else {
                            entry.musicset_video = defaultVolume;
                        }
                    }
                }

                // The selected state flips and the draft is saved; both happen only when the sound
                // tool is enabled.
                updateToggleState(!muteButton.isSelected(), true);

                // The database update runs on a background thread; playback restarts on the UI
                // thread afterwards.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        clipIndexResolver.updateMediaDatabase(mediaDatabase);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        finishSave(result);

                    }

                    protected void finishSave(Void result) {

                        togglePlayback(playerEngine.isPlaying(), false);

                    }
                }.execute();


            }
        });

        mPlayButton = (Button) findViewById(R.id.bt_video_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (playerEngine == null) {
                    return;
                }

                // The play button hides itself and is disabled for delay_response_time, then
                // togglePlayback starts playback.
                isDragging = false;
                isPaused = false;

                mPlayButton.setVisibility(View.GONE);
                mPlayButton.setEnabled(false);
                togglePlayback(playerEngine.isPlaying(), true);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });

        actionButton = (Button) findViewById(R.id.bt_watermark);
        initVolumeControls();

        Logger.debug("TimeTag", "EditorActivity.init() end");
    }

	/**
	 * Inflates the editor menu; the export item's enabled state is set in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Export is enabled only while menuReady is true.
		if (menuReady) {
			MenuItem exportItem = menu.findItem(R.id.action_export);
			exportItem.setEnabled(true);
		} else {
			MenuItem exportItem = menu.findItem(R.id.action_export);
			exportItem.setEnabled(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Home behaves as back; the draft item only shows a toast; export is ignored without a player
	 * or database and within a second of the last accepted export click, and otherwise pauses,
	 * reads the export quality, saves and calls showExportDialog2.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_draft_save) {
			// 提示已保存草稿
			Toast.makeText(appContext, R.string.draft_saved, Toast.LENGTH_SHORT).show();
			Logger.info("cxs", "CLICK_EDITOR_DRAFTSAVED");
		} else if (id == R.id.action_export) {
			if (playerEngine != null && mediaDatabase != null) {
				if (isRapidClick())
					return true;
				if (playerEngine.isPlaying()) {
					togglePlayback(playerEngine.isPlaying(), true);
				}
				Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_EXPORT");
				if (mediaDatabase.hasAudio()) {
					Logger.event("cxs", this, "EXPORT_HAD_AUDIO");
				}
				exportQuality = SettingsUtil.getExportQuality(appContext, 0);

				saveProject();
				Logger.info("showExportDialog", "showExportDialog---77777");
				showExportDialog2();
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Highlights the filter of currentClip in the filter list while that list is visible;
	 * currentClip falls back to the database's current clip, and the method returns when there is
	 * none.
	 */
	private void updateFilterSelection(int clipIndex) {
		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null)
				return;
		}
		if (fxListView.getVisibility() == View.VISIBLE) {
			System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---"
					+ currentClip.fxFilterEntity.index);
			fxAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
		}
	}

	/**
	 * isPlaying is the player's current state: true pauses, false starts. A start consumes
	 * isReceiverRegistered, setting isPaused instead of calling playSound, clears a pending index,
	 * fills in an unknown duration from the render data, and starts the audio services unless
	 * within 0.1 s of the end.
	 */
	public void togglePlayback(boolean isPlaying, boolean bchg) {
		Logger.info("VIDEOSHOW", "$$$ click play/pause button");
		// Clicks are ignored until the engine and controller exist.
		if (playerEngine == null || clipIndexResolver == null) {
			return;
		}

		if (isPlaying) {
			mPlayButton.setVisibility(View.VISIBLE);
			pausePlayback();
		} else {
			mPlayButton.setVisibility(View.GONE);
			playerEngine.play();
			if (isReceiverRegistered) {
				isReceiverRegistered = false;
				isPaused = true;
			} else {
				playerEngine.playSound();
			}
			if (playerEngine.getPendingIndex() != -1) {
				playerEngine.setPendingIndex(-1);
			}
			if (durationSeconds <= 0) {
				durationSeconds = clipIndexResolver.getRenderData().getTotalDuration();
			}
			// Example: duration 20 s and render time 19.95 s is past 19.9 s, so the services stay
			// stopped.
			if ((playerEngine.getRenderTime() < (durationSeconds - 0.1f))) {
				startAllServices();
			}
		}
	}

	/**
	 * Shows one tab: 0 themes, 1 filters, 2 music, 3 toolbox, 8 settings. Every list and panel is
	 * hidden first, adapters are created on first use, and the target only becomes visible when
	 * visible is true. The music case also shows either the current soundtrack or the add-music
	 * entry.
	 */
	private void selectTab3(int type, boolean visible) {
		Log.e("PPPP", "selectTab():type:" + type + ",isVisible:" + visible);

		mCurrentTab = type;
		clipListView.setVisibility(View.GONE);
		fxListView.setVisibility(View.GONE);
		mMusicList.setVisibility(View.GONE);
		mPackageList.setVisibility(View.GONE);
		effectPanel.setVisibility(View.GONE);
		gifPanel.setVisibility(View.GONE);

		if (type == 2 && visible) {

			new JSONObject();
			effectPanel.setVisibility(View.VISIBLE);
			// With a soundtrack, its first sound entity fills the name, duration and volume row.
			if (mediaDatabase != null && mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				// contains music,
				addMusicLayout.setVisibility(View.GONE);
				mSoundInfoLayout.setVisibility(View.VISIBLE);
				durationLabel.setVisibility(View.VISIBLE);
				deleteMusicLayout.setVisibility(View.VISIBLE);

				SoundEntity sound = mediaDatabase.getSoundList().get(0);
				mSoundNameView.setText(sound.name);
				durationLabel.setText(SystemUtility
						.getTimeMinSecFormt(sound.duration));
				updateVolumeView(sound);
			} else {
				// no music,
				addMusicLayout.setVisibility(View.VISIBLE);
				mSoundInfoLayout.setVisibility(View.GONE);
				durationLabel.setVisibility(View.GONE);
				deleteMusicLayout.setVisibility(View.GONE);
				updateVolumeView(null);
			}
		} else {
			updateVolumeView(null);
		}
		switch (type) {
		case 0:
			if (clipAdapter == null) {
				hasSpecialU3dEffect();
				clipAdapter = new EffectListAdapter(appContext,
						buildMaterialItems(type), true, type);
				clipAdapter
						.setHasSpecialU3dEffect(hasSpecialU3dEffect);
				clipListView.setAdapter(clipAdapter);
			}

			if (visible) {
				clipListView.setVisibility(View.VISIBLE);
			}
			// Selection follows the theme: an id above 0 is selected by id, otherwise row 1, the
			// no-theme entry; a title entity with theme id 1 selects id 1.
			if (mediaDatabase.getFxThemeU3DEntity() != null) {
				int index = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				if (index > 0) {
					clipAdapter.setSelectedThemeId(index);
				} else {
					clipAdapter.setSelectedPosition(1);
				}
			} else {
				if (mediaDatabase.getTitleEntity() != null
						&& mediaDatabase.getTitleEntity().fxThemeId == 1) {
					clipAdapter.setSelectedThemeId(1);
				} else {
					clipAdapter.setSelectedPosition(1);
				}
			}
			break;
		case 1:
			if (fxAdapter == null) {
				fxAdapter = new EffectListAdapter(appContext,
						buildMaterialItems(type), false, type);
				fxListView.setAdapter(fxAdapter);
			}

			if (visible) {
				// The filter row follows the first clip: a positive filter id is converted to its
				// list position, otherwise the stored index is used; -1 selects nothing.
				MediaClip clip = mediaDatabase.getClip(0);
				int index = -1;
				if (clip != null && clip.fxFilterEntity != null) {
					if (clip.fxFilterEntity.filterId > 0) {
						index = FxResources.getFilterInfo(
								clip.fxFilterEntity.filterId, 0);
					} else {
						index = clip.fxFilterEntity.index;
					}
				}
				fxAdapter.setSelectedPosition(index);
				fxListView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			// The toolbox adapter gets the touch listener for long presses and hides its
			// selection.
			if (mPackageAdapter == null) {
				mPackageAdapter = new ToolboxSelector(appContext,
						buildMaterialItems(type), toolboxClickListener,
						toolboxTouchListener);
				mPackageAdapter.setShowSelection(false);
				mPackageList.setAdapter(mPackageAdapter);
			}

			if (visible) {
				mPackageList.setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			if (visible) {
				gifPanel.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Registers the shared eventListener for event types 6 to 9, which all refresh the theme list.
	 */
	private void registerThemeListeners() {
		EventBus.getInstance().register(6,
				eventListener);
		EventBus.getInstance().register(7,
				eventListener);
		EventBus.getInstance().register(8,
				eventListener);
		EventBus.getInstance().register(9,
				eventListener);
	}

	/**
	 * Rebuilds the theme list and selects the applied theme by the same rules as selectTab3; does
	 * nothing before the theme adapter exists.
	 */
	private void refreshThemeAdapter() {
		Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:"
				+ clipAdapter);
		if (clipAdapter == null)
			return;
		clipAdapter.setItems(buildMaterialItems(0));
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
			clipAdapter.setSelectedThemeId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
		} else {
			if (mediaDatabase.getTitleEntity() != null
					&& mediaDatabase.getTitleEntity().fxThemeId == 1) {
				clipAdapter.setSelectedThemeId(1);
			} else {
				clipAdapter.setSelectedPosition(1);
			}
		}
	}

	/**
	 * Builds list items for a tab. Themes are ordered: store entry (id -2), no-theme entry, the
	 * online list with downloaded entries reused, built-in theme 1, then downloaded themes missing
	 * from the online list. Filters take 31 entries from FxResources; music and toolbox pair icon
	 * and label arrays.
	 */
	private List<MaterialItem> buildMaterialItems(int type) {
		List<MaterialItem> lst = new ArrayList<MaterialItem>();

		int[] iconIds = null;
		int[] labelIds = null;
		MaterialItem inf;
		int i;

		switch (type) {
		case 0:
			// 第一项 菜单
			MaterialItem inf0 = new MaterialItem();
			inf0.iconRes = R.drawable.ic_theme_download;
			inf0.name = getResources().getString(
					R.string.editor_theme_more);
			inf0.id = -2;
			lst.add(inf0);
			MaterialItem inf1 = new MaterialItem();
			// The no-theme row uses built-in theme 0's icon and label and keeps the default id.
			inf1.iconRes = FxResources.getThemeInfo(0, 1);
			inf1.name = getResources().getString(
					FxResources.getThemeInfo(0, 2).intValue());
			lst.add(inf1);

			List<MaterialItem> downloadedMaterials = new ArrayList<MaterialItem>();
			// 已经下载的
			List<MaterialItem2> list2db = VideoEditorApplication
					.getInstance().getDownloader().taskDao
					.listCompletedLocalByType(5);
			Map<Integer, MaterialItem> hashImp = new HashMap<Integer, MaterialItem>();

			ArrayList<MaterialItem2> modifyList = new ArrayList<MaterialItem2>();
			MaterialItem2 imp;
			final int CNT = list2db.size();
			if (CNT > 0) {
				for (i = 0; i < CNT; i++) {
					imp = list2db.get(i);
					MaterialItem inf2 = new MaterialItem();
					inf2.id = imp.getId();
					inf2.musicId = imp.getMusicId();
					inf2.iconRes = 0;
					inf2.iconPath = imp.getSavePath();
					// Icon paths of local themes end with a separator.
					if (!inf2.iconPath.endsWith(File.separator)) {
						inf2.iconPath += File.separator;
					}
					inf2.name = imp.getMaterialName();
					inf2.verCode = imp.getVerCode();
					downloadedMaterials.add(inf2);
					hashImp.put(inf2.id, inf2);
					Logger.debug("DownMaterial", "material: "
							+ imp.getMaterialName() + " | inf.verCode: " + inf2.verCode);
				}
			}
			// The online list is JSON cached in settings; a parse error keeps the items read so
			// far.
			String himObject = SettingsUtil.getThemeListJson(appContext);
			Map<Integer, Integer> downloadDbIdMap = new HashMap<Integer, Integer>();
			if (!TextUtils.isEmpty(himObject)) {
				try {
					JSONArray mJsonArray = new JSONArray(himObject);
					for (i = 0; i < mJsonArray.length(); i++) {
						JSONObject json = mJsonArray.getJSONObject(i);
						int id = json.getInt("id");
						MaterialItem inf3;
						// An online theme already downloaded reuses the local item; otherwise a
						// source-1 item is created with a MaterialItem2 record, gathered in
						// modifyList for the download state update.
						if (hashImp.containsKey(id)) {
							inf3 = hashImp.get(id);
						} else {
							inf3 = new MaterialItem();
							inf3.id = id;
							inf3.musicId = json.getInt("music_id");
							inf3.iconRes = 0;
							inf3.iconPath = json.getString("material_icon");
							inf3.name = json.getString("material_name");
							inf3.verCode = json
									.getInt("ver_code");
							inf3.source = 1;
						}
						if (inf3.source == 1) {
							// 从网上取得的，当前未下载记录
							MaterialItem2 imp2 = new MaterialItem2();
							imp2.setId(inf3.id);
							imp2.setMaterialName(inf3.name);
							imp2.setMaterialIcon(inf3.iconPath);
							imp2.setMaterialType(5);
							imp2.setMusicId(inf3.musicId);

							modifyList.add(imp2);
							inf3.setMaterial(imp2);
						}
						lst.add(inf3);

						// Ids from the online list are recorded so local themes are not listed
						// twice.
						downloadDbIdMap.put(inf3.id,
								inf3.id);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			MaterialItem inf4 = new MaterialItem();
			inf4.id = 1;
			inf4.iconRes = FxResources.getThemeInfo(1, 1);
			inf4.name = getResources().getString(
					FxResources.getThemeInfo(1, 2).intValue());
			inf4.source = 0;
			lst.add(inf4);

			// downloaded themes that are not in the online list go last
			if (downloadedMaterials.size() > 0) {
				for (MaterialItem materialItem : downloadedMaterials) {
					if (!downloadDbIdMap
							.containsKey(materialItem.id)) {
						lst.add(materialItem);
					}
				}
				downloadedMaterials.clear();
			}
			MaterialDownloadManager.updateDownloadStates(appContext,
					modifyList);
			return lst;
		case 1:
			// The filter list has 31 entries; entry i shows the icon and label of
			// FxResources.getFilterId(i).
			iconIds = new int[31];
			labelIds = new int[31];
			for (i = 0; i < iconIds.length; i++) {
				int index = FxResources.getFilterId(i);
				iconIds[i] = FxResources.getFilterInfo(index, 1);
				labelIds[i] = FxResources.getFilterInfo(index, 2);
			}
			break;
		case 2:
			iconIds = iconResIds;
			labelIds = batchLabelResIds;
			break;
		case 3:
			iconIds = sToolboxIconResIds;
			labelIds = sToolboxLabelResIds;
			break;
		default:
			break;
		}

		// Types 1, 2 and 3 reach this loop, which reads the label at each icon's index.
		final int COUNT = iconIds.length;
		for (i = 0; i < COUNT; i++) {
			inf = new MaterialItem();
			inf.iconRes = iconIds[i];
			inf.name = getResources()
					.getString(labelIds[i]);
			lst.add(inf);
		}

		return lst;
	}

	/**
	 * Pauses rendering, player sound and the three services, and shows the play button.
	 */
	private void pausePlayback() {
		playerEngine.pause();
		playerEngine.pauseSound();
		pauseAllServices();
		mPlayButton.setVisibility(View.VISIBLE);

	}

	/**
	 * With the sound tool enabled, sets the mute button's selected state to bstart and saves the
	 * draft when dirty; otherwise does nothing.
	 */
	private void updateToggleState(boolean bstart, boolean dirty) {
		if (VideoEditorApplication.soundToolEnabled) {
			mediaDatabase.getCurrentClip();
			if (bstart) {
				muteButton.setSelected(true);
			} else {
				muteButton.setSelected(false);
			}
			if (dirty) {
				saveProject();
			}
		}

	}

	/**
	 * Decodes the transparency image once when FxConfig.useTransparency is on and returns the
	 * cached bitmap, or null when it was never decoded.
	 */
	public static Bitmap getTransparencyBitmap() {
		if (FxConfig.useTransparency) {
			if (sPreviewBitmap == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.getInstance().getResources(), R.drawable.video_transparency);
				sPreviewBitmap = bitmap;
			}
		}
		return sPreviewBitmap;
	}

    /**
     * Chooses the export route. A single untouched video clip at output quality 1, without themes,
     * titles, text, stickers or filters, takes the direct route, mode 0 quick export or mode 2
     * copy, after a storage check. Everything else uses mode 4 after a resolution check. Both
     * routes send message 20.
     */
    private void showExportDialog2() {
        Logger.info("showExportDialog", "showExportDialog---44444");
        Tools.initialize();
        if (mediaDatabase.isVideosMute) {// 去掉原声
            Logger.info("cxs", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            Logger.info("cxs", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        // Export continues only when the database has a convert type other than -1 or the first
        // clip has a speed rate or is reversed; otherwise the export_info toast ends it.
        if (!(mediaDatabase.getConvertType() != -1 || mediaDatabase.getClipArray().get(0).ffVideoRate != 0 || mediaDatabase.getClipArray().get(0).isVideoReverse)) {
            ToastUtil.show(getResources().getString(R.string.export_info), -1, 1);
            return;
        }
        // 单视频直出优化
        if (ShareActivity.instance != null) {
            if (!ShareActivity.instance.isFinishing()) {
                ShareActivity.instance.finish();
            }
        }

        // The direct route needs exactly one video clip, and a camera clip only qualifies with
        // music or voice added.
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
                    && !VideoEditorApplication.isProVersion()
                    && (waterMarkStickerList21 == null || waterMarkStickerList21.size() == 0)
                    && (clip.fxFilterEntity == null || clip.fxFilterEntity.filterId == -1)
                    && mediaDatabase.getOutputQuality() == 1) {
                // File size in bytes, the basis for the space estimate.
                long fileSize = FileUtil.getFileSize(clip.path);
                boolean isFFVoice = false;
                // Speed-changed, untrimmed clip without music or voice: isFFVoice keeps the
                // original audio unless videos are muted. Example: duration 10000, end 0, start 0
                // gives 10000, equal to the duration, so the clip is untrimmed.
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

                    if (displayVideoLength == clip.duration) {
                        // 是否去掉原声
                        if (!mediaDatabase.isVideosMute) {
                            isFFVoice = true;
                        }
                    }
                }
                boolean isVideoReverse = false;

                // A reversed, untrimmed clip without added audio counts as the reverse case.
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
                    // Trimmed export estimate: twice the file size scaled by the kept share.
                    // Example: 50 MB file, 20000 ms long, start 0 and end 5000 gives 5000 * 100 MB
                    // / 20000 = 25 MB. End 0 gives 0, so twice the file size is used.
                    videoSize = (long) (((float) (clip.endTime - clip.startTime)) * (2 * fileSize) / clip.duration);
                    if (videoSize == 0) {
                        videoSize = 2 * fileSize;
                    }
                } else {
                    videoSize = fileSize;
                }
                // Bytes to KB, the unit of the available space.
                videoSize = videoSize / 1024;// KB
                int storage = VideoEditorApplication.isUsingSecondStorage() ? 2 : 1;
                long availableStorage = Tools.getAvailableSpaceKb(storage);// 单位Kb

                Tools.logSpaceCheck(availableStorage, videoSize, 0, 0, fileSize / 1024);

                // Not enough space: with one card the export stops with a toast; with two, the
                // other card is chosen if it has room, otherwise a toast ends it.
                if (videoSize > availableStorage) {
                    boolean isDoubleSdCards = VideoEditorApplication.hasTwoSdCards;
                    if (!isDoubleSdCards) {
                        ToastUtil.show("Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + videoSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableStorage + " KB ", -1, 5000);
                        return;
                    }

                    long availableStorage1;
                    int tipMsgId;
                    int storageGotoCoinfig;
                    if (storage == 1) {
                        availableStorage1 = Tools.getAvailableSpaceKb(2);
                        tipMsgId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        storageGotoCoinfig = 1;
                    } else {
                        availableStorage1 = Tools.getAvailableSpaceKb(1);
                        tipMsgId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        storageGotoCoinfig = 0;
                    }

                    if (videoSize >= availableStorage1) {
                        ToastUtil.show("Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + videoSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableStorage1 + " KB ", -1, 5000);
                        return;
                    } else {
                        switchStorageAndWarn(this, tipMsgId, storageGotoCoinfig);
                    }
                }

                // Plain clips take quick export (mode 0) with output size equal to the clip's real
                // size; speed or reverse cases use mode 2.
                if (!isFFVoice && !isVideoReverse) {
                    int soundListSize = 0;
                    if (mediaDatabase.getSoundList() != null) {
                        soundListSize = mediaDatabase.getSoundList().size();
                    }

                    int voiceListSize = 0;
                    if (mediaDatabase.getVoiceList() != null) {
                        voiceListSize = mediaDatabase.getVoiceList().size();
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

                    ToastUtil.show(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
                    EditorState.setExportMode(0);
                } else {
                    EditorState.setExportMode(2);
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

                // The output flags are set before message 20 starts the export.
                PlayerEngine.outPutMode = true;
                PlayerEngine.beginOutput = true;
                FxConfig.exportActive = true;

                Logger.info("EditorActivity", "Set MyView.outPutMode----1 = " + PlayerEngine.outPutMode);
                Message msg = new Message();
                msg.what = 20;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        // General route, mode 4: any video clip with more pixels than the maximum width times
        // height blocks the export.
        EditorState.setExportMode(4);
        ArrayList<MediaClip> tmpMediaClipArray = mediaDatabase.getClipArray();
        boolean isTooBigVideoFlag = false;
        for (MediaClip mediaClip : tmpMediaClipArray) {
            // 视频分辨率大于支持的最大分辨率
            if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE && mediaClip.getHeightReal() * mediaClip.getWidthReal() > FxConfig.maxVideoHeight * FxConfig.maxVideoWidth) {
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("videowh", mediaClip.getWidthReal() + "*" + mediaClip.getHeightReal());
                map2.put("rotation", "" + mediaClip.getVideoRotation());
                map2.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);
                map2.put("appver", DeviceInfo.getAppVersionName(appContext));
                map2.put("os:", DeviceInfo.getOsVersion());
                map2.put("cpuname", DeviceInfo.getCpuName());
                map2.put("model", DeviceInfo.getDeviceModel());
                map2.put("androidid", DeviceInfo.getAndroidId(appContext));
                isTooBigVideoFlag = true;
                break;
            }
        }
        if (isTooBigVideoFlag) {
            ToastUtil.show(getResources().getString(R.string.too_big_video), -1, 1);
            return;
        }
        // Quality is stored on PlayerEngine before message 20.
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
        // Switches export storage: storageGotoCoinfig 1 selects the second storage and 0 the
        // first; storage paths are reinitialised and the tip is shown for 6 seconds.
        boolean mIsRealExportExternalStorage = storageGotoCoinfig == 1;
        VideoEditorApplication.setUsingSecondStorage(mIsRealExportExternalStorage);
        VideoEditorApplication.initStorage();
        ToastUtil.show(tipMsgId, -1, 6000);
    }

    /**
     * Back handling in priority order: a third-party request reports cancel and finishes; an
     * expanded guide collapses and moves to the next tab; a shown guide is dismissed; otherwise
     * the draft is saved on a worker and the clip chooser opens with request 4, leaving this
     * activity running.
     */
    @Override
    public void onBackPressed() {
        if (VideoEditorApplication.getInstance().thirdPartyBundle != null) {
            GalleryVaultHelper.sendResult(this, null, 0, "video export cancel");
            this.finish();
            GalleryVaultHelper.clearRequest(appContext);
        } else if (guidePanel != null && guidePanel.isShowing() && guidePanel.isExpanded()) {
            guidePanel.collapse();
            // Theme moves to edit, edit to setting, setting to theme, the same order the guide
            // uses.
            if (themeRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_edit);
            } else if (editRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_setting);
            } else if (settingRadio.isChecked()) {
                toolboxGroup.check(R.id.toolbox_theme);
            }

        } else if (guidePanel != null && guidePanel.isShowing()) {
            remove(null);
        } else if (!this.isFinishing()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase, true);
                }
            };
            thread.start();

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

    /**
     * Passes the state to the controller and player; state 4 shows the bar and, when auto-play is
     * allowed and the canvas is measured, starts from 0 on the first clip. The flag is re-armed
     * afterwards.
     */
    private void updatePlaybackState(int state) {
        if (clipIndexResolver != null)
            clipIndexResolver.setPlayerState(state);
        if (playerEngine != null)
            playerEngine.setPlayerState(state);

        if (currentClip != null && playerEngine != null && clipIndexResolver != null) {
            switch (state) {
                case 4:
                    previewLayout.setVisibility(View.VISIBLE);
                    if (autoPlayEnabled && !isExportingToShare && glSizeKnown && !playerEngine.isPlaying()) {
                        playerEngine.play();
                        playerEngine.setRenderTime(0f);
                        selectClip(0, false);
                        togglePlayback(playerEngine.isPlaying(), false);
                    }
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

        // Applies filter effectMode by mode: one value for the current clip, random per clip, the
        // same for all clips, or none. Theme calls without overwrite keep clips that already have
        // a filter. Non-theme calls then rewind, reload through message 10 and save.
        if (effectMode2 == EffectMode.SET_ONE_SELECT_VALUES) {
            FxFilterSettings settings = new FxFilterSettings();
            // 应用指定的模板
            settings.index = effectMode;
            settings.startTime = 0.0F;
            // End time 1E10 s covers any project length.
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
            // Random values, one per clip; each filter covers its clip from the sum of earlier
            // durations. Integer division truncates to whole seconds: an offset of 2500 ms gives
            // start 2, and a 1800 ms clip adds 1.
            int[] autoValues = FxResources.getAutoValues(size, FxAutoType.FX_AUTO, isTheme);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);

                boolean setAll = true;
                // Theme calls without overwrite skip clips whose filter index is above -1.
                if (isTheme && !overwrite) {
                    if (clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1) {
                        setAll = false;
                    }
                }
                if (setAll) {
                    Logger.debug("autoValues by FX", "" + autoValues[i]);
                    FxFilterSettings filterSettings = new FxFilterSettings();
                    filterSettings.index = autoValues[i];
                    filterSettings.startTime = getClipOffset(i) / 1000;
                    filterSettings.endTime = filterSettings.startTime + clip.duration / 1000;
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
            // A theme passes the filter id itself; a list tap passes a position converted by
            // getFilterId.
            if (isTheme) {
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
            // SET_ALL_NULL gives every clip filter position 0 and clears the current value to -1.
            FxFilterSettings filterSettings = new FxFilterSettings();
            filterSettings.index = 0;
            filterSettings.filterId = FxResources.getFilterId(0);
            filterSettings.startTime = 0.0F;
            filterSettings.endTime = 1E10F;
            filterSettings.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(filterSettings);
            }

            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // The chosen mode is stored on the database in every case.
        mediaDatabase.setmFilterMode(effectMode);// 选择的系统filter

        // Theme calls leave rewinding and reloading to the caller.
        if (!isTheme) {
            if (playerEngine.isPlaying()) {
                playerEngine.pause();
                playerEngine.flush();
                pauseAllServices();
            }
            playerEngine.setRenderTime(0f);
            playerEngine.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            isReceiverRegistered = true;
            Message msg = uiHandler.obtainMessage(10);
            uiHandler.sendMessage(msg);

            saveProject();
        }
    }

    /**
     * Sum in ms of the durations of the clips before index. Example: durations 3000 and 4000 give
     * 7000 for index 2; index 0 gives 0.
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

    /**
     * Sets the background from a theme: null means black unless blur is on. Otherwise, without
     * blur, the theme's colour type goes into the database and FxConfig and is saved; type 3 turns
     * blur on unless special backgrounds are unsupported, which falls back to black. With blur on,
     * only unsupported devices change it, to black.
     */
    private void applyBackgroundTheme(FxThemeEntity fxThemeEntity) {
        if (fxThemeEntity == null) {
            if (!FxConfig.gaussBlurBackground) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundColorType = 2;// 默认背景是黑色
                FxConfig.backgroundColor = Color.BLACK;
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.backgroundColorType);
            }
        } else {
            if (!FxConfig.gaussBlurBackground) {
                mediaDatabase.background_color = fxThemeEntity.backgroundColor;
                FxConfig.backgroundColorType = fxThemeEntity.backgroundColor;
                FxConfig.gaussBlurBackground = false;
                if (FxConfig.backgroundColorType == 1) {// 白色背景
                    FxConfig.backgroundColor = Color.WHITE;
                } else if (FxConfig.backgroundColorType == 2) {// 黑色背景
                    FxConfig.backgroundColor = Color.BLACK;
                } else if (FxConfig.backgroundColorType == 3) {// 自适应背景
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.gaussBlurBackground = true;

                    if (!FxConfig.specialBackgroundSupported) {
                        FxConfig.backgroundColorType = 2;
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.gaussBlurBackground = false;
                    }
                } else {
                    FxConfig.gaussBlurBackground = false;
                    // Types from 4 read the background theme list at type - 4.
                    FxConfig.backgroundColor = getResources().getColor(((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes().get(FxConfig.backgroundColorType - 4)).colorResId);
                }
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.backgroundColorType);
            } else {
                if (!FxConfig.specialBackgroundSupported) {
                    FxConfig.backgroundColorType = 2;// 默认背景是黑色
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.gaussBlurBackground = false;
                }
            }
        }
    }

    /**
     * Applies theme fxId synchronously: builds its U3D setup, background and theme entity, then
     * sets the soundtrack by the same rules as a theme tap. Called from onCreate and from
     * applyNewTheme's worker.
     */
    private void applyThemeMusic(int fxId) {
        int musicDuration = 0;
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            FxThemeEntity themeU3D = FxResources
                    .loadThemeEntity(fxId, 0);
            boolean isImage = loadType != null && loadType.equals("image");
            mediaDatabase.initThemeU3D(themeU3D, true, isImage, false);
            applyBackgroundTheme(themeU3D);
            mediaDatabase.setThemeU3dEntity(themeU3D);

            ArrayList<SoundEntity> soundArray = mediaDatabase.getSoundList();
            // The existing soundtrack stays when the user has music, or the theme is null or has
            // no music config; only a lone theme track is dropped or a lone user track stretched.
            if (soundArray != null && soundArray.size() != 0
                    && (soundArray.size() != 1 || !soundArray.get(0).isTheme)
                    || themeU3D == null || TextUtils.isEmpty(themeU3D.musicConfig)) {
                if (soundArray != null && soundArray.size() > 0) {
                    if (soundArray.size() == 1 && soundArray.get(0).isTheme) {//如果只有主题音乐，需要删除，不需要添加摄像头录音。
                        mediaDatabase.getSoundList().clear();
                    } else {
                        if (soundArray.size() == 1 && !soundArray.get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase
                                    .getTotalDuration();
                        } else {
                            mediaDatabase.addCameraClipAudio();
                        }
                    }
                }
            } else {
                try {
                    // Video share carried to the theme track: the old first non-camera entry's
                    // value, 50 by default, 0 when videos are muted.
                    int volume = 50;
                    if (soundArray != null) {
                        if (soundArray.size() >= 1 && !soundArray.get(0).isCamera) {//取的视频音量大小值
                            volume = soundArray.get(0).musicset_video;
                        }
                        soundArray.clear();
                        mediaDatabase.upCameraClipAudio();
                    }

                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        volume = 0;
                    }
                    int duration=mediaDatabase.getTotalDuration();
                    // Same JSON and map handling as onThemeItemClick, with the duration measured
                    // by MediaPlayer.
                    if(themeU3D.musicConfig.startsWith("{") && themeU3D.musicConfig.endsWith("}")){
                        try {
                            JSONObject jsonObject = new JSONObject(themeU3D.musicConfig);
                            String musicPath = themeU3D.u3dThemePath+jsonObject.getString("path");
                            if(new File(musicPath).exists()){
                                String lan= DeviceInfo.getLanguageWithCountry();
                                String _lan= DeviceInfo.getLanguageCode();
                                String name = "";
                                if(!jsonObject.isNull(lan)){
                                    name = jsonObject.getString(lan);
                                }else if(!jsonObject.isNull(_lan)){
                                    name = jsonObject.getString(_lan);
                                }else if(!jsonObject.isNull("en")){
                                    name = jsonObject.getString("en");
                                }
                                try {
                                    MediaPlayer mediaPlayer = MediaPlayer.create(appContext,
                                            Uri.parse(musicPath));
                                    musicDuration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    try {
                                        MediaPlayer mediaPlayer2 = new MediaPlayer();
                                        mediaPlayer2.setDataSource(musicPath);
                                        mediaPlayer2.prepare();
                                        musicDuration = mediaPlayer2.getDuration();
                                        mediaPlayer2.release();
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                }
                                if(musicDuration>0){
                                    mediaDatabase.addClipAudio(name,musicPath,0,musicDuration,musicDuration,true,0,duration,false,true);
                                    mediaDatabase.getSoundList().get(0).musicset_video=volume;
                                    if(audioService!=null){
                                        audioService.setSoundList(mediaDatabase.getSoundList());//重新设置音乐轨道数据
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Map themeMusic = (Map) VideoEditorApplication.getThemeMusicMap().get(themeU3D.musicConfig);
                        if (themeMusic != null) {
                            String musicPath = AppConfig.getMusicDir() + (String) themeMusic.get("fileName");
                            if(new File(musicPath).exists()){
                                int themeMusicDuration = Integer.valueOf((String) themeMusic.get("duration"));
                                mediaDatabase.addClipAudio((String) themeMusic.get("musicName"),musicPath,0,themeMusicDuration,themeMusicDuration,true,0,duration,false,true);
                                mediaDatabase.getSoundList().get(0).musicset_video=volume;
                                if(audioService!=null){
                                    audioService.setSoundList(mediaDatabase.getSoundList());//重新设置音乐轨道数据
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the theme with the given id and rebuilds the preview when needed.
     */
    private void applyNewTheme(int fxId) {
        // A theme already applied only starts playback unless forceThemeReload is set. Otherwise
        // the list selects it, the loading dialog shows and a worker applies it, then reloads in
        // place (47) or rebuilds the view (45) depending on whether computeViewSize keeps the
        // canvas size.
        if (!forceThemeReload && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxId) {
            if (playerEngine != null && !playerEngine.isPlaying()) {
                togglePlayback(playerEngine.isPlaying(), true);
            }
        } else {
            clipAdapter.setSelectedThemeId(fxId);
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
            }
            loadingDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeMusic(fxId);
                    if (playerEngine != null) {
                        int preWidth = canvasWidth;
                        int preHeight = canvasHeight;
                        int[] vInfo = computeViewSize();
                        int vW = vInfo[1];
                        int vH = vInfo[2];
                        if (canvasWidth == vW && canvasHeight == vH) {
                            if (playerEngine.isPlaying()) {
                                playerEngine.pause();
                                playerEngine.flush();
                                pauseAllServices();
                            }
                            isReceiverRegistered = true;
                            playerEngine.setRenderTime(0.0f);
                            playerEngine.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        } else {
                            backgroundChanged = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Takes results from sub-editors. Most codes replace mediaDatabase with the returned copy,
     * select the first clip, update the bar and save; those that also zero the canvas and set
     * needsReload make the next window focus rebuild the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("EditorActivity",
                "onActivityResult===========");
        // For 2 seconds after any result menuReady is false. The menu is invalidated at both
        // changes so it can follow the flag.
        menuReady = false;
        invalidateOptionsMenu();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuReady = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        switch (requestCode) {
            case 2:
                // Request 2 (text, sound effects, music, voice): only result codes 2 and 6 to 9
                // are applied.
                if (resultCode == 2 ||
                        resultCode == 6 ||
                        resultCode == 7 ||
                        resultCode == 8 ||
                        resultCode == 9) {
                    autoPlayEnabled = true;
                    FxConfig.soundChanged = false;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        // currentIndex -1 and zero canvas make the next rebuild treat the size as
                        // changed; inSubPage false lets reloads run again.
                        currentIndex = -1;
                        needsReload = true;
                        inSubPage = false;
                        canvasWidth = 0;
                        canvasHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;
            case 3:
                // Request 3: the returned filter mode goes to the database and to every clip with
                // mediaType 0.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        int filterMode = bundle.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filterMode);
                        if (mediaDatabase != null) {
                            for (MediaClip clip : mediaDatabase
                                    .getClipArray()) {
                                if (clip.mediaType == 0)
                                    clip.setFilterMode(filterMode);
                            }
                        }
                        ToastUtil.show(R.string.editor_fx_info, -1,
                                1);
                    }
                }
                break;
            case 4:
                // Request 4, clip chooser. totalTime is the length before the change, from the
                // shown duration or the database.
                if (data != null) {
                    Logger.debug("cxs", "\u9009\u53d6\u56fe\u7247\u8fd4\u56de");
                    int totalTime = 0;

                    if (durationSeconds > 0) {
                        totalTime = (int) (durationSeconds * 1000);
                    } else if (mediaDatabase != null)
                        totalTime = mediaDatabase.getTotalDuration();


                    MediaDatabase mdb1 = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    fromEditorChoose2 = data.getBooleanExtra(
                            "isEditorToChooseToEditor", false);
                    Logger.debug("cxs", "list size = " + mdb1.getClipArray().size());
                    mediaDatabase = mdb1;
                    if (autoSwitchMode.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        autoSwitchMode = "false";
                    }
                    updateEmptyHint();
                    if (EditorChooseActivityTab.isAddClipMode
                            && mediaDatabase.getFxThemeU3DEntity() != null
                            && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImage = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(), false, isImage,
                                false);
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        int duration = mediaDatabase.getTotalDuration();
                        if (totalTime == 0)
                            totalTime = duration;

                        // Added clips switch the project to mixed media and hide the time batch
                        // button.
                        if (EditorChooseActivityTab.isAddClipMode) {
                            loadType = "image/video";
                            mediaDatabase.load_type = loadType;
                            timeBatchButton.setVisibility(View.GONE);
                            // Stretch a lone theme track to the new length when it covered the old one.
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {

                                // A lone theme track that reached within 150 ms of the old end is
                                // stretched to the new length. Example: old length 30000 and track
                                // end 29900, at least 29850, so the track ends at the new
                                // duration.
                                int audioDurationTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                totalTime = totalTime - 150;
                                if (audioDurationTime >= totalTime) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = duration;
                                }
                            }
                        }
                        mediaDatabase.setCurrentClip(0);

                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(duration / 1000.0f);
                        saveProject();
                    }
                }
                break;
            case 5:
                // Request 5, painted clips: each returned clip is added by path and type, before
                // the trailing append clip if there is one.
                if (data != null) {
                    Logger.debug("cxs", "\u624b\u7ed8\u56fe\u7247\u8fd4\u56de");
                    int totalTime = 0;

                    if (durationSeconds > 0) {
                        totalTime = (int) (durationSeconds * 1000);
                    } else if (mediaDatabase != null)
                        totalTime = mediaDatabase.getTotalDuration();

                    MediaDatabase mdb1 = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    Logger.debug("cxs", "list size = " + mdb1.getClipArray().size());

                    MediaClip appendClip = mediaDatabase.getClipArray().get(
                            mediaDatabase.getClipArray().size() - 1);
                    boolean flag = false;
                    // The trailing append clip is taken off and put back after the new clips.
                    if (appendClip.isAppendClip) {
                        flag = true;
                        mediaDatabase.getClipArray().remove(
                                mediaDatabase.getClipArray().size() - 1);
                    }

                    for (int i = 0; i < mdb1.getClipArray().size(); i++) {
                        mediaDatabase.addClip(mdb1.getClip(i).path,
                                mdb1.getClip(i).clipType);
                    }
                    if (flag) {
                        mediaDatabase.getClipArray().add(appendClip);
                    }
                    if (autoSwitchMode.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        autoSwitchMode = "false";
                    }
                    if (EditorChooseActivityTab.isAddClipMode
                            && mediaDatabase.getFxThemeU3DEntity() != null
                            && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImage = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(), false, isImage,
                                false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        {
                            int duration = mediaDatabase.getTotalDuration();

                            if (totalTime == 0)
                                totalTime = duration;

                            progressSeekBar.setList(mediaDatabase);
                            progressSeekBar.setMax(duration / 1000.0f);
                            if (EditorChooseActivityTab.isAddClipMode && mediaDatabase.getFxThemeU3DEntity() != null
                                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null
                                    && mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {
                                int audioDurationTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                totalTime = totalTime - 150;
                                if (audioDurationTime >= totalTime) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = duration;
                                }
                            }
                            saveProject();
                        }
                    }
                }
                break;
            case 10:
                // Request 10 (clip edit, transitions, filters): the database is replaced and the
                // same theme-track stretch applied.
                if (data != null) {
                    int totalTime = 0;

                    if (durationSeconds > 0) {
                        totalTime = (int) (durationSeconds * 1000);
                    } else if (mediaDatabase != null)
                        totalTime = mediaDatabase.getTotalDuration();
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase != null) {
                        Logger.debug("EditorActivity",
                                "FILE_RESULT_EDITOR_CLIP list size = "
                                        + mediaDatabase.getClipArray().size());

                        if (autoSwitchMode.equals("true")
                                && mediaDatabase.getClipArray().size() > 1) {
                            autoSwitchMode = "false";
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            autoPlayEnabled = true;
                            currentIndex = -1;
                            needsReload = true;
                            inSubPage = false;
                            canvasWidth = 0;
                            canvasHeight = 0;
                            mediaDatabase.setCurrentClip(0);
                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;
                            progressSeekBar.setList(mediaDatabase);
                            int duration = mediaDatabase.getTotalDuration();
                            if (totalTime == 0)
                                totalTime = duration;

                            progressSeekBar.setMax(duration / 1000.0f);

                            updateEmptyHint();
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {

                                int audioDurationTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                totalTime = totalTime - 150;
                                if (audioDurationTime >= totalTime) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = duration;
                                }
                            }
                            saveProject();
                        }
                    }
                }
                break;
            case 11:
                // Request 11: the draft is saved before and after the refresh.
                if (resultCode == 11) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    saveProject();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        currentIndex = -1;
                        needsReload = true;
                        inSubPage = false;
                        canvasWidth = 0;
                        canvasHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;
            // Request 12, music picker. With isVideosMuteFlag only the mute state changes;
            // otherwise a chosen sound entity arrives in item. A cancel without data picks up
            // MusicActivityNew.pendingSoundEntity.
            case 12: {
                SoundEntity entity = null;
                if (data != null) {
                    if(data.getBooleanExtra("isVideosMuteFlag", false)){
                        mediaDatabase = (MediaDatabase) data
                                .getSerializableExtra("serializableImgData");
                        mediaDatabase.isVideosMute=data.getBooleanExtra("isVideosMute", false);
                    }else{
                        entity = (SoundEntity) data
                                .getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) data
                                .getSerializableExtra("serializableImgData");
                    }

                } else {
                    if (resultCode == Activity.RESULT_CANCELED && data == null) {
                        if (MusicActivityNew.pendingSoundEntity != null) {
                            entity = MusicActivityNew.pendingSoundEntity;
                            MusicActivityNew.pendingSoundEntity = null;
                        }
                    }
                }

                if (mediaDatabase != null) {
                    // A new entity replaces all sounds, restores camera audio and spans the
                    // project; a total of 0 falls back to the render data or the shown duration.
                    if (entity != null) {
                        if (mediaDatabase.getSoundList() != null) {
                            mediaDatabase.getSoundList().clear();
                            mediaDatabase.upCameraClipAudio();
                        }
                        entity.gVideoStartTime = 0;
                        entity.gVideoEndTime = mediaDatabase.getTotalDuration();
                        if (entity.gVideoEndTime == 0) {
                            if (clipIndexResolver != null && clipIndexResolver.getRenderData() != null) {
                                entity.gVideoEndTime = (int) (clipIndexResolver.getRenderData().getTotalDuration() * 1000);
                            }else if (durationSeconds > 0) {
                                entity.gVideoEndTime = (int) (durationSeconds * 1000);
                            }
                        }

                        mediaDatabase.addSoundEntity(entity);
                    }
                }

                if (mediaDatabase != null
                        && mediaDatabase.getClipArray().size() > 0) {
                    autoPlayEnabled = true;
                    currentIndex = -1;
                    needsReload = true;
                    inSubPage = false;
                    canvasWidth = 0;
                    canvasHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                    saveProject();
                }
                if (mediaDatabase != null
                        && mediaDatabase.getSoundList() != null
                        && mediaDatabase.getSoundList().size() > 0) {
                    updateVolumeView(mediaDatabase.getSoundList().get(0));
                } else {
                    updateVolumeView((SoundEntity) null);
                }

                if (mediaDatabase != null
                        && mediaDatabase.getSoundList() != null
                        && mediaDatabase.getSoundList().size() > 0) {
                    addMusicLayout.setVisibility(View.GONE);
                    mSoundInfoLayout.setVisibility(View.VISIBLE);
                    durationLabel.setVisibility(View.VISIBLE);
                    deleteMusicLayout.setVisibility(View.VISIBLE);
                    SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
                    mSoundNameView.setText(soundEntity.name);

                    durationLabel.setText(SystemUtility
                            .getTimeMinSecFormt(soundEntity.duration));
                } else {
                    addMusicLayout.setVisibility(View.VISIBLE);
                    mSoundInfoLayout.setVisibility(View.GONE);
                    durationLabel.setVisibility(View.GONE);
                    deleteMusicLayout.setVisibility(View.GONE);
                }

                // Message 44 clears the muted flag and pushes the database.
                Message m = new Message();
                m.what = 44;
                uiHandler.sendMessage(m);

                break;
            }
            case 13:
                // Request 13, settings: a completed change copies FxConfig's background type into
                // the database, with -1 for white and -16777216 for black on types 1 to 3, and
                // flags a rebuild. Otherwise the global type is restored from the database.
                if (data != null
                        && data.getBooleanExtra(
                        "is_complete_setting_video", false)) {
                    canvasWidth = 0;
                    canvasHeight = 0;
                    needsReload = true;
                    backgroundChanged = true;
                    mediaDatabase.background_color = FxConfig.backgroundColorType;
                    mediaDatabase.setCurrentClip(0);
                    if (FxConfig.backgroundColorType == 1) {
                        FxConfig.backgroundColor = -1;
                    } else if (FxConfig.backgroundColorType == 2) {
                        FxConfig.backgroundColor = -16777216;
                    } else if (FxConfig.backgroundColorType == 3) {
                        FxConfig.backgroundColor = -16777216;
                    }
                    FxConfig.needRefresh = true;
                    saveProject();
                } else {
                    backgroundChanged = false;
                    FxConfig.backgroundColorType = mediaDatabase.background_color;
                }
                break;
            case 14:
                // Request 14, theme store: the chosen id, default 0, goes to applyNewTheme.
                if (data != null)
                    applyNewTheme(data.getIntExtra("apply_new_theme_id", 0));
                inSubPage = false;
                break;
            case 15:
                // Request 15, preview: the database is replaced and the bar updated, without
                // saving.
                if (resultCode == 15) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        currentIndex = -1;
                        needsReload = true;
                        inSubPage = false;
                        canvasWidth = 0;
                        canvasHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                    }
                }
                break;
            case 16:
                // Request 16: exportend defaults to true and finishes the editor; false rebuilds
                // the player.
                boolean flag = false;
                if (data != null) {
                    flag = data.getBooleanExtra("exportend", true);
                }
                if (flag) {
                    finish();
                } else {
                    rebuildPlayer();

                }
                break;

            default:
                break;
        }
    }

	/**
	 * Restarts a bound music service with the current player, or binds one; audioConnection then
	 * starts it.
	 */
	private synchronized void startAudioClipService() {
		if (null != audioService) {
			audioService.startPlay();
			audioService.setPlayer(playerEngine);
		} else {
			Intent intent = new Intent(EditorOldActivity.this,
					AudioClipService.class);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Same as startAudioClipService for the voice service.
	 */
	private synchronized void startVoiceClipService() {
		if (null != voiceClipService) {
			voiceClipService.startPlay();
			voiceClipService.setPlayer(playerEngine);
		} else {
			Intent intent = new Intent(EditorOldActivity.this,
					VoiceClipService.class);
			bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Same as startAudioClipService for the sound-effect service.
	 */
	private synchronized void startFxSoundService() {
		if (null != fxSoundService) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(playerEngine);
		} else {
			Intent intent = new Intent(EditorOldActivity.this,
					FxSoundService.class);
			bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Stops and unbinds the music service; the field is cleared before unbinding, and failures are
	 * printed.
	 */
	private synchronized void stopAudioClipService() {
		if (null != audioService) {
			try {
				audioService.stopPlay();
				audioService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops and unbinds the voice service the same way.
	 */
	private synchronized void stopVoiceClipService() {
		if (null != voiceClipService) {
			try {
				voiceClipService.stopPlay();
				voiceClipService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops and unbinds the sound-effect service the same way.
	 */
	private synchronized void stopFxSoundService() {
		if (null != fxSoundService) {
			try {
				fxSoundService.stopPlay();
				fxSoundService = null;
				unbindService(fxConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts or binds the music, voice and sound-effect services.
	 */
	private synchronized void startAllServices() {
		startAudioClipService();
		startVoiceClipService();
		startFxSoundService();
	}

	/**
	 * Stops and unbinds all three services.
	 */
	private synchronized void stopAllServices() {
		stopAudioClipService();
		stopVoiceClipService();
		stopFxSoundService();
	}

	/**
	 * Pauses whichever services are bound.
	 */
	private synchronized void pauseAllServices() {
		if (null != audioService) {
			audioService.pausePlay();
		}
		if (null != voiceClipService) {
			voiceClipService.pausePlay();
		}
		if (null != fxSoundService) {
			fxSoundService.pausePlay();
		}
	}

	/**
	 * 用来暂停或播放声音
	 * 
	 * @param control
	 *            0:播放； 1：暂停
	 */
	private synchronized void updateServices(int control) {
		// Each bound service seeks to the render time in ms, playing or not as the player is;
		// control 0 then starts all services, 1 pauses them, and any other value, such as -1, only
		// seeks.
		if (null != audioService) {
			audioService.seekTo((int) (playerEngine.getRenderTime() * 1000.0F), playerEngine.isPlaying());
		}

		if (null != voiceClipService) {
			voiceClipService.seekTo((int) (playerEngine.getRenderTime() * 1000.0F), playerEngine.isPlaying());
		}

		if (null != fxSoundService) {
			fxSoundService.seekTo((int) (playerEngine.getRenderTime() * 1000.0F), playerEngine.isPlaying());
		}

		switch (control) {
		case 0:
			startAllServices();
			break;
		case 1:
			pauseAllServices();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing during export. A sub-editor launch releases and removes the player; otherwise a
	 * playing preview is paused and remembered. The wake lock is released and the player marked
	 * not resumed, and released when finishing or inside the stop window.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("VIDEOEDIT", "EditorActivity onPause");
		focusReady = false;
		isPendingExport = true;
		MemoryLog.logMemory("EditorActivity onPause before:");
		if (!isExporting) {
			// inSubPage is set before each sub-editor launch, so the preview is torn down while
			// that editor runs.
			if (inSubPage) {
				if (playerEngine != null) {
					pausePlayback();
					canvasLayout.removeView(playerEngine.getView());
					playerEngine.release();
					playerEngine = null;
				}
				mPlayButton.setVisibility(View.GONE);
			} else {
				if (playerEngine != null && playerEngine.isPlaying()) {
					isExportRequested = true;
					playerEngine.pause();
					playerEngine.pauseVideo();
					this.pauseAllServices();
				} else {
					isExportRequested = false;
				}
			}
			try {
				if (this.wakeLock != null && this.wakeLock.isHeld()) {
					this.wakeLock.release();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			if (playerEngine != null) {
				playerEngine.setResumed(false);
				if (isFinishing() || exportStopping) {
					playerEngine.release();
				}
			}
			MemoryLog.logMemory("EditorActivity onPause after:");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Re-enables clicks and registers this editor with the application. Outside export it takes
	 * the wake lock, and with a measured canvas, no sub-page, no store return and no download or
	 * export dialog, creates a missing controller and auto-plays unless confirmDialog is showing.
	 * A return from the store starts playback instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FxConfig.editorPaused = false;
		clickGuard = false;
		VideoEditorApplication.getInstance().editorActivity = this;
		Logger.debug("TimeTag", "EditorActivity.onResume begin");
		Logger.debug("EditorActivity", "onResume=====");
		MemoryLog.logMemory("EditorActivity onResume before:");
		if (!isExporting) {
			if (this.wakeLock != null) {
				this.wakeLock.acquire();
			}
			if (EditorOldActivity.canvasWidth != 0
					&& EditorOldActivity.canvasHeight != 0 && !inSubPage
					&& !isSeeking) {
				if (EditorChooseActivityTab.isDownloadDialogShowing == false
						&& (exportDialog == null || !exportDialog.isShowing())) {
					// A controller is only created here when the player survived without one.
					if (clipIndexResolver == null && playerEngine != null) {
						playerEngine.setClipRange(0, mediaDatabase.getClipArray()
								.size() - 1);
						clipIndexResolver = new EditorController(this,
								playerEngine, uiHandler);
					}
					if (confirmDialog != null && confirmDialog.isShowing()) {
						autoPlayEnabled = false;
					} else {
						autoPlayEnabled = true;
					}

					if (!isExporting && autoPlayEnabled
							&& !playerEngine.isPlaying()) {
						togglePlayback(playerEngine.isPlaying(), true);
					}
				}
			}

			if (playerEngine != null) {
				playerEngine.setResumed(true);
			}

			if (isSeeking) {
				if (playerEngine != null && !playerEngine.isPlaying()) {
					togglePlayback(playerEngine.isPlaying(), true);
				}

				isSeeking = false;
			}

			MemoryLog.logMemory("EditorActivity onResume after:");

			Logger.debug("TimeTag", "EditorActivity.onResume end");
			refreshWatermarkState();
		}

	}

	/**
	 * Once the watermark is removed, hides the watermark button, dismisses confirmDialog and shows
	 * the success toast the first time only.
	 */
	private void refreshWatermarkState() {
		if (AppPreferences.isWatermarkRemoved(appContext)) {
			actionButton.setVisibility(View.GONE);
			if (confirmDialog != null) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				confirmDialog = null;
			}
			if (!AppPreferences.isWatermarkToastShown(appContext)) {
				ToastUtil.show(getString(R.string.remove_watermark_success));
				AppPreferences.setWatermarkToastShown(appContext, true);
			}
		}
	}

	/**
	 * Outside export: marks the player not resumed, stops the render thread when it is used, and
	 * unbinds all audio services.
	 */
	@Override
	public void onStop() {
		Logger.debug("TimeTag", "EditorActivity.onStop begin");

		super.onStop();
		if (!isExporting) {
			if (playerEngine != null) {
				playerEngine.setResumed(false);
				if (true == FxConfig.renderThreadEnabled && playerEngine.getView() != null) {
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
	}


	/**
	 * Returns true for a click within 1000 ms of the last accepted one without moving the
	 * timestamp. Example: accepted at 0, clicks at 600 and 1100 ms: the first is rapid, the second
	 * is accepted.
	 */
	public boolean isRapidClick() {
		long clickTime = System.currentTimeMillis();
		long timeD = clickTime - this.lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		} else {
			this.lastClickTime = clickTime;
			return false;
		}
	}

	/*
	 * Returns the clip type and the preview width and height for the current clips.
	 */
	private int[] computeViewSize() {
		// Without a database or clip list the current canvas size is returned with type 0.
		int[] result;
		if (mediaDatabase == null) {
			result = new int[3];
			result[0] = 0;
			result[1] = EditorOldActivity.canvasWidth;
			result[2] = EditorOldActivity.canvasHeight;
			return result;
		}
		ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
		if (mediaList == null) {
			result = new int[3];
			result[0] = 0;
			result[1] = EditorOldActivity.canvasWidth;
			result[2] = EditorOldActivity.canvasHeight;
			return result;
		}
		int width = canvasWidth, height = canvasHeight;
		// getClipType returns the clip type, the clip sizes (startX width, startY height) and the
		// mixed flag.
		Object[] types = mediaDatabase.getClipType();
		int myViewMode = (Integer) types[0];

		ArrayList<SizeBean> sizeList = (ArrayList<SizeBean>) types[1];
		hasMixedClipType = (Boolean) types[2];
		int mediaSizeType = mediaDatabase.videoMode;
		// videoMode -1, or a theme above 1 that lacks size 3, takes the mode from the clip type: 0
		// and 1 wide, 2 vertical, 3 square.
		if (mediaSizeType == -1 || (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& !mediaDatabase.getIsThemeSupportSize(3))) {
			switch (myViewMode) {
			case 0:
				mediaSizeType = 0;
				break;
			case 1:
				mediaSizeType = 0;
				break;
			case 2:
				mediaSizeType = 2;
				break;
			case 3:
				mediaSizeType = 1;
				break;
			default:
				break;
			}
		}

		// The derived mode is stored only when no theme is applied.
		if (mediaDatabase.getFxThemeU3DEntity() == null
				|| mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = mediaSizeType;
		}
		System.out.println("videoMode:" + mediaDatabase.videoMode);
		switch (mediaSizeType) {
		case 0: {
			// Clip type 2 in wide mode uses 16:9 of the screen width; example: 720 gives 720 x
			// 405.
			if (myViewMode == 2) {
				width = screenWidth;
				height = screenWidth * 9 / 16;
				break;
			}
			FxConfig.fitAspectRatio = true;
			width = glOriginWidth;

			int size = sizeList.size();
			if (size == 0) {
				break;
			}

			float widestRatio = 0.0f;
			int widestSizeIndex = 0;

			for (int i = 0; i < size; i++) {
				SizeBean size1 = sizeList.get(i);

				// The widest clip with kind 0 sets the aspect.
				if (size1.startX != 0 && size1.kind == 0) {
					float fTmpRatio = (size1.startX * 1.0f / size1.startY);
					if (fTmpRatio > widestRatio) {
						widestRatio = fTmpRatio;
						widestSizeIndex = i;
					}
				}
			}

			SizeBean widest = sizeList.get(widestSizeIndex);
			// forces the player view to be rebuilt
			lastLayoutMode = -1;
			if (widest.startX != 0) {
				// Height follows the widest clip at glOriginWidth; example: 720 wide with a 1920 x
				// 1080 clip gives 1080 * 720 / 1920 = 405.
				height = widest.startY * width / widest.startX;
			}
			// A clip wider than 16:9 (height/width below 0.5625) would give a short strip, so the
			// height is raised to screenWidth*9/16. With screenWidth 720 that is 405.
			if ((float) height / width < 0.5625) {
				height = screenWidth * 9 / 16;
			}
			break;
		}
		case 1:
			// Square mode: both sides equal the screen width.
			height = screenWidth;
			FxConfig.fitAspectRatio = false;
			FxConfig.customCanvasSize = true;
			width = height;
			break;
		case 2: {
			FxConfig.fitAspectRatio = true;
			height = glOriginHeight;
			int size = sizeList.size();
			if (size == 0) {
				break;
			}

			float widestRatio = 0.0f;
			int widestSizeIndex = 0;

			for (int i = 0; i < size; i++) {
				SizeBean size1 = sizeList.get(i);

				if (size1.startY != 0) {
					float fTmpRatio = (size1.startX * 1.0f / size1.startY);
					if (fTmpRatio > widestRatio) {
						widestRatio = fTmpRatio;
						widestSizeIndex = i;
					}
				}
			}

			SizeBean widest = sizeList.get(widestSizeIndex);
			// forces the player view to be rebuilt
			lastLayoutMode = -1;
			// Height is fixed to glOriginHeight and the width follows the widest clip. For example,
			// 1080x1920 at height 600 gives width 1080*600/1920 = 337.
			width = widest.startX == 0 ? width : widest.startX * height / widest.startY;
			break;
		}
		default:
			break;
		}

		// The preview is clamped to at most screenWidth wide and screenHeight tall before the
		// theme and title rules run.
		if (width > screenWidth) {
			width = screenWidth;
		}
		if (height > screenHeight) {
			height = screenHeight;
		}

		// Themes above 1 use the screen width and a fixed shape by ratio: up to 10/9 square if the
		// theme supports size 3, else 4:3; up to 14/9 4:3; wider 16:9. Example: 720 x 405, ratio
		// 1.78, stays 720 x 405.
		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			float currentVideoRatio = (float) width / height;
			width = screenWidth;
			if (currentVideoRatio <= 10.0 / 9.0) {
				if (mediaDatabase.getIsThemeSupportSize(3)) {
					height = width;
					FxConfig.customCanvasSize = true;
				} else {
					height = (int) (width * 3.0 / 4.0);
					FxConfig.customCanvasSize = true;
				}
			} else if (currentVideoRatio <= 14.0 / 9.0) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.customCanvasSize = true;
			} else { // 16:9
				height = (int) (width * 9.0 / 16.0);
				FxConfig.customCanvasSize = true;
			}
		} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
				&& mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
			// Titles with a fold size use the same buckets, but fold size 1 always gives a square,
			// and 4:3 or 16:9 need the theme folder with suffix "4" or "16", else square.
			float currentVideoRatio = (float) width / height;
			width = screenWidth;
			if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
				height = width;
				FxConfig.customCanvasSize = true;
			} else if (currentVideoRatio <= 10.0 / 9.0) {
				height = width;
				FxConfig.customCanvasSize = true;
			} else if (currentVideoRatio <= 14.0 / 9.0) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.customCanvasSize = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
					height = width;
				}
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.customCanvasSize = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
					height = width;
				}
			}
		} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
			// With U3D effects the screen width is the base side; example: ratio 1.78 at screen
			// width 720 gives 720 x 405.
			float currentVideoRatio = (float) width / height;
			height = screenWidth;
			if (currentVideoRatio <= 10.0 / 9.0) {
				FxConfig.customCanvasSize = true;
				width = height;
			} else if (currentVideoRatio <= 14.0 / 9.0) {
				FxConfig.customCanvasSize = true;
				width = height;
				height = (int) (width * 3.0 / 4.0);
			} else {
				// 16:9
				FxConfig.customCanvasSize = true;
				width = height;
				height = (int) (width * 9.0 / 16.0);
			}
		}

		System.out.println("after videoMode:" + mediaDatabase.videoMode);
		int[] resultx = new int[3];
		resultx[0] = myViewMode;
		resultx[1] = width;
		resultx[2] = height;

		return resultx;
	}

	/**
	 * Rebuilds the preview with reloadmessage 8 rather than 9.
	 */
	private void rebuildPlayer() {
		recreatePlayerView(false);
	}

	/**
	 * Sizes the canvas with computeViewSize, then keeps the player view when the clip type is
	 * unchanged and no background change is pending, or else replaces it with a new PlayerEngine
	 * view laid out at the new size. Either way a new EditorController is created, which triggers
	 * the reload.
	 */
	private void recreatePlayerView(boolean reBuilded) {
		int[] wh = computeViewSize();
		int cliptype = wh[0];
		EditorOldActivity.canvasWidth = wh[1];
		EditorOldActivity.canvasHeight = wh[2];
		// An unchanged clip type resets the renderer's state before reuse.
		if (lastLayoutMode == cliptype) {
			RenderController.reset();
		}

		if (!backgroundChanged && lastLayoutMode == cliptype
				&& this.playerEngine != null) {
			clipIndexResolver = null;
		} else {
			backgroundChanged = false;
			if (this.playerEngine != null) {
				pausePlayback();
				canvasLayout.removeView(this.playerEngine.getView());
				this.playerEngine.release();
				this.playerEngine = null;
			}
			Logger.debug("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
			// Resources are cleared before the new engine is created.
			FxResources.clear();

			clipIndexResolver = null;
			this.playerEngine = new PlayerEngine(this, uiHandler);
			Logger.debug("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:"
					+ EditorOldActivity.canvasWidth + " myViewHeight2:"
					+ EditorOldActivity.canvasHeight);
			RelativeLayout.LayoutParams videorParams = new RelativeLayout.LayoutParams(
					EditorOldActivity.canvasWidth,
					EditorOldActivity.canvasHeight);

			playerEngine.getView().setLayoutParams(videorParams);

			FxResources.setViewSize(EditorOldActivity.canvasWidth, EditorOldActivity.canvasHeight);

			this.playerEngine.getView().setVisibility(View.VISIBLE);
			// Screens of at least 384000 pixels (800 x 480 and up) move the fullscreen button to
			// the video's bottom-left corner.
			if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {

				RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(
						DensityUtil.dip2px(appContext, 28.0F), DensityUtil.dip2px(appContext, 28.0F));
				filterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				filterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The half-difference from screenWidth offsets the button into the video's corner.
				// For example, screenWidth 720 and canvas width 540 give 90 px plus 7 dp.
				filterParams.setMargins((screenWidth - EditorOldActivity.canvasWidth)
						/ 2 + DensityUtil.dip2px(appContext, 7.0F), 0, 0,
						(screenWidth - EditorOldActivity.canvasHeight) / 2
								+ DensityUtil.dip2px(appContext, 6.0F));
				fullscreenButton.setLayoutParams(filterParams);
			}
			// The watermark button goes to the video's bottom-right corner, or top-right on 640 x
			// 240 screens, smaller in compact layouts.
			if (DeviceUtil.isWatermarkEnabled(appContext)) {
				RelativeLayout.LayoutParams PRLayoutParams;
				if (VideoEditorApplication.isCompactLayout()) {
					PRLayoutParams = new RelativeLayout.LayoutParams(
							DensityUtil.dip2px(appContext, 51.0F), DensityUtil.dip2px(appContext, 28.0F));
				} else {
					PRLayoutParams = new RelativeLayout.LayoutParams(
							DensityUtil.dip2px(appContext, 92.0F), DensityUtil.dip2px(appContext, 38.0F));
				}
				if ((VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight) == 640 * 240) {
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					PRLayoutParams.setMargins(0,
							(screenWidth - EditorOldActivity.canvasHeight) / 2
									+ DensityUtil.dip2px(appContext, 6.0F), (screenWidth - EditorOldActivity.canvasWidth) / 2
									+ DensityUtil.dip2px(appContext, 7.0F), 0);
				} else {
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					PRLayoutParams.setMargins(
							0,
							0,
							(screenWidth - EditorOldActivity.canvasWidth) / 2
									+ DensityUtil.dip2px(appContext, 7.0F),
							(screenWidth - EditorOldActivity.canvasHeight) / 2
									+ DensityUtil.dip2px(appContext, 6.0F));

				}
				actionButton.setLayoutParams(PRLayoutParams);

				actionButton.setVisibility(View.VISIBLE);
			}

			// Zoom values are cleared when the width changes across a multiple of 16, the height
			// changes by 125 or more, the canvas becomes square, or it was square. Example: 720 to
			// 712 rounds to 720 and 704, so zoom is cleared.
			if (lastViewHeight != 0 && null != mediaDatabase
					&& (lastViewHeight != EditorOldActivity.canvasWidth || currentIndex != EditorOldActivity.canvasHeight)) {
				int lastMiddleValue = lastViewHeight - lastViewHeight % 16;
				int newMiddleValue = EditorOldActivity.canvasWidth - EditorOldActivity.canvasWidth % 16;
				if (lastMiddleValue != newMiddleValue
						|| (currentIndex != EditorOldActivity.canvasHeight && Math
								.abs(currentIndex - EditorOldActivity.canvasHeight) >= 125)
						|| EditorOldActivity.canvasWidth == EditorOldActivity.canvasHeight
						|| lastViewHeight == currentIndex) {
					mediaDatabase.clearClipZoomValue();
				}
			}

			// Clears the canvas before adding the new view. The float container and bottom bar are
			// then raised so they stay above the video.
			canvasLayout.removeAllViews();
			canvasLayout.addView(this.playerEngine.getView());

			floatContainer.bringToFront();
			this.bottomBar.bringToFront();

			lastLayoutMode = cliptype;
		}

		Logger.debug("OpenGL", "changeGlViewSizeDynamic width:"
				+ EditorOldActivity.canvasWidth + " height:"
				+ EditorOldActivity.canvasHeight);
		// The new size becomes the reference for the next comparison.
		lastViewHeight = EditorOldActivity.canvasWidth;
		currentIndex = EditorOldActivity.canvasHeight;
		// Before layout the view reports 0, so the canvas size stands in.
		editorWidth = this.playerEngine.getView().getWidth() == 0 ? EditorOldActivity.canvasWidth
				: this.playerEngine.getView().getWidth();
		editorHeight = this.playerEngine.getView().getHeight() == 0 ? EditorOldActivity.canvasHeight
				: this.playerEngine.getView().getHeight();

		if (clipIndexResolver == null) {
			// The clip range covers every clip.
			this.playerEngine.setClipRange(0, mediaDatabase.getClipArray()
					.size() - 1);
			clipIndexResolver = new EditorController(this,
					this.playerEngine, uiHandler);
			Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE",
					"changeGlViewSizeDynamic");
			// 9 when rebuilt, 8 otherwise
			Message message = new Message();
			message.what = reBuilded ? 9 : 8;
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Each focus gain runs a pending rebuild: it measures the canvas, rebuilds the player, starts
	 * auto-export if enabled and registers theme events once. Without a pending rebuild, an added
	 * camera clip triggers a rebuild. 300 ms later, once per activity, a guide is shown.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.log("TimeTag", "onWindowFocusChanged begin");
		Logger.log("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
		focusReady = true;
		if (hasFocus) {
			
			if (needsReload) {
				needsReload = false;

				// get screen info
				canvasWidth = canvasLayout.getWidth();
				canvasHeight = canvasLayout.getHeight();

				glOriginHeight = canvasHeight;
				glOriginWidth = canvasWidth;
				
				if (playerEngine != null) {
					canvasWidth = playerEngine.getView().getWidth();
					canvasHeight = playerEngine.getView().getHeight();
				}
				
				glSizeKnown = true;
				
				Logger.log("EditorActivity", "onWindowFocusChanged glOriginWidth:"+glOriginWidth+" glOriginHeight:"+glOriginHeight);

				// Themes above 1 rebuild with reload 9, the sorted reload on a worker.
				if (mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					recreatePlayerView(true);
				} else {
					recreatePlayerView(false);
				}
				
				// auto preview & export
				if (VideoEditorApplication.autoExportMode) {
					// Auto-export: 3 s after focus playback starts, and after the project length
					// plus 5 s it stops and exports at quality 1. Example: a 20 s project exports
					// about 28 s after focus.
					pendingMaterialIndex = 0;
					
					if (mediaDatabase.getClipArray().size() > 0) {
						selectClip(0,false);
						progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);
					}
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!playerEngine.isPlaying()) {
								togglePlayback(playerEngine.isPlaying(), true);
							}
					
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (playerEngine.isPlaying()) {
										togglePlayback(playerEngine.isPlaying(), true);
									}
					
									exportQuality = 1;
									Logger.log("showExportDialog","showExportDialog---99999");
									showExportDialog2();
								}
							},mediaDatabase.getTotalDuration() + 5000);// video duration + 5s
						}
					}, 3000);
				}

				// The theme event listener is created and registered only once.
				if (eventListener == null) {
					eventListener = new PlaybackStateListener();
					registerThemeListeners();
				}
				
				// When clipDeleted is set, a dialog closed by any key is shown once.
				if(clipDeleted)
				{
					clipDeleted = false;					
					
					DialogUtils.showKeyDialog(appContext,
							getString(R.string.draftbox_is_null_tip_revert),
							new DialogInterface.OnKeyListener() {												
								@Override
								public boolean onKey(
										DialogInterface dialog, int keyCode,
										KeyEvent event) {
									dialog.dismiss();
									return false;
								}
							});
				}
			}
			else if(EditorChooseActivityTab.cameraClipAdded)
			{
				// A camera clip added in the chooser brings back its audio and rebuilds the
				// player; the flag is cleared either way.
				EditorChooseActivityTab.cameraClipAdded = false;
				
				mediaDatabase.addCameraClipAudio();				
				rebuildPlayer();
			}
			EditorChooseActivityTab.cameraClipAdded = false;

			Logger.log("TimeTag", "onWindowFocusChanged end");
			// A visible theme list is refreshed with the cached special-effect flag.
			if (clipListView != null && clipListView.getVisibility() == View.VISIBLE) {
				clipAdapter.setHasSpecialU3dEffect(hasSpecialU3dEffect);
				clipAdapter.notifyDataSetChanged();
			}
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// isExitConfirmed limits this to once per activity: the theme-edit guide until
					// the edit guide was recorded as shown, the three-step guide after.
					if (isExitConfirmed == false) {
						isExitConfirmed = true;
						boolean firstRunOnEdit = SettingsUtil
								.isEditGuideShown(EditorOldActivity.appContext);
						if (!firstRunOnEdit) {
							showThemeEditGuide();
						} else {
							showGuidancePopups();
						}
					}
				}
			}, 300);
		}
	}

	/**
	 * Unbinds audio, releases the renderer, recycles the shared transparency bitmap and closes the
	 * loading dialog; the render state is reset unless the export was handed to ShareActivity
	 * (mode 4).
	 */
	@Override
	protected void onDestroy() {
		Logger.log("TimeTag", "EditorActivity.onDestroy begin");

		stopAllServices();

		RenderController.release();

		if (sPreviewBitmap != null && !sPreviewBitmap.isRecycled()) {
			sPreviewBitmap.recycle();
			sPreviewBitmap = null;
		}

		dismissLoading();

		super.onDestroy();

		Logger.log("ClearVideoPath", "EditorActivity.onDestroy");
		
		if (EditorState.getExportMode() != 4) {
			RenderController.reset();
		}
		Logger.log("TimeTag", "EditorActivity.onDestroy end");
	}

	/**
	 * Builds the popup offering a painted blank clip (request 5) or more gallery clips (request
	 * 4); each choice dismisses it.
	 */
	private void showSelectClipsPopup() {

		LinearLayout mPopupLayoutView = (LinearLayout) LayoutInflater.from(
				appContext).inflate(R.layout.popup_select_clips_editor, null);

		RelativeLayout rl_paint_clips_editor = (RelativeLayout) mPopupLayoutView
				.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout rl_select_clips_editor = (RelativeLayout) mPopupLayoutView
				.findViewById(R.id.rl_select_clips_editor);

		int popupWidth = getResources().getDimensionPixelSize(
				R.dimen.select_clips_popup_width);
		int popupHeight = getResources().getDimensionPixelSize(
			R.dimen.select_clips_popup_height);

		selectPopup = new PopupWindow(mPopupLayoutView, popupWidth, popupHeight, true);
		selectPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		selectPopup.setFocusable(true);
		selectPopup.setTouchable(true);
		selectPopup.setOutsideTouchable(true);
		selectPopup.setBackgroundDrawable(new ColorDrawable(0));

		// either paint a new blank clip or pick more clips from the gallery
		class myOnclickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				switch (v.getId())
				{
				case R.id.rl_paint_clips_editor:
					Logger.log("cxs","CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					Intent intent = new Intent();
					intent.setClass(appContext, PaintNewClipActivity.class);
					intent.putExtra("type", "isFromEditorActivity");
					intent.putExtra("glWidthEditor", editorWidth);
					intent.putExtra("glHeightEditor", editorHeight);
					intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
					startActivityForResult(intent, 5);
													
					break;
				case R.id.rl_select_clips_editor:
					if (MainActivity.loadType != null) {
						if(!MainActivity.loadType.equals("image/video")){
							MainActivity.loadTypeFlag = true;
						}
					}
					Intent intent2 = new Intent();
					intent2.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("serializableImgData", mediaDatabase);
					intent2.putExtra("type", "output");
					intent2.putExtra("load_type", "image/video");
					intent2.putExtra("bottom_show", "true");					
					intent2.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
					intent2.putExtra("editortype", "editor_video");
					intent2.putExtras(mBundle);
					startActivityForResult(intent2, 4);					
					break;
				}
				selectPopup.dismiss();
			}

		}

		myOnclickListener mListenerMyOnclickListener = new myOnclickListener();
		rl_paint_clips_editor.setOnClickListener(mListenerMyOnclickListener);
		rl_select_clips_editor.setOnClickListener(mListenerMyOnclickListener);
	}
	
	/**
	 * Makes clip index current when it exists, falling back to clip 0; with playWhenReady false
	 * the audio services are seeked to the render time.
	 */
	public void selectClip(int index, boolean playWhenReady) {
		if (mediaDatabase != null && index + 0 < mediaDatabase.getClipArray().size())
		{
			mediaDatabase.setCurrentClip(index);
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}

			if (!playWhenReady) {
				updateServices(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}

	/**
	 * Two-press stop: the first press shows a tip and opens a 2-second window, a press inside it
	 * aborts. Aborting stops muxing in phase 1 or encoding in phase 0, marks exportAborted, stops
	 * the render thread and resets stats; the copy route also clears export flags and the dialog
	 * here.
	 */
	private void abortExport() {
		if (exportStopping) {

			if (1 == exportState) {					
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}
			else if (exportState == 0){
				if (!FxConfig.videoHwEncodeEnable) {
					Logger.log("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					Logger.log("JNIMsg", "hw VideoEncoder.AbortEncode called");
					// Hardware encoding stops by clearing encodeFrameIsNotEnded, and the muxer is
					// aborted too when it is in use.
					PlayerEngine.encodeFrameIsNotEnded = false;
					Logger.log("EditorActivity",
							"Set encodeFrameIsNotEnded----1 = "
							+ PlayerEngine.encodeFrameIsNotEnded);	
					if (FxConfig.hwEncodeUseMuxer) {
						VideoMuxer.nativeAbortTranscodingRunningInfo();
					}
					
				}
			}

			exportAborted = true;
			Logger.log("cxs","OUTPUT_STOP_EXPORTING");
			if (true == FxConfig.renderThreadEnabled) {
				HLRenderThread.stopRender();
				HLRenderThread.release();
			}
			AppStatsTracker.getInstance().resetExportState();
			if (EditorState.getExportMode() == 2) {
					PlayerEngine.outPutMode = false;
					PlayerEngine.beginOutput = false;					

					FxConfig.exportActive = false;

					Logger.log("EditorActivity", "Set MyView.outPutMode----2 = "
							+ PlayerEngine.outPutMode);
					isExporting = false;
					if (exportDialog != null && exportDialog.isShowing()) {
						exportDialog.dismiss();
					}
					exportDialog = null;
			}

		} else {
			ToastUtil.show(appContext.getResources().getString(
					R.string.stop_exporting_video_tip), -1, 1);

			// a second press within 2 seconds aborts the export
			new Thread() {
				@Override
				public void run() {
					exportStopping = true;
					try {
						Thread.sleep(2000);
						exportStopping = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	
	/**
	 * Shows a non-cancelable progress dialog with a 0 to 100 bar; its button and the back key call
	 * abortExport. A dialog already showing is kept.
	 */
	private void showExportDialog() {

		if (exportDialog == null || exportDialog.isShowing() != true) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View indicatorView = inflater.inflate(R.layout.dialog_export, null);
			exportDialog = null;
			exportDialog = new FadeDialog(EditorOldActivity.this,
					R.style.fade_dialog_style);
			exportDialog.setContentView(indicatorView);
			exportProgressBar = (SeekBar) indicatorView
			    .findViewById(R.id.progressBar1);
			exportProgressBar.setClickable(false);
			exportProgressBar.setEnabled(false);
			exportDialog.setCanceledOnTouchOutside(false);
			exportProgressBar.setFocusableInTouchMode(false);
			exportProgressText = (TextView) indicatorView
				.findViewById(R.id.textView1);

			exportProgressBar.setMax(100);
			exportProgressBar.setProgress(0);

			Button okBtn = (Button) indicatorView
			    .findViewById(R.id.bt_dialog_ok);
			okBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					abortExport();
				}
			});

			exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first back key-up counts, so a held key is not seen as two stop
					// presses.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0
							&& event.getAction() == KeyEvent.ACTION_UP) {
						abortExport();
					}

					return false;
				}
			});

			exportDialog.setCancelable(false);

			exportDialog.show();
		}

	}

	/**
	 * Saves the draft on a new thread for each call.
	 */
	public void saveProject() {

		new Thread() {
			public void run() {
				VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
			}
		}.start();

	}
	/**
	 * Edits the per-clip duration of image clips. Appended head and tail clips are left out of the
	 * count, and the dialog offers a custom duration or a fixed 15 s total.
	 */
	private void showDurationBatchDialog() {
		if (playerEngine == null) {
			return;
		}

		if (clipIndexResolver == null) {
			return;
		}

		if (mediaDatabase == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(appContext);
		View mPopupLayoutView = inflater.inflate(
			R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new FadeDialog(appContext, R.style.fade_dialog_style);

		dialog.setContentView(mPopupLayoutView);

		batchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();

		int imageCount = mediaDatabase.getClipArray().size();
		MediaClip tmpClip = (MediaClip) mediaDatabase.getClipArray().get(0);
		int tmpDuration = 0;

		// clips appended at the start or end keep their own duration
		if (tmpClip.isAppendClip) {
			tmpDuration += tmpClip.duration;
			
			imageCount--;
		}
		tmpClip = (MediaClip) mediaDatabase.getClipArray()
			.get(mediaDatabase.getClipArray().size() - 1);
		if (tmpClip.isAppendClip) {
			tmpDuration += tmpClip.duration;
			
			imageCount--;
		}

		final int durationExceptTrans = tmpDuration;
		final SeekBar batchSeekBar = (SeekBar) dialog
			.findViewById(R.id.seekbar_duration_batch);
		final int count = imageCount;

		final String videoTitleString = appContext.getString(
			R.string.duration_batch_video_char)
			+ ": ";
		final String clipTitleString = "s " +
			appContext.getString(R.string.duration_batch_clip_char);
		int duration = mediaDatabase.getTotalDuration();

		// Example: total 30000 ms, transitions 2000 ms, appended clips 4000 ms and 8 clips give
		// 24000 / 8 = 3000 ms.
		batchClipDuration = Math.round(
			(duration - totalTransDuration - durationExceptTrans) / ((float) imageCount));

		String videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
			+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
			+ clipTitleString;

		final TextView batchTitleText = (TextView) dialog
			.findViewById(R.id.tv_dialog_duration_title);
		batchTitleText.setText(videoTitle);

		final RadioGroup group = (RadioGroup) dialog
			.findViewById(R.id.rg_group);
		switch (batchType) {
		case 0:
			group.check(R.id.rb_0);
			break;
		case 1:
			group.check(R.id.rb_1);
			break;
		}

		RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
					int duration;
					String videoTitle;
					switch (checkedId) {
					case R.id.rb_0:
						batchType = 0;
						duration = count * batchClipDuration
							+ totalTransDuration + durationExceptTrans;
						videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
							+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
							+ clipTitleString;
						batchTitleText.setText(videoTitle);
						// One bar step is 0.1 s; example: 3000 ms gives 30.
						batchSeekBar.setProgress((int)(batchClipDuration / 1000.0f * 10));
						break;
					case R.id.rb_1:
						// fixed 15 second video
						batchType = 1;
						// Fixed total: (15000 - transitions - appended) / clips; if transitions
						// exist and that is under 1 s, transitions are ignored. Example: 12 clips
						// with 2000 and 4000 ms give 750, so 15000 / 12 = 1250.
						duration = 15000;
						batchClipDuration = (duration - totalTransDuration - durationExceptTrans) / count;
						if (totalTransDuration > 0 && batchClipDuration < 1000) {
							batchClipDuration = duration / count;
						}
						
						videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
							+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
							+ clipTitleString;
						batchTitleText.setText(videoTitle);
						batchSeekBar.setProgress((int)(batchClipDuration / 1000.0f * 10));
						break;
					}
				}
			};

		batchSeekBar.setMax(100);
		batchSeekBar.setProgress((int)(batchClipDuration / 1000.0f * 10));
		
		batchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					// Touching the bar switches to the custom choice.
					group.check(R.id.rb_0);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
				{
					// seekbar max is 100, one step is a tenth of a second
					if (progress == 0) {
						// A position of 0 is raised to 1, keeping at least 0.1 s per clip.
						progress = 1;
					}
					batchProgress = progress;
					batchClipDuration = batchProgress * 1000 / 10;

					int duration = count * batchClipDuration
						+ totalTransDuration + durationExceptTrans;

					String videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
						+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
						+ clipTitleString;

					batchTitleText.setText(videoTitle);
				}
			});
		
		group.setOnCheckedChangeListener(checkedChangeListener);
		
		Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		
		okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// bReBalated is true when transitions were dropped from the fixed total;
				// applyBatchDuration then resets every image clip's transition.
				boolean bReBalated = false;
				int duration;

				if (batchType == 0) {
					duration = count * batchClipDuration
						+ totalTransDuration + durationExceptTrans;
					Logger.log("cxs","EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					duration = 15000;
					batchClipDuration = (duration - totalTransDuration - durationExceptTrans) / count;
					
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						bReBalated = true;
						batchClipDuration = duration / count;
					}	
					Logger.log("cxs","EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, duration, batchType, bReBalated);
				mediaDatabase.durationBatchType = batchType;
				dialog.dismiss();
			}
		});

		Button cancelBtn = (Button) dialog
			.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		dialog.show();

	}

    /**
     * Writes durationMs to every image clip that is not appended, optionally giving all of them
     * transition 0, stretches a lone theme track that reached the old end to totalDurationMs, then
     * rewinds, reloads without auto-play (message 8) and saves.
     */
    private void applyBatchDuration(int durationMs, int totalDurationMs, int batchMode, boolean resetTransition) {
		if(clipIndexResolver!=null && playerEngine!=null){
			// Old length from the render data, or from the database when that is 0.
			int totalTime = (int)(clipIndexResolver.getRenderData().getTotalDuration()*1000);
	        if (totalTime==0) {
	            totalTime = mediaDatabase.getTotalDuration();
			}
	        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
	        if(clipArray!=null){
	        	FxTransEntityNew transEntity;
	        	if(resetTransition){
	        		// One transition entity with index 0 is shared by all image clips.
	        		transEntity = new FxTransEntityNew();
	        		int transId = FxResources.getTransId(0);
	        		transEntity.index = 0;
	        		transEntity.transId = transId;
	        		mediaDatabase.setTR_CURRENT_VALUES(transId);
	        	} else {
	        		transEntity = null;
	        	}
		        for(MediaClip mediaClip : clipArray){
					if(!mediaClip.isAppendClip){
						if(mediaClip.mediaType == VideoEditData.IMAGE_TYPE){
							mediaClip.duration = durationMs ;
							mediaClip.durationTmp = 0 ;
							mediaDatabase.isUpDurtion = true;
							if(resetTransition){
								mediaClip.fxTransEntityNew = transEntity;
							}
						}
					}
				}
	        }
	        //有U3D主题且只有一段主题音乐铺满视频时，同步音乐结束时间
	        if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null
	        		&& mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
        		if(mediaDatabase.getSoundList().get(0).isTheme) {
        			// Example: old length 20000 and track end 19900, at least 19850, so the track
        			// ends at the new total.
        			if(mediaDatabase.getSoundList().get(0).gVideoEndTime >= totalTime - 150) {
        				mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDurationMs;
        			}
        		}
        	}
            autoPlayEnabled = false;

	        playerEngine.setRenderTime(0);
            playerEngine.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
			Message msg = new Message();
			msg.what = 8;
			uiHandler.sendMessage(msg);
            saveProject();

		}
	}
	
	/**
     * 显示进入pro页四k升级提示窗
     */
    public void showFourKProDialog() {
    	// Shows the 4K upgrade dialog: the buy button opens the purchase page, and cancel or any
    	// key closes it through the application.
    	Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String sBuyNow = getString(R.string.setting_purchase);
		Dialog dialog = DialogUtils.showTipsDialogWithKeyAndDismiss(this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false,
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
		    	VideoEditorApplication.openPurchasePage(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
			}
		},
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoEditorApplication.dismissPurchaseDialog(EditorOldActivity.this);
			}
		}, new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				VideoEditorApplication.dismissPurchaseDialog(EditorOldActivity.this);
				return false;
			}
		}, false);
		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(sBuyNow);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

    /**
	 * 材料下载进度回调
	 */
	@Override
	public void onDownloadProgress(Object entity) {
		// Forwards progress to delayHandler as message 5; the task's progress is divided by 10
		// before display, and materialID must parse as an integer.
		DownloadTask task = (DownloadTask) entity;
		if (task != null) {
			int process = task.getProgress() / 10;
			Message msg = delayHandler.obtainMessage();
			msg.getData().putInt("materialID",
					Integer.parseInt(task.materialID));
			msg.getData().putInt("process", process);
			msg.what = 5;
			delayHandler.sendMessage(msg);
		}
	}

	/**
	 * 材料下载失败回调
	 */
	@Override
	public synchronized void onDownloadFailed(Exception e, String msg,
			Object entity) {
		// Marks the task state 6 and sends it with the message text to delayHandler as message 3.
		DownloadTask task = (DownloadTask) entity;
		if (task != null) {
			task.state = 6;
			Bundle b = new Bundle();
			b.putString("msg", msg);
			b.putSerializable("item",
					(DownloadTask) entity);
			Message ms = Message.obtain();
			ms.setData(b);
			ms.what = 3;
			delayHandler.sendMessage(ms);
		}
	}
	
	/**
	 * 材料下载完成回调
	 */
	@Override
	public void onDownloadFinished(Object entity) {
		// Resets the downloaded length and sends message 4 with the material id.
		DownloadTask item = (DownloadTask) entity;
		// 0.添加到本地handler中
		String fileName = item.sFileName;
		String filePath = item.sFilePath + File.separator + fileName;
		String tmpFile = filePath + ".size";
		item.downloadLength = 0;
		Bundle b = new Bundle();
		b.putInt("materialID", Integer.parseInt(item.materialID));

		Message ms = Message.obtain();
		ms.setData(b);
		ms.what = 4;
		delayHandler.sendMessage(ms);
	}
	
	/**
	 * Closes the loading dialog if it is showing and the activity is not finishing; errors are
	 * printed.
	 */
	private void dismissLoading() {
		try {
			if (this != null && !this.isFinishing()) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the loading dialog if it exists, is hidden and the activity is not finishing; errors
	 * are printed.
	 */
	private void showLoading() {
		try {
			if (this != null && !this.isFinishing()) {
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*判断是否有针对性的特殊U3D效果*/
    public boolean hasSpecialU3dEffect() {
    	// The result is also kept in hasSpecialU3dEffect. Only themes with id above 1 are
    	// scanned, and the loop stops at the first effect of type 3 or 4.
    	hasSpecialU3dEffect = false;
    	if(mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>1) {
    		for(U3dThemeEffect effect:mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
    			if(effect.type==3) {
    				hasSpecialU3dEffect = true;
    			} else if(effect.type==4) {
    				hasSpecialU3dEffect = true;
    			}
    			if(hasSpecialU3dEffect) break;
    		}
    	}
    	return hasSpecialU3dEffect;
    }
    
    /**
     * 设置视频时长总计
     */
    private void showBatchDurationDialog() {
        // Settings-tab batch dialog: clips with mediaType 0 keep their trimmed length and, with
        // appended head and tail clips, form batchFixedDuration; the rest share the chosen
        // per-clip duration. Needs the player, controller and database.
        if (playerEngine == null || clipIndexResolver == null || mediaDatabase == null)
            return;
        batchType = mediaDatabase.durationBatchType;
        totalTransDuration = mediaDatabase.getTotalTransDuration();

        int totalCount = mediaDatabase.getClipArray().size();
        boolean hasHeadClip = false;
        int headClipDuration = 0;
        int tailClipDuration = 0;
        MediaClip headClip = mediaDatabase.getClipArray().get(0);
        if (headClip.isAppendClip) {
            hasHeadClip = true;
            headClipDuration = headClip.duration;
            totalCount--;
        }

        MediaClip tailClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (tailClip.isAppendClip) {
            tailClipDuration = tailClip.duration;
            totalCount--;
        }

        int startIndex = hasHeadClip ? 1 : 0;

        int videoClipDurationSum = 0;
        int normalClipCount = 0;
        for (int i = startIndex; i < totalCount + startIndex; i++) {
            MediaClip clip = mediaDatabase.getClipArray().get(i);
            if (clip.mediaType == 0) {
                int tempDuration = clip.getTrimEndTime() - clip.getTrimStartTime();
                // A trim range that is empty or not shorter than the clip counts as the full
                // duration.
                if (tempDuration <= 0 || tempDuration >= clip.duration) {
                    videoClipDurationSum += clip.duration;
                } else {
                    videoClipDurationSum += tempDuration;
                }
                normalClipCount++;
            }
        }
        batchNormalClipCount = totalCount - normalClipCount;
        batchFixedDuration = headClipDuration + tailClipDuration + videoClipDurationSum;

        int totalMs = mediaDatabase.getTotalDuration();
        int mClipDuration = (int) (clipIndexResolver.getRenderData().getTotalDuration() * 1000);
        // Example: total 30000, transitions 2000, fixed 10000 and 6 adjustable clips give 18000 /
        // 6 = 3000 ms.
        batchClipDuration = Math.round((totalMs - totalTransDuration - batchFixedDuration) / ((float) batchNormalClipCount));
        batchTotalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
        batchAdjusted = false;
        final Dialog dialog = DialogUtils.showDurationSettingDialog(this, null);
        batchDurationText = (TextView) dialog.findViewById(R.id.select_duration_textview);
        String durationTxt = NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + "s";
        batchDurationText.setText(durationTxt);
        int progress = (int) (batchClipDuration / 1000f * 10);
        // The bar shows at most 100, which is 10 s.
        progress = progress >= 100 ? 100 : progress;
        batchDurationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        batchDurationSeekBar.setMax(100);
        batchDurationSeekBar.setProgress(progress);
        batchDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the total is recomputed: custom mode uses the chosen duration, or
                // opens numeric input at the 101 sentinel; fixed mode aims at 15 s, dropping
                // transitions when that leaves under 1 s per clip.
                batchTotalDuration = 0;
                batchAdjusted = false;
                if (batchType == 0) {
                    if (batchProgress >= 101) {
                        batchProgress = 100;
                        int mTotalDurationStandard = (batchProgress * 1000) / 10 * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                        batchTotalDuration = mTotalDurationStandard;
                        showDurationInputDialog();
                    } else {
                        int mTotalDurationStandard = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                        batchTotalDuration = mTotalDurationStandard;
						Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }
                } else {
                    int mDurationTotalInstagram = 15000;
                    batchTotalDuration = mDurationTotalInstagram;
                    batchClipDuration = (batchTotalDuration - totalTransDuration - batchFixedDuration) / batchNormalClipCount;
                    if (totalTransDuration > 0 && batchClipDuration < 1000) {
                        batchClipDuration = batchTotalDuration / batchNormalClipCount;
                        batchAdjusted = true;
                    }
					Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving this bar resets the main timeline bar to 0.
                progressSeekBar.setProgress(0);
                // Positions 0 to 99 mean 0.1 to 10.0 s; example: 24 gives 2500 ms. Position 100
                // sets the 101 sentinel and 10 s.
                if (progress <= 99) {
                    batchProgress = progress + 1;
                    batchClipDuration = batchProgress * 1000 / 10;
                    int totalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                    batchDurationText.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + "s");
                } else {
                    batchProgress = 101;
                    batchClipDuration = 10000;
                    int totalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                    batchDurationText.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + "s");
                }
            }
        });
        backButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                JSONObject mJsonObject = new JSONObject();
                try {
                    mJsonObject.put("时长", NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The chosen values are applied and the end label shows the new total.
                applyBatchDuration(batchClipDuration, batchTotalDuration, batchType, batchAdjusted);
                mediaDatabase.durationBatchType = batchType;
                musicTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotalDuration));
            }
        });
        dialog.show();
    }

	/**
	 * 设置时长
	 */
	protected void showDurationInputDialog() {
		// Numeric duration input, reached from the end of the batch bar.
		final Dialog dialog = DialogUtils.showInputDurationSettingDialog(this, null, null);
		final EditText dialogEditText = (EditText) dialog.findViewById(R.id.dialog_edit);
		final ImageView minusView = (ImageView) dialog.findViewById(R.id.iv_minus);
		final ImageView plusView = (ImageView) dialog.findViewById(R.id.iv_plus);
		final Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		
		batchProgress = 100;
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float duration;
				// Empty input or a lone dot means 10 s; values outside 0.1 to 3600 s show a tip
				// and keep the dialog open.
				if (!TextUtils.isEmpty(dialogEditText.getText().toString())&&!dialogEditText.getText().toString().trim().equals(".")) {
					duration = Float.parseFloat(dialogEditText.getText().toString());
				} else {
					duration = 10;
				}
                Logger.info("EditorActivity", "onClick duration为" + duration);
				if (duration > 3600.0f || duration < 0.1f) {
					ToastUtil.show(R.string.dialog_duration_more_setting_tip);
				} else {
					// Example: 2.5 s gives position 25 and 2500 ms per clip; the bar moves only
					// for values up to 10.1 s.
					batchProgress = (int) (duration * 10);
					batchClipDuration = batchProgress * 1000 / 10;
					batchTotalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
					batchDurationText.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + "s");
					if (batchProgress <= 101) {
						batchDurationSeekBar.setProgress(batchProgress - 1);
					}
					dialog.dismiss();
				}
			}
		});
		minusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Float duration;
				if (!TextUtils.isEmpty(dialogEditText.getText().toString())) {
					duration = Float.parseFloat(dialogEditText.getText().toString());
				} else {
					duration = 10.0f;
				}
				// Minus works only from 1.2 s, so the result stays at or above 0.2 s; an empty
				// field counts as 10.
				if (duration >= 1.2f) {
					duration--;
					dialogEditText.setText(String.valueOf(duration));
				}
		        
			}
		});
		plusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Float duration;
				if (!TextUtils.isEmpty(dialogEditText.getText().toString())) {
					duration = Float.parseFloat(dialogEditText.getText().toString());
				} else {
					duration = 10.0f;
				}
				duration++;
				dialogEditText.setText(String.valueOf(duration));
			}
		});
	}

	/**
	 * Binds the music panel: add and replace both open the picker, and delete removes a sound
	 * entry, restores camera audio and pushes the database.
	 */
	private void initMusicViews() {
		effectPanel = (RelativeLayout) findViewById(R.id.ln_editor_music_new);
		addMusicLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
		mSoundInfoLayout = (LinearLayout) findViewById(R.id.ln_click_replace_music);
		deleteMusicLayout = (RelativeLayout) findViewById(R.id.rl_delete_music);
		mSoundNameView = (TextView) findViewById(R.id.tv_music_name);
		durationLabel = (TextView) findViewById(R.id.tv_music_duration);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ln_click_replace_music:
				case R.id.ln_click_add_music: {
					openMusicPicker();
					break;
				}
				case R.id.rl_delete_music: {
					JSONObject mJsonObject = new JSONObject();
                    if (clipIndexResolver == null || playerEngine == null)
                        break;
					if (playerEngine.isPlaying())
						togglePlayback(playerEngine.isPlaying(), true);
					if(mediaDatabase.getSoundList()!=null){
						// Only the first entry is removed.
						mediaDatabase.getSoundList().remove(0);
						mediaDatabase.upCameraClipAudio();
						clipIndexResolver.updateMediaDatabase(mediaDatabase);
					}
					addMusicLayout.setVisibility(View.VISIBLE);
					mSoundInfoLayout.setVisibility(View.GONE);
					durationLabel.setVisibility(View.GONE);
					deleteMusicLayout.setVisibility(View.GONE);
					if (batchHintLayout.getVisibility() == View.VISIBLE) {
						batchHintLayout.setVisibility(View.GONE);
					}
					saveProject();
					break;
				}

				default:
					break;
				}

			}
		};
		addMusicLayout.setOnClickListener(listener);
		mSoundInfoLayout.setOnClickListener(listener);
		deleteMusicLayout.setOnClickListener(listener);
	}

	/**
	 * Opens MusicActivityNew for request 12 with the database, marking a sub-page and suppressing
	 * the next auto-play.
	 */
	private void openMusicPicker() {
		JSONObject mJsonObject = new JSONObject();
		Logger.debug("cxs", "CLICK_EDITOR_SCREEN_MUSIC");
		inSubPage = true;
		autoPlayEnabled = false;
		updateVolumeView(null);
		Intent intent = null;
		intent = new Intent(appContext, MusicActivityNew.class);
		intent.putExtra("REQUEST_CODE", 12);
		intent.putExtra("RESULT_CODE", 12);
		intent.putExtra("serializableImgData", mediaDatabase);
		startActivityForResult(intent, 12);		
	}

    /**
     * Binds the settings rows for batch duration, resolution and background; the duration row is
     * hidden for projects with video.
     */
    private void initSettingViews() {
		gifPanel = (LinearLayout) findViewById(R.id.ln_editor_settings);

		durationSettingLayout = (LinearLayout) findViewById(R.id.ll_settings_duration);
		updateEmptyHint();

		LinearLayout resolutionSettingLayout = (LinearLayout) findViewById(R.id.ll_settings_resolution);
		LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.ll_settings_background);
		durationSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBatchDurationDialog();
			}
		});
		resolutionSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showResolutionDialog();
			}
		});
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND");
				showBackgroundColorDialog();
			}
		});
	}

	
	
	/**
	 * Shows the background dialog: preset radios for blur, white and black, and a colour list. A
	 * list tap marks that colour and clears the radios; the confirm handler applies the choice,
	 * flags a rebuild for the next focus and saves.
	 */
	private void showBackgroundColorDialog() {
		// Radio preset from the database: 1 white, 2 black, 3 blur as 0, else -1 for a list
		// colour.
		int colorMode = -1;
		if (mediaDatabase.background_color == 1) {
			colorMode = 1;
		} else if (mediaDatabase.background_color == 2) {
			colorMode = 2;
		} else if (mediaDatabase.background_color == 3) {
			colorMode = 0;
		}
		VideoEditorApplication.getInstance().setSelectedBackground(mediaDatabase.background_color);
		backgroundAdapter = new BackgroundThemeAdapter(appContext, VideoEditorApplication.getInstance().getBackgroundThemes());
		colorDialog = DialogUtils.showBackgroundColorDialog(appContext, colorMode, backgroundAdapter,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectedBackground = VideoEditorApplication.getInstance().getBackgroundThemes().get(position);
						if (!selectedBackground.selected) {
							VideoEditorApplication.getInstance().setSelectedBackground(position + 4); // 0-3作为虚拟渲染器保留
							backgroundAdapter.setList(VideoEditorApplication.getInstance().getBackgroundThemes());
							ignoreCheckChange = true;
							colorRadioGroup.clearCheck();
							ignoreCheckChange = false;
						}
					}
				}, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The view tag holds the chosen radio id as a string.
						String checkId = v.getTag().toString();
						switch (Integer.valueOf(checkId)) {
						case R.id.rb_0: // 模糊
							if (FxConfig.backgroundColorType != 3) {
								Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
								SettingsUtil.saveBackgroundColor(appContext, 3);
								FxConfig.gaussBlurBackground = true;
								FxConfig.backgroundColorType = 3;
								applyBackgroundColor();
							}
							
							break;
						case R.id.rb_1: // 白色
							if (FxConfig.backgroundColorType != 1) {
								Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
								SettingsUtil.saveBackgroundColor(appContext, 1);
								FxConfig.gaussBlurBackground = false;
								FxConfig.backgroundColorType = 1;
								applyBackgroundColor();
							}
							
							break;
						case R.id.rb_2: // 黑色
							if (FxConfig.backgroundColorType != 2) {
								Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
								SettingsUtil.saveBackgroundColor(appContext, 2);
								FxConfig.gaussBlurBackground = false;
								FxConfig.backgroundColorType = 2;
								applyBackgroundColor();
							}
							
							break;
						default:
							// This branch is reached when the tapped button is not one of the
							// three presets. If no list item was tapped yet, it falls back to the
							// theme for the current background type, so selectedBackground is never null
							// below.
							if (selectedBackground == null) {
								selectedBackground = VideoEditorApplication.getInstance().getBackgroundByColor(FxConfig.backgroundColorType);
							}
							if (FxConfig.backgroundColorType != selectedBackground.colorType) {
								SettingsUtil.saveBackgroundColor(appContext, selectedBackground.colorType);
								FxConfig.gaussBlurBackground = false;
								FxConfig.backgroundColorType = selectedBackground.colorType;
								applyBackgroundColor();
							}
							
							break;
						}
						saveProject();
					}

				});
		colorRadioGroup = (RadioGroup) colorDialog.findViewById(R.id.rg_group);
		colorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!ignoreCheckChange) { // 未忽略选择事件，自己clearcheck时忽略该事件
					VideoEditorApplication.getInstance().setSelectedBackground(0);
					backgroundAdapter.setList(VideoEditorApplication.getInstance().getBackgroundThemes());
				}

			}
		});
	}
	
	private void showResolutionDialog()
    {
       // 分辨率选择
       final Dialog dialog = DialogUtils.showResolutionSettingDialog(appContext);
       drawPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
       addClipPanel  = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
       soundPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
       ImageView squareModeIcon = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
       TextView squareModeText = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
       ImageView verticalModeIcon = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
       TextView verticalModeText = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);
       Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
       if (canvasHeight == canvasWidth) {
           addClipPanel.setSelected(true);
       }else if (canvasHeight > canvasWidth) {
           soundPanel.setSelected(true);
       } else if (canvasHeight < canvasWidth) {
           drawPanel.setSelected(true);
       }
       Object[] objects = mediaDatabase.getClipType();
       int type = (Integer) objects[0];
       if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
           !mediaDatabase.getIsThemeSupportSize(3)) {//主题不支持竖屏，那么就只能用横屏
           drawPanel.setSelected(true);
           addClipPanel.setEnabled(false);
           squareModeIcon.setImageResource(R.drawable.resolution_btn_squaremode_unable);
           squareModeText.setTextColor(getResources().getColor(R.color.unable_gray));
           soundPanel.setEnabled(false);
           verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
           verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));

       } else if (type != 2) {
           verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
           verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
           soundPanel.setEnabled(false);
       } else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
               && mediaDatabase.getIsThemeSupportSize(3)) {//主题支持竖屏
           verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
           verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
           soundPanel.setEnabled(false);
       }
       selectedIndex = -1;
       View.OnClickListener listener = new View.OnClickListener() {

           @Override
           public void onClick(View v) {

               switch (v.getId()) {
                   case R.id.ll_settings_wide_mode:
                       selectedIndex = 0;
                       drawPanel.setSelected(true);
                       addClipPanel.setSelected(false);
                       soundPanel.setSelected(false);
                       break;
                   case R.id.ll_settings_square_mode:
                       selectedIndex = 1;
                       drawPanel.setSelected(false);
                       addClipPanel.setSelected(true);
                       soundPanel.setSelected(false);
                       break;
                   case R.id.ll_settings_vertical_mode:
                       selectedIndex = 2;
                       drawPanel.setSelected(false);
                       addClipPanel.setSelected(false);
                       soundPanel.setSelected(true);
                       break;
                   case R.id.bt_dialog_ok:
                       dialog.dismiss();
                       switch (selectedIndex) {
                           case WIDE_MODE:// 0为全屏
                               if (mediaDatabase.videoMode != WIDE_MODE) {
                                   Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                   mediaDatabase.videoMode = WIDE_MODE;
                                   applyVideoMode();
                               }
                               break;
                           case SQAURE_MODE:// 1为正方形
                               if (mediaDatabase.videoMode != SQAURE_MODE) {
                                   Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                   mediaDatabase.videoMode = SQAURE_MODE;
                                   applyVideoMode();
                               }
                               break;
                           case VERTICAL_MODE:// 2为竖排全屏
                               if (mediaDatabase.videoMode != VERTICAL_MODE) {
                                   Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                                   mediaDatabase.videoMode = VERTICAL_MODE;
                                   applyVideoMode();
                               }
                               break;
                           default:
                               break;
                       }
                       saveProject();
                       break;
               }
           }
       };
       drawPanel.setOnClickListener(listener);
       addClipPanel.setOnClickListener(listener);
       soundPanel.setOnClickListener(listener);
       btOk.setOnClickListener(listener);
       dialog.show();
    }


	private void applyVideoMode() {
		canvasWidth = 0;
        canvasHeight = 0;
        needsReload = true;
        backgroundChanged = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.needRefresh = true;
	}
	
	private void applyBackgroundColor() {
		canvasWidth = 0;
        canvasHeight = 0;
        needsReload = true;
        backgroundChanged = true;
        mediaDatabase.background_color = FxConfig.backgroundColorType;
	    mediaDatabase.setCurrentClip(0);
	    if (FxConfig.backgroundColorType == 1) {
	        FxConfig.backgroundColor = 0xFFFFFFFF;
	    } else if (FxConfig.backgroundColorType == 2) {
	        FxConfig.backgroundColor = 0xFF000000;
	    } else if (FxConfig.backgroundColorType == 3) {
	        FxConfig.backgroundColor = 0xFF000000;
	    } else {
	        // Types other than 1 to 3 read the colour from selectedBackground, so selectedBackground must be
	        // set before this call, as the default branch of the colour dialog ensures.
	        FxConfig.backgroundColor = getResources().getColor(selectedBackground.colorResId);
	    }
	    FxConfig.needRefresh = true;
	}

	/**
	 * 显示修改主题开头结尾文字
	 */
	private void showThemeTitleDialog() {
		if (playerEngine == null
				|| mediaDatabase.getFxThemeU3DEntity() == null
				|| (dragStartX < 0f && dragStartY < 0f)) {
			return;
		}
		if (playerEngine.isPlaying()) {
			pausePlayback();
		}

		U3dThemeEffect startTitleEffect = null;
		U3dThemeEffect endTitleEffect = null;
		for (U3dThemeEffect u3dThemeEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
			if (u3dThemeEffect.type == 3) {
				startTitleEffect = u3dThemeEffect;
			} else if (u3dThemeEffect.type == 4) {
				endTitleEffect = u3dThemeEffect;
			}
		}
		final boolean clipStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
		final boolean clipEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;

		final U3dThemeEffect finalStartTitleEffect = startTitleEffect;
		final U3dThemeEffect finalEndTitleEffect = endTitleEffect;
		View.OnClickListener confirmClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object[] objects = (Object[])v.getTag();
				boolean effectChanged = false;
				boolean clipStartFlagChanged = false;
				
				if (finalStartTitleEffect != null) {
					boolean startFlag = (Boolean) objects[2];
					if (clipStartFlag != startFlag) {
						clipStartFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startFlag;
					}

					String title = objects[0].toString();
					if (!title.equals(finalStartTitleEffect.textTitle)) {
						effectChanged = true;
						finalStartTitleEffect.textTitle = title;
						com.calretor.videoeditor.theme.ThemeTitleUtil.saveThemeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalStartTitleEffect);
						mediaDatabase.themeTitle = title;
					}
				}
				
				if (finalEndTitleEffect != null) {
					boolean endFlag = (Boolean) objects[3];
					if (clipEndFlag != endFlag) {
						clipStartFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endFlag;
					}
					
					String title = objects[1].toString();
					if (!title.equals(finalEndTitleEffect.textTitle)) {
						effectChanged = true;
						finalEndTitleEffect.textTitle = title;
						com.calretor.videoeditor.theme.ThemeTitleUtil.saveThemeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalEndTitleEffect);
						mediaDatabase.themeTail = title;
					}
				}
				if (effectChanged || clipStartFlagChanged) {
					if (clipStartFlagChanged) {
						mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), effectChanged);
					}
					isReceiverRegistered = true;
					playerEngine.setRenderTime(0f);
					playerEngine.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
					uiHandler.sendEmptyMessage(47);
					Logger.debug("cxs", "THEME_TITLE_CHANGED");
				}		

			}
		};
		String topLabel = null;
		String bottomLabel = null;
		if (startTitleEffect != null && startTitleEffect.textWhRatio > 0f) {
    		topLabel = startTitleEffect.textTitle == null ? "" : startTitleEffect.textTitle;
    	}
    	if (endTitleEffect != null && endTitleEffect.textWhRatio > 0f) {
    		bottomLabel = endTitleEffect.textTitle == null ? "" : endTitleEffect.textTitle;
    	}
    	Logger.debug("cxs", "CLICK_THEME_TITLE");
		DialogUtils.showThemeTitleInputDialog(appContext, confirmClickListener,
        		null, topLabel, bottomLabel, clipStartFlag, clipEndFlag);
	}

	public void showGuidancePopups() {
	    View.OnClickListener listener1 = new android.view.View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            Logger.debug("cxs", "CLICK_GUIDANCEPOP_THEME");
	            if (guidePanel != null && guidePanel.isShowing() && guidePanel.hasNext()) {
	                guidePanel.showNext();
	                toolboxGroup.check(R.id.toolbox_edit);
	            } else {
	                remove(null);
	            }
	        }
	    };
        View.OnClickListener listener2 = new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.debug("cxs", "CLICK_GUIDANCEPOP_EDIT");
                if (guidePanel != null && guidePanel.isShowing() && guidePanel.hasNext()) {
                    guidePanel.showNext();
                    toolboxGroup.check(R.id.toolbox_setting);
                } else {
                    remove(null);
                }
            }
        };
        View.OnClickListener listener3 = new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.debug("cxs", "CLICK_GUIDANCEPOP_SETTINGS");
                if (guidePanel != null && guidePanel.isShowing() && guidePanel.hasNext()) {
                    guidePanel.showNext();
                    toolboxGroup.check(R.id.toolbox_theme);
                } else {
                    remove(null);
                }
            }
        };
	    // Steps are shown in order: the theme radio, then the edit radio, then the
	    // setting radio. Those views must already be set.
	    guidePanel = new ToolboxPanel(appContext).setCancelable(false).setOutsideTouchable(true)
	            .setSequential().addGuide(themeRadio, R.string.simplest_way_make_video, 
	                    listener1, new GuidanceHighlight(), 1) 
	            .addGuide(editRadio, R.string.add_material_to_video, listener2, 
	                    new GuidanceHighlight(), 2) 
	            .addGuide(settingRadio, R.string.chanage_video_resolution_color, 
	                    listener3, new GuidanceHighlight(), 3)
                .setOnHideListener(new GuidancePanel.HideListener() {
                    
                    @Override
                    public void onHide() {
                    }
                }).setOnShowListener(new GuidancePanel.ShowListener() {
                    
                    @Override
                    public void onShow() {
                    }
                });  
	    guidePanel.show();	
	}
	
	public void showThemeEditGuide() {
	    if (SettingsUtil.isThemeEditGuideEnabled(appContext)) {
	        View.OnClickListener listener = new android.view.View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                Logger.debug("cxs", "CLICK_GUIDANCEPOP_THEMEEDIT");
	                remove(null);
	            }
	        };
	        View targetView = clipListView.getChildAt(2);
	        guidePanel = new ToolboxPanel(appContext).setCancelable(false).setOutsideTouchable(true)
	                .addGuide(targetView, R.string.click_the_theme_again_to_edit, listener, new GuidanceHighlight(), 2) ;
	        guidePanel.show();
        }
	}
	
	public void remove(View view) {
	    if (guidePanel != null) {
	        guidePanel.dismiss();
	    }
    }
	public void updateEmptyHint() {
		if (mediaDatabase != null) {
			if (mediaDatabase.hasVideo()) {
				durationSettingLayout.setVisibility(View.GONE);
			} else {
				durationSettingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Brings the audio, voice and sound-effect services to the player's current time without
     * starting or pausing them.
     */
    private void refreshPlayback() {
        updateServices(-1);
    }
}
