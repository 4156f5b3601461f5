/*
 * Receives a video from another app through send, send-multiple, edit or view, and opens it in
 * TrimActivity in reverse mode. readIntentVideo fills the videoPath field that onCreate then
 * passes through a series of gates: file name format, blocked path, file size, encoder format and
 * a resolution cap for non-pro users. Each failed gate shows a toast or the upgrade dialog and
 * returns. A video that passes every gate is sent on with its width, height and duration from the
 * same info array used by the checks, and this screen finishes.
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

public class TrimReverseViewActivity extends BaseActivity {
    /**
     * Both fields alias this activity so the anonymous listeners in show4kUpgradeDialog can reach
     * it.
     */
    private Activity activity;
    private Context context;
    private Handler handler;
    /**
     * Passed to TrimActivity as the editor_type extra.
     */
    private final String editorType = "video_reverse";
    /**
     * Starts as "" and is set by readIntentVideo, possibly to null. onCreate rejects both through
     * TextUtils.isEmpty.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        handler = new Handler();
        // Application-wide setup runs before reading the intent.
        VideoEditorApplication.getInstance().initialize();
        VideoEditorApplication.getInstance().initGlobals();

        // videoPath has no value until readIntentVideo runs, so this call comes first. A false
        // result or an empty path logs and finishes without a toast of its own.
        if (false == readIntentVideo() || TextUtils.isEmpty(videoPath)) {
            DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // Everything after the last slash is the name, so /sdcard/Movies/b.mp4 gives b.mp4.
        // Without a slash, lastIndexOf returns -1 and the full path is used.
        String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        if (!SystemUtility.isSupVideoFormatPont(videoName)) {
            ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // A blocked path exits with no toast from this method.
        if (UriPathResolver.isPathBlocked(context, videoPath, false)) {
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // Size limits are refreshed only while FxConfig.engineState equals 0.
        if (FxConfig.engineState == 0) {
            VideoEditorApplication mApplication = (VideoEditorApplication) getApplicationContext();
            mApplication.refreshVideoSizeLimits();
        }

        // A false result exits with the too-big toast, so the code below runs only for supported
        // sizes.
        boolean isBigVideoFixed = AppUtil.isVideoSizeSupported(videoPath);
        if (!isBigVideoFixed) {
            ToastUtil.show(R.string.too_big_video, -1, 1);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        Tools t = Tools.getInstance();
        // The same array supplies the width and height at indices 0 and 1 for the checks below,
        // and width, height and duration for the launch extras.
        int[] mVideoResolution = t.getVideoRealWidthHeight(videoPath);
        if (!SystemUtility.isSupportVideoEnFormat(videoPath, mVideoResolution)) {
            ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        if (!isBigVideoFixed && ((mVideoResolution[0] * mVideoResolution[1]) >
                (FxConfig.maxVideoWidth + 8) * (FxConfig.maxVideoHeight + 8))) {
            ToastUtil.show(R.string.too_big_video, -1, 1);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // Non-pro users are capped on the smaller dimension. For example, a 2160x3840 clip gives
        // 2160. When that exceeds FxConfig.maxFreeResolution, the dialog is shown and the method
        // returns without finishing.
        if (!VideoEditorApplication.isProVersion()) {
            int min_side = Math.min(mVideoResolution[0], mVideoResolution[1]);
            if (min_side > FxConfig.maxFreeResolution) {
                show4kUpgradeDialog();
                return;
            }
        }

        //倒放
        Intent intent = new Intent(this, TrimActivity.class);
        // The path goes out as a one-element playlist with index 0 selected, plus its file name
        // and path.
        ArrayList<String> mList = new ArrayList<String>();
        mList.add(videoPath);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", mList);
        intent.putExtra("name", videoName);
        intent.putExtra("path", videoPath);
        // The size and length the trim screen reads for the reverse export.
        intent.putExtra("width", mVideoResolution[0]);
        intent.putExtra("height", mVideoResolution[1]);
        // Element 2 of the info array is sent as the duration extra.
        intent.putExtra("duration", mVideoResolution[2]);
        startActivity(intent);
        DebugLog.debug("cxs", "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
        // Calling finish right after the launch keeps this screen out of the back stack.
        finish();
        return;
    }

    /**
     * Returns true once videoPath is non-null. Send, send-multiple and edit use EXTRA_STREAM,
     * while view uses the intent data. A null action, an empty or null stream list, a null view
     * URI, or a view URI that resolves to no path returns false with no toast. All other failures,
     * including caught exceptions, end at the unavailable-video toast.
     */
    protected boolean readIntentVideo() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    try {
                        // An empty list that the single-URI actions fill. Send-multiple replaces
                        // it with the extra's list, which may be null.
                        ArrayList<Uri> list = new ArrayList<Uri>();
                        if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                            list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                        } else {
                            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                            if (uri != null) {
                                list.add(uri);
                            }
                        }
                        if (list == null || list.size() == 0) {
                            return false;
                        }

                        for (Uri uri : list) {
                            videoPath = UriPathResolver.getPathFromUri(context, uri);
                            DebugLog.debug("VIDEO EDITOR", "sendPath-->" + videoPath);
                            if (videoPath == null) {
                                if (uri.toString().contains("file://")) {
                                    videoPath = uri.getPath();
                                }
                            }
                        }

                        // A null path from the last URI falls through to the toast.
                        if (videoPath != null) {
                            return true;
                        }
                    } catch (Exception e) {
                        DebugLog.error("VIDEO EDITOR", e.toString());
                    }
                } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            // View intents carry the video in the data URI.
            Uri mUri = intent.getData();
            if (mUri == null) {
                return false;
            }

            videoPath = UriPathResolver.getPathFromUri(context, intent.getData());
            if (videoPath == null) {
                if (mUri.toString().contains("file://")) {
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
    public void show4kUpgradeDialog() {
        DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        // This text later replaces the label of the dialog's ok button.
        String buttonContentStr = getString(R.string.setting_purchase);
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
                        // Opens the purchase page and leaves the activity and dialog open. The
                        // tracking argument is passed as an already percent-encoded string.
                        VideoEditorApplication.openPurchasePage(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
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
                        // Any key event delivered to the dialog exits the activity. Returning
                        // false leaves the event unconsumed.
                        return false;
                    }
                }, false);
        // The buttons are looked up by id in the built dialog, and findViewById returns null for
        // an id absent from its layout.
        Button mBt_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        mBt_ok.setText(buttonContentStr);
        Button mBt_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        mBt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity rather than the default finish.
        VideoEditorApplication.exitActivity(activity);
    }

}
