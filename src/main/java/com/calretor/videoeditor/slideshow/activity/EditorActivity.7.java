package com.calretor.videoeditor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.adapter.ToolboxSelector;
import com.calretor.videoeditor.event.PlaybackEvent;
import com.calretor.videoeditor.event.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import hl.productor.player.PlayerEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener
        , SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {


    
    /**
     * This is the Context for every Intent built when a tool is picked, so it must be assigned
     * before the toolbox takes clicks. Because it is static, it outlives this instance.
     */
    public static Context appContext;

    /**
     * Sent as load_type, and only to the EditorClipActivity launches.
     */
    private String loadType;

    
    /**
     * This field is static, so its value is shared by all instances. Every tool that opens an
     * editing screen sets it to false, while settings and music leave it alone.
     */
    public static boolean allowDefaultSound = true;
    
    private MediaDatabase mediaDatabase;


    
    private EditorController previewController;


    private ToolboxSelector mediaAdapter;
    private PlayerEngine player;

    private String editMode;
    private MediaClip currentClip;
    private final String logTag;
    /**
     * Set to true by every tool that opens an editing screen. Speed and reverse also set it when
     * the clip is then rejected.
     */
    private boolean hasChanges;

    /**
     * Passed with glHeight as glWidthEditor and glHeightEditor to every editing screen.
     */
    int glWidth;
    int glHeight;


    /**
     * While true, handleToolSelection swallows clicks until clickCount passes 2.
     */
    private boolean clickLocked;
    private int clickCount;
    /**
     * Runs the toolbox tool at position in the layout chosen by editMode. parent and id are not
     * read.
     */
    private void handleToolSelection(AdapterView<?> parent, final View view, final int position, long id) {
        // Every launch below reads the render time from player and the clip index from
        // previewController, so no tool runs until both exist.
        if (player == null || previewController == null) {
            return;
        }
        // While locked, swallow a few clicks before unlocking again
        if (clickLocked) {
            // With clickCount at 0 when the lock starts, clicks 1 to 3 only raise the count. Click
            // 4 clears the lock as the count goes from 3 to 4, yet it is still swallowed, and
            // click 5 runs normally. Clicks that arrive while player or previewController is null
            // return above and are never counted.
            if (clickCount > 2) {
                clickLocked = false;
            }
            clickCount++;
            return;
        }
        // A handled click resets the counter, so the next lock starts counting from 0 again.
        clickCount = 0;
        // The highlight moves before the switch. It therefore changes even when the chosen case
        // opens nothing, such as an unhandled position or a clip rejected for speed or reverse.
        mediaAdapter.setSelectedPosition(position);
        try {
            JSONObject jsonObject = new JSONObject();
            // editMode picks between two toolbox layouts that map positions to different tools.
            // For example, position 2 is speed here but zoom in the other layout, and position 8
            // has no case here, so it falls to default. editMode must be non-null before any
            // click, or equals throws.
            if (editMode.equals("SLOWMOTIONTYPE")) {
                switch (position) {
                    case 0:
                        // Position 0 in either layout opens the settings dialog without marking
                        // changes or clearing allowDefaultSound.
                        showVideoSettingsDialog();
                        break;

                    case 1: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole MediaDatabase goes under serializableImgData and is merged
                        // into the intent by putExtras below, so MediaDatabase must remain
                        // Serializable.
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once, so editorRenderTime and editorClipIndex
                        // describe the same moment of playback.
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        // clip_edit_type is the only extra that differs between the
                        // EditorClipActivity launches. The values passed are TIME, SPEED, REVERSE,
                        // ZOOM and ROTATE, and each appears in both layouts.
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        // Request code 10 is shared by the EditorClipActivity, filter and
                        // transition screens. The text, sticker and voice screens use 2.
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 2: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        // Clips with mediaType 1 get the picture tip toast and open nothing.
                        // hasChanges and allowDefaultSound are already set by this point, so they
                        // stay changed even when the toast is shown. getCurrentClip must return a
                        // non-null clip here.
                        if (currentClip.mediaType == 1) {
                            ToastUtil.showToast(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 3: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ToastUtil.showToast(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 11");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 4: {
                        // Music only opens a popup. The chosen item is handled by this activity's
                        // onMenuItemClick, and hasChanges and allowDefaultSound are left
                        // unchanged.
                        jsonObject.put("功能", "配乐");
                        PopupMenu pop = new PopupMenu(this, view);
                        pop.getMenuInflater().inflate(com.calretor.videoeditor.R.menu.music_menu, pop.getMenu());
                        pop.setOnMenuItemClickListener(this);
                        pop.show();
                        break;
                    }

                    case 5: {
                        jsonObject.put("功能", "字幕");
                        Logger.trackEvent("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        Logger.debug("cxs", "toolbox_text");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        break;
                    }

                    case 6: {
                        jsonObject.put("功能", "片段编辑");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 7: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 9: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigFilterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 10: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTransActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 11: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Logger.debug("EditorActivity", "entry record activity");
                        Intent intent = new Intent(appContext, ConfigVoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        // The voice screen is started with both music set levels at 50.
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        if (player != null) {
                            // The playback state is set only after the voice screen has been
                            // requested.
                            player.setPlaybackState(1);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                switch (position) {
                    case 0: {
                        Bundle eventBundle = new Bundle();
                        // Only the layout that is not SLOWMOTIONTYPE logs Firebase events. Each
                        // event carries an empty bundle, so the event name alone tells the tools
                        // apart.
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_RESOLUTION", eventBundle);
                        showVideoSettingsDialog();
                        break;
                    }

                    case 1: {
                        hasChanges = true;
                        allowDefaultSound = false;
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_DURATION", eventBundle);
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_CONFIG_VOICE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "TIME");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 2: {
                        jsonObject.put("功能", "片段编辑");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ZOOM", eventBundle);
                        Log.e("PPPPP", "Jump to EditorClipActivity 222");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ZOOM");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 3: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_ROTATE", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Log.e("PPPPP", "Jump to EditorClipActivity ADVANCELIST_EDITOR_NEW_ROTATE");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "ROTATE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 4: {
                        PopupMenu popupMenu = new PopupMenu(this, view);
                        popupMenu.getMenuInflater().inflate(com.calretor.videoeditor.R.menu.music_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(this);
                        popupMenu.show();
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_MUSIC", eventBundle);
                        break;
                    }

                    case 5: {
                        jsonObject.put("功能", "字幕");
                        Logger.trackEvent("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
                        Logger.debug("cxs", "toolbox_text");
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_SUBTITLE", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        break;
                    }

                    case 6: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_PIP", eventBundle);
                        jsonObject.put("功能", "表情");
                        hasChanges = true;
                        allowDefaultSound = false;
                        Logger.debug("cxs", "toolbox_sticker");
                        Intent intent = new Intent(appContext, ConfigStickerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        break;
                    }

                    case 7: {
                        hasChanges = true;
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_FILTER", eventBundle);
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigFilterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 8: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_TRANSITION", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Intent intent = new Intent(appContext, ConfigTransActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 9: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_VIDEOSPEED", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ToastUtil.showToast(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity speed");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "SPEED");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 10: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_REVERSE", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        currentClip = mediaDatabase.getCurrentClip();
                        if (currentClip.mediaType == 1) {
                            ToastUtil.showToast(com.calretor.videoeditor.R.string.editor_clip_ff_cannot_support_picture_tip);
                            break;
                        }
                        Log.e("PPPPP", "Jump to EditorClipActivity reverse 22");
                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("clip_edit_type", "REVERSE");
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    }

                    case 11: {
                        Bundle eventBundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("EDITOR_AUDIORECORD", eventBundle);
                        hasChanges = true;
                        allowDefaultSound = false;
                        Logger.debug("EditorActivity", "entry record activity");
                        Intent intent = new Intent(appContext, ConfigVoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("musicset_video", 50);
                        intent.putExtra("musicset_voice", 50);
                        float editorRenderTime = player.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex", previewController.getClipIndexAt(editorRenderTime));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        if (player != null) {
                            player.setPlaybackState(1);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A non-static inner class, so it can call refreshThemeAdapter on the enclosing activity.
     * Event types outside 6 to 9 are ignored.
     */
    private class EditorEventListener implements PlaybackEventListener {

        /**
         * Refreshes the theme adapter for event types 6 to 9.
         */
        @Override
        public void onEvent(PlaybackEvent event) {
            switch (event.getType()) {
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

}
