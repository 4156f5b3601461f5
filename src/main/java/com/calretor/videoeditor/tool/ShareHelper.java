package com.calretor.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import chatsdk.ShareClient;

/**
 * Share channel 16: hands an exported video to the chat app. Without the chat app's share SDK the
 * video goes to the app through a plain send intent; the SDK's client is a stand-in (stubs/chatsdk).
 */
public class ShareHelper {

    private static final String CHAT_APP_PACKAGE = "com.tencent.mm";
    private static ShareHelper instance;

    /** The chat app's share client. */
    public final ShareClient shareClient = new ShareClient();

    public interface ShareHelperListener {
        /** The video could not be handed on: the chat app is not installed or the file is gone. */
        void onShareFailed();
    }

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public static void shareVideo(Context context, ShareHelperListener listener, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(CHAT_APP_PACKAGE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (!file.isFile() || context.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onShareFailed();
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
