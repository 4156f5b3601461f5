package com.calretor.videoeditor.slideshow.activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.tool.MSeekbarNew;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.MemoryLog;
import com.google.android.gms.ads.AdView;
import hl.productor.b.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements
		View.OnTouchListener,
		PopupMenu.OnMenuItemClickListener,
		SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener {
	public static int screenWidth;

	public static Context appContext;

	public static int[] iconResIds = { R.drawable.icon_music_local,
			R.drawable.icon_effect_none };

	public static int defaultMode = 0;
	public static int exportMode = 0;
	public static boolean allowDefaultSound = true;

	private LinearLayout addMusicLayout;
	private LinearLayout soundInfoLayout;
	private RelativeLayout deleteMusicLayout;
	private TextView soundNameText;
	private TextView soundDurationText;

	private String loadType;

	private RelativeLayout playerContainer;
	private boolean isPlaying;
	private MSeekbarNew progressSeekBar;
	private Button playButton;
	private boolean hasChanges;
	private Handler handler;

	private Button batchEditButton;

	private AdView adView;

	private boolean paused;

	/**
	 * 声音服务
	 */
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;

	private PlayerEngine player;

	private boolean isSoundLoaded;

	private EditorController previewController;

	private boolean isSaved;

	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;

	private String autoFlag;

	private PowerManager.WakeLock wakeLock;

	private float totalDuration;

	private boolean activeFlag;

	private boolean isFirstRun;

	private boolean canExport;

	boolean pendingFlag;
	float touchX;
	float touchY;
	int touchCount;
	float ratio;

	private boolean isHolding;

	final Handler messageHandler;

	boolean flagC;

	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;

	int playState;
	int seekProgress;
	int currentClipIndex;
	boolean flagR;
	boolean destroyedFlag;

	/**
	 * Playback events 6 to 9 refresh the theme adapter; all other events are ignored.
	 */
	private class EditorEventListener implements PlaybackEventListener {
		@Override
		public void onEvent(PlaybackEvent event) {
			switch (event.getEventId()) {
			case 6:
			case 7:
			case 8:
			case 9:
				EditorActivity.this.refreshThemeAdapter();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		int oldVideoTime = 0;
		Logger.debug("EditorActivity", "onActivityResult===========");

		canExport = false;
		invalidateOptionsMenu();
		// Export stays disabled, and the menu is rebuilt, for 2000 ms after any result returns;
		// the delayed runnable then re-enables it and rebuilds the menu again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EditorActivity.this.canExport = true;
				EditorActivity.this.invalidateOptionsMenu();
			}
		}, 2000);

		switch (requestCode) {
		case 2:
			if (resultCode == 2 || resultCode == 6 || resultCode == 7
					|| resultCode == 8 || resultCode == 9) {
				allowDefaultSound = true;
				FxConfig.soundChanged = false;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");

				// An empty clip list still replaces the database but leaves the seek bar, current
				// clip and flags as they were.
				if (mediaDatabase.getClipArray().size() > 0) {
					// These resets make the returned project count as freshly loaded: no selected
					// clip index, no unsaved changes, and default and export modes back to 0.
					currentClipIndex = -1;
					flagC = true;
					hasChanges = false;
					defaultMode = 0;
					exportMode = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					// getTotalDuration is in ms and the seek bar works in seconds, so 25300 ms
					// gives a max of 25.3.
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
					saveMediaDatabase();
				}
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filterMode = extras.getInt("filtermode");
					mediaDatabase.setmFilterMode(filterMode);
					if (mediaDatabase != null) {
						for (MediaClip clip : mediaDatabase.getClipArray()) {
							if (clip.mediaType == 0) {
								clip.setFilterMode(filterMode);
							}
						}
					}
					ToastUtil.showToast(R.string.editor_fx_info, -1, 1);
				}
			}
			break;

		case 4:
			if (data != null) {
				Logger.debug("cxs", "选取图片返回");
				// The old length in ms comes from totalDuration in seconds when positive, so 12.5
				// s gives 12500. Otherwise it comes from the current database.
				if (totalDuration > 0)
					oldVideoTime = (int) (totalDuration * 1000);
				else if (mediaDatabase != null)
					oldVideoTime = mediaDatabase.getTotalDuration();

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				isFirstRun = data.getBooleanExtra(
						"isEditorToChooseToEditor", false);
				Logger.debug("cxs",
						"list size = " + mediaDatabase.getClipArray().size());
				// Automatic mode is switched off once the project holds more than one clip.
				if (autoFlag.equals("true")
						&& mediaDatabase.getClipArray().size() > 1)
					autoFlag = "false";
				updateEmptyHint();
				if (EditorChooseActivityTab.isAddClipMode
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					// Theme re-initialisation gets isChange true only when the previous load type
					// was "image".
					boolean isChange = loadType != null
							&& loadType.equals("image");
					mediaDatabase
							.initThemeU3D(mediaDatabase
									.getFxThemeU3DEntity(),
									false,
									isChange,
									false);
				}
				if (mediaDatabase.getClipArray().size() > 0) {
					int newVideoTime = mediaDatabase.getTotalDuration();
					// When no old length could be found, new and old are treated as equal, so the
					// 150 ms stretch test compares against the new length.
					if (oldVideoTime == 0)
						oldVideoTime = newVideoTime;
					if (EditorChooseActivityTab.isAddClipMode) {
						// After clips are added, the load type becomes "image/video" and batch
						// editing is hidden.
						loadType = "image/video";
						mediaDatabase.load_type = loadType;
						batchEditButton.setVisibility(View.GONE);
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme
								&& mediaDatabase.getSoundList().get(0).gVideoEndTime >= oldVideoTime - 150)
							mediaDatabase.getSoundList().get(0).gVideoEndTime = newVideoTime;
					}
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;

					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(newVideoTime / 1000.0f);
					saveMediaDatabase();
				}
			}
			break;

		case 5:
			if (data != null) {
				Logger.debug("cxs", "手绘图片返回");
				if (totalDuration > 0)
					oldVideoTime = (int) (totalDuration * 1000);
				else if (mediaDatabase != null)
					oldVideoTime = mediaDatabase.getTotalDuration();

				MediaDatabase tempMediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				Logger.debug("cxs",
						"list size = " + tempMediaDatabase.getClipArray()
								.size());
				// keep the trailing append clip at the end of the list
				MediaClip clip = mediaDatabase
						.getClipArray().get(
								mediaDatabase
										.getClipArray()
										.size() - 1);
				if (clip.isAppendClip) {
					mediaDatabase.getClipArray().remove(
							mediaDatabase
									.getClipArray()
									.size() - 1);
				} else {
					clip = null;
				}
				// New clips are appended while the trailing append clip is detached, so it is
				// re-added after them and stays last.
				for (int i = 0; i < tempMediaDatabase.getClipArray().size(); i++) {
					mediaDatabase
							.addClip(tempMediaDatabase.getClip(i).path,
									tempMediaDatabase.getClip(i).clipType);
				}
				if (clip != null) {
					mediaDatabase.getClipArray().add(clip);
				}
				if (autoFlag.equals("true")
						&& mediaDatabase.getClipArray().size() > 1)
					autoFlag = "false";
				if (EditorChooseActivityTab.isAddClipMode
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					boolean isChange = loadType != null
							&& loadType.equals("image");
					mediaDatabase
							.initThemeU3D(mediaDatabase
									.getFxThemeU3DEntity(),
									false,
									isChange,
									false);
				}
				if (mediaDatabase.getClipArray().size() > 0) {
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					int newVideoTime = mediaDatabase.getTotalDuration();
					if (oldVideoTime == 0)
						oldVideoTime = newVideoTime;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(newVideoTime / 1000.0f);
					if (EditorChooseActivityTab.isAddClipMode
							&& mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme
							&& mediaDatabase.getSoundList().get(0).gVideoEndTime >= oldVideoTime - 150) {
						mediaDatabase.getSoundList().get(0).gVideoEndTime = newVideoTime;
					}
					saveMediaDatabase();
				}
			}
			break;

		case 10:
			if (data != null) {
				if (totalDuration > 0)
					oldVideoTime = (int) (totalDuration * 1000);
				else if (mediaDatabase != null)
					oldVideoTime = mediaDatabase.getTotalDuration();
				Logger.debug("PPPPPP",
						"onActivityResult FILE_RESULT_EDITOR_CLIP: oldVideoTime:"
								+ oldVideoTime);

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				// A result with no database ends this case with no further updates.
				if (mediaDatabase == null) {
					break;
				}
				Logger.debug("EditorActivity",
						"FILE_RESULT_EDITOR_CLIP list size = "
								+ mediaDatabase.getClipArray().size());

				if (autoFlag.equals("true")
						&& mediaDatabase.getClipArray().size() > 1)
					autoFlag = "false";

				if (mediaDatabase.getClipArray().size() > 0) {
					allowDefaultSound = true;
					currentClipIndex = -1;
					flagC = true;
					hasChanges = false;
					defaultMode = 0;
					exportMode = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					Logger.debug("PPPPPP",
							"onActivityResult mCurClip startTime:"
									+ currentClip.startTime + ",endTime:"
									+ currentClip.endTime);
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					int newVideoTime = mediaDatabase.getTotalDuration();
					if (oldVideoTime == 0)
						oldVideoTime = newVideoTime;
					progressSeekBar.setMax(newVideoTime / 1000.0f);
					updateEmptyHint();
					if (mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme
							&& mediaDatabase.getSoundList().get(0).gVideoEndTime >= oldVideoTime - 150)
						mediaDatabase.getSoundList().get(0).gVideoEndTime = newVideoTime;

					saveMediaDatabase();
				}
			}
			break;

		case 11:
			// The result code must equal the request code; any other code leaves state untouched.
			if (resultCode == 11) {
				allowDefaultSound = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				saveMediaDatabase();

				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					flagC = true;
					hasChanges = false;
					defaultMode = 0;
					exportMode = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
					saveMediaDatabase();
				}
			}
			break;

		case 12:
			// The mute path only takes the database and its mute flag. The sound entity is read
			// only when this flag is absent.
			if (data != null && data.getBooleanExtra(
					"isVideosMuteFlag", false)) {
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
			}
			SoundEntity tmpSound = null;
			if (data != null) {
				if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
					tmpSound = (SoundEntity) data.getSerializableExtra("item");
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
				}
			} else if (resultCode == RESULT_CANCELED && data == null) {
				if (MusicActivityNew.pendingSoundEntity != null) {
					tmpSound = MusicActivityNew.pendingSoundEntity;
					MusicActivityNew.pendingSoundEntity = null;
				}
			}
			if (mediaDatabase != null && tmpSound != null) {
				if (mediaDatabase.getSoundList() != null) {
					// Only one sound entity is kept: the list is cleared before the new sound is
					// added, and camera clip audio is refreshed after clearing.
					mediaDatabase.getSoundList().clear();
					mediaDatabase.upCameraClipAudio();
				}
				// The chosen sound spans the whole video from 0 to the total length in ms.
				tmpSound.gVideoStartTime = 0;
				tmpSound.gVideoEndTime = mediaDatabase.getTotalDuration();
				// If the database reports zero length, the end time falls back to the player's
				// duration (seconds to ms), then to totalDuration. If neither is available it
				// stays 0.
				if (tmpSound.gVideoEndTime == 0) {
					if (previewController != null
							&& previewController.getPlayer() != null) {
						tmpSound.gVideoEndTime = (int) (previewController.getPlayer().getDuration() * 1000);
					} else if (totalDuration > 0)
						tmpSound.gVideoEndTime = (int) (totalDuration * 1000);
				}
				mediaDatabase.addSoundEntity(tmpSound);
			}

			if (mediaDatabase != null
					&& mediaDatabase.getClipArray().size() > 0) {
				allowDefaultSound = true;
				currentClipIndex = -1;
				flagC = true;
				hasChanges = false;
				defaultMode = 0;
				exportMode = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				progressSeekBar
						.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
				saveMediaDatabase();
			}
			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				showSoundEntity(mediaDatabase.getSoundList().get(0));
			} else {
				showSoundEntity((SoundEntity) null);
			}
			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				addMusicLayout.setVisibility(View.GONE);
				soundInfoLayout.setVisibility(View.VISIBLE);
				soundDurationText.setVisibility(View.VISIBLE);
				deleteMusicLayout.setVisibility(View.VISIBLE);

				SoundEntity pSoundEntity = mediaDatabase.getSoundList()
						.get(0);
				soundNameText.setText(pSoundEntity.name);
				soundDurationText.setText(SystemUtility.getTimeMinSecFormt(pSoundEntity.duration));
			} else {
				addMusicLayout.setVisibility(View.VISIBLE);
				soundInfoLayout.setVisibility(View.GONE);
				soundDurationText.setVisibility(View.GONE);
				deleteMusicLayout.setVisibility(View.GONE);
			}
			// Message 44 is sent only after the sound entity and the music layouts reflect the
			// result.
			Message msg3 = new Message();
			msg3.what = 44;
			messageHandler.sendMessage(msg3);
			break;

		case 13:
			if (data != null
					&& data.getBooleanExtra("is_complete_setting_video",
							false)) {
				defaultMode = 0;
				exportMode = 0;
				flagC = true;
				isHolding = true;
				mediaDatabase.background_color = FxConfig.backgroundMode;
				mediaDatabase.setCurrentClip(0);
				// Mode 1 selects white and modes 2 and 3 select black. Any other mode keeps the
				// current background colour. needReload is set in every case.
				if (FxConfig.backgroundMode == 1) {
					FxConfig.backgroundColor = Color.WHITE;
				}
				else if (FxConfig.backgroundMode == 2) {
					FxConfig.backgroundColor = Color.BLACK;
				}
				else if (FxConfig.backgroundMode == 3) {
					FxConfig.backgroundColor = Color.BLACK;
				}

				FxConfig.needReload = true;
				saveMediaDatabase();
			} else {
				// On cancel, the global background mode is restored from the value stored in the
				// project, so the settings screen's choice is discarded.
				isHolding = false;
				FxConfig.backgroundMode = mediaDatabase.background_color;
			}
			break;

		case 14:
			if (data != null) {
				int theme_id = data.getIntExtra("apply_new_theme_id", 0);
				applyFxTheme(theme_id);
			}
			// Change tracking is cleared even when no theme result came back.
			hasChanges = false;

			break;
		case 15:
			// Same reset as case 11, except that nothing is saved here.
			if (resultCode == 15) {
				allowDefaultSound = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");

				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					flagC = true;
					hasChanges = false;
					defaultMode = 0;
					exportMode = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
				}
			}
			break;

		case 16:
			// With null data exportEnd stays false and the player is refreshed. With data but no
			// "exportend" extra it defaults to true and the activity finishes.
			boolean exportEnd = false;

			if (data != null) {
				exportEnd = data.getBooleanExtra("exportend", true);
			}

			if (exportEnd) {
				this.finish();
			} else {
				updatePlayer();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 启动背景音频服务
	 */
	private synchronized void startAudioService() {
		// When the service is already bound, playback starts and is tied to the current player.
		// Otherwise this call only binds with BIND_AUTO_CREATE and calls startPlay on nothing.
		if (audioClipService != null) {
			audioClipService.startPlay();
			audioClipService.setPlayer(player);
		} else {
			bindService(new Intent(EditorActivity.this, AudioClipService.class),
					audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 启动配音服务
	 */
	private synchronized void startVoiceService() {
		if (voiceClipService != null) {
			voiceClipService.startPlay();
			voiceClipService.setPlayer(player);
		} else {
			bindService(new Intent(EditorActivity.this, VoiceClipService.class),
					voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 启动特效声音服务
	 */
	private synchronized void startFxService() {
		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(player);
		} else {
			bindService(new Intent(EditorActivity.this, FxSoundService.class),
					fxConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 停止背景音频服务
	 */
	private synchronized void stopAudioService() {
		// The field is cleared before unbinding. If stopPlay throws, the field stays set and the
		// service stays bound.
		if (audioClipService != null) {
			try {
				audioClipService.stopPlay();
				audioClipService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 停止录音服务
	 */
	private synchronized void stopVoiceService() {
		if (voiceClipService != null) {
			try {
				voiceClipService.stopPlay();
				voiceClipService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止特效声音服务
	 */
	private synchronized void stopFxService() {

		if (fxSoundService != null) {
			try {
				fxSoundService.stopPlay();
				fxSoundService = null;
				unbindService(fxConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 启动所有声音服务
	 */
	private synchronized void startAllServices() {
		// 添加背景音乐
		startAudioService();
		// 开启录音
		startVoiceService();
		// 添加特效声音
		startFxService();
	}

	/**
	 * 停止所有声音服务
	 */
	private synchronized void stopAllServices() {
		// 停止添加背景音乐
		stopAudioService();

		// 停止录音
		stopVoiceService();

		stopFxService();

	}

	/**
	 * 暂停所服务
	 */
	private synchronized void pauseServices() {
		if (audioClipService != null) {
			audioClipService.pausePlay();

		}

		if (voiceClipService != null) {
			voiceClipService.pausePlay();

		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	/**
	 * 进度改变，更新播放状态
	 *
	 * @param playerState
	 */
	private synchronized void updateServicesState(final int playerState) {
		// Every bound service first gets the player position in ms and the playing flag. State 0
		// then starts all services, state 1 pauses them, and other states only sync.
		if (audioClipService != null) {
			audioClipService.updatePlayState((int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}

		if (voiceClipService != null) {
			voiceClipService.updatePlayState((int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.updatePlayState((int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}

		switch (playerState) {
		case 0:
			startAllServices();
			break;
		case 1:
			pauseServices();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.debug("VIDEOEDIT", "EditorActivity onPause");

		activeFlag = false;

		paused = true;

		MemoryLog.log("EditorActivity onPause before:");

		// Once destroyedFlag is set, onPause does nothing beyond the flags above.
		if (!destroyedFlag) {
			// With pending changes, the player view is removed and the player released and nulled,
			// so a new player must be created afterwards.
			if (hasChanges) {
				if (player != null) {
					startPlayback();
					playerContainer.removeView(player.getView());
					player.release();
					player = null;
				}
				playButton.setVisibility(View.GONE);
			} else if (player != null && player.isPlaying()) {
				// isSaved records whether playback was running at pause time; it is true only on
				// this branch.
				isSaved = true;
				player.pause();
				player.suspend();
				pauseServices();
			} else {
				isSaved = false;
			}

			try {
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (player != null) {
				player.setRenderActive(false);
				// The player is released here only when finishing or when isPlaying is set;
				// otherwise it survives with rendering turned off.
				if (isFinishing() || isPlaying) {
					player.release();
				}
			}
			MemoryLog.log("EditorActivity onPause after:");
			if (adView != null) {
				adView.pause();
			}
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
}
