/*
 * Turns a video that another app sends, shares for editing or opens into a trim session.
 * readIntentVideo runs first and fills the videoPath field, which every later step reads. onCreate
 * then checks the path in this order: file name, blocked path, file size, encoder format and, for
 * non-pro users, resolution. It then launches TrimActivity with the path and finishes. Any failed
 * check shows a toast or the upgrade dialog and stops, so the trim screen is opened at most once.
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
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.slideshow.activity.TrimActivity;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.ToastUtil;
import com.priledor.videoeditor.util.AppUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.priledor.videoeditor.util.UriPathResolver;
import com.calretor.videoeditor.tool.Tools;

import java.util.ArrayList;

import hl.productor.fxlib.FxConfig;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * fast video editor
 */
public class TrimFastViewActivity extends BaseActivity{
	/**
	 * Both activity and context hold this activity, so the anonymous dialog listeners below can
	 * reach it where this would mean the listener itself.
	 */
	private Activity activity;
	private Context context;
	private Handler handler;
	/**
	 * Fixed at "trim". It selects which branch at the end of onCreate builds the launch intent,
	 * and it is passed on as the editor_type extra.
	 */
	private final String editorType = "trim";
	/**
	 * Starts empty and is set by readIntentVideo, which may leave it null. TextUtils.isEmpty in
	 * onCreate treats null and empty alike.
	 */
	private String videoPath= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		handler = new Handler();
		// Application state is set up before any check runs.
		VideoEditorApplication.getInstance().initialize();
		VideoEditorApplication.getInstance().initGlobals();
		
		// readIntentVideo must run before anything reads videoPath. A false result or an empty
		// path finishes quietly with only a log line, though readIntentVideo may already have
		// shown a toast.
		if (false == readIntentVideo() || TextUtils.isEmpty(videoPath)) {
			DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
			return;
		}
		
		// Keeps everything after the last slash, so /sdcard/DCIM/a.mp4 gives a.mp4. With no slash,
		// lastIndexOf returns -1 and the whole path is kept.
		String videoName = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.length());			
		// The first gate checks the file name alone. A rejected name shows the unrecognised-format
		// toast and exits.
		if(!SystemUtility.isSupVideoFormatPont(videoName)){
			ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
			VideoEditorApplication.exitActivity(activity);
			return;
		}
		
		// A blocked path exits without any toast from this method.
		if (UriPathResolver.isPathBlocked(context, videoPath, false)) {
			VideoEditorApplication.exitActivity(activity);
			return;
		}

		// Size limits are refreshed only while FxConfig.engineState is 0, and this happens before
		// the size check below.
		if (FxConfig.engineState==0) {
			VideoEditorApplication mApplication = (VideoEditorApplication) getApplicationContext();
			mApplication.refreshVideoSizeLimits();
		}

		// A false result ends the flow with the too-big toast, so the code below runs only for
		// supported sizes.
		boolean isBigVideoFixed = AppUtil.isVideoSizeSupported(videoPath);
		if(!isBigVideoFixed){
			ToastUtil.show(R.string.too_big_video, -1, 1);
			VideoEditorApplication.exitActivity(activity);
			return;
		}

		Tools t = Tools.getInstance();			
		// Elements 0 and 1 are used as width and height below. The whole array is also handed to
		// the encoder-format check.
		int[] mVideoResolution = t.getVideoRealWidthHeight(videoPath);
		if(!SystemUtility.isSupportVideoEnFormat(videoPath,mVideoResolution)){
			ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
			VideoEditorApplication.exitActivity(activity);
			return;
		}		
		if (!isBigVideoFixed  && ((mVideoResolution[0] * mVideoResolution[1]) > 
		(FxConfig.maxVideoWidth + 8) * (FxConfig.maxVideoHeight + 8))) {
			ToastUtil.show(R.string.too_big_video, -1, 1);
			VideoEditorApplication.exitActivity(activity);
			return;
		}	
	
		// Only non-pro users are limited, and the shorter side is what counts: 3840x2160 and
		// 2160x3840 both give 2160. When that exceeds FxConfig.maxFreeResolution, the dialog is
		// shown and the method returns without finishing, so this activity stays behind the
		// dialog.
		if (!VideoEditorApplication.isProVersion()){
			int min_side = Math.min(mVideoResolution[0], mVideoResolution[1]);
			if(min_side>FxConfig.maxFreeResolution){
				show4kUpgradeDialog();
				return;
			}
		}
		
		// Each branch sends the path as a one-item playlist with index 0 selected, along with its
		// name and path. It then calls finish, so this screen leaves the back stack once the trim
		// screen starts.
		if ("trim".equals(editorType)) {
			Intent intent = new Intent(this, TrimActivity.class);	
			ArrayList<String> mList = new ArrayList<String>();
			mList.add(videoPath);
			intent.putExtra("editor_type",editorType);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", mList);
			intent.putExtra("name", videoName);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			DebugLog.debug("cxs", "TRIM_FAST_ACTIVITY_ACTION_VIEW");
			finish();
		}else if("mp3".equals(editorType)){
			// Only this branch reads element 4 of the info array. A value of 0 shows the no-audio
			// toast and returns without launching anything or finishing.
			if(mVideoResolution[4]==0){
                ToastUtil.show(R.string.mp4_noaudio_notsupport, -1, 1);
                return;
            }
			Intent intent = new Intent(this, TrimActivity.class);	
			ArrayList<String> mList = new ArrayList<String>();
			mList.add(videoPath);
			intent.putExtra("editor_type",editorType);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", mList);
			intent.putExtra("name", videoName);
			intent.putExtra("path", videoPath);
			// trimaudio is the only extra this branch adds beyond the shared set.
			intent.putExtra("trimaudio", 1);
			DebugLog.debug("cxs", "TRIM_MP3_ACTIVITY_ACTION_VIEW");
			startActivity(intent);
			finish();
		}else if("compress".equals(editorType)){
			Intent intent = new Intent(this, TrimActivity.class);	
			ArrayList<String> mList = new ArrayList<String>();
			mList.add(videoPath);
			intent.putExtra("editor_type",editorType);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", mList);
			intent.putExtra("name", videoName);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			DebugLog.debug("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
			finish();
		}else if("compress_send".equals(editorType)){
			Intent intent = new Intent(this, TrimActivity.class);	
			ArrayList<String> mList = new ArrayList<String>();
			mList.add(videoPath);
			intent.putExtra("editor_type",editorType);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", mList);
			intent.putExtra("name", videoName);
			intent.putExtra("path", videoPath);
			startActivity(intent);	
			DebugLog.debug("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
			finish();
		}
	}
	
	/**
	 * Returns true once videoPath is non-null. Send, send-multiple and edit read EXTRA_STREAM,
	 * while view reads the intent data. A null action, an empty or null stream list, a missing
	 * view URI, or a view URI that resolves to no path returns false with no toast. Every other
	 * failure, including a caught exception, reaches the unavailable-video toast.
	 */
	protected boolean readIntentVideo() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if(action==null){
			return false;
		}
		if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			Bundle extras = intent.getExtras();
			if(extras!=null){
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					try {
						// Starts as an empty list so the single-URI actions can add to it.
						// Send-multiple replaces it with the extra's list, which may be null.
						ArrayList<Uri> list = new ArrayList<Uri>();
						if(action.equals(Intent.ACTION_SEND_MULTIPLE)){
							list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
						}else{
							Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
							if (uri != null) {
				            	list.add(uri);
				            }
						}
			            if (list == null ||  list.size() == 0) {
			            	return false;
			            }
			            
			            for(Uri uri:list){
			            	videoPath = UriPathResolver.getPathFromUri(context, uri);
			            	DebugLog.debug("VIDEO EDITOR", "sendPath-->"+videoPath);
			            	if (videoPath == null) {
				            	if(uri.toString().contains("file://")){
					            	videoPath = uri.getPath();
				            	}
				            }
			            }

		            	// Null here means the last URI resolved to nothing, so control drops
		            	// through to the toast at the end.
		            	if (videoPath != null) {
			            	return true;
		            	}
					} catch (Exception e) {
						DebugLog.error("VIDEO EDITOR", e.toString());
					}				
				}else if (extras.containsKey(Intent.EXTRA_TEXT)){
				}
			}
		}else if (action.equals(Intent.ACTION_VIEW)) {			
			// View intents carry the video as the intent data, not as an extra.
			Uri mUri = intent.getData();
			if (mUri == null) {
				return false;
			}
			
			videoPath = UriPathResolver.getPathFromUri(context,intent.getData());			
			if(videoPath==null){
				if(mUri.toString().contains("file://")){
					videoPath = mUri.getPath();
				}
			}
			if (videoPath == null) {
				return false;
			}
			if (videoPath != null) {
				return true;
			}
		}
		ToastUtil.show(getResources().getString(R.string.unvailable_video), -1, 1);
		return false;
	}
	
	/**
     * show 4k upgrade dialog
     */
    public void show4kUpgradeDialog(){
    	DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
    	// The dialog's ok button is relabelled with this purchase text after the dialog is built.
    	String buttonContentStr=getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipsDialogWithKeyAndDismiss(
        		this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        // Opens the purchase page but leaves this activity and the dialog in
                        // place. The tracking string is passed already percent-encoded.
                        VideoEditorApplication.openPurchasePage(context,"utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");                        
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //go back
                    	VideoEditorApplication.exitActivity(activity);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	//go back
                    	VideoEditorApplication.exitActivity(activity);
                        // Any key that reaches the dialog exits the activity, not only back.
                        // Returning false leaves the event unconsumed.
                        return false;
                    }
                }, false);
        // The buttons are looked up by id inside the built dialog. findViewById returns null if an
        // id is not in its layout.
        Button mBt_ok=(Button) dialog.findViewById(R.id.bt_dialog_ok);
        mBt_ok.setText(buttonContentStr);
        Button mBt_cancel=(Button) dialog.findViewById(R.id.bt_dialog_cancel);
        mBt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
    
	@Override
	public void onBackPressed() {
		// Back leaves through exitActivity instead of the default finish.
		VideoEditorApplication.exitActivity(activity);
	}
	
}
