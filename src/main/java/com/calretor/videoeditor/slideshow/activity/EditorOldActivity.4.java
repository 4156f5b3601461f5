package com.calretor.videoeditor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.adapter.ToolboxSelector;
import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.event.PlaybackEvent;
import com.calretor.videoeditor.event.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.tool.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen whose toolbox opens the configuration sub-activities. Each one gets the media
 * database, the current render time, the clip index at that time and the editor's width and
 * height.
 */
public class EditorOldActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

	public static int editorMode;
	public static Context appContext;
	public static Intent intent = null;
	/**
	 * Static, so the value is shared by every instance. Each toolbox branch that opens a sub-page
	 * clears it before launching.
	 */
	public static boolean isPopUp = true;
	private RelativeLayout editorLayout;
	private ToolboxSelector mPackageAdapter;
	private String load_type;
	private boolean inSubPage;
	int editorWidth;
	int editorHeight;
	private hl.productor.b.a_2 player;
	private String[] advanceClickEvents;
	private EditorController clipIndexResolver;
	private MediaDatabase mediaDatabase;
	private boolean focusReady;
	private boolean clickFlag;
	private int clickNum;
	float currentRenderTime;

	/**
	 * Only event codes 6 to 9 refresh the theme adapter. Every other code is ignored.
	 */
	private class PlaybackStateListener implements PlaybackEventListener {
		@Override
		public void onPlaybackEvent(PlaybackEvent event) {
			switch (event.getCode()) {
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

	private void onToolboxItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without both the player and the resolver, the click is dropped completely and clickNum
		// is left as it is. Every launching branch except add-clip reads the render time and the
		// clip index from them.
		if (player != null && clipIndexResolver != null) {
			// while clickFlag is set, the next few clicks are swallowed
			if (clickFlag) {
				// Starting from clickNum 0, clicks one to three only raise the count. The fourth
				// click clears the flag, so the fifth click is the first one handled.
				if (clickNum > 2) {
					clickFlag = false;
				}
				clickNum++;
			} else {
				clickNum = 0;
				// This index is read before the switch, so advanceClickEvents needs an entry for
				// every position. That includes positions 3, 5 and 9, which have no case and still
				// get logged and selected.
				Logger.onEvent("cxs", this, advanceClickEvents[position]);
				mPackageAdapter.setSelectPosition(position);
				try {
					JSONObject json = new JSONObject();
					switch (position) {
						case 0:
							json.put("功能","片段编辑");
							inSubPage = true;
							isPopUp = false;
							Log.e("PPPP","Jump to EditorClipActivity 222");
							Intent intent_clip_edit = new Intent(appContext, EditorClipActivity.class);
							Bundle bConfig_clip = new Bundle();
							bConfig_clip.putSerializable("serializableImgData", mediaDatabase);
							// The render time is read once and used for both extras, so the time
							// and the clip index always describe the same instant.
							float renderTime_clip = player.p();
							intent_clip_edit.putExtra("editorRenderTime", renderTime_clip);
							intent_clip_edit.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime_clip));
							intent_clip_edit.putExtra("glWidthEditor", editorWidth);
							intent_clip_edit.putExtra("glHeightEditor", editorHeight);
							intent_clip_edit.putExtra("load_type", load_type);
							intent_clip_edit.putExtra("startType", "tab_pro_edit");
							intent_clip_edit.putExtras(bConfig_clip);
							// Request code 10 is shared by clip edit, transitions and filters.
							// Text, FX, music and voice use 2, so a result can only be told apart
							// by the group it came from.
							startActivityForResult(intent_clip_edit, 10);
							break;
						case 1:
							json.put("功能","字幕");
							Logger.onEvent("cxs", this, "CLICK_EDITOR_SCREEN_TEXT");
							Logger.log("cxs","toolbox_text");
							inSubPage = true;
							isPopUp = false;
							Intent intenttxt = new Intent(appContext, ConfigTextActivity.class);
							Bundle bConfig = new Bundle();
							bConfig.putSerializable("serializableImgData", mediaDatabase);
							float renderTime = player.p();
							intenttxt.putExtra("editorRenderTime", renderTime);
							intenttxt.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime));
							intenttxt.putExtra("glWidthEditor", editorWidth);
							intenttxt.putExtra("glHeightEditor", editorHeight);
							intenttxt.putExtras(bConfig);
							startActivityForResult(intenttxt, 2);
							break;
						case 2:
							json.put("功能","特效");
							Logger.onEvent("cxs", this, "CLICK_EDITOR_SCREEN_FX_SOUND");
							inSubPage = true;
							isPopUp = false;
							Logger.log("EditorActivity", "entry FX activity");
							Intent intentFX = new Intent(appContext,
									ConfigFxActivity.class);
							Bundle bConfigFX = new Bundle();
							bConfigFX.putSerializable("serializableImgData",
									mediaDatabase);
							intentFX.putExtra("musicset_video", 50);
							intentFX.putExtra("musicset_voice", 50);
							float renderTime2 = player.p();
							intentFX.putExtra("editorRenderTime", renderTime2);
							intentFX.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime2));
							intentFX.putExtra("glWidthEditor", editorWidth);
							intentFX.putExtra("glHeightEditor", editorHeight);
							intentFX.putExtras(bConfigFX);
							startActivityForResult(intentFX, 2);

							// Only the FX and voice branches make this call, and only after their
							// sub-activity has been started.
							if (player != null) {
								player.a(1);
							}
							break;
						case 4:
							json.put("功能","配乐");
							Logger.onEvent("cxs", this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
							inSubPage = true;
							isPopUp = false;
							Logger.log("cxs","toolbox_music");
							Intent intentConfigMusic = new Intent(appContext, ConfigMusicActivity.class);
							Bundle bConfigMusic = new Bundle();
							bConfigMusic.putSerializable("serializableImgData", mediaDatabase);
							intentConfigMusic.putExtra("load_type", load_type);
							intentConfigMusic.putExtra("musicset_video", 50);
							intentConfigMusic.putExtra("musicset_voice", 50);
							float renderTime3 = player.p();
							intentConfigMusic.putExtra("editorRenderTime", renderTime3);
							intentConfigMusic.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime3));
							intentConfigMusic.putExtra("glWidthEditor", editorWidth);
							intentConfigMusic.putExtra("glHeightEditor", editorHeight);
							intentConfigMusic.putExtras(bConfigMusic);
							startActivityForResult(intentConfigMusic, 2);
							break;
						case 6:
							json.put("功能","转场");
							inSubPage = true;
							isPopUp = false;
							Intent transintent = new Intent(appContext, ConfigTransActivity.class);
							Bundle bTransConfig = new Bundle();
							bTransConfig.putSerializable("serializableImgData", mediaDatabase);
							float renderTime6 = player.p();
							transintent.putExtra("editorRenderTime", renderTime6);
							transintent.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime6));
							transintent.putExtra("glWidthEditor", editorWidth);
							transintent.putExtra("glHeightEditor", editorHeight);
							transintent.putExtras(bTransConfig);
							startActivityForResult(transintent, 10);
							break;
						case 7:
							json.put("功能","滤镜");
							inSubPage = true;
							isPopUp = false;
							Intent filterIntent1 = new Intent(appContext, ConfigFilterActivity.class);
							Bundle bFilterConfig1 = new Bundle();
							bFilterConfig1.putSerializable("serializableImgData", mediaDatabase);
							float renderTime7 = player.p();
							filterIntent1.putExtra("editorRenderTime", renderTime7);
							filterIntent1.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime7));
							filterIntent1.putExtra("glWidthEditor", editorWidth);
							filterIntent1.putExtra("glHeightEditor", editorHeight);
							filterIntent1.putExtras(bFilterConfig1);
							startActivityForResult(filterIntent1, 10);
							break;
						case 8:
							json.put("功能","配音");
							inSubPage = true;
							isPopUp = false;
							Logger.log("EditorActivity", "entry record activity");
							Intent recIntent = new Intent(appContext,
									ConfigVoiceActivity.class);
							Bundle bRecConfig = new Bundle();
							bRecConfig.putSerializable("serializableImgData",
									mediaDatabase);
							recIntent.putExtra("musicset_video", 50);
							recIntent.putExtra("musicset_voice", 50);
							float renderTime4 = player.p();
							recIntent.putExtra("editorRenderTime", renderTime4);
							recIntent.putExtra("editorClipIndex", clipIndexResolver.getClipIndex(renderTime4));
							recIntent.putExtra("glWidthEditor", editorWidth);
							recIntent.putExtra("glHeightEditor", editorHeight);
							recIntent.putExtras(bRecConfig);
							startActivityForResult(recIntent, 2);
							if (player != null) {
								player.a(1);
							}
							break;
						case 10:
							json.put("功能","添加片段");
							LayoutInflater inflater = LayoutInflater.from(this);
							final View select_clip_layout = inflater.inflate(R.layout.dialog_add_clip_select, null);
							final Dialog select_clip_dialog = new Dialog(EditorOldActivity.appContext,R.style.fade_dialog_style);
							select_clip_dialog.setContentView(select_clip_layout);
							Window dialogWindow = select_clip_dialog.getWindow();
							WindowManager.LayoutParams lp = dialogWindow.getAttributes();
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							// Full width, content height, pinned to the bottom edge, so the dialog
							// sits as a sheet along the bottom of the screen.
							lp.gravity = Gravity.BOTTOM;
							dialogWindow.setAttributes(lp);
							LinearLayout rv_select_clips_editor = (LinearLayout) select_clip_layout.findViewById(R.id.rv_select_clips_editor);
							LinearLayout rv_add_blank_clips_editor = (LinearLayout) select_clip_layout.findViewById(R.id.rv_add_blank_clips_editor);
							rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									select_clip_dialog.dismiss();
									// The chooser is always launched with "image/video". The flag
									// is raised only when a different, non-null load type was in
									// effect before.
									if (MainActivity.loadType != null && !MainActivity.loadType.equals("image/video")){
										MainActivity.loadTypeFlag = true;
									}
									Intent intent = new Intent();
									intent.setClass(EditorOldActivity.this, EditorChooseActivityTab.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serializableImgData",mediaDatabase);
									intent.putExtra("type", "output");
									intent.putExtra("load_type", "image/video");
									intent.putExtra("bottom_show", "true");
									intent.putExtra("isEditorAddClip",true);
									// True when square mode is on or videoMode is 1.
									intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
									intent.putExtra("editortype","editor_video");
									intent.putExtras(bundle);
									// Request code 4 marks clips picked from the chooser. Blank
									// clips come back under 5.
									EditorOldActivity.this.startActivityForResult(intent, 4);
								}
							});
							rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									select_clip_dialog.dismiss();
									Logger.log("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
									Intent intent = new Intent();
									intent.setClass(EditorOldActivity.appContext, PaintNewClipActivity.class);
									intent.putExtra("type", "isFromEditorActivity");
									intent.putExtra("glWidthEditor", editorWidth);
									intent.putExtra("glHeightEditor", editorHeight);
									// Passes the clip count as it stands before the blank clip is
									// added.
									intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
									EditorOldActivity.this.startActivityForResult(intent, 5);
								}
							});
							// The dialog is always built and its listeners attached. It is shown
							// only while the activity is not finishing and focusReady is set, so a
							// click that arrives earlier shows nothing.
							if (!isFinishing() && focusReady) {
								select_clip_dialog.show();
							}
							break;

						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
