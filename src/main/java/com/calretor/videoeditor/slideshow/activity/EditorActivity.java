package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.adapter.BackgroundThemeAdapter;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.adapter.ToolboxSelector;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.helper.EditorHelper;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.EffectState;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.view.HorizontalListView;
import com.calretor.videoeditor.view.panel.ToolboxPanel;
import com.google.android.gms.ads.AdView;
import hl.productor.engine.PlayerEngine;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    public static int screenWidth;
    public static int screenHeight;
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
    public static int defaultMode = 0;
    public static int exportMode = 0;

    /**
     * This flag is static and starts as true, so any change to it applies to every instance in the
     * process.
     */
    public static boolean allowDefaultSound = true;
    int glWidth;
    int glHeight;
    private int lastPreparedTime;
    private RelativeLayout editorContainer;
    private HorizontalListView clipListView;
    private EffectListAdapter clipListAdapter;
    private TextView durationTextView;
    private SeekBar durationSeekBar;
    private Button durationOkButton;
    private RelativeLayout soundLayout;
    private LinearLayout soundInfoLayout;
    private LinearLayout addMusicLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView soundNameText;
    private TextView soundDurationText;
    private LinearLayout musicLayout;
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
    private boolean hasChanges;
    private boolean isSaved;
    private LoadingDialog loadingDialog;
    private int appliedThemeId;
    private RadioButton radioFirst;
    private RadioButton editRadio;
    private RadioButton presetMusicRadio;
    private RadioButton radioFourth;
    private Toolbar toolbar;
    private ToolboxPanel toolboxPanel;
    private AdView adView;
    private LinearLayout adContainer;
    private String filePath;
    private PopupWindow popupWindow;
    private LinearLayout volumeLayout;
    private TextView infoTitle;
    private TextView infoValue;
    private SeekBar volumeSeekBar;
    private EditorHelper editorHelper;
    private boolean isScrolling;
    private EditorEventListener eventListener;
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
    private final String tag;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int currentTimeMs;
    private PlayerEngine playerEngine;
    private int markerId;
    public boolean isExporting;
    private boolean ignoreCheckChange;
    private int startTime;
    private boolean isDragging;
    private int menuIndex;
    private String[] menuItems;
    private EditorController previewController;
    private boolean clipDeleted;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int projectWidth;
    private int projectHeight;
    private String projectPath;
    private PowerManager.WakeLock wakeLock;
    private float density;
    private float itemWidth;
    private float totalDuration;
    private int clipLeftTrim;
    private boolean isFirstRun;
    private boolean isDelayedTaskRun;
    private boolean isResizing;
    private String loadType;
    private int contestId;
    private boolean fromEditorChoose;
    private boolean clipsChanged;
    private EffectState effectState;
    private int clickCount;
    Dialog backgroundDialog;
    private boolean activeFlag;
    private int ordinal;
    private boolean backKeyPushed;
    private boolean isHolding;
    private boolean canExport;
    private boolean isAudioBound;
    boolean isSharing;
    ResolveInfo shareResolveInfo;
    int shareIndex;
    Dialog shareDialog;
    boolean shareClicked;
    private float fxPlayCurTime;
    private int holdIndex;
    private int exportQuality;
    private float touchDownX;
    private float touchDownY;
    float touchX;
    float touchY;
    int touchClipIndex;
    float touchOffset;
    private boolean longPressed;
    private int pendingStartTime;
    /**
     * This handler is final, so the same instance serves for the life of the activity object and
     * must be assigned during construction.
     */
    final Handler delayedHandler;
    boolean previewPaused;
    private boolean isTrimming;
    private boolean isMusicAdded;
    private boolean isVoiceAdded;
    private int pendingEndTime;
    private float volumeRatio;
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
    int trimStart;
    int trimEnd;
    int clipStartTime;
    int clipEndTime;
    private boolean isAudioChanged;
    private boolean isVoiceChanged;
    Dialog volumeDialog;
    SeekBar volumeDialogSeekBar;
    TextView volumeDialogText;
    boolean isDialogShowing;
    boolean isExportStarted;
    private Handler uiHandler;
    boolean isThemeChanged;
    private int lastSelectedIndex;
    private int lastScrollX;
    private View.OnClickListener clickListener;
    private long lastClickTime2;
    private long lastItemClickTime;
    private View.OnTouchListener itemTouchListener;
    private BackgroundThemeAdapter backgroundAdapter;
    private Dialog themeDialog;
    private RadioGroup backgroundRadioGroup;

    /**
     * This is a non-static inner class, so each listener keeps a reference to the EditorActivity
     * that created it. That reference is what lets onEvent call refreshThemeAdapter() on that
     * activity.
     */
    private class EditorEventListener implements PlaybackEventListener {
        @Override
        public void onEvent(PlaybackEvent event) {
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
}
