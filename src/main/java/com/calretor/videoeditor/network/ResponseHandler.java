package com.calretor.videoeditor.network;

import android.os.Handler;
import android.os.Looper;

import com.calretor.videoeditor.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the reply of an HTTP request and hands it to a Callback on the main thread: the whole
 * body on a 2xx answer, otherwise the status line or the error.
 */
public class ResponseHandler {

    /** The result of a request: the reply body (a String) or a failure message. */
    public interface Callback {
        void onSuccess(Object responseObj);

        void onFailed(String errStr);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reads the reply of the connection, which is then closed. */
    static void handle(HttpURLConnection connection, Callback callback) {
        try {
            int code = connection.getResponseCode();
            if (code / 100 == 2) {
                deliverSuccess(readBody(connection.getInputStream()), callback);
            } else {
                deliverFailure("HTTP " + code + " " + connection.getResponseMessage(), callback);
            }
        } catch (IOException e) {
            deliverFailure(e.toString(), callback);
        } finally {
            connection.disconnect();
        }
    }

    static void deliverSuccess(final String body, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(body);
            }
        });
    }

    static void deliverFailure(final String message, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(message);
            }
        });
    }

    /** The whole stream as UTF-8 text. */
    public static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
