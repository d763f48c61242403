/*
 * Mutable record for one download-and-unpack job: identity, a state code, progress, error, pause
 * and cancel flags, and the files it writes. updateState resets progress so that updateProgress
 * then reports in steps of about 1% of getExpectedBytes for the new state. The download file and
 * unpack directory are derived lazily from tempDir, bundleId and chapterId, and reset uses
 * shouldRestart and shouldCleanUnpackDir to decide which of them to delete. start, cancel, reset
 * and isRunning are synchronized over the running flag and the active call and request. Error
 * codes set through setErrorFromException drive isRetryable, shouldRestart and hasNetworkError.
 */
package app.content.download;

import com.dalnotix.commons.FileDownloadRequest;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;

import app.library.util.StorageDirs;

import core.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class DownloadTask {

    /** Bundle history ID of the download task */
    public final String bundleHistoryId;

    public boolean isAutoDownload;

    /** ID of the device bundle part being downloaded */
    public String deviceBundlePartId;

    /** Bundle ID of the content being downloaded or unpacked */
    public String bundleId;

    /** Task type */
    public final int type;

    /** Chapter ID of the download task */
    public final String chapterId;

    /** Bundle being downloaded */
    public Bundle bundle;

    /** BundlePart being downloaded */
    public BundlePart bundlePart;

    /** Current download task state */
    public int state;

    /** Download progress */
    public long progress;

    /** Only update progress when delta is greater than this */
    public int progressThreshold;

    /** True if this task is currently running */
    public boolean running;

    /** True if the user cancelled the download */
    public boolean cancelled;

    /** temp directory where downloads and unpacks will be stored */
    public File tempDir;

    public long enqueueTime = 0;
    /**
     * Used as the progress target only in state 1100; see getExpectedBytes.
     */
    public long expectedSize;

    /** The FileDownloadRequest that manages the active download */
    public FileDownloadRequest downloadRequest;

    /** The call that manages the active download */
    public retrofit2.Call downloadCall;

    public boolean paused;
    public TaskError error;
    public LibraryFolder queue;

    /** The file the data pack is downloaded to. */
    public File downloadFile;

    /** The directory the data pack is unpacked in. */
    public File unpackDir;

    public int retryCount;

    /**
     * Defaults to 2 in the constructor and SearchIndexTask lowers it to 1; this class only stores
     * the attempt and retry counters and enforces no limit.
     */
    public int maxAttempts;

    public DownloadTask(String bundleHistoryId, String chapterId, int type, boolean isAutoDownload) {
        this.bundleHistoryId = bundleHistoryId;
        this.chapterId = chapterId;
        this.type = type;
        this.isAutoDownload = isAutoDownload;
        // -1 differs from every state code handled here, so the first updateState with any real
        // code returns true and resets progress.
        this.state = -1;
        this.cancelled = false;
        this.running = false;
        this.maxAttempts = 2;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Never retryable after a cancel or without an error, and never for codes 10 or 50. For other
     * codes this calls isStoredOnSdCard, so the queue must be set by then.
     */
    public boolean isRetryable() {
        // A cancelled task or one with no recorded error is not retried; because start() clears
        // the error, this only says something after a failure.
        if (isCancelled() || error == null) return false;

        int errorCode = error.errorCode;
        // A task stored on the SD card is only retried while its temp dir is still writable
        return errorCode != 10 && errorCode != 50 && (!isStoredOnSdCard() || StorageDirs.isWritableDirectory(tempDir));
    }

    /**
     * Synchronized with start, cancel and reset so a reader sees a consistent running flag.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Delegates to the queue folder, so queue must be set first or this throws
     * NullPointerException.
     */
    public boolean isStoredOnSdCard() {
        return queue.isStoredOnSdCard();
    }

    public boolean isUnpackable() {
        // Type 1 can unpack once its queue is in state 600 or 1000, types 0 and 2 only in 1000; a
        // null queue gives false and any other type throws.
        switch (type) {
            case 1:
                return queue != null && (queue.getState() == 600 || queue.getState() == 1000);
            case 0:
            case 2:
                return queue != null && queue.getState() == 1000;
        }
        throw new IllegalStateException("Unsupported type: " + this.type);
    }

    public boolean isUnpacked() {
        // isTocDownload is false in this class and in SearchIndexTask, so this is false unless a
        // subclass reports a TOC download.
        return isTocDownload() && state == 600;
    }

    public void setDownloadCall(retrofit2.Call downloadCall) {
        this.downloadCall = downloadCall;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setBundlePart(BundlePart bundlePart) {
        this.bundlePart = bundlePart;
    }

    public void setDeviceBundlePartId(String deviceBundlePartId) {
        this.deviceBundlePartId = deviceBundlePartId;
    }

    public void setErrorCode(int errorCode) {
        setError(new TaskError(errorCode));
    }

    public void setErrorFromException(int errorCode, Exception e) {
        // Socket errors, timeouts and unresolved hosts replace the given code with 20, which
        // hasNetworkError checks; an MD5 mismatch becomes 210, which makes shouldRestart discard
        // the file. Any other exception keeps the caller's code, and the exception is kept as the
        // cause.
        if (e instanceof SocketException || e instanceof SocketTimeoutException ||
                e instanceof UnknownHostException) {
            errorCode = 20;
        } else if (e instanceof FileDownloadRequest.Md5HashVerificationException) {
            errorCode = 210;
        }
        setError(new TaskError(errorCode, e));
    }

    public void setError(TaskError error) {
        this.error = error;
    }

    public void setDownloadRequest(FileDownloadRequest downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;

        // Pausing also marks the task not running; unpausing leaves running alone, so start() is
        // what sets it again.
        if (paused) {
            running = false;
        }
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Progress is reported only when it grows by at least progressThreshold. After updateState the
     * threshold is -1, so the first call sets it to 1% of the expected bytes: for a state-400 part
     * of 10,000 bytes it becomes 100, so from 0 a call with 50 returns false and one with 150
     * stores 150 and returns true. Stored progress is capped at getExpectedBytes; before any
     * updateState the threshold is 0 and every increase counts.
     */
    public boolean updateProgress(long progress) {
        if (progress <= this.progress) {
            return false;
        }
        if (progressThreshold < 0) {
            progressThreshold = (int) (getExpectedBytes() * 0.01f);
        }
        if (progress < this.progress + progressThreshold) {
            return false;
        }

        this.progress = Math.min(progress, getExpectedBytes());
        return true;
    }

    public boolean completeProgress() {
        // Returns false when progress already reached the total, so callers publish only a real
        // jump to completion.
        if (getExpectedBytes() <= progress) {
            return false;
        }

        progress = getExpectedBytes();
        return true;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }

    public boolean updateState(int state) {
        // Changing state restarts progress at 0 and sets the threshold to -1 so updateProgress
        // recomputes it for the new state's size; repeating the current state changes nothing and
        // returns false.
        if (state == this.state) return false;

        this.state = state;
        this.progress = 0;
        this.progressThreshold = -1;
        return true;
    }

    public void setStoreOnSdCard(boolean storeOnSdCard) {
        // Stores the flag on the queue folder, which isStoredOnSdCard reads back; queue must be
        // set.
        queue.setStoreOnSdCard(storeOnSdCard);
    }

    public boolean hasNetworkError(boolean isNetworkAvailable) {
        // True only for code 20, the network code from setErrorFromException, while no network is
        // available.
        return error != null && error.errorCode == 20 && !isNetworkAvailable;
    }

    public void setTempDir(File tempDir) {
        // getDownloadFile and getUnpackDir build their paths from tempDir, so a null value is
        // refused here.
        if (tempDir == null) {
            throw new IllegalArgumentException("The temp dir can't be null");
        } else {
            this.tempDir = tempDir;
        }
    }

    public synchronized void cancel() {
        // cancelled is set before the running check, so a task cancelled while idle is still no
        // longer retryable; only a running task has its call cancelled and its file request
        // aborted.
        cancelled = true;
        if (running) {
            if (downloadCall != null) {
                downloadCall.cancel();
            }
            if (downloadRequest != null) {
                downloadRequest.abort();
            }
        }
    }

    public void setEnqueueTime(long enqueueTime) {
        this.enqueueTime = enqueueTime;
    }

    public void clearFiles() {
        // Both go through the lazy getters, so getUnpackDir throws IllegalStateException when
        // neither unpackDir nor tempDir is set.
        deleteDownloadFile();
        deleteUnpackDir();
    }

    public void setQueue(LibraryFolder queue) {
        this.queue = queue;
    }

    public File createUnpackDir() throws IOException {
        File dir = getUnpackDir();
        // Earlier unpack output is deleted first so unpacking starts in an empty directory; mkdirs
        // returning false becomes an IOException.
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        if (!dir.mkdirs()) {
            throw new IOException("Unable to create unpack dir: " + dir);
        }
        return dir;
    }

    public boolean shouldRestart() {
        // Decides whether reset discards the downloaded file: states 800 and above always restart,
        // even when paused; otherwise a paused task keeps its file, a failed one restarts only for
        // code 210, the MD5 mismatch, and a task with no error restarts.
        if (state >= 800) {
            return true;
        }

        if (paused) {
            return false;
        }

        if (error != null) {
            return error.errorCode == 210;
        }

        return true;
    }

    public void deleteDownloadFile() {
        File df = getDownloadFile();
        if (df.exists()) {
            df.delete();
        }
    }

    public boolean shouldCleanUnpackDir() {
        // Decides whether reset deletes the unpack directory: state 600 keeps it, 1000 always
        // cleans it, and other states clean it unless paused.
        if (state == 600) {
            return false;
        }

        if (state == 1000) {
            return true;
        }

        return !paused;
    }

    public void deleteUnpackDir() {
        File d = getUnpackDir();
        if (d.exists()) {
            try {
                // A failed recursive delete is ignored, so cleanup cannot throw.
                FileUtils.deleteRecursively(d);
            } catch (IOException e) { }
        }
    }

    public synchronized void start() {
        // Clearing the error means isRetryable and shouldRestart judge only failures from this
        // run.
        running = true;
        setPaused(false);
        setError(null);
    }

    public synchronized void reset() {
        // reset reads the fields directly instead of the lazy getters, so it creates no paths and
        // does not need tempDir; the getters rebuild any cleared path on next use.
        downloadCall = null;
        downloadRequest = null;
        running = false;

        if (shouldRestart()) {
            // A restart deletes the partial or failed download file and forgets its path.
            if (downloadFile != null && downloadFile.exists()) {
                downloadFile.delete();
            }
            downloadFile = null;
        }
        if (shouldCleanUnpackDir()) {
            if (unpackDir != null && unpackDir.exists()) {
                try {
                    FileUtils.deleteRecursively(unpackDir);
                } catch (IOException e) { }
            }
            unpackDir = null;
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getBundleId() {
        return bundleId;
    }

    public BundlePart getBundlePart() {
        return bundlePart;
    }

    public String getDeviceBundlePartId() {
        return deviceBundlePartId;
    }

    public File getDownloadFile() {
        // The path is cached on first use, so later changes to bundleId or tempDir do not move it
        // until the field is cleared, as reset does when shouldRestart is true.
        if (downloadFile != null) {
            return downloadFile;
        }
        downloadFile = new File(tempDir, getBaseFileName());
        return downloadFile;
    }

    public final String getBaseFileName() {
        // For bundleId b1 and no chapter this gives b1-ga, using ga for a null chapterId as
        // DownloadKeys.buildKey does.
        return bundleId + "-" + (chapterId == null ? "ga" : chapterId);
    }

    public TaskError getError() {
        return error;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Get a label to uniquely identify this file.
     */
    public String getLabel() {
        // The base task has no label; SearchIndexTask returns a JSON snapshot instead.
        return "";
    }

    public long getExpectedBytes() {
        // The expected size depends on state: 400 uses the part's compressed size, 500 its
        // uncompressed size, 1100 the value from setExpectedSize, and any other state a fixed 100.
        // A missing bundle part gives 0, which makes the 1% threshold 0.
        switch (state) {
            case 400:
                if (bundlePart == null) return 0;
                return bundlePart.size;
            case 500:
                if (bundlePart == null) return 0;
                return bundlePart.uncompressedSize;
            case 1100:
                return expectedSize;
        }
        return 100;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getProgress() {
        return progress;
    }

    public int getState() {
        return this.state;
    }

    public File getTempDir() {
        return tempDir;
    }

    public long getEnqueueTime() {
        return enqueueTime;
    }

    public LibraryFolder getQueue() {
        return queue;
    }

    public File getUnpackDir() {
        if (unpackDir != null) {
            return unpackDir;
        }
        // Cached like getDownloadFile, but without tempDir this throws rather than building a
        // path.
        if (tempDir == null) {
            throw new IllegalStateException("Temp dir must be set before getUnpackDir is called.");
        }
        unpackDir = new File(tempDir, getUnpackDirName());
        return unpackDir;
    }

    public final String getUnpackDirName() {
        // For bundleId b1 and chapter c2 this gives b1-c2-unpack.
        return bundleId + "-" + (chapterId == null ? "ga" : chapterId) + "-unpack";
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isBundleDownload() {
        // SearchIndexTask overrides this and reports a search index download instead.
        return true;
    }

    public boolean isSearchIndexDownload() {
        return false;
    }

    public boolean isTocDownload() {
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("bundleHistoryId=")
                .append(bundleHistoryId)
                .append(", isToc=")
                .append(isTocDownload())
                .append(", chapterId=")
                .append(chapterId)
                .append(", type=")
                .append(type)
                .append(", mDeviceBundlePartId=")
                .append(deviceBundlePartId)
                .append(", mBundleId=")
                .append(bundleId)
                .append(", mState=")
                .append(state)
                .append(", mProgress=")
                .append(progress)
                .append(", mRunning=")
                .append(running)
                .append(", mCancelled=")
                .append(cancelled)
                .append(", mPaused=")
                .append(paused)
                .append(", mTempDir=")
                .append(tempDir)
                .append(", mDownloadFile=")
                .append(downloadFile)
                .append(", mUnpackDir=")
                .append(unpackDir)
                .append(", mError=(")
                .append(error)
                .append(")");

        return sb.toString();
    }
}
