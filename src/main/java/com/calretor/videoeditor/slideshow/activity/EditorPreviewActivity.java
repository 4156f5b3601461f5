/*
 * Shows a full-screen preview of a slideshow or video project and keeps background music,
 * voice-over and sound-effect playback in step with it. The MediaDatabase comes from the editor's
 * intent extra, or loadMediaFromIntent builds it from an external SEND or VIEW intent. The first
 * onWindowFocusChanged fits the view size, and resetGlViewSize creates the PlayerEngine and
 * EditorController. Both are given eventHandler, and message 8 then loads the database into them.
 * From then on eventHandler handles player events and seekbar drags, updating the time labels, the
 * current clip and the three bound services. Back navigation goes through exitPreview, which
 * returns the database with result code 15.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.bean.SizeBean;
import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.priledor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.util.DialogUtils;
import com.priledor.videoeditor.util.UriPathResolver;
import com.priledor.videoeditor.SharedDataHolder;
import com.calretor.videoeditor.util.MemoryLog;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderController;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorPreviewActivity extends BaseActivity implements OnTouchListener,
        OnSeekBarChangeListener {

    /**
     * Measured from the display in onCreate, before any orientation request, and used as the
     * bounds when the GL view size is fitted.
     */
    public static int screenWidth;
    public static int screenHeight;

    private Handler uiHandler;

    /**
     * Overlay holding the play button, shown while paused and hidden by delayed runnables after
     * playback starts.
     */
    private RelativeLayout controlView;
    private Toolbar toolbar;

    private final String logTag = "EditorPreviewActivity";

    /**
     * Service references stay null until the matching ServiceConnection reports a connection, so
     * every use below checks for null first.
     */
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private PlayerEngine mediaPlayer = null;
    private EditorController fxController = null;

    /**
     * Set in onPause when the player was playing, so that onResume restarts playback and rebinds
     * the services.
     */
    private boolean resumeNeeded = false;

    // 从外面接收到的参数
    private boolean isFromExternalIntent = false;
    /**
     * Taken from the database when it carries a non-empty value, otherwise from the intent extra;
     * external loads set it to "image/video". It is passed on when the Edit action opens
     * EditorActivity.
     */
    private String loadType;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;

    /**
     * Timeline position in seconds, updated by the time-update message 3 and by seekbar drags in
     * message 5.
     */
    private float currentTime = 0.0f;
    /**
     * The currentTime value at which message 26 last started the video; an unchanged time with no
     * pending seek makes that message do nothing.
     */
    private float lastSeekTime = 0.0f;
    private float totalTime = 0.0f;
    /**
     * The value -1 also tells messages 5 and 27 to recompute the index from the player's render
     * time before using it.
     */
    private int currentClipIndex = -1;// 因为后面有判断currentClipIndex != index，所以不能初始化为0
    /**
     * Render time in milliseconds, as handed to the services on each time update.
     */
    private int currentTimeMs;

    /**
     * Set when the seekbar is released on a different video clip; message 26 then seeks the newly
     * prepared video to the dropped position and clears it.
     */
    private boolean needSeekVideo = false;

    private boolean isForeground = false;

    /**
     * Requested size of the player view in pixels, fitted to the screen in onCreate and again in
     * resetGlViewSize for external loads.
     */
    private int glWidth = 0;
    private int glHeight = 0;
    /**
     * Timeline position in seconds that the editor was at; the new player starts here and the
     * initial video seek is derived from it.
     */
    private float renderTime = 0.0f;
    private int initialClipIndex = 0;

    /**
     * Set by initViews so that only the first onWindowFocusChanged builds the player, since focus
     * changes repeat.
     */
    private boolean layoutPending = false;

    private Button playButton;
    /**
     * Starts as the editor's "isPlaying" extra and is forced true for external loads; message 8
     * reads it to decide whether to start playback on its own.
     */
    public static boolean isPlaying = true;
    /**
     * Set in onCreate and used as the Context for path lookups, animations and the EditorActivity
     * intent.
     */
    public static EditorPreviewActivity instance;

    private RelativeLayout editorLayout;
    private RelativeLayout seekBarLayout;

    /**
     * Takes float values in seconds: message 3 sets its maximum to totalTime and its progress to
     * currentTime.
     */
    private MSeekbarNew editorSeekBar;
    private TextView timeText;
    private TextView totalTimeText;
    private RelativeLayout glViewContainer;

    // touch
    float touchDownX = 0;
    float touchDownY = 0;
    int touchMode = 0;

    float scrollOffset = 0;

    /**
     * Created while the activity is constructed, so it runs on the main thread. It receives
     * messages from PlayerEngine and EditorController and from the seekbar listener, so drags and
     * player events are handled one at a time in arrival order.
     */
    final Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing is handled until the first focus change has created both objects; for
            // example, a drag before then is dropped.
            if (null == mediaPlayer || null == fxController) {
                return;
            }
            switch (msg.what) {
                // Rewinds everything to zero and pauses: setPlayState(true, true, false) takes the
                // pause path, and the index is set to -1 first so the next time update treats clip
                // 0 as a change.
                case 0: {
                    isPlayingState = true;
                    setPlayState(true, true, false);
                    currentTime = 0;
                    currentClipIndex = -1;
                    // Passing true skips syncServicesTime, because the services are each sought to
                    // 0 right below with playing false.
                    setCurrentClipIndex(0, true);
                    editorSeekBar.setProgress(0.0f);
                    if (null != audioClipService) {
                        audioClipService.seekTo(0, false);
                    }
                    if (null != voiceClipService) {
                        voiceClipService.seekTo(0, false);
                    }
                    if (null != fxSoundService) {
                        fxSoundService.seekTo(0, false);
                    }
                    mediaPlayer.resetPlay();
                    break;
                }
                // Periodic time update that carries "cur_time" and "total_time" in seconds. The
                // services are fed the player's own render time rather than the bundle value.
                case 3: {
                    Bundle b = msg.getData();
                    currentTime = b.getFloat("cur_time");
                    totalTime = b.getFloat("total_time");

                    if (mediaPlayer != null) {
                        // 转化成当前的播放时间
                        float last_play_time = mediaPlayer.getRenderTime();
                        currentTimeMs = (int) (last_play_time * 1000);

                        if (null != audioClipService) {
                            audioClipService.setPlayTime(currentTimeMs);
                            audioClipService.syncWithController(fxController, currentTimeMs);
                        }
                        if (null != voiceClipService) {
                            voiceClipService.setPlayTime(currentTimeMs);
                        }

                        if (null != fxSoundService) {
                            fxSoundService.setPlayTime(currentTimeMs);
                        }

                        // When fewer than 50 ms remain, the label shows the total instead; for
                        // example, total 12.00 s and current 11.97 s gives 30 ms, so it shows the
                        // total.
                        if (((totalTime - currentTime) * 1000) < 50) {
                            timeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (totalTime * 1000))
                                    );
                        } else {
                            timeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (currentTime * 1000))
                                    );
                        }

                        editorSeekBar.setMax(totalTime);
                        editorSeekBar.setProgress(currentTime);

                        // Selects the database clip only when the timeline crosses into another
                        // clip. Services are re-sought only on the first crossing after a reset
                        // (index -1), because setCurrentClipIndex syncs only when its flag is
                        // false.
                        int index = Integer.valueOf(fxController
                                .getClipIndexByTime(currentTime));
                        fxController.setRefreshing(false);
                        if (currentClipIndex != index) {
                            Logger.debug("ClearVideoPath",
                                    "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + currentClipIndex
                                            + "index:" + index + "fx_play_cur_time:"
                                            + currentTime);
                            if (currentClipIndex == -1) {
                                setCurrentClipIndex(index, false);
                            } else {
                                setCurrentClipIndex(index, true);
                            }

                            // Both indices are bounds-checked before use. The field still holds
                            // the previous index here, so clipPre is the clip being left. Leaving
                            // a video for an image stops the video and clears the player's video
                            // path.
                            ArrayList<EffectEntity> fxList = fxController.getRenderData().getClipList();
                            if ((currentClipIndex >= 0) && (fxList != null)
                                    && (fxList.size() - 1 >= currentClipIndex)
                                    && (index >= 0) && (fxList.size() - 1 >= index)) {
                                EffectEntity clipPre = fxList
                                        .get(currentClipIndex);
                                EffectEntity clipCur = fxList
                                        .get(index);
                                if ((clipPre.type == MediaType.Video)
                                        && (clipCur.type == MediaType.Image)) {
                                    mediaPlayer.stopVideo();
                                    mediaPlayer.resetVideoFilePath();
                                } else if ((clipPre.type == MediaType.Image)
                                        && (clipCur.type == MediaType.Video)) {
                                }
                            }
                            // Stored only after the comparison above, which needs the old value.
                            currentClipIndex = index;
                        }

                        Logger.debug("handler", "index:" + index);
                    }
                    break;
                }
                // Reports a finished video seek, in milliseconds of the source file. It is turned
                // into timeline seconds as ms/1000 − trimStart + clipStart; for example, 5000 ms
                // with trim 2.0 and clip start 10.0 gives 13.0 s. Here the result is only logged.
                case 27: {
                    if (currentClipIndex < 0) {
                        currentClipIndex = Integer.valueOf(
                                fxController.getClipIndexByTime(mediaPlayer.getRenderTime()));
                    }
                    Bundle b = msg.getData();
                    int seek_complete = b.getInt("cur_time_seek_complete");

                    ArrayList<EffectEntity> fxList = fxController
                            .getRenderData().getClipList();
                    if (fxList != null) {
                        // An index beyond the current list is recomputed from the render time so
                        // that get below stays in range.
                        if (currentClipIndex >= fxList.size()) {
                            currentClipIndex = (Integer.valueOf(fxController
                                    .getClipIndexByTime(mediaPlayer.getRenderTime())));
                        }
                        EffectEntity clip = fxList
                                .get(currentClipIndex);

                        float trimStartTime = clip.trimStartTime;

                        float new_time_float = seek_complete / 1000f
                                - trimStartTime
                                + fxController.getClipStartTime(currentClipIndex);

                        Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime + " new_time_float="
                                + new_time_float);
                    }
                    break;
                }
                // The player reports that a video clip is ready. It acts when a seek is pending,
                // when currentTime moved since the last time, or when the bundle's "state" flag is
                // set.
                case 26: {
                    boolean isSeekFinish = msg.getData().getBoolean("state");

                    if (needSeekVideo || lastSeekTime != currentTime
                            || isSeekFinish) {
                        lastSeekTime = currentTime;
                        int tmp_cur_clip_index = fxController
                                .getClipIndexByTime(mediaPlayer.getRenderTime());

                        ArrayList<EffectEntity> fxList = fxController
                                .getRenderData().getClipList();
                        Logger.debug("ClearVideoPath",
                                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmp_cur_clip_index);
                        if (fxList != null) {
                            final EffectEntity clipCur1 = fxList
                                    .get(tmp_cur_clip_index);
                            if (clipCur1.type != MediaType.Image) {
                                // Position inside the source file is timeline time minus the
                                // clip's start plus its trim. For example, current 13.0 s, start
                                // 10.0 s and trim 2.0 s give 5.0 s, so the seek goes to 5010 ms.
                                final float local_time = currentTime
                                        - clipCur1.gVideoClipStartTime
                                        + clipCur1.trimStartTime;
                                Logger.debug("Seek",
                                        "prepared: fx_play_cur_time:"
                                                + currentTime
                                                + " clipCur1.gVideoClipStartTime:"
                                                + clipCur1.gVideoClipStartTime
                                                + " clipCur1.trimStartTime:"
                                                + clipCur1.trimStartTime);

                                Logger.debug("Seek", "prepared: local_time:"
                                        + local_time + " needSeekVideo:" + needSeekVideo);
                                // Only a trimmed clip or a pending seek needs a seek. Without a
                                // pending seek, a local time of 0.1 s or less is treated as the
                                // start and not sought.
                                if ((clipCur1.trimStartTime > 0) || needSeekVideo) {

                                    if ((local_time > 0.1) || needSeekVideo) {
                                        // Posted with zero delay so it runs after this message
                                        // finishes and before the playVideo runnable posted just
                                        // after it, since the queue keeps posting order.
                                        eventHandler.postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.debug("Seek",
                                                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                        if (null != mediaPlayer) {
                                                            mediaPlayer.seekVideo(
                                                                    (int) (local_time * 1000) + 10);
                                                        }
                                                    }
                                                }, 0);
                                    }
                                    // Cleared once consumed, so a later prepare of the same clip
                                    // does not seek again.
                                    needSeekVideo = false;
                                }
                                // Starts the video for every clip that is not an image, whether or
                                // not a seek was queued above.
                                eventHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != mediaPlayer) {
                                            mediaPlayer.playVideo();
                                        }
                                    }
                                }, 0);

                            }
                        }
                    } else {
                        Logger.debug("Seek", "prepared: break; fx_play_cur_time:" + currentTime);
                    }
                    break;
                }
                // Seekbar change with the position in seconds as a Float in obj. Its "state" is
                // "move" while dragging and "up" on release.
                case 5: {
                    Bundle b = msg.getData();

                    mediaPlayer.setCacheTimes(-1);

                    currentTime = (Float) msg.obj;

                    int tolTime = (int) (totalTime * 1000);
                    int curTime = (int) (currentTime * 1000);
                    Logger.debug("Seek", "mag: curTime==0");
                    // Integer ratio of total to current time; a total at least 50 times the
                    // current time snaps to 0. For example, 60000/1000 = 60 snaps to 0, while
                    // 60000/1500 = 40 keeps 1.5 s. A time of zero skips the division.
                    if (curTime != 0) {
                        int mag = tolTime / curTime;
                        Logger.debug("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            currentTime = 0;
                        }
                    } else {
                        Logger.debug("Seek", "mag: curTime==0");
                    }
                    timeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) currentTime * 1000));
                    float last_play_time = mediaPlayer.getRenderTime();
                    // The player is moved first so that syncServicesTime(-1) seeks the services to
                    // the new render time without binding or pausing them.
                    mediaPlayer.setRenderTime(currentTime);
                    syncServicesTime(-1);
                    Logger.debug(
                            "EDITORACTIVITY",
                            "last_play_time:"
                                    + last_play_time
                                    + ",fx_play_cur_time:"
                                    + currentTime
                            );

                    // Clip switching runs only when the drag ends, not on each "move" step.
                    if (!b.getString("state").equals("move")) {
                        int index = Integer
                                .valueOf(fxController
                                        .getClipIndexByTime(currentTime));
                        ArrayList<EffectEntity> fxList = fxController.getRenderData()
                                .getClipList();

                        // Each break here leaves the time already updated but skips clip handling
                        // when the list is missing or either index is past its end.
                        if (fxList == null) {
                            break;
                        }

                        if (currentClipIndex < 0) {
                            currentClipIndex = fxController
                                    .getClipIndexByTime(mediaPlayer.getRenderTime());
                        }

                        final int nMaxIndex = fxList.size();
                        if (currentClipIndex >= nMaxIndex) {
                            break;
                        }
                        if ((index >= nMaxIndex)) {
                            break;
                        }
                        EffectEntity clipPre = fxList
                                .get(currentClipIndex);
                        EffectEntity clipCur = fxList.get(index);

                        // Seek mode is switched on only while dragging ("move"). In every other case
                        // it is switched off again 200 ms later.
                        if ("move".equals(b.getString("state"))) {

                            if (mediaPlayer != null) {
                                mediaPlayer.setSeekMode(true);
                            }
                        } else {
                            eventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.setSeekMode(false);
                                    }
                                }
                            }, 200);
                        }

                        Logger.debug(
                                "EDITORACTIVITY",
                                "cur_clip_index:"
                                        + currentClipIndex
                                        + ",index:"
                                        + index
                                        + "clipCur.type="
                                        + clipPre.type.toString());

                        // Within one video clip the video is sought directly: trimStart +
                        // (currentTime − clip start). For example, trim 2.0, start 10.0 and drag
                        // to 13.5 give 5500 ms. Moving from a video to an image stops the video
                        // instead.
                        if ((currentClipIndex != index) && (clipPre.type == MediaType.Video)
                                && (clipCur.type == MediaType.Image)) {
                            mediaPlayer.stopVideo();
                        } else if ((currentClipIndex == index) && (clipPre.type == MediaType.Video)) {
                            final float local_time = clipPre.trimStartTime
                                    + (currentTime - clipPre.gVideoClipStartTime);
                            Logger.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                    + local_time);
                            mediaPlayer
                                    .seekVideo((int) ((local_time) * 1000));
                        }
                        // On a clip change the render clip is reset. A video target is reloaded
                        // only on release and marks needSeekVideo, so message 26 seeks it once
                        // prepared; an image target clears the last video frame.
                        if ((currentClipIndex != index)) {
                            Logger.debug(
                                    "ClearVideoPath",
                                    "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                            + currentClipIndex + " index" + index);
                            RenderController.resetClip();
                            if (clipCur.type == MediaType.Video) {
                                if (b.getString("state").equals("up")) {
                                    needSeekVideo = true;
                                    Logger.debug(
                                            "ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                    mediaPlayer
                                            .resetVideoFilePath();
                                }
                            } else {
                                mediaPlayer.clearVideoFrame();
                            }
                            currentClipIndex = index;
                            // Passing true updates the database's current clip without re-seeking
                            // the services, since syncServicesTime already ran above.
                            setCurrentClipIndex(currentClipIndex, true);
                        }

                        Logger.debug("handler", "index:" + index);
                    }

                    break;

                }
                // Sent by resetGlViewSize. onWindowFocusChanged sets isReady right after that
                // method returns and before the queue delivers this message, so the database is
                // loaded here.
                case 8:
                    if (isReady) {
                        fxController.setMediaDatabase(mediaDatabase);
                        // the player stays at the editor's render time, set when it was made
                        fxController.resetMediaDatabase(false, 0);
                        mediaPlayer.setCacheTimes(1);
                        // After 800 ms the services are bound and, if the player is not already
                        // playing, setPlayState(false, …) starts it; this happens only when the
                        // isPlaying flag asks for it. isPrepared is set either way so exitPreview
                        // can proceed.
                        eventHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaying) {
                                    bindAllServices();
                                    if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
                                        setPlayState(mediaPlayer.isPlaying(), true, true);
                                    }
                                }
                                isPrepared = true;
                            }
                        }, 800);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Guards exitPreview: a back press before this is set only sets it and stays on the screen.
     */
    private boolean isPrepared = false;

    // control scene clip functions
    public void setCurrentClipIndex(int index, boolean executeSync) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (null == currentClip) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        if (!executeSync) {
            syncServicesTime(-1);

        }

        mediaDatabase.isExecution = true;
    }

    // ////CONTROL SERVICE FUNCTION BEGIN
    boolean isServiceBound = false;

    /**
     * On connection it pushes the music volume, sound list and current render time in
     * milliseconds, then starts playback and attaches the player. onServiceDisconnected clears the
     * reference so later calls skip the service and a new bind is made.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioBinder) service)
                    .getService();
            if (null != audioClipService) {
                audioClipService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                if (null != mediaPlayer) {
                    audioClipService.setPlayTime((int) (mediaPlayer.getRenderTime() * 1000));
                }
                audioClipService.startPlay();
                audioClipService.setPlayer(mediaPlayer);
            }

        }
    };
    // 配音
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceBinder) service)
                    .getService();
            if (null != voiceClipService) {
                voiceClipService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                if (null != mediaPlayer) {
                    voiceClipService.setPlayTime((int) (mediaPlayer.getRenderTime() * 1000));
                }
                voiceClipService.startPlay();
                voiceClipService.setPlayer(mediaPlayer);
            }
        }
    };

    /**
     * Same setup with the sound-effect list; no volume is set for this service.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service)
                    .getService();
            if (null != fxSoundService) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (null != mediaPlayer) {
                    fxSoundService.setPlayTime((int) (mediaPlayer.getRenderTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(mediaPlayer);
            }
        }
    };

    // values accepted by syncServicesTime
    private final int syncNone = -1;
    private final int syncBind = 0;
    private final int syncPause = 1;

    int initTimeCount = 0;
    /**
     * Reset to -1 whenever computeVideoSize measures clip sizes.
     */
    int maxAspectClipIndex = -1;
    /**
     * Both are set from glWidth on the first focus change. computeVideoSize uses baseHeight as the
     * width in mode 0 and baseWidth as the height in mode 2.
     */
    int baseWidth = 0;
    int baseHeight = 0;

    /**
     * A connected service is restarted and given the current mediaPlayer, which matters after
     * resetGlViewSize has replaced the player. Otherwise binding is asynchronous and
     * audioConnection does the setup when it connects.
     */
    private synchronized void bindAudioService() {
        if (null != audioClipService) {
            audioClipService.startPlay();
            audioClipService.setPlayer(mediaPlayer);
        } else {
            Intent audioService = new Intent(this, AudioClipService.class);
            bindService(audioService, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (null != voiceClipService) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(mediaPlayer);
        } else {
            Intent voiceService = new Intent(this, VoiceClipService.class);
            bindService(voiceService, voiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxSoundService() {
        if (null != fxSoundService) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(mediaPlayer);
        } else {
            Intent fxService = new Intent(this, FxSoundService.class);
            bindService(fxService, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The reference is cleared here because Android does not call onServiceDisconnected for a
     * client's own unbind, and the next bindAudioService needs null to bind again. Exceptions are
     * printed so one failure does not stop the caller.
     */
    private synchronized void unbindAudioService() {
        if (null != audioClipService) {
            try {
                audioClipService.stopPlay();
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private synchronized void unbindVoiceService() {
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
     * Unlike the other two, this one unbinds before clearing the reference, and the whole sequence
     * sits inside the try.
     */
    private synchronized void unbindFxSoundService() {
        try {
            if (null != fxSoundService) {
                fxSoundService.stopPlay();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds or restarts music, voice and effects in that order. The play paths of setPlayState,
     * message 8 and onResume call it.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    /**
     * Only services already connected are paused; one still binding starts when it connects.
     */
    private synchronized void pauseAllServices() {
        if (null != audioClipService) {
            audioClipService.pausePlay();
        }
        if (null != voiceClipService) {
            voiceClipService.pausePlay();
        }

        if (null != fxSoundService) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Seeks every connected service to the player's render time in milliseconds (3.25 s gives
     * 3250) and tells each whether the player is playing. The flag then binds all (0), pauses all
     * (1) or does nothing (any other value, such as -1).
     */
    private synchronized void syncServicesTime(int bindFlag) {
        if (null != audioClipService) {
            audioClipService.seekTo((int) (mediaPlayer.getRenderTime() * 1000),
                    mediaPlayer.isPlaying());
        }
        if (null != voiceClipService) {
            voiceClipService.seekTo((int) (mediaPlayer.getRenderTime() * 1000),
                    mediaPlayer.isPlaying());
        }

        if (null != fxSoundService) {
            fxSoundService.seekTo((int) (mediaPlayer.getRenderTime() * 1000),
                    mediaPlayer.isPlaying());
        }

        switch (bindFlag) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
            default:
                break;
        }
    }

    // ////CONTROL SERVICE FUNCTION END
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedDataHolder.cached = null;
        instance = this;
        // Keeps the screen on for the whole preview.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiHandler = new Handler();

        Intent prevIntent = getIntent();
        // Extras from the editor: timeline position in seconds, the clip to start in, and whether
        // it was playing.
        renderTime = prevIntent.getFloatExtra("editorRenderTime", 0.0f);
        initialClipIndex = prevIntent.getIntExtra("editorClipIndex", 0);
        isPlaying = prevIntent.getBooleanExtra("isPlaying", false);

        mediaDatabase = (MediaDatabase) prevIntent.getSerializableExtra("serializableImgData");
        if ((mediaDatabase == null) || (TextUtils.isEmpty(mediaDatabase.load_type))) {
            loadType = getIntent().getStringExtra("load_type");
        } else {
            loadType = mediaDatabase.load_type;
        }
        // External loads return before setContentView when no clip could be loaded. By then
        // loadMediaFromIntent has shown a toast or a dialog, or has exited.
        if (null == mediaDatabase) {//预览第三方文件
            if (!loadMediaFromIntent()) {
                return;
            }
            isPlaying = true;
            isFromExternalIntent = true;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // A missing extra defaults to the screen size, and a zero in either value falls back to
        // the full screen.
        glWidth = prevIntent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = prevIntent.getIntExtra("glHeightEditor", screenHeight);
        if ((glWidth == 0) || (glHeight == 0)) {
            glWidth = screenWidth;
            glHeight = screenHeight;
        }

        if (isFromExternalIntent) {
            glWidth = screenWidth;
            glHeight = screenHeight;
        } else {
            // Wider-than-tall requests landscape; square or taller requests portrait. The size is
            // then scaled, with integer math, to touch the screen edge while keeping its ratio.
            // For example, 1280×720 on a 1080×1920 screen gives 720·1080/1280 = 607, which fits,
            // so the view becomes 1080×607.
            if (glWidth > glHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if ((glHeight * screenWidth / glWidth) > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;

                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // For example, 1080×1080 on a 1080×1920 screen gives 1080·1920/1080 = 1920 > 1080,
                // so the height becomes 1080 and the width 1080.
                if ((glWidth * screenHeight / glHeight) > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
            }
        }

        // mediaDatabase is non-null here, because loadMediaFromIntent returns true only after
        // creating it.
        setContentView(R.layout.activity_editor_preview);
        initViews();
        editorSeekBar.setList(mediaDatabase);
        mediaDatabase.setCurrentClip(initialClipIndex);
        currentClip = mediaDatabase.getCurrentClip();

    }

    /**
     * The platform SeekBar callbacks are left empty; MSeekbarNew reports through its own listener
     * set in initViews.
     */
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
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are never consumed here.
        return false;
    }

    /**
     * Set by computeVideoSize from the third entry of the database's clip type data.
     */
    private boolean containsVideoClip;

    public void initViews() {
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Makes the next onWindowFocusChanged create the player, because the view sizes are known
        // only once the window has focus.
        layoutPending = true;

        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        // A tap on the video pauses it while playing; passing the current state true selects the
        // pause path.
        editorLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((null != mediaPlayer) && mediaPlayer.isPlaying()) {
                    setPlayState(mediaPlayer.isPlaying(), false, false);
                }
            }
        });
        seekBarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);

        timeText = (TextView) findViewById(R.id.tx_bar_1);
        totalTimeText = (TextView) findViewById(R.id.tx_bar_2);
        editorSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        editorSeekBar.setTouchable(true);
        editorSeekBar.setProgress(0.0f);
        // Each change posts message 5 with "move" and each release posts it with "up", with the
        // value in seconds. Going through eventHandler keeps drags in order with player events.
        editorSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarListener() {
            @Override
            public void onProgressChanged(float value) {

                Logger.debug("cxs", "OnSeekBarChange value=" + value);
                Message m = new Message();
                m.what = 5;
                Bundle b = new Bundle();
                b.putString("state", "move");
                m.setData(b);
                m.obj = value;
                eventHandler.sendMessage(m);
            }

            @Override
            public void onStopTrackingTouch(float value) {
                Message m = new Message();
                m.what = 5;
                Bundle b = new Bundle();
                b.putString("state", "up");
                m.setData(b);
                m.obj = value;
                eventHandler.sendMessage(m);
            }

            @Override
            public void onStartTrackingTouch(float value) {
            }
        });

        playButton = (Button) findViewById(R.id.bt_video_play);
        // Toggles by passing the current playing state, then re-enables the button after the
        // configured delay.
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    setPlayState(mediaPlayer.isPlaying(), true, false);
                    eventHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, EditorPreviewActivity.this.getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editpreview_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An external preview shows the Edit action without an up arrow; a preview opened from the
        // editor shows the up arrow and hides Edit.
        if (isFromExternalIntent) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Hands the database to EditorActivity with a playlist holding only the first clip's path,
        // which stays empty when there are no clips. The player is released here so onDestroy
        // finds it null.
        if (id == R.id.action_edit) {
            Intent intent = new Intent(instance, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", "editor_preview");
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtras(bundle);
            ArrayList<String> mPlayList = null;
            mPlayList = new ArrayList();
            if (mediaDatabase.getClipArray().size() > 0) {
                mPlayList.add(mediaDatabase.getClipArray().get(0).path);
            }
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", mPlayList);
            intent.putExtra("is_from_editor_choose", false); //标识是否来着从图库选择的列表
            startActivity(intent);
            if (null != mediaPlayer) {
                glViewContainer.removeView(mediaPlayer.getView());
                mediaPlayer.release();
                mediaPlayer = null;
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the media passed by an external VIEW, SEND or SEND_MULTIPLE intent.
     *
     * @return whether a clip could be loaded
     */
    protected boolean loadMediaFromIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Every external load adds clips with this load type.
        loadType = "image/video";
        // A null action returns false without a toast.
        if (null == action) {
            return false;
        } else if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            if (action.equals(Intent.ACTION_SEND)) {
                Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            // SEND carries one stream Uri and SEND_MULTIPLE carries a list; a missing or empty
            // list returns false.
            if (extras != null
                    && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> imageUris = new ArrayList();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        Logger.debug("cxs", "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
                        imageUris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Logger.debug("cxs", "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");
                        Uri imageUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            imageUris.add(imageUri);
                        }
                    }

                    if (imageUris == null || imageUris.size() == 0) {
                        return false;
                    }

                    // A temp project is created under a work directory made on demand, and each
                    // usable Uri becomes a clip in it.
                    String projectPath = AppConfig.getWorkDir(3);
                    String projectName = AppConfig.getTempDir();

                    File projectFolder = new File(projectPath);
                    if (!projectFolder.exists()) {
                        projectFolder.mkdirs();
                    }

                    mediaDatabase = new MediaDatabase(
                            projectPath, projectName);
                    for (Uri imageUri : imageUris) {

                        String sendPath = UriPathResolver.getPathFromUri(instance,
                                imageUri);
                        Logger.debug("VIDEO EDITOR", "sendPath-->" + sendPath);
                        if (sendPath == null) {
                            Logger.error("VIDEO EDITOR",
                                    "intent.getDataString is null!222"
                            );
                            if (imageUri.toString().contains("file://")) {
                                sendPath = imageUri.getPath();
                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }

                        // A blocked path stops the whole load: exitEditor leaves the activity and
                        // returns false.
                        if (UriPathResolver
                                .isPathBlocked(instance, sendPath, false)) {
                            return exitEditor();
                        }

                        // Result 0 adds the clip. Results 1 to 5 only show a toast and go on to
                        // the next Uri, while 6 shows the dialog and aborts. The load succeeds
                        // only if at least one clip ended up in the database.
                        switch (mediaDatabase.addClip(sendPath,
                                loadType, true)) {
                            case 0:
                                break;
                            case 1:

                                ToastUtil.show(R.string.too_big_video);
                                break;
                            case 2:

                                ToastUtil.show(R.string.unregnizeformat);
                                break;
                            case 3:

                                ToastUtil.show(R.string.unregnizeformat);
                                break;
                            case 4:

                                ToastUtil.show(R.string.exceed_cliplimit,
                                        -1, 1);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {

                                    ToastUtil.show(R.string.add_video_format,
                                            -1, 1);
                                } else if ("video".equals(loadType)) {

                                    ToastUtil.show(
                                            R.string.add_video_format,
                                            -1, 1);
                                }
                                break;
                            case 6:
                                showFourKProDialog();
                                return false;

                        }
                    }

                    return mediaDatabase.getClipArray().size() > 0;

                } catch (Exception e) {
                    Logger.error("VIDEO EDITOR", e.toString());
                }
            } else if (!(extras != null && extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null && intent.getData().getPath() != null) {
                String sendPath = UriPathResolver.getPathFromUri(instance,
                        intent.getData());
                if (sendPath == null) {
                    return false;
                }
                String projectPath = AppConfig.getWorkDir(3);
                String projectName = AppConfig.getTempDir();

                File projectFolder = new File(projectPath);
                if (!projectFolder.exists()) {
                    projectFolder.mkdirs();
                }

                mediaDatabase = new MediaDatabase(
                        projectPath, projectName);
                if (UriPathResolver.isPathBlocked(instance, sendPath, false)) {
                    return exitEditor();
                }
                switch (mediaDatabase.addClip(sendPath, loadType,
                        true)) {
                    case 0:
                        return true;
                    case 1:

                        ToastUtil.show(R.string.too_big_video);
                        return false;
                    case 2:

                        ToastUtil.show(R.string.unregnizeformat);
                        return false;
                    case 3:

                        ToastUtil.show(R.string.unregnizeformat);
                        return false;
                    case 4:

                        ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                        return false;
                    case 5:
                        if ("image".equals(loadType)) {

                            ToastUtil.show(R.string.add_video_format,
                                    -1, 1);
                        } else if ("video".equals(loadType)) {

                            ToastUtil.show(R.string.add_video_format,
                                    -1, 1);
                        }
                        return false;
                    case 6:
                        showFourKProDialog();
                        return false;

                }
            }
            // Reached when SEND had neither a usable stream nor a usable data Uri, or when the
            // stream branch threw.
            ToastUtil.show(getResources().getString(
                    R.string.unvailable_video), -1, 1);
            return false;
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri imageUri = intent.getData();
            if (imageUri == null) {
                return false;
            }

            Logger.debug("cxs", "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
            String sendPath = UriPathResolver.getPathFromUri(instance,
                    imageUri);
            if (sendPath == null) {
                Logger.error("VIDEO EDITOR",
                        "intent.getDataString is null!222");
                if (imageUri.toString().contains("file://")) {
                    sendPath = imageUri.getPath();
                }
                if (sendPath == null) {
                    return false;
                }
            }

            String projectPath = AppConfig.getWorkDir(3);
            String projectName = AppConfig.getTempDir();

            File projectFolder = new File(projectPath);
            if (!projectFolder.exists()) {
                projectFolder.mkdirs();
            }

            mediaDatabase = new MediaDatabase(
                    projectPath, projectName);
            if (UriPathResolver.isPathBlocked(instance, sendPath, false)) {
                return exitEditor();
            }
            switch (mediaDatabase.addClip(sendPath, loadType,
                    true)) {
                case 0:
                    return true;
                case 1:

                    ToastUtil.show(R.string.too_big_video);
                    return false;
                case 2:

                    ToastUtil.show(R.string.unregnizeformat);
                    return false;
                case 3:

                    ToastUtil.show(R.string.unregnizeformat);
                    return false;
                case 4:

                    ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                    return false;
                case 5:
                    if ("image".equals(loadType)) {

                        ToastUtil.show(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {

                        ToastUtil.show(R.string.add_video_format, -1, 1);
                    }
                    return false;
                case 6:
                    showFourKProDialog();
                    return false;
                // An addClip result outside 0 to 6 falls through to the generic toast.
                default:
            }
            ToastUtil.show(getResources().getString(
                    R.string.unvailable_video), -1, 1);
            return false;
        }
        // Any other action is rejected with the generic toast.
        ToastUtil.show(getResources().getString(
                R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * True while the preview is paused with its controls visible. The delayed hide runnables check
     * it so the controls stay up if playback was paused before they run.
     */
    boolean isPlayingState = false;

    /**
     * The flag is the current state, not the target. Playing with needAnim pauses via
     * startPlayback and shows the play icon. Playing without needAnim only shows the controls and
     * hides them after a delay unless paused by then. Not playing starts the player and video,
     * binds the services unless isExport, and hides the controls later.
     */
    public void setPlayState(final boolean isPlaying, boolean needAnim,
                             boolean isExport) {
        Logger.debug("VIDEOSHOW", "$$$ click play/pause button");
        // Does nothing until resetGlViewSize has created both the player and the controller.
        if (!((mediaPlayer == null) || (fxController == null))) {
            if (isPlaying) {//外界调用此函数时，传入的是当前状态，而不是播放的状态
                if (needAnim) {
                    isPlayingState = true;
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    controlView.setVisibility(View.VISIBLE);
                    startPlayback();
                } else {
                    isPlayingState = false;
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                    controlView.setVisibility(View.VISIBLE);
                    eventHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isPlayingState) {
                                Animation mAnimation = AnimationUtils.loadAnimation(EditorPreviewActivity.instance, R.anim.anim_alpha_out);
                                controlView.setAnimation(mAnimation);
                                controlView.setVisibility(View.GONE);
                            }
                        }
                    }, getResources().getInteger(R.integer.delay_control_view_time));
                }
            } else {
                isPlayingState = false;
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                mediaPlayer.play();
                mediaPlayer.playVideo();
                mediaPlayer.setCacheTimes(-1);
                if (!isExport) {
                    bindAllServices();
                }
                eventHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isPlayingState) {
                            controlView.setVisibility(View.GONE);
                            Animation mAnimation = AnimationUtils.loadAnimation(EditorPreviewActivity.instance, R.anim.anim_alpha_out);
                            controlView.setAnimation(mAnimation);
                        }
                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));
            }
        }
    }

    /**
     * Pauses the player, the video and every connected service, and leaves the button visible.
     */
    private void startPlayback() {

        mediaPlayer.pause();
        mediaPlayer.pauseVideo();
        pauseAllServices();

        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Pauses first so the services stop before leaving.
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            setPlayState(mediaPlayer.isPlaying(), true, false);
        }
        // The isFinishing check keeps a repeated back press from exiting twice. An external
        // preview also calls the application's exitActivity.
        if (!isFinishing()) {
            if (isFromExternalIntent) {
                VideoEditorApplication.exitActivity(this);
            }
            exitPreview();
        }
    }

    /**
     * Leaves the preview once playback has been prepared, returning the media data to the caller.
     */
    private void exitPreview() {

        Logger.info(logTag, "isLoadPlayReset:" + isPrepared);
        // The first call before preparation only sets the flag and returns, so the next back press
        // leaves.
        if (!isPrepared) {
            isPrepared = true;
            return;
        }

        // Stops and releases the player and removes the GL views before the result is set, then
        // the database goes back with result code 15.
        if (null != mediaPlayer) {
            mediaPlayer.stopVideo();
            mediaPlayer.release();
        }
        if (null != glViewContainer) {
            glViewContainer.removeAllViews();
        }
        unbindAllServices();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(15, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.debug("VIDEOEDIT", "EditorPreviewActivity onPause");
        isForeground = false;
        // Remembers whether it was playing so onResume can restart it, and pauses the player,
        // video and services.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            resumeNeeded = true;
            mediaPlayer.pause();
            mediaPlayer.pauseVideo();
            pauseAllServices();

        } else {
            resumeNeeded = false;
        }
        // Tells the player it is no longer resumed, and releases it when the activity is
        // finishing.
        if (mediaPlayer != null) {
            mediaPlayer.setResumed(false);
            if (isFinishing()) {
                mediaPlayer.release();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume=====");
        // After 800 ms, playback restarts and the services are rebound, since onStop unbound them.
        if (resumeNeeded) {
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.play();
                    }
                    bindAllServices();
                }
            }, 800);
        }
        // Marks the player resumed at once, ahead of the delayed restart.
        if (mediaPlayer != null) {
            mediaPlayer.setResumed(true);
        }

    }

    @Override
    public void onStop() {

        super.onStop();
        MemoryLog.logMemory("EditorActivity onStop before:");

        Logger.debug("VIDEOEDIT", "EditorActivity onStop");

        // Unbinds every service on each stop; only resumeNeeded brings them back in onResume.
        unbindAllServices();

        Logger.debug("ClearVideoPath", "EditorActivity.onStop");

        MemoryLog.logMemory("EditorActivity onStop after:");
    }

    /**
     * Runs once from the first onWindowFocusChanged. For external loads it derives the size from
     * the clips and fits it as onCreate does. It then replaces any existing player with a new one
     * of that size and builds the controller from the editor's render time and clip.
     */
    private void resetGlViewSize() {

        int videoModeMax;

        if (isFromExternalIntent) {
            int result[] = computeVideoSize();

            videoModeMax = result[0];
            glWidth = result[1];
            glHeight = result[2];

            if (glWidth > glHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if ((glHeight * screenWidth / glWidth) > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;

                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if ((glWidth * screenHeight / glHeight) > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
            }
        }

        // The old view is removed before release so the container never holds a released view.
        if (null != mediaPlayer) {
            if (null != glViewContainer) {
                glViewContainer.removeView(mediaPlayer.getView());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        FxResources.clear();
        fxController = null;
        // The new player reports to eventHandler, so its events reach the switch above.
        mediaPlayer = new PlayerEngine(this, eventHandler);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        mediaPlayer.getView().setLayoutParams(lp);
        FxResources.setViewSize(glWidth, glHeight);
        mediaPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(mediaPlayer.getView());
        glViewContainer.setVisibility(View.VISIBLE);
        // fxController was just set to null, so this block always runs.
        if (null == fxController) {
            mediaPlayer.setRenderTime(renderTime);
            // Playback covers the clips from initialClipIndex through the last clip.
            mediaPlayer.setClipRange(initialClipIndex, mediaDatabase.getClipArray()
                    .size() - 1);
            fxController = new EditorController(this,
                    mediaPlayer, eventHandler);
            Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Sending message 8 before posting the runnable means the queue loads the database
            // first, so getTotalDuration below sees the loaded clips.
            Message m = new Message();
            m.what = 8;
            eventHandler.sendMessage(m);
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (fxController.getRenderData() != null) {
                        totalTime = fxController.getRenderData().getTotalDuration();
                        totalTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)) + "");
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalTime);
                    }
                }
            });

        }
    }

    /**
     * Computes the GL view size from the clips of the media database.
     *
     * @return the biggest clip type, the width and the height
     */
    private int[] computeVideoSize() {
        // A missing database or clip list keeps the current size and reports clip type 0.
        if (null == mediaDatabase) {
            return new int[]{
                    0, glWidth, glHeight
            };
        }
        ArrayList<MediaClip> normalVideoClipList = mediaDatabase.getClipArray();
        if (null == normalVideoClipList) {
            return new int[]{
                    0, glWidth, glHeight
            };
        }

        int defaultWidth = glWidth;
        int defaultHeight = glHeight;

        // getClipType returns the biggest clip type, a list of SizeBean entries and whether any
        // clip is a video, in that order.
        Object typeData[] = mediaDatabase.getClipType();
        // the big clip type
        int bigClipType = (Integer) typeData[0];
        ArrayList<SizeBean> sizeList = (ArrayList<SizeBean>) typeData[1];
        containsVideoClip = ((Boolean) typeData[2]).booleanValue();
        int videoMode = mediaDatabase.videoMode;

        // An unset mode (-1) or a theme id above 1 derives the mode from the biggest clip type: 0
        // or 1 gives mode 0, 2 gives mode 2, and 3 gives mode 1.
        if ((videoMode == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null) && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
            switch (bigClipType) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }

        // The derived mode is written back to the database only when there is no theme or its id
        // is 0 or less.
        if ((mediaDatabase.getFxThemeU3DEntity() == null)
                || (mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0)) {
            mediaDatabase.videoMode = videoMode;
        }


        System.out.println("videoMode:" + mediaDatabase.videoMode);
        int count = normalVideoClipList.size();

        switch (videoMode) {
            case 0:
                // Clip type 2 in mode 0 gives a 16:9 view at full screen width; for example, 1080
                // wide gives 1080·9/16 = 607 high.
                if (bigClipType == 2) {
                    defaultWidth = screenWidth;
                    defaultHeight = (screenWidth * 9) / 16;
                } else {
                    FxConfig.fitAspectRatio = true;

                    defaultWidth = baseHeight;
                    count = sizeList.size();
                    if (count != 0) {

                        float maxAspectRatio = 0;
                        int maxIndex = 0;

                        // Picks the kind-0 entry with the largest startX/startY ratio; if none
                        // qualifies, entry 0 is used. For example, with base 1080 and entries
                        // 1280×720 and 720×1280, the first wins and the height becomes
                        // 1080·720/1280 = 607.
                        for (int i = 0; i < count; i++) {
                            SizeBean size = sizeList.get(i);

                            if ((size.startX != 0)
                                    && (size.kind == 0)) {
                                float aspectRatio = (size.startX * 1.0f)
                                        / size.startY;
                                if (aspectRatio > maxAspectRatio) {
                                    maxIndex = i;
                                    maxAspectRatio = aspectRatio;
                                }
                            }
                        }

                        SizeBean biggest = sizeList.get(maxIndex);
                        float screenAR = 0;
                        float currentClipAR = 0;
                        if (screenAR == 0) {
                            currentClipAR = (float) biggest.startX * 1.0f
                                    / biggest.startY;
                            maxAspectClipIndex = -1;
                        } else {
                            if (screenAR != maxAspectRatio) {
                                currentClipAR = (float) biggest.startX * 1.0f
                                        / biggest.startY;
                                maxAspectClipIndex = -1;
                            }
                        }
                        if (biggest.startX == 0) {
                            defaultHeight = defaultHeight;
                        } else {
                            defaultHeight = (defaultWidth * biggest.startY)
                                    / biggest.startX;
                        }
                    }
                }
                break;
            case 1:
                // Mode 1 is a square at screen width with a custom canvas and no aspect fitting.
                defaultWidth = screenWidth;
                defaultHeight = defaultWidth;
                FxConfig.fitAspectRatio = false;
                FxConfig.customCanvasSize = true;
                break;
            case 2:
                FxConfig.fitAspectRatio = true;

                defaultHeight = baseWidth;
                count = sizeList.size();
                if (count != 0) {

                    float maxAspectRatio = 0;
                    int maxIndex = 0;

                    // Picks the entry with the largest startX/startY ratio among those with a
                    // nonzero startY and derives the width from the fixed height. For example,
                    // base 1080 with 1280×720 gives 1080·1280/720 = 1920, which the clamp below
                    // cuts to the screen width.
                    for (int i = 0; i < count; i++) {
                        SizeBean size = sizeList.get(i);

                        if (size.startY != 0) {
                            float aspectRatio = (size.startX * 1.0f)
                                    / size.startY;
                            if (aspectRatio > maxAspectRatio) {
                                maxIndex = i;
                                maxAspectRatio = aspectRatio;
                            }
                        }
                    }

                    SizeBean biggest = sizeList.get(maxIndex);
                    float screenAR = 0;
                    float currentClipAR = 0;
                    if (screenAR == 0) {
                        currentClipAR = (float) biggest.startX * 1.0f
                                / biggest.startY;
                        maxAspectClipIndex = -1;
                    } else {
                        if (screenAR != maxAspectRatio) {
                            currentClipAR = (float) biggest.startX * 1.0f
                                    / biggest.startY;
                            maxAspectClipIndex = -1;
                        }
                    }
                    if (biggest.startX == 0) {
                        defaultWidth = defaultWidth;
                    } else {
                        defaultWidth = (defaultHeight * biggest.startX)
                                / biggest.startY;
                    }
                }
                break;
            default:
                break;
        }

        // Each side is clamped to the screen separately, which can change the ratio computed
        // above.
        if (defaultWidth > screenWidth) {
            defaultWidth = screenWidth;
        }

        if (defaultHeight > screenHeight) {
            defaultHeight = screenHeight;
        }
        // With a theme id above 1 the width becomes the screen width. A ratio s at or below
        // 1.5555555555555556 gives 4:3, and anything wider gives 16:9; for example, 1080 wide
        // gives 810 or 607.
        if ((mediaDatabase.getFxThemeU3DEntity() != null)
                && (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
            float s = (float) defaultWidth / defaultHeight;
            defaultWidth = screenWidth;
            if ((s <= 1.1111111111111112) || (s <= 1.5555555555555556)) {
                defaultHeight = (int) (defaultWidth * 3.0 / 4.0);
                FxConfig.customCanvasSize = true;
            } else {
                defaultHeight = (int) (defaultWidth * 9.0 / 16.0);
                FxConfig.customCanvasSize = true;
            }

        } else {
            // Applies only when square mode is off, the mode is not 1, and the title entity has a
            // positive foldSize. foldSize 1 forces a square. Otherwise the ratio s picks a square,
            // 4:3 or 16:9, and the last two are used only when the matching "4" or "16" theme
            // folder exists, falling back to a square.
            if ((!mediaDatabase.squareModeEnabled) && (mediaDatabase.videoMode != 1)
                    && (mediaDatabase.titleEntity != null)
                    && (mediaDatabase.titleEntity.foldSize > 0)) {
                float s = (float) defaultWidth / defaultHeight;
                defaultWidth = screenWidth;
                if ((mediaDatabase.titleEntity.foldSize == 1) && (defaultWidth != defaultHeight)) {
                    FxConfig.customCanvasSize = true;
                    defaultHeight = defaultWidth;
                } else if (s <= 1.1111111111111112) {
                    FxConfig.customCanvasSize = true;
                    defaultHeight = defaultWidth;
                } else if (s <= 1.5555555555555556) {
                    FxConfig.customCanvasSize = true;
                    File themefolder = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                    if (themefolder.isDirectory()) {
                        defaultHeight = (int) (defaultWidth * 3.0 / 4.0);
                    } else {
                        defaultHeight = defaultWidth;
                    }
                } else {
                    defaultHeight = (int) (defaultWidth * 9.0 / 16.0);
                    FxConfig.customCanvasSize = true;
                    File themefolder = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                    if (!themefolder.isDirectory()) {
                        defaultHeight = defaultWidth;
                    }
                }
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        // Returns the biggest clip type with the chosen width and height; resetGlViewSize uses the
        // last two.
        return new int[]{
                bigClipType, defaultWidth, defaultHeight
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug(logTag, "onWindowFocusChanged==============" + hasFocus);

        isForeground = true;
        if (layoutPending) {
            layoutPending = false;
            // Both base values come from glWidth as fitted in onCreate, before resetGlViewSize
            // recomputes the size.
            baseWidth = glWidth;
            baseHeight = glWidth;

            resetGlViewSize();
            // Set after resetGlViewSize has queued message 8 but before the queue delivers it, so
            // that message loads the database.
            isReady = true;
            // After 800 ms, a video starting clip is sought to its trim start plus the offset into
            // the clip in milliseconds. For example, renderTime 12.5 s with a clip start of 10.0 s
            // adds 2500 ms. The time label shows renderTime in either case.
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(initialClipIndex);
                    if ((mediaPlayer != null) && (clip != null) && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float c = fxController.getClipStartTime(initialClipIndex);
                        mediaPlayer.seekVideo(clip.getTrimStartTime() + (int) ((renderTime - c) * 1000));
                    }

                    timeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(
                            (int) (renderTime * 1000)));
                }
            }, 800);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player if an earlier path has not, then unbinds the services and releases
        // the render controller.
        if (null != mediaPlayer) {
            if (null != glViewContainer) {
                glViewContainer.removeView(mediaPlayer.getView());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unbindAllServices();
        Logger.debug("ClearVideoPath", "EditorActivity.onDestroy");
        RenderController.release();
    }

    /**
     * Set on the first focus change; message 8 does nothing before then.
     */
    private boolean isReady = false;

    /**
     * Shown when addClip returns result 6. OK opens the purchase page, while Cancel or any key on
     * the dialog exits the activity. It relabels the OK button with the purchase text and recolors
     * Cancel.
     */
    public void showFourKProDialog() {
        String purchaseTXT;
        Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        purchaseTXT = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipsDialogWithKeyAndDismiss(this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true,
                false,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openPurchasePage(EditorPreviewActivity.instance, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
                    }
                },
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(EditorPreviewActivity.this);
                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        VideoEditorApplication.exitActivity(EditorPreviewActivity.this);
                        return false;
                    }
                },
                false);
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okButton.setText(purchaseTXT);
        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Leaves through the application's exitActivity and returns false, so load paths can return
     * its result directly.
     */
    private boolean exitEditor() {
        VideoEditorApplication.exitActivity(this);
        return false;
    }
}
