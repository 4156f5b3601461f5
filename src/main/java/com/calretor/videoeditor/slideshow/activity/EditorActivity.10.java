package com.calretor.videoeditor.slideshow.activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.FxFilterSettings;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    public static int screenWidth;
    public static int[] labelResIds = {
            R.string.music_preload_loacal, R.string.effectnone
    };
    public static int defaultMode = 0;
    public static int exportMode = 0;
    public static Context appContext;
    public static boolean allowDefaultSound = true;
    int glHeight;
    private RelativeLayout controlLayout;
    private MediaClip currentClip;
    private EffectListAdapter themeAdapter;
    private LoadingDialog loadingDialog;
    private PlayerEngine player;
    private boolean isAudioBound;
    private AudioClipService audioClipService;
    private boolean isDragging;
    boolean pendingFlag;
    boolean exportInBackground;
    int pendingAction;
    private EditorController previewController;
    private boolean clipsChanged;
    private MediaDatabase mediaDatabase;
    private String loadType;
    private boolean isHolding;
    final Handler uiHandler;
    private boolean isSoundLoaded;

    /**
     * Listens to playback events and refreshes the theme list for event types 6 to 9; every other
     * type is ignored.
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
                            player.rewind();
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
                    Logger.d("autoValues by FX", autoValues[i] + "");
                    FxFilterSettings entity = new FxFilterSettings();
                    entity.index = autoValues[i];
                    // Integer division truncates. With earlier clips of 3000 and 2500, the offset
                    // is 5500 and startTime is 5.
                    entity.startTime = getClipStartOffset(i) / 1000;
                    entity.endTime = entity.startTime + mediaDatabase.getCurrentClip().duration / 1000;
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
                player.pauseRender();
                pauseServices();
            }
            player.setRenderTime(0);
            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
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
            if (!FxConfig.specialBackground) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundMode = 2;
                FxConfig.backgroundColor = -16777216;
                SettingsUtil.saveBackgroundMode(appContext, FxConfig.backgroundMode);
            }
        } else {
            if (!FxConfig.specialBackground) {
                mediaDatabase.background_color = fxThemeEntity.backgroundColor;
                FxConfig.backgroundMode = fxThemeEntity.backgroundColor;
                FxConfig.specialBackground = false;
                // Mode 1 is white (-1), and modes 2 and 3 are black. Mode 3 turns on the special
                // background, but falls back to mode 2 where that is not supported.
                if (FxConfig.backgroundMode == 1) {
                    FxConfig.backgroundColor = -1;
                } else if (FxConfig.backgroundMode == 2) {
                    FxConfig.backgroundColor = -16777216;
                } else if (FxConfig.backgroundMode == 3) {
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.specialBackground = true;
                    if (!FxConfig.specialBackgroundSupported) {
                        FxConfig.backgroundMode = 2;
                        FxConfig.backgroundColor = -16777216;
                        FxConfig.specialBackground = false;
                    }
                } else {
                    FxConfig.specialBackground = false;
                    // Modes 4 and up index the background theme list from 0, so mode 5 reads entry
                    // 1.
                    FxConfig.backgroundColor = getResources().getColor(
                            ((BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes()
                                    .get(FxConfig.backgroundMode - 4)).colorResId);
                }
                SettingsUtil.saveBackgroundMode(appContext,
                        FxConfig.backgroundMode);
            } else {
                if (!FxConfig.specialBackgroundSupported) {
                    FxConfig.backgroundMode = 2;
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.specialBackground = false;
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
            FxThemeEntity entity = FxResources.getThemeEntity(themeId, 0);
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
                                String local = DeviceInfo.getLocaleTag();
                                String def = DeviceInfo.getLanguage();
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
            themeAdapter.setSelectedItem(themeId);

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
                        int oldDefaultMode = defaultMode, oldExportMode = exportMode;
                        int[] paraArr = calculateGlSize();
                        int resolutionMode = paraArr[1];
                        int resolutionEncodeMode = paraArr[2];
                        // If the output size modes from calculateGlSize are unchanged, playback is
                        // reset in place. Otherwise isHolding is set and message 45 is posted
                        // instead. In both cases the draft is updated.
                        if (defaultMode == resolutionMode && exportMode == resolutionEncodeMode) {
                            if (player.isPlaying()) {
                                player.pause();
                                player.pauseRender();
                                pauseServices();
                            }
                            clipsChanged = true;
                            player.setRenderTime(0);
                            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().update(mediaDatabase);
                        } else {
                            isHolding = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().update(mediaDatabase);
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

}
