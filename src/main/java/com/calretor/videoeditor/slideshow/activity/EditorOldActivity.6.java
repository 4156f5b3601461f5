package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.adapter.ToolboxSelector;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.view.HorizontalListView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PlayerEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * editor模块的activity
 *
 */
public class EditorOldActivity extends BaseActivity
		implements
		View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener {

	public static int editorMode;

	private PlayerEngine playerEngine;
	private MediaDatabase mediaDatabase;
	private EditorController clipIndexResolver;
	private PlaybackStateListener eventListener;
	public static Context appContext;
	private boolean isSeeking = false;

	private HorizontalListView clipListView;
	private EffectListAdapter clipAdapter;
	private HorizontalListView mMusicList;
	private RelativeLayout effectPanel;
	private LinearLayout gifPanel;
	private LinearLayout mSoundInfoLayout;
	private TextView mSoundNameView;
	private TextView durationLabel;
	private LinearLayout addMusicLayout;
	private RelativeLayout deleteMusicLayout;

	private HorizontalListView fxListView;
	private EffectListAdapter fxAdapter;

	private HorizontalListView mPackageList;
	private ToolboxSelector mPackageAdapter;

	private int mCurrentTab = 0;

	private boolean isReceiverRegistered;
	private float durationSeconds;
	Dialog confirmDialog;
	private boolean hasUserMusic;
	private RelativeLayout fxPreviewLayout;
	private boolean isPaused;
	private Button mToggleButton;
	private Button mPlayButton;
	private boolean isDragging;
	float dragY;
	int currentIndex;
	private MediaClip currentClip;

	private int exportQuality;

	boolean hasSpecialU3dEffect;

	int fixedWidth;

	public static Bitmap sPreviewBitmap = null;

	private View.OnClickListener toolboxClickListener;

	private View.OnTouchListener toolboxTouchListener;

	/**
	 * Parallel to batchLabelResIds: same length and order, used for type 2.
	 */
	public static int[] iconResIds = new int[] {
		R.drawable.icon_music_local,
		R.drawable.icon_effect_none
	};
	public static int[] batchLabelResIds = new int[] {
		R.string.music_preload_loacal,
		R.string.effectnone,
	};

	private class PlaybackStateListener implements PlaybackEventListener {

		@Override
		public void onPlaybackEvent(PlaybackEvent event) {
			switch (event.getId()) {

			// Ids 6 to 9 are the same ids registered in registerThemeListeners; each one rebuilds
			// the theme list, so an id added there needs a case here too.
			case 6: // fall
			case 7: // fall
			case 8: // fall
			case 9:
				refreshThemeAdapter();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Export is enabled only while isDragging is true.
		if (isDragging) {
			MenuItem exportItem = menu.findItem(R.id.action_export);
			exportItem.setEnabled(true);
		} else {
			MenuItem exportItem = menu.findItem(R.id.action_export);
			exportItem.setEnabled(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_draft_save) {
			// 提示已保存草稿
			Toast.makeText(appContext, R.string.draft_saved, Toast.LENGTH_SHORT).show();
			Logger.info("cxs", "CLICK_EDITOR_DRAFTSAVED");
		} else if (id == R.id.action_export) {
			if (playerEngine != null && mediaDatabase != null) {
				// A rapid second click is consumed without exporting.
				if (isRapidClick())
					return true;
				// Playback is paused before exporting.
				if (playerEngine.isPlaying()) {
					togglePlayback(playerEngine.isPlaying(), true);
				}
				Logger.onEvent("cxs", this, "CLICK_EDITOR_SCREEN_EXPORT");
				if (mediaDatabase.hasAudio()) {
					Logger.onEvent("cxs", this, "EXPORT_HAD_AUDIO");
				}
				// Export quality falls back to 0 when no setting is stored.
				exportQuality = SettingsUtil.getExportQuality(appContext, 0);

				// The project is saved before the export dialog opens.
				saveProject();
				Logger.info("showExportDialog", "showExportDialog---77777");
				showExportDialog2();
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void updateFilterSelection(int clipIndex) {
		// The current clip is fetched lazily; with none available the filter selection is left as
		// it is.
		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null)
				return;
		}
		if (fxListView.getVisibility() == View.VISIBLE) {
			System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---"
					+ currentClip.fxFilterEntity.index);
			fxAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
		}
	}

	public void togglePlayback(boolean isPlaying, boolean bchg) {
		Logger.info("VIDEOSHOW", "$$$ click play/pause button");
		// Clicks are ignored until the engine and controller exist, and while a seek is in
		// progress.
		if (playerEngine == null || clipIndexResolver == null || isSeeking) {
			return;
		}

		if (isPlaying) {
			mPlayButton.setVisibility(View.VISIBLE);
			pausePlayback();
		} else {
			mPlayButton.setVisibility(View.GONE);
			playerEngine.play();
			// This flag is used up by one play: that call skips playSound, clears the flag and
			// sets isPaused, and later plays start the sound.
			if (isReceiverRegistered) {
				isReceiverRegistered = false;
				isPaused = true;
			} else {
				playerEngine.playSound();
			}
			if (playerEngine.getRenderIndex() != -1) {
				playerEngine.setRenderIndex(-1);
			}
			// The timeline duration is read once and cached; it is read again only while the
			// cached value is zero or less.
			if (durationSeconds <= 0) {
				durationSeconds = clipIndexResolver.getTimeline().getDuration();
			}
			// Services start only if more than 0.1 s is left; with a 10.0 s timeline the render
			// time must be below 9.9 s.
			if ((playerEngine.getRenderTime() < (durationSeconds - 0.1f))) {
				startAllServices();
			}
		}
	}

	private void selectTab3(int type, boolean visible) {
		Log.e("PPPP", "selectTab():type:" + type + ",isVisible:" + visible);

		// Every panel is hidden first; the one for the type is shown again only when visible is
		// true, though its adapter is built either way.
		mCurrentTab = type;
		clipListView.setVisibility(View.GONE);
		fxListView.setVisibility(View.GONE);
		mMusicList.setVisibility(View.GONE);
		mPackageList.setVisibility(View.GONE);
		effectPanel.setVisibility(View.GONE);
		gifPanel.setVisibility(View.GONE);

		if (type == 2 && visible) {

			new JSONObject();
			effectPanel.setVisibility(View.VISIBLE);
			if (mediaDatabase != null && mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				// contains music,
				addMusicLayout.setVisibility(View.GONE);
				mSoundInfoLayout.setVisibility(View.VISIBLE);
				durationLabel.setVisibility(View.VISIBLE);
				deleteMusicLayout.setVisibility(View.VISIBLE);

				// Only the first sound in the list is shown and passed to updateVolumeView.
				SoundEntity sound = mediaDatabase.getSoundList().get(0);
				mSoundNameView.setText(sound.name);
				durationLabel.setText(SystemUtility
						.getTimeMinSecFormt(sound.duration));
				updateVolumeView(sound);
			} else {
				// no music,
				addMusicLayout.setVisibility(View.VISIBLE);
				mSoundInfoLayout.setVisibility(View.GONE);
				durationLabel.setVisibility(View.GONE);
				deleteMusicLayout.setVisibility(View.GONE);
				updateVolumeView(null);
			}
		} else {
			updateVolumeView(null);
		}
		switch (type) {
		case 0:
			// The adapter is built once; the special-effect flag is computed first so it can be
			// passed to it.
			if (clipAdapter == null) {
				hasSpecialU3dEffect();
				clipAdapter = new EffectListAdapter(appContext,
						buildMaterialItems(type), true, type);
				clipAdapter
						.setHasSpecialU3dEffect(hasSpecialU3dEffect);
				clipListView.setAdapter(clipAdapter);
			}

			if (visible) {
				clipListView.setVisibility(View.VISIBLE);
			}
			if (mediaDatabase.getFxThemeU3DEntity() != null) {
				int index = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				// A positive theme id selects by id; otherwise position 1 is chosen, which is
				// built-in theme 0, since position 0 holds the "more" entry.
				if (index > 0) {
					clipAdapter.setSelectedThemeId(index);
				} else {
					clipAdapter.setSelectedPosition(1);
				}
			} else {
				if (mediaDatabase.getTitleEntity() != null
						&& mediaDatabase.getTitleEntity().fxThemeId == 1) {
					clipAdapter.setSelectedThemeId(1);
				} else {
					clipAdapter.setSelectedPosition(1);
				}
			}
			break;
		case 1:
			if (fxAdapter == null) {
				fxAdapter = new EffectListAdapter(appContext,
						buildMaterialItems(type), false, type);
				fxListView.setAdapter(fxAdapter);
			}

			if (visible) {
				// The filter selection is taken from the first clip: a positive filterId is mapped
				// through FxResources, otherwise the stored index is used, and -1 when there is no
				// clip or filter.
				MediaClip clip = mediaDatabase.getClip(0);
				int index = -1;
				if (clip != null && clip.fxFilterEntity != null) {
					if (clip.fxFilterEntity.filterId > 0) {
						index = FxResources.getFilterResource(
								clip.fxFilterEntity.filterId, 0);
					} else {
						index = clip.fxFilterEntity.index;
					}
				}
				fxAdapter.setSelectedPosition(index);
				fxListView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if (mPackageAdapter == null) {
				mPackageAdapter = new ToolboxSelector(appContext,
						buildMaterialItems(type), toolboxClickListener,
						toolboxTouchListener);
				mPackageAdapter.setShowSelection(false);
				mPackageList.setAdapter(mPackageAdapter);
			}

			if (visible) {
				mPackageList.setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			if (visible) {
				gifPanel.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	private void registerThemeListeners() {
		EventBus.getInstance().register(6,
				eventListener);
		EventBus.getInstance().register(7,
				eventListener);
		EventBus.getInstance().register(8,
				eventListener);
		EventBus.getInstance().register(9,
				eventListener);
	}

	/**
	 * Nothing happens before the theme adapter exists; the selection rules match case 0 of
	 * selectTab3.
	 */
	private void refreshThemeAdapter() {
		Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:"
				+ clipAdapter);
		if (clipAdapter == null)
			return;
		clipAdapter.setItems(buildMaterialItems(0));
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
			clipAdapter.setSelectedThemeId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
		} else {
			if (mediaDatabase.getTitleEntity() != null
					&& mediaDatabase.getTitleEntity().fxThemeId == 1) {
				clipAdapter.setSelectedThemeId(1);
			} else {
				clipAdapter.setSelectedPosition(1);
			}
		}
	}

	/**
	 * Type 0 returns early with this order: the "more" entry (id -2), built-in theme 0, each theme
	 * from the stored online JSON, built-in theme id 1, then downloaded themes absent from the
	 * JSON. Types 1 to 3 pair icon and label ids by index.
	 */
	private List<MaterialItem> buildMaterialItems(int type) {
		List<MaterialItem> lst = new ArrayList<MaterialItem>();

		int[] iconIds = null;
		int[] labelIds = null;
		MaterialItem inf;
		int i;

		switch (type) {
		case 0:
			// 第一项 菜单
			MaterialItem inf0 = new MaterialItem();
			inf0.iconResId = R.drawable.ic_theme_download;
			inf0.name = getResources().getString(
					R.string.editor_theme_more);
			inf0.id = -2;
			lst.add(inf0);
			MaterialItem inf1 = new MaterialItem();
			inf1.iconResId = FxResources.getThemeResource(0, 1);
			inf1.name = getResources().getString(
					FxResources.getThemeResource(0, 2).intValue());
			lst.add(inf1);

			List<MaterialItem> downloadedMaterials = new ArrayList<MaterialItem>();
			// 已经下载的
			List<MaterialItem2> list2db = VideoEditorApplication
					.getInstance().getDaoHolder().materialDao
					.getMaterialsByType(5);
			Map<Integer, MaterialItem> hashImp = new HashMap<Integer, MaterialItem>();

			ArrayList<MaterialItem2> modifyList = new ArrayList<MaterialItem2>();
			MaterialItem2 imp;
			final int CNT = list2db.size();
			if (CNT > 0) {
				for (i = 0; i < CNT; i++) {
					imp = list2db.get(i);
					MaterialItem inf2 = new MaterialItem();
					inf2.id = imp.getId();
					inf2.musicId = imp.getMusicId();
					inf2.iconResId = 0;
					inf2.path = imp.getSavePath();
					// A trailing separator is forced, so "themes/12" becomes "themes/12/".
					if (!inf2.path.endsWith(File.separator)) {
						inf2.path += File.separator;
					}
					inf2.name = imp.getName();
					inf2.verCode = imp.getVerCode();
					downloadedMaterials.add(inf2);
					hashImp.put(inf2.id, inf2);
					Logger.debug("DownMaterial", "material: "
							+ imp.getName() + " | inf.verCode: " + inf2.verCode);
				}
			}
			String himObject = SettingsUtil.getThemeListJson(appContext);
			Map<Integer, Integer> downloadDbIdMap = new HashMap<Integer, Integer>();
			if (!TextUtils.isEmpty(himObject)) {
				try {
					JSONArray mJsonArray = new JSONArray(himObject);
					for (i = 0; i < mJsonArray.length(); i++) {
						JSONObject json = mJsonArray.getJSONObject(i);
						int id = json.getInt("id");
						MaterialItem inf3;
						// A theme already downloaded reuses its database item; otherwise a new
						// item with state 1 is built from the JSON fields.
						if (hashImp.containsKey(id)) {
							inf3 = hashImp.get(id);
						} else {
							inf3 = new MaterialItem();
							inf3.id = id;
							inf3.musicId = json.getInt("music_id");
							inf3.iconResId = 0;
							inf3.path = json.getString("material_icon");
							inf3.name = json.getString("material_name");
							inf3.verCode = json
									.getInt("ver_code");
							inf3.state = 1;
						}
						// State 1 items are queued in modifyList and linked to a new MaterialItem2
						// of type 5 for the sync below.
						if (inf3.state == 1) {
							// 从网上取得的，当前未下载记录
							MaterialItem2 imp2 = new MaterialItem2();
							imp2.setId(inf3.id);
							imp2.setName(inf3.name);
							imp2.setMaterialIcon(inf3.path);
							imp2.setType(5);
							imp2.setMusicId(inf3.musicId);

							modifyList.add(imp2);
							inf3.setMaterial(imp2);
						}
						lst.add(inf3);

						// Ids recorded here keep the trailing loop from listing a downloaded theme
						// twice.
						downloadDbIdMap.put(inf3.id,
								inf3.id);
					}
				} catch (Exception ex) {
					// A bad entry ends the loop; entries already added stay, and the rest are
					// skipped.
					ex.printStackTrace();
				}
			}

			MaterialItem inf4 = new MaterialItem();
			inf4.id = 1;
			inf4.iconResId = FxResources.getThemeResource(1, 1);
			inf4.name = getResources().getString(
					FxResources.getThemeResource(1, 2).intValue());
			inf4.state = 0;
			lst.add(inf4);

			// downloaded themes that are not in the online list go last
			if (downloadedMaterials.size() > 0) {
				for (MaterialItem materialItem : downloadedMaterials) {
					if (!downloadDbIdMap
							.containsKey(materialItem.id)) {
						lst.add(materialItem);
					}
				}
				downloadedMaterials.clear();
			}
			// The sync runs on every build, even when modifyList is empty.
			MaterialDownloadManager.syncMaterialList(appContext,
					modifyList);
			return lst;
		case 1:
			// 31 filter slots; slot i is mapped through getFilterIdAt before the icon and label
			// are looked up.
			iconIds = new int[31];
			labelIds = new int[31];
			for (i = 0; i < iconIds.length; i++) {
				int index = FxResources.getFilterIdAt(i);
				iconIds[i] = FxResources.getFilterResource(index, 1);
				labelIds[i] = FxResources.getFilterResource(index, 2);
			}
			break;
		case 2:
			iconIds = iconResIds;
			labelIds = batchLabelResIds;
			break;
		case 3:
			iconIds = sToolboxIconResIds;
			labelIds = sToolboxLabelResIds;
			break;
		default:
			break;
		}

		// labelIds must have at least as many entries as iconIds.
		final int COUNT = iconIds.length;
		for (i = 0; i < COUNT; i++) {
			inf = new MaterialItem();
			inf.iconResId = iconIds[i];
			inf.name = getResources()
					.getString(labelIds[i]);
			lst.add(inf);
		}

		return lst;
	}

	/**
	 * Stops video, sound and services together and shows the play button again.
	 */
	private void pausePlayback() {
		playerEngine.pause();
		playerEngine.pauseSound();
		pauseAllServices();
		mPlayButton.setVisibility(View.VISIBLE);

	}

	private void updateToggleState(boolean bstart, boolean dirty) {
		// Nothing happens unless showPlayToggle is set; dirty also saves the project.
		if (VideoEditorApplication.showPlayToggle) {
			mediaDatabase.getCurrentClip();
			if (bstart) {
				mToggleButton.setSelected(true);
			} else {
				mToggleButton.setSelected(false);
			}
			if (dirty) {
				saveProject();
			}
		}

	}

	/**
	 * Decoded once and kept in a static field; returns null while transparency is off and nothing
	 * was decoded, and a decoded bitmap is still returned after the flag is turned off.
	 */
	public static Bitmap getTransparencyBitmap() {
		if (FxConfig.transparencyEnabled) {
			if (sPreviewBitmap == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.getInstance().getResources(), R.drawable.video_transparency);
				sPreviewBitmap = bitmap;
			}
		}
		return sPreviewBitmap;
	}
}
