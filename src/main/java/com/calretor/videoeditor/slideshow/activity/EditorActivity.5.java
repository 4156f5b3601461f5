package com.calretor.videoeditor.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.helper.ThirdPartyResultHelper;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.ads.AdUnitIds;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.PermissionUtil;
import com.calretor.videoeditor.util.MemoryLog;
import com.calretor.videoeditor.util.DeviceUtil;
import com.calretor.videoeditor.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.draft.DraftBoxEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    // ========================== Static Fields ==========================

    public static int screenWidth;
    public static int[] labelResIds = new int[]{
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    public static Context appContext;

    public static EditorActivity instance;

    public static Intent launchIntent = null;

    public static int defaultMode = 0;
    public static int exportMode = 0;

    private String editMode;

    private LinearLayout adContainer;

    private VoiceClipService voiceClipService;

    private boolean initialized;
    private MediaDatabase mediaDatabase;
    private Button deleteButton;
    private MSeekbarNew progressSeekBar;

    private RadioGroup toolboxGroup;
    private boolean clipDeleted;
    private MediaClip currentClip;

    private int contestId;

    private String autoFlag;

    private Handler handler;
    private String loadType;
    private int appliedThemeId;
    private String projectName;

    private int ordinal;
    private boolean fromEditorChoose;

    private PowerManager.WakeLock wakeLock;

    boolean stateFlag;
    int stateValue;

    /**
     * Refreshes the theme list on certain playback events.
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

        VideoEditorApplication.getInstance().getDraftBoxHandler().reset();
        boolean isDraftLaunch = false;

        if (getIntent() != null && getIntent().getSerializableExtra("draftboxentity") != null) {

            // Opened from the draft box
            DraftBoxEntity draftBoxEntity =
                    (DraftBoxEntity) getIntent().getSerializableExtra("draftboxentity");

            if (draftBoxEntity != null) {

                VideoEditorApplication.getInstance().getDraftBoxHandler().setDraft(draftBoxEntity);
                mediaDatabase = draftBoxEntity.getMediaDatabase();
                isDraftLaunch = true;
            }
        }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }

        Tools.init();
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
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = 0xFF000000;
            } else {
                if (fromEditorChoose) {
                    mediaDatabase.background_color = FxConfig.backgroundType;
                } else {
                    if (mediaDatabase.background_color == 0) {
                        // 0 means not set
                        FxConfig.backgroundType = 2;
                        mediaDatabase.background_color = 2;
                    } else {
                        FxConfig.backgroundType = mediaDatabase.background_color;
                    }


                }
                if (FxConfig.backgroundType == 1) {
                    // White
                    FxConfig.backgroundColor = 0xFFFFFFFF;
                    FxConfig.useBackgroundImage = false;
                } else if (FxConfig.backgroundType == 2) {
                    // Black
                    FxConfig.backgroundColor = 0xFF000000;
                    FxConfig.useBackgroundImage = false;
                } else if (FxConfig.backgroundType == 3) {
                    // Background image
                    FxConfig.backgroundColor = 0xFF000000;
                    FxConfig.useBackgroundImage = true;
                } else {
                    // Colour taken from the application's background list
                    FxConfig.backgroundColor = getResources().getColor(
                            ((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes()
                                    .get(FxConfig.backgroundType - 4)).colorResId);
                    FxConfig.useBackgroundImage = false;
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


            defaultMode = 0;
            exportMode = 0;
            MemoryLog.logMemory("EditorActivity onCreate after:");

            selectTab2(2, false);
            selectTab2(1, false);
            selectTab2(3, false);
            selectTab2(0, true);


            if (!DeviceUtil.isSupported(appContext)) {
                FxConfig.alternatePreview = false;
                FxConfig.defaultPreview = false;
                deleteButton.setVisibility(View.GONE);
            } else if (FxConfig.previewMode == 0) {
                FxConfig.defaultPreview = true;
            } else if (FxConfig.previewMode == 1) {
                FxConfig.alternatePreview = true;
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

            Logger.info("qrv", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
            SettingsUtil.setBackgroundType(EditorActivity.appContext, 2);
            FxConfig.useBackgroundImage = false;
            FxConfig.backgroundType = 2;

            applyBackgroundColor();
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
                ((VideoEditorApplication) getApplicationContext()).initEngine();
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
                        workPath = FileUtil.resolveDir(outputPath);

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
                        if (inputPath != null && FileUtil.exists(inputPath)) {
                            boolean rejected = FileUtil.isRejectedFile(appContext, inputPath, false);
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
                                    ToastUtil.showMessage(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    // Load image error
                                    ToastUtil.showMessage(R.string.add_video_format, -1, 1);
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
                        ThirdPartyResultHelper.sendResult(this, workPath + File.separator + outputName, result, resultMessage);
                        finish();
                        ThirdPartyResultHelper.finishSession(appContext);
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
                        String projectName = VideoEditorApplication.getTempDir();
                        File file = new File(workPath);
                        if (!file.exists()) {
                            //如果文件夹不存在，则创建新的的文件夹
                            file.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(workPath, projectName);

                        for (Uri uri : imageUris) {

                            // Get the absolute path of the file
                            String path = FileUtil.getStreamPath(appContext, uri);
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
                            boolean rejected = FileUtil.isRejectedFile(appContext, path, false);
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
                                    ToastUtil.showMessage(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    // Load image error
                                    if ("image".equals(loadType)) {
                                        ToastUtil.showMessage(R.string.add_video_format, -1, 1);
                                    }
                                    else if ("video".equals(loadType)) {
                                        ToastUtil.showMessage(R.string.add_video_format, -1, 1);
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
                    String path = FileUtil.getPathFromUri(appContext,
                            intent.getData());
                    if (path == null) {
                        return exitIfNeeded();
                    }

                    String workPath = AppConfig.getWorkDir(3);
                    String projectName = VideoEditorApplication.getTempDir();
                    File file = new File(workPath);
                    if (!file.exists()) {
                        //如果文件夹不存在，则创建新的的文件夹
                        file.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(workPath, projectName);
                    boolean rejected = FileUtil.isRejectedFile(appContext, path, false);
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
                            ToastUtil.showMessage(R.string.exceed_cliplimit, -1, 1);
                            return exitIfNeeded();
                        case 5:
                            // Load image error
                            if ("image".equals(loadType)) {
                                ToastUtil.showMessage(R.string.add_video_format, -1, 1);
                            }
                            else if ("video".equals(loadType)) {
                                ToastUtil.showMessage(R.string.add_video_format, -1, 1);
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
                path = FileUtil.getPathFromUri(appContext, uri);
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
                String projectName = VideoEditorApplication.getTempDir();

                File file = new File(workPath);
                if (!file.exists()) {
                    //如果文件夹不存在，则创建新的的文件夹
                    file.mkdirs();
                }
                mediaDatabase = new MediaDatabase(workPath, projectName);

                boolean rejected = FileUtil.isRejectedFile(appContext, path, false);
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
                        ToastUtil.showMessage(R.string.exceed_cliplimit, -1, 1);
                        return exitIfNeeded();
                    case 5:
                        // Load image error
                        if ("image".equals(loadType)) {
                            ToastUtil.showMessage(R.string.add_video_format, -1, 1);
                        }
                        else if ("video".equals(loadType)) {
                            ToastUtil.showMessage(R.string.add_video_format, -1, 1);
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
            ToastUtil.showText(getResources().getString(R.string.unvailable_video), -1, 1);
            proceed = exitIfNeeded();
        }
        return proceed;
    }
}
