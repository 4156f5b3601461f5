package com.calretor.videoeditor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.BackgroundThemeAdapter;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.NameCheckUtil;
import hl.productor.engine.PlayerEngine;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Video preview and edit screen
 */
public class EditorActivity extends BaseActivity
        implements OnTouchListener, PopupMenu.OnMenuItemClickListener,
        OnSeekBarChangeListener, MaterialDownloadListener {
    public static int screenWidth;
    public static Context appContext;
    public static int[] labelResIds = new int[]{
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    /**
     * Static, so the setting is shared by every instance and persists across activity instances.
     */
    public static boolean allowDefaultSound = true;
    private final String logTag;

    private LoadingDialog loadingDialog = null;
    private EditorController previewController;
    private MediaDatabase mediaDatabase;
    private int currentTimeMs;
    private PlayerEngine player;
    private int batchClipDuration = 0;
    private int batchTotal = 0;
    private int durationProgress;
    private VoiceClipService voiceClipService;

    private LinearLayout infoLayout;

    private RelativeLayout musicLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout soundInfoLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView soundNameText;
    private TextView soundDurationText;

    private BackgroundTheme projectHelper;

    private LinearLayout boxPanel;
    private LinearLayout durationLayout;
    private TextView durationTextView;//Duration interface duration display
    private SeekBar durationSeekBar;//Duration interface duration adjustment
    private Button durationOkButton;
    private int batchClipCount;
    private int fixedDuration;
    private int totalTransDuration;
    private int batchType;
    private Button backgroundButton;
    private MSeekbarNew progressSeekBar;
    private TextView endTimeLabel;
    private boolean ignoreCheckChange;
    private boolean batchCapped;
    private boolean hasChanges;

    /**
     * Background color dialog box
     */
    private Dialog backgroundDialog;
    private BackgroundThemeAdapter backgroundAdapter;
    private RadioGroup backgroundRadioGroup;
    private Handler delayedHandler;
    boolean stateFlag;
    int stateValue;
    Dialog optionDialog;
    SeekBar optionSeekBar;
    TextView optionTextView;
    boolean flagR;
    boolean flagS;
    boolean flagT;

    public boolean hasU3dEffectTheme() {
        flagT = false;
        // Only themes with an id above 1 are checked. The theme counts as true when any effect has
        // type 3 or 4. The result is also left in flagT.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)

        {
            for (U3dThemeEffect effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effect.type == 3) {
                    flagT = true;
                } else if (effect.type == 4) {
                    flagT = true;
                }
                if (flagT)
                    break;
            }
        }
        return flagT;
    }

    @Override
    public void onDownloadRequested(Object downloadTaskObj) {
        DownloadTask downloadTask = (DownloadTask) downloadTaskObj;
        String fileName = downloadTask.sFileName;
        String urlStr = downloadTask.sFilePath;
        String downloadFilePath = urlStr + File.separator + fileName;
        String tmpFilePath = downloadFilePath + ".size";
        // Resets the downloaded byte count before the handler is notified.
        downloadTask.downloadLength = 0;
        Message message = null;
        Bundle bundle = null;
        // Throws NumberFormatException if materialID is not numeric, and then no message is
        // posted.
        int materialId = Integer.parseInt(downloadTask.materialID);

        bundle = new Bundle();
        bundle.putInt("materialID", materialId);
        message = Message.obtain();
        message.setData(bundle);
        // Only the material id reaches the handler, as message 4. The paths built above are not
        // passed on.
        message.what = 4;
        delayedHandler.sendMessage(message);
        return;
    }

    private void dismissLoadingDialog() {
        try {
            // Skips the call while the activity is finishing or the dialog is already hidden.
            // Dismissing on a closing window can throw, and such errors are only logged.
            if (this != null && !this.isFinishing() && null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        try {
            // The isShowing guard keeps the dialog from being shown twice. A finishing activity
            // cannot show a dialog.
            if (this != null && !this.isFinishing() && null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showDurationDialog() {
        if (player == null || previewController == null || mediaDatabase == null) {
            return;
        }
        batchType = mediaDatabase.durationBatchType;
        totalTransDuration = mediaDatabase.getTotalTransDuration();
        int totalDuration = 0;
        int firstImageDuration = 0;
        int lastImageDuration = 0;
        int clipTotalCount = mediaDatabase.getClipArray().size();
        int imageStartIndex = 0;
        MediaClip firstClip = mediaDatabase.getClipArray().get(0);

        // Skip an appended clip at the start
        if (firstClip.isAppendClip) {
            firstImageDuration = firstClip.duration;
            imageStartIndex = 1;
            clipTotalCount--;
        }

        MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (lastClip.isAppendClip) {
            lastImageDuration = lastClip.duration;
            clipTotalCount--;
        }

        int useImageCount = 0;
        int videoClipCount = clipTotalCount;
        // The range starts after a leading appended clip and ends before a trailing one, because
        // clipTotalCount was already reduced for both.
        for (int index = imageStartIndex; index < clipTotalCount + imageStartIndex; index++) {
            MediaClip tempClip = mediaDatabase.getClipArray().get(index);
            if (tempClip.mediaType == 0) {

                // Uses the trimmed length only when it is positive and shorter than the clip.
                // Otherwise the full duration counts.
                int imageClipDuration = tempClip.getTrimEndTime() - tempClip.getTrimStartTime();
                if (imageClipDuration > 0 && imageClipDuration < tempClip.duration) {
                    totalDuration += imageClipDuration;
                } else {
                    totalDuration += tempClip.duration;
                }
                useImageCount++;
            }
        }

        // Counts the clips whose mediaType is not 0. Only these take the batch duration; mediaType
        // 0 clips stay in fixedDuration.
        batchClipCount = videoClipCount - useImageCount;
        // Duration that is not changed by the batch setting
        fixedDuration = firstImageDuration + lastImageDuration + totalDuration;

        int playbackDuration = mediaDatabase.getTotalDuration();
        int playbackTime = (int) (previewController.getPlayer().getCurrentTime() * 1000F);

        // Spreads the time left after transitions and fixed clips over the batch clips. Example:
        // 20000 ms total, 2000 ms of transitions, 3000 ms fixed and 3 clips give 15000 / 3 = 5000
        // ms each.
        batchClipDuration = Math.round((playbackDuration - totalTransDuration - fixedDuration) / (float) batchClipCount);
        final Dialog durationDialog = DialogUtils.showDurationSettingDialog(EditorActivity.this, null);

        durationTextView = durationDialog.findViewById(R.id.select_duration_textview);
        durationTextView.setText(NameCheckUtil.formatNumber(batchClipDuration / 1000F) + "s");
        // The bar counts tenths of a second and tops out at 100 (10 s). Example: 5000 ms gives 50.
        // The listener is attached after this call, so the initial setProgress does not recompute
        // batchClipDuration.
        int barWidth = (int) (batchClipDuration / 1000F * 10);
        if (barWidth >= 100) {
            barWidth = 100;
        }
        durationSeekBar = durationDialog.findViewById(R.id.seekbar_duration_bottom);
        durationSeekBar.setMax(100);
        durationSeekBar.setProgress(barWidth);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                batchTotal = 0;
                batchCapped = false;
                if (batchType == 0) {
                    // 101 is the marker for the last bar step. It is clamped to 10 s for the
                    // total, and the user is then asked for an exact value.
                    if (durationProgress >= 101) {
                        durationProgress = 100;
                        int duration = durationProgress * 1000 / 10;
                        batchTotal = duration * batchClipCount + totalTransDuration + fixedDuration;
                        showCustomDurationDialog();
                    } else {
                        batchTotal = batchClipDuration * batchClipCount + totalTransDuration + fixedDuration;

                        Logger.debug("devlog","EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }
                } else {
                    batchTotal = 15000;
                    // Any batch type other than 0 ignores the bar and fits a fixed 15000 ms total.
                    // Example: 15000 ms, 6000 ms of transitions, 4000 ms fixed and 6 clips give
                    // 5000 / 6 = 833 ms. That is under 1000 ms, so each clip gets 15000 / 6 = 2500
                    // ms instead and batchCapped is set.
                    batchClipDuration = (batchTotal - totalTransDuration - fixedDuration) / batchClipCount;
                    if (totalTransDuration > 0 && batchClipDuration < 1000) {
                        batchClipDuration = batchTotal / batchClipCount;
                        batchCapped = true;

                    }
                    Logger.debug("devlog","EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rewinds the playback progress bar while the duration is being changed.
                progressSeekBar.setProgress(0.0F);
                // Progress 0..99 maps to 1..100 tenths of a second, so 0.1 s to 10.0 s. Progress
                // 100 stores the marker 101, which makes onStopTrackingTouch open the custom input
                // dialog.
                if (progress <= 99) {
                    durationProgress = progress + 1;
                    batchClipDuration = durationProgress * 1000 / 10;
                    int total = batchClipCount * batchClipDuration + totalTransDuration + fixedDuration;
                    durationTextView.setText(NameCheckUtil.formatNumber(batchClipDuration / 1000F) + "s");

                } else {
                    durationProgress = 101;
                    batchClipDuration = 100 * 1000 / 10;
                    int total = batchClipCount * batchClipDuration + totalTransDuration + fixedDuration;
                    durationTextView.setText(NameCheckUtil.formatNumber(batchClipDuration / 1000F) + "s");

                }

            }
        });

        durationOkButton = durationDialog.findViewById(R.id.bt_dialog_ok);

        durationOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                durationDialog.dismiss();
                JSONObject eventParam = new JSONObject();
                try {
                    eventParam.put("时长", NameCheckUtil.formatNumber(batchClipDuration / 1000F) + "s");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // batchTotal is only set in onStopTrackingTouch or by the custom dialog. Pressing
                // OK without touching the bar applies whatever value is left from earlier.
                applyBatchDuration(batchClipDuration, batchTotal, batchType, batchCapped);
                mediaDatabase.durationBatchType = batchType;
                endTimeLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotal));
            }
        });
        durationDialog.show();
    }

    protected void showCustomDurationDialog() {
        Dialog alertDialog = DialogUtils.showInputDurationSettingDialog(this, null, null);
        final EditText editInput = alertDialog.findViewById(R.id.dialog_edit);
        ImageView ivDescie = alertDialog.findViewById(R.id.iv_minus);
        ImageView ivAdd = alertDialog.findViewById(R.id.iv_plus);
        Button ok = alertDialog.findViewById(R.id.bt_dialog_ok);

        // Starts at the 10 s step that opened this dialog. If it is closed without OK, this value
        // stays in place.
        durationProgress = 100;
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                float inputValue = 10f;
                // Empty input, or a lone ".", falls back to 10 s, since "." cannot be parsed as a
                // number.
                if (!TextUtils.isEmpty(editInput.getText().toString()) && !editInput.getText().toString().trim().equals(".")) {
                    inputValue = Float.parseFloat(editInput.getText().toString());
                }
                Logger.info("EditorActivity", "onClick duration为" + inputValue);
                // Values outside 0.1 to 3600 s keep the dialog open and show a toast. Nothing is
                // changed.
                if (inputValue > 3600f || inputValue < 0.1f) {
                    ToastUtil.show(R.string.dialog_duration_more_setting_tip);
                } else {
                    // Input is in seconds and stored as tenths. Example: 2.5 s gives 25, which is
                    // 2500 ms per clip.
                    durationProgress = (int) (inputValue * 10);
                    batchClipDuration = durationProgress * 1000 / 10;
                    batchTotal = batchClipCount * batchClipDuration + totalTransDuration + fixedDuration;
                    durationTextView.setText(NameCheckUtil.formatNumber(batchClipDuration / 1000F) + "s");
                    // Moves the bar only for values up to 10.1 s, which it can show. progress - 1
                    // undoes the +1 mapping in onProgressChanged.
                    if (durationProgress <= 101) {

                        durationSeekBar.setProgress(durationProgress - 1);
                    }
                    alertDialog.dismiss();
                }
            }
        });
        ivDescie.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String inputStr;
                Float floatInput = 10f;
                if (!TextUtils.isEmpty(editInput.getText().toString())) {
                    floatInput = Float.parseFloat(editInput.getText().toString());
                }
                // Decrements only from 1.2 upward, so the minus button never goes below 0.2. Empty
                // input counts as 10, giving 9.
                if (floatInput >= 1.2f) {
                    floatInput = floatInput - 1;
                    inputStr = String.valueOf(floatInput);
                    editInput.setText(inputStr);
                }


            }
        });
        ivAdd.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                String inputStr;
                Float floatInput = 0f;
                if (TextUtils.isEmpty(editInput.getText().toString())) {
                    floatInput = 10f;
                } else {
                    floatInput = Float.parseFloat(editInput.getText().toString());
                }
                // No upper limit here. Values over 3600 are rejected when OK is pressed.
                floatInput = floatInput + 1;
                inputStr = String.valueOf(floatInput);
                editInput.setText(inputStr);
            }
        });

    }

    /**
     * Music library related initialization
     */
    private void initMusicViews() {
        musicLayout = findViewById(R.id.ln_editor_music_new);
        //Add the music button
        addMusicLayout = findViewById(R.id.ln_click_add_music);
        //Replace music button
        soundInfoLayout = findViewById(R.id.ln_click_replace_music);
        //Music delete button
        deleteMusicLayout = findViewById(R.id.rl_delete_music);
        //Music name
        soundNameText = findViewById(R.id.tv_music_name);
        //Music duration
        soundDurationText = findViewById(R.id.tv_music_duration);


        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music: {
                        openMusicPicker();
                        break;
                    }
                    case R.id.rl_delete_music: {
                        JSONObject eventParam = new JSONObject();
                        if (previewController == null || player == null) {
                            break;
                        }
                        // Playback state goes to setCurrentClip before the sound list is changed.
                        if (player.isPlaying()) {
                            setCurrentClip(player.isPlaying(), true);
                        }

                        if (mediaDatabase.getSoundList() != null) {
                            // Removes the first sound entry and pushes the new audio set to the
                            // preview before the layout is switched back to the add-music state.
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            previewController.updateMusic(mediaDatabase);
                        }
                        addMusicLayout.setVisibility(View.VISIBLE);
                        soundInfoLayout.setVisibility(View.GONE);
                        soundDurationText.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);
                        if (infoLayout.getVisibility() == View.VISIBLE) {
                            //Close the title layout
                            infoLayout.setVisibility(View.GONE);
                        }

                        // Saves so the removal is kept in the project.
                        saveMediaDatabase();
                        break;
                    }
                }
            }
        };
        addMusicLayout.setOnClickListener(listener);
        soundInfoLayout.setOnClickListener(listener);
        deleteMusicLayout.setOnClickListener(listener);
    }

    private void openMusicPicker() {
        JSONObject eventParam = new JSONObject();

        Logger.debug("devlog","CLICK_EDITOR_SCREEN_MUSIC");

        hasChanges = true;
        // Turns off the default sound before the picker opens, and the current sound entity is
        // cleared.
        allowDefaultSound = false;
        setSoundEntity(null);
        Intent intent = new Intent(appContext, MusicActivityNew.class);
        // The same code, 12, is the request code and is also passed as the request and result
        // extras.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        // The whole project is handed to the picker.
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void initSettingsViews() {
        /**
         * Parent panel
         */

        boxPanel = findViewById(R.id.ln_editor_settings);

        durationLayout = findViewById(R.id.ll_settings_duration);
        // durationLayout must be assigned before updateEmptyHint runs.
        updateEmptyHint();
        LinearLayout resolutionLayout = findViewById(R.id.ll_settings_resolution);
        LinearLayout backgroundLayout = findViewById(R.id.ll_settings_background);

        durationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });

        resolutionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showVideoSettingsDialog();
            }
        });

        backgroundLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND");

                showBackgroundDialog();
            }
        });
    }

    private void showBackgroundDialog() {
        int checkedTag = -1;
        int color = mediaDatabase.background_color;
        // Maps the stored colour to the radio tag: 3 (gauss blur) is rb_0, while 1 and 2 keep
        // their index. Any other value leaves no radio button checked.
        switch (color) {
            case 1:
                checkedTag = 1;
                break;
            case 2:
                checkedTag = 2;
                break;
            case 3:
                checkedTag = 0;
                break;
            default:
                break;
        }
        VideoEditorApplication.getInstance().setSelectedBackground(color);

        backgroundAdapter = new BackgroundThemeAdapter(appContext, VideoEditorApplication.getInstance().getBackgroundList());
        OnItemClickListener itemListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                projectHelper = VideoEditorApplication.getInstance().getBackgroundList().get(position);
                if (projectHelper.selected) {
                    //Nothing to do if the background is already in use
                } else {
                    // List entries are stored as position + 4, which keeps them apart from the
                    // radio colour values below 4.
                    VideoEditorApplication.getInstance().setSelectedBackground(position + 4);
                    backgroundAdapter.setList(VideoEditorApplication.getInstance().getBackgroundList());
                    // clearCheck fires the radio listener. This flag stops that listener from
                    // resetting the list selection just made.
                    ignoreCheckChange = true;
                    backgroundRadioGroup.clearCheck();
                    ignoreCheckChange = false;
                }
            }
        };
        RadioGroup.OnCheckedChangeListener backgroundChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if (!ignoreCheckChange) {
                    // Choosing a radio colour sets selection 0, which deselects every list
                    // background.
                    VideoEditorApplication.getInstance().setSelectedBackground(0);
                    backgroundAdapter.setList(VideoEditorApplication.getInstance().getBackgroundList());
                }
            }
        };
        OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view's tag holds the checked radio id. Any other value means a list
                // background was chosen.
                switch (Integer.valueOf(v.getTag().toString())) {
                    case R.id.rb_0:
                        if (FxConfig.backgroundColorType != 3) {
                            Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            SettingsUtil.saveBackgroundColor(appContext, 3);
                            FxConfig.gaussBlurBackground = true;
                            FxConfig.backgroundColorType = 3;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_1:
                        if (FxConfig.backgroundColorType != 1) {
                            Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            SettingsUtil.saveBackgroundColor(appContext, 1);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 1;
                            applyBackgroundColor();
                        }
                        break;
                    case R.id.rb_2:
                        if (FxConfig.backgroundColorType != 2) {
                            Logger.debug("devlog","CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            SettingsUtil.saveBackgroundColor(appContext, 2);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 2;
                            applyBackgroundColor();
                        }
                        break;
                    default:
                        // If no list item was clicked this time, the background matching the
                        // current colour type is used.
                        if (projectHelper == null) {
                            projectHelper = VideoEditorApplication.getInstance().getBackgroundByColor(FxConfig.backgroundColorType);
                        }
                        // Each branch saves and reapplies only when the colour type actually
                        // changes. The project is still saved afterwards in every case.
                        if (FxConfig.backgroundColorType != projectHelper.colorType) {
                            SettingsUtil.saveBackgroundColor(appContext, projectHelper.colorType);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = projectHelper.colorType;
                            applyBackgroundColor();
                        }
                        break;
                }

                saveMediaDatabase();
            }
        };
        backgroundDialog = DialogUtils.showBackgroundColorDialog(appContext, checkedTag, backgroundAdapter, itemListener, null, okListener);
        backgroundRadioGroup = backgroundDialog.findViewById(R.id.rg_group);
        // The radio listener is attached after the dialog is built, so the initial checked state
        // does not reset the list selection.
        backgroundRadioGroup.setOnCheckedChangeListener(backgroundChangeListener);
    }

    /**
     * Refreshes the theme adapter when a theme change event arrives.
     */
    private class EditorEventListener implements PlaybackEventListener {

        @Override
        public void onEvent(PlaybackEvent msg) {
            switch (msg.getType()) {
                // Event types 6 to 9 all refresh the theme list. Other events are ignored.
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
}
