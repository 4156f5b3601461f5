package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.PopupTips;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.view.HorizontalListView;
import hl.productor.player.PlayerEngine;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * This is the editor screen. It holds the player, the toolbox tabs with their lists, the seek bar,
 * and the mute, play, preview and watermark buttons.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener{
    /**
     * These are filled from the display metrics in initViews. They are static, so other code reads
     * the last values set here.
     */
    public static int screenWidth = 0,screenHeight = 0;
    int glWidth,glHeight;
    public static Context appContext=null;
    public static int[] labelResIds = new int[] {R.string.music_preload_loacal, R.string.effectnone};
    public static int exportMode = 0;

    private RadioButton presetMusicRadio, radioFourth, radioFirst;
    private HorizontalListView themeList;
    private HorizontalListView bottomList;
    private EffectListAdapter bottomListAdapter;
    private HorizontalListView advanceList;
    private String loadType;
    private RadioButton editRadio;
    private RadioGroup toolboxGroup;
    Dialog loadingDialog2;

    private Toolbar toolbar;
    private EditorController previewController;
    private int defaultVolume;
    private MediaDatabase mediaDatabase;
    private LinearLayout bottomBar;
    private RelativeLayout playerContainer;
    private RelativeLayout controlLayout;
    private RelativeLayout controlsLayout;
    private Handler handler;
    private boolean clickLocked,hasChanges,activeFlag;

    private PlayerEngine player;
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeText;
    private TextView endTimeLabel;

    private RelativeLayout editorContainer;
    private Button muteButton;
    private Button playButton;
    private Button backgroundButton;
    private Button batchEditButton;
    private boolean isMuted,canExport;
    private boolean isLooping;
    private Button deleteButton;

    private HorizontalListView clipListView;

    private int activeIndex;
    private boolean clipsChanged;
    private boolean playStateFlag;
    int currentClipIndex;
    private int clickCount;

    boolean isFxBound;
    boolean pendingResume;
    final Handler uiHandler;
    boolean flagC;
    int lastSelectedIndex;
    TextView tipTextView;
    boolean restoreState;
    boolean soundChanged;
    private int menuIndex;
    private ImageView logoView;

    // 播放事件就绪时刷新主题列表
    private class EditorEventListener implements PlaybackEventListener {

        @Override
        public void onEvent(PlaybackEvent event) {
            // Only event types 6 to 9 refresh the theme list. Every other type is ignored.
            switch(event.getType()) {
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
     * This method binds the editor views and their listeners. handler, appContext and loadType
     * must already be set, because they are read here. Screen metrics are read first, since the
     * editor height and the indicator width depend on them.
     */
    public void initViews() {
        Logger.logEvent("TimeTag", "EditorActivity.init() begin");
        getTransparentBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight =dm.heightPixels;
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        canExport = false;
        invalidateOptionsMenu();
        // The export option starts off and is turned on 2000 ms later. invalidateOptionsMenu is
        // called both times so the menu reads canExport again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExport = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        this.controlsLayout = (RelativeLayout) this.findViewById(R.id.fm_float_container);
        //底部按钮
        bottomBar = (LinearLayout) this.findViewById(R.id.editor_toolbox_container);

        //底部列表
        themeList = (HorizontalListView) this.findViewById(R.id.ln_editor_theme);
        bottomList = (HorizontalListView) this.findViewById(R.id.ln_editor_fx);
        clipListView = (HorizontalListView) this.findViewById(R.id.ln_editor_music);
        advanceList = (HorizontalListView) this.findViewById(R.id.ln_editor_advance);


        initMusicViews();
        initSettingsViews();
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onThemeItemClick(parent, view, position, id);
            }
        });
        bottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Effect clicks are ignored until a player exists and while clickLocked is
                    // set.
                    if(player == null||clickLocked)return;
                bottomListAdapter.selectItem(position);
                Logger.logEventWithContext("cxs", EditorActivity.this, FxResources.getEffectLabel
                        (FxResources.getEffect(position),3));
                applyFxMode(position, FxResources.EffectMode.SET_ALL_SELECT_VALUES, false, true);
            }
        });
        //音乐列表
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMusicItemClick(parent, view, position, id);
            }
        });
        advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleToolSelection(parent, view, position, id);
            }
        });
        logoView = (ImageView) this.findViewById(R.id.editor_nav_indicator);
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        //获取指示器layoutpams
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) logoView
                .getLayoutParams();
        //把整个屏幕的4分之一作为指示器的宽度
        int dimension = mScreenWidth / 4;
        mLayoutParams.width = dimension;
        logoView.setLayoutParams(mLayoutParams);

        toolboxGroup=(RadioGroup)this.findViewById(R.id.toolbox_group);
        radioFirst=(RadioButton)this.findViewById(R.id.toolbox_theme);
        presetMusicRadio=(RadioButton)this.findViewById(R.id.toolbox_preset_music);
        radioFourth=(RadioButton)this.findViewById(R.id.toolbox_setting);
        editRadio=(RadioButton)this.findViewById(R.id.toolbox_edit);

        // The theme tab starts highlighted. This matches the indicator's starting tab, position 0.
        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        radioFirst.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));

        toolboxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int position=0;
                // Every tab change clears playStateFlag, whichever tab is chosen.
                playStateFlag = false;
                switch (checkedId) {
                    case R.id.toolbox_edit:
                        position=2;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        selectTab2(3, true);
                        Logger.logEvent("cxs", "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    case R.id.toolbox_preset_music:
                        position=1;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(2, true);
                        break;
                    case R.id.toolbox_setting:
                        position=3;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(8, true);
                        break;
                    case R.id.toolbox_theme:
                        position=0;
                        radioFirst.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        radioFourth.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        selectTab2(0, true);
                        Logger.logEvent("cxs", "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    default:
                        break;
                }

                menuIndex = position;

                // position starts at 0, so a checked id that matches no case moves the indicator
                // to the first child. menuIndex is the child index inside toolboxGroup and is not
                // the value passed to selectTab2, for example setting maps to child 3 but tab 8.
                if(menuIndex!= -1) {
                    // The slide starts at activeIndex, the left x of the last chosen tab, and ends
                    // at the new tab's left x. setFillAfter keeps the indicator there once the
                    // animation ends. Storing the new left x afterwards makes the next slide start
                    // from this spot.
                    TranslateAnimation anim = new TranslateAnimation(activeIndex, toolboxGroup.getChildAt(menuIndex).getLeft(), 0, 0);
                    //控制动画的点
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    //设置时长
                    anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                    anim.setFillAfter(true);
                    logoView.startAnimation(anim);
                    activeIndex = toolboxGroup.getChildAt(menuIndex).getLeft();
                }
            }
        });
        playerContainer = (RelativeLayout) this
                .findViewById(R.id.rl_fx_openglview);
        flagC=true;
        editorContainer = (RelativeLayout) this.findViewById(R.id.fm_editor);
        // -1 is MATCH_PARENT. Using screenWidth as the height makes the editor area square, for
        // example 1080 x 1080. This needs screenWidth to be set first, as is done at the top of
        // this method.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                EditorActivity.screenWidth);
        editorContainer.setLayoutParams(params);
        editorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the editor area acts only while playing. It shows the play button and
                // disables it for delay_response_time, then toggles playback.
                if (player != null && player.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                    togglePlayback(player.isPlaying(), true);
                }
            }
        });
        controlLayout = (RelativeLayout) this.findViewById(R.id.rl_seekbar);
        currentTimeText = (TextView) this.findViewById(R.id.tx_bar_1);
        endTimeLabel = (TextView) this.findViewById(R.id.tx_bar_2);
        progressSeekBar = (MSeekbarNew) this.findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarChangeListener() {

            @Override
            public void onStopTracking(float value) {
                // Seek events go to uiHandler as message 5, with the float position in obj. The
                // "state" value is 1 when a drag ends and 2 while the value changes.
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                b.putInt("state", 1);
                msg.setData(b);
                msg.obj = value;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onStartTracking(float value) {
                // isMuted is set on every drag start once a player exists. isLooping records only
                // that playback was running when the drag began, and that playback is then paused
                // and flushed.
                if(player != null){
                        isMuted = true;
                    if(player.isPlaying()){
                        isLooping = true;
                        player.pause();
                        player.flush();
                        pauseServices();
                    }
                }
            }

            @Override
            public void onProgressChanged(float value) {
                Logger.logEvent("cxs", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                b.putInt("state", 2);
                msg.setData(b);
                msg.obj = value;
                uiHandler.sendMessage(msg);
            }
        });

        muteButton = (Button) this.findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        backgroundButton = (Button) this.findViewById(R.id.bt_video_fullscreen);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player != null) {
                    // While clickLocked is set, clicks are only counted. Counting from 0, the
                    // fourth locked click sees clickCount 3, which is over 2, and clears the lock,
                    // but that click still returns. Only the fifth click opens the preview and
                    // resets the count to 0.
                    if(clickLocked){
                        if(clickCount>2){
                            clickLocked = false;
                        }
                        clickCount++;
                        return;
                    }
                    clickCount = 0;
                    Logger.logEvent("cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                    hasChanges = true;
                    final Intent previewIntent = new Intent(EditorActivity.this,
                            EditorPreviewActivity.class);
                    // The preview gets the current render time and the clip index at that time. It
                    // is started for a result with request code 15.
                    float effectTime_pre = player.getCurrentTime();
                    previewIntent.putExtra("editorRenderTime", effectTime_pre);
                    previewIntent.putExtra("editorClipIndex",
                            previewController.getClipIndexAt(effectTime_pre));
                    previewIntent.putExtra("serializableImgData", mediaDatabase);
                    previewIntent.putExtra("glWidthEditor", glWidth);
                    previewIntent.putExtra("glHeightEditor", glHeight);
                    if (player != null){
                        previewIntent.putExtra("isPlaying", player.isPlaying());
                    }else{
                        previewIntent.putExtra("isPlaying", false);
                    }
                    startActivityForResult(previewIntent, 15);
                }
            }
        });
        batchEditButton   = (Button) this.findViewById(R.id.bt_time_batch_editor);

        if( loadType!= null && loadType.equals("image")) {
            batchEditButton.setVisibility(View.VISIBLE);
            // The batch duration listener is registered only when loadType is "image".
            batchEditButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (player != null) {
                        Logger.logEvent("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }

                        showDurationBatchDialog();
                    }
                }
            });
        }
        batchEditButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (player != null) {
                    Logger.logEvent("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");

                    // The button stays disabled for 1000 ms, so repeated taps cannot toggle mute
                    // again before then.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);
                    // The tip can appear only when the button is not yet selected and SettingsUtil
                    // allows it. The delayed popup is dropped if the activity is finishing or
                    // activeFlag is off by then.
                    if(!muteButton.isSelected()){
                        if(SettingsUtil.shouldShowMuteTip(EditorActivity.this)){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(isFinishing() || !activeFlag){
                                        return;
                                    }
                                    else {
                                        PopupTips.show(EditorActivity.this, muteButton, R.string.click_to_video_mute,
                                                0, 10, 3);
                                    }
                                }
                            }, getResources().getInteger(R.integer.popup_delay_time));
                        }
                    }
                    // Playback is paused and flushed before the volume and sound lists change. It
                    // is restored only after the save below has finished.
                    if (player.isPlaying()) {
                        player.pause();
                        player.flush();
                        pauseServices();
                    }
                    player.setVolume(0.0f);
                    player.refresh();
                    // defaultVolume is taken from the first entry only when it is nonzero, so a
                    // zero first entry keeps the earlier value. Muting writes 0 to every entry,
                    // and unmuting writes defaultVolume back to every entry.
                    ArrayList<SoundEntity> musics = mediaDatabase.getSoundList();
                    if(musics != null && musics.size() > 0) {
                        SoundEntity en = musics.get(0);
                        if (en.musicset_video != 0) {
                            defaultVolume = en.musicset_video;
                        }

                        for (int i = 0; i < musics.size(); i++) {
                            SoundEntity ss = musics.get(i);
                            if (!muteButton.isSelected()) {
                                ss.musicset_video = 0;
                            } else {
                                ss.musicset_video = defaultVolume;
                            }
                        }
                    }
                    // The voice list runs after the music loop has finished. With a music first
                    // entry of 80 and a voice first entry of 50, the music entries get 80 and the
                    // voice entries get 50, and defaultVolume is left at 50.
                    List<SoundEntity> videos = mediaDatabase.getVoiceList();
                    if(videos != null && videos.size() > 0) {
                        SoundEntity en = videos.get(0);
                        if (en.musicset_video != 0) {
                            defaultVolume = en.musicset_video;
                        }
                        for (int i = 0; i < videos.size(); i++) {
                            SoundEntity ss = videos.get(i);
                            if (!muteButton.isSelected()) {
                                ss.musicset_video = 0;
                            } else {
                                ss.musicset_video = defaultVolume;
                            }
                        }
                    }
                    // The loops above and this flag all read the selection state before
                    // updateMuteButton is called. This flag is the new state: true when the button
                    // was not selected on entry.
                    boolean volume = !muteButton.isSelected();
                    updateMuteButton(volume, true);
                    // Saving the database runs on a background thread. togglePlayback then runs on
                    // the UI thread only after the save has returned.
                    new AsyncTask<Void, Void, Void>(){

                        @Override
                        protected Void doInBackground(
                                Void... params) {
                            previewController.saveDatabase(mediaDatabase);
                            return null;
                        }
                        protected void onPostExecute(Void result) {
                            togglePlayback(player.isPlaying(), false);
                        };
                    }.execute();
                }
            }
        });
        playButton = (Button) this.findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (player != null) {
                    clipsChanged = false;
                    playStateFlag=false;
                    // The play button hides itself and stays disabled for delay_response_time.
                    // This stops a second tap from toggling playback again at once.
                    playButton.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                    togglePlayback(player.isPlaying(), true);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });
        deleteButton=(Button)this.findViewById(R.id.bt_watermark);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (VideoEditorApplication.isCnVersion()) {
                    Logger.logEvent("cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    Logger.logEvent("cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (player != null) {
                    // This branch runs only when playback is active. It shows the play button and
                    // calls startPlayback and pauseServices before the dialog opens.
                    if (player.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        startPlayback();
                        pauseServices();
                    }

                    View.OnClickListener shareClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.logEvent("cxs", "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                        }
                    };

                    // The dialog is built once with appContext and kept. Later clicks show the
                    // same instance again.
                    if(loadingDialog2 == null) {
                        loadingDialog2 = DialogUtils.showWeixinShareDialog(appContext, shareClickListener,-1000002);
                    }

                    if(DialogUtils.isAdShowing) {
                        Logger.logEvent("cxs", "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                    }
                    loadingDialog2.show();
                }
            }
        });




        initVolumeControls();
        Logger.logEvent("TimeTag", "EditorActivity.init() end");
    }

}
