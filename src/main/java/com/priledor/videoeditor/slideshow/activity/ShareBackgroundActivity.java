/*
 * Takes a finished video path and a numeric share channel from the launching intent. onCreate then
 * builds and starts an ACTION_SEND intent for the app that channel selects, with no further user
 * step. Most channels attach the video as a file Uri. Channel 6, and channel 7 when the chosen
 * package matches the one it tests for, first register the file in the external video media store
 * and fall back to findVideoUri when the insert returns null. Channel 16 is handed to ShareHelper,
 * which reports failure through shareCallback. The activity stays behind as a backdrop and closes
 * itself in onRestart.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.priledor.videoeditor.R;
import com.priledor.videoeditor.SharedDataHolder;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.ShareHelper;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DialogUtils;

import java.io.File;

import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareBackgroundActivity extends BaseActivity {
    public static boolean pickMode = false;

    /**
     * ShareHelper calls this when shareVideo() cannot hand the video on. It only shows a dialog,
     * and the click listener does
     * nothing more.
     */
    private ShareHelper.ShareHelperListener shareCallback = new ShareHelper.ShareHelperListener() {

        @Override
        public void onShareFailed() {
            // context is this activity, set in onCreate before shareVideo can run, so the dialog
            // appears over the share backdrop.
            DialogUtils.showDialog(context,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    };
    /**
     * Stays -1 unless the intent carries an "exporttype" string, which must hold a decimal integer
     * for Integer.valueOf to accept it.
     */
    private int exportType;
    /**
     * Never null once onCreate has run: a missing extra is replaced by the empty string.
     */
    private String editorType;
    private Context context;
    /**
     * Read from the "path" extra; every channel except 15 builds a File or media-store row from
     * it.
     */
    private String videoPath;
    private MediaDatabase mediaDatabase;
    /**
     * Defaults to 1 when the extra is absent. No branch of shareVideo matches 1, 12 or 14, so such
     * launches start nothing and the activity waits for onRestart or the back key.
     */
    private int shareChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exportType = -1;
        editorType = "";

        // The layout is set before sharing starts, so the user sees this screen while the target
        // app opens.
        setContentView(R.layout.activity_facebook_messenager_background);
        context = this;
        shareChannel = getIntent().getIntExtra("shareChannel", 1);
        videoPath = getIntent().getStringExtra("path");
        // getSerializableExtra returns null when the "date" extra is missing, so mediaDatabase may
        // be null.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
        String sexportType = getIntent().getStringExtra("exporttype");
        if (sexportType != null) {
            exportType = Integer.valueOf(sexportType);
        }
        editorType = getIntent().getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        // Called last, after every field it reads (shareChannel, videoPath, context) has been
        // filled from the intent.
        shareVideo();
    }

    /**
     * Channels are tested in an if-else chain of distinct values, so at most one branch runs.
     * Every started intent carries FLAG_ACTIVITY_NEW_TASK, so the target opens in its own task and
     * this activity is stopped rather than finished.
     */
    @SuppressWarnings("deprecation")
    private void shareVideo() {

        // Channel 15 shares nothing and closes at once.
        if (shareChannel == 15) {
            finish();
        } else if (shareChannel == 2) {
            // Channel 2 addresses a fixed package and activity instead of a resolved app.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(videoPath);
            // The intent starts only when videoPath names an existing regular file; otherwise
            // nothing starts and this screen stays open.
            if (file.exists() && file.isFile()) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(intent);
            }
        } else if (shareChannel == 16) {
            // The launching intent itself is passed on, so whatever extras the caller set reach
            // ShareHelper.
            Intent msgIntent = getIntent();
            // The launching intent is handed to the helper before shareVideo() runs.
            ShareHelper.getInstance().shareClient.init(msgIntent, null);
            // If the helper cannot hand the video on, it calls shareCallback.onShareFailed, which
            // shows the dialog.
            ShareHelper.shareVideo(this, shareCallback,
                    videoPath);
        } else if (shareChannel == 3) {
            // Channels 3, 4, 5, 6, 7 and 11 target whichever app the caller resolved: the
            // component is rebuilt from the "paramResolveInfo" extra's package and activity name.
            ResolveInfo resolveInfo = getIntent().getParcelableExtra(
                    "paramResolveInfo");
            ComponentName comp = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(videoPath);
            if (file.exists() && file.isFile()) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(intent);
            }
        } else if (shareChannel == 4) {
            ResolveInfo resolveInfo = getIntent().getParcelableExtra(
                    "paramResolveInfo");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(videoPath);
            if (file.exists() && file.isFile()) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(intent);
            }
        } else if (shareChannel == 5) {
            ResolveInfo resolveInfo = getIntent().getParcelableExtra(
                    "paramResolveInfo");
            // Unlike channels 2 to 4, this branch starts the intent without checking that the file
            // exists.
            Uri uri = Uri.fromFile(new File(videoPath));

            ComponentName comp = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");

            intent.setComponent(comp);
            // Channel 5 adds title, subject and hashtag text along with the stream.
            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "#clipmaker made with @clipmaker");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else if (shareChannel == 6) {
            // Register the video in the media store; if that fails, look up an existing entry
            ContentValues values = new ContentValues(4);
            // DATE_ADDED is stored in seconds: a clock value of 5,000 ms becomes 5.
            values.put(MediaStore.Video.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            DebugLog.log("shareTag", "share path = " + videoPath);
            // The DATA column holds the raw file path; findVideoUri matches on this same column if
            // the insert fails.
            values.put(MediaStore.MediaColumns.DATA, videoPath);

            // insert returns the new row's content Uri, or null when no row was created; null
            // sends control to the lookup below.
            Uri uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            if (uri == null) {
                String videoUriStr = findVideoUri(context, videoPath);
                // With neither a new nor an existing row there is no Uri to share: a toast is
                // shown and the method returns with the activity still open.
                if (videoUriStr == null) {
                    ToastUtil.show(
                            context.getResources().getString(
                                    R.string.share_info_error), -1, 1);
                    DebugLog.log("shareTag", "SHARE_VIA_YOUTUBE_FAIL");

                    return;
                } else {
                    // The lookup result is a content Uri string such as ".../video/media/42",
                    // parsed back into a Uri.
                    uri = Uri.parse(videoUriStr);
                }
            }

            ResolveInfo resolveInfo = getIntent().getParcelableExtra(
                    "paramResolveInfo");
            ComponentName comp = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Created by ClipMaker:http://clipmaker.example/free");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "#clipmaker made with @clipmaker");
            // This branch shares the content Uri from the media store, not a file Uri.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else if (shareChannel == 8) {
            Uri uri = Uri.fromFile(new File(videoPath));

            // Channel 8 uses a fixed package and activity, with the same extras as channel 5.
            ComponentName comp = new ComponentName("jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(comp);

            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "#clipmaker made with @clipmaker");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 9) {
            Uri uri = Uri.fromFile(new File(videoPath));

            // Channel 9 also uses a fixed package and activity, with the same extras as channel 5.
            ComponentName comp = new ComponentName("com.whatsapp",
                    "com.whatsapp.ContactPicker");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(comp);

            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "#clipmaker made with @clipmaker");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 10) {
            File file = new File(videoPath);
            // Channel 10 names no component, so the system or a chooser picks the receiving app
            // from the action and type.
            Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            sendIntent.putExtra("subject", file.getName());
            sendIntent.setType("video/*");
            sendIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        } else if (shareChannel == 11) {
            ResolveInfo resolveInfo = getIntent().getParcelableExtra(
                    "paramResolveInfo");
            Uri uri = Uri.fromFile(new File(videoPath));

            ComponentName comp = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(comp);

            intent.putExtra(Intent.EXTRA_TEXT,
                    "#clipmaker made with @clipmaker");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 13) {
            File file = new File(videoPath);
            // Channel 13 matches channel 10 except that the intent is built without a data Uri.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra("subject", file.getName());
            sendIntent.setType("video/*");
            sendIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        } else if (shareChannel == 7) {
            ResolveInfo resolveInfo = getIntent().getParcelableExtra(
                    "paramResolveInfo");
            Uri uri = Uri.fromFile(new File(videoPath));
            // Channel 7 compares activityInfo.packageName. Any other package gets a plain file-Uri
            // share with only text and stream extras.
            if (!resolveInfo.activityInfo.packageName
                    .equals("com.google.android.youtube")) {

                DebugLog.debug("shareDefault",
                        "packageName" + resolveInfo.activityInfo.packageName
                                + "name" + resolveInfo.activityInfo.name);
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("video/*");
                it.putExtra(Intent.EXTRA_STREAM, uri);
                it.putExtra(Intent.EXTRA_TEXT,
                        "#clipmaker made with @clipmaker");
                it.setComponent(new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(it);
            } else {
                // The matching package repeats channel 6: register in the media store, look the
                // row up on failure, and share the content Uri.
                ContentValues values = new ContentValues(4);
                values.put(MediaStore.Video.Media.DATE_ADDED,
                        System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                DebugLog.log("shareTag", "share path = " + videoPath);
                // Video.Media.DATA names the same column as MediaColumns.DATA used in channel 6.
                values.put(MediaStore.Video.Media.DATA, videoPath);

                uri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    String videoUriStr = findVideoUri(context, videoPath);
                    if (videoUriStr == null) {
                        ToastUtil.show(
                                context.getResources().getString(
                                        R.string.share_info_error), -1, 1);
                        DebugLog.log("shareTag", "SHARE_VIA_YOUTUBE_FAIL");

                        return;
                    } else {
                        uri = Uri.parse(videoUriStr);
                    }
                }

                ComponentName comp = new ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(comp);
                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "#clipmaker made with @clipmaker");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }
    }

    public static String findVideoUri(Context context, String videoPath) {
        String videoUriStr = null;
        ContentResolver cr = context.getContentResolver();
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[]{MediaStore.Video.Media._ID};

            Cursor cursor = cr.query(uri, projection, MediaStore.Video.Media.DATA
                    + " LIKE ?", new String[]{videoPath}, null);

            // moveToFirst comes before the count check. On an empty cursor the method returns null
            // before getLong, so the row position is never read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            DebugLog.debug("shareTag", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            // Only the first matching row is used; an id of -1 leaves the result null.
            if (videoId != -1) {
                videoUriStr = uri.toString() + "/" + videoId;
            }
            DebugLog.log("shareTag", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            DebugLog.event("shareTag", context, "SHARE_VIA_YOUTUBE_FAIL");

        }
        return videoUriStr;
    }

    /**
     * onRestart runs when the user comes back from the target app, which stopped this activity. It
     * then closes the backdrop and clears SharedDataHolder.cached.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        SharedDataHolder.cached = null;
    }
}
