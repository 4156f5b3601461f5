/*
 * Runs a three-page music picker that previews tracks through one shared MediaPlayer and hands the
 * chosen sound, or changed mute settings, back to the caller as an activity result. The pager
 * adapter builds the fragments, gives each the same player, and they report back through
 * onMusicResult: code 1 plays a preview, code 3 moves the play range, and code 2 ends the screen
 * with the chosen item. While a preview plays, a timer thread polls the player every 100 ms and
 * sends the position to a main-thread handler, which updates the playback panel of the page in
 * view; the thread also loops or pauses the track at end_time. Static fields hold the passed
 * MediaDatabase and this activity, so static helpers can edit the project and finish the screen,
 * which only works after onCreate has run.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priledor.videoeditor.R;
import com.priledor.videoeditor.entity.FxSoundEntity;
import com.calretor.videoeditor.music.MusicSong;
import com.priledor.videoeditor.fragment.MusicFragment;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.ToastUtil;
import com.priledor.videoeditor.util.MusicResultCallbacks;
import com.calretor.videoeditor.tool.Tools;
import my.config.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class MusicActivityNew extends BaseActivity_v1 implements
        MediaPlayer.OnCompletionListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, MusicResultCallbacks.OnMusicResultListener {
    /**
     * Static so that cancelMusicSelection, isVideosMute and toggleOriginalVoice can reach the
     * project passed in the intent without an instance; onCreate replaces it each time the screen
     * opens, and it may be null when the extra is missing.
     */
    private static MediaDatabase mediaDatabase;
    private static final String TAG = "MUSICDEBUGL";

    /**
     * A track waiting to be added to the local page; onResume hands it to localFragment, and it is
     * cleared there and in onDestroy.
     */
    public static MusicSong pendingMusic;
    public static boolean isSelectFileAudio = false;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private RadioGroup navBar;
    private ImageView navIndicator;
    private ViewGroup.MarginLayoutParams indicatorParams;

    private MediaPlayer mediaPlayer;
    private MusicFragment preloadFragment, localFragment, historyFragment;

    private String[] tabTitles;
    /**
     * Set to this activity in onCreate so the static helpers can cast it to Activity, call
     * setResult and finish the screen.
     */
    private static Context APPContext;
    /**
     * The item picked in onMusicResult code 2, left in a static field for other code to read after
     * this screen finishes.
     */
    public static SoundEntity pendingSoundEntity;
    public static ArrayList<SoundEntity> soundList;
    /**
     * Filled only on the non-12 path of onMusicResult code 2, from the editorRenderTime,
     * editorClipIndex and soundList extras of the starting intent.
     */
    public static float engineTime;
    public static int selectedClip;


    /**
     * Both codes default to 1 and are replaced by the REQUEST_CODE and RESULT_CODE extras; a
     * resultCode of 12 selects the result path in onMusicResult code 2.
     */
    private int requestCode = 1;
    private int resultCode = 1;

    private int selectedTab = 0;
    private boolean isFirst = true;
    /**
     * 是否已有音乐
     */
    private boolean isHasSoundList;

    private final int defaultTab = 0;
    /**
     * Preview range in milliseconds: the progress task seeks back to start_time, or pauses, once
     * the position reaches end_time. An end_time of 0 is replaced by the track length when the
     * player reports it is prepared.
     */
    private int start_time;
    private int end_time;

    /**
     * Used both for MediaPlayer.setLooping and by the progress task to choose between seeking back
     * and pausing.
     */
    boolean looping = true;
    private Timer progressTimer = null;
    private ProgressTimerTask progressTask = null;
    private Handler progressHandler;
    /**
     * Polling period in milliseconds for the progress task.
     */
    private static final int progressTimeInterval = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LayoutMode.getMode() == 1) {
            setContentView(R.layout.new1_music_activity_new);
        } else {
            setContentView(R.layout.music_activity_new);
        }
        DebugLog.debug(TAG, "xxw onCreate===>");
        // A missing extra leaves mediaDatabase null, and isHasSoundList then keeps its default of
        // false.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");
        if (mediaDatabase != null) {
            /**
             * 判断是否已有音乐
             */
            isHasSoundList = mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0 ? true : false;

        }
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        resultCode = getIntent().getIntExtra("RESULT_CODE", resultCode);
        // The static picks are cleared here because they outlive any single screen and would
        // otherwise carry over from an earlier visit.
        isFirst = true;
        pendingSoundEntity = null;
        soundList = null;
        // The player has to exist before initViews sets the adapter, because every fragment the
        // adapter creates receives this same instance.
        initMediaPlayer();
        APPContext = this;
        initViews();
        initProgressHandler();
        Tools.initialize();
        // This comes after initViews, because navBar is only assigned there; onCheckedChanged does
        // nothing, so the call only sets the checked state.
        navBar.check(R.id.music_nav_local);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "xxw onSaveInstanceState===>" + isSelectFileAudio);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void initViews() {
        View.OnClickListener toolListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                finish();
            }
        };
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar_layout).setElevation(0);
        }

        tabTitles = new String[]{getResources().getString(R.string.music_preload), getResources().getString(R.string.music_my_local), getResources().getString(R.string.music_history)};
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With three titles the limit is 2, which keeps all pages alive, so the fragment fields
        // stay valid for the handler and onBackPressed.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        navIndicator = (ImageView) findViewById(R.id.music_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.music_nav_bar);
        navBar.setOnCheckedChangeListener(this);
        // The indicator is one tab wide: on a 1080 px wide screen with three titles it is 360 px.
        int screenWidth = (int) (Tools.getScreenSize(this)[0] / tabTitles.length);
        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = screenWidth;
        MusicPagerAdapter adapter = new MusicPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        if (requestCode == 12) {
            navIndicator.setLayoutParams(indicatorParams);
            viewPager.setCurrentItem(0);
        } else {
            navIndicator.setLayoutParams(indicatorParams);
            viewPager.setCurrentItem(0);
        }

        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化handler
     */
    protected void initProgressHandler() {
        // Built on the main thread during onCreate, so messages sent from the timer thread are
        // handled where views can be changed. Message 0 carries the position in arg1 and goes to
        // the panel of whichever page is current; other message codes are ignored.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                                if (preloadFragment != null && preloadFragment.playbackPanel != null) {
                                    int p = msg.arg1;
                                    preloadFragment.playbackPanel.updateProgress(p);
                                }
                                break;
                            case 1:
                                if (localFragment != null && localFragment.playbackPanel != null) {
                                    int p = msg.arg1;
                                    localFragment.playbackPanel.updateProgress(p);
                                }
                                break;
                            case 2:
                                if (historyFragment != null && historyFragment.playbackPanel != null) {
                                    int p = msg.arg1;
                                    historyFragment.playbackPanel.updateProgress(p);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only page 1 moves the radio check (to the local tab); the other pages leave the nav bar
        // as it is.
        switch (position) {
            case 1:
                navBar.check(R.id.music_nav_local);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * 播放相应路径的音乐文件
     *
     * @param path_musicPlay
     */
    public void playMusicFile(String path_musicPlay) {
        // Any failure while loading or scheduling is printed and swallowed, so a bad path leaves
        // the player with no sound and no new progress task.
        try {
            if (mediaPlayer != null) {
                // stop can throw when the player is in a state that does not allow it (for example
                // idle after a reset), so it is guarded on its own and reset still runs.
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reset returns the player to the idle state, which setDataSource needs before it can
            // load a new track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path_musicPlay);
            // This is a blocking prepare on the calling thread, so the track is loaded before the
            // volume and looping are set.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setLooping(looping);

            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            DebugLog.info("MediaPlayer", "Music onPrepared()1");
                            mediaPlayer.start();
                            // A track with no range supplied plays to its full length: end_time
                            // becomes getDuration.
                            if (end_time == 0) {
                                end_time = mediaPlayer.getDuration();
                            }
                        }
                    });

            mediaPlayer
                    .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            DebugLog.error("MediaPlayer", "Music onError()1");
                            return false;
                        }
                    });
            //播放进度控制
            if (progressTimer == null) {
                // The timer thread is a daemon and is created once; onDestroy cancels it.
                progressTimer = new Timer(true);
            }
            if (progressTimer != null) {
                // The previous task is cancelled before a new one is scheduled, so only one task
                // polls the player at a time; purge drops cancelled tasks from the timer queue.
                progressTimer.purge();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
            }
            progressTask = new ProgressTimerTask();
            progressTimer.schedule(
                    progressTask,
                    0,
                    progressTimeInterval);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Runs on the timer thread every progressTimeInterval ms from the time playMusicFile schedules
     * it. It does nothing while the player is paused or stopped, and any exception (for example
     * after release) is silently ignored.
     */
    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer
                        .isPlaying()) {
                    final int time = mediaPlayer
                            .getCurrentPosition();
                    final int duration = mediaPlayer
                            .getDuration();
                    DebugLog.debug("MusicActivity", "time:" + time + "duration:"
                            + duration);
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = time;
                    message.arg2 = duration;
                    progressHandler.sendMessage(message);
                    // Example: with start_time 5000 and end_time 20000, the first poll at or past
                    // 20000 seeks back to 5000 when looping, so only that range repeats. Because
                    // polling is every 100 ms, playback can run up to about 100 ms past end_time.
                    if (time >= end_time) {
                        DebugLog.debug("MusicActivity", "reach end_time"
                                + end_time + "seekto start_time" + start_time);
                        if (looping) {
                            mediaPlayer.seekTo(start_time);
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for that
     * page yet, so the three fragment fields are only set through this path.
     */
    class MusicPagerAdapter extends FragmentPagerAdapter {
        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pager) {
            DebugLog.debug(TAG, "xxw Fragment getItem===>loc:" + pager);
            // Every page shares the activity's single MediaPlayer, so a preview started on one
            // page replaces whatever was playing on another.
            MusicFragment fragment = new MusicFragment(MusicActivityNew.this, mediaPlayer, 1);
            fragment.setHasSoundList(isHasSoundList);
            // Each page keeps its own fragment, so progress and back reach the page shown.
            if (pager == 0) {
                preloadFragment = fragment;
            } else if (pager == 1) {
                localFragment = fragment;
            } else {
                historyFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug(TAG, "xxw onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode + " isSelectFileAudio:" + isSelectFileAudio);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1003 with data is handled: the project is attached, and the data is
        // returned under result 12.
        if (data != null) {
            if (requestCode == 1003) {
                data.putExtra("serializableImgData", mediaDatabase);
                setResult(12, data);
                finish();
            }
        }
    }

    boolean wasPlayingBeforePause;

    @Override
    protected void onPause() {
        try {
            // The flag records that playback was stopped by the lifecycle, so onResume restarts
            // only a preview the user had left running.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                wasPlayingBeforePause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            if (mediaPlayer != null) {
                if (wasPlayingBeforePause) {
                    mediaPlayer.start();
                    wasPlayingBeforePause = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.debug(TAG, "xxw onResume===>" + isSelectFileAudio);
        super.onResume();
        // pendingMusic is static and set elsewhere; it is only handled here when the pager exists.
        if (pendingMusic != null && viewPager != null) {
            DebugLog.debug(TAG, "xxw onResume2===>" + viewPager.getCurrentItem());
            // When the local page was never created, the screen relaunches itself with
            // REQUEST_CODE 12 and finishes, leaving pendingMusic set for the new screen's
            // onResume.
            if (isSelectFileAudio && localFragment == null) {
                DebugLog.debug(TAG, "xxw onResume3===>");
                getIntent().putExtra("REQUEST_CODE", 12);
                startActivityForResult(getIntent(), 1);
                isSelectFileAudio = false;
                finish();
            } else {
                // The 100 ms delay gives the local fragment time to be ready before the track is
                // added; both static flags are cleared afterwards, even if localFragment is still
                // null.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (localFragment != null) {
                            localFragment.addMusic(pendingMusic);
                        }
                        pendingMusic = null;
                        isSelectFileAudio = false;
                    }
                }, 100);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Back closes the first playback panel that is open, checked in page order preload, local,
        // history, and only leaves the screen when none is showing.
        if (preloadFragment != null && preloadFragment.playbackPanel != null && preloadFragment.playbackPanel.isShowing()) {
            preloadFragment.playbackPanel.dismiss();
        } else if (localFragment != null && localFragment.playbackPanel != null && localFragment.playbackPanel.isShowing()) {
            localFragment.playbackPanel.dismiss();
        } else if (historyFragment != null && historyFragment.playbackPanel != null && historyFragment.playbackPanel.isShowing()) {
            historyFragment.playbackPanel.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the player is released, so no poll touches a released
        // player, and any later poll returns early because the field is null.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            try {
                DebugLog.debug(TAG, "mediaPlayer stop and release");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Static picks are cleared so that a later screen does not act on a track from this one.
        pendingMusic = null;
        isSelectFileAudio = false;
        DebugLog.debug(TAG, "xxw onDestroy===>");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        DebugLog.debug(TAG, "xxw onStop===>");
        super.onStop();
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The parameter shadows the field, so this stops the player that finished, not necessarily
        // the field.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * 转换时间桉树
     *
     * @param time
     * @return
     */
    public static int parseTimeToMillis(String time) {
        if (time == null) {
            return 0;
        }
        String minSecStr[] = time.split(":");
        String secMillStr[] = minSecStr[1].split("\\.");
        int min, sec, millisecond;
        try {
            min = Integer.parseInt(minSecStr[0]);
            sec = Integer.parseInt(secMillStr[0]);
            millisecond = Integer.parseInt(secMillStr[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int totalmillisecond = (min * 60 + sec) * 1000 + millisecond * 100;
        return totalmillisecond;
    }


    /**
     * Callback from the fragments; music_fragment is not read, and the action depends only on
     * code.
     */
    @Override
    public void onMusicResult(int music_fragment, int code, Intent data) {
        switch (code) {
            case 1: {
                // 播放指定路径的音乐文件
                MusicSong item = (MusicSong) data.getSerializableExtra("item");
                start_time = data.getIntExtra("music_start", 0);
                end_time = data.getIntExtra("music_end",
                        parseTimeToMillis(item.time));
                playMusicFile(item.path);
            }
            break;
            case 2: {
                // When the caller asked for result 12, the project is sent back with the data.
                // Otherwise the data is returned under code 2, and the editor position, clip index
                // and sound list from the starting intent are copied into static fields.
                if (resultCode == 12) {
                    data.putExtra("serializableImgData", mediaDatabase);
                    pendingSoundEntity = (SoundEntity) data.getSerializableExtra("item");
                    setResult(12, data);
                } else {
                    pendingSoundEntity = (SoundEntity) data.getSerializableExtra("item");
                    try {
                        engineTime = getIntent().getFloatExtra("editorRenderTime", 0);
                        selectedClip = getIntent().getIntExtra("editorClipIndex", 0);
                        soundList = (ArrayList<SoundEntity>) getIntent().getSerializableExtra("soundList");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setResult(code, data);
                }
                finish();
                break;

            }
            case 3: {
                // Only the range changes here; the poll that follows applies it to the track that
                // is already playing.
                start_time = data.getIntExtra("music_start", 0);
                end_time = data.getIntExtra("music_end", 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears every sound from the passed project, updates its camera clip audio, and returns
     * result 12 with cancelMusic set. It requires onCreate to have set APPContext.
     */
    public static void cancelMusicSelection() {
        Intent intent = new Intent();
        intent.putExtra("cancelMusic", true);
        if (mediaDatabase != null) {
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }

            intent.putExtra("serializableImgData", mediaDatabase);
        }
        ((Activity) APPContext).setResult(12, intent);
        ((Activity) APPContext).finish();
    }

    public static boolean isVideosMute() {
        return mediaDatabase != null ? mediaDatabase.isVideosMute : false;
    }

    /**
     * Flips the project's video mute and saves or restores each related value, then returns result
     * 12 with the project and the new mute state and closes the screen. canToggleOriginalVoice
     * returns true, so the first branch runs every time.
     */
    public static void toggleOriginalVoice() {
        boolean canToggleOriginalVoice = canToggleOriginalVoice();
        if (canToggleOriginalVoice) {
            Intent intent = new Intent();
            if (mediaDatabase != null) {
                mediaDatabase.isVideosMute = !mediaDatabase.isVideosMute;
                // On mute, each sound and voice entry keeps its musicset_video in
                // musicset_video_tmp before it is set to 0, and each effect keeps its volume in
                // volume_tmp before it is set to 1f. Unmute copies those saved values back, so it
                // depends on an earlier mute having filled them.
                if (mediaDatabase.isVideosMute) {
                    mediaDatabase.isVideosMuteExceptSoundArea = true;
                    DebugLog.debug("cxs", "REMOVE_ORIGINAL_VOICE_SUCCESSFUL");
                    //删掉音轨区的声音
                    ArrayList<SoundEntity> soundEntities = mediaDatabase.getSoundList();
                    if (soundEntities != null) {
                        int len10 = soundEntities.size();
                        for (int i10 = 0; i10 < len10; i10++) {
                            SoundEntity soundEntity = soundEntities.get(i10);
                            if (soundEntity != null) {
                                soundEntity.musicset_video_tmp = soundEntity.musicset_video;
                                soundEntity.musicset_video = 0;
                            }
                        }
                    }

                    ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                    if (voiceList != null) {
                        int len10 = voiceList.size();
                        for (int i10 = 0; i10 < len10; i10++) {
                            SoundEntity soundEntity = voiceList.get(i10);
                            if (soundEntity != null) {
                                soundEntity.musicset_video_tmp = soundEntity.musicset_video;
                                soundEntity.musicset_video = 0;
                            }
                        }
                    }
                    //删掉主轨道上的声音
                    JSONObject jsonString = new JSONObject();
                    List<FxSoundEntity> soundEntityList = mediaDatabase.getFxSoundEntityList();
                    if (soundEntityList != null) {
                        int len10 = soundEntityList.size();
                        for (int i10 = 0; i10 < len10; i10++) {
                            FxSoundEntity fxSound = soundEntityList.get(i10);
                            if (fxSound != null) {
                                fxSound.volume_tmp = fxSound.volume;
                                fxSound.volume = 1f;
                            }
                        }
                    }
                    ToastUtil.show(R.string.videos_original_voice_mute);

                } else {
                    mediaDatabase.isVideosMuteExceptSoundArea = false;
                    DebugLog.debug("cxs", "RECOVER_ORIGINAL_VOICE_SUCCESSFUL");
                    ArrayList<SoundEntity> soundEntities = mediaDatabase.getSoundList();
                    if (soundEntities != null) {
                        int len10 = soundEntities.size();
                        for (int i10 = 0; i10 < len10; i10++) {
                            SoundEntity soundEntity = soundEntities.get(i10);
                            if (soundEntity != null) {
                                soundEntity.musicset_video = soundEntity.musicset_video_tmp;
                            }
                        }
                    }

                    ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                    if (voiceList != null) {
                        int len10 = voiceList.size();
                        for (int i10 = 0; i10 < len10; i10++) {
                            SoundEntity soundEntity = voiceList.get(i10);
                            if (soundEntity != null) {
                                soundEntity.musicset_video = soundEntity.musicset_video_tmp;
                            }
                        }
                    }
                    List<FxSoundEntity> soundEntityList = mediaDatabase.getFxSoundEntityList();
                    if (soundEntityList != null) {
                        int len10 = soundEntityList.size();
                        for (int i10 = 0; i10 < len10; i10++) {
                            FxSoundEntity fxSound = soundEntityList.get(i10);
                            if (fxSound != null) {
                                fxSound.volume = fxSound.volume_tmp;
                            }
                        }
                    }
                    ToastUtil.show(R.string.videos_original_voice_unmute);
                }

                // The extras are added only when a project exists; with a null project the result
                // is an empty intent under code 12.
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("isVideosMuteFlag", true);
                intent.putExtra("isVideosMute", mediaDatabase.isVideosMute);

            }
            ((Activity) APPContext).setResult(12, intent);
            ((Activity) APPContext).finish();
        } else if (mediaDatabase != null) {
            if (mediaDatabase.isVideosMute) {
                ToastUtil.show(R.string.recover_videos_original_voice_cannot_support_tip);
                DebugLog.debug("cxs", "RECOVER_ORIGINAL_VOICE_FAILED");
            } else {
                ToastUtil.show(R.string.remove_videos_original_voice_cannot_support_tip);
                DebugLog.debug("cxs", "REMOVE_ORIGINAL_VOICE_FAILED");
            }
        } else {
            ToastUtil.show(R.string.remove_videos_original_voice_cannot_support_tip);
            DebugLog.debug("cxs", "REMOVE_ORIGINAL_VOICE_FAILED");
        }
    }

    public static boolean canToggleOriginalVoice() {
        return true;
    }

    /**
     * Starts a short-lived thread that asks handler to deliver message 1 after 300 ms.
     */
    public void sendDelayedProgressMessage() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(1, 300);
            }
        }).start();
    }
}
