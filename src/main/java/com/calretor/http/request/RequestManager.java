package com.calretor.http.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calretor.common.base.BaseBean;
import com.calretor.videoeditor.network.ResponseHandler;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request bean to the material server: a POST to the zone URL plus the bean's api name,
 * with the bean's fields as form parameters (field name = parameter name; null fields are left
 * out). The reply body comes back to the RequestListener on the main thread with actionID 1, a
 * failure with actionID 0.
 */
public class RequestManager {

    private static final int TIMEOUT_MS = 15000;
    private static RequestManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The api whose reply the screen waits for now. */
    private String currentApiName;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void setCurrentApiName(String apiName) {
        this.currentApiName = apiName;
    }

    /** The activity is the screen asking; the reply is delivered on the main thread. */
    public void sendRequest(final BaseBean bean, Activity activity, final RequestListener listener) {
        final String apiName = bean.getApiName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int actionID;
                String reply;
                try {
                    reply = post(ConfigServer.getZoneUrl() + apiName, formParameters(bean));
                    actionID = 1;
                } catch (Exception e) {
                    reply = e.toString();
                    actionID = 0;
                }
                final int resultId = actionID;
                final String resultText = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestResult(apiName, resultId, resultText);
                    }
                });
            }
        }, "RequestManager").start();
    }

    /** The bean's own fields (not BaseBean's) as "name=value&..." in UTF-8. */
    static String formParameters(BaseBean bean) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Class<?> c = bean.getClass(); c != null && c != BaseBean.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(bean);
                if (value == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            return ResponseHandler.readBody(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
