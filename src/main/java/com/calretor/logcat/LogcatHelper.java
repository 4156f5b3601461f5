package com.calretor.logcat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.calretor.videoeditor.network.ResponseHandler;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.util.FileUtil;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * In a debug build, the app's log is captured (logcat) into the log folder, so that after a
 * crashed export the folder can be zipped and uploaded to the server with the crash details.
 */
public class LogcatHelper {

    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;
    private final File logFile;
    private Process process;

    private LogcatHelper(Context context) {
        File dir = new File(getLogDirPath(context));
        dir.mkdirs();
        logFile = new File(dir, "logcat.txt");
        start();
    }

    /** The capture, started on first use. */
    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    /** A debuggable build. */
    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The folder of the captured log and the crash details, ending with a separator. */
    public static String getLogDirPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "log").getAbsolutePath() + File.separator;
    }

    /** Where the zip of the log folder goes (outside the folder). */
    public static String getLogZipPath(Context context) {
        return new File(context.getCacheDir(), "log.zip").getAbsolutePath();
    }

    /** The folder at the path holds at least one file or folder. */
    public static boolean isDirNotEmpty(String path) {
        String[] names = path == null ? null : new File(path).list();
        return names != null && names.length > 0;
    }

    /** Device, system and app version, one per line. */
    public static String getDeviceInfo(Context context) {
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName + "(" + info.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "model:" + Build.MODEL + "(" + Build.BRAND + ")"
                + "\nos:" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                + "\napp:" + context.getPackageName() + " " + appVersion;
    }

    /** Empties the system's log buffer. */
    public static void clearLogs() {
        try {
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
        } catch (Exception e) {
            Logger.error(TAG, "clearing the log failed: " + e);
        }
    }

    /**
     * Posts the zip to the server on a background thread, with the export progress at the
     * crash. The handler then gets what 8 (obj = the zip path) when the server took it, what 3
     * when not.
     */
    public static void uploadLog(final Handler handler, final String zipPath, final String progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.obj = zipPath;
                message.what = 3;
                try {
                    String url = ConfigServer.getZoneUrl() + "/logClient/uploadLog.htm?progress="
                            + URLEncoder.encode(String.valueOf(progress), "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/zip");
                        OutputStream out = connection.getOutputStream();
                        InputStream in = new FileInputStream(zipPath);
                        try {
                            FileUtil.copyStream(in, out);
                        } finally {
                            in.close();
                            out.close();
                        }
                        if (connection.getResponseCode() / 100 == 2) {
                            ResponseHandler.readBody(connection.getInputStream());
                            message.what = 8;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "log upload failed: " + e);
                }
                handler.sendMessage(message);
            }
        }, TAG).start();
    }

    private void start() {
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
        } catch (Exception e) {
            Logger.error(TAG, "log capture failed: " + e);
            return;
        }
        final Process capture = process;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = capture.getInputStream();
                    OutputStream out = new FileOutputStream(logFile, true);
                    try {
                        FileUtil.copyStream(in, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "log capture ended: " + e);
                }
            }
        }, TAG).start();
    }

    /** Ends the capture. */
    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Ends the capture and forgets it; the next getInstance starts a new one. */
    public void destroy() {
        stop();
        synchronized (LogcatHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
