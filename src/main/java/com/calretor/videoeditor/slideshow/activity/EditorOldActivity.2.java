package com.calretor.videoeditor.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.GalleryVaultHelper;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.PermissionUtil;
import com.calretor.videoeditor.util.MemoryLog;
import com.calretor.videoeditor.util.DeviceUtil;
import com.calretor.videoeditor.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {
    public static int editorMode;
    public static Context appContext;
    public static EditorOldActivity instance;
    public static int[] musicTitleIds = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static Intent launchIntent = null;
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    private String loadType;
    private MSeekbarNew seekBar;
    private Button previewButton;
    private Handler handler;
    private int contestId;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String autoSwitchMode;
    private PowerManager.WakeLock wakeLock;
    private boolean initViewsFlag;
    private boolean isEditorChoose;
    private String exportName;
    private int ordinal;
    private int activeToolIndex;
    private boolean isClipDeleted;
    float currentRenderTime;
    float dragY;
    SeekBar adjustSeekBar;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartyParams = null;
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EditorOldActivity.launchIntent = getIntent();
            Intent splashIntent = new Intent(this, SplashActivity.class);
            startActivity(splashIntent);
            finish();
        } else {
            Logger.debug("TimeTag", "EditorActivity.onCreate begin");
            instance = this;
            VideoEditorApplication.getInstance().prepareEditor();
            VideoEditorApplication videoEditorApp = VideoEditorApplication.getInstance();
            videoEditorApp.initEditorConfig();
            VideoEditorApplication.getInstance();
            VideoEditorApplication.initGlobalConfig();
            MemoryLog.print("EditorActivity onCreate before:");
            initViewsFlag = true;
            handler = new Handler();
            FxTitleEntity.getFxTitleEntityInstance().resetState();
            VideoEditorApplication.getInstance().getDraftBoxHandler().reset();

            boolean fromDraft = false;

            if (getIntent() != null) {
                Serializable data = getIntent().getSerializableExtra("draftboxentity");
                if (data != null) {
                    DraftBoxEntity entity = (DraftBoxEntity) data;
                    if (entity != null) {
                        VideoEditorApplication.getInstance().getDraftBoxHandler().setDraft(entity);
                        mediaDatabase = entity.getMediaDatabase();
                        fromDraft = true;
                    }
                }
            }

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.initialize();
            appContext = EditorOldActivity.this;

            String isoneClip = getIntent().getStringExtra("isone_clip");
            Logger.debug("devtrace", "one_clip=" + isoneClip);
            if (!TextUtils.isEmpty(isoneClip)) {
                autoSwitchMode = isoneClip;
            }

            contestId = getIntent().getIntExtra("contest_id", 0);
            activeToolIndex = getIntent().getIntExtra("apply_new_theme_id", 0);

            exportName = getIntent().getStringExtra("name");
            ordinal = getIntent().getIntExtra("ordinal", 0);

            if (mediaDatabase == null) {
                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                loadType = mediaDatabase.load_type;
            } else {
                loadType = getIntent().getStringExtra("load_type");
            }

            isEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
            isClipDeleted = getIntent().getBooleanExtra("isClipDel", false);

            if (mediaDatabase != null || handleIncomingIntent()) {
                setContentView(R.layout.editor_activity_new);

                if (mediaDatabase == null) {
                    FxConfig.backgroundType = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                } else {
                    if (isEditorChoose) {
                        mediaDatabase.background_color = FxConfig.backgroundType;
                    } else {
                        if (mediaDatabase.background_color == 0) {
                            mediaDatabase.background_color = 2;
                            FxConfig.backgroundType = 2;
                        } else {
                            FxConfig.backgroundType = mediaDatabase.background_color;
                        }
                    }
                    // 1: white, 2: black, 3: black with blur, 4 and above: entries of the colour list
                    int mDyColor = FxConfig.backgroundType;
                    if (mDyColor == 1) {
                        FxConfig.backgroundColor = Color.WHITE;
                        FxConfig.backgroundBlur = false;
                    } else if (mDyColor == 2) {
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.backgroundBlur = false;
                    } else if (mDyColor == 3) {
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.backgroundBlur = true;
                    } else {
                        FxConfig.backgroundColor = getResources().getColor(
                                ((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundColorList()
                                        .get(mDyColor - 4)).colorRes);
                        FxConfig.backgroundBlur = false;
                    }
                }

                if (activeToolIndex > 0) {
                    applyThemeMusic(activeToolIndex);
                }

                initViews();
                initLayout();

                String path = AppConfig.getOutputDir(3);
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                if (mediaDatabase != null) {
                    seekBar.setList(mediaDatabase);
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                }

                canvasWidth = 0;
                canvasHeight = 0;

                MemoryLog.print("EditorActivity onCreate after:");

                selectTab3(2, false);
                selectTab3(1, false);
                selectTab3(3, false);
                selectTab3(0, true);

                if (DeviceUtil.isSupported(appContext) == false) {
                    FxConfig.renderTypeFixed = false;
                    FxConfig.renderTypeSelectable = false;
                    previewButton.setVisibility(View.GONE);
                } else {
                    if (FxConfig.renderType == 0) {
                        FxConfig.renderTypeSelectable = true;
                    } else if (FxConfig.renderType == 1) {
                        FxConfig.renderTypeFixed = true;
                        previewButton.setVisibility(View.GONE);
                    } else {
                        previewButton.setVisibility(View.GONE);
                    }
                }

                EditorState.init();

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

        loadType = "image/video";

        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");

            applyU3DTheme(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();

        if (action == null) {
            return abortLaunch();
        } else {
            if (FxConfig.engineState == 0) {
                ((VideoEditorApplication) getApplicationContext()).initFxEngine();
            }
        }

        final String EDITOR_ACTIVITY_ACTION_NETDATA = "com.xvideostudio.videoeditor.param.action.THIRD_PART_EDIT";
        final String EDITOR_ACTIVITY_ACTION_SEND_ALL = "android.intent.action.SEND";
        final String EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE = "android.intent.action.SEND_MULTIPLE";
        final String EDITOR_ACTIVITY_ACTION_EDIT = "android.intent.action.EDIT";
        final String EDITOR_ACTIVITY_ACTION_VIEW = "android.intent.action.VIEW";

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
                    if (packageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                        Logger.debug("devtrace", "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                    }
                }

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
                VideoEditorApplication.getInstance().thirdPartyParams = extras;
                loadType = "image/video";

                String error_message = "video export ok";
                int resultCode = 1;
                for (String inputPath : inputFilesPath) {
                    Logger.debug("EditorActivity", "inputPath:" + inputPath);
                    if (inputPath != null && FileUtil.isFileExist(inputPath)) {
                        if (FileUtil.isPathBlocked(appContext, inputPath, false)) {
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

                if (resultCode != 1) {
                    String outFilePath = outputDirPath + File.separator + outputFileName;
                    GalleryVaultHelper.sendResult(EditorOldActivity.this, outFilePath, resultCode, error_message);
                    finish();
                    GalleryVaultHelper.finishCaller(appContext);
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

            if (action.equals(EDITOR_ACTIVITY_ACTION_SEND_ALL)) {
                Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            if ((extras != null) && (extras.containsKey(Intent.EXTRA_STREAM))) {
                try {
                    ArrayList<Uri> imageUris = new ArrayList<>();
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
                    String mTempPath = VideoEditorApplication.getTempPath();
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(path, mTempPath);

                    for (Uri uri : imageUris) {
                        String sendPath = FileUtil.getPathFromStreamUri(appContext, uri);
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

                        if (FileUtil.isPathBlocked(appContext, sendPath, false)) {
                            return abortLaunch();
                        }

                        int add_clip_status = mediaDatabase.addClip(sendPath, loadType, true);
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
                                showClipLimitDialog();
                                return false;
                            default:
                                break;
                        }
                    }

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
                String sendPath = FileUtil.getPathFromUri(appContext, intent.getData());
                if (sendPath == null) {
                    return abortLaunch();
                }
                path = AppConfig.getOutputDir(3);
                String mTempPath = VideoEditorApplication.getTempPath();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                mediaDatabase = new MediaDatabase(path, mTempPath);

                if (FileUtil.isPathBlocked(appContext, sendPath, false)) {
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
                        showClipLimitDialog();
                        return false;
                    default:
                        break;
                }
            }
        } else if (action.equals(EDITOR_ACTIVITY_ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null)
                return abortLaunch();
            Logger.debug("devtrace", "EDITOR_ACTIVITY_ACTION_VIEW");

            String videoPath = FileUtil.getPathFromUri(appContext, uri);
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
            String mTempPath = VideoEditorApplication.getTempPath();
            File file = new File(mDefaultDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            mediaDatabase = new MediaDatabase(mDefaultDir, mTempPath);

            if (FileUtil.isPathBlocked(appContext, videoPath, false)) {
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
                    showClipLimitDialog();
                    return false;
                default:
                    break;
            }
        }
        ToastUtil.show(resource.getString(R.string.unvailable_video), -1, 1);
        return abortLaunch();
    }

    private boolean abortLaunch() {
        VideoEditorApplication.closeEditor(this);
        return false;
    }

}
