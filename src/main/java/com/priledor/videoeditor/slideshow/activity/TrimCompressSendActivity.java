/*
 * Takes a video shared to the app by a send, send-multiple, edit or view intent, turns it into a
 * file path, and passes it to TrimActivity in compress_send mode if it clears a chain of checks.
 * onCreate resets shared state and sets up the application, then calls loadVideoFromIntent to fill
 * videoPath. After that come the file-name format check, the blocked-path check, the size limit,
 * the encoder format check and the free-version resolution limit, and each one that fails ends the
 * activity. A video above the free limit opens showProPurchaseDialog instead, whose listeners
 * finish the activity. On success this activity starts TrimActivity and finishes.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.priledor.videoeditor.R;
import com.priledor.videoeditor.SharedDataHolder;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.slideshow.activity.TrimActivity;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.ToastUtil;
import com.priledor.videoeditor.util.AppUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.priledor.videoeditor.util.UriPathResolver;
import com.calretor.videoeditor.tool.Tools;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

import hl.productor.fxlib.FxConfig;

public class TrimCompressSendActivity extends BaseActivity {
	private final String editorType="compress_send";
	/**
	 * Filled by loadVideoFromIntent. It starts as an empty string and can be null after that call,
	 * and onCreate treats null the same as empty.
	 */
	private String videoPath = "";
	private Context context;
	private Handler handler;
	private Activity activity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared cached value is cleared on every launch, before the intent is read.
		SharedDataHolder.cached = null;
		activity = this;	
		context = this;	
		handler = new Handler();
		// Application and global setup run before loadVideoFromIntent and every check that
		// follows.
		VideoEditorApplication.getInstance().initialize();
		VideoEditorApplication.getInstance();
		VideoEditorApplication.initGlobals();
		
		// TextUtils.isEmpty also covers a null path, which loadVideoFromIntent can leave behind
		// when no shared stream resolves.
		if (loadVideoFromIntent() == false || TextUtils.isEmpty(videoPath)) {
				DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
				finish();
				return;
		}
		
		
		// Takes the text after the last '/' as the file name, so /sdcard/a/clip.mp4 gives
		// clip.mp4. With no '/', lastIndexOf returns -1 and the whole path is kept.
		String name = videoPath.substring(videoPath.lastIndexOf("/") + 1,
				videoPath.length());
		// Only the name is checked here, before anything reads the file's contents.
		if (!SystemUtility.isSupVideoFormatPont(name)) {
			ToastUtil.show(getResources().getString(
					R.string.unregnizeformat), -1,1);
			VideoEditorApplication.finishActivity(activity);
			return;
		}
		
		// A blocked path ends the activity with no toast from this class.
		if (UriPathResolver.isPathBlocked(context, videoPath, false)) {
			VideoEditorApplication.finishActivity(activity);
			return;
		}
		
			// Fx config is set up only while engineState is 0. It must run before the limits in
			// FxConfig values are read further down.
			if (FxConfig.engineState == 0) {
			    VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
				application.refreshVideoSizeLimits();
		}
		
		boolean sizeSupport = AppUtil.isVideoSizeSupported(videoPath);
		if (!sizeSupport) {
			ToastUtil.show(R.string.too_big_video, -1,1);
			VideoEditorApplication.finishActivity(activity);
			return;
		}
		
		// Tools.initialize runs before getVideoRealWidthHeight, whose array feeds both the format check
		// and the pro check.
		Tools.initialize();
		int[] videoMsg = Tools.getVideoRealWidthHeight(videoPath);
			// A failure here shows the same unregnizeformat toast as the name check.
			if (!SystemUtility.isSupportVideoEnFormat(videoPath, videoMsg)) {
			ToastUtil.show(getResources().getString(
					R.string.unregnizeformat), -1,1);
			VideoEditorApplication.finishActivity(activity);
			return;
		}

			if(sizeSupport==false)
		{
				// The +8 on each side adds a margin to the pixel cap. With limits of 1920 and
				// 1080, the cap is 1928*1088 = 2,097,664 pixels.
				if ((videoMsg[0] * videoMsg[1]) > ((FxConfig.maxVideoWidth + 8) * (FxConfig.maxVideoHeight + 8))) {
				// 4K版本
				ToastUtil.show(R.string.too_big_video, -1,1);
				VideoEditorApplication.finishActivity(activity);
				return;
			}
		}
			
		
		boolean isPro=VideoEditorApplication.isProVersion();	
		if (!isPro) {
			// Only the shorter of videoMsg[0] and videoMsg[1] is compared. For 3840x2160 that is
			// 2160, and the dialog shows only if it exceeds maxFreeResolution.
			int minValue = Math.min(videoMsg[0], videoMsg[1]);
			if (minValue > FxConfig.maxFreeResolution) {
				// Returns without finishing, so the activity stays open until a dialog button or
				// key listener ends it.
				showProPurchaseDialog();
				return;
			}
		}
		
		
		
		// Each test compares two literals, so the branch taken is fixed: only the compress_send
		// branch at the end runs here.
		if ("compress_send".equals("trim")) {
			// trim
			Intent intent = new Intent(TrimCompressSendActivity.this,
					TrimActivity.class);
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(videoPath);
			intent.putExtra("editor_type","compress_send");
			intent.putExtra("selected", 0);
			intent.putExtra("playlist",arrayList);
			intent.putExtra("name", name);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			DebugLog.debug("cxs", "TRIM_FAST_ACTIVITY_ACTION_VIEW");
			TrimCompressSendActivity.this.finish();
		}else if ("compress_send".equals("mp3")) {
			// A zero in videoMsg[4] stops here with the mp4_noaudio_notsupport toast and leaves
			// the activity open.
			if(videoMsg[4]==0)
			{
				ToastUtil.show(R.string.mp4_noaudio_notsupport, -1,1);
				return;
			}
			Intent intent = new Intent(TrimCompressSendActivity.this,
					TrimActivity.class);
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(videoPath);
			intent.putExtra("editor_type","compress_send");
			intent.putExtra("selected", 0);
			intent.putExtra("playlist",arrayList);
			intent.putExtra("name", name);
			intent.putExtra("path", videoPath);
			// The trimaudio extra of 1 is the only extra that sets this branch apart from the
			// others.
			intent.putExtra("trimaudio", 1);
			DebugLog.debug("cxs", "TRIM_MP3_ACTIVITY_ACTION_VIEW");
			startActivity(intent);
			TrimCompressSendActivity.this.finish();	
		}else if ("compress_send".equals("compress")) {
			Intent intent = new Intent(TrimCompressSendActivity.this,
					TrimActivity.class);
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(videoPath);
			intent.putExtra("editor_type","compress_send");
			intent.putExtra("selected", 0);
			intent.putExtra("playlist",arrayList);
			intent.putExtra("name", name);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			DebugLog.debug("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
			TrimCompressSendActivity.this.finish();
		}else if ("compress_send".equals("compress_send")) {
			Intent intent = new Intent(TrimCompressSendActivity.this,
					TrimActivity.class);
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(videoPath);
			intent.putExtra("editor_type","compress_send");
			intent.putExtra("selected", 0);
			// The path goes out twice: as the only playlist entry, picked by selected index 0, and
			// as the path extra, next to the file name from above.
			intent.putExtra("playlist",arrayList);
			intent.putExtra("name", name);
			intent.putExtra("path", videoPath);
			// finish follows startActivity so this activity does not stay behind TrimActivity in
			// the back stack.
			startActivity(intent);
			DebugLog.debug("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
			TrimCompressSendActivity.this.finish();
		}
	}

	/**
	 * Reads the video path from the launching intent
	 * 
	 * @return true if a video path was found, false otherwise
	 */
	protected boolean loadVideoFromIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// An intent with no action returns false without the unvailable_video toast at the end.
		if(action == null) return false;
		
		if(action.equals(Intent.ACTION_SEND) 
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			Bundle extras = intent.getExtras();
			if(extras != null 
					&& extras.containsKey(Intent.EXTRA_STREAM)) {
				// streams
				try {
					// Starts as an empty list so the single-stream case can add to it. For
					// send-multiple it is replaced by the extras list, which may be null.
					ArrayList<Uri> uris = new ArrayList<Uri>();
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						Uri stream = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
						if(stream != null) {
							uris.add(stream);
						}
					}
					if(uris == null || uris.size() == 0) {
						return false;
					}
					// Each resolved URI overwrites videoPath, so the last resolvable stream decides
					// the result. If none resolves, videoPath is left null.
					videoPath = null;
					for(Uri uri : uris) {
						String path = UriPathResolver.getPathFromUri(context, uri);
						if(path == null) {
							if (uri.toString().contains("file://")) {
								path =  uri.getPath();
							}
							if (path == null) {
								continue;
							}
						}
						videoPath = path;
					    DebugLog.debug("VIDEO EDITOR", "sendPath-->"+videoPath);
					}
					
					// If no stream resolved, control falls out of this block to the
					// unvailable_video toast and returns false.
					if(videoPath != null) {
						return true;						
					}
	
				} catch (Exception e) {
					// An exception while reading or resolving streams is logged, and the method
					// then ends at the toast and returns false.
					DebugLog.error("VIDEO EDITOR", e.toString());
				}
				
			} else if(extras != null) {
				if(extras.containsKey(Intent.EXTRA_TEXT)) {
					// text
				}
			}
			
		} else if(action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			if (uri == null) {
				return false;
			}
			videoPath = UriPathResolver.getPathFromUri(context, uri);
			if (videoPath == null) {
				if (uri.toString().contains("file://")) {
					videoPath = uri.getPath();
				}else{
					return false;
				}
            }
			
			if(videoPath == null) {
				return false;
			}
			return true;
		}
		// Reached for actions not handled above, for send intents whose streams gave no path, and
		// after an exception.
		ToastUtil.show(getResources().getString(R.string.unvailable_video), -1, 1);
		return false;
	}
	

	// 提示购买pro版
	public void showProPurchaseDialog() {
		DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String priceStr = getString(R.string.setting_purchase);
		String title = getString(R.string.choose_4k_buypro_title);
		String content = getString(R.string.choose_4k_buypro_content);
		// bt_dialog_ok and bt_dialog_cancel are looked up in the returned dialog below, so the
		// layout it inflates has to contain both.
		Dialog buyProDialog = DialogUtils.showTipsDialogWithKeyAndDismiss(TrimCompressSendActivity.this, title,
				content, true, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 点击购买高级版本
						DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						// Opens the purchase page with a fixed campaign string that is already
						// URL-encoded.
						VideoEditorApplication.openPurchasePage(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						VideoEditorApplication.finishActivity(activity);
					}
				}, new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Every key event on the dialog finishes the activity. Returning false
						// leaves the event to the dialog's own handling.
						VideoEditorApplication.finishActivity(activity);
						return false;
					}
				}, false);
		Button okBtn = (Button) buyProDialog.findViewById(R.id.bt_dialog_ok);
		// The OK button's text is replaced by the setting_purchase string only after the dialog
		// has been built.
		okBtn.setText(priceStr);

		Button cancelBtn = (Button) buyProDialog.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through VideoEditorApplication.finishActivity, the same call that onCreate's
		// failure paths use.
		VideoEditorApplication.finishActivity(activity);
	}

}
