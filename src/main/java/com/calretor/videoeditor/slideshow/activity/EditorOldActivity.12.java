package com.calretor.videoeditor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.BackgroundThemeAdapter;
import com.calretor.videoeditor.event.PlaybackEvent;
import com.calretor.videoeditor.event.PlaybackEventListener;
import com.calretor.videoeditor.helper.BackgroundTheme;
import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.view.HorizontalListView;
import com.calretor.videoeditor.view.guide.ToolboxPanel;
import com.calretor.videoeditor.view.guide.highlight.GuidanceHighlight;
import com.calretor.videoeditor.view.guide.panel.GuidancePanel;
import hl.productor.player.PlayerEngine;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorOldActivity extends BaseActivity implements android.view.View.OnTouchListener,
        android.widget.SeekBar.OnSeekBarChangeListener, com.calretor.videoeditor.materialdownload.MaterialDownloadListener
{

	/**
	 * These values are stored in mediaDatabase.videoMode and also used as selectedIndex in the
	 * resolution dialog, so 0, 1 and 2 must stay in step with both.
	 */
	private static final int WIDE_MODE = 0;
	private static final int SQAURE_MODE = 1;
	private static final int VERTICAL_MODE = 2;

	private RelativeLayout rootLayout;

	private LinearLayout durationSettingLayout;

	boolean needsReload;
	private boolean backgroundChanged;

	private LinearLayout drawPanel;
	private LinearLayout addClipPanel;
	private LinearLayout soundPanel;
	private RadioGroup toolboxGroup;
	private ImageView toolboxIcon;

	private RelativeLayout musicLayout;
	
	private ToolboxPanel dialogManager;

	private HorizontalListView clipListView;

	public static Context appContext;
	public static int editorMode;
	private boolean ignoreCheckChange;
	private Dialog colorDialog;
	private BackgroundTheme clipRenderer;
	 private RadioButton fullModeRadio;
	private RadioButton editButton;

	private RadioButton addMaterialRadio;
	private int selectedIndex;

	private BackgroundThemeAdapter backgroundAdapter;
	private RadioGroup colorRadioGroup;
	public static int canvasWidth = 0;
	public static int canvasHeight = 0;
	public static Intent launchIntent = null;
	int lastFocusedTab;
	private int currentPosition;

	private AudioClipService audioService;
	private PlayerEngine playerEngine;
	private MediaDatabase mediaDatabase;

	private boolean isPlayRequested;

	private boolean isReceiverRegistered;

	boolean hasSpecialU3dEffect;

	boolean pendingRefresh;

	/**
	 * Parallel to batchLabelResIds: the icon and the label at the same index belong together, so
	 * both arrays must keep the same length and order.
	 */
	public static int[] batchIconResIds = { R.drawable.icon_music_local, R.drawable.icon_effect_none };

	public static int[] batchLabelResIds = { R.string.music_preload_loacal, R.string.effectnone };

	
	
	private void showBackgroundColorDialog() {
		int colorMode = -1;
		// Maps the stored background type to the dialog's preset: 1 gives 1, 2 gives 2, and 3
		// (blur) gives 0 because rb_0 is the blur button. Any other value gives -1, so no preset
		// is passed.
		if (mediaDatabase.background_color == 1) {
			colorMode = 1;
		} else if (mediaDatabase.background_color == 2) {
			colorMode = 2;
		} else if (mediaDatabase.background_color == 3) {
			colorMode = 0;
		}
		VideoEditorApplication.getInstance().selectBackgroundTheme(mediaDatabase.background_color);
		backgroundAdapter = new BackgroundThemeAdapter(appContext, VideoEditorApplication.getInstance().getBackgroundThemes());
		colorDialog = DialogUtils.showBackgroundColorDialog(appContext, colorMode, backgroundAdapter,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						clipRenderer = (BackgroundTheme) VideoEditorApplication.getInstance().getBackgroundThemes().get(position);
						if (!clipRenderer.selected) {
							// Adapter position 0 selects theme index 4 and position 5 selects
							// index 9.
							VideoEditorApplication.getInstance().selectBackgroundTheme(position + 4); // 0-3作为虚拟渲染器保留
							backgroundAdapter.setData(VideoEditorApplication.getInstance().getBackgroundThemes());
							// The flag must be raised before clearCheck, or the group listener
							// would select theme 0 and undo the list choice just made.
							ignoreCheckChange = true;
							colorRadioGroup.clearCheck();
							ignoreCheckChange = false;
						}
					}
				}, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String checkId = v.getTag().toString();
						switch (Integer.valueOf(checkId)) {
						case R.id.rb_0: // 模糊
							if (hl.productor.fxlib.RenderConfig.backgroundType != 3) {
								Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
								SettingsUtil.setBackgroundType(appContext, 3);
								hl.productor.fxlib.RenderConfig.blurBackground = true;
								hl.productor.fxlib.RenderConfig.backgroundType = 3;
								applyBackgroundColor();
							}
							
							break;
						case R.id.rb_1: // 白色
							if (hl.productor.fxlib.RenderConfig.backgroundType != 1) {
								Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
								SettingsUtil.setBackgroundType(appContext, 1);
								hl.productor.fxlib.RenderConfig.blurBackground = false;
								hl.productor.fxlib.RenderConfig.backgroundType = 1;
								applyBackgroundColor();
							}
							
							break;
						case R.id.rb_2: // 黑色
							if (hl.productor.fxlib.RenderConfig.backgroundType != 2) {
								Logger.debug("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
								SettingsUtil.setBackgroundType(appContext, 2);
								hl.productor.fxlib.RenderConfig.blurBackground = false;
								hl.productor.fxlib.RenderConfig.backgroundType = 2;
								applyBackgroundColor();
							}
							
							break;
						default:
							// This branch is reached when the tapped button is not one of the
							// three presets. If no list item was tapped yet, it falls back to the
							// theme for the current background type, so clipRenderer is never null
							// below.
							if (clipRenderer == null) {
								clipRenderer = VideoEditorApplication.getInstance().getBackgroundTheme(hl.productor.fxlib.RenderConfig.backgroundType);
							}
							if (hl.productor.fxlib.RenderConfig.backgroundType != clipRenderer.colorType) {
								SettingsUtil.setBackgroundType(appContext, clipRenderer.colorType);
								hl.productor.fxlib.RenderConfig.blurBackground = false;
								hl.productor.fxlib.RenderConfig.backgroundType = clipRenderer.colorType;
								applyBackgroundColor();
							}
							
							break;
						}
						// Runs on every tap, even when the background type did not change.
						saveProject();
					}

				});
		// Both the item listener and the check listener use this field. They only fire after the
		// dialog is shown, so it is set in time.
		colorRadioGroup = (RadioGroup) colorDialog.findViewById(R.id.rg_group);
		colorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!ignoreCheckChange) { // 未忽略选择事件，自己clearcheck时忽略该事件
					VideoEditorApplication.getInstance().selectBackgroundTheme(0);
					backgroundAdapter.setData(VideoEditorApplication.getInstance().getBackgroundThemes());
				}

			}
		});
	}
	
	private void showResolutionDialog()
    {
       // 分辨率选择
       final Dialog dialog = DialogUtils.showResolutionSettingDialog(appContext);
       drawPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
       addClipPanel  = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
       soundPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
       ImageView squareModeIcon = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
       TextView squareModeText = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
       ImageView verticalModeIcon = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
       TextView verticalModeText = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);
       Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
       // Preselects the panel from the canvas aspect. A 0 x 0 canvas, as left by applyVideoMode or
       // applyBackgroundColor, counts as equal sides and marks the square panel.
       if (canvasHeight == canvasWidth) {
           addClipPanel.setSelected(true);
       }else if (canvasHeight > canvasWidth) {
           soundPanel.setSelected(true);
       } else if (canvasHeight < canvasWidth) {
           drawPanel.setSelected(true);
       }
       Object[] objects = mediaDatabase.getClipType();
       // Only clip type 2 allows vertical mode; any other type disables the vertical panel below.
       int type = (Integer) objects[0];
       // A theme with fxThemeId above 1 that does not support size 3 leaves only wide mode: wide
       // is selected and square and vertical are disabled.
       if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
           !mediaDatabase.getIsThemeSupportSize(3)) {//主题不支持竖屏，那么就只能用横屏
           drawPanel.setSelected(true);
           addClipPanel.setEnabled(false);
           squareModeIcon.setImageResource(R.drawable.resolution_btn_squaremode_unable);
           squareModeText.setTextColor(getResources().getColor(R.color.unable_gray));
           soundPanel.setEnabled(false);
           verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
           verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));

       } else if (type != 2) {
           verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
           verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
           soundPanel.setEnabled(false);
       } else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
               && mediaDatabase.getIsThemeSupportSize(3)) {//主题支持竖屏
           verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
           verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
           soundPanel.setEnabled(false);
       }
       // Reset on every opening. Pressing OK without tapping a panel hits the default case, so the
       // mode stays as it was but the project is still saved.
       selectedIndex = -1;
       View.OnClickListener listener = new View.OnClickListener() {

           @Override
           public void onClick(View v) {

               switch (v.getId()) {
                   case R.id.ll_settings_wide_mode:
                       selectedIndex = 0;
                       drawPanel.setSelected(true);
                       addClipPanel.setSelected(false);
                       soundPanel.setSelected(false);
                       break;
                   case R.id.ll_settings_square_mode:
                       selectedIndex = 1;
                       drawPanel.setSelected(false);
                       addClipPanel.setSelected(true);
                       soundPanel.setSelected(false);
                       break;
                   case R.id.ll_settings_vertical_mode:
                       selectedIndex = 2;
                       drawPanel.setSelected(false);
                       addClipPanel.setSelected(false);
                       soundPanel.setSelected(true);
                       break;
                   case R.id.bt_dialog_ok:
                       // The dialog closes before the mode is applied. An unchanged mode skips
                       // applyVideoMode.
                       dialog.dismiss();
                       switch (selectedIndex) {
                           case WIDE_MODE:// 0为全屏
                               if (mediaDatabase.videoMode != WIDE_MODE) {
                                   Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                   mediaDatabase.videoMode = WIDE_MODE;
                                   applyVideoMode();
                               }
                               break;
                           case SQAURE_MODE:// 1为正方形
                               if (mediaDatabase.videoMode != SQAURE_MODE) {
                                   Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                   mediaDatabase.videoMode = SQAURE_MODE;
                                   applyVideoMode();
                               }
                               break;
                           case VERTICAL_MODE:// 2为竖排全屏
                               if (mediaDatabase.videoMode != VERTICAL_MODE) {
                                   Logger.debug("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                                   mediaDatabase.videoMode = VERTICAL_MODE;
                                   applyVideoMode();
                               }
                               break;
                           default:
                               break;
                       }
                       saveProject();
                       break;
               }
           }
       };
       drawPanel.setOnClickListener(listener);
       addClipPanel.setOnClickListener(listener);
       soundPanel.setOnClickListener(listener);
       btOk.setOnClickListener(listener);
       dialog.show();
    }


	/**
	 * Every video-mode change goes through here. It clears the stored canvas size, raises the
	 * reload and background flags, moves back to clip 0 and marks the render config dirty.
	 */
	private void applyVideoMode() {
		canvasWidth = 0;
        canvasHeight = 0;
        needsReload = true;
        backgroundChanged = true;
        mediaDatabase.setCurrentClip(0);
        hl.productor.fxlib.RenderConfig.renderDirty = true;
	}
	
	private void applyBackgroundColor() {
		canvasWidth = 0;
        canvasHeight = 0;
        needsReload = true;
        backgroundChanged = true;
        // background_color is written before the colour lookup, so the project keeps the type even
        // when it is a theme colour.
        mediaDatabase.background_color = hl.productor.fxlib.RenderConfig.backgroundType;
	    mediaDatabase.setCurrentClip(0);
	    if (hl.productor.fxlib.RenderConfig.backgroundType == 1) {
	        hl.productor.fxlib.RenderConfig.backgroundColor = 0xFFFFFFFF;
	    } else if (hl.productor.fxlib.RenderConfig.backgroundType == 2) {
	        hl.productor.fxlib.RenderConfig.backgroundColor = 0xFF000000;
	    } else if (hl.productor.fxlib.RenderConfig.backgroundType == 3) {
	        // Blur (type 3) uses opaque black as its base colour.
	        hl.productor.fxlib.RenderConfig.backgroundColor = 0xFF000000;
	    } else {
	        // Types other than 1 to 3 read the colour from clipRenderer, so clipRenderer must be
	        // set before this call, as the default branch of the colour dialog ensures.
	        hl.productor.fxlib.RenderConfig.backgroundColor = getResources().getColor(clipRenderer.colorResId);
	    }
	    hl.productor.fxlib.RenderConfig.renderDirty = true;
	}

	/**
	 * 显示修改主题开头结尾文字
	 */
	private void showThemeTitleDialog() {
		// Nothing happens without a player or a theme, or when both drag start coordinates are
		// negative.
		if (playerEngine == null
				|| mediaDatabase.getFxThemeU3DEntity() == null
				|| (dragStartX < 0f && dragStartY < 0f)) {
			return;
		}
		if (playerEngine.isPlaying()) {
			startPlayback();
		}

		U3dThemeEffect startTitleEffect = null;
		U3dThemeEffect endTitleEffect = null;
		// Type 3 is the start title and type 4 the end title. If a type appears more than once,
		// the last one in the array wins.
		for (U3dThemeEffect u3dThemeEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
			if (u3dThemeEffect.type == 3) {
				startTitleEffect = u3dThemeEffect;
			} else if (u3dThemeEffect.type == 4) {
				endTitleEffect = u3dThemeEffect;
			}
		}
		// The flags are captured now so the confirm handler can tell whether the user changed
		// them.
		final boolean clipStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
		final boolean clipEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;

		final U3dThemeEffect finalStartTitleEffect = startTitleEffect;
		final U3dThemeEffect finalEndTitleEffect = endTitleEffect;
		View.OnClickListener confirmClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag layout: [0] start title, [1] end title, [2] start flag, [3] end flag. Each
				// pair is read only when the matching title effect exists.
				Object[] objects = (Object[])v.getTag();
				boolean effectChanged = false;
				boolean clipStartFlagChanged = false;
				
				if (finalStartTitleEffect != null) {
					boolean startFlag = (Boolean) objects[2];
					if (clipStartFlag != startFlag) {
						clipStartFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startFlag;
					}

					String title = objects[0].toString();
					if (!title.equals(finalStartTitleEffect.textTitle)) {
						effectChanged = true;
						finalStartTitleEffect.textTitle = title;
						com.calretor.videoeditor.theme.ThemeTitleUtil.updateTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalStartTitleEffect);
						mediaDatabase.themeTitle = title;
					}
				}
				
				if (finalEndTitleEffect != null) {
					boolean endFlag = (Boolean) objects[3];
					if (clipEndFlag != endFlag) {
						// This flag is also raised for the end flag, so it means that either flag
						// changed.
						clipStartFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endFlag;
					}
					
					String title = objects[1].toString();
					if (!title.equals(finalEndTitleEffect.textTitle)) {
						effectChanged = true;
						finalEndTitleEffect.textTitle = title;
						com.calretor.videoeditor.theme.ThemeTitleUtil.updateTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalEndTitleEffect);
						mediaDatabase.themeTail = title;
					}
				}
				if (effectChanged || clipStartFlagChanged) {
					if (clipStartFlagChanged) {
						// Clip titles are rebuilt only when a flag changed. A text-only change is
						// applied by ThemeTitleUtil.updateTitle above.
						mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), effectChanged);
					}
					isReceiverRegistered = true;
					// After any change, rendering restarts from time 0 at clip 0's trim start, so
					// the project must hold at least one clip. Message 47 is then posted to the UI
					// handler.
					playerEngine.setRenderTime(0f);
					playerEngine.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
					uiHandler.sendEmptyMessage(47);
					Logger.debug("cxs", "THEME_TITLE_CHANGED");
				}		

			}
		};
		String topLabel = null;
		String bottomLabel = null;
		// A label stays null when its effect is missing or its textWhRatio is 0 or less. A null
		// title is shown as an empty string.
		if (startTitleEffect != null && startTitleEffect.textWhRatio > 0f) {
    		topLabel = startTitleEffect.textTitle == null ? "" : startTitleEffect.textTitle;
    	}
    	if (endTitleEffect != null && endTitleEffect.textWhRatio > 0f) {
    		bottomLabel = endTitleEffect.textTitle == null ? "" : endTitleEffect.textTitle;
    	}
    	Logger.debug("cxs", "CLICK_THEME_TITLE");
		DialogUtils.showThemeTitleInputDialog(appContext, confirmClickListener,
        		null, topLabel, bottomLabel, clipStartFlag, clipEndFlag);
	}

	Dialog confirmDialog;
	float dragY;
	private float dragStartX;
	private float dragStartY;
	float currentRenderTime;
	final Handler uiHandler;

	public void showGuidancePopups() {
	    // Each step's listener advances to the next guide and checks the tab of the next step:
	    // edit, then setting, then theme. With no next guide it dismisses the panel.
	    View.OnClickListener listener1 = new android.view.View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            Logger.debug("cxs", "CLICK_GUIDANCEPOP_THEME");
	            if (dialogManager != null && dialogManager.isShowing() && dialogManager.hasNext()) {
	                dialogManager.showNext();
	                toolboxGroup.check(R.id.toolbox_edit);
	            } else {
	                remove(null);
	            }
	        }
	    };
        View.OnClickListener listener2 = new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.debug("cxs", "CLICK_GUIDANCEPOP_EDIT");
                if (dialogManager != null && dialogManager.isShowing() && dialogManager.hasNext()) {
                    dialogManager.showNext();
                    toolboxGroup.check(R.id.toolbox_setting);
                } else {
                    remove(null);
                }
            }
        };
        View.OnClickListener listener3 = new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.debug("cxs", "CLICK_GUIDANCEPOP_SETTINGS");
                if (dialogManager != null && dialogManager.isShowing() && dialogManager.hasNext()) {
                    dialogManager.showNext();
                    toolboxGroup.check(R.id.toolbox_theme);
                } else {
                    remove(null);
                }
            }
        };
	    // Steps are shown in order: the edit button, then the add-material radio, then the
	    // full-mode radio. Those views must already be set.
	    dialogManager = new ToolboxPanel(appContext).setCancelable(false).setOutsideTouchable(true)
	            .setSequential().addGuide(editButton, R.string.simplest_way_make_video, 
	                    listener1, new GuidanceHighlight(), 1) 
	            .addGuide(addMaterialRadio, R.string.add_material_to_video, listener2, 
	                    new GuidanceHighlight(), 2) 
	            .addGuide(fullModeRadio, R.string.chanage_video_resolution_color, 
	                    listener3, new GuidanceHighlight(), 3)
                .setOnHideListener(new GuidancePanel.HideListener() {
                    
                    @Override
                    public void onHide() {
                    }
                }).setOnShowListener(new GuidancePanel.ShowListener() {
                    
                    @Override
                    public void onShow() {
                    }
                });  
	    dialogManager.show();	
	}
	
	public void showThemeEditGuide() {
	    if (SettingsUtil.isThemeEditGuideEnabled(appContext)) {
	        View.OnClickListener listener = new android.view.View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                Logger.debug("cxs", "CLICK_GUIDANCEPOP_THEMEEDIT");
	                remove(null);
	            }
	        };
	        // The third child of the clip list is highlighted. getChildAt returns null when the
	        // list holds fewer than three views.
	        View targetView = clipListView.getChildAt(2);
	        dialogManager = new ToolboxPanel(appContext).setCancelable(false).setOutsideTouchable(true)
	                .addGuide(targetView, R.string.click_the_theme_again_to_edit, listener, new GuidanceHighlight(), 2) ;
	        dialogManager.show();
        }
	}
	
	/**
	 * The view argument is ignored, and a null panel is a no-op.
	 */
	public void remove(View view) {
	    if (dialogManager != null) {
	        dialogManager.dismiss();
	    }
    }
	/**
	 * The duration settings are shown only while the project has no video. With no database the
	 * visibility is left as it is.
	 */
	public void updateEmptyHint() {
		if (mediaDatabase != null) {
			if (mediaDatabase.hasVideo()) {
				durationSettingLayout.setVisibility(View.GONE);
			} else {
				durationSettingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private class PlaybackStateListener implements PlaybackEventListener {
		@Override
		public void onPlaybackEvent(PlaybackEvent event) {
			// Events 6 to 9 refresh the theme adapter; all other ids are ignored.
			switch (event.getId()) {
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
