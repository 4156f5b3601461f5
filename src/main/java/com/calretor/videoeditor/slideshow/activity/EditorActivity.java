package com.calretor.videoeditor.slideshow.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.calretor.videoeditor.ads.AdUnitIds;
import com.calretor.videoeditor.bean.NotificationInfo;
import com.calretor.videoeditor.bean.SizeBean;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.EditorHelper;
import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.helper.FxFilterSettings;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.GalleryVaultHelper;
import com.calretor.videoeditor.helper.MaterialItem;
import com.priledor.videoeditor.util.UriPathResolver;
import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.priledor.videoeditor.slideshow.activity.MusicActivityNew;
import com.priledor.videoeditor.slideshow.activity.SplashActivity;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.EffectState;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.stats.StatsAgent;
import com.calretor.videoeditor.theme.ThemeTitleUtil;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.FadeDialog;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.priledor.videoeditor.tool.MSeekbarNew;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretor.videoeditor.tool.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderController;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

/**
 * Editor screen that previews a project and drives export. Nearly all playback, seek, reset and
 * export steps arrive as numbered messages on uiHandler, and the message code decides which step
 * runs.
 */
public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    /**
     * These are filled from the display metrics in initViews. They are static, so other code reads
     * the last values set here.
     */
    public static int screenWidth = 0,screenHeight = 0;
    /**
     * Cast to Activity when an export finishes, so it must hold this activity instance and not the
     * application context.
     */
    public static Context appContext;
    /**
     * This field is static, so all instances share one slot, and a later assignment replaces
     * whatever an earlier instance stored.
     */
    public static EditorActivity instance;
    public static Bitmap cachedBitmap = null;
    /**
     * iconResIds, labelResIds and emptyStrings are parallel arrays of two entries each. Index 0 is
     * the local-music item and index 1 is the no-effect item, so any new entry must be added to
     * all three arrays.
     */
    public static int[] iconResIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int[] labelResIds = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static String[] emptyStrings = {"", ""};
    /**
     * There are 10 names, and index 0 means no transition. An index read from here must stay
     * within 0 to 9, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static String[] transitionNames = {"OUTPUT_TRANS_NONE",
            "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS",
            "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
            "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    /**
     * This array is index-aligned with menuLabelsAll, and both hold 12 entries. For example, index
     * 0 pairs the resolution icon with the aspect-ratio label, and index 11 pairs the dub icon
     * with the sound label. Reordering or inserting in one array without the other puts the wrong
     * label under each icon from that point on.
     */
    public static int[] menuIconsFull = {
            R.drawable.ic_proeditor_resolutionnew,
            R.drawable.ic_proeditor_timenew, R.drawable.ic_proeditor_zoomnew,
            R.drawable.ic_proeditor_rotatenew,
            R.drawable.ic_proeditor_musicnew, R.drawable.ic_proeditor_textnew,
            R.drawable.ic_proeditor_layernew,
            R.drawable.ic_proeditor_filternew, R.drawable.ic_proeditor_transition_new,
            R.drawable.ic_proeditor_slowmotionnew,
            R.drawable.ic_proeditor_reversenew, R.drawable.ic_proeditor_dubnew};
    /**
     * This array is index-aligned with menuLabelsShort. It holds the same 12 tools as
     * menuIconsFull in a different order: slow motion and reverse move up to indices 2 and 3, and
     * zoom and rotate move down to 6 and 7.
     */
    public static int[] menuIconsShort = {
            R.drawable.ic_proeditor_resolutionnew,
            R.drawable.ic_proeditor_timenew,
            R.drawable.ic_proeditor_slowmotionnew,
            R.drawable.ic_proeditor_reversenew,
            R.drawable.ic_proeditor_musicnew, R.drawable.ic_proeditor_textnew,
            R.drawable.ic_proeditor_zoomnew, R.drawable.ic_proeditor_rotatenew,
            R.drawable.ic_proeditor_layernew,
            R.drawable.ic_proeditor_filternew,
            R.drawable.ic_proeditor_transition_new, R.drawable.ic_proeditor_dubnew,};
    public static int[] menuLabelsFull = {R.string.toolbox_clip_edit,
            R.string.editor_text, R.string.editor_fx, R.string.editor_gif,
            R.string.toolbox_multi_music,
            R.string.editor_sticker, R.string.editor_title_trans,
            R.string.toolbox_fx, R.string.toolbox_sound, R.string.editor_draw,
            R.string.editor_addclip};
    /**
     * This array shares its order and its length of 12 with menuIconsFull, so change both arrays
     * together.
     */
    public static int[] menuLabelsAll = {R.string.editor_aspectratio,
            R.string.editor_duration, R.string.editor_clip_zoom,
            R.string.editor_rotate, R.string.toolbox_music,
            R.string.editor_text, R.string.editor_pip,
            R.string.editor_title_filter, R.string.editor_title_trans,
            R.string.editor_clip_ff, R.string.main_reverse,
            R.string.toolbox_sound};
    /**
     * This array follows the order of menuIconsShort entry for entry. For example, index 2 is the
     * fast/slow clip label beside the slow-motion icon, so keep the two arrays in step.
     */
    public static int[] menuLabelsShort = {R.string.editor_aspectratio,
            R.string.editor_duration, R.string.editor_clip_ff,
            R.string.main_reverse, R.string.toolbox_music,
            R.string.editor_text, R.string.editor_clip_zoom,
            R.string.editor_rotate, R.string.editor_pip,
            R.string.editor_title_filter, R.string.editor_title_trans,
            R.string.toolbox_sound};
    /**
     * These static fields start as null and zero and keep their values across activity instances
     * within the same process until something reassigns them.
     */
    public static Intent launchIntent = null;
    /**
     * The preview canvas size in pixels, as calculateGlSize or the first window focus last set it.
     */
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    /**
     * When false, the next media reset does not start playback on its own. A reset that runs sets
     * it back to true. If no reset runs, it stays false.
     */
    public static boolean allowDefaultSound = true;
    /**
     * OpenGL surface dimensions
     */
    int glWidth, glHeight;
    private RelativeLayout editorContainer;
    private HorizontalListView clipListView;
    private TextView durationTextView;//Duration interface duration display
    private SeekBar durationSeekBar;//Duration interface duration adjustment
    private Button durationOkButton;
    private RelativeLayout soundLayout;
    private LinearLayout soundInfoLayout;
    private LinearLayout addMusicLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView soundNameText;
    private TextView soundDurationText;
    private LinearLayout durationLayout;
    private LinearLayout infoLayout;
    private LinearLayout boxPanel;
    private LinearLayout bottomBar;
    private HorizontalListView themeList;
    private EffectListAdapter themeAdapter;
    private HorizontalListView advanceList;
    private ToolboxSelector mediaAdapter;
    private String projectName;
    private RadioGroup toolboxGroup;
    private ImageView logoView;
    private RelativeLayout controlsLayout;
    private LinearLayout menuLayout;
    private RelativeLayout playerContainer;
    private boolean isSoundLoaded;
    private RelativeLayout controlLayout;
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeText;
    private TextView endTimeLabel;
    private Button playButton;
    private Button backgroundButton;
    private Button muteButton;
    private Button deleteButton;
    private boolean isPlaying;
    private boolean isLooping;
    private Handler handler;
    private boolean isAutoPlayEnabled;
    private HorizontalListView bottomList;
    private EffectListAdapter bottomListAdapter;
    private Button batchEditButton;
    /**
     * Set to true by every tool that opens an editing screen. Speed and reverse also set it when
     * the clip is then rejected.
     */
    private boolean hasChanges;
    private boolean isSaved;
    private LoadingDialog loadingDialog;
    private int appliedThemeId;
    private RadioButton presetMusicRadio, radioFourth, radioFirst;
    private RadioButton editRadio;
    private Toolbar toolbar;
    private AdView adView;
    private LinearLayout adContainer;
    private String filePath;
    private PopupWindow popupWindow;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private EditorHelper editorHelper;
    private boolean isScrolling;
    private boolean paused;
    private long lastClickTime;
    private long lastSecondClickTime;
    private boolean isMuted;
    private int batchType;
    private int fixedDuration;
    private int batchClipCount;
    private int batchClipDuration;
    /**
     * This field is final with no initializer, so it must be set once in each constructor and
     * cannot change afterwards.
     */
    private final String logTag;
	/**
	 * 声音服务
	 */
	private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int currentTimeMs;
    public boolean isExporting;
    private boolean ignoreCheckChange;
    private boolean isDragging;
    private int menuIndex;
    private EditorController previewController;
    private boolean clipDeleted;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private PowerManager.WakeLock wakeLock;
    private float density;
    private float totalDuration;
    private boolean isFirstRun;
    private boolean isDelayedTaskRun;
    private boolean isResizing;
    /**
     * Sent as load_type, and only to the EditorClipActivity launches.
     */
    private String loadType;
    private int contestId;
    private boolean fromEditorChoose;
    private boolean clipsChanged;
    /*quick hit count*/
    private int clickCount;
    /**
     * Background color dialog box
     */
    private Dialog backgroundDialog;
    private boolean activeFlag;
    private int ordinal;
    private boolean isHolding;
    private boolean canExport;
    private boolean isAudioBound;
    /**
     * Playhead position on the timeline, in seconds, as last reported by the player or set by a
     * drag.
     */
    private float fxPlayCurTime;
    private int holdIndex;
    private int exportQuality;
    float touchX;
    float touchY;
    /**
     * This handler is final, so the same instance serves for the life of the activity object and
     * must be assigned during construction.
     */
    final Handler uiHandler;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    /**
     * These three mode values are final but have no initializer here. Every constructor must
     * therefore assign each of them exactly once, or the class will not compile.
     */
    private final int modeNone;
    private final int modeDefault;
    private final int modeAlt;
    int durationProgress;
    int totalTransDuration;
    private int lastSelectedIndex;
    private View.OnClickListener clickListener;
    private View.OnTouchListener itemTouchListener;
    private BackgroundThemeAdapter backgroundAdapter;
    private RadioGroup backgroundRadioGroup;
    private boolean isClip1080p;
    private int activeIndex;
    private PlayerEngine player;
    private int defaultVolume;
    public boolean isAudioUpdating;
    private int batchTotal;
    private boolean batchCapped;
    private int pendingVideoMode;
    /**
     * Event names by index. The first two match the two entries of iconResIds and labelResIds.
     */
    private String[] clickEventNames;
    private int endTime;
    private String autoFlag;
    private float lastPreparedTime;
    /**
     * Index of the clip under the playhead. -1 means not known yet, and the first update only
     * records the index without comparing clips.
     */
    private int currentClipIndex;
    private boolean initialized;
    /**
     * While true, handleToolSelection swallows clicks until clickCount passes 2.
     */
    private boolean clickLocked;
    private EffectState exportNotifier;
    Dialog loadingDialog2;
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
    int exportState;
    float lastTouchDistance;
    boolean isHandled;
    private boolean isFxBound;
    private int connectionState;
    int actionCode;
    int counter;
    int startOffset;
    int endOffset;
    int scrollOffset;
    int lastLayoutMode;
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
    private int clickIndex;
    private long touchDownTime;
    private long touchUpTime;
    private Dialog tipDialog;
    Dialog dialog;
    private float bytesPerPixel;
    int touchMode;
    boolean flag;
    public static int[] musicTitleResIds = {R.string.music_preload_loacal, R.string.effectnone};
    boolean recordFlag;
    private boolean isCancelled;
    private boolean audioEnabled;
    private String editMode;
    boolean stateFlag;
    int stateValue;
    public static int editorState;
    int action;
    private EffectListAdapter musicAdapter;
    private int musicVolume;
    int previousMode;
    boolean flagR;
    boolean hasSpecialU3dEffect;
    private boolean playStateFlag;
    boolean pendingResume;
    boolean flagC;
    TextView tipTextView;
    boolean restoreState;
    boolean soundChanged;
    private boolean playbackLocked;
    private boolean skipSoundOnce;
    private boolean soundSkipped;
    private RelativeLayout musicLayout;
    private ToolboxPanel guidePanel;
    private TextView hintText;
    private EditorEventListener playbackListener;
    private int currentTabType;
    boolean isModified;
    boolean isLoaded;
    int editPosition;
    int editType;
    int pendingAction;
	int touchCount;
	int playState;
	int seekProgress;
    int selectedClipPosition;
    boolean pendingRestore;
    int glOriginHeight;
    int glOriginWidth;
    boolean themeSelected;
    int iThemeSelectedPosition = 0;
    boolean exportStopped;
    private BackgroundTheme selectedBackground;
    Dialog optionDialog;
    SeekBar optionSeekBar;
    TextView optionTextView;
    boolean flagS;
	private LinearLayout textLayout;
	private LinearLayout musicLayout2;
	private LinearLayout rotateLayout;
	private float pendingStartTime;
	private float pendingEndTime;
	boolean isActive;
	int selectedIndex;
	boolean isReady = false;
	private boolean themeTitleChanged;
	boolean videoSettingsChanged = false;

    /**
     * This is a non-static inner class, so each listener keeps a reference to the EditorActivity
     * that created it. That reference is what lets onEvent call refreshThemeAdapter() on that
     * activity.
     */
    private class EditorEventListener implements PlaybackEventListener {
        @Override
        public void onPlaybackEvent(PlaybackEvent event) {
            // Only event types 6 through 9 refresh the theme list. Every other type falls through
            // to the default branch and is dropped, so a new event type does nothing until it gets
            // its own case here.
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
        currentClipIndex = -1;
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
                            currentClipIndex = -1;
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
                                audioClipService.syncWithController(previewController, currentTimeMs);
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
                            // currentClipIndex takes the new index even when the bounds checks
                            // below skip the clip comparison.
                            if (currentClipIndex != index) {
                                Logger.debug("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                        + currentClipIndex + "index:" + index + "fx_play_cur_time:" + fxPlayCurTime);
                                ArrayList<EffectEntity> effectEntityArrayList = previewController.getRenderData().getClipList();
                                // Both indices must lie inside the clip list, which may have
                                // changed since currentClipIndex was recorded.
                                if (currentClipIndex >= 0 && effectEntityArrayList != null
                                        && effectEntityArrayList.size() - 1 >= currentClipIndex
                                        && index >= 0 && effectEntityArrayList.size() - 1 >= index) {
                                    try {
                                        EffectEntity clipCur1 = effectEntityArrayList.get(currentClipIndex);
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
                                currentClipIndex = index;
                            }
                            Logger.debug("handler", "index:" + index);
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
                            if (currentClipIndex < 0) {
                                currentClipIndex = previewController.getClipIndexByTime(player.getRenderTime());
                            }
                            int size = effectEntityList.size();
                            if (currentClipIndex < size && nextClipIndex < size) {
                                EffectEntity clipCur1 = effectEntityList.get(currentClipIndex);
                                EffectEntity clipCur2 = effectEntityList.get(nextClipIndex);
                                Logger.debug("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex + ",index:" + nextClipIndex
                                        + "clipCur.type=" + clipCur1.type.toString());
                                // State 2 keeps the player in dragging mode. Any other state
                                // clears it 200 ms later, if a player still exists by then.
                                if (data.getInt("state") == 2) {
                                    player.setSeekMode(true);
                                } else {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.setSeekMode(false);
                                            }
                                        }
                                    }, 200L);
                                }
                                // Without fast seek, a drag that stays inside one clip does no
                                // video seek. isScrolling marks the seek as pending for the
                                // video-prepared message (26). This break also skips the looping
                                // resume and the isMuted reset below.
                                if (!RenderController.isFastSeek && currentClipIndex == nextClipIndex
                                        && data.getInt("state") == 2) {
                                    isScrolling = true;
                                    break;
                                }
                                if (currentClipIndex != nextClipIndex && clipCur1.type == MediaType.Video
                                        && clipCur2.type == MediaType.Image) {
                                    player.pauseVideo();
                                    player.resetVideoFilePath();
                                } else if (currentClipIndex == nextClipIndex && clipCur1.type == MediaType.Video) {
                                    float trimStartTime = clipCur1.trimStartTime;
                                    // Position inside the source file. Example: clip starts at 5.0
                                    // s on the timeline, trim start 1.5 s, playhead 7.0 s. That
                                    // gives 3.5 s, so the seek goes to 3500 ms.
                                    float seekTime = fxPlayCurTime - clipCur1.gVideoClipStartTime + trimStartTime;
                                    Logger.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                    player.seekVideo((int) (seekTime * 1000.0F));
                                }
                                // Moving to another clip clears the render video path. A video
                                // target sets isScrolling so that message 26 seeks once the new
                                // file is prepared. An image target only needs a redraw.
                                if (currentClipIndex != nextClipIndex) {
                                    Logger.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                            + currentClipIndex + " index" + nextClipIndex);
                                    RenderController.resetClip();
                                    if (clipCur2.type == MediaType.Video) {
                                        isScrolling = true;
                                        Logger.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        player.resetVideoFilePath();
                                    } else {
                                        player.clearVideoFrame();
                                    }
                                    currentClipIndex = nextClipIndex;
                                    setCurrentClip(nextClipIndex, true);
                                }
                                // If isLooping is set, playback resumes after the drag. The sound
                                // services restart only when more than 0.1 s remains.
                                if (isLooping) {
                                    isLooping = false;
                                    player.play();
                                    player.playVideo();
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
                            Logger.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex
                                    + " index:" + index + " auto:" + auto);
                            // Re-selecting the clip already current keeps its loaded video path.
                            boolean boundary = currentClipIndex == index;
                            currentClipIndex = index;
                            EffectEntity clipCur1 = effectEntityArrayList.get(currentClipIndex);
                            if (auto == 0) {
                                player.setPlayMode(1);
                            }
                            if (clipCur1.type == MediaType.Video) {
                                if (auto == 0) {
                                    isScrolling = true;
                                    Logger.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                    if (!boundary) {
                                        player.resetVideoFilePath();
                                    }
                                }
                                float localTrimStartTime = clipCur1.trimStartTime;
                                if (localTrimStartTime == 0.0F) {
                                    player.seekVideo(auto == 0 ? 0 : (int) ((fxPlayCurTime - clipCur1.gVideoClipStartTime) * 1000.0F));
                                } else {
                                    float localTime = fxPlayCurTime - clipCur1.gVideoClipStartTime + localTrimStartTime;
                                    player.seekVideo((int) (localTime * 1000.0F));
                                }
                            } else {
                                player.pauseVideo();
                                if (auto == 0) {
                                    player.resetVideoFilePath();
                                }
                                player.clearVideoFrame();
                            }
                            // Only a user tap moves the render time to the clip's start. An
                            // automatic resync keeps the current position.
                            if (auto == 0) {
                                player.setRenderTime(previewController.getClipStartTime(index));
                            }
                            fxPlayCurTime = player.getRenderTime();
                            setCurrentClip(index, auto == 1);
                            previewController.setRefreshing(true);
                            refreshFilterSelection(currentClipIndex);
                        }
                        break;
                    }
                    case 7: {
                        Bundle data = message.getData();
                        int position = data.getInt("position");
                        data.getString("path");
                        previewController.updateClip(position, true);
                        restartGlView();
                        break;
                    }
                    // Full media reset, only when the editor is ready and hasChanges is false.
                    // hasChanges is set before handing off to the share screen, so later resets
                    // are ignored. The "WaterMark" sticker is removed before the database goes to
                    // the controller.
                    case 8:
                        if (isDragging && !hasChanges) {
                            mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            previewController.setMediaDatabase(mediaDatabase);
                            previewController.resetMediaDatabase(true, 0);
                            Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                                    String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                            Boolean.toString(!destroyedFlag), Boolean.toString(allowDefaultSound),
                                            Boolean.toString(!player.isPlaying()))
                                            + "@" + Boolean.toString(!destroyedFlag && allowDefaultSound && !player.isPlaying()));
                            // Auto-play after a reset unless an export is running or a message 18
                            // asked to skip it.
                            if (!destroyedFlag && allowDefaultSound && !player.isPlaying()) {
                                togglePlayback(player.isPlaying(), true);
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
                        if (isDragging && !hasChanges) {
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
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    case 11: {
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    // Suppresses auto-play for the reset that follows, since 8 is queued behind
                    // this message.
                    case 18: {
                        allowDefaultSound = false;
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    case 19: {
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    // Export start: marks the export as running and pauses playback before message
                    // 21 opens the export path.
                    case 20: {
                        Logger.debug("PPPPP", "showExportDialog---22222");
                        if (!startExport(actionIndex, resolveInfo)) break;
                        isExportCanceled = false;
                        destroyedFlag = true;
                        resetServices();
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        uiHandler.sendEmptyMessage(21);
                        break;
                    }
                    // Export modes handled here: 4 hands off to the share screen, 0 exports video,
                    // 3 exports an image, 2 copies the first clip's file. Every mode except 4
                    // shows the progress dialog.
                    case 21:
                        Logger.debug("PPPPP", "showExportDialog---11111:ExportMode:" + EditorState.getExportMode());
                        if (EditorState.getExportMode() != 4) {
                            showExportDialog();
                        }
                        if (EditorState.getExportMode() == 4) {
                            // The player and its view are released before leaving. Once player is
                            // null, uiHandler ignores all further messages.
                            if (player != null) {
                                player.setResumed(false);
                                player.release();
                                playerContainer.removeView(player.getView());
                                if (FxConfig.renderThreadEnabled && player.getView() != null) {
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
                                    AppStatsTracker.getInstance().start(player.getRenderer(), 2);
                                    EditorState.exportVideo(VideoEditorApplication.getInstance(), AppConfig.getOutputDir(),
                                            AppConfig.getTempDir(), 100, projectName);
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
                                    AppStatsTracker.getInstance().start(player.getRenderer(), 1);
                                    // Output size is the current on-screen size of the player
                                    // view.
                                    player.startExport(exportQuality,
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
                                                if (FxConfig.renderThreadEnabled) {
                                                    player.getView().setVisibility(View.INVISIBLE);
                                                }
                                                player.release();
                                                appContext.startActivity(intent);
                                                PlayerEngine.outPutMode = false;
                                                PlayerEngine.beginOutput = false;
                                                FxConfig.exportActive = false;
                                                Logger.debug("EditorActivity", "Set MyView.outPutMode----2 = " + PlayerEngine.outPutMode);
                                                destroyedFlag = false;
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
                                final String clipPath = pptClip.path;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppStatsTracker.getInstance().start(player.getRenderer(), 3);
                                        // The output path is stored in the static
                                        // EditorState.exportPath. The completion branch (1) and
                                        // message 24 read it from there.
                                        EditorState.exportPath = AppConfig.getOutputDir()
                                                + AppConfig.buildDefaultFileName(EditorActivity.this, ".mp4", projectName);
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
                            AppStatsTracker.getInstance().recordProgress("" + progress);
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
                            if (FxConfig.renderThreadEnabled) {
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
                                    exportNotifier = new EffectState(EditorActivity.this);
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
                        PlayerEngine.beginOutput = false;
                        FxConfig.exportActive = false;
                        Logger.debug("EditorActivity", "Set MyView.outPutMode----4 = " + PlayerEngine.outPutMode);
                        destroyedFlag = false;
                        fxPlayCurTime = 0.0F;
                        if (exportDialog != null && exportDialog.isShowing()) {
                            exportDialog.dismiss();
                        }
                        exportDialog = null;
                        if (FxConfig.renderThreadEnabled && exportNotifier != null) {
                            exportNotifier.show(null, true);
                        }
                        FxResources.setViewSize(canvasWidth, canvasHeight);
                        isExportCanceled = true;
                        uiHandler.sendEmptyMessage(24);
                        break;
                    }
                    // Export finished or canceled. Both paths first clear the global export flags,
                    // the recorder and the encoding buffer, so the editor can preview again.
                    case 24: {
                        PlayerEngine.outPutMode = false;
                        PlayerEngine.beginOutput = false;
                        FxConfig.exportActive = false;
                        Logger.debug("EditorActivity", "Set MyView.outPutMode----5 = " + PlayerEngine.outPutMode);
                        destroyedFlag = false;
                        AppStatsTracker.getInstance().resetExportState();
                        VideoEncoder.ReleaseEncodingBuffer();
                        Logger.debug("showExportDialog", "showExportDialog---00000");
                        if (exportDialog != null && exportDialog.isShowing()) {
                            Logger.debug("showExportDialog", "showExportDialog---aaaaa");
                            exportDialog.dismiss();
                        }
                        exportDialog = null;
                        // a canceled export drops the partial file and returns to the editor
                        if (isExportCanceled) {
                            fxPlayCurTime = 0.0F;
                            player.resetPlay();
                            FileUtil.deleteFile(EditorState.exportPath);
                            isExportCanceled = false;
                            Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                            uiHandler.sendEmptyMessage(8);
                            break;
                        }
                        if (FxConfig.renderThreadEnabled && exportNotifier != null) {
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
                            map.put("appver", DeviceInfo.getAppVersionName(appContext));
                            map.put("rate", "1-" + PlayerEngine.exportRate);
                            map.put("passtime", "" + PlayerEngine.exportPassTime);
                            map.put("outwh", PlayerEngine.exportWidth + "*" + PlayerEngine.exportHeight);
                            map.put("phonewh", screenWidth + "*" + screenHeight);
                            map.put("os:", "" + DeviceInfo.getOsVersion());
                            map.put("cpuname", DeviceInfo.getCpuName());
                            map.put("cpunum", "" + DeviceInfo.getCpuCoreCount());
                            map.put("cpufreq", DeviceInfo.getCpuFreq());
                            map.put("model", DeviceInfo.getDeviceModel());
                        }
                        // A non-empty projectName marks the export as belonging to a named
                        // project.
                        VideoEditorApplication.getInstance()
                                .saveExportRecord(EditorState.exportPath, !TextUtils.isEmpty(projectName), ordinal);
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
                        if (FxConfig.renderThreadEnabled) {
                            player.getView().setVisibility(View.INVISIBLE);
                        }
                        player.release();
                        // Cleared only after the intent has taken the path string.
                        EditorState.exportPath = null;
                        break;
                    }
                    case 25:
                        previewController.updateMediaDatabase(mediaDatabase);
                        break;
                    // Video prepared. Repeats are ignored when no seek is pending, the playhead
                    // has not moved since the last prepare and the player is not playing.
                    case 26:
                        if (!isMuted) {
                            boolean playing = message.getData().getBoolean("state");
                            if (!isScrolling && lastPreparedTime == fxPlayCurTime && !playing) {
                                Logger.debug("Seek", "prepared: break; fx_play_cur_time:" + fxPlayCurTime);
                                break;
                            }
                            lastPreparedTime = fxPlayCurTime;
                            int tmpCurClipIndex = previewController.getClipIndexByTime(player.getRenderTime());
                            ArrayList<EffectEntity> tempClipList = previewController.getRenderData().getClipList();
                            Logger.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                    + tmpCurClipIndex);
                            if (tempClipList != null && tempClipList.size() != 0) {
                                EffectEntity clipCur1 = tempClipList.get(tmpCurClipIndex);
                                if (clipCur1.type != MediaType.Image) {
                                    // Position inside the source file. Example: clip start 4.0 s,
                                    // trim 2.0 s, playhead 4.5 s. That gives 2.5 s, so the seek
                                    // goes to 2510 ms, including the 10 ms offset below.
                                    final float localTime = fxPlayCurTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                    Logger.debug("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime
                                            + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime
                                            + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                    Logger.debug("Seek", "prepared: local_time:" + localTime + " needSeekVideo:" + isScrolling);
                                    // A seek is needed when the clip is trimmed or a drag left a
                                    // seek pending. Positions within 0.1 s of the file start are
                                    // not sought unless a seek is pending. The pending flag is
                                    // consumed either way.
                                    if (clipCur1.trimStartTime > 0.0F || isScrolling) {
                                        if (localTime > 0.1 || isScrolling) {
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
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
                                                player.playVideo();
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
                            if (currentClipIndex < 0) {
                                currentClipIndex = previewController.getClipIndexByTime(player.getRenderTime());
                            }
                            int seekComplete = message.getData().getInt("cur_time_seek_complete");
                            ArrayList<EffectEntity> effectEntityList = previewController.getRenderData().getClipList();
                            if (effectEntityList != null && effectEntityList.size() != 0) {
                                // The clip list may have shrunk, so the index is re-derived from
                                // the render time.
                                if (currentClipIndex >= effectEntityList.size()) {
                                    currentClipIndex = previewController.getClipIndexByTime(player.getRenderTime());
                                }
                                float trimStartTime = effectEntityList.get(currentClipIndex).trimStartTime;
                                Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seekComplete
                                        + " trimStartTime=" + trimStartTime + " new_time_float="
                                        + (previewController.getClipStartTime(currentClipIndex)
                                        + (seekComplete / 1000.0F - trimStartTime)));
                            }
                        }
                        break;
                    // Trim confirmed. The reset (8) is queued first, and the posted runnables
                    // follow it in the same queue. "play" resumes at lastTouchDistance, and "exit"
                    // returns to time zero.
                    case 29: {
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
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
                        Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trimSelectThumb);
                        if (trimSelectThumb == 0) {
                            Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimStartTime);
                            player.seekVideo(trimStartTime);
                            break;
                        }
                        if (trimSelectThumb == 1) {
                            Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimEndTime);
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
                            float pos = ts >= 0 ? ts / 1000.0F : previewController.getClipStartTime(currentClipIndex);
                            player.setRenderTime(pos);
                            isResizing = false;
                        }
                        break;
                    case 41:
                        onPlayerStateChanged(12);
                        break;
                    case 42: {
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                        uiHandler.sendEmptyMessage(8);
                        break;
                    }
                    // The flag is set and cleared on the same thread around the update, so it only
                    // blocks re-entry during updateAudio.
                    case 44:
                        if (!isAudioUpdating && previewController != null) {
                            isAudioUpdating = true;
                            mediaDatabase.isVideosMute = false;
                            previewController.updateMediaDatabase(mediaDatabase);
                            isAudioUpdating = false;
                        }
                        break;
                    case 45:
                        changeGlViewSize(true);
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
                                        previewController.setMediaDatabase(mediaDatabase);
                                        previewController.resetMediaDatabaseSorted(false, 0, true);
                                        clickLocked = false;
                                    }
                                }).start();
                                break;
                            }
                            previewController.updateMediaDatabase(mediaDatabase);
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
                                    togglePlayback(player.isPlaying(), true);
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
                audioClipService = ((AudioClipService.AudioBinder) binder).getService();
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
                voiceClipService = ((VoiceClipService.VoiceBinder) binder).getService();
                if (voiceClipService != null) {
                    voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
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
                fxSoundService = ((FxSoundService.FxSoundBinder) binder).getService();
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
        lastLayoutMode = -1;
        isDragging = false;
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
                            if (MaterialDownloadManager.getAvailableStorage() < process.fileSize - process.downloadLength) {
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
        itemTouchListener = new View.OnTouchListener() {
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
        backgroundRadioGroup = null;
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
        if (canvasWidth * 1.0f / canvasHeight <= videoW * 1.0f / videoH) {
            videoW = (videoH * canvasWidth) / canvasHeight;
        } else {
            videoH = (videoW * canvasHeight) / canvasWidth;
        }
        // This controller gets null for both other arguments and is used here only to reach the
        // media data for sizing.
        EditorController c = new EditorController(appContext, null, null);

        c.updateMediaDatabase(mediaDatabase);

        // Zero means not yet read. The value is then taken from the media data once and reused on
        // later calls.
        if (bytesPerPixel == 0) bytesPerPixel = c.getRenderData().getBytesPerPixel();
        PlayerEngine.setExportQuality(exportQuality);
        int[] widthAndHeight = PlayerEngine.getExportSize(c.getRenderData(), videoW, videoH);
        videoW = widthAndHeight[0];
        videoH = widthAndHeight[1];
        mediaDatabase.getClipArray().size();

        // Estimated space in kilobytes: frame pixels times bytesPerPixel times 3.2, plus 40 KB
        // times bytesPerPixel, divided by 1024. For example, 1280x720 at 1.5 gives (921600 * 1.5 *
        // 3.2 + 61440) / 1024 = 4380 KB.
        long needSpace = (((long) (videoW * videoH * bytesPerPixel * 3.2)) + ((long) (40 * 1024 * bytesPerPixel))) / 1024;
        int mType;
        if (VideoEditorApplication.isUsingSecondStorage()) {
            mType = 2;
        } else {
            mType = 1;
        }
        long curAvailableSize = Tools.getAvailableSpaceKb(mType);
        Tools.logSpaceCheck(curAvailableSize, needSpace, videoW, videoH, 0L);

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
                        intent.putExtra("glWidthEditor", EditorActivity.canvasWidth);
                        intent.putExtra("glHeightEditor", EditorActivity.canvasHeight);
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
                    anotherSize = Tools.getAvailableSpaceKb(2);
                    anotherSD = 1;
                    anotherStrId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    anotherSize = Tools.getAvailableSpaceKb(1);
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
                Logger.event("cxs", this, "EXPORT_MEDIADB_INVALID_IS_NULL");
            } else {
                Logger.event("cxs", this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
            }
        }
        return ret;
    }

    /**
     * The steps run in order: check the data, back up the codec flags, check space, adjust the
     * codec flags, then maybe ask about background export. A failed check stops all later steps
     * and gives false: the queued export (message 20) doesn't start.
     */
    private boolean startExport(int anotherStrId, ResolveInfo resolveInfo) {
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
                                            Logger.event("cxs",EditorActivity.this,"OUTPUT_BACKGROUND");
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
                                            Logger.event("cxs",EditorActivity.this,"OUTPUT_FOREGROUND");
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
                return true;
            } else {
                Logger.debug("EditorActivity", "Export Video Space Is Not Enough~");
            }
        }
        return false;
    }

    /**
     * actionIndex and info are kept in fields as well as captured by the click listener below.
     */
    private void showExportDialog(int actionIndex, ResolveInfo info) {
        resolveInfo = info;
        this.actionIndex = actionIndex;

        // warn when a video clip is larger than the resolution this device can export
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 512 * 750
                && VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight < 1280 * 720) {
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
                    if (actualWidth * actualHeight >= VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight) {
                        Logger.log("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ToastUtil.show(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        } else if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 1280 * 720) {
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

                Logger.log("PPPPP","Ready export onClick rewarded_flag:"+rewarded_flag+",needShowVideoAds:1");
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
                // Runs after every case of the switch, before the export queued by
                // startVideoExport (message 20) runs its checks (startExport).
                // 3 forces 1080x1920; otherwise the preset size is used only when both its sides
                // are nonzero, else the current export size stays.
                if (exportQuality == 3) {
                    FxConfig.exportWidth =1080;
                    FxConfig.exportHeight =1920;
                } else if ((FxConfig.presetExportWidth != 0 && FxConfig.presetExportHeight != 0)) {
                    FxConfig.exportWidth =FxConfig.presetExportWidth;
                    FxConfig.exportHeight = FxConfig.presetExportHeight;
                }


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
        // Closed with back, it is dropped, so the watermark button builds its own dialog.
        loadingDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadingDialog2 = null;
            }
        });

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
     * interstitialHighUnitId, and a no-fill switches to bannerUnitId, once: the failed AdView is
     * destroyed and another built.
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
                    if (errorCode == 3 && !useDefaultId) {
                        Log.e("ADMOB", "Admob Banner onAdFailedToLoad: Bingo! Switch to default ID");
                        adView.destroy();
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
                Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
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

    // ========================== Activity Lifecycle ==========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoEditorApplication.getInstance().thirdPartyBundle = null;
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchIntent = getIntent();
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        Logger.info("TimeTag", "EditorActivity.onCreate begin");
        instance = this;
        VideoEditorApplication.getInstance().initEditorSession();
        VideoEditorApplication.getInstance().initResources();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initStorage();
        MemoryLog.logMemory("EditorActivity onCreate before:");
        initialized = true;
        handler = new Handler();

        FxTitleEntity.getFxTitleEntityInstance().resetState();
        editMode = getIntent().getStringExtra("edit_type_new");
        if (editMode == null) {
            editMode = "NORMALTYPE";
        }

        Logger.debug("PPPPP", "onCreate() edit_type_new:" + editMode);

        VideoEditorApplication.getInstance().getDraftManager().reset();
        boolean isDraftLaunch = false;

        if (getIntent() != null && getIntent().getSerializableExtra("draftboxentity") != null) {

            // Opened from the draft box
            DraftBoxEntity draftBoxEntity =
                    (DraftBoxEntity) getIntent().getSerializableExtra("draftboxentity");

            if (draftBoxEntity != null) {

                VideoEditorApplication.getInstance().getDraftManager().setDraft(draftBoxEntity);
                mediaDatabase = draftBoxEntity.getMediaDatabase();
                isDraftLaunch = true;
            }
        }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }

        Tools.initialize();
        appContext = this;

        String flagOneClip = getIntent().getStringExtra("isone_clip");
        Logger.info("qrv", "one_clip=" + flagOneClip);
        if (!TextUtils.isEmpty(flagOneClip)) {
            autoFlag = flagOneClip;
        }

        contestId = getIntent().getIntExtra("contest_id", 0);
        appliedThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        projectName = getIntent().getStringExtra("name");
        ordinal = getIntent().getIntExtra("ordinal", 0);

        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }
        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        clipDeleted = getIntent().getBooleanExtra("isClipDel", false);

        if (mediaDatabase != null || resolveLaunchSource()) {
            setContentView(R.layout.editor_activity_new);

            //Initialize background color configuration
            if (mediaDatabase == null) {
                FxConfig.backgroundColorType = 2;
                FxConfig.backgroundColor = 0xFF000000;
            } else {
                if (fromEditorChoose) {
                    mediaDatabase.background_color = FxConfig.backgroundColorType;
                } else {
                    if (mediaDatabase.background_color == 0) {
                        // 0 means not set
                        FxConfig.backgroundColorType = 2;
                        mediaDatabase.background_color = 2;
                    } else {
                        FxConfig.backgroundColorType = mediaDatabase.background_color;
                    }


                }
                if (FxConfig.backgroundColorType == 1) {
                    // White
                    FxConfig.backgroundColor = 0xFFFFFFFF;
                    FxConfig.gaussBlurBackground = false;
                } else if (FxConfig.backgroundColorType == 2) {
                    // Black
                    FxConfig.backgroundColor = 0xFF000000;
                    FxConfig.gaussBlurBackground = false;
                } else if (FxConfig.backgroundColorType == 3) {
                    // Background image
                    FxConfig.backgroundColor = 0xFF000000;
                    FxConfig.gaussBlurBackground = true;
                } else {
                    // Colour taken from the application's background list
                    FxConfig.backgroundColor = getResources().getColor(
                            ((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes()
                                    .get(FxConfig.backgroundColorType - 4)).colorResId);
                    FxConfig.gaussBlurBackground = false;
                }
            }

            if (appliedThemeId > 0) {
                this.applyThemeMusic(appliedThemeId);
            }
            initViews();
            showSelectClipsPopup();

            String workPath = AppConfig.getWorkDir(3);
            File file = new File(workPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (mediaDatabase != null) {
                progressSeekBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }


            canvasWidth = 0;
            canvasHeight = 0;
            MemoryLog.logMemory("EditorActivity onCreate after:");

            selectTab(2, false);
            selectTab(1, false);
            selectTab(3, false);
            selectTab(0, true);


            if (!DeviceUtil.isSupported(appContext)) {
                FxConfig.renderTypeFixed = false;
                FxConfig.renderTypeSelectable = false;
                deleteButton.setVisibility(View.GONE);
            } else if (FxConfig.renderType == 0) {
                FxConfig.renderTypeSelectable = true;
            } else if (FxConfig.renderType == 1) {
                FxConfig.renderTypeFixed = true;
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            EditorState.init();
            if (!isDraftLaunch && mediaDatabase != null) {
                saveMediaDatabase();
            }
            Logger.info("TimeTag", "EditorActivity.onCreate end");

            if (AdUnitIds.adLoadCount == 0) {
                this.adContainer = this.findViewById(R.id.ly_banner);
                this.initBannerAd(false);
            } else {
                this.adContainer = this.findViewById(R.id.ly_banner);
                this.adContainer.setVisibility(View.INVISIBLE);
            }
            toolboxGroup.check(R.id.toolbox_edit);

            // A new project from the chooser starts black; an opened one keeps the background
            // loaded above.
            if (fromEditorChoose) {
                Logger.info("qrv", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                SettingsUtil.saveBackgroundColor(EditorActivity.appContext, 2);
                FxConfig.gaussBlurBackground = false;
                FxConfig.backgroundColorType = 2;

                applyBackgroundColor();
            }
        }
    }

    // ========================== Launch Preflight ==========================

    /**
     * Parse the intent that started the editor and build the media database from it.
     *
     * @return true when editing can go on
     */
    protected boolean resolveLaunchSource() {
        boolean proceed;
        String action;
        Intent intent = getIntent();
        loadType = "image/video";

        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            // Opened from a file scan with the media already prepared
            mediaDatabase =
                    (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());

            proceed = true;
        } else if ((action = intent.getAction()) == null) {
            proceed = exitIfNeeded();
        } else {
            if (FxConfig.engineState == 0) {
                ((VideoEditorApplication) getApplicationContext()).refreshVideoSizeLimits();
            }
            if (action.equals("com.xvideostudio.videoeditor.param.action.THIRD_PART_EDIT")) {
                Logger.info("qrv", "THIRD_PART_EDIT_ACTION");

                Bundle bundle = null;
                try {
                    // Get the bundle passed by the third-party application
                    bundle = intent.getBundleExtra("com.xvideostudio.videoeditor.param.data");
                    if (bundle == null) {
                        return exitIfNeeded();
                    }
                    bundle.getString("com.xvideostudio.videoeditor.param.back_result_action");
                    String rebackData =
                            bundle.getString("com.xvideostudio.videoeditor.param.package_name");
                    ArrayList<String> img_path_arr =
                            bundle.getStringArrayList("com.xvideostudio.videoeditor.param.input_files_path");
                    String outputPath =
                            bundle.getString("com.xvideostudio.videoeditor.param.output_dir_path");
                    String outputName =
                            bundle.getString("com.xvideostudio.videoeditor.param.output_file_name");
                    String tempoutputPath =
                            bundle.getString("com.xvideostudio.videoeditor.param.temp_dir_path");

                    bundle.getBundle("com.xvideostudio.videoeditor.param.reback_extra_bundle");

                    if (rebackData != null && rebackData.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                        Logger.info("qrv", "GALLERYVAULT_THIRD_PART_EDIT_ACTION");

                    }

                    if (img_path_arr == null || img_path_arr.size() == 0) {
                        return exitIfNeeded();
                    }
                    String workPath;
                    if (outputPath == null) {
                        workPath = AppConfig.getWorkDir(3);
                    } else {
                        workPath = FileUtil.normalizeDirPath(outputPath);

                        // Hand the resolved directory back to the caller when it differs
                        if (workPath != null && !workPath.equalsIgnoreCase(outputPath)) {
                            bundle.putString(
                                    "com.xvideostudio.videoeditor.param.output_dir_path", workPath);
                        }
                    }
                    FileUtil.makeDirs(workPath);
                    if (tempoutputPath == null) {
                        tempoutputPath = AppConfig.getTempDir();
                    }
                    FileUtil.makeDirs(tempoutputPath);
                    mediaDatabase = new MediaDatabase(workPath, tempoutputPath);
                    VideoEditorApplication.getInstance().thirdPartyBundle = bundle;
                    loadType = "image/video";
                    int result = 1;
                    String resultMessage = "video export ok";
                    for (String inputPath : img_path_arr) {
                        Logger.info("EditorActivity", "inputPath:" + inputPath);
                        if (inputPath != null && FileUtil.isFileExist(inputPath)) {
                            boolean rejected = UriPathResolver.isPathBlocked(appContext, inputPath, false);
                            if (rejected) {
                                return exitIfNeeded();
                            }
                            int addState =
                                    mediaDatabase.addClip(inputPath, loadType, true);
                            switch (addState) {
                                case 0:
                                    // Successfully added
                                    break;
                                case 1:
                                    // Error, the file is too large
                                    ToastUtil.show(R.string.too_big_video);
                                    result = -2;
                                    resultMessage = "video export error, video is too big";
                                    break;
                                case 2:
                                    // Not a supported format
                                    ToastUtil.show(R.string.unregnizeformat);
                                    result = -4;
                                    resultMessage = "video export error,unsupported video format";
                                    Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 3:
                                    // Unknown file format
                                    ToastUtil.show(R.string.unregnizeformat);
                                    result = -4;
                                    resultMessage = "video export error,unsupported video format";
                                    Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 4:
                                    //Exceeds the maximum allowed
                                    result = -4;
                                    resultMessage = "video export error,unsupported video format";
                                    ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    // Load image error
                                    ToastUtil.show(R.string.add_video_format, -1, 1);
                                    result = -4;
                                    resultMessage = "video export error,unsupported video format";
                                    break;
                                case 6:
                                    ToastUtil.show(R.string.too_big_video);
                                    result = -2;
                                    resultMessage = "video export error, video is too big";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (result != 1) {
                        GalleryVaultHelper.sendResult(this, workPath + File.separator + outputName, result, resultMessage);
                        finish();
                        GalleryVaultHelper.clearRequest(appContext);
                    }
                    return mediaDatabase.getClipArray().size() > 0 ? true : exitIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(Intent.ACTION_SEND)
                    || action.equals(Intent.ACTION_SEND_MULTIPLE)
                    || action.equals(Intent.ACTION_EDIT)
                    ) {
                if (action.equals(Intent.ACTION_SEND)) {
                    Logger.info("qrv", "EDITOR_ACTIVITY_ACTION_SEND_ALL");
                } else {
                    Logger.info("qrv", "EDITOR_ACTIVITY_ACTION_EDIT");
                }
                Bundle bundle = intent.getExtras();
                // Get the file URI, it may be a single URI or a list of URIs.
                if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {

                    try {
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                            Logger.info("qrv", "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                            imageUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                        } else {
                            Logger.info("qrv", "EDITOR_ACTIVITY_ACTION_SEND");
                            Uri imageUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                            if (imageUri != null) {
                                imageUris.add(imageUri);
                            }
                        }
                        if (imageUris == null || imageUris.size() == 0) {
                            return exitIfNeeded();
                        }

                        String workPath = AppConfig.getWorkDir(3);
                        String projectName = AppConfig.getTempDir();
                        File file = new File(workPath);
                        if (!file.exists()) {
                            //如果文件夹不存在，则创建新的的文件夹
                            file.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(workPath, projectName);

                        for (Uri uri : imageUris) {

                            // Get the absolute path of the file
                            String path = UriPathResolver.getPathFromUri(appContext, uri);
                            Logger.info("EditorActivity", "sendPath-->" + path);
                            if (path == null) {
                                Logger.error("EditorActivity", "intent.getDataString is null!222");
                                if (uri.toString()
                                        .contains("file://")) {
                                    path = uri.getPath();
                                }
                                if (path == null) {
                                    continue;
                                }
                            }
                            boolean rejected = UriPathResolver.isPathBlocked(appContext, path, false);
                            if (rejected) {
                                return exitIfNeeded();
                            }

                            int addState =
                                    mediaDatabase.addClip(path, loadType, true);
                            switch (addState) {
                                case 0:
                                    // Successfully added
                                    break;
                                case 1:
                                    // Error, the file is too large
                                    ToastUtil.show(R.string.too_big_video);
                                    break;
                                case 2:
                                    // Not a supported format
                                    ToastUtil.show(R.string.unregnizeformat);
                                    Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 3:
                                    // Unknown file format
                                    ToastUtil.show(R.string.unregnizeformat);
                                    Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 4:
                                    //Exceeds the maximum allowed
                                    ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    // Load image error
                                    if ("image".equals(loadType)) {
                                        ToastUtil.show(R.string.add_video_format, -1, 1);
                                    }
                                    else if ("video".equals(loadType)) {
                                        ToastUtil.show(R.string.add_video_format, -1, 1);
                                    }
                                    break;
                                case 6:
                                    showPurchase4kDialog();
                                    return false;
                                default:
                                    break;
                            }
                        }

                        return mediaDatabase.getClipArray().size() > 0 ? true : exitIfNeeded();
                    } catch (Exception e) {
                        Logger.error("EditorActivity", e.toString());
                    }
                } else if ((bundle == null || !bundle.containsKey(Intent.EXTRA_TEXT))
                        && intent.getData() != null && intent.getData().getPath() != null) {
                    String path = UriPathResolver.getPathFromUri(appContext,
                            intent.getData());
                    if (path == null) {
                        return exitIfNeeded();
                    }

                    String workPath = AppConfig.getWorkDir(3);
                    String projectName = AppConfig.getTempDir();
                    File file = new File(workPath);
                    if (!file.exists()) {
                        //如果文件夹不存在，则创建新的的文件夹
                        file.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(workPath, projectName);
                    boolean rejected = UriPathResolver.isPathBlocked(appContext, path, false);
                    if (rejected) {
                        return exitIfNeeded();
                    }

                    int addState =
                            mediaDatabase.addClip(path, loadType, true);
                    switch (addState) {
                        case 0:
                            // Successfully added
                            return true;
                        case 1:
                            // Error, the file is too large
                            ToastUtil.show(R.string.too_big_video);
                            return exitIfNeeded();
                        case 2:
                            // Not a supported format
                            ToastUtil.show(R.string.unregnizeformat);
                            Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return exitIfNeeded();
                        case 3:
                            // Unknown file format
                            ToastUtil.show(R.string.unregnizeformat);
                            Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return exitIfNeeded();
                        case 4:
                            //Exceeds the maximum allowed
                            ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                            return exitIfNeeded();
                        case 5:
                            // Load image error
                            if ("image".equals(loadType)) {
                                ToastUtil.show(R.string.add_video_format, -1, 1);
                            }
                            else if ("video".equals(loadType)) {
                                ToastUtil.show(R.string.add_video_format, -1, 1);
                            }
                            return exitIfNeeded();
                        case 6:
                            showPurchase4kDialog();
                            return false;
                        default:
                            break;
                    }

                }

            } else if (action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                String path;
                if (uri == null) {
                    return exitIfNeeded();
                }
                Logger.info("qrv", "EDITOR_ACTIVITY_ACTION_VIEW");
                path = UriPathResolver.getPathFromUri(appContext, uri);
                if (path == null) {
                    Logger.error("EditorActivity", "intent.getDataString is null!222");
                    if (path == null && uri.toString().contains("file://")) {
                        path = uri.getPath();
                    }
                    if (path == null) {
                        return exitIfNeeded();
                    }
                }

                String workPath = AppConfig.getWorkDir(3);
                String projectName = AppConfig.getTempDir();

                File file = new File(workPath);
                if (!file.exists()) {
                    //如果文件夹不存在，则创建新的的文件夹
                    file.mkdirs();
                }
                mediaDatabase = new MediaDatabase(workPath, projectName);

                boolean rejected = UriPathResolver.isPathBlocked(appContext, path, false);
                if (rejected) {
                    return exitIfNeeded();
                }

                int addState =
                        mediaDatabase.addClip(path, loadType, true);
                switch (addState) {
                    case 0:
                        // Successfully added
                        return true;
                    case 1:
                        // Error, the file is too large
                        ToastUtil.show(R.string.too_big_video);
                        return exitIfNeeded();
                    case 2:
                        // Not a supported format
                        ToastUtil.show(R.string.unregnizeformat);
                        Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return exitIfNeeded();
                    case 3:
                        // Unknown file format
                        ToastUtil.show(R.string.unregnizeformat);
                        Logger.info("qrv", "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return exitIfNeeded();
                    case 4:
                        //Exceeds the maximum allowed
                        ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                        return exitIfNeeded();
                    case 5:
                        // Load image error
                        if ("image".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format, -1, 1);
                        }
                        else if ("video".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format, -1, 1);
                        }
                        return exitIfNeeded();
                    case 6:
                        showPurchase4kDialog();
                        return false;
                    default:
                        break;
                }
            }
            // Nothing usable came with the intent
            ToastUtil.show(getResources().getString(R.string.unvailable_video), -1, 1);
            proceed = exitIfNeeded();
        }
        return proceed;
    }

    /**
     * This always returns false, and the checkActivity call is its only effect.
     */
    private boolean exitIfNeeded() {
        VideoEditorApplication.checkActivity(this);
        return false;
    }

    /*Volume related*/
    private void initVolumeControls() {
        infoLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                JSONObject args = new JSONObject();
                try {
                    args.put("百分百", musicVolume + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.event("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                // The draft is saved once, when the drag ends, rather than on each progress step.
                saveMediaDatabase();
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // The bar holds the video share and music gets the rest. For example, progress 30
                // gives 30% video and musicVolume 70.
                musicVolume = 100 - arg1;

                // The bar never stays at 100; it is moved back to 99
                if (arg1 == 100) {
                    volumeSeekBar.setProgress(arg1 - 1);
                } else {
                    videoVolumeText.setText(arg1 + "%");
                    musicVolumeText.setText(musicVolume + "%");
                    if (FxConfig.segmentVolumeMode) {
                        // Only the sound playing at the current position takes the new volume
                        ArrayList<SoundEntity> nbreakCaptions = mediaDatabase.getSoundList();
                        if (nbreakCaptions != null) {
                            if (player != null) {
                                int nRet = 0;
                                final int count = nbreakCaptions.size();
                                SoundEntity sound;
                                for (; nRet < count; nRet++) {
                                    sound = nbreakCaptions.get(nRet);
                                    // The player time is in seconds and the sound bounds are in
                                    // milliseconds, so 12.5 s becomes 12500. Both bounds are
                                    // inclusive.
                                    int duration = (int) (player.getRenderTime() * 1000);
                                    if (sound != null && sound.gVideoStartTime <= duration && sound.gVideoEndTime >= duration) {
                                        sound.musicset_video = arg1;
                                        // Only the first sound that covers the current position is
                                        // changed, even if sounds overlap.
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        ArrayList<SoundEntity> nbreakCaptions = mediaDatabase.getSoundList();
                        int nRet = 0;
                        int count = nbreakCaptions != null ? nbreakCaptions.size() : 0;
                        SoundEntity sound;
                        for (nRet = 0; nRet < count; nRet++) {
                            sound = nbreakCaptions.get(nRet);
                            if (sound != null) {
                                sound.musicset_video = arg1;
                            }
                        }
                        ArrayList<SoundEntity> voice = mediaDatabase.getVoiceList();
                        count = voice != null ? voice.size() : 0;
                        for (nRet = 0; nRet < count; nRet++) {
                            sound = voice.get(nRet);
                            if (sound != null) {
                                sound.musicset_video = arg1;
                            }
                        }
                    }
                    if (audioClipService != null) {
                        // The service takes a 0.0–1.0 gain, so musicVolume 70 becomes 0.7 for both
                        // channels.
                        audioClipService.setVolume((float) musicVolume / 100.0f, (float) musicVolume / 100.0f);
                    }
                    // The toast appears only when the user drags to zero, not when the code calls
                    // setProgress.
                    if (arg2 && arg1 == 0) {
                        Logger.event("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                        ToastUtil.show(R.string.video_mute_tip);
                    }

                    // Message 44 is posted on every accepted change, so uiHandler sees every step
                    // of a drag.
                    Message msg = new Message();
                    msg.what = 44;
                    uiHandler.sendMessage(msg);

                }
            }
        });
    }

    private void showVolumeInfo(SoundEntity entity) {
        if (entity != null) {
            infoLayout.setVisibility(View.VISIBLE);
            // If the value changes, this runs onProgressChanged above with fromUser false. That
            // writes the value back into the sound list and posts message 44.
            volumeSeekBar.setProgress(entity.musicset_video);
            videoVolumeText.setText(entity.musicset_video + "%");
            musicVolumeText.setText((100 - entity.musicset_video) + "%");
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(final AdapterView<?> parent, final View convertView, final int position, final long id) {
        if (player == null || previewController == null) {
            return;
        }
        VideoEditorApplication.getInstance();
        if (VideoEditorApplication.isBusy()) {
            return;
        }

        // Clicks are swallowed while switching is locked
        if (clickLocked) {
            // Counting from the last accepted click, the fourth swallowed click clears the lock
            // and is still dropped. The fifth click goes through.
            if (clickCount > 2) {
                clickLocked = false;
            }
            clickCount++;
            return;
        }
        clickCount = 0;

        // The first item opens the theme download page
        if (position == 0) {
            // The tip flag is set once, and the list is redrawn so it picks up the new flag.
            if (!SettingsUtil.isThemeStoreOpened(appContext)) {
                SettingsUtil.setThemeStoreOpened(appContext, true);
                themeAdapter.notifyDataSetChanged();
            }
            isExporting = true;
            Bundle args = new Bundle();
            args.putInt("categoryIndex", 0);
            args.putString("categoryTitle", getString(R.string.material_category_theme));
            args.putBoolean("is_from_edit_page", true);
            args.putInt("category_type", 1);
            // The material page is opened with request code 14.
            MaterialCategoryActivity.open(this, args, 14);

            Logger.event("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
        } else {
            // Once this is cleared, the check below depends only on whether the clicked theme id
            // is the current one.
            if (isSoundLoaded) {
                isSoundLoaded = false;
            }
            final EffectListAdapter.ViewHolder holder = (EffectListAdapter.ViewHolder) convertView.getTag();
            Object themeIdObj = holder.iconView.getTag();
            if (null == themeIdObj) {
                return;
            }
            final MaterialItem item = (MaterialItem) themeIdObj;
            final int themeId = item.id;

            // Items of type 1 are ignored here.
            if (item.type == 1) {
                return;
            }

            if (FxResources.getThemeInfo(themeId, 1).intValue() != 0) {
                Logger.event("cxs", this, FxResources.getMaterialEventName(themeId, 3));
            } else {
                Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
            }

            //statistics
            JSONObject args = new JSONObject();
            try {
                args.put("主题", item.name);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Clicking the theme that is already applied does not reload it. With hasSpecialU3dEffect set,
            // playback pauses and the title dialog opens. Otherwise a paused preview resumes.
            if (!isSoundLoaded && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {
                if (hasSpecialU3dEffect) {
                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }

                    editThemeTitle();
                } else {
                    if (!player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                }
            } else {
                hasSpecialU3dEffect = false;
                themeAdapter.setHasSpecialU3dEffect(hasSpecialU3dEffect);
                themeAdapter.setSelectedThemeId(themeId);
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(this);
                }
                showLoadingDialog();
                // The theme is loaded off the UI thread, and mediaDatabase is changed from this
                // thread. The screen is updated only through uiHandler messages 45 and 47.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mediaDatabase.titleEntity = null;

                        FxThemeEntity entity = FxResources.loadThemeEntity(themeId, position);
                        // has3DTheme is true only when loadType is exactly "image".
                        boolean has3DTheme = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(entity, true, has3DTheme, true);

                        // Position 1 applies the theme with no background.
                        if (position == 1) {
                            applyThemeBackground(null);
                        } else {
                            applyThemeBackground(entity);
                        }
                        mediaDatabase.setThemeU3dEntity(entity);

                        // The theme's own music is used unless other music has been set
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        // Theme music replaces the sound list only when the list is empty or holds
                        // just one theme track, and the new theme has a music config. Music the
                        // user picked is kept.
                        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && entity != null && !TextUtils.isEmpty(entity.musicConfig)) {
                            try {
                                // The video volume defaults to 50 and takes the old first track's
                                // value unless that track is camera audio. It is forced to 0 when
                                // videos are muted outside sound areas.
                                int videoVolume = 50;
                                if (soundList != null) {
                                    if (soundList.size() >= 1) {
                                        if (!soundList.get(0).isCamera) {
                                            videoVolume = soundList.get(0).musicset_video;
                                        }
                                    }
                                    // The list is cleared before the new track is added, so the
                                    // get(0) calls below reach the theme track.
                                    soundList.clear();
                                    mediaDatabase.upCameraClipAudio();
                                }

                                if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                    videoVolume = 0;
                                }

                                int totalDuration = mediaDatabase.getTotalDuration();

                                // A config wrapped in braces is JSON with a path relative to the
                                // theme folder plus localized names. Any other value is a key into
                                // the preload music map.
                                if (entity.musicConfig.startsWith("{") && entity.musicConfig.endsWith("}")) {
                                    try {
                                        JSONObject json = new JSONObject(entity.musicConfig);
                                        String path = entity.u3dThemePath + json.getString("path");
                                        if (new File(path).exists()) {
                                            String lang = DeviceInfo.getLanguageWithCountry();
                                            String lang2 = DeviceInfo.getLanguageCode();
                                            String musicName = "";
                                            // The name is looked up by full locale tag, then by
                                            // language, then by "en". If none is found, it stays
                                            // empty.
                                            if (!json.isNull(lang)) {
                                                musicName = json.getString(lang);
                                            } else if (!json.isNull(lang2)) {
                                                musicName = json.getString(lang2);
                                            } else if (!json.isNull("en")) {
                                                musicName = json.getString("en");
                                            }

                                            MediaPlayer create = null;

                                            int musicDuration = 0;
                                            try {
                                                // MediaPlayer.create returns null when it cannot
                                                // prepare the file. The NullPointerException then
                                                // lands in the catch, and the fallback below runs.
                                                create = MediaPlayer.create(appContext, Uri.parse(path));
                                                musicDuration = create.getDuration();
                                                create.release();
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                // Fall back to preparing a player on the file directly
                                                try {
                                                    create = new MediaPlayer();
                                                    create.setDataSource(path);
                                                    create.prepare();
                                                    musicDuration = create.getDuration();
                                                    create.release();
                                                } catch (Exception el) {
                                                    el.printStackTrace();
                                                }
                                            }

                                            // An unknown duration adds no theme music, and because
                                            // the list was already cleared, the project is left
                                            // with no sound.
                                            if (musicDuration > 0) {
                                                // The theme track covers the whole project, from 0
                                                // to totalDuration.
                                                mediaDatabase.addClipAudio(musicName, path, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                                                mediaDatabase.getSoundList().get(0).musicset_video = videoVolume;
                                                if (audioClipService != null) {
                                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Map musicInfo = (Map) VideoEditorApplication.getThemeMusicMap().get(entity.musicConfig);
                                    if (musicInfo != null) {
                                        String path = AppConfig.getMusicDir() + (String) musicInfo.get("fileName");
                                        if (new File(path).exists()) {
                                            // A non-numeric duration throws NumberFormatException,
                                            // which the outer catch absorbs, so no music is added.
                                            int musicDuration = Integer.valueOf((String) musicInfo.get("duration"));

                                            mediaDatabase.addClipAudio((String) musicInfo.get("musicName"), path, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = videoVolume;
                                            if (audioClipService != null) {
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (soundList != null && soundList.size() > 0) {
                            // A theme without music removes the previous theme track. A single
                            // track the user picked is stretched to the new total duration. Any
                            // other list gets camera audio added.
                            if (soundList.size() == 1 && soundList.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }

                        int newCanvasWidth = canvasWidth;
                        int newCanvasHeight = canvasHeight;
                        int[] screenSize = calculateGlSize();

                        // An unchanged size lets the preview restart in place
                        boolean isForceUpdate = false;
                        // If indices 1 and 2 of the new GL size match the current modes, the
                        // preview can restart in place. Otherwise it must be rebuilt, which is
                        // done through message 45.
                        if (canvasWidth == screenSize[1] && canvasHeight == screenSize[2]) {
                            isForceUpdate = false;
                        } else {
                            isForceUpdate = true;
                        }

                        if (!isForceUpdate) {
                            if (player.isPlaying()) {
                                player.pause();
                                player.pauseVideo();
                                pauseServices();
                            }
                            clipsChanged = true;
                            // Progress is reset before seeking to the first clip's trim start, and
                            // the seek is skipped when there are no clips.
                            player.setRenderTime(0f);
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                                player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                            }
                            uiHandler.sendEmptyMessage(47);
                            // Both branches save the draft after the theme and music have been
                            // written into mediaDatabase.
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        } else {
                            isHolding = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        }
                    }
                }).start();
            }
        }
    }

    private void onMusicItemClick(final AdapterView<?> parent, final View convertView, final int position, final long id) {

        if (player == null || previewController == null) {
            return;
        }

        // clickEventNames needs an entry for every position in the music list.
        Logger.event("cxs", this, clickEventNames[position]);

        if (position == 0) {
            if (!SettingsUtil.isMusicTipShown(appContext)) {
                SettingsUtil.setMusicTipShown(appContext, true);
                musicAdapter.notifyDataSetChanged();
            }
            hasChanges = true;
            // Opening local music turns off the default sound for the rest of the app, because
            // this field is static.
            allowDefaultSound = false;
            showVolumeInfo((SoundEntity) null);
            Intent intent = new Intent(appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            // The whole project is passed in the intent. The result comes back with request code
            // 12.
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);
            return;
        }

        musicAdapter.setSelectedPosition(position);
        // An empty entry means no preload file, so the list is only cleared and no new sound is
        // added.
        String musicPath = emptyStrings[position];

        // The sound list is emptied before every pick, so at most one preset track remains.
        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            mediaDatabase.upCameraClipAudio();
        }

        if (!"".equals(musicPath)) {
            musicPath = AppConfig.getMusicDir() + musicPath;
            // If the file cannot be prepared, create returns null and no sound is added.
            MediaPlayer create = MediaPlayer.create(this, Uri.parse(musicPath));
            if (create != null) {
                // Zero is treated as unset and becomes 50, so a saved volume of 0 is not kept
                // here.
                if (defaultVolume == 0) {
                    defaultVolume = 50;
                }

                SoundEntity newEntity = SoundEntity.createSoundEntity(emptyStrings[position], musicPath, 0, 0, create.getDuration(), create.getDuration(), true, defaultVolume);
                create.release();
                // The renderer duration is in seconds, and the track's end time is in
                // milliseconds.
                int duration = (int) (previewController.getRenderData().getTotalDuration() * 1000);
                newEntity.gVideoStartTime = 0;
                newEntity.gVideoEndTime = duration;
                newEntity.index = position;
                mediaDatabase.addSoundEntity(newEntity);
            }
        }

        if (previewController != null) {
            previewController.updateMediaDatabase(mediaDatabase);
        }

        if (audioClipService != null) {
            audioClipService.setSoundList(mediaDatabase.getSoundList());
        }

        // The volume bar follows the first sound in the list and is hidden when the list is empty.
        if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
            showVolumeInfo(mediaDatabase.getSoundList().get(0));
        } else {
            showVolumeInfo((SoundEntity) null);
        }

        if (player.isPlaying()) {
            player.pause();
            player.pauseVideo();
            pauseServices();
        }

        player.setRenderTime(0f);
        // This requires at least one clip, because getClip(0) is called without a size check.
        player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
        clipsChanged = true;
        togglePlayback(player.isPlaying(), false);
        saveMediaDatabase();

    }

    /**
     * Runs the toolbox tool at position in the layout chosen by editMode. parent and id are not
     * read.
     */
    private void handleToolSelection(AdapterView<?> parent, final View view, final int position, long id) {
        // Every launch below reads the render time from player and the clip index from
        // previewController, so no tool runs until both exist.
        if (player == null || previewController == null) {
            return;
        }
        // While locked, swallow a few clicks before unlocking again
        if (clickLocked) {
            // With clickCount at 0 when the lock starts, clicks 1 to 3 only raise the count. Click
            // 4 clears the lock as the count goes from 3 to 4, yet it is still swallowed, and
            // click 5 runs normally. Clicks that arrive while player or previewController is null
            // return above and are never counted.
            if (clickCount > 2) {
                clickLocked = false;
            }
            clickCount++;
            return;
        }
        // A handled click resets the counter, so the next lock starts counting from 0 again.
        clickCount = 0;
        // The highlight moves before the switch. It therefore changes even when the chosen case
        // opens nothing, such as an unhandled position or a clip rejected for speed or reverse.
        mediaAdapter.setSelectedPosition(position);
        try {
            JSONObject jsonObject = new JSONObject();
            // editMode picks between two toolbox layouts that map positions to different tools.
            // For example, position 2 is speed here but zoom in the other layout, and position 8
            // has no case here, so it falls to default. editMode must be non-null before any
            // click, or equals throws.
            if (editMode.equals("SLOWMOTIONTYPE")) {
                switch (position) {
                    case 0:
                        // Position 0 in either layout opens the settings dialog without marking
                        // changes or clearing allowDefaultSound.
                        showVideoSettingsDialog();
                        break;

                    case 1: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole MediaDatabase goes under serializableImgData and is merged
                        // into the intent by putExtras below, so MediaDatabase must remain
                        // Serializable.
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once, so editorRenderTime and editorClipIndex
                        // describe the same moment of playback.
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        // clip_edit_type is the only extra that differs between the
                        // EditorClipActivity launches. The values passed are TIME, SPEED, REVERSE,
                        // ZOOM and ROTATE, and each appears in both layouts.
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        // Request code 10 is shared by the EditorClipActivity, filter and
                        // transition screens. The text, sticker and voice screens use 2.
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 2: {
                        currentClip = mediaDatabase.getCurrentClip();
                        // Clips with mediaType 1 get the picture tip toast and open nothing, so
                        // hasChanges and allowDefaultSound are left as they were. getCurrentClip
                        // must return a non-null clip here.
                        if (currentClip.mediaType == 1) {
                            ToastUtil.show(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 3: {
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ToastUtil.show(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 11");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 4: {
                        // Music only opens a popup. The chosen item is handled by this activity's
                        // onMenuItemClick, and hasChanges and allowDefaultSound are left
                        // unchanged.
                        jsonObject.put("功能", "配乐");
                        PopupMenu pop = new PopupMenu(this, view);
                        pop.getMenuInflater().inflate(com.calretor.videoeditor.R.menu.music_menu, pop.getMenu());
                        pop.setOnMenuItemClickListener(this);
                        pop.show();
                        break;
                    }

                    case 5: {
                        jsonObject.put("功能", "字幕");
                        Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        Logger.debug("cxs", "toolbox_text");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        break;
                    }

                    case 6: {
                        jsonObject.put("功能", "片段编辑");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 7: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 9: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigFilterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 10: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTransActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 11: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Logger.debug("EditorActivity", "entry record activity");
                        Intent intent = new Intent(appContext, ConfigVoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        // The voice screen is started with both music set levels at 50.
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        if (player != null) {
                            // The playback state is set only after the voice screen has been
                            // requested.
                            player.setPlayerState(1);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                switch (position) {
                    case 0: {
                        Bundle eventBundle = new Bundle();
                        // Only the layout that is not SLOWMOTIONTYPE logs Firebase events. Each
                        // event carries an empty bundle, so the event name alone tells the tools
                        // apart.
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_RESOLUTION", eventBundle);
                        showVideoSettingsDialog();
                        break;
                    }

                    case 1: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_DURATION", eventBundle);
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 2: {
                        jsonObject.put("功能", "片段编辑");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ZOOM", eventBundle);
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 3: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ROTATE", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 4: {
                        PopupMenu popupMenu = new PopupMenu(this, view);
                        popupMenu.getMenuInflater().inflate(com.calretor.videoeditor.R.menu.music_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(this);
                        popupMenu.show();
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_MUSIC", eventBundle);
                        break;
                    }

                    case 5: {
                        jsonObject.put("功能", "字幕");
                        Logger.event("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        Logger.debug("cxs", "toolbox_text");
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_SUBTITLE", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        break;
                    }

                    case 6: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_PIP", eventBundle);
                        jsonObject.put("功能", "表情");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Logger.debug("cxs", "toolbox_sticker");
                        Intent intent = new Intent(appContext, ConfigStickerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        break;
                    }

                    case 7: {
                        hasChanges = true;
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_FILTER", eventBundle);
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigFilterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 8: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_TRANSITION", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTransActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 9: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_VIDEOSPEED", eventBundle);
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ToastUtil.show(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 10: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_REVERSE", eventBundle);
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ToastUtil.show(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 22");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 11: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_AUDIORECORD", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Logger.debug("EditorActivity", "entry record activity");
                        Intent intent = new Intent(appContext, ConfigVoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        if (player != null) {
                            player.setPlayerState(1);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method binds the editor views and their listeners. handler, appContext and loadType
     * must already be set, because they are read here. Screen metrics are read first, since the
     * editor height and the indicator width depend on them.
     */
    public void initViews() {
        Logger.event("TimeTag", "EditorActivity.init() begin");
        getTransparencyBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight =dm.heightPixels;
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        canExport = false;
        invalidateOptionsMenu();
        // The export option starts off and is turned on 2000 ms later. invalidateOptionsMenu is
        // called both times so the menu reads canExport again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExport = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        this.controlsLayout = (RelativeLayout) this.findViewById(R.id.fm_float_container);
        //底部按钮
        bottomBar = (LinearLayout) this.findViewById(R.id.editor_toolbox_container);

        //底部列表
        themeList = (HorizontalListView) this.findViewById(R.id.ln_editor_theme);
        bottomList = (HorizontalListView) this.findViewById(R.id.ln_editor_fx);
        clipListView = (HorizontalListView) this.findViewById(R.id.ln_editor_music);
        advanceList = (HorizontalListView) this.findViewById(R.id.ln_editor_advance);


        initMusicViews();
        initSettingsViews();
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onThemeItemClick(parent, view, position, id);
            }
        });
        bottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Effect clicks are ignored until a player exists and while clickLocked is
                    // set.
                    if(player == null||clickLocked)return;
                bottomListAdapter.setSelectedPosition(position);
                Logger.event("cxs", EditorActivity.this, FxResources.getEffectLabel
                        (FxResources.getFilterId(position),3));
                applyFxMode(position, FxResources.EffectMode.SET_ALL_SELECT_VALUES, false, true);
            }
        });
        //音乐列表
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMusicItemClick(parent, view, position, id);
            }
        });
        advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleToolSelection(parent, view, position, id);
            }
        });
        logoView = (ImageView) this.findViewById(R.id.editor_nav_indicator);
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        //获取指示器layoutpams
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) logoView
                .getLayoutParams();
        //把整个屏幕的4分之一作为指示器的宽度
        int dimension = mScreenWidth / 4;
        mLayoutParams.width = dimension;
        logoView.setLayoutParams(mLayoutParams);

        toolboxGroup=(RadioGroup)this.findViewById(R.id.toolbox_group);
        radioFirst=(RadioButton)this.findViewById(R.id.toolbox_theme);
        presetMusicRadio=(RadioButton)this.findViewById(R.id.toolbox_preset_music);
        radioFourth=(RadioButton)this.findViewById(R.id.toolbox_setting);
        editRadio=(RadioButton)this.findViewById(R.id.toolbox_edit);

        // The theme tab starts highlighted. This matches the indicator's starting tab, position 0.
        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        radioFirst.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));

        toolboxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int position=0;
                // Every tab change clears playStateFlag, whichever tab is chosen.
                playStateFlag = false;
                switch (checkedId) {
                    case R.id.toolbox_edit:
                        position=2;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        selectTab(3, true);
                        Logger.event("cxs", "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    case R.id.toolbox_preset_music:
                        position=1;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab(2, true);
                        break;
                    case R.id.toolbox_setting:
                        position=3;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab(8, true);
                        break;
                    case R.id.toolbox_theme:
                        position=0;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab(0, true);
                        Logger.event("cxs", "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    default:
                        break;
                }

                menuIndex = position;

                // position starts at 0, so a checked id that matches no case moves the indicator
                // to the first child. menuIndex is the child index inside toolboxGroup and is not
                // the value passed to selectTab2, for example setting maps to child 3 but tab 8.
                if(menuIndex!= -1) {
                    // The slide starts at activeIndex, the left x of the last chosen tab, and ends
                    // at the new tab's left x. setFillAfter keeps the indicator there once the
                    // animation ends. Storing the new left x afterwards makes the next slide start
                    // from this spot.
                    TranslateAnimation anim = new TranslateAnimation(activeIndex, toolboxGroup.getChildAt(menuIndex).getLeft(), 0, 0);
                    //控制动画的点
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    //设置时长
                    anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                    anim.setFillAfter(true);
                    logoView.startAnimation(anim);
                    activeIndex = toolboxGroup.getChildAt(menuIndex).getLeft();
                }
            }
        });
        playerContainer = (RelativeLayout) this
                .findViewById(R.id.rl_fx_openglview);
        flagC=true;
        editorContainer = (RelativeLayout) this.findViewById(R.id.fm_editor);
        // -1 is MATCH_PARENT. Using screenWidth as the height makes the editor area square, for
        // example 1080 x 1080. This needs screenWidth to be set first, as is done at the top of
        // this method.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                EditorActivity.screenWidth);
        editorContainer.setLayoutParams(params);
        editorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the editor area acts only while playing. It shows the play button and
                // disables it for delay_response_time, then toggles playback.
                if (player != null && player.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                    togglePlayback(player.isPlaying(), true);
                }
            }
        });
        controlLayout = (RelativeLayout) this.findViewById(R.id.rl_seekbar);
        currentTimeText = (TextView) this.findViewById(R.id.tx_bar_1);
        endTimeLabel = (TextView) this.findViewById(R.id.tx_bar_2);
        progressSeekBar = (MSeekbarNew) this.findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarListener() {

            @Override
            public void onStopTrackingTouch(float value) {
                // Seek events go to uiHandler as message 5, with the float position in obj. The
                // "state" value is 1 when a drag ends and 2 while the value changes.
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                b.putInt("state", 1);
                msg.setData(b);
                msg.obj = value;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(float value) {
                // isMuted is set on every drag start once a player exists. isLooping records only
                // that playback was running when the drag began, and that playback is then paused
                // and flushed.
                if(player != null){
                        isMuted = true;
                    if(player.isPlaying()){
                        isLooping = true;
                        player.pause();
                        player.flush();
                        pauseServices();
                    }
                }
            }

            @Override
            public void onProgressChanged(float value) {
                Logger.event("cxs", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                b.putInt("state", 2);
                msg.setData(b);
                msg.obj = value;
                uiHandler.sendMessage(msg);
            }
        });

        muteButton = (Button) this.findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        backgroundButton = (Button) this.findViewById(R.id.bt_video_fullscreen);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player != null) {
                    // While clickLocked is set, clicks are only counted. Counting from 0, the
                    // fourth locked click sees clickCount 3, which is over 2, and clears the lock,
                    // but that click still returns. Only the fifth click opens the preview and
                    // resets the count to 0.
                    if(clickLocked){
                        if(clickCount>2){
                            clickLocked = false;
                        }
                        clickCount++;
                        return;
                    }
                    clickCount = 0;
                    Logger.event("cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                    hasChanges = true;
                    final Intent previewIntent = new Intent(EditorActivity.this,
                            EditorPreviewActivity.class);
                    // The preview gets the current render time and the clip index at that time. It
                    // is started for a result with request code 15.
                    float effectTime_pre = player.getRenderTime();
                    previewIntent.putExtra("editorRenderTime", effectTime_pre);
                    previewIntent.putExtra("editorClipIndex",
                            previewController.getClipIndexByTime(effectTime_pre));
                    previewIntent.putExtra("serializableImgData", mediaDatabase);
                    previewIntent.putExtra("glWidthEditor", glWidth);
                    previewIntent.putExtra("glHeightEditor", glHeight);
                    if (player != null){
                        previewIntent.putExtra("isPlaying", player.isPlaying());
                    }else{
                        previewIntent.putExtra("isPlaying", false);
                    }
                    startActivityForResult(previewIntent, 15);
                }
            }
        });
        batchEditButton   = (Button) this.findViewById(R.id.bt_time_batch_editor);

        if( loadType!= null && loadType.equals("image")) {
            batchEditButton.setVisibility(View.VISIBLE);
            // The batch duration listener is registered only when loadType is "image".
            batchEditButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (player != null) {
                        Logger.event("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }

                        showDurationBatchDialog();
                    }
                }
            });
        }
        batchEditButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (player != null) {
                    Logger.event("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");

                    // The button stays disabled for 1000 ms, so repeated taps cannot toggle mute
                    // again before then.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);
                    // The tip can appear only when the button is not yet selected and SettingsUtil
                    // allows it. The delayed popup is dropped if the activity is finishing or
                    // activeFlag is off by then.
                    if(!muteButton.isSelected()){
                        if(SettingsUtil.shouldShowMuteTip(EditorActivity.this)){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(isFinishing() || !activeFlag){
                                        return;
                                    }
                                    else {
                                        PopupTips.showTip(EditorActivity.this, muteButton, R.string.click_to_video_mute,
                                                0, 10, 3);
                                    }
                                }
                            }, getResources().getInteger(R.integer.popup_delay_time));
                        }
                    }
                    // Playback is paused and flushed before the volume and sound lists change. It
                    // is restored only after the save below has finished.
                    if (player.isPlaying()) {
                        player.pause();
                        player.flush();
                        pauseServices();
                    }
                    player.setVolume(0.0f);
                    player.refresh();
                    // defaultVolume is taken from the first entry only when it is nonzero, so a
                    // zero first entry keeps the earlier value. Muting writes 0 to every entry,
                    // and unmuting writes defaultVolume back to every entry.
                    ArrayList<SoundEntity> musics = mediaDatabase.getSoundList();
                    if(musics != null && musics.size() > 0) {
                        SoundEntity en = musics.get(0);
                        if (en.musicset_video != 0) {
                            defaultVolume = en.musicset_video;
                        }

                        for (int i = 0; i < musics.size(); i++) {
                            SoundEntity ss = musics.get(i);
                            if (!muteButton.isSelected()) {
                                ss.musicset_video = 0;
                            } else {
                                ss.musicset_video = defaultVolume;
                            }
                        }
                    }
                    // The voice list runs after the music loop has finished. With a music first
                    // entry of 80 and a voice first entry of 50, the music entries get 80 and the
                    // voice entries get 50, and defaultVolume is left at 50.
                    List<SoundEntity> videos = mediaDatabase.getVoiceList();
                    if(videos != null && videos.size() > 0) {
                        SoundEntity en = videos.get(0);
                        if (en.musicset_video != 0) {
                            defaultVolume = en.musicset_video;
                        }
                        for (int i = 0; i < videos.size(); i++) {
                            SoundEntity ss = videos.get(i);
                            if (!muteButton.isSelected()) {
                                ss.musicset_video = 0;
                            } else {
                                ss.musicset_video = defaultVolume;
                            }
                        }
                    }
                    // The loops above and this flag all read the selection state before
                    // updateMuteButton is called. This flag is the new state: true when the button
                    // was not selected on entry.
                    boolean volume = !muteButton.isSelected();
                    updateMuteState(volume, true);
                    // Saving the database runs on a background thread. togglePlayback then runs on
                    // the UI thread only after the save has returned.
                    new AsyncTask<Void, Void, Void>(){

                        @Override
                        protected Void doInBackground(
                                Void... params) {
                            previewController.updateMediaDatabase(mediaDatabase);
                            return null;
                        }
                        protected void onPostExecute(Void result) {
                            togglePlayback(player.isPlaying(), false);
                        };
                    }.execute();
                }
            }
        });
        playButton = (Button) this.findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (player != null) {
                    clipsChanged = false;
                    playStateFlag=false;
                    // The play button hides itself and stays disabled for delay_response_time.
                    // This stops a second tap from toggling playback again at once.
                    playButton.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                    togglePlayback(player.isPlaying(), true);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });
        deleteButton=(Button)this.findViewById(R.id.bt_watermark);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (VideoEditorApplication.isChinaVersion()) {
                    Logger.event("cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    Logger.event("cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (player != null) {
                    // This branch runs only when playback is active. It shows the play button and
                    // calls startPlayback and pauseServices before the dialog opens.
                    if (player.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        startPlayback();
                        pauseServices();
                    }

                    View.OnClickListener shareClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.event("cxs", "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                        }
                    };

                    // The dialog is built once with appContext and kept. Later clicks show the
                    // same instance again.
                    if(loadingDialog2 == null) {
                        loadingDialog2 = DialogUtils.showWeixinShareDialog(appContext, shareClickListener,-1000002);
                    }

                    if(DialogUtils.isAdShowing) {
                        Logger.event("cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                    }
                    loadingDialog2.show();
                }
            }
        });




        initVolumeControls();
        Logger.event("TimeTag", "EditorActivity.init() end");
    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The export item is enabled or disabled to match canExport each time the menu is
        // prepared.
        if (canExport) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_draft_save) {
            Logger.info("cxs", "CLICK_EDITOR_DRAFTSAVED");
        } else if (id == R.id.action_export) {
            Logger.event("PPPPP", this, "action_export");
            // Playback is paused and the database saved before the export dialog opens, so the
            // dialog works on the saved state. Export quality defaults to 0 when no setting
            // exists.
            if (player != null && mediaDatabase != null && !isClickTooFast()) {
                if (player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
                Logger.event("PPPPP", this, "CLICK_EDITOR_SCREEN_EXPORT");
                if (mediaDatabase.hasAudio()) {
                    Logger.event("cxs", this, "EXPORT_HAD_AUDIO");
                }
                exportQuality = SettingsUtil.getExportQuality(appContext, 0);
                saveMediaDatabase();
                Logger.info("PPPPP", "REWARDED_VIDEO_ADS_TAG TEST");
                showExportDialog(1, null);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void refreshFilterSelection(int type) {
        // Falls back to the database's current clip and caches it in currentClip, so later calls
        // reuse that clip; with neither available nothing is selected.
        if ((currentClip == null) && ((currentClip = this.mediaDatabase
                .getCurrentClip()) == null)) {
            return;
        }
        if (this.bottomList.getVisibility() == 0) {
            System.out.println("filterId===>"
                    + this.currentClip.fxFilterEntity.filterId + "---"
                    + this.currentClip.fxFilterEntity.index);
            // getVisibility() returning 0 means View.VISIBLE, so the filter highlight is only
            // synced while the filter list is on screen.
            this.bottomListAdapter
                    .setSelectedPosition(this.currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Decoded at most once and kept in a static field. Returns null while transparency is off and
     * nothing has been cached.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.useTransparency && cachedBitmap == null) {
            cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.video_transparency);
        }
        return cachedBitmap;
    }

    /**
     * isPlaying is the player's current state. true pauses through startPlayback(), which pauses
     * both video and sound despite its name; false starts playback. Nothing happens while
     * playbackLocked is set or the player or controller is missing.
     */
    public void togglePlayback(boolean isPlaying, boolean fromMenu) {
        Logger.info("VIDEOSHOW", "$$$ click play/pause button");
        if (player != null && previewController != null && !playbackLocked) {
            if (isPlaying) {
                playButton.setVisibility(View.VISIBLE);
                startPlayback();
            } else {
                playButton.setVisibility(View.GONE);
                player.play();
                // the sound start is skipped once after it was requested
                if (skipSoundOnce) {
                    skipSoundOnce = false;
                    soundSkipped = true;
                } else {
                    player.playSound();
                }
                // Clears any pending index so playback starts from the current position.
                if (player.getPendingIndex() != -1) {
                    player.setPendingIndex(-1);
                }
                // totalDuration is fetched lazily, only while it is still zero or negative.
                if (totalDuration <= 0.0F) {
                    totalDuration = previewController.getRenderData().getTotalDuration();
                }
                // Services resume only if more than 0.1 s remains. For example, with a total of
                // 10.0 a current time of 9.95 leaves them paused.
                if (player.getRenderTime() < totalDuration - 0.1F) {
                    startAllServices();
                }
            }
        }
    }

    /**
     * Hides every panel first, then shows at most one. When autoScroll is false, adapters are
     * still created and selections set, but the panel stays hidden.
     */
    private void selectTab(int index, boolean autoScroll) {
        final int TAB_BOX_KEY = 8;

        Log.e("PPPPP", "selectTab():type:" + index + ",isVisible:" + autoScroll);
        this.currentTabType = index;
        themeList.setVisibility(View.GONE);
        bottomList.setVisibility(View.GONE);
        clipListView.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        boxPanel.setVisibility(View.GONE);

        // The music panel only opens when requested. It shows just the first sound in the list;
        // any other tab passes null to showSoundEntity.
        if (index == 2 && autoScroll) {
            JSONObject musicData = new JSONObject();
            musicLayout.setVisibility(View.VISIBLE);
            if (mediaDatabase == null || mediaDatabase.getSoundList() == null
                    || mediaDatabase.getSoundList().size() <= 0) {

                addMusicLayout.setVisibility(View.VISIBLE);
                soundInfoLayout.setVisibility(View.GONE);
                soundDurationText.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);

                showVolumeInfo((SoundEntity) null);
            } else {
                addMusicLayout.setVisibility(View.GONE);
                soundInfoLayout.setVisibility(View.VISIBLE);
                soundDurationText.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);

                SoundEntity soundEntity = (SoundEntity) mediaDatabase.getSoundList().get(0);
                soundNameText.setText(soundEntity.name);

                soundDurationText.setText(
                        SystemUtility.getTimeMinSecFormt(soundEntity.duration));

                showVolumeInfo(soundEntity);
            }
        } else {
            showVolumeInfo((SoundEntity) null);
        }

        switch (index) {
            case 0: // theme panel
                if (themeAdapter == null) {
                    hasU3dEffectTheme();
                    themeAdapter = new EffectListAdapter(appContext,
                            buildTabItems(0), true, index);
                    themeAdapter.setHasSpecialU3dEffect(hasSpecialU3dEffect);
                    themeList.setAdapter(themeAdapter);
                }
                if (autoScroll) {
                    themeList.setVisibility(View.VISIBLE);
                }

                if (this.mediaDatabase.getFxThemeU3DEntity()
                        != null) {
                    int fxThemeId =
                            this.mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    // A positive U3D theme id selects by id. Otherwise position 1, the default
                    // theme, is highlighted.
                    if (fxThemeId > 0) {
                        themeAdapter
                                .setSelectedThemeId(fxThemeId);
                    } else {
                        themeAdapter
                                .setSelectedPosition(1);
                    }
                } else if (this.mediaDatabase.getTitleEntity()
                        != null
                        && this.mediaDatabase.getTitleEntity()
                        .fxThemeId == 1) {
                    themeAdapter
                            .setSelectedThemeId(1);
                } else {
                    themeAdapter
                            .setSelectedPosition(1);
                }

                break;

            case 1: // filter panel
                if (bottomListAdapter == null) {
                    bottomListAdapter = new EffectListAdapter(
                            appContext, buildTabItems(1), false, index);
                    bottomList.setAdapter(bottomListAdapter);
                }
                if (autoScroll) {
                    MediaClip mediaClipEntity =
                            mediaDatabase.getClip(0);
                    int newID = -1;
                    if (mediaClipEntity != null
                            && mediaClipEntity.fxFilterEntity != null) {
                        // A positive filterId is mapped to its list position via getFilterInfo(id,
                        // 0). Otherwise the stored index is used. Selection is -1 when clip 0 or
                        // its filter is missing.
                        if (mediaClipEntity.fxFilterEntity.filterId > 0) {
                            newID = FxResources
                                    .getFilterInfo
                                            (
                                                    mediaClipEntity
                                                            .fxFilterEntity.filterId,
                                                    0
                                            ).intValue();
                        } else {
                            newID = mediaClipEntity.fxFilterEntity.index;
                        }
                    }
                    bottomListAdapter.setSelectedPosition(newID);
                    bottomList.setVisibility(View.VISIBLE);
                }
                break;

            case 3: // toolbox panel
                if (mediaAdapter == null) {
                    mediaAdapter = new ToolboxSelector(appContext, buildTabItems(3),
                            clickListener, itemTouchListener);
                    mediaAdapter.setShowSelection(false);
                    advanceList.setAdapter(mediaAdapter);
                }
                if (autoScroll) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;

            // TAB_BOX_KEY is 8, so the box panel is reached with index 8, not 4.
            case TAB_BOX_KEY: // box panel
                if (autoScroll) {
                    boxPanel.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * These event types must match the cases handled in EditorEventListener. Each type rebuilds
     * the theme list.
     */
    private void registerEventListeners() {
        EventBus.getInstance().register(Integer.valueOf(6), playbackListener);
        EventBus.getInstance().register(Integer.valueOf(7), playbackListener);
        EventBus.getInstance().register(Integer.valueOf(8), playbackListener);
        EventBus.getInstance().register(Integer.valueOf(9), playbackListener);
    }

    private void unregisterEventListeners() {
        EventBus.getInstance().unregister(Integer.valueOf(6), playbackListener);
        EventBus.getInstance().unregister(Integer.valueOf(7), playbackListener);
        EventBus.getInstance().unregister(Integer.valueOf(8), playbackListener);
        EventBus.getInstance().unregister(Integer.valueOf(9), playbackListener);
    }

    private void refreshThemeAdapter() {
        Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + this.themeAdapter);
        // Does nothing until the theme tab has been opened once and its adapter exists.
        if (this.themeAdapter != null) {
            this.themeAdapter.setItems(buildTabItems(0));
            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                this.themeAdapter.setSelectedThemeId(this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (this.mediaDatabase.getTitleEntity() != null && this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
                this.themeAdapter.setSelectedThemeId(1);
            } else {
                this.themeAdapter.setSelectedPosition(1);
            }
        }
    }

    /**
     * Builds the item list for a tab. Tab 0 returns its own list early; the other tabs pair
     * iconArray and labelArray by index, so both arrays must be the same length.
     */
    private List<MaterialItem> buildTabItems(int tabType) {
        List<MaterialItem> itemList = new ArrayList<>();
        int[] iconArray = null;
        int[] labelArray = null;

        switch (tabType) {
            case 0: {
                // Theme list order: the "more" entry (id -2) at position 0, then the default theme
                // at position 1, then entries from the saved JSON list in JSON order, then the
                // local theme with id 1, then stored materials the JSON did not list. The
                // setSelection(1) calls depend on the default theme staying at position 1.
                MaterialItem downloadItem = new MaterialItem();
                downloadItem.iconRes = R.drawable.ic_theme_download;
                downloadItem.name = getResources().getString(R.string.editor_theme_more);
                downloadItem.id = -2;
                itemList.add(downloadItem);
                MaterialItem defaultItem = new MaterialItem();
                defaultItem.iconRes = FxResources.getThemeInfo(0, 1);
                defaultItem.name = getResources().getString(FxResources.getThemeInfo(0, 2).intValue());
                itemList.add(defaultItem);
                List<MaterialItem> tempList = new ArrayList<>();
                List<MaterialItem2> databaseList = VideoEditorApplication.getInstance().getDownloader().taskDao.listCompletedLocalByType(5);

                Map<Integer, MaterialItem> tempMap = new HashMap<>();
                ArrayList<MaterialItem2> newlyDownloadedList = new ArrayList<>();

                int size = databaseList.size();
                if (size > 0) {
                    for (MaterialItem2 item : databaseList) {
                        MaterialItem themeItem = new MaterialItem();
                        themeItem.id = item.getId();
                        themeItem.musicId = item.getMusicId();
                        themeItem.iconRes = 0;

                        // the icon path is a folder and must end with a separator
                        themeItem.iconPath = item.getSavePath();
                        if (!themeItem.iconPath.endsWith(File.separator)) {
                            themeItem.iconPath = themeItem.iconPath + File.separator;
                        }

                        themeItem.name = item.getMaterialName();
                        themeItem.verCode = item.getVerCode();
                        tempList.add(themeItem);
                        tempMap.put(themeItem.id, themeItem);
                        Logger.debug("DownMaterial", "material: " + item.getMaterialName() + " | inf.verCode: " + themeItem.verCode);
                    }

                }

                String jsonData = SettingsUtil.getThemeListJson(appContext);
                Map<Integer, Integer> localMap = new HashMap<>();

                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            int id = obj.getInt("id");

                            MaterialItem item = null;
                            // A material already in the database is reused, so it keeps its
                            // save-path icon rather than the JSON icon. JSON-only entries are
                            // marked source 1.
                            if (tempMap.containsKey(id)) {
                                item = tempMap.get(id);
                            } else {
                                item = new MaterialItem();
                                item.id = id;
                                item.musicId = obj.getInt("music_id");
                                item.iconRes = 0;
                                item.iconPath = obj.getString("material_icon");
                                item.name = obj.getString("material_name");
                                item.verCode = obj.getInt("ver_code");
                                item.source = 1;
                            }

                            // Entries marked source 1 are collected and handed to syncMaterials
                            // once the list is built.
                            if (item.source == 1) {
                                MaterialItem2 newItem = new MaterialItem2();
                                newItem.setId(item.id);
                                newItem.setMaterialName(item.name);
                                newItem.setMaterialIcon(item.iconPath);
                                newItem.setMaterialType(5);
                                newItem.setMusicId(item.musicId);
                                newlyDownloadedList.add(newItem);
                                item.setMaterial(newItem);
                            }

                            itemList.add(item);
                            // Records ids placed by the JSON list so the database loop below does
                            // not add them a second time.
                            localMap.put(item.id, item.id);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                MaterialItem localThemeItem = new MaterialItem();
                localThemeItem.id = 1;
                localThemeItem.iconRes = FxResources.getThemeInfo(1, 1);
                localThemeItem.name = getResources().getString(FxResources.getThemeInfo(1, 2).intValue());
                localThemeItem.source = 0;
                itemList.add(localThemeItem);
                if (size > 0) {
                    for (MaterialItem item : tempList) {
                        if (!localMap.containsKey(item.id)) {
                            itemList.add(item);
                        }
                    }
                    tempList.clear();
                }
                MaterialDownloadManager.updateDownloadStates(appContext, newlyDownloadedList);
                return itemList;
            }

            case 1:
                // The filter list has a fixed 31 entries. Position k holds the filter whose id is
                // getFilterId(k).
                iconArray = new int[31];
                labelArray = new int[31];
                for (int k = 0; k < iconArray.length; k++) {
                    int effectId = FxResources.getFilterId(k);

                    iconArray[k] = FxResources.getFilterInfo(effectId, 1);
                    labelArray[k] = FxResources.getFilterInfo(effectId, 2);
                }
                break;
            case 2:
                iconArray = iconResIds;
                labelArray = labelResIds;
                break;
            case 3:
                // The "SLOWMOTIONTYPE" edit mode gets the shorter toolbox menu; every other mode
                // gets the full one.
                if (editMode.equals("SLOWMOTIONTYPE")) {
                    iconArray = menuIconsShort;
                    labelArray = menuLabelsShort;
                } else {
                    iconArray = menuIconsFull;
                    labelArray = menuLabelsAll;
                }
                break;
            default:
                break;
        }
        for (int m = 0; m < iconArray.length; m++) {
            MaterialItem item = new MaterialItem();
            item.iconRes = iconArray[m];
            item.name = getResources().getString(labelArray[m]);
            itemList.add(item);
        }
        return itemList;
    }

    private void startPlayback() {
        player.pause();
        player.pauseSound();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    private void updateMuteState(boolean selected, boolean save) {
        // Does nothing unless the sound tool is enabled. The button state and the optional save
        // happen only then.
        if (VideoEditorApplication.soundToolEnabled) {
            mediaDatabase.getCurrentClip();
            if (selected) {
                muteButton.setSelected(true);
            } else {
                muteButton.setSelected(false);
            }
            if (save) {
                saveMediaDatabase();
            }
        }
    }

    /**
     * Requires at least one clip, because clip 0 is read directly.
     */
    private void startVideoExport() {
        Logger.info("PPPPP", "entryVideoExport 000");

        Tools.initialize();

        if (mediaDatabase.isVideosMute) {
            Logger.info("PPPPP", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            Logger.info("PPPPP", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }

        // Export continues only when a convert type is set, or when clip 0 has a nonzero
        // ffVideoRate or is reversed. Every other case just shows the export_info toast.
        if ((mediaDatabase.getConvertType() != -1)
                || (((MediaClip) mediaDatabase.getClipArray().get(0)).ffVideoRate != 0)
                || (((MediaClip) mediaDatabase.getClipArray().get(0)).isVideoReverse)) {
            // Closes an open ShareActivity before starting a new export.
            if (ShareActivity.instance != null && !ShareActivity.instance.isFinishing()) {
                ShareActivity.instance
                        .finish();
            }
            Logger.info("PPPPP", "entryVideoExport 111 skip fast export");

            EditorState.setExportMode(4);

            // oversize video check
            ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
            int clipTotal = mediaClips.size();
            boolean isOverSize = false;
            for (int i = 0; i < clipTotal; i++) {
                MediaClip mediaClipEntity = mediaClips.get(i);
                // Only video clips are checked. The pixel count is compared with maxWidth *
                // maxHeight, so rotation does not matter. For example, 3840*2160 = 8,294,400
                // exceeds a 1920*1080 limit of 2,073,600. The loop stops at the first oversize
                // clip.
                if (mediaClipEntity.mediaType == VideoEditData.VIDEO_TYPE) {
                    int videoPixels =
                            mediaClipEntity.getHeightReal()
                                    * mediaClipEntity.getWidthReal();

                    if (videoPixels > FxConfig.maxVideoHeight * FxConfig.maxVideoWidth) {
                        isOverSize = true;
                        HashMap<String, String> mobclickAgentMap =
                                new HashMap<String, String>();
                        mobclickAgentMap.put("videowh", mediaClipEntity.getWidthReal() + "*" + mediaClipEntity.getHeightReal());
                        mobclickAgentMap.put("rotation", "" + mediaClipEntity.getVideoRotation());

                        mobclickAgentMap.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);

                        mobclickAgentMap.put("appver", DeviceInfo.getAppVersionName(appContext));
                        mobclickAgentMap.put("os:", DeviceInfo.getOsVersion());
                        mobclickAgentMap.put("cpuname", DeviceInfo.getCpuName());
                        mobclickAgentMap.put("model", DeviceInfo.getDeviceModel());
                        mobclickAgentMap.put("androidid", DeviceInfo.getAndroidId(appContext));
                        break;
                    }
                }
            }

            // An oversize clip blocks the export with a toast. Otherwise the quality is applied
            // and message 20 is posted to uiHandler.
            if (isOverSize) {
                ToastUtil.show(getResources().getString(R.string.too_big_video), -1, 1);
            } else {
                PlayerEngine.setExportQuality(exportQuality);
                Logger.info("PPPPP", "showExportDialog---33333");

                Message message2 = new Message();
                message2.what = 20;
                uiHandler.sendMessage(message2);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.export_info), -1, 1);
        }
    }

    public static void handleExportResult(Context context, int result, int type) {
        // The export flag is set only when type is 1.
        VideoEditorApplication.setUsingSecondStorage(type == 1);

        VideoEditorApplication.initStorage();

        ToastUtil.show(result, -1, 6000);
    }

    @Override
    public void onBackPressed() {

        if (VideoEditorApplication.getInstance().thirdPartyBundle != null) {
            GalleryVaultHelper.sendResult(this,
                    null, 0, "video export cancel");
            this.finish();
            GalleryVaultHelper.clearRequest(appContext);
            return;
        } else if (this.guidePanel != null && this.guidePanel.isShowing() && this.guidePanel.isExpanded()) {
            this.guidePanel.collapse();
            // After collapsing, the selection moves from the first radio to edit, from edit to
            // setting, and from the fourth radio to theme. Any other state only collapses.
            if (this.radioFirst.isChecked()) {
                this.toolboxGroup.check(R.id.toolbox_edit);
                return;
            } else if (this.editRadio.isChecked()) {
                this.toolboxGroup.check(R.id.toolbox_setting);
                return;
            } else if (this.radioFourth.isChecked()) {
                this.toolboxGroup.check(R.id.toolbox_theme);
                return;
            } else {
                return;
            }
        } else if (this.guidePanel != null && this.guidePanel.isShowing()) {
            remove(null);
            return;
        } else if (!this.isFinishing()) {
            // The draft is saved on a background thread so going back does not wait for disk I/O.
            new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(EditorActivity.this.mediaDatabase, true);
                }
            }.start();

            // loadTypeFlag is raised only for a non-null load type other than "image/video".
            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.loadTypeFlag = true;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, EditorChooseActivityTab.class);

            bundle.putSerializable("serializableImgData", this.mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            // momentType is true in square mode or when videoMode is 1.
            intent.putExtra("momentType", this.mediaDatabase.squareModeEnabled || this.mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");
            intent.putExtras(bundle);

            // Request code 4 identifies this chooser round trip when its result comes back.
            this.startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns false so touches are never consumed here and still reach the touched view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Forwards the state to the preview controller and the player before any state-specific
     * handling. Nothing beyond that runs unless a clip, the player and the controller all exist.
     */
    private void onPlayerStateChanged(int playerState) {

        if (previewController != null) {
            previewController.setPlayerState(playerState);
        }
        if (player != null) {
            player.setPlayerState(playerState);
        }


        if (currentClip != null && player != null && previewController != null) {
            switch (playerState) {
                case 4:
                    controlLayout.setVisibility(View.VISIBLE);
                    // Rewinds to clip 0 only while dragging, with no audio service bound, and when
                    // the player has stopped. A single-clip filter change sets allowDefaultSound
                    // to false, so the next state 4 skips this rewind once.
                    if (allowDefaultSound
                            && !isAudioBound
                            && isDragging) {
                        if (!player.isPlaying()) {
                            player.resetPlay();
                            player.setRenderTime(0.0f);
                            setCurrentClip(0, false);
                            togglePlayback(player.isPlaying(), false);
                        }
                    }
                    // Re-arms the default behaviour, so the suppression lasts for one state-4 pass
                    // only.
                    allowDefaultSound = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies a filter to one clip or to all clips, depending on mode. When isTheme is false, the
     * player must be set, because playback is reset to the trim start of clip 0, so at least one
     * clip is needed.
     */
    public void applyFxMode(int select, FxResources.EffectMode mode, boolean isTheme, final boolean isBeforeNormal) {

        if (mode == FxResources.EffectMode.SET_ONE_SELECT_VALUES) {
            //只针对单个clip（当前clip），保存滤镜的类型以及参数
            FxFilterSettings entity = new FxFilterSettings();
            entity.index = select;
            entity.startTime = 0;
            entity.endTime = 10000000000.0f;
            entity.filterId = FxResources.getFilterId(select);
            entity.isTheme = isTheme;
            // Falls back to the database's current clip. If that is null too, the method returns
            // before the filter mode is stored and before the player is reset.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(entity);
            allowDefaultSound = false;
            mediaDatabase.setFX_CURRENT_VALUES(entity.filterId);
        } else if (mode == FxResources.EffectMode.SET_ALL_AUTO_VALUES) {
            //获取每个片段的自动效果index数组
            int autoValues[] = FxResources.getAutoValues(mediaDatabase.getClipArray().size(),
                    FxResources.FxAutoType.FX_AUTO, isTheme);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                //若是主题，则只有去除滤镜的片段才需要添加主题滤镜
                if (isTheme && !isBeforeNormal && clip.fxFilterEntity != null
                        && clip.fxFilterEntity.index > -1) {

                } else {
                    Logger.debug("autoValues by FX", autoValues[i] + "");
                    FxFilterSettings entity = new FxFilterSettings();
                    entity.index = autoValues[i];
                    // Integer division truncates. With earlier clips of 3000 and 2500, the offset
                    // is 5500 and startTime is 5.
                    entity.startTime = getClipStartOffset(i) / 1000;
                    entity.endTime = entity.startTime + clip.duration / 1000;
                    entity.filterId = FxResources.getFilterId(autoValues[i]);
                    entity.isTheme = isTheme;
                    clip.setFxFilter(entity);
                }
            }
        } else if (mode == FxResources.EffectMode.SET_ALL_SELECT_VALUES) {
            FxFilterSettings entity = new FxFilterSettings();
            entity.index = select;
            entity.startTime = 0;
            entity.endTime = 10000000000.0f;
            entity.isTheme = isTheme;
            // A theme stores select as the filter id directly. A plain filter maps select through
            // getFilterId.
            if (isTheme) {
                entity.filterId = select;
            } else {
                entity.filterId = FxResources.getFilterId(select);

            }
            //所有的clip，都存这个滤镜
            ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
            if (clips != null) {
                for (int i = 0; i < clips.size(); i++) {
                    MediaClip clip = mediaDatabase.getClipArray().get(i);
                    if (isTheme && !isBeforeNormal && clip.fxFilterEntity != null
                            && clip.fxFilterEntity.index > -1) {

                    } else {
                        clip.setFxFilter(entity);
                    }
                }
            }
        } else if (mode == FxResources.EffectMode.SET_ALL_NULL) {
            FxFilterSettings entity = new FxFilterSettings();
            entity.index = 0;
            entity.filterId = FxResources.getFilterId(0);
            entity.startTime = 0;
            entity.endTime = 10000000000.0f;
            entity.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(entity);

            }
            // Resetting every clip to index 0 also clears the current-filter value to -1.
            mediaDatabase.setFX_CURRENT_VALUES(-1);

        }

        mediaDatabase.setmFilterMode(select);


        // Theme changes leave playback alone. Any other change pauses, rewinds to the start of
        // clip 0, posts message 10 and saves the project.
        if (!isTheme) {
            if (player.isPlaying()) {
                player.pause();
                player.pauseVideo();
                pauseServices();
            }
            player.setRenderTime(0);
            player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            clipsChanged = true;
            Message msg = uiHandler.obtainMessage(10);
            uiHandler.sendMessage(msg);
            saveMediaDatabase();
        }
    }

    /**
     * 获取指定片段之前所有片段的时长之和
     */
    private int getClipStartOffset(int mCurClipIndex) {
        int offsetPosition = 0;
        if (mCurClipIndex != 0) {
            for (int i = 0; i < mCurClipIndex; i++) {
                offsetPosition += mediaDatabase.getClip(i).duration;
            }
        }

        return offsetPosition;
    }

    /**
     * With no theme, the background becomes mode 2 (opaque black, -16777216) unless a special
     * background is active. In the branch where a special background is already active, nothing is
     * saved.
     */
    private void applyThemeBackground(FxThemeEntity fxThemeEntity) {
        if (fxThemeEntity == null) {
            if (!FxConfig.gaussBlurBackground) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundColorType = 2;
                FxConfig.backgroundColor = -16777216;
                SettingsUtil.saveBackgroundColor(appContext, FxConfig.backgroundColorType);
            }
        } else {
            if (!FxConfig.gaussBlurBackground) {
                mediaDatabase.background_color = fxThemeEntity.backgroundColor;
                FxConfig.backgroundColorType = fxThemeEntity.backgroundColor;
                FxConfig.gaussBlurBackground = false;
                // Mode 1 is white (-1), and modes 2 and 3 are black. Mode 3 turns on the special
                // background, but falls back to mode 2 where that is not supported.
                if (FxConfig.backgroundColorType == 1) {
                    FxConfig.backgroundColor = -1;
                } else if (FxConfig.backgroundColorType == 2) {
                    FxConfig.backgroundColor = -16777216;
                } else if (FxConfig.backgroundColorType == 3) {
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.gaussBlurBackground = true;
                    if (!FxConfig.specialBackgroundSupported) {
                        FxConfig.backgroundColorType = 2;
                        FxConfig.backgroundColor = -16777216;
                        FxConfig.gaussBlurBackground = false;
                    }
                } else {
                    FxConfig.gaussBlurBackground = false;
                    // Modes 4 and up index the background theme list from 0, so mode 5 reads entry
                    // 1.
                    FxConfig.backgroundColor = getResources().getColor(
                            ((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes()
                                    .get(FxConfig.backgroundColorType - 4)).colorResId);
                }
                SettingsUtil.saveBackgroundColor(appContext,
                        FxConfig.backgroundColorType);
            } else {
                if (!FxConfig.specialBackgroundSupported) {
                    FxConfig.backgroundColorType = 2;
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.gaussBlurBackground = false;
                }
            }

        }
    }

    /**
     * Clears the title, installs the theme and its background, then rebuilds the sound list. Theme
     * music is added only when the list is empty or holds just a theme track, and only when the
     * theme has a music config.
     */
    private void applyThemeMusic(int themeId) {
        if (this.mediaDatabase != null) {
            this.mediaDatabase.titleEntity = null;
            FxThemeEntity entity = FxResources.loadThemeEntity(themeId, 0);
            final boolean isImage = (this.loadType != null && this.loadType
                    .equals("image"));
            this.mediaDatabase.initThemeU3D(entity,
                    true, isImage, false);
            applyThemeBackground(entity);
            this.mediaDatabase.setThemeU3dEntity(entity);
            ArrayList<SoundEntity> list = this.mediaDatabase
                    .getSoundList();
            if ((list == null || list.size() == 0
                    || (list.size() == 1 && list.get(0).isTheme))
                    && (entity != null)
                    && (!TextUtils.isEmpty(entity.musicConfig))) {
                try {
                    // Video volume defaults to 50. It keeps the first track's value unless that
                    // track is a camera track, and it is forced to 0 when videos are muted outside
                    // sound areas.
                    int mv = 50;
                    if (list != null) {
                        if(list.size() >= 1 && !list.get(0).isCamera){
                            mv = list.get(0).musicset_video;
                        }
                        list.clear();
                        this.mediaDatabase.upCameraClipAudio();
                    }

                    if (this.mediaDatabase.isVideosMuteExceptSoundArea) {
                        mv = 0;
                    }

                    int duration = this.mediaDatabase
                            .getTotalDuration();
                    // A config wrapped in braces is JSON. Its path is relative to the theme
                    // folder, and the name is looked up by locale tag, then language, then "en",
                    // and otherwise stays empty.
                    if ((entity.musicConfig.startsWith("{"))
                            && (entity.musicConfig.endsWith("}"))) {
                        try {
                            JSONObject object = new JSONObject(
                                    entity.musicConfig);
                            String path = entity.u3dThemePath
                                    + object.getString("path");
                            if (new File(path).exists()) {
                                String local = DeviceInfo.getLanguageWithCountry();
                                String def = DeviceInfo.getLanguageCode();
                                String musicName = "";
                                if (!object.isNull(local)) {
                                    musicName = object.getString(local);
                                } else if (!object.isNull(def)) {
                                    musicName = object.getString(def);
                                } else if (!object.isNull("en")) {
                                    musicName = object.getString("en");
                                }
                                int musicDuration = 0;
                                try {
                                    // MediaPlayer.create returns null on failure. The resulting
                                    // exception falls through to a second attempt with
                                    // setDataSource and prepare, and if both fail the duration
                                    // stays 0.
                                    MediaPlayer player2 = MediaPlayer
                                            .create(appContext,
                                                    Uri.parse(path));
                                    musicDuration = player2.getDuration();
                                    player2.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        MediaPlayer player2 = new MediaPlayer();
                                        player2.setDataSource(path);
                                        player2.prepare();
                                        musicDuration = player2.getDuration();
                                        player2.release();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }

                                // A track is added only when its length could be read. Because the
                                // list was cleared above, index 0 is expected to be the new track
                                // when its volume is set.
                                if (musicDuration > 0) {
                                    this.mediaDatabase.addClipAudio(
                                            musicName, path, 0,
                                            musicDuration,
                                            musicDuration, true,
                                            0, duration, false, true);
                                    this.mediaDatabase.getSoundList()
                                            .get(0).musicset_video = mv;
                                    if (this.audioClipService != null) {
                                        this.audioClipService
                                                .setSoundList(this.mediaDatabase
                                                        .getSoundList());
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other config is a key into the bundled theme music map. A
                        // non-numeric "duration" value throws here and is swallowed by the outer
                        // catch, leaving no music.
                        Map<String, String> musicInfo = VideoEditorApplication
                                .getThemeMusicMap().get(
                                        entity.musicConfig);
                        if (musicInfo != null) {
                            String path = AppConfig.getMusicDir()
                                    + musicInfo.get("fileName");
                            if (new File(path).exists()) {
                                int musicDuration = Integer
                                        .valueOf(musicInfo
                                                .get("duration"));
                                this.mediaDatabase.addClipAudio(
                                        musicInfo.get("musicName"),
                                        path, 0, musicDuration,
                                        musicDuration, true, 0,
                                        duration, false, true);
                                this.mediaDatabase.getSoundList()
                                        .get(0).musicset_video = mv;
                                if (this.audioClipService != null) {
                                    this.audioClipService
                                            .setSoundList(this.mediaDatabase
                                                    .getSoundList());
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When no theme music applies, a lone theme track is removed, and a lone
                // non-camera track is stretched to the current total duration. Any other list gets
                // camera clip audio added back.
                if ((list != null) && (list.size() > 0)) {
                    if (list.size() == 1 && list.get(0).isTheme) {
                        this.mediaDatabase.getSoundList().clear();
                    } else if ((list.size() == 1)
                            && !list.get(0).isCamera) {
                        this.mediaDatabase.getSoundList().get(0).gVideoEndTime = this.mediaDatabase
                                .getTotalDuration();
                    } else {
                        this.mediaDatabase.addCameraClipAudio();
                    }
                }
            }
        }
    }

    /**
     * Reapplies only when sounds were flagged as loaded, no theme is set, or the id differs.
     * Otherwise it just corrects the play icon.
     */
    private void applyFxTheme(final int themeId) {
        if ((isSoundLoaded || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase
                .getFxThemeU3DEntity().fxThemeId != themeId)) {
            themeAdapter.setSelectedThemeId(themeId);

            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
            }
            loadingDialog.show();

            // The work runs off the UI thread, and the UI side is reached only through uiHandler
            // messages 47 and 45.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeMusic(themeId);
                    if (player != null) {
                        int oldCanvasWidth = canvasWidth, oldCanvasHeight = canvasHeight;
                        int[] paraArr = calculateGlSize();
                        int resolutionMode = paraArr[1];
                        int resolutionEncodeMode = paraArr[2];
                        // If the output size modes from calculateGlSize are unchanged, playback is
                        // reset in place. Otherwise isHolding is set and message 45 is posted
                        // instead. In both cases the draft is updated.
                        if (canvasWidth == resolutionMode && canvasHeight == resolutionEncodeMode) {
                            if (player.isPlaying()) {
                                player.pause();
                                player.pauseVideo();
                                pauseServices();
                            }
                            clipsChanged = true;
                            player.setRenderTime(0);
                            player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        } else {
                            isHolding = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        }
                    }
                }
            }).start();


        } else {
            if ((player != null) && !player.isPlaying()) {// 当无资源变化时，判断播放状态，正确的显示图标
                togglePlayback(player.isPlaying(), true);
            }
        }

    }

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		int oldVideoTime = 0;
		Logger.debug("EditorActivity", "onActivityResult===========");

		canExport = false;
		invalidateOptionsMenu();
		// Export stays disabled, and the menu is rebuilt, for 2000 ms after any result returns;
		// the delayed runnable then re-enables it and rebuilds the menu again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EditorActivity.this.canExport = true;
				EditorActivity.this.invalidateOptionsMenu();
			}
		}, 2000);

		switch (requestCode) {
		case 2:
			if (resultCode == 2 || resultCode == 6 || resultCode == 7
					|| resultCode == 8 || resultCode == 9) {
				allowDefaultSound = true;
				FxConfig.soundChanged = false;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");

				// An empty clip list still replaces the database but leaves the seek bar, current
				// clip and flags as they were.
				if (mediaDatabase.getClipArray().size() > 0) {
					// These resets make the returned project count as freshly loaded: no selected
					// clip index, no unsaved changes, and default and export modes back to 0.
					lastLayoutMode = -1;
					flagC = true;
					hasChanges = false;
					canvasWidth = 0;
					canvasHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					// getTotalDuration is in ms and the seek bar works in seconds, so 25300 ms
					// gives a max of 25.3.
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
					saveMediaDatabase();
				}
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filterMode = extras.getInt("filtermode");
					mediaDatabase.setmFilterMode(filterMode);
					if (mediaDatabase != null) {
						for (MediaClip clip : mediaDatabase.getClipArray()) {
							if (clip.mediaType == 0) {
								clip.setFilterMode(filterMode);
							}
						}
					}
					ToastUtil.show(R.string.editor_fx_info, -1, 1);
				}
			}
			break;

		case 4:
			if (data != null) {
				Logger.debug("cxs", "选取图片返回");
				// The old length in ms comes from totalDuration in seconds when positive, so 12.5
				// s gives 12500. Otherwise it comes from the current database.
				if (totalDuration > 0)
					oldVideoTime = (int) (totalDuration * 1000);
				else if (mediaDatabase != null)
					oldVideoTime = mediaDatabase.getTotalDuration();

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				isFirstRun = data.getBooleanExtra(
						"isEditorToChooseToEditor", false);
				Logger.debug("cxs",
						"list size = " + mediaDatabase.getClipArray().size());
				// Automatic mode is switched off once the project holds more than one clip.
				if (autoFlag.equals("true")
						&& mediaDatabase.getClipArray().size() > 1)
					autoFlag = "false";
				updateEmptyHint();
				if (EditorChooseActivityTab.isAddClipMode
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					// Theme re-initialisation gets isChange true only when the previous load type
					// was "image".
					boolean isChange = loadType != null
							&& loadType.equals("image");
					mediaDatabase
							.initThemeU3D(mediaDatabase
									.getFxThemeU3DEntity(),
									false,
									isChange,
									false);
				}
				if (mediaDatabase.getClipArray().size() > 0) {
					int newVideoTime = mediaDatabase.getTotalDuration();
					// When no old length could be found, new and old are treated as equal, so the
					// 150 ms stretch test compares against the new length.
					if (oldVideoTime == 0)
						oldVideoTime = newVideoTime;
					if (EditorChooseActivityTab.isAddClipMode) {
						// After clips are added, the load type becomes "image/video" and batch
						// editing is hidden.
						loadType = "image/video";
						mediaDatabase.load_type = loadType;
						batchEditButton.setVisibility(View.GONE);
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme
								&& mediaDatabase.getSoundList().get(0).gVideoEndTime >= oldVideoTime - 150)
							mediaDatabase.getSoundList().get(0).gVideoEndTime = newVideoTime;
					}
					flagC = true;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;

					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(newVideoTime / 1000.0f);
					saveMediaDatabase();
				}
			}
			break;

		case 5:
			if (data != null) {
				Logger.debug("cxs", "手绘图片返回");
				if (totalDuration > 0)
					oldVideoTime = (int) (totalDuration * 1000);
				else if (mediaDatabase != null)
					oldVideoTime = mediaDatabase.getTotalDuration();

				MediaDatabase tempMediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				Logger.debug("cxs",
						"list size = " + tempMediaDatabase.getClipArray()
								.size());
				// keep the trailing append clip at the end of the list
				MediaClip clip = mediaDatabase
						.getClipArray().get(
								mediaDatabase
										.getClipArray()
										.size() - 1);
				if (clip.isAppendClip) {
					mediaDatabase.getClipArray().remove(
							mediaDatabase
									.getClipArray()
									.size() - 1);
				} else {
					clip = null;
				}
				// New clips are appended while the trailing append clip is detached, so it is
				// re-added after them and stays last.
				for (int i = 0; i < tempMediaDatabase.getClipArray().size(); i++) {
					mediaDatabase
							.addClip(tempMediaDatabase.getClip(i).path,
									tempMediaDatabase.getClip(i).clipType);
				}
				if (clip != null) {
					mediaDatabase.getClipArray().add(clip);
				}
				if (autoFlag.equals("true")
						&& mediaDatabase.getClipArray().size() > 1)
					autoFlag = "false";
				if (EditorChooseActivityTab.isAddClipMode
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					boolean isChange = loadType != null
							&& loadType.equals("image");
					mediaDatabase
							.initThemeU3D(mediaDatabase
									.getFxThemeU3DEntity(),
									false,
									isChange,
									false);
				}
				if (mediaDatabase.getClipArray().size() > 0) {
					flagC = true;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					int newVideoTime = mediaDatabase.getTotalDuration();
					if (oldVideoTime == 0)
						oldVideoTime = newVideoTime;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(newVideoTime / 1000.0f);
					if (EditorChooseActivityTab.isAddClipMode
							&& mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme
							&& mediaDatabase.getSoundList().get(0).gVideoEndTime >= oldVideoTime - 150) {
						mediaDatabase.getSoundList().get(0).gVideoEndTime = newVideoTime;
					}
					saveMediaDatabase();
				}
			}
			break;

		case 10:
			if (data != null) {
				if (totalDuration > 0)
					oldVideoTime = (int) (totalDuration * 1000);
				else if (mediaDatabase != null)
					oldVideoTime = mediaDatabase.getTotalDuration();
				Logger.debug("PPPPPP",
						"onActivityResult FILE_RESULT_EDITOR_CLIP: oldVideoTime:"
								+ oldVideoTime);

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				// A result with no database ends this case with no further updates.
				if (mediaDatabase == null) {
					break;
				}
				Logger.debug("EditorActivity",
						"FILE_RESULT_EDITOR_CLIP list size = "
								+ mediaDatabase.getClipArray().size());

				if (autoFlag.equals("true")
						&& mediaDatabase.getClipArray().size() > 1)
					autoFlag = "false";

				if (mediaDatabase.getClipArray().size() > 0) {
					allowDefaultSound = true;
					lastLayoutMode = -1;
					flagC = true;
					hasChanges = false;
					canvasWidth = 0;
					canvasHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					Logger.debug("PPPPPP",
							"onActivityResult mCurClip startTime:"
									+ currentClip.startTime + ",endTime:"
									+ currentClip.endTime);
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					int newVideoTime = mediaDatabase.getTotalDuration();
					if (oldVideoTime == 0)
						oldVideoTime = newVideoTime;
					progressSeekBar.setMax(newVideoTime / 1000.0f);
					updateEmptyHint();
					if (mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme
							&& mediaDatabase.getSoundList().get(0).gVideoEndTime >= oldVideoTime - 150)
						mediaDatabase.getSoundList().get(0).gVideoEndTime = newVideoTime;

					saveMediaDatabase();
				}
			}
			break;

		case 11:
			// The result code must equal the request code; any other code leaves state untouched.
			if (resultCode == 11) {
				allowDefaultSound = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				saveMediaDatabase();

				if (mediaDatabase.getClipArray().size() > 0) {
					lastLayoutMode = -1;
					flagC = true;
					hasChanges = false;
					canvasWidth = 0;
					canvasHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
					saveMediaDatabase();
				}
			}
			break;

		case 12:
			// The mute path only takes the database and its mute flag. The sound entity is read
			// only when this flag is absent.
			if (data != null && data.getBooleanExtra(
					"isVideosMuteFlag", false)) {
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
			}
			SoundEntity tmpSound = null;
			if (data != null) {
				if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
					tmpSound = (SoundEntity) data.getSerializableExtra("item");
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
				}
			} else if (resultCode == RESULT_CANCELED && data == null) {
				if (MusicActivityNew.pendingSoundEntity != null) {
					tmpSound = MusicActivityNew.pendingSoundEntity;
					MusicActivityNew.pendingSoundEntity = null;
				}
			}
			if (mediaDatabase != null && tmpSound != null) {
				if (mediaDatabase.getSoundList() != null) {
					// Only one sound entity is kept: the list is cleared before the new sound is
					// added, and camera clip audio is refreshed after clearing.
					mediaDatabase.getSoundList().clear();
					mediaDatabase.upCameraClipAudio();
				}
				// The chosen sound spans the whole video from 0 to the total length in ms.
				tmpSound.gVideoStartTime = 0;
				tmpSound.gVideoEndTime = mediaDatabase.getTotalDuration();
				// If the database reports zero length, the end time falls back to the player's
				// duration (seconds to ms), then to totalDuration. If neither is available it
				// stays 0.
				if (tmpSound.gVideoEndTime == 0) {
					if (previewController != null
							&& player != null) {
						tmpSound.gVideoEndTime = (int) (previewController.getRenderData().getTotalDuration() * 1000);
					} else if (totalDuration > 0)
						tmpSound.gVideoEndTime = (int) (totalDuration * 1000);
				}
				mediaDatabase.addSoundEntity(tmpSound);
			}

			if (mediaDatabase != null
					&& mediaDatabase.getClipArray().size() > 0) {
				allowDefaultSound = true;
				lastLayoutMode = -1;
				flagC = true;
				hasChanges = false;
				canvasWidth = 0;
				canvasHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				progressSeekBar
						.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
				saveMediaDatabase();
			}
			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				showVolumeInfo(mediaDatabase.getSoundList().get(0));
			} else {
				showVolumeInfo((SoundEntity) null);
			}
			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				addMusicLayout.setVisibility(View.GONE);
				soundInfoLayout.setVisibility(View.VISIBLE);
				soundDurationText.setVisibility(View.VISIBLE);
				deleteMusicLayout.setVisibility(View.VISIBLE);

				SoundEntity pSoundEntity = mediaDatabase.getSoundList()
						.get(0);
				soundNameText.setText(pSoundEntity.name);
				soundDurationText.setText(SystemUtility.getTimeMinSecFormt(pSoundEntity.duration));
			} else {
				addMusicLayout.setVisibility(View.VISIBLE);
				soundInfoLayout.setVisibility(View.GONE);
				soundDurationText.setVisibility(View.GONE);
				deleteMusicLayout.setVisibility(View.GONE);
			}
			// Message 44 is sent only after the sound entity and the music layouts reflect the
			// result.
			Message msg3 = new Message();
			msg3.what = 44;
			uiHandler.sendMessage(msg3);
			break;

		case 13:
			if (data != null
					&& data.getBooleanExtra("is_complete_setting_video",
							false)) {
				canvasWidth = 0;
				canvasHeight = 0;
				flagC = true;
				isHolding = true;
				mediaDatabase.background_color = FxConfig.backgroundColorType;
				mediaDatabase.videoMode = data.getIntExtra("videoMode", mediaDatabase.videoMode);
				mediaDatabase.setCurrentClip(0);
				// Mode 1 selects white and modes 2 and 3 select black. Any other mode keeps the
				// current background colour. needReload is set in every case.
				if (FxConfig.backgroundColorType == 1) {
					FxConfig.backgroundColor = Color.WHITE;
				}
				else if (FxConfig.backgroundColorType == 2) {
					FxConfig.backgroundColor = Color.BLACK;
				}
				else if (FxConfig.backgroundColorType == 3) {
					FxConfig.backgroundColor = Color.BLACK;
				}

				FxConfig.needRefresh = true;
				saveMediaDatabase();
			} else {
				// On cancel, the global background mode is restored from the value stored in the
				// project, so the settings screen's choice is discarded.
				isHolding = false;
				FxConfig.backgroundColorType = mediaDatabase.background_color;
			}
			break;

		case 14:
			if (data != null) {
				int theme_id = data.getIntExtra("apply_new_theme_id", 0);
				applyFxTheme(theme_id);
			}
			// Change tracking is cleared even when no theme result came back.
			hasChanges = false;

			break;
		case 15:
			// Same reset as case 11, except that nothing is saved here.
			if (resultCode == 15) {
				allowDefaultSound = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");

				if (mediaDatabase.getClipArray().size() > 0) {
					lastLayoutMode = -1;
					flagC = true;
					hasChanges = false;
					canvasWidth = 0;
					canvasHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
				}
			}
			break;

		case 16:
			// With null data exportEnd stays false and the player is refreshed. With data but no
			// "exportend" extra it defaults to true and the activity finishes.
			boolean exportEnd = false;

			if (data != null) {
				exportEnd = data.getBooleanExtra("exportend", true);
			}

			if (exportEnd) {
				this.finish();
			} else {
				updatePlayer();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 启动背景音频服务
	 */
	private synchronized void startAudioService() {
		// When the service is already bound, playback starts and is tied to the current player.
		// Otherwise this call only binds with BIND_AUTO_CREATE and calls startPlay on nothing.
		if (audioClipService != null) {
			audioClipService.startPlay();
			audioClipService.setPlayer(player);
		} else {
			bindService(new Intent(EditorActivity.this, AudioClipService.class),
					audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 启动配音服务
	 */
	private synchronized void startVoiceService() {
		if (voiceClipService != null) {
			voiceClipService.startPlay();
			voiceClipService.setPlayer(player);
		} else {
			bindService(new Intent(EditorActivity.this, VoiceClipService.class),
					voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 启动特效声音服务
	 */
	private synchronized void startFxService() {
		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(player);
		} else {
			bindService(new Intent(EditorActivity.this, FxSoundService.class),
					fxConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 停止背景音频服务
	 */
	private synchronized void stopAudioService() {
		// The field is cleared before unbinding. If stopPlay throws, the field stays set and the
		// service stays bound.
		if (audioClipService != null) {
			try {
				audioClipService.stopPlay();
				audioClipService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 停止录音服务
	 */
	private synchronized void stopVoiceService() {
		if (voiceClipService != null) {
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
	 * 停止特效声音服务
	 */
	private synchronized void stopFxService() {

		if (fxSoundService != null) {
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
	 * 启动所有声音服务
	 */
	private synchronized void startAllServices() {
		// 添加背景音乐
		startAudioService();
		// 开启录音
		startVoiceService();
		// 添加特效声音
		startFxService();
	}

	/**
	 * 停止所有声音服务
	 */
	private synchronized void stopAllServices() {
		// 停止添加背景音乐
		stopAudioService();

		// 停止录音
		stopVoiceService();

		stopFxService();

	}

	/**
	 * Restarts the sound services, so they rebind with the current sound lists and play time.
	 */
	private synchronized void resetServices() {
		stopAllServices();
		startAllServices();
	}

	/**
	 * 暂停所服务
	 */
	private synchronized void pauseServices() {
		if (audioClipService != null) {
			audioClipService.pausePlay();

		}

		if (voiceClipService != null) {
			voiceClipService.pausePlay();

		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	/**
	 * 进度改变，更新播放状态
	 *
	 * @param playerState
	 */
	private synchronized void updateServicesState(final int playerState) {
		// Every bound service first gets the player position in ms and the playing flag. State 0
		// then starts all services, state 1 pauses them, and other states only sync.
		if (audioClipService != null) {
			audioClipService.seekTo((int) (player.getRenderTime() * 1000),
					player.isPlaying());
		}

		if (voiceClipService != null) {
			voiceClipService.seekTo((int) (player.getRenderTime() * 1000),
					player.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.seekTo((int) (player.getRenderTime() * 1000),
					player.isPlaying());
		}

		switch (playerState) {
		case 0:
			startAllServices();
			break;
		case 1:
			pauseServices();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.debug("VIDEOEDIT", "EditorActivity onPause");

		activeFlag = false;

		paused = true;

		MemoryLog.logMemory("EditorActivity onPause before:");

		// Once destroyedFlag is set, onPause does nothing beyond the flags above.
		if (!destroyedFlag) {
			// With pending changes, the player view is removed and the player released and nulled,
			// so a new player must be created afterwards.
			if (hasChanges) {
				if (player != null) {
					startPlayback();
					playerContainer.removeView(player.getView());
					player.release();
					player = null;
				}
				playButton.setVisibility(View.GONE);
			} else if (player != null && player.isPlaying()) {
				// isSaved records whether playback was running at pause time; it is true only on
				// this branch.
				isSaved = true;
				player.pause();
				player.suspend();
				pauseServices();
			} else {
				isSaved = false;
			}

			try {
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (player != null) {
				player.setResumed(false);
				// The player is released here only when finishing or when isPlaying is set;
				// otherwise it survives with rendering turned off.
				if (isFinishing() || isPlaying) {
					player.release();
				}
			}
			MemoryLog.logMemory("EditorActivity onPause after:");
			if (adView != null) {
				adView.pause();
			}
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

    @Override
    public void onResume() {
        super.onResume();
        // The pause request is cleared before the destroyedFlag check, so it is reset on every
        // resume.
        FxConfig.editorPaused = false;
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


        // Non-zero canvasWidth and canvasHeight mean the surface size has been computed on first
        // focus; before that nothing is started here.
        if (canvasWidth != 0 && canvasHeight != 0) {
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
            this.player.setResumed(true);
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
            this.player.setResumed(false);
            // The render thread is stopped only when FxConfig.releaseOnStop is set and a surface
            // view exists.
            if (true == FxConfig.renderThreadEnabled && this.player.getView() != null) {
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
     * Returns {overlayType, width, height}. With no database or clip list it returns type 0 and
     * leaves canvasWidth and canvasHeight unchanged. As side effects it writes
     * FxConfig.fitClipAspect, FxConfig.fixedOutputSize, isCancelled, lastLayoutMode and
     * sometimes mediaDatabase.videoMode. This method never clears fixedOutputSize.
     */
    private int[] calculateGlSize() {
        int[] stateArray;

        if (mediaDatabase == null) {
            stateArray = new int[3];
            stateArray[0] = 0;
            stateArray[1] = EditorActivity.canvasWidth;
            stateArray[2] = EditorActivity.canvasHeight;
            return stateArray;
        }

        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        if (clipList == null) {
            stateArray = new int[3];
            stateArray[0] = 0;
            stateArray[1] = EditorActivity.canvasWidth;
            stateArray[2] = EditorActivity.canvasHeight;
            return stateArray;
        }

        int glWidth = EditorActivity.canvasWidth;
        int glHeight = EditorActivity.canvasHeight;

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
                FxConfig.fitAspectRatio = false;
                FxConfig.customCanvasSize = true;
                break;
            case 2:
                FxConfig.fitAspectRatio = true;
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
                    lastLayoutMode = -1;
                } else if (standardScale != maxScale) {
                    float aScale = maxSizeBean.startX * 1.0F / maxSizeBean.startY;
                    lastLayoutMode = -1;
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
                FxConfig.fitAspectRatio = true;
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
                    lastLayoutMode = -1;
                } else if (standardScale_ != maxScale_) {
                    float aScale = maxSizeBean_.startX * 1.0F / maxSizeBean_.startY;
                    lastLayoutMode = -1;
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
                    FxConfig.customCanvasSize = true;
                } else {
                    glHeight = (int) (glWidth * 3.0 / 4);
                    FxConfig.customCanvasSize = true;
                }
            } else if (scaleRatio <= 14 / 9.0) {
                glHeight = (int) (glWidth * 3.0 / 4);
                FxConfig.customCanvasSize = true;
            } else {
                glHeight = (int) (glWidth * 9.0 / 16);
                FxConfig.customCanvasSize = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float scaleRatio = glWidth / (float) glHeight;
            glWidth = screenWidth;
            // With foldSize 1 the view becomes square whenever its height differs from
            // screenWidth.
            if (mediaDatabase.titleEntity.foldSize == 1 && glWidth != glHeight) {
                glHeight = glWidth;
                FxConfig.customCanvasSize = true;
            } else if (scaleRatio <= 10 / 9.0) {
                glHeight = glWidth;
                FxConfig.customCanvasSize = true;
            } else if (scaleRatio <= 14 / 9.0) {
                glHeight = (int) (glWidth * 3.0 / 4);
                FxConfig.customCanvasSize = true;

                // The 4:3 and 16:9 presets need a matching directory at the theme path with suffix
                // "4" or "16"; without it the view falls back to square.
                File file = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                if (!file.isDirectory()) {
                    glHeight = glWidth;
                }
            } else {
                glHeight = (int) (glWidth * 9.0 / 16);
                FxConfig.customCanvasSize = true;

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
                FxConfig.customCanvasSize = true;
            } else if (scaleRatio <= 14 / 9.0) {
                glWidth = glHeight;
                glHeight = (int) (glHeight * 3.0 / 4);
                FxConfig.customCanvasSize = true;
            } else {
                glWidth = glHeight;
                glHeight = (int) (glHeight * 9.0 / 16);
                FxConfig.customCanvasSize = true;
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

    private void updatePlayer() {
        restartGlView();
    }

    private void changeGlViewSize(boolean setThemeIspreview) {
        int[] glSizeArray = calculateGlSize();
        int glTypeState = glSizeArray[0];
        canvasWidth = glSizeArray[1];
        canvasHeight = glSizeArray[2];

        // calculateGlSize has already run at this point. It sets lastLayoutMode to -1 in modes 0
        // and 2 whenever the size list is not empty, so in those cases this comparison fails and
        // the player is rebuilt.
        if (lastLayoutMode == glTypeState) {
            RenderController.reset();
        }

        // The player is kept only when it exists, no hold is pending and the overlay type is
        // unchanged. Clearing previewController alone makes the block below rebuild the controller
        // on the kept player.
        if (!isHolding && lastLayoutMode == glTypeState && player != null) {
            previewController = null;
        } else {
            isHolding = false;
            if (player != null) {
                startPlayback();
                playerContainer.removeView(player.getView());
                player.release();
                player = null;
            }
            Logger.debug("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");

            FxResources.clear();
            previewController = null;
            player = new PlayerEngine(this, uiHandler);

            Logger.debug("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + canvasWidth + " myViewHeight2:"
                    + canvasHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    canvasWidth, canvasHeight);
            player.getView().setLayoutParams(layoutParams);
            FxResources.setViewSize(canvasWidth, canvasHeight);
            player.getView().setVisibility(View.VISIBLE);
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(appContext, 28), DensityUtil.dip2px(appContext, 28));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, (screenWidth - canvasWidth) / 2 + DensityUtil.dip2px(appContext, 7), (screenWidth - canvasHeight) / 2 + DensityUtil.dip2px(appContext, 6));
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
                    delParams.setMargins(0, (screenWidth - canvasHeight) / 2 + DensityUtil.dip2px(appContext, 6), (screenWidth - canvasWidth) / 2 + DensityUtil.dip2px(appContext, 7), 0);
                } else {
                    delParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    delParams.setMargins(0, 0, (screenWidth - canvasWidth) / 2 + DensityUtil.dip2px(appContext, 7), (screenWidth - canvasHeight) / 2 + DensityUtil.dip2px(appContext, 6));
                }
                deleteButton.setLayoutParams(delParams);
                deleteButton.setVisibility(View.VISIBLE);
            }

            if (lastViewWidth != 0 && mediaDatabase != null && (lastViewWidth != canvasWidth || lastViewHeight != canvasHeight)) {
                // Widths are compared after rounding down to a multiple of 16, so 1080 and 1075
                // (both 1072) count as equal while 1080 and 1088 do not. Zoom values are also
                // cleared when the height moves by 125 or more, or when either the old or the new
                // view is square.
                if ((lastViewWidth - lastViewWidth % 16) != (canvasWidth - canvasWidth % 16) || (lastViewHeight != canvasHeight && Math.abs(lastViewHeight - canvasHeight) >= 125) || canvasWidth == canvasHeight || lastViewWidth == lastViewHeight) {
                    mediaDatabase.clearClipZoomValue();
                }
            }


            // The new surface replaces all children, and the controls and bottom bar are brought
            // back in front of it.
            playerContainer.removeAllViews();
            playerContainer.addView(player.getView());
            controlsLayout.bringToFront();
            bottomBar.bringToFront();
            lastLayoutMode = glTypeState;
        }

        Logger.debug("OpenGL", "changeGlViewSizeDynamic width:" + canvasWidth + " height:" + canvasHeight);
        lastViewWidth = canvasWidth;
        lastViewHeight = canvasHeight;
        // getWidth() and getHeight() return 0 until the surface has been laid out, so the freshly
        // computed size is used in that case.
        glWidth = player.getView().getWidth() == 0 ? canvasWidth : player.getView().getWidth();
        glHeight = player.getView().getHeight() == 0 ? canvasHeight : player.getView().getHeight();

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
            if (flagC) {
                flagC = false;
                // The container size on first focus becomes the origin size read by modes 0 and 2
                // of calculateGlSize, so it has to be stored before changeGlViewSize runs.
                canvasWidth = playerContainer.getWidth();
                canvasHeight = playerContainer.getHeight();

                glOriginHeight = canvasHeight;
                glOriginWidth = canvasWidth;
                if (player != null) {
                    canvasWidth = player.getView().getWidth();
                    canvasHeight = player.getView().getHeight();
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
                themeAdapter.setHasSpecialU3dEffect(hasSpecialU3dEffect);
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
        // An export leaves onPause before the wake lock's release, so it is released here too.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        unregisterEventListeners();
        // cachedBitmap is static and outlives the activity, so it is recycled and cleared here.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        dismissLoadingDialog();
        super.onDestroy();
        Logger.debug("ClearVideoPath", "EditorActivity.onDestroy");

        // The render state is reset on destroy unless EditorState reports 4.
        if (EditorState.getExportMode() != 4) {
            RenderController.reset();
        }

        Logger.debug("TimeTag", "EditorActivity.onDestroy end");

        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * 非线性编辑器，素材选择界面
     */
    private void showSelectClipsPopup() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater
            .from(EditorActivity.appContext).inflate(R.layout.popup_select_clips_editor, null);
        RelativeLayout rlPaint = (RelativeLayout) linearLayout
            .findViewById(R.id.rl_paint_clips_editor);
        RelativeLayout rlSelectClips = (RelativeLayout) linearLayout
            .findViewById(R.id.rl_select_clips_editor);
        int iMenuW = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
        int iMenuH = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);

        popupWindow = new PopupWindow(linearLayout, iMenuW, iMenuH, true);
        popupWindow.setAnimationStyle(R.style.select_clips_menu_animation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background lets the focusable popup be dismissed by touching outside it.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_paint_clips_editor:
                        Logger.info("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                        Intent intent = new Intent();
                        intent.setClass(appContext, PaintNewClipActivity.class);
                        intent.putExtra("type", "isFromEditorActivity");
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                        // Request code 5 returns a painted blank clip. Request code 4 returns
                        // clips from the picker.
                        EditorActivity.this.startActivityForResult(intent, 5);
                        break;
                    case R.id.rl_select_clips_editor:
                        /**
                         * 判断用户是否选择混合视频模式
                         */
                        if (MainActivity.loadType != null) {
                            if (!MainActivity.loadType.equals("image/video")) {
                                MainActivity.loadTypeFlag = true;
                            }
                        }
                        Intent intent2 = new Intent();
                        intent2.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                        Bundle b2 = new Bundle();
                        b2.putSerializable("serializableImgData", mediaDatabase);
                        intent2.putExtra("type", "output");
                        intent2.putExtra("load_type", "image/video");
                        intent2.putExtra("bottom_show", "true");
                        // Square or moment layout is passed on when square mode is on or videoMode
                        // is 1.
                        intent2.putExtra("momentType", mediaDatabase.squareModeEnabled
                            || mediaDatabase.videoMode == 1);
                        intent2.putExtra("editortype", "editor_video");
                        intent2.putExtras(b2);
                        EditorActivity.this.startActivityForResult(intent2, 4);
                        break;
                }
                popupWindow.dismiss();
            }
        };
        rlPaint.setOnClickListener(onClickListener);
        rlSelectClips.setOnClickListener(onClickListener);
    }

    /**
     * 设置新的CurrentClip，完成非线性编辑素材列表
     *
     * @param iCurrentClip
     * @param bNoChange
     */
    public void setCurrentClip(int iCurrentClip, boolean bNoChange) {
        // An index past the end is ignored. If the database returns no clip for the index, the
        // first clip becomes current.
        if (mediaDatabase == null || iCurrentClip >= mediaDatabase.getClipArray().size()) {
            return;
        }
        mediaDatabase.setCurrentClip(iCurrentClip);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // bNoChange true updates the selection without refreshing the services state. isExecution
        // is set in both cases.
        if (!bNoChange){
            updateServicesState(-1);
        }

        mediaDatabase.isExecution = true;
    }

    /**
     * Export is stopped only by a second press within two seconds. The first press shows a hint
     * and raises isPlaying for 2 s, and only a press that arrives while it is still raised aborts.
     * Here isPlaying means that window, not playback.
     */
    private void stopExporting() {
        if (isPlaying) {
            // pendingAction picks the abort path. 1 aborts the muxer transcode. 0 aborts the
            // encoder, whose route depends on whether hardware encoding is on. Any other value
            // aborts nothing here, but the stop flags below are still set.
            if (1 == pendingAction) {
                // 抛弃正在保存的磁盘视频
              VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (pendingAction == 0) {
                if (!FxConfig.videoHwEncodeEnable) {
                    Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    // For HW encode
                    Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    // On the hardware path, clearing this flag ends the frame encoding. The muxer
                    // is aborted too only when the hardware encoder writes through it.
                    PlayerEngine.encodeFrameIsNotEnded = false;
                    Logger.info("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + PlayerEngine.encodeFrameIsNotEnded);
                    if (FxConfig.hwEncodeUseMuxer) {
                      VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }
            }
            exportStopped = true;
            Logger.info("cxs", "OUTPUT_STOP_EXPORTING");
            if (true == FxConfig.renderThreadEnabled) {
                HLRenderThread.stopRender();
                HLRenderThread.release();
            }
            AppStatsTracker.getInstance().resetExportState();
            // The output flags are reset and the dialog is closed only in export mode 2. In other
            // modes they are left for other code to clear.
            if (EditorState.getExportMode() == 2) {
                PlayerEngine.outPutMode = false;
                PlayerEngine.beginOutput = false;
                FxConfig.exportActive = false;
                Logger.info("EditorActivity", "Set MyView.outPutMode----2 = " + PlayerEngine.outPutMode);
                isExporting = false;
                if (exportDialog != null) {
                    if (exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                }
                exportDialog = null;
            }
        } else {
            // 两秒内再次点击才会停止导出
            ToastUtil.show(
                EditorActivity.appContext.getResources()
                    .getString(R.string.stop_exporting_video_tip), -1,
                1);
            // Opens the two-second window. If the sleep is interrupted, isPlaying stays true until
            // a later press resets it.
            new Thread() {
                public void run() {
                    isPlaying = true;
                    try {
                        Thread.sleep(2000);
                        isPlaying = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }

    private void showExportDialog() {
        // A new dialog is built only if none is showing, so repeated calls during one export keep
        // the same progress bar.
        if (exportDialog == null || !exportDialog.isShowing()) {
            Logger.debug("PPPPP", "EditorActivity showExportDialog");
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_export, null);
            exportDialog = null;
            exportDialog = new FadeDialog(this, R.style.fade_dialog_style);
            exportDialog.setContentView(view);
            exportProgressBar = (SeekBar) view.findViewById(R.id.progressBar1);
            exportProgressBar.setClickable(false);
            exportProgressBar.setEnabled(false);
            exportDialog.setCanceledOnTouchOutside(false);
            exportProgressBar.setFocusableInTouchMode(false);
            exportProgressText = (TextView) view.findViewById(R.id.textView1);
            exportProgressBar.setMax(100);
            exportProgressBar.setProgress(0);
            Button btn_ok = (Button) view.findViewById(R.id.bt_dialog_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        stopExporting();
                }
            });
            exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back counts once per press, on release and not on repeats. It goes through
                    // the same double-press rule as the button. The dialog is not cancelable, so
                    // back never closes it directly.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                            && event.getAction() == KeyEvent.ACTION_UP) {
                            stopExporting();
                    }
                    return false;
                }
            });
            exportDialog.setCancelable(false);
            exportDialog.show();
        }
    }

  public void saveMediaDatabase() {
      // Each call starts its own thread, so the draft is written off the UI thread.
      new Thread(){
          public void run(){
              VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
          };
      }.start();
  }

  private void showDurationBatchDialog() {
    if (player != null && previewController != null && mediaDatabase != null) {
      LayoutInflater layoutInflater = LayoutInflater.from(appContext);
      final View view = layoutInflater.inflate(R.layout.dialog_duration_batch_editor, null);
      final Dialog dialog = new FadeDialog(appContext, R.style.fade_dialog_style);
      dialog.setContentView(view);
      batchType = mediaDatabase.durationBatchType;
      totalTransDuration = mediaDatabase.getTotalTransDuration();
      int clipCount = mediaDatabase.getClipArray().size();
      MediaClip firstClip = mediaDatabase.getClipArray().get(0);
      int headDuration = 0;
      int tailDuration = 0;
      // An append clip at either end is excluded from the clip count, and its length is kept fixed
      // in every total below.
      if (firstClip.isAppendClip) {
        headDuration = firstClip.duration;
        clipCount--;
      }
      MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
      if (lastClip.isAppendClip) {
        tailDuration = lastClip.duration;
        clipCount--;
      }
      final String first = appContext.getString(R.string.duration_batch_video_char) + ": ";
      final String last = "s " + appContext.getString(R.string.duration_batch_clip_char);
      int videoDuration = mediaDatabase.getTotalDuration();

      // Average length of an ordinary clip. Head and tail append clips and transitions are left
      // out. Example: 20000 ms total, 2000 ms of transitions, 1000 ms head, 1000 ms tail and 4
      // ordinary clips give (20000-2000-2000)/4 = 4000 ms.
      batchClipDuration = Math.round((float) (videoDuration - totalTransDuration - (headDuration + tailDuration))
          / clipCount);

      final TextView videoDurationTextView = (TextView) dialog
          .findViewById(R.id.tv_dialog_duration_title);
      videoDurationTextView.setText(first + SystemUtility.getTimeMinSecFormt(videoDuration) + " / "
          + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
      final SeekBar seekBarDuration = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
      final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_group);
      switch (mediaDatabase.durationBatchType) {
        case 0:
          radioGroup.check(R.id.rb_0);
          break;
        case 1:
          radioGroup.check(R.id.rb_1);
          break;
      }
      final int clipCountFinal = clipCount;
      final int headDurationFinal = headDuration;
      final int tailDurationFinal = tailDuration;
      RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          switch (checkedId) {
            case R.id.rb_0:
              batchType = 0;
              int batchVideoDuration = clipCountFinal * batchClipDuration + totalTransDuration
                  + (headDurationFinal + tailDurationFinal);
              videoDurationTextView.setText(first
                  + SystemUtility.getTimeMinSecFormt(batchVideoDuration) + " / "
                  + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
              seekBarDuration.setProgress((int) ((batchClipDuration / 1000f) * 10));
              break;
            case R.id.rb_1:
              batchType = 1;
              // This mode fixes the whole video at 15000 ms and shares what is left among the
              // ordinary clips by integer division. Example: 2000 ms transitions, no head or tail,
              // 4 clips give 13000/4 = 3250 ms.
              batchClipDuration = (15000 - totalTransDuration - (headDurationFinal + tailDurationFinal)) / clipCountFinal;
              // If transitions would leave a clip under 1 s, the transitions are ignored and 15000
              // is split evenly. Example: 9000 ms transitions over 10 clips gives 600 ms, so 1500
              // ms is used. The OK handler also replaces the transitions in this case.
              if (totalTransDuration > 0 && batchClipDuration < 1000) {
                batchClipDuration = 15000 / clipCountFinal;
              }
              videoDurationTextView.setText(first + SystemUtility.getTimeMinSecFormt(15000) + " / "
                  + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
              seekBarDuration.setProgress((int) ((batchClipDuration / 1000f) * 10));
              break;
          }
        }
      };
      int progress = (int) (batchClipDuration / 1000f * 10);
      seekBarDuration.setMax(100);
      seekBarDuration.setProgress(progress);
      SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          // Touching the bar switches to the custom mode, because the fixed 15 s mode ignores the
          // bar value.
          radioGroup.check(R.id.rb_0);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // The bar counts tenths of a second up to 100, so 0 to 10 s. 0 is raised to 1, so a clip
          // is never shorter than 100 ms. Example: progress 25 gives 2500 ms.
          if (progress == 0) {
            durationProgress = progress + 1;
          } else {
            durationProgress = progress;
          }
          batchClipDuration = durationProgress * 1000 / 10;
          int batchVideoDuration = clipCountFinal * batchClipDuration + totalTransDuration
              + (headDurationFinal + tailDurationFinal);
          videoDurationTextView.setText(first
              + SystemUtility.getTimeMinSecFormt(batchVideoDuration) + " / "
              + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
        }
      };

      seekBarDuration.setOnSeekBarChangeListener(onSeekBarChangeListener);
      radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

      Button btn_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
      btn_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int batchVideoDuration;
          boolean isTransAdjust = false;
          if (batchType == 0) {
            batchVideoDuration = clipCountFinal * batchClipDuration + totalTransDuration
                + (headDurationFinal + tailDurationFinal);
            Logger.info("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
          } else {
            batchVideoDuration = 15000;
            batchClipDuration = (15000 - totalTransDuration - (headDurationFinal + tailDurationFinal)) / clipCountFinal;
            // isTransAdjust is set only when the 15 s split had to drop the transitions.
            // applyBatchDuration then gives every image clip the first transition.
            if (totalTransDuration > 0) {
              if (batchClipDuration < 1000) {
                batchClipDuration = 15000 / clipCountFinal;
                isTransAdjust = true;
              }
            }
            Logger.info("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
          }
          applyBatchDuration(batchClipDuration, batchVideoDuration, batchType, isTransAdjust);
          mediaDatabase.durationBatchType = batchType;
          dialog.dismiss();
        }
      });
      Button btn_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
      btn_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  private void applyBatchDuration(int durationClip, int durationBatchVideo, int batchType, boolean isTransAdjust) {
    if (previewController != null && player != null) {
      // The timeline length is used first. When it reads 0, the stored total is used, which keeps
      // the music end-time check below meaningful.
      int totalDuration = (int) (previewController.getRenderData().getTotalDuration() * 1000f);
      if (totalDuration == 0) {
        totalDuration = mediaDatabase.getTotalDuration();
      }
      ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
      if (mediaClips != null) {
        FxTransEntityNew fxTransEntityNew = null;
        if (isTransAdjust) {
          // One entity is created and shared by every adjusted clip, and the database's current
          // transition value is set to match it.
          fxTransEntityNew = new FxTransEntityNew();
          int tranId = FxResources.getTransId(0);
          fxTransEntityNew.index = 0;
          fxTransEntityNew.transId = tranId;
          mediaDatabase.setTR_CURRENT_VALUES(tranId);
        }
        for (MediaClip mediaClip : mediaClips) {
          // Only ordinary image clips take the batch length. Video clips and head or tail append
          // clips keep theirs. durationTmp is cleared on each clip that changes.
          if (!mediaClip.isAppendClip && mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
            mediaClip.duration = durationClip;
            mediaClip.durationTmp = 0;
            mediaDatabase.isUpDurtion = true;
            if (isTransAdjust) {
              mediaClip.fxTransEntityNew = fxTransEntityNew;
            }
          }
        }
      }
      //绑定 无缝循环 选择模板后 需要修改音乐
      if (mediaDatabase.getFxThemeU3DEntity() != null
        && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
        && mediaDatabase.getSoundList() != null
        && mediaDatabase.getSoundList().size() == 1
        && !mediaDatabase.getSoundList().get(0).isCamera
        && mediaDatabase.getSoundList().get(0).isTheme
        && mediaDatabase.getSoundList().get(0).gVideoEndTime >= (totalDuration - 150)) {
        mediaDatabase.getSoundList().get(0).gVideoEndTime = durationBatchVideo;
      }
      // After a batch change the default sound is no longer applied automatically. Playback
      // restarts from the beginning at the trim start of the first clip.
      allowDefaultSound = false;
      player.setRenderTime(0);
      player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
      Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
      Message msg = new Message();
      // What 8 asks uiHandler to rebuild playback from the changed database. The draft is saved
      // afterwards, off the UI thread.
      msg.what = 8;
      uiHandler.sendMessage(msg);
      saveMediaDatabase();
    }
  }

  public void showPurchase4kDialog() {
    Logger.info("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
    String buyText = getString(R.string.setting_purchase);
    Dialog tipsDialog = DialogUtils.showTipsDialogWithKeyAndDismiss(this,
            getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content),
            true, false, new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Logger.info("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                VideoEditorApplication.openPurchasePage(appContext,
                    "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
              }
            }, new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                VideoEditorApplication.dismissPurchaseDialog(EditorActivity.this);
              }
            }, new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                VideoEditorApplication.dismissPurchaseDialog(EditorActivity.this);
                return false;
              }
            }, false);
    Button buyBtn = (Button) tipsDialog.findViewById(R.id.bt_dialog_ok);
    buyBtn.setText(buyText);
    Button cancelBtn = (Button) tipsDialog.findViewById(R.id.bt_dialog_cancel);
    cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
  }

  @Override
  public void onDownloadProgress(Object mItem) {
    final DownloadTask task = (DownloadTask) mItem;
    if (task != null) {
      // Download progress is divided by 10 before it is posted. materialID must parse as an
      // integer, or parseInt throws NumberFormatException.
      int process = task.getProgress() / 10;
      final Message msg = delayedHandler.obtainMessage();
      msg.getData().putInt("materialID", Integer.parseInt(task.materialID));
      msg.getData().putInt("process", process);
      msg.what = 5;
      delayedHandler.sendMessage(msg);
    }
  }

  @Override
  public synchronized void onDownloadFailed(Exception e, String msg, Object mItem) {
    DownloadTask task = (DownloadTask) mItem;
    if (task != null) {
      // State 6 marks the task as failed. The task and the message go to delayedHandler as what 3
      // for the UI.
      task.state = 6;
      Bundle bundle = new Bundle();
      bundle.putString("msg", msg);
      bundle.putSerializable("item", task);
      Message message = Message.obtain();
      message.setData(bundle);
      message.what = 3;
      delayedHandler.sendMessage(message);
    }
  }

    public boolean hasU3dEffectTheme() {
        hasSpecialU3dEffect = false;
        // Only themes with an id above 1 are checked. The theme counts as true when any effect has
        // type 3 or 4. The result is also left in hasSpecialU3dEffect.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)

        {
            for (U3dThemeEffect effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect.type == 3) {
                    hasSpecialU3dEffect = true;
                } else if (effect.type == 4) {
                    hasSpecialU3dEffect = true;
                }
                if (hasSpecialU3dEffect)
                    break;
            }
        }
        return hasSpecialU3dEffect;
    }

    @Override
    public void onDownloadFinished(Object downloadTaskObj) {
        DownloadTask downloadTask = (DownloadTask) downloadTaskObj;
        String fileName = downloadTask.sFileName;
        String urlStr = downloadTask.sFilePath;
        String downloadFilePath = urlStr + File.separator + fileName;
        String tmpFilePath = downloadFilePath + ".size";
        // Resets the downloaded byte count before the handler is notified.
        downloadTask.downloadLength = 0;
        Message message = null;
        Bundle bundle = null;
        // Throws NumberFormatException if materialID is not numeric, and then no message is
        // posted.
        int materialId = Integer.parseInt(downloadTask.materialID);

        bundle = new Bundle();
        bundle.putInt("materialID", materialId);
        message = Message.obtain();
        message.setData(bundle);
        // Only the material id reaches the handler, as message 4. The paths built above are not
        // passed on.
        message.what = 4;
        delayedHandler.sendMessage(message);
        return;
    }

    private void dismissLoadingDialog() {
        try {
            // Skips the call while the activity is finishing or the dialog is already hidden.
            // Dismissing on a closing window can throw, and such errors are only logged.
            if (this != null && !this.isFinishing() && null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            // The isShowing guard keeps the dialog from being shown twice. A finishing activity
            // cannot show a dialog.
            if (this != null && !this.isFinishing() && null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showDurationDialog() {
        if (player == null || previewController == null || mediaDatabase == null) {
            return;
        }
        batchType = mediaDatabase.durationBatchType;
        totalTransDuration = mediaDatabase.getTotalTransDuration();
        int totalDuration = 0;
        int firstImageDuration = 0;
        int lastImageDuration = 0;
        int clipTotalCount = mediaDatabase.getClipArray().size();
        int imageStartIndex = 0;
        MediaClip firstClip = mediaDatabase.getClipArray().get(0);

        // Skip an appended clip at the start
        if (firstClip.isAppendClip) {
            firstImageDuration = firstClip.duration;
            imageStartIndex = 1;
            clipTotalCount--;
        }

        MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (lastClip.isAppendClip) {
            lastImageDuration = lastClip.duration;
            clipTotalCount--;
        }

        int useImageCount = 0;
        int videoClipCount = clipTotalCount;
        // The range starts after a leading appended clip and ends before a trailing one, because
        // clipTotalCount was already reduced for both.
        for (int index = imageStartIndex; index < clipTotalCount + imageStartIndex; index++) {
            MediaClip tempClip = mediaDatabase.getClipArray().get(index);
            if (tempClip.mediaType == 0) {

                // Its kept part at its speed, as the project counts it.
                totalDuration += MediaDatabase.getClipDuration(tempClip);
                useImageCount++;
            }
        }

        // Counts the clips whose mediaType is not 0. Only these take the batch duration; mediaType
        // 0 clips stay in fixedDuration.
        batchClipCount = videoClipCount - useImageCount;
        // Duration that is not changed by the batch setting
        fixedDuration = firstImageDuration + lastImageDuration + totalDuration;

        int playbackDuration = mediaDatabase.getTotalDuration();
        int playbackTime = (int) (previewController.getPlayer().getRenderTime() * 1000F);

        // Spreads the time left after transitions and fixed clips over the batch clips. Example:
        // 20000 ms total, 2000 ms of transitions, 3000 ms fixed and 3 clips give 15000 / 3 = 5000
        // ms each.
        batchClipDuration = Math.round((playbackDuration - totalTransDuration - fixedDuration) / (float) batchClipCount);
        // OK without touching the bar keeps this length and its total (not one left from before).
        batchTotal = batchClipDuration * batchClipCount + totalTransDuration + fixedDuration;
        batchCapped = false;
        final Dialog durationDialog = DialogUtils.showDurationSettingDialog(EditorActivity.this, null);

        durationTextView = durationDialog.findViewById(R.id.select_duration_textview);
        durationTextView.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000F) + "s");
        // The bar counts tenths of a second and tops out at 100 (10 s). Example: 5000 ms gives 50.
        // The listener is attached after this call, so the initial setProgress does not recompute
        // batchClipDuration.
        int barWidth = (int) (batchClipDuration / 1000F * 10);
        if (barWidth >= 100) {
            barWidth = 100;
        }
        durationSeekBar = durationDialog.findViewById(R.id.seekbar_duration_bottom);
        durationSeekBar.setMax(100);
        durationSeekBar.setProgress(barWidth);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                batchTotal = 0;
                batchCapped = false;
                if (batchType == 0) {
                    // 101 is the marker for the last bar step. It is clamped to 10 s for the
                    // total, and the user is then asked for an exact value.
                    if (durationProgress >= 101) {
                        durationProgress = 100;
                        int duration = durationProgress * 1000 / 10;
                        batchTotal = duration * batchClipCount + totalTransDuration + fixedDuration;
                        showCustomDurationDialog();
                    } else {
                        batchTotal = batchClipDuration * batchClipCount + totalTransDuration + fixedDuration;

                        Logger.debug("devlog","EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }
                } else {
                    batchTotal = 15000;
                    // Any batch type other than 0 ignores the bar and fits a fixed 15000 ms total.
                    // Example: 15000 ms, 6000 ms of transitions, 4000 ms fixed and 6 clips give
                    // 5000 / 6 = 833 ms. That is under 1000 ms, so each clip gets 15000 / 6 = 2500
                    // ms instead and batchCapped is set.
                    batchClipDuration = (batchTotal - totalTransDuration - fixedDuration) / batchClipCount;
                    if (totalTransDuration > 0 && batchClipDuration < 1000) {
                        batchClipDuration = batchTotal / batchClipCount;
                        batchCapped = true;

                    }
                    Logger.debug("devlog","EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rewinds the playback progress bar while the duration is being changed.
                progressSeekBar.setProgress(0.0F);
                // Progress 0..99 maps to 1..100 tenths of a second, so 0.1 s to 10.0 s. Progress
                // 100 stores the marker 101, which makes onStopTrackingTouch open the custom input
                // dialog.
                if (progress <= 99) {
                    durationProgress = progress + 1;
                    batchClipDuration = durationProgress * 1000 / 10;
                    int total = batchClipCount * batchClipDuration + totalTransDuration + fixedDuration;
                    durationTextView.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000F) + "s");

                } else {
                    durationProgress = 101;
                    batchClipDuration = 100 * 1000 / 10;
                    int total = batchClipCount * batchClipDuration + totalTransDuration + fixedDuration;
                    durationTextView.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000F) + "s");

                }

            }
        });

        durationOkButton = durationDialog.findViewById(R.id.bt_dialog_ok);

        durationOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                durationDialog.dismiss();
                JSONObject eventParam = new JSONObject();
                try {
                    eventParam.put("时长", NameCheckUtil.formatSeconds(batchClipDuration / 1000F) + "s");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // batchTotal is only set in onStopTrackingTouch or by the custom dialog. Pressing
                // OK without touching the bar applies whatever value is left from earlier.
                applyBatchDuration(batchClipDuration, batchTotal, batchType, batchCapped);
                mediaDatabase.durationBatchType = batchType;
                endTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotal));
            }
        });
        durationDialog.show();
    }

    protected void showCustomDurationDialog() {
        Dialog alertDialog = DialogUtils.showInputDurationSettingDialog(this, null, null);
        final EditText editInput = alertDialog.findViewById(R.id.dialog_edit);
        ImageView ivDescie = alertDialog.findViewById(R.id.iv_minus);
        ImageView ivAdd = alertDialog.findViewById(R.id.iv_plus);
        Button ok = alertDialog.findViewById(R.id.bt_dialog_ok);

        // Starts at the 10 s step that opened this dialog. If it is closed without OK, this value
        // stays in place.
        durationProgress = 100;
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                float inputValue = 10f;
                // Empty input, or a lone ".", falls back to 10 s, since "." cannot be parsed as a
                // number.
                if (!TextUtils.isEmpty(editInput.getText().toString()) && !editInput.getText().toString().trim().equals(".")) {
                    inputValue = Float.parseFloat(editInput.getText().toString());
                }
                Logger.info("EditorActivity", "onClick duration为" + inputValue);
                // Values outside 0.1 to 3600 s keep the dialog open and show a toast. Nothing is
                // changed.
                if (inputValue > 3600f || inputValue < 0.1f) {
                    ToastUtil.show(R.string.dialog_duration_more_setting_tip);
                } else {
                    // Input is in seconds and stored as tenths. Example: 2.5 s gives 25, which is
                    // 2500 ms per clip.
                    durationProgress = (int) (inputValue * 10);
                    batchClipDuration = durationProgress * 1000 / 10;
                    batchTotal = batchClipCount * batchClipDuration + totalTransDuration + fixedDuration;
                    durationTextView.setText(NameCheckUtil.formatSeconds(batchClipDuration / 1000F) + "s");
                    // Moves the bar only for values up to 10.1 s, which it can show. progress - 1
                    // undoes the +1 mapping in onProgressChanged.
                    if (durationProgress <= 101) {

                        durationSeekBar.setProgress(durationProgress - 1);
                    }
                    alertDialog.dismiss();
                }
            }
        });
        ivDescie.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String inputStr;
                Float floatInput = 10f;
                if (!TextUtils.isEmpty(editInput.getText().toString())) {
                    floatInput = Float.parseFloat(editInput.getText().toString());
                }
                // Decrements only from 1.2 upward, so the minus button never goes below 0.2. Empty
                // input counts as 10, giving 9.
                if (floatInput >= 1.2f) {
                    floatInput = floatInput - 1;
                    inputStr = String.valueOf(floatInput);
                    editInput.setText(inputStr);
                }


            }
        });
        ivAdd.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                String inputStr;
                Float floatInput = 0f;
                if (TextUtils.isEmpty(editInput.getText().toString())) {
                    floatInput = 10f;
                } else {
                    floatInput = Float.parseFloat(editInput.getText().toString());
                }
                // No upper limit here. Values over 3600 are rejected when OK is pressed.
                floatInput = floatInput + 1;
                inputStr = String.valueOf(floatInput);
                editInput.setText(inputStr);
            }
        });

    }

    /**
     * Music library related initialization
     */
    private void initMusicViews() {
        musicLayout = findViewById(R.id.ln_editor_music_new);
        //Add the music button
        addMusicLayout = findViewById(R.id.ln_click_add_music);
        //Replace music button
        soundInfoLayout = findViewById(R.id.ln_click_replace_music);
        //Music delete button
        deleteMusicLayout = findViewById(R.id.rl_delete_music);
        //Music name
        soundNameText = findViewById(R.id.tv_music_name);
        //Music duration
        soundDurationText = findViewById(R.id.tv_music_duration);


        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music: {
                        openMusicPicker();
                        break;
                    }
                    case R.id.rl_delete_music: {
                        JSONObject eventParam = new JSONObject();
                        if (previewController == null || player == null) {
                            break;
                        }
                        // Playback state goes to togglePlayback before the sound list is changed.
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }

                        if (mediaDatabase.getSoundList() != null) {
                            // Removes the first sound entry and pushes the new audio set to the
                            // preview before the layout is switched back to the add-music state.
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            previewController.updateMediaDatabase(mediaDatabase);
                        }
                        addMusicLayout.setVisibility(View.VISIBLE);
                        soundInfoLayout.setVisibility(View.GONE);
                        soundDurationText.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);
                        if (infoLayout.getVisibility() == View.VISIBLE) {
                            //Close the title layout
                            infoLayout.setVisibility(View.GONE);
                        }

                        // Saves so the removal is kept in the project.
                        saveMediaDatabase();
                        break;
                    }
                }
            }
        };
        addMusicLayout.setOnClickListener(listener);
        soundInfoLayout.setOnClickListener(listener);
        deleteMusicLayout.setOnClickListener(listener);
    }

    private void openMusicPicker() {
        JSONObject eventParam = new JSONObject();

        Logger.debug("devlog","CLICK_EDITOR_SCREEN_MUSIC");

        hasChanges = true;
        // Turns off the default sound before the picker opens, and the current sound entity is
        // cleared.
        allowDefaultSound = false;
        showVolumeInfo(null);
        Intent intent = new Intent(appContext, MusicActivityNew.class);
        // The same code, 12, is the request code and is also passed as the request and result
        // extras.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        // The whole project is handed to the picker.
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    /**
     * Simple music mode: one sound over the whole video, picked in the music screen (result 12).
     */
    private void enterSimpleMode() {
        openMusicPicker();
    }

    private void initSettingsViews() {
        /**
         * Parent panel
         */

        boxPanel = findViewById(R.id.ln_editor_settings);

        durationLayout = findViewById(R.id.ll_settings_duration);
        // durationLayout must be assigned before updateEmptyHint runs.
        updateEmptyHint();
        LinearLayout resolutionLayout = findViewById(R.id.ll_settings_resolution);
        LinearLayout backgroundLayout = findViewById(R.id.ll_settings_background);

        durationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });

        resolutionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showVideoSettingsDialog();
            }
        });

        backgroundLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND");

                showBackgroundDialog();
            }
        });
    }

    private void showBackgroundDialog() {
        int checkedTag = -1;
        int color = mediaDatabase.background_color;
        // Maps the stored colour to the radio tag: 3 (gauss blur) is rb_0, while 1 and 2 keep
        // their index. Any other value leaves no radio button checked.
        switch (color) {
            case 1:
                checkedTag = 1;
                break;
            case 2:
                checkedTag = 2;
                break;
            case 3:
                checkedTag = 0;
                break;
            default:
                break;
        }
        VideoEditorApplication.getInstance().setSelectedBackground(color);

        backgroundAdapter = new BackgroundThemeAdapter(appContext, VideoEditorApplication.getInstance().getBackgroundThemes());
        OnItemClickListener itemListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selectedBackground = VideoEditorApplication.getInstance().getBackgroundThemes().get(position);
                if (selectedBackground.selected) {
                    //Nothing to do if the background is already in use
                } else {
                    // List entries are stored as position + 4, which keeps them apart from the
                    // radio colour values below 4.
                    VideoEditorApplication.getInstance().setSelectedBackground(position + 4);
                    backgroundAdapter.setList(VideoEditorApplication.getInstance().getBackgroundThemes());
                    // clearCheck fires the radio listener. This flag stops that listener from
                    // resetting the list selection just made.
                    ignoreCheckChange = true;
                    backgroundRadioGroup.clearCheck();
                    ignoreCheckChange = false;
                }
            }
        };
        RadioGroup.OnCheckedChangeListener backgroundChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if (!ignoreCheckChange) {
                    // Choosing a radio colour sets selection 0, which deselects every list
                    // background.
                    VideoEditorApplication.getInstance().setSelectedBackground(0);
                    backgroundAdapter.setList(VideoEditorApplication.getInstance().getBackgroundThemes());
                }
            }
        };
        OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view's tag holds the checked radio id. Any other value means a list
                // background was chosen.
                switch (Integer.valueOf(v.getTag().toString())) {
                    case R.id.rb_0:
                        if (FxConfig.backgroundColorType != 3) {
                            Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            SettingsUtil.saveBackgroundColor(appContext, 3);
                            FxConfig.gaussBlurBackground = true;
                            FxConfig.backgroundColorType = 3;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_1:
                        if (FxConfig.backgroundColorType != 1) {
                            Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            SettingsUtil.saveBackgroundColor(appContext, 1);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 1;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_2:
                        if (FxConfig.backgroundColorType != 2) {
                            Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            SettingsUtil.saveBackgroundColor(appContext, 2);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 2;
                            applyBackgroundColor();
                        }
                        break;
                    default:
                        // If no list item was clicked this time, the background matching the
                        // current colour type is used.
                        if (selectedBackground == null) {
                            selectedBackground = VideoEditorApplication.getInstance().getBackgroundByColor(FxConfig.backgroundColorType);
                        }
                        // Each branch saves and reapplies only when the colour type actually
                        // changes. The project is still saved afterwards in every case.
                        if (FxConfig.backgroundColorType != selectedBackground.colorType) {
                            SettingsUtil.saveBackgroundColor(appContext, selectedBackground.colorType);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = selectedBackground.colorType;
                            applyBackgroundColor();
                        }
                        break;
                }

                saveMediaDatabase();
            }
        };
        backgroundDialog = DialogUtils.showBackgroundColorDialog(appContext, checkedTag, backgroundAdapter, itemListener, null, okListener);
        backgroundRadioGroup = backgroundDialog.findViewById(R.id.rg_group);
        // The radio listener is attached after the dialog is built, so the initial checked state
        // does not reset the list selection.
        backgroundRadioGroup.setOnCheckedChangeListener(backgroundChangeListener);
    }

	private void showVideoSettingsDialog() {
		final Dialog dialog = DialogUtils.showResolutionSettingDialog(appContext);
		rotateLayout = (LinearLayout) dialog.findViewById(com.calretor.videoeditor.R.id.ll_settings_wide_mode);
		musicLayout2 = (LinearLayout) dialog.findViewById(com.calretor.videoeditor.R.id.ll_settings_square_mode);
		textLayout = (LinearLayout) dialog.findViewById(com.calretor.videoeditor.R.id.ll_settings_vertical_mode);
		final ImageView squareModeIcon = (ImageView) dialog.findViewById(com.calretor.videoeditor.R.id.iv_settings_square_mode);
		final TextView squareModeText = (TextView) dialog.findViewById(com.calretor.videoeditor.R.id.tv_settings_square_mode);
		final ImageView verticalModeIcon = (ImageView) dialog.findViewById(com.calretor.videoeditor.R.id.iv_settings_vertical_mode);
		final TextView verticalModeText = (TextView) dialog.findViewById(com.calretor.videoeditor.R.id.tv_settings_vertical_mode);
		Button okButton = (Button) dialog.findViewById(com.calretor.videoeditor.R.id.bt_dialog_ok);
		// Only the order of canvasHeight and canvasWidth matters here: equal preselects the square
		// row (musicLayout2), greater preselects the vertical row (textLayout), and less
		// preselects the wide row (rotateLayout).
		if(canvasHeight == canvasWidth){
			musicLayout2.setSelected(true);
		}else if(canvasHeight >canvasWidth){
			textLayout.setSelected(true);
		}else if(canvasHeight < canvasWidth){
			rotateLayout.setSelected(true);
		}
		int videoMode = (Integer) mediaDatabase.getClipType()[0];
		// The theme checks apply only when fxThemeId is above 1.
		if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId >1 && !mediaDatabase.getIsThemeSupportSize(3)){
			// the theme supports only the wide mode
			rotateLayout.setSelected(true);
			musicLayout2.setEnabled(false);
			squareModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_squaremode_unable);
			squareModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
			textLayout.setEnabled(false);
			verticalModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
		}else if(videoMode!=2){
			verticalModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
			textLayout.setEnabled(false);
		}else if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId >1 && mediaDatabase.getIsThemeSupportSize(3)){
			verticalModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
			textLayout.setEnabled(false);
		}
		// Reset on each opening, so pressing OK without tapping a row changes no mode, though the
		// database is still saved.
		pendingVideoMode = -1;
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View ownView) {
				switch (ownView.getId()) {
					case com.calretor.videoeditor.R.id.ll_settings_wide_mode:
						pendingVideoMode = 0;
						rotateLayout.setSelected(true);
						musicLayout2.setSelected(false);
						textLayout.setSelected(false);
						break;
					case com.calretor.videoeditor.R.id.ll_settings_square_mode:
						pendingVideoMode = 1;
						rotateLayout.setSelected(false);
						musicLayout2.setSelected(true);
						textLayout.setSelected(false);
						break;
					case com.calretor.videoeditor.R.id.ll_settings_vertical_mode:
						pendingVideoMode = 2;
						rotateLayout.setSelected(false);
						musicLayout2.setSelected(false);
						textLayout.setSelected(true);
						break;
					case com.calretor.videoeditor.R.id.bt_dialog_ok:
						dialog.dismiss();
						switch (pendingVideoMode) {
							case 0:
								// Each case resets only when the mode really changes, so
								// confirming the current mode keeps the current clip and the
								// playback position.
								if (mediaDatabase.videoMode != 0) {
									Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
									mediaDatabase.videoMode = 0;
									resetVideoMode();
								}
								break;
							case 1:
								if (mediaDatabase.videoMode != 1) {
									Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
									mediaDatabase.videoMode = 1;
									resetVideoMode();
								}
								break;
							case 2:
								if (mediaDatabase.videoMode != 2) {
									Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
									mediaDatabase.videoMode = 2;
									resetVideoMode();
								}
								break;
						}
					// Runs on every OK, whether or not a mode was changed.
					saveMediaDatabase();
					break;
				}
			}
		};
		rotateLayout.setOnClickListener(clickListener);
		musicLayout2.setOnClickListener(clickListener);
		textLayout.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		dialog.show();
	}

    /**
     * Zeroing both statics makes them equal, so the next settings dialog preselects the square
     * row.
     */
    private void resetVideoMode(){
    	canvasWidth = 0;
    	canvasHeight = 0;
    	flagC = true;
    	this.isHolding = true;
    	mediaDatabase.setCurrentClip(0);
		FxConfig.needRefresh = true;

    }

	private void applyBackgroundColor() {
		canvasWidth = 0;
		canvasHeight = 0;
		flagC = true;
		isHolding = true;
		mediaDatabase.background_color = FxConfig.backgroundColorType;
		mediaDatabase.setCurrentClip(0);
		if(FxConfig.backgroundColorType==1){
			FxConfig.backgroundColor = -1;//0xffffffff;
		}else if(FxConfig.backgroundColorType==2){
			FxConfig.backgroundColor = -16777216;//0xff000000;
		}else if(FxConfig.backgroundColorType==3){
			FxConfig.backgroundColor = -16777216;//0xff000000;
			
		}else{
			// Any mode other than 1, 2 or 3 takes its colour from selectedBackground's colour resource.
			FxConfig.backgroundColor = getResources().getColor(selectedBackground.colorResId);
		}
		FxConfig.needRefresh = true;

		
	}

	private void editThemeTitle() {
		// Nothing happens unless a player and a theme exist and at least one of pendingStartTime
		// or pendingEndTime is non-negative.
		if (player != null && mediaDatabase.getFxThemeU3DEntity() != null && (pendingStartTime >= 0.0F || pendingEndTime >= 0.0F)) {
			if (player.isPlaying()) {
				startPlayback();
			}
			U3dThemeEffect tailEffect = null;
			U3dThemeEffect titleEffect = null;
			// Type 3 is the title and type 4 the tail. If several effects share a type, the last
			// one wins.
			for (U3dThemeEffect effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
				if (effect.type == 3) {
					titleEffect = effect;
					continue;
				}
				if (effect.type == 4) {
					tailEffect = effect;
				}
			}
			// Captured before the dialog opens, so a click compares the dialog's flags against the
			// state at opening time.
			final boolean oldStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
			final boolean oldEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
			final U3dThemeEffect startEffect = titleEffect;
			final U3dThemeEffect endEffect = tailEffect;
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// tag holds: title text, tail text, start flag, end flag
					Object[] tag = (Object[]) view.getTag();
					boolean flagChanged = false;
					boolean titleChanged = false;
					if (startEffect != null) {
						// tag[2] and tag[3] must be non-null Booleans, because unboxing null
						// throws. These entries are only read when the matching effect exists.
						boolean startFlag = (Boolean) tag[2];
						if (oldStartFlag != startFlag) {
							mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startFlag;
							flagChanged = true;
						}
						String title = tag[0].toString();
						// A null textTitle counts as changed, because equals on a non-null string
						// returns false for null.
						if (!title.equals(startEffect.textTitle)) {
							startEffect.textTitle = title;
							ThemeTitleUtil.saveThemeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath,
									startEffect);
							mediaDatabase.themeTitle = title;
							titleChanged = true;
						}
					}
					if (endEffect != null) {
						boolean endFlag = (Boolean) tag[3];
						if (oldEndFlag != endFlag) {
							mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endFlag;
							flagChanged = true;
						}
						String tail = tag[1].toString();
						if (!tail.equals(endEffect.textTitle)) {
							endEffect.textTitle = tail;
							ThemeTitleUtil.saveThemeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath,
									endEffect);
							mediaDatabase.themeTail = tail;
							titleChanged = true;
						}
					}
					if (titleChanged || flagChanged) {
						// The theme clips are rebuilt only when a start or end flag changed.
						// Text-only edits just save the title.
						if (flagChanged) {
							mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(),
									titleChanged);
						}
						themeTitleChanged = true;
						// Rewinds to the first clip's trim start, so the edited title plays from
						// the beginning. This needs at least one clip at index 0.
						player.setRenderTime(0.0F);
						player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
						uiHandler.sendEmptyMessage(47);
						Logger.debug("cxs", "THEME_TITLE_CHANGED");
					}
				}
			};
			// Null when there is no title effect or its textWhRatio is not positive. An effect
			// with a positive ratio but no text passes "" instead, so null and empty stay
			// distinct.
			String title = titleEffect != null && titleEffect.textWhRatio > 0.0F ? titleEffect.textTitle == null ? "" : titleEffect.textTitle : null;
			String tail = tailEffect != null && tailEffect.textWhRatio > 0.0F ? tailEffect.textTitle == null ? "" : tailEffect.textTitle : null;
			Logger.debug("cxs", "CLICK_THEME_TITLE");
			DialogUtils.showThemeTitleInputDialog(appContext, clickListener, null, title, tail, oldStartFlag, oldEndFlag);
		}
	}

	public void onPreviewStarted() {
	}

	public void onPreviewStopped() {
	}

	public void remove(View view) {
		if (guidePanel != null) {
			guidePanel.dismiss();
		}
	}

	/**
	 * Shown only when the project has no video. If mediaDatabase is null, the visibility is left
	 * as it is.
	 */
	public void updateEmptyHint() {
		if (this.mediaDatabase != null) {
			if (this.mediaDatabase.hasVideo()) {
				durationLayout.setVisibility(View.GONE);
			} else {
				durationLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
