package com.calretor.videoeditor.slideshow.activity;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import hl.productor.engine.PlayerEngine;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Editor screen: preview, theme switching and background music switching.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static int editorState;
    public static Context appContext;

    /**
     * These arrays are static, so every instance of this screen shares them.
     */
    public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static String[] emptyStrings = {"", ""};

    /**
     * These are compared with calculateGlSize() to decide whether a theme change needs a full
     * preview rebuild.
     */
    public static int defaultMode = 0;
    public static int exportMode = 0;

    public static boolean allowDefaultSound = true;

    int action;

    private EffectListAdapter musicAdapter;
    private String loadType;
    private TextView currentTimeText;
    private boolean hasChanges;
    private boolean isExporting;
    private EffectListAdapter themeAdapter;

    private LoadingDialog loadingDialog;

    private LinearLayout infoLayout;
    private TextView infoTitle;
    private TextView infoValue;
    private SeekBar volumeSeekBar;

    private AudioClipService audioClipService;
    private FxSoundService fxSoundService;
    private PlayerEngine player;
    private int defaultVolume;
    private boolean isSoundLoaded;
    private String[] clickEventNames;
    private EditorController previewController;
    private MediaDatabase mediaDatabase;
    private boolean clickLocked;
    Dialog exportDialog;
    boolean exportInBackground;
    boolean pendingFlag;
    private int musicVolume;

    /*quick hit count*/
    private int clickCount;
    int previousMode;
    float ratio;
    private boolean isHolding;
    final Handler uiHandler;
    private boolean clipsChanged;
    int actionCode;
    Dialog loadingDialog2;
    boolean flagR;
    boolean flagT;

    /**
     * An event listener that listens for events that affect the theme switch
     */
    private class EditorEventListener implements PlaybackEventListener {

        @Override
        public void onEvent(PlaybackEvent event) {
            // Event types 6 to 9 refresh the theme list, and all other types are ignored.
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
     * This always returns false, and the checkActivity call is its only effect.
     */
    private boolean exitIfNeeded() {
        VideoEditorApplication.checkActivity(this);
        return false;
    }

    /*Volume related*/
    private void initVolumeControls() {
        infoLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        infoTitle = (TextView) findViewById(R.id.conf_volume_video);
        infoValue = (TextView) findViewById(R.id.conf_volume_music);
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
                Logger.logEvent("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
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
                    infoTitle.setText(arg1 + "%");
                    infoValue.setText(musicVolume + "%");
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
                                    int duration = (int) (player.getCurrentTime() * 1000);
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
                        Logger.logEvent("cxs", EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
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
            infoTitle.setText(entity.musicset_video + "%");
            infoValue.setText((100 - entity.musicset_video) + "%");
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
            if (!SettingsUtil.isThemeTipShown(appContext)) {
                SettingsUtil.setThemeTipShown(appContext, true);
                themeAdapter.notifyDataSetChanged();
            }
            isExporting = true;
            Bundle args = new Bundle();
            args.putInt("categoryIndex", 0);
            args.putString("categoryTitle", getString(R.string.material_category_theme));
            args.putBoolean("is_from_edit_page", true);
            args.putInt("category_type", 1);
            // The material page is opened with request code 14.
            MaterialLauncher.open(this, args, 14);

            Logger.logGlobalEvent("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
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

            if (FxResources.getMaterialFlag(themeId, 1).intValue() != 0) {
                Logger.logEvent("cxs", this, FxResources.getMaterialEventName(themeId, 3));
            } else {
                Logger.logEvent("cxs", this, "CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
            }

            //statistics
            JSONObject args = new JSONObject();
            try {
                args.put("主题", item.name);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Clicking the theme that is already applied does not reload it. With flagT set,
            // playback pauses and the title dialog opens. Otherwise a paused preview resumes.
            if (!isSoundLoaded && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {
                if (flagT) {
                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }

                    showThemeTitleDialog();
                } else {
                    if (!player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                }
            } else {
                flagT = false;
                themeAdapter.setThemeFlag(flagT);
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
                                            String lang = DeviceInfo.getLocaleTag();
                                            String lang2 = DeviceInfo.getLanguage();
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
                                    Map musicInfo = (Map) VideoEditorApplication.getPreloadMusicMap().get(entity.musicConfig);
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

                        int newDefaultMode = defaultMode;
                        int newExportMode = exportMode;
                        int[] screenSize = calculateGlSize();

                        // An unchanged size lets the preview restart in place
                        boolean isForceUpdate = false;
                        // If indices 1 and 2 of the new GL size match the current modes, the
                        // preview can restart in place. Otherwise it must be rebuilt, which is
                        // done through message 45.
                        if (defaultMode == screenSize[1] && exportMode == screenSize[2]) {
                            isForceUpdate = false;
                        } else {
                            isForceUpdate = true;
                        }

                        if (!isForceUpdate) {
                            if (player.isPlaying()) {
                                player.pause();
                                player.stopRender();
                                pauseServices();
                            }
                            clipsChanged = true;
                            // Progress is reset before seeking to the first clip's trim start, and
                            // the seek is skipped when there are no clips.
                            player.setProgress(0f);
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                                player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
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
        Logger.logEvent("cxs", this, clickEventNames[position]);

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

        musicAdapter.setSelectedIndex(position);
        // An empty entry means no preload file, so the list is only cleared and no new sound is
        // added.
        String musicPath = emptyStrings[position];

        // The sound list is emptied before every pick, so at most one preset track remains.
        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            mediaDatabase.upCameraClipAudio();
        }

        if (!"".equals(musicPath)) {
            musicPath = AppConfig.preloadMusicDir + musicPath;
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
                int duration = (int) (previewController.getRenderer().getDuration() * 1000);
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
            player.stopRender();
            pauseServices();
        }

        player.setProgress(0f);
        // This requires at least one clip, because getClip(0) is called without a size check.
        player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
        clipsChanged = true;
        togglePlayback(player.isPlaying(), false);
        saveMediaDatabase();

    }

}
