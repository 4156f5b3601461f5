package com.calretor.videoeditor.network;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests on a background thread; the reply comes back through a
 * ResponseHandler.Callback on the main thread.
 */
public class HttpRequests {

    private static final int TIMEOUT_MS = 15000;

    /** Sends a GET to the url as given; the body goes to onSuccess, any failure to onFailed. */
    public static void request(final String url, final ResponseHandler.Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                } catch (Exception e) {
                    ResponseHandler.deliverFailure(e.toString(), callback);
                    return;
                }
                ResponseHandler.handle(connection, callback);
            }
        }, "HttpRequests").start();
    }
}
