package com.calretor.videoeditor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.calretor.videoeditor.entity.BackgroundTheme;
import com.calretor.videoeditor.entity.U3dThemeEffect;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;
import com.calretor.videoeditor.theme.ThemeTitleUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.view.toolbox.ToolboxPanel;
import hl.productor.player.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * iconResIds and labelResIds are parallel: the same index gives an icon and its label.
     */
    public static int[] iconResIds = { com.calretor.videoeditor.R.drawable.icon_music_local,
			com.calretor.videoeditor.R.drawable.icon_effect_none };
	public static int[] labelResIds = { com.calretor.videoeditor.R.string.music_preload_loacal,
			com.calretor.videoeditor.R.string.effectnone };
    /**
     * These statics are shared by every instance and are reset to 0 whenever the video mode or
     * background changes.
     */
    public static int defaultMode = 0;
	public static int exportMode = 0;
    public static Context appContext = null;
    public static int screenWidth;
	private LinearLayout textLayout;
	private LinearLayout musicLayout2;
	private LinearLayout rotateLayout;
	private ToolboxPanel editorToolbar;
	private BackgroundTheme projectHelper;
	private PlayerEngine player;
	private MediaDatabase mediaDatabase;
	private final String logTag;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	private int pendingVideoMode;
	private float pendingStartTime;
	private float pendingEndTime;
	private LinearLayout durationLayout;
	boolean isActive;
	int selectedIndex;
	final Handler handler;

	boolean isReady = false;
	private boolean clipsChanged;
	private boolean themeTitleChanged;
	boolean videoSettingsChanged = false;

	private void showVideoSettingsDialog() {
		final Dialog dialog = DialogUtils.showResolutionSettingDialog(appContext);
		rotateLayout = (LinearLayout) dialog.findViewById(com.calretor.videoeditor.R.id.ll_settings_wide_mode);
		musicLayout2 = (LinearLayout) dialog.findViewById(com.calretor.videoeditor.R.id.ll_settings_square_mode);
		textLayout = (LinearLayout) dialog.findViewById(com.calretor.videoeditor.R.id.ll_settings_vertical_mode);
		final ImageView squareModeIcon = (ImageView) dialog.findViewById(com.calretor.videoeditor.R.id.iv_settings_square_mode);
		final TextView squareModeText = (TextView) dialog.findViewById(com.calretor.videoeditor.R.id.tv_settings_square_mode);
		final ImageView verticalModeIcon = (ImageView) dialog.findViewById(com.calretor.videoeditor.R.id.iv_settings_vertical_mode);
		final TextView verticalModeText = (TextView) dialog.findViewById(com.calretor.videoeditor.R.id.tv_settings_vertical_mode);
		Button okButton = (Button) dialog.findViewById(com.calretor.videoeditor.R.id.bt_dialog_ok);
		// Only the order of exportMode and defaultMode matters here: equal preselects the square
		// row (musicLayout2), greater preselects the vertical row (textLayout), and less
		// preselects the wide row (rotateLayout).
		if(exportMode == defaultMode){
			musicLayout2.setSelected(true);
		}else if(exportMode >defaultMode){
			textLayout.setSelected(true);
		}else if(exportMode < defaultMode){
			rotateLayout.setSelected(true);
		}
		int videoMode = (Integer) mediaDatabase.getClipType()[0];
		// The theme checks apply only when fxThemeId is above 1.
		if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId >1 && !mediaDatabase.getIsThemeSupportSize(3)){
			// the theme supports only the wide mode
			rotateLayout.setSelected(true);
			musicLayout2.setEnabled(false);
			squareModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_squaremode_unable);
			squareModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
			textLayout.setEnabled(false);
			verticalModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
		}else if(videoMode!=2){
			verticalModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
			textLayout.setEnabled(false);
		}else if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId >1 && mediaDatabase.getIsThemeSupportSize(3)){
			verticalModeIcon.setImageResource(com.calretor.videoeditor.R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(
					com.calretor.videoeditor.R.color.unable_gray));
			textLayout.setEnabled(false);
		}
		// Reset on each opening, so pressing OK without tapping a row changes no mode, though the
		// database is still saved.
		pendingVideoMode = -1;
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View ownView) {
				switch (ownView.getId()) {
					case com.calretor.videoeditor.R.id.ll_settings_wide_mode:
						pendingVideoMode = 0;
						rotateLayout.setSelected(true);
						musicLayout2.setSelected(false);
						textLayout.setSelected(false);
						break;
					case com.calretor.videoeditor.R.id.ll_settings_square_mode:
						pendingVideoMode = 1;
						rotateLayout.setSelected(false);
						musicLayout2.setSelected(true);
						textLayout.setSelected(false);
						break;
					case com.calretor.videoeditor.R.id.ll_settings_vertical_mode:
						pendingVideoMode = 2;
						rotateLayout.setSelected(false);
						musicLayout2.setSelected(false);
						textLayout.setSelected(true);
						break;
					case com.calretor.videoeditor.R.id.bt_dialog_ok:
						dialog.dismiss();
						switch (pendingVideoMode) {
							case 0:
								// Each case resets only when the mode really changes, so
								// confirming the current mode keeps the current clip and the
								// playback position.
								if (mediaDatabase.videoMode != 0) {
									Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
									mediaDatabase.videoMode = 0;
									resetVideoMode();
								}
								break;
							case 1:
								if (mediaDatabase.videoMode != 1) {
									Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
									mediaDatabase.videoMode = 1;
									resetVideoMode();
								}
								break;
							case 2:
								if (mediaDatabase.videoMode != 2) {
									Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
									mediaDatabase.videoMode = 2;
									resetVideoMode();
								}
								break;
						}
					// Runs on every OK, whether or not a mode was changed.
					saveMediaDatabase();
					break;
				}
			}
		};
		rotateLayout.setOnClickListener(clickListener);
		musicLayout2.setOnClickListener(clickListener);
		textLayout.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		dialog.show();
	}
    
    /**
     * Zeroing both statics makes them equal, so the next settings dialog preselects the square
     * row.
     */
    private void resetVideoMode(){
    	defaultMode = 0;
    	exportMode = 0;
    	videoSettingsChanged = true;
    	this.clipsChanged = true;
    	mediaDatabase.setCurrentClip(0);
		FxConfig.needRefresh = true;

    }

	private void applyBackgroundColor() {
		defaultMode = 0;
		exportMode = 0;
		videoSettingsChanged = true;
		clipsChanged = true;
		mediaDatabase.background_color = FxConfig.backgroundMode;
		mediaDatabase.setCurrentClip(0);
		if(FxConfig.backgroundMode==1){
			FxConfig.backgroundColor = -1;//0xffffffff;
		}else if(FxConfig.backgroundMode==2){
			FxConfig.backgroundColor = -16777216;//0xff000000;
		}else if(FxConfig.backgroundMode==3){
			FxConfig.backgroundColor = -16777216;//0xff000000;
			
		}else{
			// Any mode other than 1, 2 or 3 takes its colour from projectHelper's colour resource.
			FxConfig.backgroundColor = getResources().getColor(projectHelper.colorResId);
		}
		FxConfig.needRefresh = true;

		
	}

	private void editThemeTitle() {
		// Nothing happens unless a player and a theme exist and at least one of pendingStartTime
		// or pendingEndTime is non-negative.
		if (player != null && mediaDatabase.getFxThemeU3DEntity() != null && (pendingStartTime >= 0.0F || pendingEndTime >= 0.0F)) {
			if (player.isPlaying()) {
				pausePlayback();
			}
			U3dThemeEffect tailEffect = null;
			U3dThemeEffect titleEffect = null;
			// Type 3 is the title and type 4 the tail. If several effects share a type, the last
			// one wins.
			for (U3dThemeEffect effect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
				if (effect.type == 3) {
					titleEffect = effect;
					continue;
				}
				if (effect.type == 4) {
					tailEffect = effect;
				}
			}
			// Captured before the dialog opens, so a click compares the dialog's flags against the
			// state at opening time.
			final boolean oldStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
			final boolean oldEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
			final U3dThemeEffect startEffect = titleEffect;
			final U3dThemeEffect endEffect = tailEffect;
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// tag holds: title text, tail text, start flag, end flag
					Object[] tag = (Object[]) view.getTag();
					boolean flagChanged = false;
					boolean titleChanged = false;
					if (startEffect != null) {
						// tag[2] and tag[3] must be non-null Booleans, because unboxing null
						// throws. These entries are only read when the matching effect exists.
						boolean startFlag = (Boolean) tag[2];
						if (oldStartFlag != startFlag) {
							mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startFlag;
							flagChanged = true;
						}
						String title = tag[0].toString();
						// A null textTitle counts as changed, because equals on a non-null string
						// returns false for null.
						if (!title.equals(startEffect.textTitle)) {
							startEffect.textTitle = title;
							ThemeTitleUtil.saveThemeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath,
									startEffect);
							mediaDatabase.themeTitle = title;
							titleChanged = true;
						}
					}
					if (endEffect != null) {
						boolean endFlag = (Boolean) tag[3];
						if (oldEndFlag != endFlag) {
							mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endFlag;
							flagChanged = true;
						}
						String tail = tag[1].toString();
						if (!tail.equals(endEffect.textTitle)) {
							endEffect.textTitle = tail;
							ThemeTitleUtil.saveThemeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath,
									endEffect);
							mediaDatabase.themeTail = tail;
							titleChanged = true;
						}
					}
					if (titleChanged || flagChanged) {
						// The theme clips are rebuilt only when a start or end flag changed.
						// Text-only edits just save the title.
						if (flagChanged) {
							mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(),
									titleChanged);
						}
						themeTitleChanged = true;
						// Rewinds to the first clip's trim start, so the edited title plays from
						// the beginning. This needs at least one clip at index 0.
						player.setRenderTime(0.0F);
						player.setSeekTime(mediaDatabase.getClip(0).getTrimStartTime());
						handler.sendEmptyMessage(47);
						Logger.debug("cxs", "THEME_TITLE_CHANGED");
					}
				}
			};
			// Null when there is no title effect or its textWhRatio is not positive. An effect
			// with a positive ratio but no text passes "" instead, so null and empty stay
			// distinct.
			String title = titleEffect != null && titleEffect.textWhRatio > 0.0F ? titleEffect.textTitle == null ? "" : titleEffect.textTitle : null;
			String tail = tailEffect != null && tailEffect.textWhRatio > 0.0F ? tailEffect.textTitle == null ? "" : tailEffect.textTitle : null;
			Logger.debug("cxs", "CLICK_THEME_TITLE");
			DialogUtils.showThemeTitleDialog(appContext, clickListener, null, title, tail, oldStartFlag, oldEndFlag);
		}
	}

	public void onPreviewStarted() {
	}

	public void onPreviewStopped() {
	}

	public void remove(View view) {
		if (editorToolbar != null) {
			editorToolbar.close();
		}
	}

	/**
	 * Shown only when the project has no video. If mediaDatabase is null, the visibility is left
	 * as it is.
	 */
	public void updateEmptyHint() {
		if (this.mediaDatabase != null) {
			if (this.mediaDatabase.hasVideo()) {
				durationLayout.setVisibility(View.GONE);
			} else {
				durationLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	private class EditorEventListener implements PlaybackEventListener {
		@Override
		public void onEvent(PlaybackEvent e) {
			// Only event types 6 to 9 refresh the theme adapter. Every other type is ignored.
			switch (e.getType()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshThemeAdapter();
				break;
			default:{
			}
			}
		}

	}
}
