package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.bean.SizeBean;
import com.calretor.videoeditor.fx.FxResources;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceUtil;
import com.calretor.videoeditor.util.MemoryLog;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderController;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorOldActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener {
	public static int editorMode;
	public static int maxViewHeight;
	public static Context appContext;

	/**
	 * Paired by index with batchLabelResIds.
	 */
	public static int[] iconResIds = { R.drawable.icon_music_local,
			R.drawable.icon_effect_none };
	public static int[] batchLabelResIds = { R.string.music_preload_loacal,
			R.string.effectnone };
	/**
	 * Zero means the preview size has not been computed yet. onResume checks for this.
	 */
	public static int canvasWidth = 0;
	public static int canvasHeight = 0;

	public static boolean autoPlayEnabled = true;

	private RelativeLayout musicLayout;
	private LinearLayout bottomBar;

	private RelativeLayout canvasLayout;

	private boolean exportStopping;

	/**
	 * 播放pause按钮
	 */
	private Button playButton;

	/**
	 * 水印 按钮
	 */
	private Button actionButton;

	private Button filterButton;

	// 记录是否处于子界面
	private boolean inSubPage;
	private boolean isSeeking;
	private boolean isPendingExport;

	private long lastClickTime;

	private boolean hasMixedClipType;

	int editorWidth;
	int currentPosition;

	private AudioClipService audioService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;

	private PlayerEngine playerEngine;

	private EditorController clipIndexResolver;

	private boolean isExportRequested;

	private MediaDatabase mediaDatabase;

	private PowerManager.WakeLock wakeLock;

	private boolean focusReady;
	private boolean clickGuard;

	Dialog confirmDialog;

	private boolean backgroundChanged;

	final Handler uiHandler;

	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;

	int currentTab;
	// 原始预览宽度
	int fixedWidth;
	int currentIndex;
	int lastViewHeight;
	int lastLayoutMode;

	Dialog exportDialog;

	boolean isExporting;

	private class PlaybackStateListener implements PlaybackEventListener {
		@Override
		public void onPlaybackEvent(PlaybackEvent event) {
			switch (event.getType()) {
			// Playback event types 6 to 9 all refresh the theme adapter.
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

	private synchronized void startAudioClipService() {
		if (null != audioService) {
			audioService.play();
			audioService.setPlayer(playerEngine);
		} else {
			// When the service is not yet bound, this call only binds it and does not start
			// playback.
			Intent intent = new Intent(EditorOldActivity.this,
					AudioClipService.class);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void startVoiceClipService() {
		if (null != voiceClipService) {
			voiceClipService.play();
			voiceClipService.setPlayer(playerEngine);
		} else {
			Intent intent = new Intent(EditorOldActivity.this,
					VoiceClipService.class);
			bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void startFxSoundService() {
		if (null != fxSoundService) {
			fxSoundService.play();
			fxSoundService.setPlayer(playerEngine);
		} else {
			Intent intent = new Intent(EditorOldActivity.this,
					FxSoundService.class);
			bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void stopAudioClipService() {
		if (null != audioService) {
			try {
				audioService.stop();
				// The field is nulled before unbinding, so a later stop skips this service even if
				// unbindService throws.
				audioService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopVoiceClipService() {
		if (null != voiceClipService) {
			try {
				voiceClipService.stop();
				voiceClipService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopFxSoundService() {
		if (null != fxSoundService) {
			try {
				fxSoundService.stop();
				fxSoundService = null;
				unbindService(fxConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void startAllServices() {
		startAudioClipService();
		startVoiceClipService();
		startFxSoundService();
	}

	private synchronized void stopAllServices() {
		stopAudioClipService();
		stopVoiceClipService();
		stopFxSoundService();
	}

	private synchronized void pauseAllServices() {
		if (null != audioService) {
			audioService.pause();
		}
		if (null != voiceClipService) {
			voiceClipService.pause();
		}
		if (null != fxSoundService) {
			fxSoundService.pause();
		}
	}

	/**
	 * 用来暂停或播放声音
	 * 
	 * @param control
	 *            0:播放； 1：暂停
	 */
	private synchronized void updateServices(int control) {
		if (null != audioService) {
			// Seconds are converted to milliseconds, so 2.5 s gives 2500. Every bound service is
			// seeked first, whatever the control value. Values other than 0 or 1 only seek.
			audioService.seekTo((int) (playerEngine.getCurrentTime() * 1000.0F), playerEngine.isPlaying());
		}

		if (null != voiceClipService) {
			voiceClipService.seekTo((int) (playerEngine.getCurrentTime() * 1000.0F), playerEngine.isPlaying());
		}

		if (null != fxSoundService) {
			fxSoundService.seekTo((int) (playerEngine.getCurrentTime() * 1000.0F), playerEngine.isPlaying());
		}

		switch (control) {
		case 0:
			startAllServices();
			break;
		case 1:
			pauseAllServices();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("VIDEOEDIT", "EditorActivity onPause");
		focusReady = false;
		// Always set on pause, whether or not an export is running.
		isPendingExport = true;
		MemoryLog.log("EditorActivity onPause before:");
		if (!isExporting) {
			// In a sub page the player is fully released and its view removed, and the next
			// rebuild creates a new one. Otherwise the player is only paused, and
			// isExportRequested records whether it was playing.
			if (inSubPage) {
				if (playerEngine != null) {
					startPlayback();
					canvasLayout.removeView(playerEngine.getView());
					playerEngine.release();
					playerEngine = null;
				}
				playButton.setVisibility(View.GONE);
			} else {
				if (playerEngine != null && playerEngine.isPlaying()) {
					isExportRequested = true;
					playerEngine.pause();
					playerEngine.pauseRender();
					this.pauseAllServices();
				} else {
					isExportRequested = false;
				}
			}
			try {
				if (this.wakeLock != null && this.wakeLock.isHeld()) {
					this.wakeLock.release();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			if (playerEngine != null) {
				playerEngine.setActive(false);
				// The player is released here only when the activity is finishing or an export is
				// being stopped.
				if (isFinishing() || exportStopping) {
					playerEngine.release();
				}
			}
			MemoryLog.log("EditorActivity onPause after:");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		FxConfig.editorPaused = false;
		clickGuard = false;
		VideoEditorApplication.getInstance().currentActivity = this;
		Logger.debug("TimeTag", "EditorActivity.onResume begin");
		Logger.debug("EditorActivity", "onResume=====");
		MemoryLog.log("EditorActivity onResume before:");
		if (!isExporting) {
			if (this.wakeLock != null) {
				this.wakeLock.acquire();
			}
			// A zero canvas size means no preview has been laid out yet, so auto-play is skipped.
			if (EditorOldActivity.canvasWidth != 0
					&& EditorOldActivity.canvasHeight != 0 && !inSubPage
					&& !isSeeking) {
				if (EditorChooseActivityTab.isDownloadDialogShowing == false
						&& (exportDialog == null || !exportDialog.isShowing())) {
					if (clipIndexResolver == null && playerEngine != null) {
						playerEngine.setClipRange(0, mediaDatabase.getClipArray()
								.size() - 1);
						clipIndexResolver = new EditorController(this,
								playerEngine, uiHandler);
					}
					// Auto-play stays off while the confirm dialog is showing.
					if (confirmDialog != null && confirmDialog.isShowing()) {
						autoPlayEnabled = false;
					} else {
						autoPlayEnabled = true;
					}

					if (!isExporting && autoPlayEnabled
							&& !playerEngine.isPlaying()) {
						togglePlayback(playerEngine.isPlaying(), true);
					}
				}
			}

			if (playerEngine != null) {
				playerEngine.setActive(true);
			}

			// After a seek, playback resumes if the player is paused.
			if (isSeeking) {
				if (playerEngine != null && !playerEngine.isPlaying()) {
					togglePlayback(playerEngine.isPlaying(), true);
				}

				isSeeking = false;
			}

			MemoryLog.log("EditorActivity onResume after:");

			Logger.debug("TimeTag", "EditorActivity.onResume end");
			refreshWatermarkState();
		}

	}

	/**
	 * Once the watermark is removed, its button and any confirm dialog go away. The success toast
	 * is shown only once, guarded by a stored flag.
	 */
	private void refreshWatermarkState() {
		if (AppPreferences.isWatermarkRemoved(appContext)) {
			actionButton.setVisibility(View.GONE);
			if (confirmDialog != null) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				confirmDialog = null;
			}
			if (!AppPreferences.isWatermarkRemovalShown(appContext)) {
				ToastUtil.show(getString(R.string.remove_watermark_success));
				AppPreferences.setWatermarkRemovalShown(appContext, true);
			}
		}
	}

	@Override
	public void onStop() {
		Logger.debug("TimeTag", "EditorActivity.onStop begin");

		super.onStop();
		// Nothing here runs during an export, so the render thread and sound services keep going.
		if (!isExporting) {
			if (playerEngine != null) {
				playerEngine.setActive(false);
				if (true == FxConfig.useRenderThread && playerEngine.getView() != null) {
					HLRenderThread.stopRender();
				}
			}
			MemoryLog.log("EditorActivity onStop before:");
			Logger.debug("VIDEOEDIT", "EditorActivity onStop");
			stopAllServices();
			Logger.debug("ClearVideoPath", "EditorActivity.onStop");

			MemoryLog.log("EditorActivity onStop after:");
			Logger.debug("TimeTag", "EditorActivity.onStop end");
		}
	}


	public boolean isRapidClick() {
		long clickTime = System.currentTimeMillis();
		long timeD = clickTime - this.lastClickTime;
		// A click within 1000 ms of the last accepted click is rejected. Only accepted clicks
		// update the timestamp, so clicks every 500 ms pass every other time. A zero or negative
		// gap is accepted.
		if (0 < timeD && timeD < 1000) {
			return true;
		} else {
			this.lastClickTime = clickTime;
			return false;
		}
	}

	/*
	 * Returns the clip type and the preview width and height for the current clips.
	 */
	private int[] computeViewSize() {
		// Returns {clip view mode, preview width, preview height}. It also sets FxConfig output
		// flags and may update mediaDatabase.videoMode and lastLayoutMode.
		int[] result;
		// With no database or clip list, this returns type 0 and the current canvas size
		// unchanged.
		if (mediaDatabase == null) {
			result = new int[3];
			result[0] = 0;
			result[1] = EditorOldActivity.canvasWidth;
			result[2] = EditorOldActivity.canvasHeight;
			return result;
		}
		ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
		if (mediaList == null) {
			result = new int[3];
			result[0] = 0;
			result[1] = EditorOldActivity.canvasWidth;
			result[2] = EditorOldActivity.canvasHeight;
			return result;
		}
		int width = canvasWidth, height = canvasHeight;
		Object[] types = mediaDatabase.getClipType();
		int myViewMode = (Integer) types[0];

		ArrayList<SizeBean> sizeList = (ArrayList<SizeBean>) types[1];
		hasMixedClipType = (Boolean) types[2];
		int mediaSizeType = mediaDatabase.videoMode;
		// videoMode -1, or a theme that does not support size 3, means the size mode is derived
		// from the clip view mode. View modes 0 and 1 both map to 0.
		if (mediaSizeType == -1 || (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& !mediaDatabase.getIsThemeSupportSize(3))) {
			switch (myViewMode) {
			case 0:
				mediaSizeType = 0;
				break;
			case 1:
				mediaSizeType = 0;
				break;
			case 2:
				mediaSizeType = 2;
				break;
			case 3:
				mediaSizeType = 1;
				break;
			default:
				break;
			}
		}

		// The derived mode is written back only when no theme with an id above 0 is set, so a
		// theme keeps the stored videoMode.
		if (mediaDatabase.getFxThemeU3DEntity() == null
				|| mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = mediaSizeType;
		}
		System.out.println("videoMode:" + mediaDatabase.videoMode);
		switch (mediaSizeType) {
		case 0: {
			if (myViewMode == 2) {
				width = editorMode;
				height = editorMode * 9 / 16;
				break;
			}
			FxConfig.nonSquareOutput = true;
			width = fixedWidth;

			int size = sizeList.size();
			if (size == 0) {
				break;
			}

			float widestRatio = 0.0f;
			int widestSizeIndex = 0;

			for (int i = 0; i < size; i++) {
				SizeBean size1 = sizeList.get(i);

				if (size1.startX != 0 && size1.kind == 0) {
					float fTmpRatio = (size1.startX * 1.0f / size1.startY);
					if (fTmpRatio > widestRatio) {
						widestRatio = fTmpRatio;
						widestSizeIndex = i;
					}
				}
			}

			SizeBean widest = sizeList.get(widestSizeIndex);
			// forces the player view to be rebuilt
			lastLayoutMode = -1;
			if (widest.startX != 0) {
				// Scales the widest clip to the fixed width. For example, 1920x1080 at width 720
				// gives height 1080*720/1920 = 405.
				height = widest.startY * width / widest.startX;
			}
			// A clip wider than 16:9 (height/width below 0.5625) would give a short strip, so the
			// height is raised to editorMode*9/16. With editorMode 720 that is 405.
			if ((float) height / width < 0.5625) {
				height = editorMode * 9 / 16;
			}
			break;
		}
		case 1:
			height = editorMode;
			FxConfig.nonSquareOutput = false;
			FxConfig.fixedOutputSize = true;
			width = height;
			break;
		case 2: {
			FxConfig.nonSquareOutput = true;
			height = currentTab;
			int size = sizeList.size();
			if (size == 0) {
				break;
			}

			float widestRatio = 0.0f;
			int widestSizeIndex = 0;

			for (int i = 0; i < size; i++) {
				SizeBean size1 = sizeList.get(i);

				if (size1.startY != 0) {
					float fTmpRatio = (size1.startX * 1.0f / size1.startY);
					if (fTmpRatio > widestRatio) {
						widestRatio = fTmpRatio;
						widestSizeIndex = i;
					}
				}
			}

			SizeBean widest = sizeList.get(widestSizeIndex);
			// forces the player view to be rebuilt
			lastLayoutMode = -1;
			// Height is fixed to currentTab and the width follows the widest clip. For example,
			// 1080x1920 at height 600 gives width 1080*600/1920 = 337.
			width = widest.startX == 0 ? width : widest.startX * height / widest.startY;
			break;
		}
		default:
			break;
		}

		// The preview is clamped to at most editorMode wide and maxViewHeight tall before the
		// theme and title rules run.
		if (width > editorMode) {
			width = editorMode;
		}
		if (height > maxViewHeight) {
			height = maxViewHeight;
		}

		// Themes with an id above 1 snap the preview to full editor width and one of three ratios.
		// At or below 10/9 (about 1.11) it is square, or 4:3 when the theme lacks size 3. At or
		// below 14/9 (about 1.56) it is 4:3. Anything wider is 16:9. For example, 720x540 has
		// ratio 1.33, so the height becomes 720*3/4 = 540.
		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			float currentVideoRatio = (float) width / height;
			width = editorMode;
			if (currentVideoRatio <= 10.0 / 9.0) {
				if (mediaDatabase.getIsThemeSupportSize(3)) {
					height = width;
					FxConfig.fixedOutputSize = true;
				} else {
					height = (int) (width * 3.0 / 4.0);
					FxConfig.fixedOutputSize = true;
				}
			} else if (currentVideoRatio <= 14.0 / 9.0) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.fixedOutputSize = true;
			} else { // 16:9
				height = (int) (width * 9.0 / 16.0);
				FxConfig.fixedOutputSize = true;
			}
		} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
				&& mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
			float currentVideoRatio = (float) width / height;
			width = editorMode;
			if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
				height = width;
				FxConfig.fixedOutputSize = true;
			} else if (currentVideoRatio <= 10.0 / 9.0) {
				height = width;
				FxConfig.fixedOutputSize = true;
			} else if (currentVideoRatio <= 14.0 / 9.0) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.fixedOutputSize = true;
				// When no directory exists at themeFilePath + "4", the title output stays square
				// instead of 4:3. The "16" check below does the same for 16:9.
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
					height = width;
				}
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.fixedOutputSize = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
					height = width;
				}
			}
		} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
			float currentVideoRatio = (float) width / height;
			height = editorMode;
			if (currentVideoRatio <= 10.0 / 9.0) {
				FxConfig.fixedOutputSize = true;
				width = height;
			} else if (currentVideoRatio <= 14.0 / 9.0) {
				FxConfig.fixedOutputSize = true;
				width = height;
				height = (int) (width * 3.0 / 4.0);
			} else {
				// 16:9
				FxConfig.fixedOutputSize = true;
				width = height;
				height = (int) (width * 9.0 / 16.0);
			}
		}

		System.out.println("after videoMode:" + mediaDatabase.videoMode);
		int[] resultx = new int[3];
		resultx[0] = myViewMode;
		resultx[1] = width;
		resultx[2] = height;

		return resultx;
	}

	private void rebuildPlayer() {
		recreatePlayerView(false);
	}

	private void recreatePlayerView(boolean reBuilded) {
		int[] wh = computeViewSize();
		int cliptype = wh[0];
		EditorOldActivity.canvasWidth = wh[1];
		EditorOldActivity.canvasHeight = wh[2];
		// computeViewSize sets lastLayoutMode to -1 for size modes 0 and 2, so in those modes the
		// player is rebuilt below unless cliptype is itself -1.
		if (lastLayoutMode == cliptype) {
			RenderController.reset();
		}

		// The existing player is kept only when the clip type is unchanged and the background has
		// not changed. clipIndexResolver is still cleared, so the block at the end rebuilds it and
		// posts the reset message.
		if (!backgroundChanged && lastLayoutMode == cliptype
				&& this.playerEngine != null) {
			clipIndexResolver = null;
		} else {
			backgroundChanged = false;
			if (this.playerEngine != null) {
				startPlayback();
				canvasLayout.removeView(this.playerEngine.getView());
				this.playerEngine.release();
				this.playerEngine = null;
			}
			Logger.debug("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
			FxResources.clearVideoPaths();

			clipIndexResolver = null;
			this.playerEngine = new PlayerEngine(this, uiHandler);
			Logger.debug("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:"
					+ EditorOldActivity.canvasWidth + " myViewHeight2:"
					+ EditorOldActivity.canvasHeight);
			RelativeLayout.LayoutParams videorParams = new RelativeLayout.LayoutParams(
					EditorOldActivity.canvasWidth,
					EditorOldActivity.canvasHeight);

			playerEngine.getView().setLayoutParams(videorParams);

			FxResources.setViewSize(EditorOldActivity.canvasWidth, EditorOldActivity.canvasHeight);

			this.playerEngine.getView().setVisibility(View.VISIBLE);
			// Applies only when the screen has at least 384000 pixels, as with 800x480.
			if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {

				RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(
						DensityUtil.dip2px(appContext, 28.0F), DensityUtil.dip2px(appContext, 28.0F));
				filterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				filterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The half-difference from editorMode offsets the button into the video's corner.
				// For example, editorMode 720 and canvas width 540 give 90 px plus 7 dp.
				filterParams.setMargins((editorMode - EditorOldActivity.canvasWidth)
						/ 2 + DensityUtil.dip2px(appContext, 7.0F), 0, 0,
						(editorMode - EditorOldActivity.canvasHeight) / 2
								+ DensityUtil.dip2px(appContext, 6.0F));
				filterButton.setLayoutParams(filterParams);
			}
			if (DeviceUtil.isWatermarkEnabled(appContext)) {
				RelativeLayout.LayoutParams PRLayoutParams;
				if (VideoEditorApplication.isCompactScreen()) {
					PRLayoutParams = new RelativeLayout.LayoutParams(
							DensityUtil.dip2px(appContext, 51.0F), DensityUtil.dip2px(appContext, 28.0F));
				} else {
					PRLayoutParams = new RelativeLayout.LayoutParams(
							DensityUtil.dip2px(appContext, 92.0F), DensityUtil.dip2px(appContext, 38.0F));
				}
				if ((VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight) == 640 * 240) {
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					PRLayoutParams.setMargins(0,
							(editorMode - EditorOldActivity.canvasHeight) / 2
									+ DensityUtil.dip2px(appContext, 6.0F), (editorMode - EditorOldActivity.canvasWidth) / 2
									+ DensityUtil.dip2px(appContext, 7.0F), 0);
				} else {
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					PRLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					PRLayoutParams.setMargins(
							0,
							0,
							(editorMode - EditorOldActivity.canvasWidth) / 2
									+ DensityUtil.dip2px(appContext, 7.0F),
							(editorMode - EditorOldActivity.canvasHeight) / 2
									+ DensityUtil.dip2px(appContext, 6.0F));

				}
				actionButton.setLayoutParams(PRLayoutParams);

				actionButton.setVisibility(View.VISIBLE);
			}

			if (lastViewHeight != 0 && null != mediaDatabase
					&& (lastViewHeight != EditorOldActivity.canvasWidth || currentIndex != EditorOldActivity.canvasHeight)) {
				// The previous size lives in lastViewHeight (width) and currentIndex (height).
				// Widths are compared after rounding down to a multiple of 16, so 720 and 727 both
				// give 720 and do not count as a change, while 736 does. Clip zoom is also cleared
				// when the height moves by 125 px or more, when the new view is square, or when
				// the old one was square.
				int lastMiddleValue = lastViewHeight - lastViewHeight % 16;
				int newMiddleValue = EditorOldActivity.canvasWidth - EditorOldActivity.canvasWidth % 16;
				if (lastMiddleValue != newMiddleValue
						|| (currentIndex != EditorOldActivity.canvasHeight && Math
								.abs(currentIndex - EditorOldActivity.canvasHeight) >= 125)
						|| EditorOldActivity.canvasWidth == EditorOldActivity.canvasHeight
						|| lastViewHeight == currentIndex) {
					mediaDatabase.clearClipZoomValue();
				}
			}

			// Clears the canvas before adding the new view. The music layout and bottom bar are
			// then raised so they stay above the video.
			canvasLayout.removeAllViews();
			canvasLayout.addView(this.playerEngine.getView());

			musicLayout.bringToFront();
			this.bottomBar.bringToFront();

			lastLayoutMode = cliptype;
		}

		Logger.debug("OpenGL", "changeGlViewSizeDynamic width:"
				+ EditorOldActivity.canvasWidth + " height:"
				+ EditorOldActivity.canvasHeight);
		// Saved for the zoom comparison on the next call.
		lastViewHeight = EditorOldActivity.canvasWidth;
		currentIndex = EditorOldActivity.canvasHeight;
		// Before the first layout pass the view reports 0, so the computed canvas size is used
		// instead.
		editorWidth = this.playerEngine.getView().getWidth() == 0 ? EditorOldActivity.canvasWidth
				: this.playerEngine.getView().getWidth();
		currentPosition = this.playerEngine.getView().getHeight() == 0 ? EditorOldActivity.canvasHeight
				: this.playerEngine.getView().getHeight();

		if (clipIndexResolver == null) {
			// An empty clip list gives the range (0, -1).
			this.playerEngine.setClipRange(0, mediaDatabase.getClipArray()
					.size() - 1);
			clipIndexResolver = new EditorController(this,
					this.playerEngine, uiHandler);
			Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE",
					"changeGlViewSizeDynamic");
			// 9 when rebuilt, 8 otherwise
			Message message = new Message();
			// Tells the UI handler whether the player was rebuilt (9) or reused (8).
			message.what = reBuilded ? 9 : 8;
			uiHandler.sendMessage(message);
		}
	}

}
