package com.calretor.videoeditor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.EffectListAdapter;
import com.calretor.videoeditor.adapter.ToolboxSelector;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.helper.GalleryVaultHelper;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.view.HorizontalListView;
import com.calretor.videoeditor.view.panel.ToolboxPanel;
import com.xvideostudio.videoeditor.activity.Tools;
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
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    public static int screenWidth;
    public static Context appContext;

    // region state flags
    private boolean playbackLocked;
    private boolean canExport;
    private boolean skipSoundOnce;
    private boolean soundSkipped;
    public static Bitmap cachedBitmap = null;

    public static int exportMode = 0;
    //endregion

    // region playback controls
    private PlayerEngine player;
    private Button playButton;
    private Button muteButton;
    //endregion

    // region theme & filter
    private HorizontalListView themeList;
    private HorizontalListView bottomList;
    private HorizontalListView clipListView;
    private EffectListAdapter themeAdapter;
    private EffectListAdapter bottomListAdapter;
    //endregion

    // region editor controller
    private EditorController previewController;
    //endregion

    // region data model
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private float totalDuration;
    private String editMode;
    //endregion

    // region music / audio
    private RelativeLayout musicLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout soundInfoLayout;
    private RelativeLayout soundEditLayout;
    private TextView soundNameText;
    private TextView soundDurationText;
    private RadioGroup toolboxGroup;
    //endregion

    // region toolbox
    private ToolboxPanel editorToolbar;
    private RadioButton radioFirst;
    private RadioButton editRadio;
    private RadioButton radioFourth;
    private TextView hintText;
    //endregion

    // region listeners
    private EditorEventListener playbackListener;
    private int currentTabType;

    /**
     * Event types 6 to 9 rebuild the theme list so material downloads and changes show up. All
     * other types are ignored.
     */
    private class EditorEventListener implements PlaybackEventListener {
        @Override
        public void onEvent(PlaybackEvent event) {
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
    //endregion

    // region export config
    private int exportQuality;
    boolean isSaved;
    boolean isModified;
    boolean isLoaded;
    boolean exportInBackground;
    int editPosition;
    int editType;
    final Handler uiHandler;
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The export item is enabled or disabled to match canExport each time the menu is
        // prepared.
        if (canExport) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_draft_save) {
            Logger.info("cxs", "CLICK_EDITOR_DRAFTSAVED");
        } else if (id == R.id.action_export) {
            Logger.logEvent("PPPPP", this, "action_export");
            // Playback is paused and the database saved before the export dialog opens, so the
            // dialog works on the saved state. Export quality defaults to 0 when no setting
            // exists.
            if (player != null && mediaDatabase != null && !isClickTooFast()) {
                if (player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
                Logger.logEvent("PPPPP", this, "CLICK_EDITOR_SCREEN_EXPORT");
                if (mediaDatabase.hasAudio()) {
                    Logger.logEvent("cxs", this, "EXPORT_HAD_AUDIO");
                }
                exportQuality = SettingsUtil.getExportQuality(appContext, 0);
                saveMediaDatabase();
                Logger.info("PPPPP", "REWARDED_VIDEO_ADS_TAG TEST");
                showExportDialog(1, null);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void refreshFilterSelection(int type) {
        // Falls back to the database's current clip and caches it in currentClip, so later calls
        // reuse that clip; with neither available nothing is selected.
        if ((currentClip == null) && ((currentClip = this.mediaDatabase
                .getCurrentClip()) == null)) {
            return;
        }
        if (this.bottomList.getVisibility() == 0) {
            System.out.println("filterId===>"
                    + this.currentClip.fxFilterEntity.filterId + "---"
                    + this.currentClip.fxFilterEntity.index);
            // getVisibility() returning 0 means View.VISIBLE, so the filter highlight is only
            // synced while the filter list is on screen.
            this.bottomListAdapter
                    .setSelection(this.currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Decoded at most once and kept in a static field. Returns null while transparency is off and
     * nothing has been cached.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.useTransparency && cachedBitmap == null) {
            cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.video_transparency);
        }
        return cachedBitmap;
    }

    /**
     * isPlaying is the player's current state. true pauses through startPlayback(), which pauses
     * both video and sound despite its name; false starts playback. Nothing happens while
     * playbackLocked is set or the player or controller is missing.
     */
    public void togglePlayback(boolean isPlaying, boolean fromMenu) {
        Logger.info("VIDEOSHOW", "$$$ click play/pause button");
        if (player != null && previewController != null && !playbackLocked) {
            if (isPlaying) {
                playButton.setVisibility(View.VISIBLE);
                startPlayback();
            } else {
                playButton.setVisibility(View.GONE);
                player.play();
                // the sound start is skipped once after it was requested
                if (skipSoundOnce) {
                    skipSoundOnce = false;
                    soundSkipped = true;
                } else {
                    player.playSound();
                }
                // Clears any pending index so playback starts from the current position.
                if (player.getPendingIndex() != -1) {
                    player.setPendingIndex(-1);
                }
                // totalDuration is fetched lazily, only while it is still zero or negative.
                if (totalDuration <= 0.0F) {
                    totalDuration = previewController.getFxData().getTotalDuration();
                }
                // Services resume only if more than 0.1 s remains. For example, with a total of
                // 10.0 a current time of 9.95 leaves them paused.
                if (player.getCurrentTime() < totalDuration - 0.1F) {
                    resumeServices();
                }
            }
        }
    }

    /**
     * Parallel arrays: the icon at index i belongs to the label at index i.
     */
    public static int[] iconResIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int[] labelResIds = {
            R.string.music_preload_loacal,
            R.string.effectnone};


    /**
     * Hides every panel first, then shows at most one. When autoScroll is false, adapters are
     * still created and selections set, but the panel stays hidden.
     */
    private void selectTab(int index, boolean autoScroll) {
        final int TAB_BOX_KEY = 8;

        Log.e("PPPPP", "selectTab():type:" + index + ",isVisible:" + autoScroll);
        this.currentTabType = index;
        themeList.setVisibility(View.GONE);
        bottomList.setVisibility(View.GONE);
        clipListView.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        boxPanel.setVisibility(View.GONE);

        // The music panel only opens when requested. It shows just the first sound in the list;
        // any other tab passes null to showSoundEntity.
        if (index == 2 && autoScroll) {
            JSONObject musicData = new JSONObject();
            musicLayout.setVisibility(View.VISIBLE);
            if (mediaDatabase == null || mediaDatabase.getSoundList() == null
                    || mediaDatabase.getSoundList().size() <= 0) {

                addMusicLayout.setVisibility(View.VISIBLE);
                soundInfoLayout.setVisibility(View.GONE);
                soundDurationText.setVisibility(View.GONE);
                soundEditLayout.setVisibility(View.GONE);

                showSoundEntity((SoundEntity) null);
            } else {
                addMusicLayout.setVisibility(View.GONE);
                soundInfoLayout.setVisibility(View.VISIBLE);
                soundDurationText.setVisibility(View.VISIBLE);
                soundEditLayout.setVisibility(View.VISIBLE);

                SoundEntity soundEntity = (SoundEntity) mediaDatabase.getSoundList().get(0);
                soundNameText.setText(soundEntity.name);

                soundDurationText.setText(
                        SystemUtility.getTimeMinSecFormt(soundEntity.duration));

                showSoundEntity(soundEntity);
            }
        } else {
            showSoundEntity((SoundEntity) null);
        }

        switch (index) {
            case 0: // theme panel
                if (themeAdapter == null) {
                    hasU3dEffectTheme();
                    themeAdapter = new EffectListAdapter(appContext,
                            buildTabItems(0), true, index);
                    themeAdapter.setHighlightMode(exportInBackground);
                    themeList.setAdapter(themeAdapter);
                }
                if (autoScroll) {
                    themeList.setVisibility(View.VISIBLE);
                }

                if (this.mediaDatabase.getFxThemeU3DEntity()
                        != null) {
                    int fxThemeId =
                            this.mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    // A positive U3D theme id selects by id. Otherwise position 1, the default
                    // theme, is highlighted.
                    if (fxThemeId > 0) {
                        themeAdapter
                                .setSelectionById(fxThemeId);
                    } else {
                        themeAdapter
                                .setSelection(1);
                    }
                } else if (this.mediaDatabase.getTitleEntity()
                        != null
                        && this.mediaDatabase.getTitleEntity()
                        .fxThemeId == 1) {
                    themeAdapter
                            .setSelectionById(1);
                } else {
                    themeAdapter
                            .setSelection(1);
                }

                break;

            case 1: // filter panel
                if (bottomListAdapter == null) {
                    bottomListAdapter = new EffectListAdapter(
                            appContext, buildTabItems(1), false, index);
                    bottomList.setAdapter(bottomListAdapter);
                }
                if (autoScroll) {
                    MediaClip mediaClipEntity =
                            mediaDatabase.getClip(0);
                    int newID = -1;
                    if (mediaClipEntity != null
                            && mediaClipEntity.fxFilterEntity != null) {
                        // A positive filterId is mapped to its list position via getFilterInfo(id,
                        // 0). Otherwise the stored index is used. Selection is -1 when clip 0 or
                        // its filter is missing.
                        if (mediaClipEntity.fxFilterEntity.filterId > 0) {
                            newID = FxResources
                                    .getFilterInfo
                                            (
                                                    mediaClipEntity
                                                            .fxFilterEntity.filterId,
                                                    0
                                            ).intValue();
                        } else {
                            newID = mediaClipEntity.fxFilterEntity.index;
                        }
                    }
                    bottomListAdapter.setSelection(newID);
                    bottomList.setVisibility(View.VISIBLE);
                }
                break;

            case 3: // toolbox panel
                if (mediaAdapter == null) {
                    mediaAdapter = new ToolboxSelector(appContext, buildTabItems(3),
                            clickListener, itemTouchListener);
                    mediaAdapter.setShowSelection(false);
                    advanceList.setAdapter(mediaAdapter);
                }
                if (autoScroll) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;

            // TAB_BOX_KEY is 8, so the box panel is reached with index 8, not 4.
            case TAB_BOX_KEY: // box panel
                if (autoScroll) {
                    boxPanel.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }


    private View.OnClickListener clickListener;
    private View.OnTouchListener itemTouchListener;
    private ToolboxSelector mediaAdapter;

    private LinearLayout boxPanel;
    private HorizontalListView advanceList;

    /**
     * These event types must match the cases handled in EditorEventListener. Each type rebuilds
     * the theme list.
     */
    private void registerEventListeners() {
        EventBus.getInstance().register(Integer.valueOf(6), playbackListener);
        EventBus.getInstance().register(Integer.valueOf(7), playbackListener);
        EventBus.getInstance().register(Integer.valueOf(8), playbackListener);
        EventBus.getInstance().register(Integer.valueOf(9), playbackListener);
    }

    private void refreshThemeAdapter() {
        Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + this.themeAdapter);
        // Does nothing until the theme tab has been opened once and its adapter exists.
        if (this.themeAdapter != null) {
            this.themeAdapter.setItems(buildTabItems(0));
            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                this.themeAdapter.setSelectionById(this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (this.mediaDatabase.getTitleEntity() != null && this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
                this.themeAdapter.setSelectionById(1);
            } else {
                this.themeAdapter.setSelection(1);
            }
        }
    }

    /**
     * Builds the item list for a tab. Tab 0 returns its own list early; the other tabs pair
     * iconArray and labelArray by index, so both arrays must be the same length.
     */
    private List<MaterialItem> buildTabItems(int tabType) {
        List<MaterialItem> itemList = new ArrayList<>();
        int[] iconArray = null;
        int[] labelArray = null;

        switch (tabType) {
            case 0: {
                // Theme list order: the "more" entry (id -2) at position 0, then the default theme
                // at position 1, then entries from the saved JSON list in JSON order, then the
                // local theme with id 1, then stored materials the JSON did not list. The
                // setSelection(1) calls depend on the default theme staying at position 1.
                MaterialItem downloadItem = new MaterialItem();
                downloadItem.iconRes = R.drawable.ic_theme_download;
                downloadItem.name = getResources().getString(R.string.editor_theme_more);
                downloadItem.id = -2;
                itemList.add(downloadItem);
                MaterialItem defaultItem = new MaterialItem();
                defaultItem.iconRes = FxResources.getThemeInfo(0, 1);
                defaultItem.name = getResources().getString(FxResources.getThemeInfo(0, 2).intValue());
                itemList.add(defaultItem);
                List<MaterialItem> tempList = new ArrayList<>();
                List<MaterialItem2> databaseList = VideoEditorApplication.getInstance().getDataManager().materialDao.getMaterialsByType(5);

                Map<Integer, MaterialItem> tempMap = new HashMap<>();
                ArrayList<MaterialItem2> newlyDownloadedList = new ArrayList<>();

                int size = databaseList.size();
                if (size > 0) {
                    for (MaterialItem2 item : databaseList) {
                        MaterialItem themeItem = new MaterialItem();
                        themeItem.id = item.getId();
                        themeItem.musicId = item.getMusicId();
                        themeItem.iconRes = 0;

                        // the icon path is a folder and must end with a separator
                        themeItem.iconPath = item.getSavePath();
                        if (!themeItem.iconPath.endsWith(File.separator)) {
                            themeItem.iconPath = themeItem.iconPath + File.separator;
                        }

                        themeItem.name = item.getName();
                        themeItem.verCode = item.getVerCode();
                        tempList.add(themeItem);
                        tempMap.put(themeItem.id, themeItem);
                        Logger.debug("DownMaterial", "material: " + item.getName() + " | inf.verCode: " + themeItem.verCode);
                    }

                }

                String jsonData = SettingsUtil.getThemeListJson(appContext);
                Map<Integer, Integer> localMap = new HashMap<>();

                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            int id = obj.getInt("id");

                            MaterialItem item = null;
                            // A material already in the database is reused, so it keeps its
                            // save-path icon rather than the JSON icon. JSON-only entries are
                            // marked source 1.
                            if (tempMap.containsKey(id)) {
                                item = tempMap.get(id);
                            } else {
                                item = new MaterialItem();
                                item.id = id;
                                item.musicId = obj.getInt("music_id");
                                item.iconRes = 0;
                                item.iconPath = obj.getString("material_icon");
                                item.name = obj.getString("material_name");
                                item.verCode = obj.getInt("ver_code");
                                item.source = 1;
                            }

                            // Entries marked source 1 are collected and handed to syncMaterials
                            // once the list is built.
                            if (item.source == 1) {
                                MaterialItem2 newItem = new MaterialItem2();
                                newItem.setId(item.id);
                                newItem.setName(item.name);
                                newItem.setIconPath(item.iconPath);
                                newItem.setType(5);
                                newItem.setMusicId(item.musicId);
                                newlyDownloadedList.add(newItem);
                                item.setMaterial(newItem);
                            }

                            itemList.add(item);
                            // Records ids placed by the JSON list so the database loop below does
                            // not add them a second time.
                            localMap.put(item.id, item.id);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                MaterialItem localThemeItem = new MaterialItem();
                localThemeItem.id = 1;
                localThemeItem.iconRes = FxResources.getThemeInfo(1, 1);
                localThemeItem.name = getResources().getString(FxResources.getThemeInfo(1, 2).intValue());
                localThemeItem.source = 0;
                itemList.add(localThemeItem);
                if (size > 0) {
                    for (MaterialItem item : tempList) {
                        if (!localMap.containsKey(item.id)) {
                            itemList.add(item);
                        }
                    }
                    tempList.clear();
                }
                MaterialDownloadManager.syncMaterials(appContext, newlyDownloadedList);
                return itemList;
            }

            case 1:
                // The filter list has a fixed 31 entries. Position k holds the filter whose id is
                // getFilterId(k).
                iconArray = new int[31];
                labelArray = new int[31];
                for (int k = 0; k < iconArray.length; k++) {
                    int effectId = FxResources.getFilterId(k);

                    iconArray[k] = FxResources.getFilterInfo(effectId, 1);
                    labelArray[k] = FxResources.getFilterInfo(effectId, 2);
                }
                break;
            case 2:
                iconArray = iconResIds;
                labelArray = labelResIds;
                break;
            case 3:
                // The "SLOWMOTIONTYPE" edit mode gets the shorter toolbox menu; every other mode
                // gets the full one.
                if (editMode.equals("SLOWMOTIONTYPE")) {
                    iconArray = menuIconsShort;
                    labelArray = menuLabelsShort;
                } else {
                    iconArray = menuIconsFull;
                    labelArray = menuLabelsAll;
                }
                break;
            default:
                break;
        }
        for (int m = 0; m < iconArray.length; m++) {
            MaterialItem item = new MaterialItem();
            item.iconRes = iconArray[m];
            item.name = getResources().getString(labelArray[m]);
            itemList.add(item);
        }
        return itemList;
    }

    private void startPlayback() {
        player.pause();
        player.pauseSound();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    private void updateMuteState(boolean selected, boolean save) {
        // Does nothing unless the sound tool is enabled. The button state and the optional save
        // happen only then.
        if (VideoEditorApplication.soundToolEnabled) {
            mediaDatabase.getCurrentClip();
            if (selected) {
                muteButton.setSelected(true);
            } else {
                muteButton.setSelected(false);
            }
            if (save) {
                saveMediaDatabase();
            }
        }
    }

    /**
     * Requires at least one clip, because clip 0 is read directly.
     */
    private void startVideoExport() {
        Logger.info("PPPPP", "entryVideoExport 000");

        Tools.onExportStart();

        if (mediaDatabase.isVideosMute) {
            Logger.info("PPPPP", "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            Logger.info("PPPPP", "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }

        // Export continues only when a convert type is set, or when clip 0 has a nonzero
        // ffVideoRate or is reversed. Every other case just shows the export_info toast.
        if ((mediaDatabase.getConvertType() != -1)
                || (((MediaClip) mediaDatabase.getClipArray().get(0)).ffVideoRate != 0)
                || (((MediaClip) mediaDatabase.getClipArray().get(0)).isVideoReverse)) {
            // Closes an open ShareActivity before starting a new export.
            if (ShareActivity.instance != null && !ShareActivity.instance.isClosed) {
                ShareActivity.instance
                        .finish();
            }
            Logger.info("PPPPP", "entryVideoExport 111 skip fast export");

            EditorState.setState(4);

            // oversize video check
            ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
            int clipTotal = mediaClips.size();
            boolean isOverSize = false;
            for (int i = 0; i < clipTotal; i++) {
                MediaClip mediaClipEntity = mediaClips.get(i);
                // Only video clips are checked. The pixel count is compared with maxWidth *
                // maxHeight, so rotation does not matter. For example, 3840*2160 = 8,294,400
                // exceeds a 1920*1080 limit of 2,073,600. The loop stops at the first oversize
                // clip.
                if (mediaClipEntity.mediaType == VideoEditData.VIDEO_TYPE) {
                    int videoPixels =
                            mediaClipEntity.getHeightReal()
                                    * mediaClipEntity.getWidthReal();

                    if (videoPixels > FxConfig.maxHeight * FxConfig.maxWidth) {
                        isOverSize = true;
                        HashMap<String, String> mobclickAgentMap =
                                new HashMap<String, String>();
                        mobclickAgentMap.put("videowh", mediaClipEntity.getWidthReal() + "*" + mediaClipEntity.getHeightReal());
                        mobclickAgentMap.put("rotation", "" + mediaClipEntity.getVideoRotation());

                        mobclickAgentMap.put("maxwh", FxConfig.maxWidth + "*" + FxConfig.maxHeight);

                        mobclickAgentMap.put("appver", DeviceInfo.getAppVersion(appContext));
                        mobclickAgentMap.put("os:", DeviceInfo.getOsVersion());
                        mobclickAgentMap.put("cpuname", DeviceInfo.getCpuName());
                        mobclickAgentMap.put("model", DeviceInfo.getModel());
                        mobclickAgentMap.put("androidid", DeviceInfo.getAndroidId(appContext));
                        break;
                    }
                }
            }

            // An oversize clip blocks the export with a toast. Otherwise the quality is applied
            // and message 20 is posted to uiHandler.
            if (isOverSize) {
                ToastUtil.showToast(getResources().getString(R.string.too_big_video), -1, 1);
            } else {
                PlayerEngine.setExportQuality(exportQuality);
                Logger.info("PPPPP", "showExportDialog---33333");

                Message message2 = new Message();
                message2.what = 20;
                uiHandler.sendMessage(message2);
            }
        } else {
            ToastUtil.showToast(getResources().getString(R.string.export_info), -1, 1);
        }
    }

    public static void handleExportResult(Context context, int result, int type) {
        // The export flag is set only when type is 1.
        VideoEditorApplication.setExportFlag(type == 1);

        VideoEditorApplication.getInstance().onExportFinished();

        ToastUtil.showToast(result, -1, 6000);
    }


    @Override
    public void onBackPressed() {

        if (VideoEditorApplication.getInstance().exportSession != null) {
            GalleryVaultHelper.report(this,
                    null, 0, "video export cancel");
            this.finish();
            GalleryVaultHelper.clear(appContext);
            return;
        } else if (this.editorToolbar != null && this.editorToolbar.isShowing() && this.editorToolbar.isExpanded()) {
            this.editorToolbar.collapse();
            // After collapsing, the selection moves from the first radio to edit, from edit to
            // setting, and from the fourth radio to theme. Any other state only collapses.
            if (this.radioFirst.isChecked()) {
                this.toolboxGroup.check(R.id.toolbox_edit);
                return;
            } else if (this.editRadio.isChecked()) {
                this.toolboxGroup.check(R.id.toolbox_setting);
                return;
            } else if (this.radioFourth.isChecked()) {
                this.toolboxGroup.check(R.id.toolbox_theme);
                return;
            } else {
                return;
            }
        } else if (this.editorToolbar != null && this.editorToolbar.isShowing()) {
            remove(null);
            return;
        } else if (!this.isFinishing()) {
            // The draft is saved on a background thread so going back does not wait for disk I/O.
            new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftManager().saveDraft(EditorActivity.this.mediaDatabase, true);
                }
            }.start();

            // loadTypeFlag is raised only for a non-null load type other than "image/video".
            if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")) {
                MainActivity.loadTypeFlag = true;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, EditorChooseActivityTab.class);

            bundle.putSerializable("serializableImgData", this.mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            // momentType is true in square mode or when videoMode is 1.
            intent.putExtra("momentType", this.mediaDatabase.squareModeEnabled || this.mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_video");
            intent.putExtras(bundle);

            // Request code 4 identifies this chooser round trip when its result comes back.
            this.startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns false so touches are never consumed here and still reach the touched view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


}
