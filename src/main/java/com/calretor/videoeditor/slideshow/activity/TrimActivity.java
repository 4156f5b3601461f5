/*
 * Plays one video on a surface while the user drags a start and an end thumb on a trim bar, then
 * sends that range to the export picked by the "editor_type" extra: quick trim (keep or remove the
 * range), MP3 extraction, compression to a smaller resolution, or reverse. Player callbacks are
 * posted as numbered messages to one Handler, and a 50 ms timer task polls the position and stops
 * playback at trimEnd. trimStart, trimEnd and videoDuration, all in ms, are shared by the bar
 * listener, the timer, the handler and every export path. Each export checks an estimated size in
 * KB against free storage before building an output path.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.video.VideoSizeUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.FileUtil;
import com.calretor.videoeditor.util.NameCheckUtil;
import com.priledor.videoeditor.view.TrimSeekBar;
import com.calretor.videoeditor.tool.Tools;
import com.priledor.videoeditor.SharedDataHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClip;

/**
 * 视频截取、转MP3、压缩和倒放处理的Activity
 */
public class TrimActivity extends BaseActivity
        implements
        View.OnClickListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Set to the current activity in onCreate, so other classes can reach the running instance.
     */
    public static TrimActivity instance = null;
    /**
     * Intent extra key that initView reads for the source video path.
     */
    private static String extraPathKey = "path";
    private final String tag = "TrimActivity";
    /**
     * Video output folder; the export paths rebuild it from AppConfig.getOutputDir(3) before each
     * use.
     */
    File outputDir;
    File musicOutputDir;
    private Context context;
    private Handler handler;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView timeText;
    private Button playButton;
    private TrimSeekBar seekBar;
    /** The range the bar shows, in ms; also the bar's source clip (no rotation of its own). */
    private MediaClip trimClip = new MediaClip();
    private SurfaceView defSurfaceView;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    private SurfaceHolder vlcSurfaceHolder;
    /**
     * Holds the single source path that initView adds; the exports receive it, and startExport
     * also sends its first element as "oldPath".
     */
    private ArrayList<String> inputPaths = new ArrayList<String>();
    private String outputPath;
    private String musicOutputPath;
    private String fileName;
    private String videoPath;
    /**
     * Chooses the toolbar title and the export path: "trim", "mp3", "compress", "compress_send" or
     * "video_reverse". The extra must be present, because initView calls equals on it.
     */
    private String editorType;
    /**
     * Set to trimEnd - trimStart only while it is still 0, so the first export that runs fixes its
     * value.
     */
    private int outputDuration;
    private Toolbar toolbar;
    /**
     * While true, progress ticks leave timeText alone; the bar progress still updates.
     */
    private boolean userDragging = false;
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Filled by initPlaylist; both surface callbacks open playlist.get(selectedIndex), so these
     * must be set before any surface is created.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    /**
     * Set by the prepared message when the player's class is a known default or VLC type;
     * resumePlayback requires it.
     */
    private boolean prepared = false;
    /**
     * Guards resumePlayback, so start plus timer setup happens once until onResume or onRestart
     * clears it.
     */
    private boolean started = false;
    /**
     * Last position in ms reported by the timer task; -1 until the first tick.
     */
    private int currentPosition = -1;
    /**
     * -1 until the first prepared message with a positive duration; the timer task also fills it
     * from the player when it is 0.
     */
    private int videoDuration = -1;
    /**
     * Mode handed to adjustVideoView; 0 sizes the surface to the video's own aspect ratio.
     */
    private int displayMode = 0;
    /**
     * Range bounds in ms of the source. A trimEnd of 0 means the end of the video; the timer, the
     * handler and most exports replace it with videoDuration.
     */
    private int trimStart;
    private int trimEnd;
    /**
     * Clamped to at least 0 before some exports.
     */
    private int trimOffset;
    /**
     * Thumb remembered on ACTION_DOWN, so ACTION_UP knows which edge to seek to after the touch
     * ends.
     */
    private int seekThumb;
    private boolean durationSet;
    private int lastSeekPosition;
    /**
     * True only when ACTION_DOWN landed on a thumb (thumb != -1); ACTION_UP acts only when it is
     * set.
     */
    private boolean seekTouching;
    /**
     * Set after prepare. The next progress tick pauses and rewinds to trimStart, so the preview
     * rests paused at the range start after its muted auto-start.
     */
    private Boolean readyToPlay = false;
    /**
     * Set in onRestart. On the first tick after reopening, the labels show the range length and
     * the bar keeps the current position instead of resetting to 0.
     */
    private Boolean restarting = false;
    private Timer timer = null;
    private ProgressTimerTask progressTask = null;
    /**
     * Window in ms: the timer treats a position within 50 ms before trimEnd as reaching the end,
     * and play rewinds when within 50 ms of it.
     */
    private final int seekTolerance = 50;//ms
    /**
     * Last accepted thumb fractions. A move smaller than minSeekDelta (0.005 of the bar) is
     * ignored, so there is no key-frame lookup or seek; on a 60 s video that is 300 ms.
     */
    private float lastMinValue = 0;
    private float lastMaxValue = 0;
    private final float minSeekDelta = 0.005f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedDataHolder.cached = null;
        Tools.initialize();
        setContentView(R.layout.trim_activity);
        context = this;
        instance = this;
        // initTrim must run before initView, because it looks up seekBar and initView calls
        // seekBar.updateSource on it.
        initTrim();
        initView();
        initData();
        initHandler();
        initPlaylist();
        // initPlaylist calls finish when there is nothing to play; returning here avoids reading
        // from a null or empty playlist.
        if (isFinishing()) {
            return;
        }
        // Both surface callbacks are hooked first. showMatchingSurface then makes one view
        // visible, and that view's surfaceCreated opens the player.
        initSurfaces();
        String file = playlist.get(selectedIndex);
        Logger.log("cxs", "uri="+file);
        showMatchingSurface(file, false);
    }

    /**
     * Turns trimEnd 0 into the full duration and rejects an empty or reversed range. It then shows
     * a two-option dialog whose choice is stored as the trim mode and exported at once. A checked
     * id other than rb_0 or rb_1 keeps the stored mode but still exports.
     */
    private void showTrimOptions() {
        if(trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if (trimStart >= trimEnd) {
            ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
            return;
        }

        DialogUtils.showSingleOptionDialog(this, "",
                context.getResources().getStringArray(R.array.trim_option_dialog_message),
                -1, new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_0:
                            SettingsUtil.setTrimMode(context, 0);
                            break;
                        case R.id.rb_1:
                            SettingsUtil.setTrimMode(context, 1);
                            break;
                        default:
                            break;
                    }
                    exportQuickTrim();
                }
        });
    }

    /**
     * The stored mode picks the job. With 0 the range is kept (editType 0); with 1 it is removed
     * (editType 3); any other value does nothing. Both estimate the KB needed, check storage,
     * build an .mp4 path and call startExport.
     */
    private void exportQuickTrim() {
        long needSize = 0;
        long availableSize = 0;
        int storageStatus = 0;
        long srcSize = 0;
        int mode = 0;
        int quickmode = SettingsUtil.getTrimMode(context);
        switch (quickmode) {
            case 0:
                srcSize = FileUtil.getFileSize(videoPath);
                double fastfactor0 = 1.1;
                // Source size times 1.1 times the share of the video that is kept, in KB. Example:
                // 100 MB source (104857600 bytes), 30 s of 60 s kept: 1.1 × 104857600 × 0.5 / 1024
                // = 56320 KB.
                needSize = (long) (fastfactor0 * srcSize * (((trimEnd - trimStart) * 1.0f) / videoDuration)) / 1024;
                // 2 means the second storage is in use and 1 otherwise; the value is passed to
                // Tools.getAvailableSpaceKb.
                if (VideoEditorApplication.isUsingSecondStorage()) {
                    storageStatus = 2;
                } else {
                    storageStatus = 1;
                }
                availableSize = Tools.getAvailableSpaceKb(storageStatus);
                Tools.logSpaceCheck(availableSize, needSize, 0, 0, srcSize / 1024);
                // With one card, a shortage shows the need and the free space and stops. With two
                // cards, needSize2 holds the other storage's free KB; if that is also too small it
                // stops, otherwise handleExportResult gets the tip and target id and the export
                // continues.
                if (needSize > availableSize) {
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        ToastUtil.show(
                                "Only one sd card~" +
                                        getResources().getString(R.string.noenough_space_ex)
                                        + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                        + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableSize
                                        + " KB "
                                , -1, 6000);
                        return;
                    } else {
                        long needSize2 = 0;
                        int id = 1;
                        int tip = 0;
                        if (storageStatus == 1) {
                            needSize2 = Tools.getAvailableSpaceKb(2);
                            tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            //存储容量改变提示
                            id = 1;
                        } else {
                            needSize2 = Tools.getAvailableSpaceKb(1);
                            tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            id = 0;
                        }
                        if (needSize >= needSize2) {
                            //两个空间都不足
                            ToastUtil.show(
                                    "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                            ","
                                            + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                            + ", "
                                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + needSize2 + " KB "
                                    , -1, 6000);
                            return;
                        } else {
                            EditorActivity.handleExportResult(TrimActivity.this, tip, id);
                        }
                    }
                }
                // Created if missing, so the output path points into an existing folder at export
                // time.
                outputDir = new File(AppConfig.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // The source name is used when it passes NameCheckUtil once its extension is
                // removed; otherwise a default .mp4 name is built.
                if (NameCheckUtil.isValidName(FileUtil.removeExtension(this.fileName))) {
                    outputPath = outputDir + "/" + AppConfig.buildFileName(context, ".mp4", this.fileName, mode);
                } else {
                    outputPath = outputDir + "/" + AppConfig.buildDefaultFileName(context, ".mp4", "");
                }
                Logger.log("FileManager", "410outFilePath = " + outputPath);
                Logger.log("cxs", "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
                Logger.log("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
                if (outputDuration == 0) {
                    outputDuration = (this.trimEnd - this.trimStart);
                }
                if (this.trimOffset < 0) {
                    this.trimOffset = 0;
                }
                // editType 0 with no compress size; the range is sent as is.
                startExport(0, 0, 0, 0, this.trimStart, this.trimEnd);
                break;
            case 1:
                srcSize = FileUtil.getFileSize(videoPath);
                double fastfactor1 = 2.2;
                // This mode scales by the length outside the range, with factor 2.2. Example: 100
                // MB source, 60 s long, 30 s removed: 2.2 × 104857600 × 0.5 / 1024 = 112640 KB.
                needSize = (long) (fastfactor1 * srcSize * (((videoDuration - (trimEnd - trimStart)) * 1.0f) / videoDuration)) / 1024;
                if (VideoEditorApplication.isUsingSecondStorage()) {
                    storageStatus = 2;
                } else {
                    storageStatus = 1;
                }
                availableSize = Tools.getAvailableSpaceKb(storageStatus);
                Tools.logSpaceCheck(availableSize, needSize, 0, 0, srcSize / 1024);
                if (needSize > availableSize) {
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        ToastUtil.show(
                                "Only one sd card~" +
                                        getResources().getString(R.string.noenough_space_ex)
                                        + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                        + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableSize
                                        + " KB "
                                , -1, 6000);
                        return;

                    } else {
                        long needSize2 = 0;
                        int id = 1;
                        int tip = 0;
                        if (storageStatus == 1) {
                            needSize2 = Tools.getAvailableSpaceKb(2);
                            tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;//存储容量改变提示
                            id = 1;
                        } else {
                            needSize2 = Tools.getAvailableSpaceKb(1);
                            tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            id = 0;
                        }

                        if (needSize >= needSize2) {
                            //两个空间都不足
                            ToastUtil.show(
                                    "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                            ","
                                            + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                            + ", "
                                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + needSize2 + " KB "
                                    , -1, 6000);
                            return;
                        } else {
                            EditorActivity.handleExportResult(TrimActivity.this, tip, id);
                        }
                    }
                }
                outputDir = new File(AppConfig.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (NameCheckUtil.isValidName(FileUtil.removeExtension(this.fileName))) {
                    outputPath = outputDir + "/" + AppConfig.buildFileName(context, ".mp4", this.fileName, mode);
                } else {
                    outputPath = outputDir + "/" + AppConfig.buildDefaultFileName(context, ".mp4", "");
                }
                Logger.log("FileManager", "536outFilePath = " + outputPath);
                Logger.log("cxs", "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
                if (outputDuration == 0) {
                    outputDuration = (this.trimEnd - this.trimStart);
                }
                startExport(3, 0, 0, 0, this.trimStart, this.trimEnd);
                break;
        }
    }

    /**
     * Finishes any ShareActivity still open, releases the player and opens ShareActivity with a
     * "trim_bundle" that holds the edit type, paths, range in ms and compress size. Errors while
     * releasing are printed and ignored, so the export still starts. The player being null
     * afterwards is what makes onRestart reopen it on return.
     */
    protected void startExport(int editType, int editTypeNew, int compressWidth,
                               int compressHeight, int startTime, int endTime) {
        if (ShareActivity.instance != null && !ShareActivity.instance.isFinished) {
            ShareActivity.instance.finish();
        }

        try {
            if (this.mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(this.context, ShareActivity.class);
        intent.putExtra("editor_type", this.editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputPaths);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", "");
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        bundle.putInt("compressWidth", compressWidth);
        bundle.putInt("compressHeight", compressHeight);
        bundle.putInt("editTypeNew", editTypeNew);
        // inputPaths must hold at least one path; initView adds videoPath.
        bundle.putString("oldPath", inputPaths.get(0));
        // Passes on the launching intent's "duration" extra (default 0), not the measured
        // videoDuration.
        bundle.putInt("duration", getIntent().getIntExtra("duration", 0));
        Logger.debug("PPPPP", "trim_bundle write 111");
        intent.putExtra("trim_bundle", bundle);
        // Reset to 0 before ShareActivity starts.
        VideoEditorApplication.exportStatus = 0;
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed. The export item dispatches on editorType; an unknown
        // type does nothing but the item is still reported as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

        } else if (id == R.id.action_video_export) {

            if (editorType.equals("trim")) {
                exportTrim();//视频截取的导出的处理
            } else if (editorType.equals("mp3")) {
                exportMp3();//视频转换成mp3的导出的处理
            } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
                exportCompress();//视频压缩的导出的处理
            } else if (editorType.equals("video_reverse")) {
                exportReverse();//视频转换成逆向视频导出的处理
            }
        } else{
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Reads the name, path and editor type extras, points the trim bar at the source, makes sure
     * both output folders exist, titles the toolbar by editor type and wires the play button.
     */
    public void initView() {
        fileName = this.getIntent().getStringExtra("name");
        videoPath = this.getIntent().getStringExtra(extraPathKey);
        editorType = this.getIntent().getStringExtra("editor_type");//视频编辑的类型

        // seekBar is set by initTrim, which onCreate runs first.
        seekBar.updateSource(videoPath, trimClip);

        inputPaths.add(videoPath);

        new SimpleDateFormat("MMddHHmm").format(new Date());
        createProgressDialog(TrimActivity.this, getString(R.string.editor_triming));

        //视频输出路径
        outputDir = new File(AppConfig.getOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        //音频输出路径
        musicOutputDir = new File(AppConfig.getAudioOutputDir(3));

        if (!musicOutputDir.exists()) {
            musicOutputDir.mkdirs();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(editorType.equals("trim")){
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        }else if(editorType.equals("mp3")){
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        }else if(editorType.equals("compress") || editorType.equals("compress_send")){
            toolbar.setTitle(getResources().getText(R.string.editor_compress));
        }else if(editorType.equals("video_reverse")){
            toolbar.setTitle(getResources().getText(R.string.main_reverse));
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        playButton = (Button) findViewById(R.id.img_video);

        // Ignored while no player exists, which is before the surface opens one or after a
        // release. Pausing also puts the bar into trimming mode and shows the play icon.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    seekBar.setTriming(true);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    startPlayback();
                }

            }
        });
    }


    /**
     * Restarts the range from trimStart when playback is parked at its end. Example: trimEnd 8000,
     * position 7960, |−40| ≤ 50, so it seeks to trimStart. Volume goes back to full because
     * openMedia starts muted; resumePlayback starts the timer only if playback has not started
     * yet.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            Logger.log(tag, "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= seekTolerance) {
                mediaPlayer.seekTo(trimStart);
            }
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
            resumePlayback();
            seekBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    /**
     * Lists target heights strictly below the source's smaller side, in ascending order; list
     * index i matches case i in showCompressDialog. Example: 720 gives 240, 320 and 480. 240 or
     * less gives an empty list. Sizes 1081 to 1088 get the same four options as 1080, so the 1080
     * option appears only above 1088.
     */
    private ArrayList<String> buildCompressList(int smallVal) {
        ArrayList<String> modes = new ArrayList<String>();

        if (smallVal > 240) {
            if (smallVal <= 320) {
                modes.add(this.getString(R.string.compress_p240));
            } else if (smallVal <= 480) {
                modes.add(this.getString(R.string.compress_p240));
                modes.add(this.getString(R.string.compress_p320));
            } else if (smallVal <= 720) {
                modes.add(this.getString(R.string.compress_p240));
                modes.add(this.getString(R.string.compress_p320));
                modes.add(this.getString(R.string.compress_p480));
            } else if (smallVal <= 1080) {
                modes.add(this.getString(R.string.compress_p240));
                modes.add(this.getString(R.string.compress_p320));
                modes.add(this.getString(R.string.compress_p480));
                modes.add(this.getString(R.string.compress_p720));
            } else if (smallVal <= 1088) {
                modes.add(this.getString(R.string.compress_p240));
                modes.add(this.getString(R.string.compress_p320));
                modes.add(this.getString(R.string.compress_p480));
                modes.add(this.getString(R.string.compress_p720));
            } else {
                modes.add(this.getString(R.string.compress_p240));
                modes.add(this.getString(R.string.compress_p320));
                modes.add(this.getString(R.string.compress_p480));
                modes.add(this.getString(R.string.compress_p720));
                modes.add(this.getString(R.string.compress_p1080));
            }
        }
        return modes;
    }

    /**
     * Adds one radio button per option, with id equal to its list index. Checking one sets the
     * smaller side to the target, scales the larger side by the aspect ratio and rounds it down to
     * a multiple of 8, then checks space and exports. Equal width and height take the else
     * branches.
     */
    private void showCompressDialog(ArrayList<String> options, final int[] realWH) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_compress_select, null);
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(view);
        final RadioGroup resRadioGroup = (RadioGroup) dialog.findViewById(R.id.compress_radio_group);

        for (int i = 0; i < options.size(); i++) {
            RadioButton rButton = new RadioButton(context);
            rButton.setId(i);
            rButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            rButton.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_selector));
            rButton.setPadding((int) getResources().getDimension(R.dimen.dialog_button_radio_padding), 0, 0, 0);
            rButton.setHeight(160);
            rButton.setText(options.get(i));
            rButton.setTextColor(getResources().getColor(R.color.black));
            rButton.setTextSize(16);
            resRadioGroup.addView(rButton, -1, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Button btn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        resRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int scalWidth = 0;
                int scalHeight = 0;
                long availableSize = 0;
                int mode = 0;
                int storageStatus = 0;
                switch (checkedId) {
                    case 0:
                        if (realWH[0] > realWH[1]) {
                            scalHeight = 240;
                            // Example for 1920×1080 at 320 (case 1): round(1920 × 320 / 1080) =
                            // round(568.9) = 569, and 569 - 569 % 8 = 568, giving 568×320.
                            scalWidth = Math.round(((float) realWH[0] * 240) / realWH[1]);
                            scalWidth = scalWidth - scalWidth % 8;
                        } else {
                            scalWidth = 240;
                            scalHeight = Math.round(((float) realWH[1] * 240) / realWH[0]);
                            scalHeight = scalHeight - scalHeight % 8;
                        }
                        break;
                    case 1:
                        if (realWH[0] > realWH[1]) {
                            scalHeight = 320;
                            scalWidth = Math.round(((float) realWH[0] * 320) / realWH[1]);
                            scalWidth = scalWidth - scalWidth % 8;
                        } else {
                            scalWidth = 320;
                            scalHeight = Math.round(((float) realWH[1] * 320) / realWH[0]);
                            scalHeight = scalHeight - scalHeight % 8;
                        }
                        break;
                    case 2:
                        if (realWH[0] > realWH[1]) {
                            scalHeight = 480;
                            scalWidth = Math.round(((float) realWH[0] * 480) / realWH[1]);
                            scalWidth = scalWidth - scalWidth % 8;
                        } else {
                            scalWidth = 480;
                            scalHeight = Math.round(((float) realWH[1] * 480) / realWH[0]);
                            scalHeight = scalHeight - scalHeight % 8;
                        }
                        break;
                    case 3:
                        if (realWH[0] > realWH[1]) {
                            // When width times height equals this constant, the smaller side is
                            // replaced by 1080 before the ratio is taken. This writes into the
                            // array passed in from exportCompress, so the change persists.
                            if(realWH[0] * realWH[1] == 2088960)
                                realWH[1] = 1080;
                            scalHeight = 720;
                            scalWidth = Math.round(((float) realWH[0] * scalHeight) / realWH[1]);
                            scalWidth = scalWidth - scalWidth % 8;
                        } else {
                            if(realWH[0] * realWH[1] == 2088960)
                                realWH[0] = 1080;
                            scalWidth = 720;
                            scalHeight = Math.round(((float) realWH[1] * scalWidth) / realWH[0]);
                            scalHeight = scalHeight - scalHeight % 8;
                        }
                        break;
                    case 4:
                        if (realWH[0] > realWH[1]) {
                            int scalH = 1080;
                            // Same rule as the other cases, with the round-down to a multiple of 8
                            // written inline.
                            scalWidth = Math.round(((float) realWH[0] * scalH) / realWH[1]) - Math.round(((float) realWH[0] * scalH) / realWH[1])
                                    % 8;
                            scalHeight = 1080;
                        } else {
                            scalWidth = 1080;
                            scalHeight = Math.round(((float) realWH[1] * scalWidth) / realWH[0]) - Math.round(((float) realWH[1] * scalWidth) /
                                    realWH[0]) % 8;
                        }
                        break;
                }
                // Estimate in KB: width × height × range seconds × 1.2 / 1024. Example: 568×320
                // over 10 s is 181760 × 10 × 1.2 / 1024 = 2130 KB.
                long dur = (long) (scalWidth * scalHeight * ((trimEnd -trimStart) / 1000.0f) * 1.2)/ 1024;
                if (VideoEditorApplication.isUsingSecondStorage()) {
                    storageStatus = 2;
                } else {
                    storageStatus = 1;
                }
                availableSize = Tools.getAvailableSpaceKb(storageStatus);
                Tools.logSpaceCheck(availableSize, dur, scalWidth, scalHeight, 0);
                // Same one-card and two-card handling as the other exports. A return here leaves
                // the dialog open.
                if(dur > availableSize){
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        ToastUtil.show(
                                "Only one sd card~" +
                                        getResources().getString(R.string.noenough_space_ex)
                                        + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + dur + " KB"
                                        + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableSize
                                        + " KB "
                                , -1, 6000);
                        return;

                    } else {
                        long needSize2 = 0;
                        int id = 1;
                        int tip = 0;
                        if (storageStatus == 1) {
                            needSize2 = Tools.getAvailableSpaceKb(2);
                            tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;//存储容量改变提示
                            id = 1;
                        } else {
                            needSize2 = Tools.getAvailableSpaceKb(1);
                            tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            id = 0;
                        }

                        if (dur >= needSize2) {
                            //两个空间都不足
                            ToastUtil.show(
                                    "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                            ","
                                            + getResources().getString(R.string.noenough_space_ex_need) + " " + dur + " KB"
                                            + ", "
                                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + needSize2 + " KB "
                                    , -1, 6000);
                            return;
                        } else {
                            EditorActivity.handleExportResult(TrimActivity.this, tip, id);
                        }
                    }
                }

                outputDir = new File(AppConfig.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (NameCheckUtil.isValidName(FileUtil.removeExtension(fileName))) {
                    outputPath = outputDir + "/" + AppConfig.buildFileName(context, ".mp4", fileName, mode);
                } else {
                    outputPath = outputDir + "/" + AppConfig.buildDefaultFileName(context, ".mp4", "");
                }
                Logger.log("FileManager", "1069outFilePath = " + outputPath);
                Logger.log("cxs", "OUTPUT_COMPRESS_" + scalWidth);
                // A range that covers the whole video is sent with trimEnd 0; the first check
                // leaves 0 unchanged.
                if(trimStart==0 && trimEnd==0){
                    trimEnd = 0;
                }
                if(trimStart==0 && trimEnd==videoDuration){
                    trimEnd = 0;
                }
                if (outputDuration == 0) {
                    outputDuration = (trimEnd - trimStart);
                }
                if (trimOffset < 0) {
                    trimOffset = 0;
                }
                // editType 0 with editTypeNew 1 and the scaled size; the dialog closes only after
                // the export has started.
                startExport(0, 1, scalWidth, scalHeight, trimStart, trimEnd);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When ShareActivity asks for a reset, clearing started lets the next resumePlayback start the
     * player and timer again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ShareActivity.needResetPlay) {
            started = false;
            ShareActivity.needResetPlay = false;
        }
    }

    /**
     * Runs only when the player was released, by startExport or a destroyed surface. Showing the
     * surface again lets its surfaceCreated reopen the player, and restarting tells the first tick
     * to keep the current position.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.mediaPlayer == null) {
            started = false;
            restarting = true;
            String file = playlist.get(selectedIndex);
            Logger.log("cxs", "uri="+file);
            showMatchingSurface(file, false);
        }
    }

    /**
     * Creates a default or VLC player, registers this activity for every callback and prepares
     * asynchronously. Volume starts at 0, so the automatic start after prepare is silent until the
     * play button calls startPlayback.
     */
    protected void openMedia(boolean isDefPlayer, String file, SurfaceHolder sh) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDefPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(sh);
        mediaPlayer.setDataSource(file);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0, 0);
    }

    /**
     * Both views open a player when their surface is created and release it when it is destroyed.
     * showMatchingSurface sets the other view GONE, so normally only one surface, and with it one
     * player, exists.
     */
    protected void initSurfaces() {
        vlcSurfaceView = (SurfaceView) this.findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                openMedia(false, playlist.get(selectedIndex), vlcSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {

                }
                // Assumes surfaceCreated has already set mediaPlayer.
                mediaPlayer.setDisplay(holder);

            }

            //画布销毁的时候执行
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.error("emmaplayer", "destroyMediaPlayer\n");
                // Releases only when the current player is not a default player; see
                // destroyMediaPlayer.
                destroyMediaPlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);
        defSurfaceView = (SurfaceView) this.findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                openMedia(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                destroyMediaPlayer(true);
            }
        });
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onClick(View v) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Returning false leaves touches on the surfaces unconsumed.
        return false;
    }

    /**
     * The player callbacks below post to the handler instead of touching views: 16385 buffering,
     * 16386 completion, 16387 error, 16388 info, 16389 prepared, 16391 size change. The timer task
     * uses 16390.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16385;
        m.arg1 = percent;
        handler.sendMessage(m);
    }


    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16386;
        handler.sendMessage(m);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16387;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        // Returning true marks the error as handled; the handler then shows a toast and finishes.
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16388;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        // The handler has no case for 16388, so info events have no effect.
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16389;
        // The duration travels in arg2 and is read by the 16389 case.
        m.arg2 = mp.getDuration();
        handler.sendMessage(m);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int duration) {
        // Only logged; the UI is driven by ProgressTimerTask.
        Logger.log(tag, "onProgressUpdate time:" + time + " length:" + duration);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
                                           int height) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16391;
        m.arg1 = width;
        m.arg2 = height;
        handler.sendMessage(m);
    }

    /**
     * Stops the player's timer, then releases it only if its kind matches the surface being
     * destroyed. A destroyed surface of the other kind therefore leaves the active player alone.
     */
    protected void destroyMediaPlayer(boolean isDefPlayer) {
        Logger.log("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (isDefPlayer == TrimActivity.isDefMediaPlayer(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private static boolean isDefMediaPlayer(Object obj) {
        // Compares exact class names, so a subclass of DefMediaPlayer does not match.
        return (obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
    }

    static private boolean isVlcMediaPlayer(Object obj) {
        // Matches either of the two VLC player classes.
        return (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0) ||
                (obj.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
    }

    protected void initPlaylist() {

        Intent intent = getIntent();
        String action = intent.getAction();

        // A VIEW intent plays its data URI. Otherwise the playlist and index come from the extras,
        // with the index defaulting to 0. No file to play closes the activity.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String file = intent.getDataString();
            if (TextUtils.isEmpty(file)) {
                this.finish();
                return;
            }
            this.selectedIndex = 0;
            this.playlist = new ArrayList<String>();
            this.playlist.add(file);
        } else {
            this.selectedIndex = intent.getIntExtra("selected", 0);
            this.playlist = intent.getStringArrayListExtra("playlist");
        }

        if (this.playlist == null || this.playlist.size() == 0) {
            this.finish();
        }
    }

    /**
     * Keeps one daemon Timer, cancels any previous task and schedules a new one with no delay at a
     * 50 ms period, so only one polling task runs at a time.
     */
    private void startProgressTimer() {
        if (timer != null) {
            timer.purge();
        } else {
            timer = new Timer(true);
        }
        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new ProgressTimerTask();
        timer.schedule(progressTask, 0, 50);
    }


    protected void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it; onCreate runs
        // on the main thread, so these cases can update views.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        seekBar.invalidate();
                        break;
                    case 16385: {
                        if (prepared) {
                        }
                        break;
                    }
                    // Playback finished: show the play icon and the range length, rewind to
                    // trimStart and reset the bar.
                    case 16386:
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        seekBar.setProgress(0);
                        seekBar.setTriming(true);
                        break;
                    case 16387:
                        ToastUtil.show(getResources().getString(R.string.openvideo_error), -1, 1);
                        // Any player error closes the activity.
                        finish();
                        break;
                    // Only the first positive duration is adopted, so a later prepare after
                    // onRestart keeps the chosen range. Thumbnails get whole seconds, for example
                    // 65432 ms becomes 65. It then seeks to trimStart and starts muted playback,
                    // and readyToPlay makes the first tick pause it.
                    case 16389:
                        if (isDefMediaPlayer(msg.obj) ||
                                isVlcMediaPlayer(msg.obj)) {
                            prepared = true;
                        }
                        int duration = msg.arg2;
                        if (videoDuration <= 0 && duration > 0) {
                            seekBar.loadThumbnails(duration / 1000, handler);
                            videoDuration = duration;
                            if (trimEnd == 0) {
                                trimEnd = videoDuration;
                            }
                            if (!durationSet) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                                durationSet = true;
                            }
                            timeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            setTrimRange(trimStart, trimEnd, videoDuration);
                        }

                        if (trimStart > 0 && mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        resumePlayback();
                        readyToPlay = true;
                        seekBar.setTriming(false);
                        break;

                    // Timer tick. The position comes from currentPosition, not arg1. Example:
                    // range 2000 to 12000 at 7000 gives (7000 - 2000) / 10000 = 0.5 progress.
                    case 16390: {
                        if (!durationSet) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            setTrimRange(trimStart, trimEnd, videoDuration);
                            durationSet = true;
                        }
                        if ((currentPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                            if (!userDragging) {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            }
                            seekBar.setProgress((float) (currentPosition - trimStart) / (trimEnd - trimStart));
                        }
                        // obj is the timer's end flag, set when playback reached trimEnd and was
                        // paused.
                        if ((Boolean) msg.obj) {
                            seekBar.setTriming(true);
                            seekBar.setProgress(0);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        }

                        // First tick after prepare: pause at trimStart and show either the range
                        // length (after a restart) or 0.
                        if (readyToPlay) {
                            readyToPlay = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }
                            if (restarting) {
                                restarting = false;
                                timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                if ((currentPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                                    seekBar.setProgress((float) (currentPosition - trimStart) / (trimEnd - trimStart));
                                }
                            } else {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(0));
                                seekBar.setProgress(0);
                            }
                            seekBar.setTriming(true);
                        }
                        break;
                    }
                    case 16391: {
                        AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
                        // The default player draws on defSurfaceView and any other kind on
                        // vlcSurfaceView.
                        SurfaceView surfaceView = isDefMediaPlayer(player) ? defSurfaceView : vlcSurfaceView;
                        int mode = displayMode;
                        adjustVideoView(player, surfaceView, mode);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Picks the player by file extension, case-insensitively. .flv, .hlv, .m3u8, .mkv, .rm and
     * .rmvb use the VLC surface; everything else, including a path with no dot, uses the default
     * one. Audio always uses VLC. Example: "clip.MKV" gives ".mkv", so the VLC surface is shown.
     */
    protected void showMatchingSurface(String mediaPath, boolean isAudioPlayer) {
        boolean isDefPlayer = true;
        int pos = mediaPath.lastIndexOf('.');
        if (pos != -1) {
            String ext = mediaPath.substring(pos).toLowerCase();
            if (ext.compareTo(".flv") == 0 ||
                    ext.compareTo(".hlv") == 0 ||
                    ext.compareTo(".m3u8") == 0 ||
                    ext.compareTo(".mkv") == 0 ||
                    ext.compareTo(".rm") == 0 ||
                    ext.compareTo(".rmvb") == 0) {
                isDefPlayer = false;
            }
        }
        if (isAudioPlayer) {
            isDefPlayer = false;
        }

        defSurfaceView.setVisibility(isDefPlayer ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(isDefPlayer ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts only once per reset of started and only after prepare; it also starts the progress
     * timer and shows the pause icon.
     */
    protected void resumePlayback() {
        if (!this.started && this.prepared && mediaPlayer != null) {
            mediaPlayer.start();
            this.started = true;
            startProgressTimer();
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    /**
     * Fits the surface to a target aspect ratio within the screen. Mode 0 uses the video's own
     * ratio, 3 to 5 use fixed ratios, 1 uses the full screen and 2 uses the video's own size; an
     * unknown mode behaves like 1. Zero or unknown video size leaves the view unchanged.
     */
    protected void adjustVideoView(AbsMediaPlayer player, SurfaceView surfaceView, int mode) {
        int vw = player.getVideoWidth();
        int vh = player.getVideoHeight();
        if (vw <= 0 || vh <= 0) {
            return;
        }

        surfaceView.getHolder().setFixedSize(vw, vh);

        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        int sh = dm.heightPixels;
        int aw = -1;
        int ah = -1;

        switch (mode) {
            case 0:
                aw = vw;
                ah = vh;
                break;
            case 1:
                aw = -1;
                ah = -1;
                break;
            case 2:
                aw = -1;
                ah = -1;
                sw = vw;
                sh = vh;
                break;
            case 3:
                aw = 4;
                ah = 3;
                break;
            case 4:
                aw = 16;
                ah = 9;
                break;
            case 5:
                aw = 16;
                ah = 10;
                break;
        }

        // The side that is too long for the ratio shrinks. Example: 1280×720 video on 1080×2340:
        // 1080/2340 is below 1280/720, so sh = 1080 × 720 / 1280 = 607.
        if (aw > 0 && ah > 0) {
            if ((double) sw / sh > (double) aw / ah) {
                sw = sh * aw / ah;
            } else {
                sh = sw * ah / aw;
            }
        }

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // If the view's laid-out height is smaller, both sides shrink in proportion; for a 500 px
        // tall view, 1080×607 becomes 889×500. A view not yet laid out has height 0, which sets
        // both sizes to 0.
        int videoHeight = surfaceView.getBottom() - surfaceView.getTop();
        if (videoHeight < sh) {
            sw = sw * videoHeight / sh;
            sh = videoHeight;
        }
        layoutParams.width = sw;
        layoutParams.height = sh;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1, the returned path and times are only logged.
        if (resultCode != RESULT_OK)
            return;
        if (1 == requestCode && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String musicPath = bundle.getString("path");
                String startTimeString = bundle.getString("starttime");
                String endTimeString = bundle.getString("endtime");
                Logger.log("cxs", "musicPath=" + musicPath + "---" + "startTimeString=" + startTimeString + "---" + "endTimeString=" + endTimeString);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Pauses but keeps the player, so coming back does not reopen it unless a surface was
        // destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            seekBar.setTriming(true);
        }
    }


    /**
     * Binds the time labels and trim bar. The listener maps thumb fractions of the whole video to
     * trimStart and trimEnd, and bar progress to a seek inside the range.
     */
    public void initTrim() {
        startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        timeText = (TextView) findViewById(R.id.tv_touch_tip);
        seekBar = (TrimSeekBar) findViewById(R.id.tool_video_seekbar);

        seekBar.setSeekBarListener(new TrimSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(TrimSeekBar bar, float progress) {
                // Fraction of the range to ms. Example: range 2000 to 12000, progress 0.25: 10000
                // × 0.25 + 2000 = 4500.
                int time = (int) ((trimEnd - trimStart) * progress) + trimStart;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(time);
                }
            }

            @Override
            public void onRangeChanged(TrimSeekBar bar, float minValue, float maxValue, int thumb, MotionEvent event) {
                // Range edits are ignored until a player exists.
                if (mediaPlayer != null) {
                    if (thumb == 0) {
                        // A change below minSeekDelta returns before the switch, so an ACTION_UP
                        // with no new value also skips the final seek.
                        if (Math.abs(lastMinValue - minValue) < minSeekDelta) {
                            return;
                        }
                        Logger.log(null, "TrimActivity.initTrim.onSeekBar minValueLast:" + lastMinValue + " minValue:" + minValue);
                        lastMinValue = minValue;
                        // Fraction of the whole video. Example: 60000 ms × 0.25 = 15000, then
                        // moved to a nearby key frame by Tools.getNearestKeyFrame. If the start
                        // passes the end, the end moves up with it.
                        trimStart = (int) (videoDuration * minValue);
                        trimStart = Tools.getNearestKeyFrame(videoPath, trimStart, Tools.SeekMode.mode_closer);
                        if (trimStart > trimEnd) {
                            trimEnd = trimStart;
                        }
                    } else {
                        if (Math.abs(lastMaxValue - maxValue) < minSeekDelta) {
                            return;
                        }
                        Logger.log(null, "TrimActivity.initTrim.onSeekBar maxValueLast:" + lastMaxValue + " maxValue:" + maxValue);
                        lastMaxValue = maxValue;
                        // The end is not snapped to a key frame; it is only kept from dropping
                        // below the start.
                        trimEnd = (int) (videoDuration * maxValue);
                        if (trimEnd < trimStart) {
                            trimEnd = trimStart;
                        }
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                            // Only a touch on a thumb pauses playback and records seekThumb.
                            if (thumb != -1) {
                                if (mediaPlayer.isPlaying()) {
                                    seekBar.setProgress(0);
                                    mediaPlayer.pause();
                                    seekBar.setTriming(true);
                                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                                }
                                seekThumb = thumb;
                                seekTouching = true;
                            } else {
                                seekTouching = false;
                            }
                            break;
                        // Seeks to the edge being dragged, so the surface shows the frame at the
                        // new start or end.
                        case MotionEvent.ACTION_MOVE:

                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                            if (thumb == 0) {
                                startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                mediaPlayer.seekTo(trimStart);
                            } else if (thumb == 1) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                mediaPlayer.seekTo(trimEnd);
                            }
                            // Records trimStart even when the end thumb moved.
                            lastSeekPosition = trimStart;
                            Logger.log("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            if (seekTouching) {

                                timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                                if (seekThumb == 0) {
                                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                    mediaPlayer.seekTo(trimStart);
                                } else if (seekThumb == 1) {
                                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                    mediaPlayer.seekTo(trimEnd);
                                }
                                onSeekStopped();
                                Logger.log("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                            }
                            break;
                    }
                }
            }

            @Override
            public void onTrimFinished(TrimSeekBar bar) {
            }
        });
        seekBar.setProgress(0);
        findViewById(R.id.bt_duration_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelection();
            }
        });

    }

    /** Shows the range start..end (ms) of a video of the given duration on the bar. */
    private void setTrimRange(int start, int end, int duration) {
        trimClip.startTime = start;
        trimClip.endTime = end;
        trimClip.duration = duration;
        seekBar.setMinMaxValue(trimClip);
    }

    private void showDurationSelection() {

    }

    private void onSeekStopped() {

    }

    /**
     * Builds a cancelable horizontal dialog with progress at 100 but does not show it; the caller
     * must call show.
     */
    public static ProgressDialog createProgressDialog(Activity ctx,
                                                      String msg) {
        ProgressDialog progDialog = new ProgressDialog(ctx);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setTitle("提示");
        progDialog.setMessage(msg);
        progDialog.setIcon(android.R.drawable.ic_menu_upload);
        progDialog.setIndeterminate(false);
        progDialog.setProgress(100);
        progDialog.setCancelable(true);
        return progDialog;
    }


    /**
     * Runs on the timer thread every 50 ms and does work only while the player is playing. It
     * records the position, fills videoDuration and trimEnd if unset, and pauses at trimStart when
     * the end is reached. Each tick posts 16390 carrying the end flag.
     */
    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // An exception escaping a TimerTask ends the Timer's thread, which would stop all
            // later ticks, so it is caught here.
            try {
                boolean end = false;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    Logger.log(tag, "getCurrentPosition:" + time + " trim_start:" + trimStart + " trim_end:" + trimEnd);

                    if (videoDuration == 0) {
                        videoDuration = mediaPlayer.getDuration();
                    }

                    if (time < 0) {
                        // A negative position is replaced by trimStart, or 0.
                        time = trimStart >= 0 ? trimStart : 0;
                    }
                    currentPosition = time;

                    lastSeekPosition = currentPosition;

                    Logger.log(tag, "VideoPlayerTimerTask time:" + time);
                    if (trimEnd <= 0) {
                        trimEnd = videoDuration;
                        Logger.log(tag, "VideoPlayerTimerTask trim_end:" + trimEnd);
                    }
                    // Example: trimEnd 10000, time 9960: 9960 + 50 >= 10000, so it rewinds and
                    // pauses.
                    if ((time + seekTolerance) >= trimEnd) {
                        Logger.log(tag, "VideoPlayerTimerTask reach trim_end:" + trimEnd + " seekto trim_start:" + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        end = true;
                    }
                    Message m = new Message();
                    m.obj = end;
                    m.what = 16390;
                    m.arg1 = time;
                    m.arg2 = videoDuration;
                    handler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A range that covers the whole video only shows the export_info toast, and a range of 100 ms
     * or less is rejected. Otherwise playback pauses and the trim options appear.
     */
    private void exportTrim() {

        if (trimStart == 0 && (trimEnd == 0 || trimEnd == videoDuration)) {
            ToastUtil.show(context.getResources().getString(R.string.export_info), -1, 1);
        } else if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                seekBar.setTriming(true);
            }
            showTrimOptions();
        }
    }

    /**
     * Estimates 40960 bytes per second, so 30 s needs 40960 × 30 / 1024 = 1200 KB. Name mode 1 is
     * passed to buildFileName. The result is an .mp3 in the audio folder, passed to
     * Tools.startMp3Export.
     */
    private void exportMp3() {
        int mode = 1;
        long needSize = 0;
        long availableSize = 0;
        int storageStatus;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            seekBar.setTriming(true);
        }
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
        } else {

            needSize = (long) (40960.0f * ((trimEnd - trimStart) / 1000.0f)) / 1024;
            if (VideoEditorApplication.isUsingSecondStorage()) {
                storageStatus = 2;
            } else {
                storageStatus = 1;
            }
            availableSize = Tools.getAvailableSpaceKb(storageStatus);
            Tools.logSpaceCheck(availableSize, needSize, 0, 0, 0);
            if (needSize > availableSize) {

                if (!VideoEditorApplication.hasTwoSdCards) {
                    ToastUtil.show(
                            "Only one sd card~" +
                                    getResources().getString(R.string.noenough_space_ex)
                                    + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                    + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableSize
                                    + " KB "
                            , -1, 6000);
                    return;
                } else {
                    long needSize2 = 0;
                    int id = 1;
                    int tip = 0;
                    if (storageStatus == 1) {
                        needSize2 = Tools.getAvailableSpaceKb(2);
                        tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;//存储容量改变提示
                        id = 1;
                    } else {
                        needSize2 = Tools.getAvailableSpaceKb(1);
                        tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        id = 0;
                    }
                    if (needSize >= needSize2) {
                        //两个空间都不足
                        ToastUtil.show(
                                "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                        ","
                                        + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                        + ", "
                                        + getResources().getString(R.string.noenough_space_ex_cur) + " " + needSize2 + " KB "
                                , -1, 6000);
                        return;
                    } else {
                        EditorActivity.handleExportResult(TrimActivity.this, tip, id);
                    }
                }
            }
            musicOutputDir = new File(AppConfig.getAudioOutputDir(3));
            if (!musicOutputDir.exists()) {
                musicOutputDir.mkdirs();
            }
            if (NameCheckUtil.isValidName(FileUtil.removeExtension(this.fileName))) {
                musicOutputPath = musicOutputDir + "/" + AppConfig.buildFileName(context, ".mp3", this.fileName, mode);
                Logger.log("PPPPP", "music_outFilePath = " + musicOutputPath);
            } else {
                musicOutputPath = musicOutputDir + "/" + AppConfig.buildDefaultFileName(context, ".mp3", "");
            }
            Logger.log("FileManager", "737music_outFilePath = " + musicOutputPath);
            Logger.log("cxs", "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");
            // Taken before trimEnd may be cleared below, so it keeps the real length; a negative
            // value becomes 0.
            int duration2 = this.trimEnd - this.trimStart;
            if (duration2 < 0) {
                duration2 = 0;
            }

            // A full-video range is sent with trimEnd 0.
            if (this.trimStart == 0 && this.trimEnd == this.videoDuration) {
                this.trimEnd = 0;
            }
            if (outputDuration == 0) {
                outputDuration = (this.trimEnd - this.trimStart);
            }
            if (this.trimOffset < 0) {
                this.trimOffset = 0;
            }

            Tools.startMp3Export(this, 0, this.inputPaths, musicOutputPath, "", this.trimStart, this.trimEnd, 0, 0, duration2, editorType);
        }
    }

    /**
     * Gets the real size from Tools and falls back to VideoSizeUtil if either side is 0. The
     * smaller side must exceed 240, since no smaller option exists. Example: 1280×720 gives 720
     * and the options 240, 320 and 480.
     */
    private void exportCompress() {
        int videoWH[] = Tools.getVideoRealWidthHeight(videoPath);
        if (videoWH[0] == 0 || videoWH[1] == 0) {
            videoWH = VideoSizeUtil.getVideoSize(videoPath);
        }

        int smallVal = videoWH[0];
        if (videoWH[0] > videoWH[1]) {
            smallVal = videoWH[1];
        }

        if (smallVal <= 240) {
            ToastUtil.show(R.string.video_size_too_small);
            return;
        }

        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
            return;
        }

        ArrayList<String> compressList = buildCompressList(smallVal);
        showCompressDialog(compressList, videoWH);
    }

    /**
     * Resolves trimEnd 0 and rejects ranges of 100 ms or less. Ranges longer than 120000 ms
     * without the pro version open a purchase dialog instead of exporting. Example: a 150 s range
     * shows the dialog.
     */
    private void exportReverse() {
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                seekBar.setTriming(true);
            }

            //时长超过120秒且非专业版时提示购买
            int duration = this.trimEnd - this.trimStart;
            if (duration > 120000 && !VideoEditorApplication.isProVersion()) {
                Logger.log("cxs", "REVERSE_DURATION_LIMITED_TIP");
                Logger.log("cxs", "TRIM_ACTIVITY_REVERSE_DURATION_LIMITED_TIP");
                String buyNow = getString(R.string.setting_purchase);
                String buyTip = getString(R.string.setting_pay)
                        + "\n"
                        + getString(R.string.buy_pro_tip_content_new);

                Dialog dialog_0 = DialogUtils.showTipsDialogWithKeyAndDismiss(TrimActivity.this,getString(R.string.reverse_gt120s_buypro_title), buyTip, true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //去购买
                        Logger.log("cxs", "PRO_BUY_CLICK_TOOLS");
                        VideoEditorApplication.openPurchasePage(context, "utm_source%3Dreverse120tools");
                        // Clearing started lets resumePlayback start playback again after
                        // returning from the purchase page.
                        started = false;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves key handling to the dialog's default.
                        return false;
                    }
                }, true);

                ((Button)dialog_0.findViewById(R.id.bt_dialog_ok)).setText(buyNow);

                ((Button)dialog_0.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

            } else {
                exportReverseQuick();
            }
        }
    }

    /**
     * Uses the same 1.1 size factor as quick-trim mode 0, then exports with editType 6 and the
     * width and height extras of the launching intent, which default to 0.
     */
    private void exportReverseQuick() {
        long srcSize = 0;
        long needSize = 0;
        long availableSize = 0;
        int storageStatus;

        int mode = 0;
        srcSize = FileUtil.getFileSize(videoPath);
        double fastfactor0 = 1.1;
        needSize = (long) (fastfactor0 * srcSize * (((trimEnd - trimStart) * 1.0f) / videoDuration)) / 1024;
        if (VideoEditorApplication.isUsingSecondStorage()) {
            storageStatus = 2;
        } else {
            storageStatus = 1;
        }
        availableSize = Tools.getAvailableSpaceKb(storageStatus);
        Tools.logSpaceCheck(availableSize, needSize, 0, 0, srcSize / 1024);
        if (needSize > availableSize) {
            if (!VideoEditorApplication.hasTwoSdCards) {
                ToastUtil.show(
                        "Only one sd card~" +
                                getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " " + availableSize
                                + " KB "
                        , -1, 6000);
                return;
            } else {
                long needSize2 = 0;
                int id = 1;
                int tip = 0;
                if (storageStatus == 1) {
                    needSize2 = Tools.getAvailableSpaceKb(2);
                    tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    //存储容量改变提示
                    id = 1;
                } else {
                    needSize2 = Tools.getAvailableSpaceKb(1);
                    tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    id = 0;
                }
                if (needSize >= needSize2) {
                    //两个空间都不足
                    ToastUtil.show(
                            "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                                    ","
                                    + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB"
                                    + ", "
                                    + getResources().getString(R.string.noenough_space_ex_cur) + " " + needSize2 + " KB "
                            , -1, 6000);
                    return;
                } else {
                    EditorActivity.handleExportResult(TrimActivity.this, tip, id);
                }
            }
        }

        outputDir = new File(AppConfig.getOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        if (NameCheckUtil.isValidName(FileUtil.removeExtension(this.fileName))) {
            outputPath = outputDir + "/" + AppConfig.buildFileName(context, ".mp4", this.fileName, mode);
        } else {
            outputPath = outputDir + "/" + AppConfig.buildDefaultFileName(context, ".mp4", "");
        }
        Logger.log("FileManager", "1069outFilePath = " + outputPath);
        if(trimStart==0 && trimEnd==0){
            trimEnd = 0;
        }
        // A full-video range is sent with trimEnd 0.
        if(trimStart==0 && trimEnd==videoDuration){
            trimEnd = 0;
        }
        if (outputDuration == 0) {
            outputDuration = (trimEnd - trimStart);
        }
        if (trimOffset < 0) {
            trimOffset = 0;
        }
        int videoWidth = getIntent().getIntExtra("width", 0);
        int videoHeight = getIntent().getIntExtra("height", 0);
        startExport(6, 0, videoWidth, videoHeight, trimStart, trimEnd);
    }

    //监听手机的回退
    @Override
    public void onBackPressed() {

        // Leaves through VideoEditorApplication.exitActivity instead of the default back handling.
        VideoEditorApplication.exitActivity(TrimActivity.this);
    }

    @Override
    protected void onDestroy() {

        // Frees the thumbnails, the player, the task and the timer in that order. An exception
        // skips the later steps but still reaches super.onDestroy.
        try {
            if (this.seekBar != null) {
                this.seekBar.recycleBitmaps();
            }
            //停止 mediaPlayer
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            if (this.progressTask != null) {
                this.progressTask.cancel();
                this.progressTask = null;
            }

            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }
}
