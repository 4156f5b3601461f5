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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.resource.FxResources;
import com.calretor.videoeditor.resource.StoragePaths;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {
    public static Context appContext;
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    public static boolean autoPlayEnabled = true;
    public static int sFlag;
    /**
     * 音乐选择按钮控件的资源id数组
     */
    public static int[] iconResIds = new int[]{

            R.drawable.icon_music_local, R.drawable.icon_effect_none};
    /**
     * 音乐本地加载标签资源数组
     */
    public static int[] batchLabelResIds = new int[]{
            R.string.music_preload_loacal, R.string.effectnone};
    /**
     * Indexed by list position; an empty string means the entry plays no music.
     */
    public static String[] musicPaths = new String[]{"", ""};
    final Handler uiHandler;
    int currentTab;
    int currentIndex;
    int currentPosition;
    boolean hasSpecialU3dEffect;
    Dialog confirmDialog;
    float touchX;
    float touchY;
    float touchScale;
    TextView titleTextView;
    private int clickCount;
    private boolean clickGuard;
    private final String TAG;
    private RelativeLayout musicLayout;
    private RelativeLayout topLayout;
    private PlayerEngine playerEngine;
    private LoadingDialog loadingDialog;
    private AudioClipService audioService;
    private EditorController clipIndexResolver;
    private EffectListAdapter musicAdapter;
    private EffectListAdapter clipAdapter;
    private int screenWidth;
    private TextView musicVolumeText;
    private TextView leftTimeLabel;
    private SeekBar timelineSeekBar;
    private boolean isSeeking;
    private boolean backgroundChanged;
    private LinearLayout batchHintLayout;
    private MediaDatabase mediaDatabase;
    private boolean isPreviewEnabled;
    private String[] musicClickEvents;
    private String loadType;
    private int defaultVolume;
    private boolean inSubPage;
    private boolean isReceiverRegistered;

    /**
     * Refreshes the theme list for playback event types 6 to 9.
     */
    private class PlaybackStateListener implements PlaybackEventListener {
        @Override
        public void onEvent(PlaybackEvent b_) {
            switch (b_.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
            }
        }
    }

    private void initVolumeControls() {
        batchHintLayout = findViewById(R.id.conf_ln_seek_volume);
        leftTimeLabel = findViewById(R.id.conf_volume_video);
        musicVolumeText = findViewById(R.id.conf_volume_music);
        timelineSeekBar = findViewById(R.id.conf_volume_seek);
        timelineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("百分百", screenWidth + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.logEvent("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                saveProject();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar holds the video share of the mix and music gets the rest, so progress 30
                // means video 30% and music 70%. screenWidth keeps the music percentage for the
                // log on release.
                int musicVolume = 100 - progress;
                screenWidth = musicVolume;
                // Progress 100 is pushed back to 99, which calls this method again with 99. The
                // video share therefore tops out at 99 and music never drops below 1%.
                if (progress == 100) {
                    timelineSeekBar.setProgress(progress - 1);
                } else {
                    leftTimeLabel.setText(progress + "%");
                    musicVolumeText.setText(musicVolume + "%");
                    // In per-segment mode only the first sound whose time span covers the current
                    // render time is changed. The render time is in seconds and is scaled to
                    // milliseconds, so 3.2 s gives 3200. Otherwise every sound and every voice
                    // entry gets the same value.
                    if (FxConfig.perSegmentVolume) {
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if ((soundList != null) && (playerEngine != null)) {
                            for (int i = 0, n = soundList.size(); i < n; i++) {
                                SoundEntity entity = soundList.get(i);
                                int songDuration = (int) (playerEngine.getRenderTime() * 1000);
                                if ((entity != null) && (entity.gVideoStartTime <= songDuration) && (entity.gVideoEndTime >= songDuration)) {
                                    entity.musicset_video = progress;
                                    break;
                                }
                            }
                        }
                    } else {
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null) {
                            int i = 0, size = soundList.size();
                            while (i < size) {
                                SoundEntity entity = soundList.get(i);
                                if (entity != null) {
                                    entity.musicset_video = progress;
                                }
                                i++;
                            }
                        }
                        ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null) {
                            for (int i = 0, n = voiceList.size(); i < n; i++) {
                                SoundEntity entity = voiceList.get(i);
                                if (entity != null) {
                                    entity.musicset_video = progress;
                                }
                            }
                        }
                    }
                    if (audioService != null) {
                        audioService.setVolume(musicVolume / 100.0f, musicVolume / 100.0f);
                    }
                    // The mute tip appears only when the user drags to zero, not when the code
                    // sets the progress.
                    if (fromUser && progress == 0) {
                        Logger.logEvent("cxs", EditorOldActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                        ToastUtil.show(R.string.video_mute_tip);
                    }
                    Message message = new Message();
                    message.what = 44;
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * A null entity hides the volume bar; otherwise the bar and both labels show that entity's
     * video and music split.
     */
    private void updateVolumeView(SoundEntity entity) {
        if (entity != null) {
            batchHintLayout.setVisibility(View.VISIBLE);
            // setProgress calls onProgressChanged only when the value differs from the current
            // one. When it does, showing this entity's value also writes it back to the sound
            // entities.
            timelineSeekBar.setProgress(entity.musicset_video);
            leftTimeLabel.setText(entity.musicset_video + "%");
            musicVolumeText.setText((100 - entity.musicset_video) + "%");
        } else {
            batchHintLayout.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int themePosition = position;
        /**
         * step1.检查当前状态, 是否可以进行点击事件
         */
        if (playerEngine == null || clipIndexResolver == null) {
            return;
        }

        VideoEditorApplication.getInstance();
        // Clicks are dropped while the application reports that it is processing.
        if (VideoEditorApplication.isProcessing())
            return;
        // ignore a few clicks while the guard is set
        if (clickGuard) {
            if (clickCount > 2) {
                clickGuard = false;
            }
            clickCount++;
            return;
        } else {
            clickCount = 0;
        }

        // Position 0 is the store entry, not a theme. It opens the theme category of the material
        // store with request code 14. The opened flag is stored once and the list is redrawn.
        if (position == 0) {
            if (!SettingsUtil.isThemeStoreOpened(appContext)) {
                SettingsUtil.setThemeStoreOpened(appContext, true);
                // notify data set change
                clipAdapter.notifyDataSetChanged();
            }
            isSeeking = true;
            // 跳转到素材下载页面
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", 0);
            bundle.putString("categoryTitle", getString(R.string.material_category_theme));
            bundle.putBoolean("is_from_edit_page", true);
            bundle.putInt("category_type", 1);
            MaterialStoreLauncher.startForResult(EditorOldActivity.this, bundle, 14);
            Logger.logGlobalEvent("cxs", "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
            return;
        }
        if (isPreviewEnabled) {
            isPreviewEnabled = false;
        }

        // Each row's ViewHolder carries the MaterialItem on its icon view. Rows without one and
        // items of type 1 are ignored.
        Object effectObj = ((EffectListAdapter.ViewHolder) view.getTag()).iconView.getTag();
        if (effectObj == null)
            return;
        MaterialItem materialItem = (MaterialItem) effectObj;
        int id_back = materialItem.id;
        if (materialItem.type == 1) {
            return;
        } else {
            Integer id1 = FxResources.getThemeInt(id_back, 1);
            // A theme with a nonzero value in slot 1 logs its own event name; any other theme logs
            // a name built from its id.
            if (id1 != 0) {
                Logger.logEvent("cxs", EditorOldActivity.this, FxResources.getThemeString(id_back, 3));
            } else {
                Logger.logEvent("cxs", EditorOldActivity.this, "CLICK_EDITOR_SCREEN_3DTHEME_" + materialItem.id);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("主题", materialItem.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean isCurSelectedType = mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == id_back;
            // isPreviewEnabled is always false by this point, so only reselecting the current
            // theme takes this branch. With the special effect it pauses and shows the title
            // dialog; without it, it starts playback if paused.
            if (!isPreviewEnabled && isCurSelectedType) {
                if (hasSpecialU3dEffect) {
                    if (playerEngine.isPlaying()) {
                        togglePlayback(playerEngine.isPlaying(), true);
                    }
                    showThemeTitleDialog();
                } else {
                    if (!playerEngine.isPlaying()) {
                        togglePlayback(playerEngine.isPlaying(), true);
                    }
                }
            } else {
                // init theme
                hasSpecialU3dEffect = false;
                clipAdapter.setSpecialEffect(hasSpecialU3dEffect);// false.

                clipAdapter.setSelectedThemeId(id_back);
                // 设置主题
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(EditorOldActivity.this);
                }
                showLoading();
                // Theme loading runs off the UI thread and changes mediaDatabase there. The UI
                // only learns the result through uiHandler messages 47 and 45.
                new Thread(new Runnable() {
                    public void run() {
                        mediaDatabase.titleEntity = null;
                        FxThemeEntity t6 = FxResources.loadTheme(id_back, themePosition);
                        boolean isImageType = (EditorOldActivity.this.loadType != null) && EditorOldActivity.this.loadType.equals("image");
                        mediaDatabase.initThemeU3D(t6, true, isImageType, true);
                        // Position 1 passes null to applyBackgroundTheme instead of the loaded
                        // theme.
                        applyBackgroundTheme((themePosition == 1) ? null : t6);
                        mediaDatabase.setThemeU3dEntity(t6);

                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        // Theme music replaces the sound list only when the list is empty or holds
                        // just one earlier theme track, and the new theme has a music config.
                        // Music the user picked is kept and handled in the else branch.
                        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && (t6 != null) && (!TextUtils.isEmpty(t6.musicConfig))) {
                            //这里需要处理最基本的音量关系、
                            // 如果 主题音乐有变，则需要匹配原来的视频音量值、 或者统一处理成某个默认音量 50， 即保留用户习惯
                            try {
                                // The new track keeps the old video volume unless the first sound
                                // is a camera entry, where 50 is used. Muted videos override both
                                // to 0, so the mute check must stay after the copy.
                                int videoVol = 50;
                                if (soundList != null) {
                                    if (soundList.size() >= 1 && !soundList.get(0).isCamera) {
                                        videoVol = soundList.get(0).musicset_video;
                                    }
                                    soundList.clear();
                                    mediaDatabase.upCameraClipAudio();
                                }

                                boolean isVideosMute = mediaDatabase.isVideosMuteExceptSoundArea;
                                if (isVideosMute) {
                                    videoVol = 0;
                                }

                                int total = mediaDatabase.getTotalDuration();
                                //config可能为json字符串，也可能为主题音乐表中的键
                                if (t6.musicConfig.startsWith("{") && t6.musicConfig.endsWith("}")) {
                                    JSONObject mainConfig = new JSONObject(t6.musicConfig);
                                    String musicPath = t6.u3dThemePath + mainConfig.getString("path");
                                    File f = new File(musicPath);
                                    if (f.exists()) {
                                        String musicName = "";
                                        String locale = DeviceInfo.getLanguageTag();
                                        String s2 = DeviceInfo.getLanguage();
                                        if (!mainConfig.isNull(locale)) {
                                            musicName = mainConfig.getString(locale);
                                        } else if (!mainConfig.isNull(s2)) {
                                            musicName = mainConfig.getString(s2);
                                        } else if (!mainConfig.isNull("en")) {
                                            musicName = mainConfig.getString("en");
                                        }
                                        // MediaPlayer.create returns null when it fails, so
                                        // getDuration then throws and the second try probes the
                                        // file with setDataSource and prepare. If both fail the
                                        // duration stays 0 and no track is added.
                                        MediaPlayer mp = null;
                                        int duration = 0;
                                        try {
                                            mp = MediaPlayer.create(EditorOldActivity.appContext, Uri.parse(musicPath));
                                            duration = mp.getDuration();
                                            mp.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                mp = new MediaPlayer();
                                                mp.setDataSource(musicPath);
                                                mp.prepare();
                                                duration = mp.getDuration();
                                                mp.release();
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        if (duration > 0) {
                                            mediaDatabase.addClipAudio(musicName, musicPath, 0, duration, duration, true, 0, total, false, true);
                                            // The list was cleared just above when it existed, so
                                            // index 0 is the track added here.
                                            mediaDatabase.getSoundList().get(0).musicset_video = videoVol;
                                            if (audioService != null) {
                                                audioService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                } else {
                                    Object tlistobj = VideoEditorApplication.getThemeMusicMap().get(t6.musicConfig);
                                    Map<String, String> titem = null;
                                    if (tlistobj != null) {
                                        titem = (Map<String, String>) tlistobj;
                                    }
                                    if (titem != null) {
                                        String musicname = titem.get("fileName");
                                        String musicPath = StoragePaths.getThemeMusicDir() + musicname;
                                        File f = new File(musicPath);
                                        if (f.exists()) {
                                            String name = titem.get("musicName");
                                            // Integer.valueOf throws on a missing or non-numeric
                                            // duration. The outer catch then only logs it, and no
                                            // theme music is added.
                                            int duration = Integer.valueOf(titem.get("duration"));
                                            mediaDatabase.addClipAudio(name, musicPath, 0, duration, duration, true, 0, total, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = videoVol;
                                            if (audioService != null) {
                                                audioService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in this block is only logged. The sound list may
                                // already have been cleared by this point.
                                e.printStackTrace();
                            }

                        } else {
                            // A lone earlier theme track is dropped when the new theme has no
                            // music. A lone non-camera sound is stretched to the new total
                            // duration, and any other list gets camera clip audio added.
                            if ((soundList != null) && ((soundList.size() > 0))) {
                                if ((soundList.size() == 1) && soundList.get(0).isTheme) {
                                    mediaDatabase.getSoundList().clear();
                                } else {
                                    if ((soundList.size() == 1) && (!soundList.get(0).isCamera)) {
                                        mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                                    } else {
                                        mediaDatabase.addCameraClipAudio();
                                    }
                                }
                            }
                        }

                        int oldCanvasWidth = EditorOldActivity.canvasWidth;
                        int oldCanvasHeight = canvasHeight;

                        int[] wh = computeViewSize();
                        int canvasW = wh[1];
                        int canvasH = wh[2];

                        // 生成U3D配置完成
                        if (EditorOldActivity.canvasWidth == canvasW && EditorOldActivity.canvasHeight == canvasH) {
                            if (playerEngine.isPlaying()) {
                                playerEngine.pause();
                                playerEngine.flush();
                                pauseAllServices();
                            }

                            isReceiverRegistered = true;
                            playerEngine.setRenderTime(0.0f);
                            // Seeking to the first clip's trim start needs at least one clip, so
                            // an empty clip array skips the seek.
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                                playerEngine.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                            }

                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);

                        } else {
                            // 需要重新生成所有Clip, 先加载所有Clip
                            backgroundChanged = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                        }
                    }
                }).start();

            }
        }
    }

    private void onMusicItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        /**
         * step1.检查当前状态, 是否可以进行点击事件
         */
        if (playerEngine == null || clipIndexResolver == null)
            return;
        // itemPosition indexes musicClickEvents and musicPaths directly, so every list entry needs
        // a slot in both arrays.
        Logger.logEvent("cxs", EditorOldActivity.this, musicClickEvents[itemPosition]);
        if (itemPosition == 0) {
            if (!SettingsUtil.isMusicStoreOpened(appContext)) {
                SettingsUtil.setMusicStoreOpened(appContext, true);
                // notify data set change
                musicAdapter.notifyDataSetChanged();
            }
            inSubPage = true;
            autoPlayEnabled = false;
            updateVolumeView(null);
            // Position 0 opens the music picker with request code 12 and passes the whole project
            // as an extra. Autoplay is turned off and the volume bar is hidden while it is open.
            Intent intent = new Intent(EditorOldActivity.appContext,MusicActivityNew.class);

            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData",mediaDatabase);
            startActivityForResult(intent,12);
        } else {
            musicAdapter.setSelectedPosition(itemPosition);
            // An empty path leaves the sound list cleared, so that entry plays no music.
            String path = musicPaths[itemPosition];
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            if (!"".equals(path)) {
                String ppath = StoragePaths.assetMusicDir + path;
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(ppath));
                if (mp != null) {
                    // A default volume of 0 is replaced by 50.
                    if (defaultVolume == 0) {
                        defaultVolume=50;
                    }
                    SoundEntity soundEntity = SoundEntity.createSoundEntity(path, ppath, 0, 0, mp.getDuration(), mp.getDuration(), true, defaultVolume);
                    soundEntity.gVideoStartTime = 0;
                    // The renderer reports total duration in seconds, so 12.5 s gives an end time
                    // of 12500 ms.
                    soundEntity.gVideoEndTime = (int) (clipIndexResolver.getRenderer().getTotalDuration() * 1000);
                    soundEntity.index = itemPosition;
                    mediaDatabase.addSoundEntity(soundEntity);
                    mp.release();
                }
            }
            if (clipIndexResolver != null)
                clipIndexResolver.updateMusic(mediaDatabase);
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
            }
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                updateVolumeView(mediaDatabase.getSoundList().get(0));
            } else {
                updateVolumeView(null);
            }
            // After a music change playback is stopped and rewound to the first clip's trim start.
            // Then togglePlayback is called with the now-paused state, and the project is saved.
            if (playerEngine.isPlaying()) {
                playerEngine.pause();
                playerEngine.flush();
                pauseAllServices();
            }
            playerEngine.setRenderTime(0.0f);
            playerEngine.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
            isReceiverRegistered = true;

            togglePlayback(playerEngine.isPlaying(), false);
            saveProject();
        }
    }

}
