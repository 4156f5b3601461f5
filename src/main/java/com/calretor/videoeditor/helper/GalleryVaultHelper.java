package com.calretor.videoeditor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calretor.videoeditor.VideoEditorApplication;

/**
 * Answers another app that sent clips to the editor to be made into a video (the bundle of the
 * editor's "third party edit" action, kept in VideoEditorApplication.thirdPartyBundle). The
 * answer goes to the caller's package with the action it named, its keys built like the
 * request's: PREFIX.param.result_code, .result_message, .output_file_path and the caller's
 * .reback_extra_bundle handed back.
 */
public class GalleryVaultHelper {

    private static final String BACK_ACTION = "param.back_result_action";
    private static final String PACKAGE_NAME = "param.package_name";
    private static final String EXTRA_BUNDLE = "param.reback_extra_bundle";

    /**
     * Sends the result of the request: resultCode 1 the video is at path, 0 canceled, below 0
     * an error described by message. Nothing happens without a request.
     */
    public static void sendResult(Activity activity, String path, int resultCode, String message) {
        Bundle request = VideoEditorApplication.getInstance().thirdPartyBundle;
        if (request == null) {
            return;
        }
        String prefix = null;
        for (String key : request.keySet()) {
            if (key.endsWith(BACK_ACTION)) {
                prefix = key.substring(0, key.length() - BACK_ACTION.length());
            }
        }
        if (prefix == null) {
            return;
        }
        Intent result = new Intent(request.getString(prefix + BACK_ACTION));
        result.setPackage(request.getString(prefix + PACKAGE_NAME));
        result.putExtra(prefix + "param.result_code", resultCode);
        result.putExtra(prefix + "param.result_message", message);
        result.putExtra(prefix + "param.output_file_path", path);
        Bundle extra = request.getBundle(prefix + EXTRA_BUNDLE);
        if (extra != null) {
            result.putExtra(prefix + EXTRA_BUNDLE, extra);
        }
        activity.setResult(resultCode == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        if (result.getAction() != null) {
            activity.sendBroadcast(result);
        }
    }

    /** Ends the request: the editor works for the user again. */
    public static void clearRequest(Context context) {
        VideoEditorApplication.getInstance().thirdPartyBundle = null;
    }
}
