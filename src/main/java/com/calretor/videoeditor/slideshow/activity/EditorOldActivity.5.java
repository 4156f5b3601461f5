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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.event.Event;
import com.calretor.videoeditor.event.EventObserver;
import com.calretor.videoeditor.fx.FxResources;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.PopupTips;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.view.HorizontalListView;
import hl.productor.player.PlayerEngine;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Editor screen. initViews builds the toolbar, the tab strip with its sliding indicator, the
 * material lists, the preview seekbar and the playback, mute and fullscreen buttons. The activity
 * registers itself as touch, seekbar and material download listener.
 */
public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * screenWidth and screenHeight are static and written in initViews from the display metrics.
     * screenWidth must be set before the editor area is sized, because that area uses it as its
     * height.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static int[] rId = {R.string.music_preload_loacal, R.string.effectnone};
    public static Intent resultIntent = null;
    public static int editorState = 0;
    private int lastTab;
    private RelativeLayout editorLayout;
    private RadioGroup toolboxGroup;
    private ImageView toolboxIcon;
    private RelativeLayout floatContainer;
    private LinearLayout bottomBar;
    private RelativeLayout canvasLayout;
    private HorizontalListView fxListView;
    private EffectListAdapter fxAdapter;
    private HorizontalListView mPackageList;
    private String loadType;
    private RelativeLayout previewLayout;
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeLabel;
    private TextView musicTimeText;
    private Button mPlayButton;
    private Button watermarkButton;
    private Button muteButton;
    private Button fullscreenButton;
    private boolean inSubPage;
    private Handler handler;
    private HorizontalListView themeListView;
    private Button timeBatchButton;
    private boolean isPlayRequested;
    private boolean isSeeking;
    private HorizontalListView mMusicList;
    private RadioButton settingRadio;
    private Toolbar toolbar;
    private RadioButton themeRadio;
    private RadioButton musicRadio;
    private RadioButton editRadio;
    int editorWidth;
    int editorHeight;
    private VoiceClipService voiceClipService;
    private int lastFocusedTab;
    private PlayerEngine playerEngine;
    private int defaultVolume;
    private EditorController editorController;
    private MediaDatabase mediaDatabase;
    private boolean focusReady;
    private boolean clickGuard;
    Dialog confirmDialog;
    private int lastSelectedIndex;
    private boolean menuReady;
    private int clickCount;
    float previewY;
    float currentRenderTime;
    final Handler uiHandler;
    boolean needsReload;
    private boolean isDragging;
    private boolean isPaused;
    int currentIndex;
    boolean isExporting;

    // Refreshes the material lists when one of the material events arrives.
    private class EditorEventObserver implements EventObserver {
        @Override
        public void onEvent(Event event) {
            switch (event.getType()) {
                // Only event types 6 to 9 refresh the materials; every other type is ignored.
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshMaterials();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Call after handler, uiHandler, appContext and loadType are set. The first three are
     * dereferenced here, and loadType decides whether the time batch button gets a listener. Click
     * listeners may use views assigned later in this method, such as mPlayButton, because they
     * only run after this method returns.
     */
    public void initViews() {
        Logger.debug("TimeTag", "EditorActivity.init() begin");
        getTransparencyBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);


        // The options menu is enabled only after a short delay.
        menuReady = false;
        invalidateOptionsMenu();
        // This is the 2000 ms delay. Each invalidateOptionsMenu call makes the menu rebuild so it
        // picks up the new menuReady value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuReady = true;
                invalidateOptionsMenu();
            }
        }, 2 * 1000);

        floatContainer = (RelativeLayout) findViewById(R.id.fm_float_container);
        bottomBar = (LinearLayout) findViewById(R.id.editor_toolbox_container);
        themeListView = (HorizontalListView) findViewById(R.id.ln_editor_theme);
        fxListView = (HorizontalListView) findViewById(R.id.ln_editor_fx);
        mMusicList = (HorizontalListView) findViewById(R.id.ln_editor_music);
        mPackageList = (HorizontalListView) findViewById(R.id.ln_editor_advance);

        initMusicViews();
        initSettingViews();
        themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onThemeItemClick(parent, view, position, id);
            }
        });

        fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // clickGuard blocks effect selection, just as it blocks the fullscreen button.
                if (playerEngine == null || clickGuard) {
                    return;
                }
                // The adapter highlight is set before the filter is applied, so the marked item
                // matches the applied effect.
                fxAdapter.setSelectedPosition(position);
                Logger.logEvent("cxs", EditorOldActivity.this, FxResources.getMaterialName(FxResources.getEffectId(position), 3));
                applyFxFilter(position, FxResources.EffectMode.SET_ALL_SELECT_VALUES, false, true);
            }
        });

        mMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMusicItemClick(parent, view, position, id);
            }
        });
        mPackageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onToolItemClick(parent, view, position, id);
            }
        });

        toolboxIcon = (ImageView) findViewById(R.id.editor_nav_indicator);
        // The indicator is a quarter of the screen wide, one slot per tab of the four-tab strip.
        // On a 1080 px wide screen it is 270 px.
        int navIndicatorW = getResources().getDisplayMetrics().widthPixels / 4;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) toolboxIcon.getLayoutParams();
        p.width = navIndicatorW;
        toolboxIcon.setLayoutParams(p);
        toolboxGroup = (RadioGroup) findViewById(R.id.toolbox_group);
        themeRadio = ((RadioButton) findViewById(R.id.toolbox_theme));
        musicRadio = ((RadioButton) findViewById(R.id.toolbox_preset_music));
        settingRadio = ((RadioButton) findViewById(R.id.toolbox_setting));
        editRadio = ((RadioButton) findViewById(R.id.toolbox_edit));

        // At start the theme tab is highlighted. This matches the indicator resting at child 0
        // with lastFocusedTab 0.
        musicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        settingRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        themeRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        toolboxGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // index is the child position in toolboxGroup and only drives the
                        // indicator. It differs from the selectTab argument: theme is 0/0, music
                        // 1/2, edit 2/3 and setting 3/8. Do not swap them. An unknown id leaves
                        // index at 0 and slides the indicator to the first tab.
                        int index = 0;
                        isPaused = false;
                        switch (checkedId) {
                            case R.id.toolbox_theme:
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                selectTab(0, true);
                                Logger.debug("cxs", "CLICK_EDITOR_SCREEN_THEME");
                                break;
                            case R.id.toolbox_edit:
                                index = 2;
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                selectTab(3, true);
                                Logger.debug("cxs", "CLICK_EDITOR_SCREEN_ADVACNE");
                                break;
                            case R.id.toolbox_setting:
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                selectTab(8, true);
                                index = 3;
                                break;

                            case R.id.toolbox_preset_music:
                                themeRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                musicRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                settingRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                editRadio
                                        .setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                selectTab(2, true);
                                index = 1;
                                break;

                            default:
                                break;
                        }

                        // This stores the child position, not the selectTab value.
                        lastSelectedIndex = index;
                        if (index != -1) {
                            // Slide the indicator under the selected tab and keep it there.
                            TranslateAnimation anim = new TranslateAnimation(lastFocusedTab, toolboxGroup.getChildAt(index).getLeft(), 0, 0);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                            anim.setFillAfter(true);
                            toolboxIcon.startAnimation(anim);
                            // The next animation starts from this stored x. setFillAfter keeps the
                            // view drawn at the translated spot while its layout position stays
                            // unchanged, so each slide must begin at the previous tab's left edge
                            // in pixels.
                            lastFocusedTab = toolboxGroup.getChildAt(index).getLeft();
                        }
                    }
                });

        canvasLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        needsReload = true;

        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        // The preview area is square to the screen width. A 1080 x 1920 display gives an editor
        // area 1080 px high.
        RelativeLayout.LayoutParams paramsEditor = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, EditorOldActivity.screenWidth);
        editorLayout.setLayoutParams(paramsEditor);
        editorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the preview only reacts during playback. It shows the play button and
                // passes the current playing state to togglePlayback.
                if (playerEngine == null || !playerEngine.isPlaying()) {
                    return;
                }

                mPlayButton.setVisibility(View.VISIBLE);
                // The button stays disabled for delay_response_time, so a quick second tap cannot
                // toggle playback again straight away.
                mPlayButton.setEnabled(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
                togglePlayback(playerEngine.isPlaying(), true);
            }
        });

        previewLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeLabel = (TextView) findViewById(R.id.tx_bar_1);
        musicTimeText = (TextView) findViewById(R.id.tx_bar_2);

        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarChangeListener() {


            @Override
            public void onProgressChanged(float progress) {
                Logger.debug("cxs", "OnSeekBarChange value=" + progress);
                // Seekbar moves go to uiHandler as message 5. The progress float is in obj and the
                // bundle state is 2 while dragging and 1 on release.
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                int state = 2;
                b.putInt("state", state);
                msg.setData(b);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(float progress) {
                if (playerEngine == null) {
                    return;
                }
                // isPlayRequested records that playback was running when the drag began. Nothing
                // here clears it.
                isSeeking = true;
                if (playerEngine.isPlaying()) {
                    isPlayRequested = true;
                    playerEngine.pause();
                    playerEngine.pauseSound();

                    pauseAllServices();
                }
            }

            @Override
            public void onStopTrackingTouch(float progress) {
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                int state = 1;
                b.putInt("state", state);
                msg.setData(b);
                msg.obj = progress;
                uiHandler.sendMessage(msg);
            }
        });
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);

        fullscreenButton = (Button) findViewById(R.id.bt_video_fullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playerEngine == null) {
                    return;
                }

                // While clickGuard is set, taps are counted and ignored. Starting from a count of
                // 0, the fourth ignored tap clears the guard, and the fifth tap opens the preview.
                if (clickGuard) {
                    if (clickCount > 2) {
                        clickGuard = false;
                    }
                    clickCount++;
                } else {
                    // The counter is reset so that the next guarded period starts from zero.
                    clickCount = 0;
                    Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                    inSubPage = true;
                    Intent intent = new Intent(EditorOldActivity.this, EditorPreviewActivity.class);
                    // Render time is read once, so the clip index and the time passed to the
                    // preview describe the same moment.
                    float renderTime = playerEngine.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime);
                    intent.putExtra("editorClipIndex", editorController.getClipIndex(renderTime));
                    intent.putExtra("serializableImgData", mediaDatabase);
                    intent.putExtra("glWidthEditor", editorWidth);
                    intent.putExtra("glHeightEditor", editorHeight);
                    if (playerEngine != null) {
                        intent.putExtra("isPlaying", playerEngine.isPlaying());
                    } else {
                        intent.putExtra("isPlaying", false);
                    }
                    // Request code 15 identifies this result when the preview returns.
                    EditorOldActivity.this.startActivityForResult(intent, 15);
                }

            }
        });

        timeBatchButton = (Button) findViewById(R.id.bt_time_batch_editor);
        if (loadType != null && loadType.equals("image")) {
            timeBatchButton.setVisibility(View.VISIBLE);
            timeBatchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (playerEngine == null) {
                        return;
                    }
                    Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                    if (playerEngine.isPlaying()) {
                        togglePlayback(playerEngine.isPlaying(), true);
                    }
                    showDurationBatchDialog();
                }
            });
        }
        timeBatchButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerEngine == null) {
                    return;
                }
                Logger.debug("cxs", "CLICK_EDITOR_SCREEN_CANCEL_SOUND");

                // The button is disabled for 1000 ms so a fast double tap cannot mute and unmute
                // in one go.
                muteButton.setEnabled(false);
                muteButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);

                // The tip is only considered when about to mute and the settings allow it. It is
                // shown after popup_delay_time, and only if the activity is not finishing and
                // focusReady is set.
                if (!muteButton.isSelected() && SettingsUtil.shouldShowMuteTip(EditorOldActivity.this)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && focusReady) {
                                PopupTips.showTip(
                                        EditorOldActivity.this, muteButton,
                                        R.string.click_to_video_mute,
                                        0, 10, 3);
                            }
                        }
                    }, getResources().getInteger(R.integer.popup_delay_time));
                }

                // Playback is stopped and rewound to 0 before volumes change, so the new volumes
                // apply from the start.
                if (playerEngine.isPlaying()) {
                    playerEngine.pause();

                    playerEngine.pauseSound();

                    pauseAllServices();
                }
                playerEngine.setRenderTime(0f);
                playerEngine.refresh();

                // Remember the last non-zero video volume so it can be restored when unmuting.
                ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                if (soundList != null && soundList.size() > 0) {
                    // musicset_video is truncated to int.
                    int volume = (int) (soundList.get(0).musicset_video);
                    if (volume != 0) {
                        defaultVolume = volume;
                    }
                    // Selected means currently muted. Not selected sets every entry to 0, and
                    // selected restores defaultVolume. The sound and voice lists share one
                    // defaultVolume, so a non-zero first voice entry overrides the value taken
                    // from the sound list. If no non-zero volume has been seen, unmuting restores
                    // the field's existing value, which starts at 0.
                    for (int i = 0; i < soundList.size(); i++) {
                        SoundEntity entry = soundList.get(i);
                        if (!muteButton.isSelected()) {
                            entry.musicset_video = 0;
                        } else {
                            entry.musicset_video = defaultVolume;
                        }
                    }
                }
                List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                if (voiceList != null && voiceList.size() > 0) {
                    int volume = (int) (voiceList.get(0).musicset_video);
                    if (volume != 0) {
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < voiceList.size(); i++) {
                        SoundEntity entry = voiceList.get(i);
                        if (!muteButton.isSelected()) {
                            entry.musicset_video = 0;
                        } else {
                            entry.musicset_video = defaultVolume;
                        }
                    }
                }

                // Selection is flipped only after both lists are updated. The checks above
                // therefore read the state from before the tap.
                updateToggleState(!muteButton.isSelected(), true);

                // The database update runs off the UI thread. Playback is toggled in onPostExecute
                // on the UI thread, only after the update finishes.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        editorController.updateMediaDatabase(mediaDatabase);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        finishSave(result);

                    }

                    protected void finishSave(Void result) {

                        // playerEngine is read again here rather than captured, so the check uses
                        // its state after the save.
                        togglePlayback(playerEngine.isPlaying(), false);

                    }
                }.execute();


            }
        });

        mPlayButton = (Button) findViewById(R.id.bt_video_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (playerEngine == null) {
                    return;
                }

                // Drag and pause flags are cleared before toggling, so earlier seek or tab changes
                // do not affect this start.
                isDragging = false;
                isPaused = false;

                // The play button hides while playback runs. A tap on the preview brings it back.
                mPlayButton.setVisibility(View.GONE);
                mPlayButton.setEnabled(false);
                togglePlayback(playerEngine.isPlaying(), true);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });

        watermarkButton = (Button) findViewById(R.id.bt_watermark);
        initVolumeControls();

        Logger.debug("TimeTag", "EditorActivity.init() end");
    }


}
