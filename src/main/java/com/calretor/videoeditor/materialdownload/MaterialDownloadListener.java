package com.calretor.videoeditor.materialdownload;

/**
 * Told of a material download (the DownloadTask is passed as Object), on the download's thread.
 */
public interface MaterialDownloadListener {

    /** More of the file is down: DownloadTask.getProgress() has grown. */
    void onDownloadProgress(Object object);

    /** The download stopped on an error; the task can be started again to resume. */
    void onDownloadFailed(Exception e, String msg, Object object);

    /** The file is down (and unpacked into its material folder). */
    void onDownloadFinished(Object object);
}
