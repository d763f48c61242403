package app.content.download;

/**
 * Listener used to receive updates for DownloadStatus objects when they get downloaded.
 */
public interface DownloadListener {
    /**
     * Invoked immediately when the download has been added to the queue.
     */
    void onDownloadQueued(DownloadStatus2 download);

    /**
     *  Invoked when the download progress has changed.
     */
    void onDownloadProgress(DownloadStatus2 download);

    /**
     *  Invoked when the download has been cancelled.
     */
    void onDownloadCancelled(DownloadStatus2 download);

    /**
     * Invoked when download has finished successfully.
     */
    void onDownloadFinished(DownloadStatus2 download);

    /**
     * Invoked when a download has failed.
     */
    void onDownloadFailed(DownloadStatus2 download);

    /**
     * Invoked when a content update has completed unpacking.
     */
    void onUpdateUnpacked(DownloadStatus2 download);
}
