package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.U3dThemeEffect;
import com.calretor.videoeditor.event.PlaybackEvent;
import com.calretor.videoeditor.event.PlaybackEventListener;
import com.calretor.videoeditor.fx.FxTransManager;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.NameCheckUtil;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
	public static int[] batchLabelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    private int totalEditMs;
    private RelativeLayout editorLayout;
    private RadioGroup toolboxGroup;
    private RelativeLayout effectPanel;
    private LinearLayout addMusicLayout;
    private LinearLayout mSoundInfoLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView mSoundNameView;
    private TextView durationLabel;
    private LinearLayout gifPanel;
    private LinearLayout durationSettingLayout;
    private MSeekbarNew progressSeekBar;
    private TextView musicTimeText;
    private TextView batchDurationText;
    private SeekBar batchDurationSeekBar;
    private Button backButton;
    private LinearLayout batchHintLayout;
    private LoadingDialog loadingDialog;

    final Handler uiHandler;

    private Handler delayHandler;

    private FxSoundService fxSoundService;

    boolean specialU3dEffectFound = false;

    public static Context appContext;

    public static int editorMode;

    private int batchProgress;

    private int batchType;
    private int totalTransDuration;
    private int batchNormalClipCount;
    private int batchFixedDuration;
    private int batchTotalDuration;
    private int batchClipDuration;

    private boolean inSubPage;
    private boolean batchAdjusted;

    private final String TAG;

    public static Intent launchIntent = null;

    public static boolean autoPlayEnabled = true;

    private PlayerEngine playerEngine;
    private EditorController clipIndexResolver;
    private MediaDatabase mediaDatabase;

    private VoiceClipService voiceClipService;
    private AudioClipService audioService;

    float lastTouchX;

    private class PlaybackStateListener implements PlaybackEventListener {
        @Override
        public void onPlaybackEvent(PlaybackEvent state) {
            // Only codes 6 to 9 refresh the theme adapter; all other events are ignored.
            switch (state.getCode()) {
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
     * Sets durationMs on every image clip that is not an append clip. With resetTransition, all of
     * them share one transition entity built from transition 0.
     */
    private void applyBatchDuration(int durationMs, int totalDurationMs, int batchMode, boolean resetTransition) {
		if(clipIndexResolver!=null && playerEngine!=null){
			// The timeline length is read before clip durations change, so totalTime is the old
			// length. A zero timeline falls back to the database total.
			int totalTime = (int)(clipIndexResolver.getTimeline().getDurationSeconds()*1000);
	        if (totalTime==0) {
	            totalTime = mediaDatabase.getTotalDuration();
			}
	        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
	        if(clipArray!=null){
	        	FxTransEntityNew transEntity;
	        	if(resetTransition){
	        		transEntity = new FxTransEntityNew();
	        		int transId = FxTransManager.getTransId(0);
	        		transEntity.index = 0;
	        		transEntity.transId = transId;
	        		mediaDatabase.setTR_CURRENT_VALUES(transId);
	        	} else {
	        		transEntity = null;
	        	}
		        for(MediaClip mediaClip : clipArray){
					if(!mediaClip.isAppendClip){
						if(mediaClip.mediaType == VideoEditData.IMAGE_TYPE){
							mediaClip.duration = durationMs ;
							mediaClip.durationTmp = 0 ;
							mediaDatabase.isUpDurtion = true;
							if(resetTransition){
								mediaClip.fxTransEntityNew = transEntity;
							}
						}
					}
				}
	        }
	        //有U3D主题且只有一段主题音乐铺满视频时，同步音乐结束时间
	        if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null
	        		&& mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
        		if(mediaDatabase.getSoundList().get(0).isTheme) {
        			// A single theme sound ending within 150 ms of the old length is treated as
        			// filling the video, so its end moves to the new total.
        			if(mediaDatabase.getSoundList().get(0).gVideoEndTime >= totalTime - 150) {
        				mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDurationMs;
        			}
        		}
        	}
            // Cleared before seeking so the reset does not start playback by itself.
            autoPlayEnabled = false;

	        playerEngine.setRenderTime(0);
            // Rewinds to the start of the first clip's trim after durations change, then posts
            // message 8 to the UI handler and saves.
            playerEngine.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
            Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
			Message msg = new Message();
			msg.what = 8;
			uiHandler.sendMessage(msg);
            saveProject();

		}
	}
	
	/**
     * 显示进入pro页四k升级提示窗
     */
    public void showFourKProDialog() {
    	Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String sBuyNow = getString(R.string.setting_purchase);
		Dialog dialog = DialogUtils.showTipsDialogWithKeyAndDismiss(this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false,
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Logger.debug("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
		    	// The tracking query is passed already URL-encoded.
		    	VideoEditorApplication.openPurchasePage(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
			}
		},
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoEditorApplication.dismissPurchasePrompt(EditorOldActivity.this);
			}
		}, new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				VideoEditorApplication.dismissPurchasePrompt(EditorOldActivity.this);
				// Returns false so the key event is not consumed and its default handling still
				// runs.
				return false;
			}
		}, false);
		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(sBuyNow);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

    /**
	 * 材料下载进度回调
	 */
	@Override
	public void onDownloadProgress(Object entity) {
		DownloadTask task = (DownloadTask) entity;
		if (task != null) {
			// Task progress is scaled down by 10 before posting. materialID must be a decimal
			// integer string or parseInt throws.
			int process = task.getProgress() / 10;
			Message msg = delayHandler.obtainMessage();
			msg.getData().putInt("materialID",
					Integer.parseInt(task.materialID));
			msg.getData().putInt("process", process);
			msg.what = 5;
			// Message 5 carries progress, 3 a failure and 4 a finished download, all handled on
			// delayHandler.
			delayHandler.sendMessage(msg);
		}
	}

	/**
	 * 材料下载失败回调
	 */
	@Override
	public synchronized void onDownloadFailed(Exception e, String msg,
			Object entity) {
		DownloadTask task = (DownloadTask) entity;
		if (task != null) {
			// Marks the task with state 6 before the failure is posted, so the handler sees the
			// updated state.
			task.state = 6;
			Bundle b = new Bundle();
			b.putString("msg", msg);
			b.putSerializable("item",
					(DownloadTask) entity);
			Message ms = Message.obtain();
			ms.setData(b);
			ms.what = 3;
			delayHandler.sendMessage(ms);
		}
	}
	
	/**
	 * 材料下载完成回调
	 */
	@Override
	public void onDownloadFinished(Object entity) {
		DownloadTask item = (DownloadTask) entity;
		// 0.添加到本地handler中
		String fileName = item.sFileName;
		String filePath = item.sFilePath + File.separator + fileName;
		String tmpFile = filePath + ".size";
		// Clears the partial-download counter once the file is complete.
		item.downloadLength = 0;
		Bundle b = new Bundle();
		b.putInt("materialID", Integer.parseInt(item.materialID));

		Message ms = Message.obtain();
		ms.setData(b);
		ms.what = 4;
		delayHandler.sendMessage(ms);
	}
	
	/**
	 * Skips a finishing activity and swallows exceptions so a dialog window error never propagates
	 * from here.
	 */
	private void dismissLoading() {
		try {
			if (this != null && !this.isFinishing()) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the dialog only if it is not already showing and the activity is not finishing.
	 */
	private void showLoading() {
		try {
			if (this != null && !this.isFinishing()) {
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*判断是否有针对性的特殊U3D效果*/
    public boolean hasSpecialU3dEffect() {
    	// The result is also kept in specialU3dEffectFound. Only themes with id above 1 are
    	// scanned, and the loop stops at the first effect of type 3 or 4.
    	specialU3dEffectFound = false;
    	if(mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>1) {
    		for(U3dThemeEffect effect:mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
    			if(effect.type==3) {
    				specialU3dEffectFound = true;
    			} else if(effect.type==4) {
    				specialU3dEffectFound = true;
    			}
    			if(specialU3dEffectFound) break;
    		}
    	}
    	return specialU3dEffectFound;
    }
    
    /**
     * 设置视频时长总计
     */
    private void showBatchDurationDialog() {
        if (playerEngine == null || clipIndexResolver == null || mediaDatabase == null)
            return;
        // Requires a non-empty clip array, since the first and last clips are read directly.
        batchType = mediaDatabase.durationBatchType;
        totalTransDuration = mediaDatabase.getTotalTransDuration();

        int totalCount = mediaDatabase.getClipArray().size();
        boolean hasHeadClip = false;
        int headClipDuration = 0;
        int tailClipDuration = 0;
        MediaClip headClip = mediaDatabase.getClipArray().get(0);
        // Head and tail append clips are left out of the batch count and kept at their own
        // duration.
        if (headClip.isAppendClip) {
            hasHeadClip = true;
            headClipDuration = headClip.duration;
            totalCount--;
        }

        MediaClip tailClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (tailClip.isAppendClip) {
            tailClipDuration = tailClip.duration;
            totalCount--;
        }

        int startIndex = hasHeadClip ? 1 : 0;

        int videoClipDurationSum = 0;
        int normalClipCount = 0;
        for (int i = startIndex; i < totalCount + startIndex; i++) {
            MediaClip clip = mediaDatabase.getClipArray().get(i);
            if (clip.mediaType == 0) {
                int tempDuration = clip.getTrimEndTime() - clip.getTrimStartTime();
                // A trim that is empty, reversed or not shorter than the clip counts as untrimmed,
                // so the full clip duration is used.
                if (tempDuration <= 0 || tempDuration >= clip.duration) {
                    videoClipDurationSum += clip.duration;
                } else {
                    videoClipDurationSum += tempDuration;
                }
                normalClipCount++;
            }
        }
        // Counts only middle clips that are not video (mediaType 0). Head/tail append clips and
        // video clips are kept at their own length in batchFixedDuration.
        batchNormalClipCount = totalCount - normalClipCount;
        batchFixedDuration = headClipDuration + tailClipDuration + videoClipDurationSum;

        int totalMs = mediaDatabase.getTotalDuration();
        int mClipDuration = (int) (clipIndexResolver.getTimeline().getDurationSeconds() * 1000);
        // Divides the time left for image clips evenly among them. Example: total 20000 ms,
        // transitions 2000, fixed 6000, 4 image clips gives (20000 - 2000 - 6000) / 4 = 3000 ms
        // per clip.
        batchClipDuration = Math.round((totalMs - totalTransDuration - batchFixedDuration) / ((float) batchNormalClipCount));
        final Dialog dialog = DialogUtils.showDurationSettingDialog(this, null);
        batchDurationText = (TextView) dialog.findViewById(R.id.select_duration_textview);
        String durationTxt = NameCheckUtil.formatDuration(batchClipDuration / 1000f) + "s";
        batchDurationText.setText(durationTxt);
        // Seekbar units are tenths of a second, capped at 100 (10 s). 3000 ms becomes progress 30.
        int progress = (int) (batchClipDuration / 1000f * 10);
        progress = progress >= 100 ? 100 : progress;
        batchDurationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        batchDurationSeekBar.setMax(100);
        batchDurationSeekBar.setProgress(progress);
        batchDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                batchTotalDuration = 0;
                batchAdjusted = false;
                if (batchType == 0) {
                    // Sentinel 101 is clamped back to 100 (10 s) as the provisional total before
                    // the custom input dialog opens.
                    if (batchProgress >= 101) {
                        batchProgress = 100;
                        int mTotalDurationStandard = (batchProgress * 1000) / 10 * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                        batchTotalDuration = mTotalDurationStandard;
                        showDurationInputDialog();
                    } else {
                        int mTotalDurationStandard = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                        batchTotalDuration = mTotalDurationStandard;
						Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }
                } else {
                    // Non-zero batchType uses a fixed 15 s total. Example: 15000 - 3000
                    // transitions - 8000 fixed = 4000, over 5 clips gives 800 ms. That is under
                    // 1000 with transitions present, so the full 15000 / 5 = 3000 ms is used and
                    // batchAdjusted makes applyBatchDuration reset every image transition.
                    int mDurationTotalInstagram = 15000;
                    batchTotalDuration = mDurationTotalInstagram;
                    batchClipDuration = (batchTotalDuration - totalTransDuration - batchFixedDuration) / batchNormalClipCount;
                    if (totalTransDuration > 0 && batchClipDuration < 1000) {
                        batchClipDuration = batchTotalDuration / batchNormalClipCount;
                        batchAdjusted = true;
                    }
					Logger.debug("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Resets the main progress bar while the duration is being changed.
                progressSeekBar.setProgress(0);
                if (progress <= 99) {
                    batchProgress = progress + 1;
                    batchClipDuration = batchProgress * 1000 / 10;
                    int totalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                    batchDurationText.setText(NameCheckUtil.formatDuration(batchClipDuration / 1000f) + "s");
                } else {
                    batchProgress = 101;
                    batchClipDuration = 10000;
                    int totalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
                    batchDurationText.setText(NameCheckUtil.formatDuration(batchClipDuration / 1000f) + "s");
                }
            }
        });
        backButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Applies the chosen per-clip and total values, keeps the batch mode and shows the
                // total in the music time label.
                dialog.dismiss();
                JSONObject mJsonObject = new JSONObject();
                try {
                    mJsonObject.put("时长", NameCheckUtil.formatDuration(batchClipDuration / 1000f) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                applyBatchDuration(batchClipDuration, batchTotalDuration, batchType, batchAdjusted);
                mediaDatabase.durationBatchType = batchType;
                musicTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotalDuration));
            }
        });
        dialog.show();
    }

	/**
	 * 设置时长
	 */
	protected void showDurationInputDialog() {
		final Dialog dialog = DialogUtils.showInputDurationSettingDialog(this, null, null);
		final EditText dialogEditText = (EditText) dialog.findViewById(R.id.dialog_edit);
		final ImageView minusView = (ImageView) dialog.findViewById(R.id.iv_minus);
		final ImageView plusView = (ImageView) dialog.findViewById(R.id.iv_plus);
		final Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		
		// Starts from the 10 s position that the seekbar sentinel path clamps to.
		batchProgress = 100;
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float duration;
				// Empty text or a lone "." falls back to 10 s instead of reaching parseFloat.
				if (!TextUtils.isEmpty(dialogEditText.getText().toString())&&!dialogEditText.getText().toString().trim().equals(".")) {
					duration = Float.parseFloat(dialogEditText.getText().toString());
				} else {
					duration = 10;
				}
                Logger.info("EditorActivity", "onClick duration为" + duration);
				// Accepts only 0.1 s to 3600 s. Out-of-range input shows a tip and keeps the
				// dialog open.
				if (duration > 3600.0f || duration < 0.1f) {
					ToastUtil.show(R.string.dialog_duration_more_setting_tip);
				} else {
					// Truncates to tenths: 2.57 s gives batchProgress 25, i.e. 2500 ms.
					batchProgress = (int) (duration * 10);
					batchClipDuration = batchProgress * 1000 / 10;
					batchTotalDuration = batchClipDuration * batchNormalClipCount + totalTransDuration + batchFixedDuration;
					batchDurationText.setText(NameCheckUtil.formatDuration(batchClipDuration / 1000f) + "s");
					if (batchProgress <= 101) {
						// Subtracts 1 to undo the +1 in onProgressChanged. setProgress fires that
						// listener when the value changes, and for batchProgress up to 100 it
						// recomputes the same clip duration. Longer typed values leave the seekbar
						// where it is.
						batchDurationSeekBar.setProgress(batchProgress - 1);
					}
					dialog.dismiss();
				}
			}
		});
		minusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Float duration;
				if (!TextUtils.isEmpty(dialogEditText.getText().toString())) {
					duration = Float.parseFloat(dialogEditText.getText().toString());
				} else {
					duration = 10.0f;
				}
				// Decrements only from 1.2 up, so the minus button never takes the value below
				// 0.2.
				if (duration >= 1.2f) {
					duration--;
					dialogEditText.setText(String.valueOf(duration));
				}
		        
			}
		});
		plusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Float duration;
				if (!TextUtils.isEmpty(dialogEditText.getText().toString())) {
					duration = Float.parseFloat(dialogEditText.getText().toString());
				} else {
					duration = 10.0f;
				}
				// No upper bound here; the OK handler enforces the 3600 s limit.
				duration++;
				dialogEditText.setText(String.valueOf(duration));
			}
		});
	}

	private void initMusicViews() {
		effectPanel = (RelativeLayout) findViewById(R.id.ln_editor_music_new);
		addMusicLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
		mSoundInfoLayout = (LinearLayout) findViewById(R.id.ln_click_replace_music);
		deleteMusicLayout = (RelativeLayout) findViewById(R.id.rl_delete_music);
		mSoundNameView = (TextView) findViewById(R.id.tv_music_name);
		durationLabel = (TextView) findViewById(R.id.tv_music_duration);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ln_click_replace_music:
				// Add and replace both open the same music picker.
				case R.id.ln_click_add_music: {
					openMusicPicker();
					break;
				}
				case R.id.rl_delete_music: {
					JSONObject mJsonObject = new JSONObject();
                    if (clipIndexResolver == null || playerEngine == null)
                        break;
					// Playback is stopped before the sound list changes.
					if (playerEngine.isPlaying())
						applyBackgroundTheme(playerEngine.isPlaying(), true);
					if(mediaDatabase.getSoundList()!=null){
						// Removes the first sound, refreshes camera clip audio, then pushes the
						// sounds to the controller so playback matches the saved project.
						mediaDatabase.getSoundList().remove(0);
						mediaDatabase.upCameraClipAudio();
						clipIndexResolver.updateSounds(mediaDatabase);
					}
					addMusicLayout.setVisibility(View.VISIBLE);
					mSoundInfoLayout.setVisibility(View.GONE);
					durationLabel.setVisibility(View.GONE);
					deleteMusicLayout.setVisibility(View.GONE);
					// Hides the batch hint together with the music info once no music remains.
					if (batchHintLayout.getVisibility() == View.VISIBLE) {
						batchHintLayout.setVisibility(View.GONE);
					}
					saveProject();
					break;
				}

				default:
					break;
				}

			}
		};
		addMusicLayout.setOnClickListener(listener);
		mSoundInfoLayout.setOnClickListener(listener);
		deleteMusicLayout.setOnClickListener(listener);
	}

	private void openMusicPicker() {
		JSONObject mJsonObject = new JSONObject();
		Logger.debug("cxs", "CLICK_EDITOR_SCREEN_MUSIC");
		// Set before leaving so returning from the picker does not auto-start playback.
		inSubPage = true;
		autoPlayEnabled = false;
		updateVolumeView(null);
		Intent intent = null;
		intent = new Intent(appContext, MusicActivityNew.class);
		// Request code 12 identifies this picker's result. The whole project database is passed
		// for the picker to work on.
		intent.putExtra("REQUEST_CODE", 12);
		intent.putExtra("RESULT_CODE", 12);
		intent.putExtra("serializableImgData", mediaDatabase);
		startActivityForResult(intent, 12);		
	}

    private void initSettingViews() {
		gifPanel = (LinearLayout) findViewById(R.id.ln_editor_settings);

		durationSettingLayout = (LinearLayout) findViewById(R.id.ll_settings_duration);
		updateEmptyHint();

		LinearLayout resolutionSettingLayout = (LinearLayout) findViewById(R.id.ll_settings_resolution);
		LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.ll_settings_background);
		durationSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBatchDurationDialog();
			}
		});
		resolutionSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showResolutionDialog();
			}
		});
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND");
				openBackgroundSettings();
			}
		});
	}

}
