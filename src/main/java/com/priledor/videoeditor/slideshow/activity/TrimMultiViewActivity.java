/*
 * Accepts a video sent, shared for editing or opened from another app, and hands it to the
 * multi-clip selection screen. readIntentVideo sets the videoPath field first, and every later
 * gate in onCreate reads it. The gates run in this order: file name format, blocked path, file
 * size, encoder format, then the resolution cap for non-pro users. Each failure shows a toast or
 * the upgrade dialog and stops. Only a path that passes every gate reaches the launch of
 * TrimMultiSelectClipActivity, after which this screen finishes.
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
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.ToastUtil;
import com.priledor.videoeditor.util.AppUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.priledor.videoeditor.util.UriPathResolver;
import com.calretor.videoeditor.tool.Tools;

import java.util.ArrayList;

import hl.productor.fxlib.FxConfig;
import org.stagex.danmaku.helper.SystemUtility;

public class TrimMultiViewActivity extends BaseActivity {
    /**
     * activity and context both refer to this instance, so the anonymous listeners in
     * show4kUpgradeDialog can use it.
     */
    private Activity activity;
    private Context context;
    private Handler handler;
    /**
     * Sent to the next screen as its editor_type extra.
     */
    private final String editorType = "multi_trim";
    /**
     * Empty until readIntentVideo runs, and possibly null afterwards. onCreate's isEmpty test
     * rejects both.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        handler = new Handler();
        // Shared application setup happens before the intent is read or checked.
        VideoEditorApplication.getInstance().initialize();
        VideoEditorApplication.getInstance().initGlobals();

        // Order matters here because videoPath is filled only by readIntentVideo. A failure or an
        // empty path just logs and finishes. Any toast comes from readIntentVideo itself.
        if (false == readIntentVideo() || TextUtils.isEmpty(videoPath)) {
            DebugLog.debug("cxs", "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // The name is the text after the final slash, so /storage/x/clip.mov gives clip.mov. A
        // path with no slash is used whole, because lastIndexOf gives -1 and the start index
        // becomes 0.
        String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        if (!SystemUtility.isSupVideoFormatPont(videoName)) {
            ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // A blocked path exits silently here.
        if (UriPathResolver.isPathBlocked(context, videoPath, false)) {
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        // The application refreshes its size limits only when FxConfig.engineState is 0.
        if (FxConfig.engineState == 0) {
            VideoEditorApplication mApplication = (VideoEditorApplication) getApplicationContext();
            mApplication.refreshVideoSizeLimits();
        }

        // An unsupported size stops the flow with the too-big toast. Everything below therefore
        // sees only supported sizes.
        boolean isBigVideoFixed = AppUtil.isVideoSizeSupported(videoPath);
        if (!isBigVideoFixed) {
            ToastUtil.show(R.string.too_big_video, -1, 1);
            VideoEditorApplication.exitActivity(activity);
            return;
        }

        Tools t = Tools.getInstance();
        // Indices 0 and 1 serve as width and height for the checks below. The encoder-format check
        // receives the full array.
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

        // The cap applies to the shorter side and only for non-pro users. For example, 3840x2160
        // yields 2160, which is compared with FxConfig.maxFreeResolution. Past that limit the
        // dialog opens and onCreate returns without finishing, so the activity remains under the
        // dialog.
        if (!VideoEditorApplication.isProVersion()) {
            int min_side = Math.min(mVideoResolution[0], mVideoResolution[1]);
            if (min_side > FxConfig.maxFreeResolution) {
                show4kUpgradeDialog();
                return;
            }
        }

        //多片段
        Intent intent = new Intent(this, TrimMultiSelectClipActivity.class);
        // The path travels as a single-item playlist with index 0 selected, alongside separate
        // name and path extras.
        ArrayList<String> mList = new ArrayList<String>();
        mList.add(videoPath);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", mList);
        intent.putExtra("name", videoName);
        intent.putExtra("path", videoPath);
        startActivity(intent);
        DebugLog.debug("cxs", "Video_outactivity_click_Ultracut");
        // Finishing after startActivity removes this screen from the back stack, so back from the
        // clip selection does not land here.
        finish();
        return;
    }

    /**
     * Returns true once videoPath holds a value. Send, send-multiple and edit take the video from
     * EXTRA_STREAM; view takes it from the intent data. Returning false without a toast happens
     * for a null action, an empty or null stream list, a null view URI, or a view URI that
     * resolves to no path. The remaining failures, including caught exceptions, show the
     * unavailable-video toast.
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
                        // The single-URI actions add to this empty list. Send-multiple swaps in
                        // the extra's own list, which can be null and is tested next.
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
                            if (videoPath == null) {
                                DebugLog.error("VIDEO EDITOR", "intent.getDataString is null!222");
                                if (uri.toString().contains("file://")) {
                                    videoPath = uri.getPath();
                                }
                            }
                        }

                        // If the last URI gave no path, execution continues to the toast after the
                        // outer branches.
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
            // For view intents the video arrives as the data URI.
            Uri mUri = intent.getData();
            if (mUri == null) {
                return false;
            }

            videoPath = UriPathResolver.getPathFromUri(context, mUri);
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
        // Used after the dialog is built to relabel its ok button.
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
                        // Opens the purchase page without closing this activity or the dialog. The
                        // tracking argument is already percent-encoded.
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
                        // Every key that reaches the dialog exits the activity. Returning false
                        // reports the key as unhandled.
                        return false;
                    }
                }, false);
        // Both buttons are fetched from the built dialog by id. findViewById gives null if the
        // layout lacks either id.
        Button mBt_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        mBt_ok.setText(buttonContentStr);
        Button mBt_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        mBt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back exits through exitActivity, not the default finish.
        VideoEditorApplication.exitActivity(activity);
    }

}
