package com.calretor.videoeditor.slideshow.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorOldActivity extends BaseActivity
        implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    public static int editorMode = 0;
    public static Context appContext;
    public static int[] batchLabelResIds = {
            R.string.music_preload_loacal,
            R.string.effectnone,};
    public static Intent launchIntent = null;
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    public static boolean autoPlayEnabled = true;
    private RelativeLayout previewLayout;
    private LinearLayout bottomBar;
    private RelativeLayout effectPanel;
    private LinearLayout addMusicLayout, mSoundInfoLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView mSoundNameView, durationLabel;
    private String loadType;
    private MSeekbarNew progressSeekBar;
    private boolean inSubPage;
    private Handler handler;
    private EffectListAdapter clipAdapter;
    private Button exportButton;
    private LoadingDialog loadingDialog;
    int currentPosition;
    private AudioClipService audioService;
    private PlayerEngine playerEngine;
    private boolean forceThemeReload;
    private EditorController clipIndexResolver;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String autoSwitchMode;
    private float durationSeconds = 0;
    Dialog confirmDialog;
    private boolean fromEditorChoose2;
    private boolean isDragging;
    float lastProgress;
    private boolean backgroundChanged = false;
    final Handler uiHandler;
    boolean needsReload;
    private boolean isReceiverRegistered;
    int selectedIndex;
    int currentIndex;
    Dialog exportDialog;

    // Refreshes the theme list when one of the material events 6 to 9 arrives.
    private class PlaybackEventHandler implements PlaybackEventListener {
        @Override
        public void onEvent(PlaybackEvent event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorOldActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    private void applyThemeMusic(int fxId) {
        int musicDuration = 0;
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            FxThemeEntity themeU3D = FxResources
                    .getThemeEntity(fxId, 0);
            boolean isImage = loadType != null && loadType.equals("image");
            mediaDatabase.initThemeU3D(themeU3D, true, isImage, false);
            applyBackgroundTheme(themeU3D);
            mediaDatabase.setThemeU3dEntity(themeU3D);

            ArrayList<SoundEntity> soundArray = mediaDatabase.getSoundList();
            // Java binds && tighter than ||, so this test reads as (a non-empty list that is not
            // one lone theme track) or no theme or empty musicConfig. The else branch, which
            // installs theme music, runs only for a theme with musicConfig and a sound list that
            // is null, empty or holds just one theme track. Music the user picked is never
            // replaced by theme music.
            if (soundArray != null && soundArray.size() != 0
                    && (soundArray.size() != 1 || !soundArray.get(0).isTheme)
                    || themeU3D == null || TextUtils.isEmpty(themeU3D.musicConfig)) {
                // Here the new theme brings no music, or other tracks are present. A lone theme
                // track is dropped, a lone non-camera track is stretched to the project length,
                // and any other mix gets camera clip audio added.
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
                // From here on themeU3D is non-null and musicConfig is non-empty, by the test
                // above. Any failure inside this block is printed and swallowed, so the theme
                // stays applied without music.
                try {
                    // Theme music inherits the video volume of a leading non-camera track, else
                    // 50. A project muted outside sound areas forces it to 0 below.
                    int volume = 50;
                    if (soundArray != null) {
                        if (soundArray.size() >= 1 && !soundArray.get(0).isCamera) {//取的视频音量大小值
                            volume = soundArray.get(0).musicset_video;
                        }
                        // The old theme track is removed before the new one is added.
                        // upCameraClipAudio follows the clear, so camera clip audio is handled
                        // after the list is emptied.
                        soundArray.clear();
                        mediaDatabase.upCameraClipAudio();
                    }

                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        volume = 0;
                    }
                    int duration=mediaDatabase.getTotalDuration();
                    // musicConfig takes two forms. Text wrapped in braces is parsed as JSON with a
                    // path relative to u3dThemePath. Anything else is a key into the application's
                    // theme music map.
                    if(themeU3D.musicConfig.startsWith("{") && themeU3D.musicConfig.endsWith("}")){
                        try {
                            JSONObject jsonObject = new JSONObject(themeU3D.musicConfig);
                            String musicPath = themeU3D.u3dThemePath+jsonObject.getString("path");
                            if(new File(musicPath).exists()){
                                String lan= DeviceInfo.getLanguageWithCountry();
                                String _lan= DeviceInfo.getLanguage();
                                String name = "";
                                // The display name falls back from language with country, to
                                // language alone, to "en". If none is present it stays empty.
                                if(!jsonObject.isNull(lan)){
                                    name = jsonObject.getString(lan);
                                }else if(!jsonObject.isNull(_lan)){
                                    name = jsonObject.getString(_lan);
                                }else if(!jsonObject.isNull("en")){
                                    name = jsonObject.getString("en");
                                }
                                try {
                                    // MediaPlayer.create returns null when it cannot open the
                                    // file, so getDuration then throws and the catch retries with
                                    // an explicitly prepared player. If both fail, musicDuration
                                    // stays 0.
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
                                // The track is added only when a positive length was read. It
                                // spans the project from 0 to its total duration.
                                if(musicDuration>0){
                                    mediaDatabase.addClipAudio(name,musicPath,0,musicDuration,musicDuration,true,0,duration,false,true);
                                    // The list was cleared above, so index 0 is the track just
                                    // added.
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
                            String musicPath = AppConfig.getThemeMusicPath() + (String) themeMusic.get("fileName");
                            if(new File(musicPath).exists()){
                                // The map stores duration as a string. A value that does not parse
                                // throws and is swallowed by the outer catch, leaving no theme
                                // track.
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
        // Re-selecting the theme that is already applied does no rebuild unless forceThemeReload
        // is set. It only resumes a paused player. mediaDatabase must be non-null here.
        if (!forceThemeReload && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxId) {
            if (playerEngine != null && !playerEngine.isPlaying()) {
                // isPlaying() is false in this branch, so the toggle is always asked to start
                // playback.
                togglePlayback(playerEngine.isPlaying(), true);
            }
        } else {
            clipAdapter.setSelectedThemeId(fxId);
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
            }
            loadingDialog.show();

            // Theme and music setup runs off the UI thread. Screen updates go back through
            // uiHandler messages, and the draft is saved only when a player exists.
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
                        // The canvas size is unchanged, so the current player is stopped and
                        // rewound to the first clip's trim start instead of being rebuilt.
                        if (canvasWidth == vW && canvasHeight == vH) {
                            if (playerEngine.isPlaying()) {
                                playerEngine.pause();
                                playerEngine.stop();
                                pauseAllServices();
                            }
                            isReceiverRegistered = true;
                            playerEngine.setRenderTime(0.0f);
                            // This assumes the project has at least one clip.
                            playerEngine.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase);
                        } else {
                            // The size differs, which includes a canvas zeroed by a result
                            // handler, so the background is marked changed and a different message
                            // is sent.
                            backgroundChanged = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("EditorActivity",
                "onActivityResult===========");
        // For 2 seconds after any result isDragging is false. The menu is invalidated at both
        // changes so it can follow the flag.
        isDragging = false;
        invalidateOptionsMenu();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDragging = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        switch (requestCode) {
            case 2:
                // Only these result codes replace the project. data is dereferenced without a null
                // check, so these results must carry the serialized project.
                if (resultCode == 2 ||
                        resultCode == 6 ||
                        resultCode == 7 ||
                        resultCode == 8 ||
                        resultCode == 9) {
                    autoPlayEnabled = true;
                    FxConfig.previewLocked = false;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        currentIndex = -1;
                        needsReload = true;
                        inSubPage = false;
                        // Zeroing the static canvas size makes the next size comparison see a
                        // change, unless the computed size is also 0.
                        canvasWidth = 0;
                        canvasHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        // Durations are in milliseconds and the seek bar works in seconds, e.g.
                        // 12500 ms gives 12.5.
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;
            case 3:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        int filterMode = bundle.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filterMode);
                        if (mediaDatabase != null) {
                            for (MediaClip clip : mediaDatabase
                                    .getClipArray()) {
                                // The filter mode goes only to clips whose mediaType is 0.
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
                if (data != null) {
                    Logger.debug("cxs", "\u9009\u53d6\u56fe\u7247\u8fd4\u56de");
                    int totalTime = 0;

                    // The old project length is captured before mediaDatabase is replaced. A
                    // positive durationSeconds wins, e.g. 8.4 gives 8400 ms.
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
                    // Auto switch is turned off for good once the project has more than one clip.
                    if (autoSwitchMode.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        autoSwitchMode = "false";
                    }
                    updateEmptyHint();
                    if (EditorChooseActivityTab.fromEditor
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

                        if (EditorChooseActivityTab.fromEditor) {
                            loadType = "image/video";
                            mediaDatabase.load_type = loadType;
                            exportButton.setVisibility(View.GONE);
                            // Stretch a lone theme track to the new length when it covered the old one.
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {

                                int audioDurationTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                // With 150 ms of slack the theme track counts as covering the old
                                // length. For an old total of 10000 the threshold is 9850, so a
                                // track ending at 9900 is stretched to the new duration and one
                                // ending at 8000 is kept.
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

                    // Unlike the other results, picked clips are appended to the current project.
                    // That project must already hold at least one clip, or this index is -1.
                    MediaClip appendClip = mediaDatabase.getClipArray().get(
                            mediaDatabase.getClipArray().size() - 1);
                    boolean flag = false;
                    // The trailing append clip is taken off and put back after the new clips.
                    if (appendClip.isAppendClip) {
                        flag = true;
                        mediaDatabase.getClipArray().remove(
                                mediaDatabase.getClipArray().size() - 1);
                    }

                    // Only path and clip type are copied. Other settings of the returned clips are
                    // not carried over.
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
                    if (EditorChooseActivityTab.fromEditor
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
                            if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null
                                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null
                                    && mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {
                                int audioDurationTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                // Same 150 ms slack as the image result above. The new total is
                                // read after the append.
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
                            // This result stretches the theme track without the fromEditor
                            // condition used by the other clip results.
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
                if (resultCode == 11) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    // The project is saved even when it has no clips. It is saved again after the
                    // reset below.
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
            case 12: {
                SoundEntity entity = null;
                if (data != null) {
                    // The mute result carries no sound entity, so the sound list is left as
                    // returned.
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
                    // With a cancelled, empty result, a sound staged by the music screen is still
                    // applied. It is cleared so it is taken only once.
                    if (resultCode == Activity.RESULT_CANCELED && data == null) {
                        if (MusicActivityNew.pendingSoundEntity != null) {
                            entity = MusicActivityNew.pendingSoundEntity;
                            MusicActivityNew.pendingSoundEntity = null;
                        }
                    }
                }

                if (mediaDatabase != null) {
                    if (entity != null) {
                        // A new sound replaces every existing track, so the project keeps one
                        // background track spanning its whole length.
                        if (mediaDatabase.getSoundList() != null) {
                            mediaDatabase.getSoundList().clear();
                            mediaDatabase.upCameraClipAudio();
                        }
                        entity.gVideoStartTime = 0;
                        entity.gVideoEndTime = mediaDatabase.getTotalDuration();
                        // An empty project has total 0. The length then comes from the preview
                        // session, then from durationSeconds, and stays 0 if neither is known.
                        if (entity.gVideoEndTime == 0) {
                            if (clipIndexResolver != null && clipIndexResolver.getPreviewSession() != null) {
                                entity.gVideoEndTime = (int) (clipIndexResolver.getPreviewSession().getDurationSeconds() * 1000);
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
                    // Only the first track is shown, matching the single track set above.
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

                Message m = new Message();
                m.what = 44;
                uiHandler.sendMessage(m);

                break;
            }
            case 13:
                if (data != null
                        && data.getBooleanExtra(
                        "is_complete_setting_video", false)) {
                    canvasWidth = 0;
                    canvasHeight = 0;
                    needsReload = true;
                    backgroundChanged = true;
                    mediaDatabase.background_color = FxConfig.backgroundMode;
                    mediaDatabase.setCurrentClip(0);
                    // -1 is 0xFFFFFFFF and -16777216 is 0xFF000000, and modes 2 and 3 share the
                    // same value. Other modes keep the previous backgroundColor.
                    if (FxConfig.backgroundMode == 1) {
                        FxConfig.backgroundColor = -1;
                    } else if (FxConfig.backgroundMode == 2) {
                        FxConfig.backgroundColor = -16777216;
                    } else if (FxConfig.backgroundMode == 3) {
                        FxConfig.backgroundColor = -16777216;
                    }
                    FxConfig.backgroundUpdated = true;
                    saveProject();
                } else {
                    // On cancel the global background mode is restored from the project, so the
                    // settings screen's change does not leak out.
                    backgroundChanged = false;
                    FxConfig.backgroundMode = mediaDatabase.background_color;
                }
                break;
            case 14:
                if (data != null)
                    applyNewTheme(data.getIntExtra("apply_new_theme_id", 0));
                inSubPage = false;
                break;
            case 15:
                // Same reset as the editor clip result, but nothing is saved here.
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
                boolean flag = false;
                if (data != null) {
                    // A result without the extra counts as export finished and closes the editor.
                    // No data at all rebuilds the player instead.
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
}
