/*
 * Toggles a microphone recording with one button. When a recording ends, it is added to the
 * project's voice list, placed at the play position for its measured length. The record button
 * starts a recording, asking for the microphone first if needed, or stops the running one; OK
 * stops any running recording and then sends the project back. A non-null recorder marks a
 * recording in progress, and recordStart, set when recording starts, gives the length when it
 * stops.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;

import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.IOException;

/**
 * Records the user's voice with the microphone and lays it over the video from the editor's play
 * position ("musicset_video": the video's own share of the sound). The project goes back with
 * result code 9.
 */
public class ConfigVoiceActivity extends ConfigBaseActivity implements View.OnClickListener {

    private static final String TAG = "ConfigVoiceActivity";

    private MediaRecorder recorder;
    private File voiceFile;
    private long recordStart;
    private Button recordButton;
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showProject(R.layout.activity_config_voice)) {
            return;
        }
        recordButton = (Button) findViewById(R.id.bt_config_voice_record);
        stateText = (TextView) findViewById(R.id.tv_config_voice_state);
        recordButton.setOnClickListener(this);
        findViewById(R.id.bt_config_voice_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // OK stops first, so a recording that is still running is kept in the project before the
        // project is returned.
        if (v.getId() == R.id.bt_config_voice_ok) {
            stopRecording();
            returnProject(9);
        } else if (recorder != null) {
            stopRecording();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Recording starts only once the answer reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            startRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, or an empty result from a cancelled request, only shows a message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            ToastUtil.show(R.string.config_voice_no_permission);
        }
    }

    private void startRecording() {
        File dir = new File(AppConfig.getWorkDir(3));
        // The work folder may not exist yet; mkdirs creates it together with its parents.
        dir.mkdirs();
        // The current time in the name gives each take its own file.
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare before start. A call out of this order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "recording failed: " + e);
            // On failure the recorder is released and cleared, so the next tap tries to record
            // again instead of stopping.
            recorder.release();
            recorder = null;
            ToastUtil.show(R.string.config_voice_failed);
            return;
        }
        // Set only after start has succeeded, so the measured length covers only the time spent
        // recording.
        recordStart = SystemClock.elapsedRealtime();
        recordButton.setText(R.string.config_voice_stop);
        stateText.setText(R.string.config_voice_recording);
    }

    /** Ends a running recording and adds it to the project's voice track. */
    private void stopRecording() {
        // Nothing is running, as when OK is tapped without a recording.
        if (recorder == null) {
            return;
        }
        // Elapsed time since start in ms, for example 3200 for a 3.2 s take.
        int length = (int) (SystemClock.elapsedRealtime() - recordStart);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped at once: nothing was recorded
            length = 0;
        }
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.config_voice_record);
        // A failed stop or a zero length adds nothing and clears the state text.
        if (length <= 0) {
            stateText.setText("");
            return;
        }
        int start = spanFromPlayPosition()[0];
        SoundEntity voice = SoundEntity.createSoundEntity(voiceFile.getName(), voiceFile.getPath(), 0, start,
                length, length, false, getIntent().getIntExtra("musicset_video", 50));
        // The end on the video is start plus length: a 3200 ms take at play position 5000 ends at
        // 8200.
        voice.gVideoEndTime = start + length;
        mediaDatabase.getVoiceList().add(voice);
        // Shows the length in seconds, 3.2 in the example above.
        stateText.setText(getString(R.string.config_voice_added, length / 1000f));
    }

    @Override
    protected void onDestroy() {
        // Leaving while recording frees the recorder without adding the take.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
