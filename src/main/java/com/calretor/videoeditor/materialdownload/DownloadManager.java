/*
 * Moves material downloads through their states and files. start records the task in the app's
 * task list and state map as state 1, then writes or refreshes its download-log row. It hands the
 * task to a new thread running download, which streams the HTTP reply into the file through copy,
 * checks it with isZip and unpacks it with unzip. A finished download marks the task 3 and drops
 * it from the task list, and an error marks it 6. pauseDownload only sets state 5, which copy
 * reads after every block, and the running set keeps one download per key.
 */
package com.calretor.videoeditor.materialdownload;

import android.content.Context;
import android.text.TextUtils;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.download.FileDownLogDao;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads materials over HTTP, one thread per download. A task goes from its zipUrl into its
 * sFilePath: a GIF (type 12) as "giphyId.gif", any other material as sFileName, which, when it
 * is a zip package, is unpacked into "materialIDmaterial/" beside it. A paused or failed task
 * resumes where it stopped. Each download is recorded in the download log (taskDao) and kept in
 * the app's task list and state map; the app's materialDownloadListener is told of progress,
 * failure and the end.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final int TIMEOUT_MS = 15000;

    /** The download log. */
    public final FileDownLogDao taskDao;
    /**
     * Keys of downloads whose thread has not ended yet; synchronized because start adds on the
     * caller's thread while each download thread removes its own key.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    public DownloadManager(Context context) {
        taskDao = new FileDownLogDao(context);
    }

    /**
     * Starts the task, or resumes it from its downloadLength. Returns {key, "0"} when the
     * download started, {key, "1"} when it is already running or has no URL; the key is the
     * material id (a GIF's giphy id).
     */
    public static String[] startDownload(DownloadTask task, Context context) {
        return VideoEditorApplication.getInstance().getDownloader().start(task);
    }

    /** The download stops after its current block, and its progress is kept in the log. */
    public void pauseDownload(DownloadTask task) {
        if (task != null) {
            // Only the flag is set: copy checks it after each block, so the thread saves
            // downloadLength to the log and returns without marking the task failed or done.
            task.state = 5;
        }
    }

    /**
     * A GIF (any nonzero category) is keyed by its giphy id, any other material by its id; the
     * maps, the running set and the returned array all use this key.
     */
    private static String keyOf(DownloadTask task) {
        return task.materialCategory != 0 ? task.materialGiphyId : task.materialID;
    }

    private String[] start(final DownloadTask task) {
        final String key = keyOf(task);
        // Refused without a thread, and the task's state and the app's maps are left untouched.
        if (TextUtils.isEmpty(task.zipUrl) || running.contains(key)) {
            return new String[]{key, "1"};
        }
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        task.state = 1;
        app.getTaskList().put(key, task);
        app.getMaterialMap().put(key, 1);
        // The log row is looked up by the same kind of key; for a non-GIF, materialID must parse
        // as an int or this throws on the caller's thread.
        DownloadTask logged = task.materialCategory != 0 ? taskDao.queryByGiphyId(task.materialGiphyId)
                : taskDao.queryByMaterialId(Integer.parseInt(task.materialID));
        if (logged == null) {
            taskDao.saveDownloadInfo(task);
        } else {
            // A row already logged keeps its material id, so the row updated is the one that was
            // read.
            task.materialID = logged.materialID;
            taskDao.updateProgress(task);
        }
        // Added before the thread starts so that a second start in between is refused.
        running.add(key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(task, key);
                } finally {
                    // Removed however download ends, so a paused or failed task can be started
                    // again.
                    running.remove(key);
                }
            }
        }, TAG).start();
        return new String[]{key, "0"};
    }

    private void download(DownloadTask task, String key) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        File file = task.materialType == 12 ? new File(task.sFilePath, task.materialGiphyId + ".gif")
                : new File(task.sFilePath, task.sFileName);
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(task.zipUrl).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Resume only when the partial file is exactly as long as the log says; otherwise
                // no Range is asked for and the file is written from its start.
                boolean resume = task.downloadLength > 0 && file.length() == task.downloadLength;
                if (resume) {
                    connection.setRequestProperty("Range", "bytes=" + task.downloadLength + "-");
                }
                int code = connection.getResponseCode();
                // Any other 2xx reply, such as a 200 from a server ignoring Range, restarts from
                // zero: append is turned off so the file is overwritten, not extended.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                    }
                    resume = false;
                    task.downloadLength = 0;
                }
                long length = connection.getContentLengthLong();
                if (length >= 0) {
                    // The whole size is the bytes already held plus the bytes still sent, e.g.
                    // 4000 down and a 206 of 6000 gives 10000.
                    task.fileSize = (int) (task.downloadLength + length);
                }
                if (!copy(connection.getInputStream(), file, resume, task)) {
                    // Paused: progress goes to the log and the state stays 5, and the partial file
                    // is kept for the next resume.
                    taskDao.updateProgress(task);
                    Logger.debug(TAG, "paused " + key + " at " + task.downloadLength);
                    return;
                }
            } finally {
                connection.disconnect();
            }
            // Set from the bytes actually written, which also covers a reply without a content
            // length.
            task.fileSize = task.downloadLength;
            // A zip is told by its content, not its name; once unpacked into the id's folder the
            // archive is deleted.
            if (task.materialType != 12 && isZip(file)) {
                unzip(file, new File(task.sFilePath, task.materialID + "material"));
                file.delete();
            }
            task.state = 3;
            app.getMaterialMap().put(key, 3);
            app.getTaskList().remove(key);
            taskDao.updateProgress(task);
            if (task.materialType == 5) {
                // an open editor lists the new theme
                EventBus.getInstance().post(6, task);
            }
            MaterialDownloadListener listener = app.materialDownloadListener;
            if (listener != null) {
                listener.onDownloadFinished(task);
            }
        } catch (Exception e) {
            // Any failure, including a bad HTTP code or a refused zip entry, lands here; state 6
            // is logged with downloadLength so a later start can resume.
            Logger.error(TAG, "download of " + key + " failed: " + e);
            task.state = 6;
            app.getMaterialMap().put(key, 6);
            taskDao.updateProgress(task);
            MaterialDownloadListener listener = app.materialDownloadListener;
            if (listener != null) {
                listener.onDownloadFailed(e, e.getMessage(), task);
            }
        }
    }

    /** Copies the reply into the file; false when the task was paused on the way. */
    private boolean copy(InputStream in, File file, boolean append, DownloadTask task) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // Progress before the block is taken so a change can be seen once downloadLength
                // grows.
                int progress = task.getProgress();
                task.downloadLength += n;
                if (task.getProgress() != progress) {
                    // The log is written only when progress enters a new tenth, e.g. 19 to 20 but
                    // not 20 to 21, while the listener hears of every change.
                    if (task.getProgress() / 10 != progress / 10) {
                        taskDao.updateProgress(task);
                    }
                    MaterialDownloadListener listener = VideoEditorApplication.getInstance().materialDownloadListener;
                    if (listener != null) {
                        listener.onDownloadProgress(task);
                    }
                }
                // Checked after the block is written and counted, so the logged length matches the
                // file.
                if (task.state == 5) {
                    return false;
                }
            }
            return true;
        } finally {
            out.close();
            in.close();
        }
    }

    private static boolean isZip(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] magic = new byte[4];
            // The first four bytes must be the zip local-file-header signature; a file shorter
            // than four bytes is not taken as a zip.
            return in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        } finally {
            in.close();
        }
    }

    private static void unzip(File zip, File folder) throws IOException {
        // The separator is appended so that a sibling folder such as "12material2" does not pass
        // the prefix test.
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // An entry name resolving outside the folder, e.g. "../x", stops the unpacking
                // with an error and the download counts as failed.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream stops reading at the end of the current entry, so the copy
                    // takes only this entry.
                    FileUtil.copyStream(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
