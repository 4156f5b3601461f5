package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.tool.FadeDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AppStatsTracker;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.NameCheckUtil;
import com.calretor.videoeditor.view.HorizontalListView;

import hl.productor.player.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderController;
import hl.productor.fxlib.VideoEncoder;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorOldActivity extends BaseActivity implements View.OnTouchListener,
	SeekBar.OnSeekBarChangeListener, MaterialDownloadListener
{

	public static int editorMode;

	public static Context appContext;

	public static Bitmap sPreviewBitmap = null;

	public static int[] presetIcons = {R.drawable.icon_music_local,
			R.drawable.icon_effect_none};
	public static int[] presetTitles = {R.string.music_preload_loacal,
			R.string.effectnone};
	public static Intent resultIntent = null;

	// size of the canvas the preview is drawn on
	public static int canvasWidth = 0;
	public static int canvasHeight = 0;

	private RelativeLayout rootLayout;
	private RelativeLayout canvasLayout;
	private boolean exportStopping;
	private LinearLayout bottomToolbar;
	private MSeekbarNew progressSeekBar;
	private Handler handler;
	private HorizontalListView clipListView;
	private EffectListAdapter clipAdapter;
	private PlaybackStateListener eventListener;
	private int editorWidth;
	int currentPosition;
	private PlayerEngine playerEngine;
	private EditorController clipIndexResolver;
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	private int exportQuality;
	private boolean focusReady;
	Dialog loadingDialog;
	private boolean clipDeleted;
	private boolean isExitConfirmed;
	int exportState;
	final Handler uiHandler;
	boolean needsReload;
	int pendingMaterialIndex;
	int currentTab;
	int fixedWidth;
	int previewWidth;
	int previewHeight;
	private boolean glSizeKnown;
	Dialog exportDialog;
	SeekBar exportProgressBar;
	TextView exportProgressText;
	boolean exportAborted;
	boolean isExporting;
	boolean hasSpecialU3dEffect;

	/**
	 * Event types 6 to 9 trigger a refresh of the theme adapter, and all other events are ignored.
	 */
	private class PlaybackStateListener implements PlaybackEventListener {
		@Override
		public void onPlaybackEvent(PlaybackEvent event) {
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.log("TimeTag", "onWindowFocusChanged begin");
		Logger.log("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
		focusReady = true;
		if (hasFocus) {
			
			// The layout is measured only once, on the first focus after a reload is requested,
			// because sizes are valid only after layout.
			if (needsReload) {
				needsReload = false;

				// get screen info
				canvasWidth = canvasLayout.getWidth();
				canvasHeight = canvasLayout.getHeight();

				// The layout's own size is kept here before the render view's size replaces the
				// static canvas size.
				currentTab = canvasHeight;
				fixedWidth = canvasWidth;
				
				if (playerEngine != null) {
					canvasWidth = playerEngine.getRenderView().getWidth();
					canvasHeight = playerEngine.getRenderView().getHeight();
				}
				
				glSizeKnown = true;
				
				Logger.log("EditorActivity", "onWindowFocusChanged glOriginWidth:"+fixedWidth+" glOriginHeight:"+currentTab);

				// Themes with an id above 1 rebuild the player view in the other mode.
				if (mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					recreatePlayerView(true);
				} else {
					recreatePlayerView(false);
				}
				
				// auto preview & export
				if (VideoEditorApplication.autoExportEnabled) {
					pendingMaterialIndex = 0;
					
					if (mediaDatabase.getClipArray().size() > 0) {
						selectClip(0,false);
						progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);
					}
					
					// In auto-export mode, playback starts after 3 s. The export dialog then opens
					// after the full duration plus 5 s, so a 30 s video exports about 38 s after
					// focus.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!playerEngine.isPlaying()) {
								togglePlayback(playerEngine.isPlaying(), true);
							}
					
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (playerEngine.isPlaying()) {
										togglePlayback(playerEngine.isPlaying(), true);
									}
					
									exportQuality = 1;
									Logger.log("showExportDialog","showExportDialog---99999");
									showExportDialog2();
								}
							},mediaDatabase.getTotalDuration() + 5000);// video duration + 5s
						}
					}, 3000);
				}

				// Theme listeners are registered only once per activity instance.
				if (eventListener == null) {
					eventListener = new PlaybackStateListener();
					registerThemeListeners();
				}
				
				if(clipDeleted)
				{
					clipDeleted = false;					
					
					DialogUtils.showKeyDialog(appContext,
							getString(R.string.draftbox_is_null_tip_revert),
							new DialogInterface.OnKeyListener() {												
								@Override
								public boolean onKey(
										DialogInterface dialog, int keyCode,
										KeyEvent event) {
									dialog.dismiss();
									return false;
								}
							});
				}
			}
			else if(EditorChooseActivityTab.cameraReturned)
			{
				EditorChooseActivityTab.cameraReturned = false;
				
				mediaDatabase.addCameraClipAudio();				
				rebuildPlayer();
			}
			// The camera flag is cleared on every focus gain, including the reload path, so a
			// stale flag is not handled later.
			EditorChooseActivityTab.cameraReturned = false;

			Logger.log("TimeTag", "onWindowFocusChanged end");
			if (clipListView != null && clipListView.getVisibility() == View.VISIBLE) {
				clipAdapter.setHasSpecialU3dEffect(hasSpecialU3dEffect);
				clipAdapter.notifyDataSetChanged();
			}
			// The guide is checked only once per activity instance, 300 ms after focus, and shows
			// either the theme guide or the general popups.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isExitConfirmed == false) {
						isExitConfirmed = true;
						boolean firstRunOnEdit = SettingsUtil
								.isEditGuideShown(EditorOldActivity.appContext);
						if (!firstRunOnEdit) {
							showThemeEditGuide();
						} else {
							showGuidancePopups();
						}
					}
				}
			}, 300);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log("TimeTag", "EditorActivity.onDestroy begin");

		stopAllServices();

		RenderController.releaseAll();

		// The shared static preview bitmap is recycled and dropped, so a later screen cannot draw
		// a recycled bitmap.
		if (sPreviewBitmap != null && !sPreviewBitmap.isRecycled()) {
			sPreviewBitmap.recycle();
			sPreviewBitmap = null;
		}

		dismissLoading();

		super.onDestroy();

		Logger.log("ClearVideoPath", "EditorActivity.onDestroy");
		
		// The render cache is kept only when the editor state is 4.
		if (EditorState.getState() != 4) {
			RenderController.clearCache();
		}
		Logger.log("TimeTag", "EditorActivity.onDestroy end");
	}

	private PopupWindow selectPopup;

	private void showSelectClipsPopup() {

		LinearLayout mPopupLayoutView = (LinearLayout) LayoutInflater.from(
				appContext).inflate(R.layout.popup_select_clips_editor, null);

		RelativeLayout rl_paint_clips_editor = (RelativeLayout) mPopupLayoutView
				.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout rl_select_clips_editor = (RelativeLayout) mPopupLayoutView
				.findViewById(R.id.rl_select_clips_editor);

		int popupWidth = getResources().getDimensionPixelSize(
				R.dimen.select_clips_popup_width);
		int popupHeight = getResources().getDimensionPixelSize(
			R.dimen.select_clips_popup_height);

		selectPopup = new PopupWindow(mPopupLayoutView, popupWidth, popupHeight, true);
		selectPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		selectPopup.setFocusable(true);
		selectPopup.setTouchable(true);
		selectPopup.setOutsideTouchable(true);
		// A non-null background is needed for outside touches to dismiss the popup on older
		// platform versions.
		selectPopup.setBackgroundDrawable(new ColorDrawable(0));

		// either paint a new blank clip or pick more clips from the gallery
		class myOnclickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				switch (v.getId())
				{
				case R.id.rl_paint_clips_editor:
					Logger.log("cxs","CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					Intent intent = new Intent();
					intent.setClass(appContext, PaintNewClipActivity.class);
					intent.putExtra("type", "isFromEditorActivity");
					intent.putExtra("glWidthEditor", editorWidth);
					intent.putExtra("glHeightEditor", currentPosition);
					intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
					// Request code 5 marks a painted blank clip, and code 4 below marks clips
					// picked in the chooser.
					startActivityForResult(intent, 5);
													
					break;
				case R.id.rl_select_clips_editor:
					if (MainActivity.loadType != null) {
						if(!MainActivity.loadType.equals("image/video")){
							MainActivity.loadTypeFlag = true;
						}
					}
					Intent intent2 = new Intent();
					intent2.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("serializableImgData", mediaDatabase);
					intent2.putExtra("type", "output");
					intent2.putExtra("load_type", "image/video");
					intent2.putExtra("bottom_show", "true");					
					intent2.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
					intent2.putExtra("editortype", "editor_video");
					intent2.putExtras(mBundle);
					startActivityForResult(intent2, 4);					
					break;
				}
				selectPopup.dismiss();
			}

		}

		myOnclickListener mListenerMyOnclickListener = new myOnclickListener();
		rl_paint_clips_editor.setOnClickListener(mListenerMyOnclickListener);
		rl_select_clips_editor.setOnClickListener(mListenerMyOnclickListener);
	}
	
	public void selectClip(int index, boolean playWhenReady) {
		// Only the upper bound is checked. If the database returns no clip for the index,
		// selection falls back to the first clip.
		if (mediaDatabase != null && index + 0 < mediaDatabase.getClipArray().size())
		{
			mediaDatabase.setCurrentClip(index);
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}

			// The service update runs only when playback is not requested.
			if (!playWhenReady) {
				updateServices(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}

	/**
	 * Aborting takes two presses. The first press only shows a toast and opens a two-second
	 * window, and a second press inside that window does the abort. exportState picks what is
	 * stopped: 1 aborts the transcoder, and 0 aborts the software or hardware encoder.
	 */
	private void abortExport() {
		if (exportStopping) {

			if (1 == exportState) {					
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}
			else if (exportState == 0){
				if (!FxConfig.hwEncodeEnabled) {
					Logger.log("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					Logger.log("JNIMsg", "hw VideoEncoder.AbortEncode called");
					// Clearing this flag is how the hardware path is told to stop. The muxer is
					// aborted as well only when hardware muxing is on.
					PlayerEngine.encodeFrameNotEnded = false;
					Logger.log("EditorActivity",
							"Set encodeFrameIsNotEnded----1 = "
							+ PlayerEngine.encodeFrameNotEnded);	
					if (FxConfig.hwMuxEnabled) {
						VideoMuxer.nativeAbortTranscodingRunningInfo();
					}
					
				}
			}

			exportAborted = true;
			Logger.log("cxs","OUTPUT_STOP_EXPORTING");
			if (true == FxConfig.renderThreadEnabled) {
				HLRenderThread.stopRendering();
				HLRenderThread.release();
			}
			AppStatsTracker.getInstance().onExportStopped();
			// Output-mode flags are reset and the dialog is dropped only in editor state 2. In
			// other states the aborted flag is set but the dialog stays open.
			if (EditorState.getState() == 2) {
					PlayerEngine.outputMode = false;
					PlayerEngine.outputModeSecondary = false;					

					FxConfig.mixOutputMode = false;

					Logger.log("EditorActivity", "Set MyView.outPutMode----2 = "
							+ PlayerEngine.outputMode);
					isExporting = false;
					if (exportDialog != null && exportDialog.isShowing()) {
						exportDialog.dismiss();
					}
					exportDialog = null;
			}

		} else {
			ToastUtil.show(appContext.getResources().getString(
					R.string.stop_exporting_video_tip), -1, 1);

			// a second press within 2 seconds aborts the export
			new Thread() {
				@Override
				public void run() {
					exportStopping = true;
					try {
						Thread.sleep(2000);
						exportStopping = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	
	private void showExportDialog() {

		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if (exportDialog == null || exportDialog.isShowing() != true) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View indicatorView = inflater.inflate(R.layout.dialog_export, null);
			exportDialog = null;
			exportDialog = new FadeDialog(EditorOldActivity.this,
					R.style.fade_dialog_style);
			exportDialog.setContentView(indicatorView);
			exportProgressBar = (SeekBar) indicatorView
			    .findViewById(R.id.progressBar1);
			exportProgressBar.setClickable(false);
			exportProgressBar.setEnabled(false);
			exportDialog.setCanceledOnTouchOutside(false);
			exportProgressBar.setFocusableInTouchMode(false);
			exportProgressText = (TextView) indicatorView
				.findViewById(R.id.textView1);

			exportProgressBar.setMax(100);
			exportProgressBar.setProgress(0);

			Button okBtn = (Button) indicatorView
			    .findViewById(R.id.bt_dialog_ok);
			okBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					abortExport();
				}
			});

			exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first release of Back counts, so a held or repeated key cannot pass
					// the two-second confirmation by itself.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0
							&& event.getAction() == KeyEvent.ACTION_UP) {
						abortExport();
					}

					return false;
				}
			});

			// Back cannot dismiss the dialog, and closing it during an export goes only through
			// abortExport.
			exportDialog.setCancelable(false);

			exportDialog.show();
		}

	}

	public void saveProject() {

		// The draft is saved off the UI thread, and the same database object the editor keeps
		// using is passed to it.
		new Thread() {
			public void run() {
				VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
			}
		}.start();

	}

	private int batchProgress;
	private int batchType;
	private int batchClipDuration;
	private int totalTransDuration;
	private void showDurationBatchDialog() {
		if (playerEngine == null) {
			return;
		}

		if (clipIndexResolver == null) {
			return;
		}

		if (mediaDatabase == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(appContext);
		View mPopupLayoutView = inflater.inflate(
			R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new FadeDialog(appContext, R.style.fade_dialog_style);

		dialog.setContentView(mPopupLayoutView);

		batchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();

		int imageCount = mediaDatabase.getClipArray().size();
		// The clip array must not be empty, because the first and last clips are read here without
		// a check.
		MediaClip tmpClip = (MediaClip) mediaDatabase.getClipArray().get(0);
		int tmpDuration = 0;

		// clips appended at the start or end keep their own duration
		if (tmpClip.isAppendClip) {
			tmpDuration += tmpClip.duration;
			
			imageCount--;
		}
		tmpClip = (MediaClip) mediaDatabase.getClipArray()
			.get(mediaDatabase.getClipArray().size() - 1);
		if (tmpClip.isAppendClip) {
			tmpDuration += tmpClip.duration;
			
			imageCount--;
		}

		final int durationExceptTrans = tmpDuration;
		final SeekBar batchSeekBar = (SeekBar) dialog
			.findViewById(R.id.seekbar_duration_batch);
		final int count = imageCount;

		final String videoTitleString = appContext.getString(
			R.string.duration_batch_video_char)
			+ ": ";
		final String clipTitleString = "s " +
			appContext.getString(R.string.duration_batch_clip_char);
		int duration = mediaDatabase.getTotalDuration();

		// The per-clip duration leaves out transitions and appended clips. For example, a total of
		// 20000 ms with 2000 ms of transitions, 3000 ms of appended clips and 5 clips gives 15000
		// / 5 = 3000 ms per clip.
		batchClipDuration = Math.round(
			(duration - totalTransDuration - durationExceptTrans) / ((float) imageCount));

		String videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
			+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
			+ clipTitleString;

		final TextView batchTitleText = (TextView) dialog
			.findViewById(R.id.tv_dialog_duration_title);
		batchTitleText.setText(videoTitle);

		final RadioGroup group = (RadioGroup) dialog
			.findViewById(R.id.rg_group);
		switch (batchType) {
		case 0:
			group.check(R.id.rb_0);
			break;
		case 1:
			group.check(R.id.rb_1);
			break;
		}

		RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
					int duration;
					String videoTitle;
					switch (checkedId) {
					case R.id.rb_0:
						batchType = 0;
						duration = count * batchClipDuration
							+ totalTransDuration + durationExceptTrans;
						videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
							+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
							+ clipTitleString;
						batchTitleText.setText(videoTitle);
						// Slider units are tenths of a second, so 3000 ms maps to 30. Values above
						// 10 s are clamped by the bar's max of 100.
						batchSeekBar.setProgress((int)(batchClipDuration / 1000.0f * 10));
						break;
					case R.id.rb_1:
						// fixed 15 second video
						batchType = 1;
						duration = 15000;
						batchClipDuration = (duration - totalTransDuration - durationExceptTrans) / count;
						if (totalTransDuration > 0 && batchClipDuration < 1000) {
							batchClipDuration = duration / count;
						}
						
						videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
							+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
							+ clipTitleString;
						batchTitleText.setText(videoTitle);
						batchSeekBar.setProgress((int)(batchClipDuration / 1000.0f * 10));
						break;
					}
				}
			};

		batchSeekBar.setMax(100);
		// The initial progress is set before the listener is attached. This stops
		// onProgressChanged from overwriting the computed duration with a value rounded to tenths.
		batchSeekBar.setProgress((int)(batchClipDuration / 1000.0f * 10));
		
		batchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					// Dragging the slider switches to custom mode, so OK uses the slider value
					// rather than the fixed 15 s split.
					group.check(R.id.rb_0);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
				{
					// seekbar max is 100, one step is a tenth of a second
					if (progress == 0) {
						progress = 1;
					}
					batchProgress = progress;
					batchClipDuration = batchProgress * 1000 / 10;

					int duration = count * batchClipDuration
						+ totalTransDuration + durationExceptTrans;

					String videoTitle = videoTitleString + SystemUtility.getTimeMinSecFormt(duration)
						+ " / " + NameCheckUtil.formatSeconds((float)batchClipDuration / 1000)
						+ clipTitleString;

					batchTitleText.setText(videoTitle);
				}
			});
		
		// The listener is attached after the initial check(), so showing the dialog does not
		// recompute batchClipDuration.
		group.setOnCheckedChangeListener(checkedChangeListener);
		
		Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		
		okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// This flag tells the apply step that transitions were left out of the fixed 15 s
				// split.
				boolean bReBalated = false;
				int duration;

				if (batchType == 0) {
					duration = count * batchClipDuration
						+ totalTransDuration + durationExceptTrans;
					Logger.log("cxs","EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					duration = 15000;
					batchClipDuration = (duration - totalTransDuration - durationExceptTrans) / count;
					
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						bReBalated = true;
						batchClipDuration = duration / count;
					}	
					Logger.log("cxs","EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, duration, batchType, bReBalated);
				// The mode is stored only on OK. Cancel leaves the database's batch type
				// unchanged.
				mediaDatabase.durationBatchType = batchType;
				dialog.dismiss();
			}
		});

		Button cancelBtn = (Button) dialog
			.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		dialog.show();

	}

}
