/*
 * Mutable snapshot of one download's status, keyed by bundle history ID and chapter ID. It holds a
 * state code, queue and pause flags, progress against a maximum, the last error and the time of
 * the last update. Identity, type and auto-download are fixed at construction; everything else is
 * set through public fields or setters, with no checks or synchronization in this class.
 */
package app.content.download;

import android.os.SystemClock;

/**
 * Represents the status of a download.
 */

public class DownloadStatus2 {
    public final String bundleHistoryId;
    public final String chapterId;
    public boolean queued;
    /**
     * State code; isActive treats 100, 400, 500 and 800 as in progress, and
     * DownloadKeys.getStatusKey treats 600 specially for content updates.
     */
    public int state;
    public long progress;
    public long maxProgress;
    /**
     * Set only by updateLastUpdateTime from SystemClock.uptimeMillis, so it compares only with
     * other uptime values, not wall-clock time.
     */
    public long lastUpdateTime;
    public boolean paused;
    public TaskError error;
    public boolean contentUpdateAllUnpacked;
    public final int type;
    public final boolean isAutoDownload;
    public boolean index;

    /**
     * Everything not passed in starts from Java defaults: state 0, no progress, not queued or
     * paused, no error, not an index.
     */
    public DownloadStatus2(String bundleHistoryId, String chapterId, int type,
            boolean isAutoDownload) {
        this.bundleHistoryId = bundleHistoryId;
        this.chapterId = chapterId;
        this.type = type;
        this.isAutoDownload = isAutoDownload;
    }

    /**
     * Whether the download is in progress or waiting to start.
     */
    public boolean isActive() {
        // A queued download counts as active whatever its state, so a queued status still in state
        // 0 is active.
        return state == 100 || state == 400
                || state == 500
                || state == 800
                || isQueued();
    }

    public boolean isStandalone() {
        // Standalone means no chapter ID and not an index download; a null chapterId is also what
        // makes DownloadKeys.buildKey use the ga suffix.
        return chapterId == null && !isIndex();
    }

    public boolean isContentUpdate() {
        return type == 1;
    }

    public boolean isIndex() {
        return index;
    }

    public boolean isContentUpdateAllUnpacked() {
        return contentUpdateAllUnpacked;
    }

    public TaskError getError() {
        return error;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public long getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setContentUpdateAllUnpacked(boolean contentUpdateAllUnpacked) {
        this.contentUpdateAllUnpacked = contentUpdateAllUnpacked;
    }

    public void setError(TaskError error) {
        this.error = error;
    }

    public void setIndex(boolean isIndex) {
        this.index = isIndex;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void updateLastUpdateTime() {
        // Uptime stops while the device is in deep sleep, so gaps measured with it leave out sleep
        // time.
        lastUpdateTime = SystemClock.uptimeMillis();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("bundleHistoryId=").append(bundleHistoryId)
            .append(", chapterId=").append(chapterId)
            .append(", type=").append(type)
            .append(", mQueued=").append(queued)
            .append(", mState=").append(state)
            .append(", mProgress=").append(progress)
            .append(", mMaxProgress=").append(maxProgress)
            .append(", mLastUpdateTime=").append(lastUpdateTime)
            .append(", mPaused=").append(paused)
            .append(", mError=").append(error)
            .append(", mIsContentUpdateAllUnpacked=").append(contentUpdateAllUnpacked)
            .append(", isIndex=").append(index);

        return sb.toString();
    }
}
