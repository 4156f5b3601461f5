package com.calretor.videoeditor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;

import hl.productor.fxlib.VideoEncoder;

/**
 * The screen of an export. The user picks where the video goes (save to My videos, channel 1, or
 * send to another app, channel 13); an export not done yet is then run through the engine:
 * a project of the editor ("exporttype" "4" with "serializableImgData") or a video of the trim
 * tools ("trim_bundle": its kind, range or parts and compress size go to the engine; a reverse
 * runs on the full-screen export screen). A video exported already comes in "path". When it is
 * written, channel 1 opens My videos (My MP3s for an MP3) and channel 13 sends it, and coming back
 * from the other app shows the result screen.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";
    static final String MY_STUDIO_ACTIVITY = "com.priledor.videoeditor.slideshow.activity.MyStudioActivity";
    static final String MY_MP3_ACTIVITY = "com.priledor.videoeditor.slideshow.activity.MyNewMp3Activity";
    static final String EXPORT_TOOLS_ACTIVITY =
            "com.calretor.videoeditor.slideshow.activity.FullScreenExportToolsActivity";
    private static final String FILE_PROVIDER = "com.calretor.videoeditor.fileprovider";

    /** The open share screen; only one is kept. */
    public static ShareActivity instance;
    /** The full-screen export was stopped or found no room. */
    public static boolean exportCanceled;
    /** A trim tool export ended: the trim screen starts its playback again. */
    public static boolean needResetPlay;

    private String path;
    private String editorType;
    private Bundle trimBundle;
    private MediaDatabase mediaDatabase;
    private String projectName;
    private int exportQuality;
    private int shareChannel;
    private boolean exporting;
    private boolean sent;
    private TextView statusText;
    private ProgressBar progressBar;

    private final Handler exportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    progressBar.setProgress(msg.getData().getInt("progress"));
                    break;
                case 23:
                    exporting = false;
                    ToastUtil.show(R.string.share_export_failed);
                    finish();
                    break;
                case 24:
                    exporting = false;
                    if (trimBundle != null) {
                        needResetPlay = true;
                    }
                    onExported();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        exportCanceled = false;
        setContentView(R.layout.activity_share_export);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        editorType = intent.getStringExtra("editor_type");
        trimBundle = intent.getBundleExtra("trim_bundle");
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        projectName = intent.getStringExtra("name");
        exportQuality = intent.getIntExtra("exportvideoquality", 0);
        Logger.debug(TAG, "exporttype:" + intent.getStringExtra("exporttype") + " editor_type:" + editorType
                + " path:" + path);

        statusText = (TextView) findViewById(R.id.tv_share_status);
        progressBar = (ProgressBar) findViewById(R.id.pb_share_progress);
        findViewById(R.id.bt_share_save).setOnClickListener(this);
        findViewById(R.id.bt_share_send).setOnClickListener(this);
        if (path != null) {
            statusText.setText(getString(R.string.share_saved_to, path));
        } else {
            statusText.setText(R.string.share_pick_channel);
        }
    }

    @Override
    public void onClick(View v) {
        if (exporting) {
            return;
        }
        shareChannel = v.getId() == R.id.bt_share_save ? 1 : 13;
        if (path != null) {
            onExported();
        } else if ("video_reverse".equals(editorType)) {
            Intent intent = new Intent();
            intent.setClassName(this, EXPORT_TOOLS_ACTIVITY);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("trim_bundle", trimBundle);
            startActivity(intent);
        } else {
            startExport();
        }
    }

    /** Writes the video through the engine on a worker thread; the engine reports to exportHandler. */
    private void startExport() {
        final ArrayList<String> inputPaths;
        final String outputPath;
        if (trimBundle != null) {
            inputPaths = trimBundle.getStringArrayList("inputPathList");
            outputPath = trimBundle.getString("outputPath");
        } else if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
            inputPaths = new ArrayList<String>();
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                inputPaths.add(clip.path);
            }
            outputPath = projectOutputPath(this, projectName);
        } else {
            ToastUtil.show(R.string.share_export_failed);
            finish();
            return;
        }
        Logger.info(TAG, "export quality " + exportQuality + " to " + outputPath);
        exporting = true;
        path = outputPath;
        statusText.setText(R.string.share_exporting);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (trimBundle == null) {
                    VideoEncoder.encode(exportHandler, inputPaths, outputPath);
                } else {
                    encodeTrim(inputPaths, outputPath);
                }
            }
        }).start();
    }

    /** A trim tool's export: its kind, range (or the multi-part screen's parts) and compress size. */
    private void encodeTrim(ArrayList<String> inputPaths, String outputPath) {
        int[] starts = trimBundle.getIntArray("startTimes");
        int[] ends = trimBundle.getIntArray("endTimes");
        if (starts == null) {
            starts = new int[]{trimBundle.getInt("startTime")};
            ends = new int[]{trimBundle.getInt("endTime")};
        }
        VideoEncoder.encode(exportHandler, inputPaths, outputPath, trimBundle.getInt("editType"), starts, ends,
                trimBundle.getInt("compressWidth"), trimBundle.getInt("compressHeight"));
    }

    /** Where an exported project is written: the app's video folder, named after the project. */
    public static String projectOutputPath(Context context, String name) {
        new File(AppConfig.getOutputDir(3)).mkdirs();
        return AppConfig.getOutputDir(3) + AppConfig.buildDefaultFileName(context, ".mp4", name);
    }

    /** The video is written: save (channel 1) or send (channel 13) it. */
    private void onExported() {
        new ExportRecordSaver(this, new File(path));
        progressBar.setVisibility(View.GONE);
        statusText.setText(getString(R.string.share_saved_to, path));
        if (shareChannel == 1) {
            Intent intent = new Intent();
            intent.setClassName(this, "mp3".equals(editorType) ? MY_MP3_ACTIVITY : MY_STUDIO_ACTIVITY);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", path);
            intent.putExtra("exportok", true);
            startActivity(intent);
            finish();
        } else {
            sent = true;
            startActivity(Intent.createChooser(sendIntent(this, path), getString(R.string.share_send)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sent) {
            sent = false;
            Intent intent = new Intent(this, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("path", path);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (exporting) {
            VideoEncoder.AbortEncode();
        }
        exportHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** An ACTION_SEND of the file at path for another app, readable through the app's file provider. */
    public static Intent sendIntent(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, file));
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** An ACTION_VIEW that plays the file at path in another app. */
    public static Intent viewIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER, new File(path)), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static String mimeType(String path) {
        return path.endsWith(".mp3") ? "audio/*" : "video/*";
    }
}
