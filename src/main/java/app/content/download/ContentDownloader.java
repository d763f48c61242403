/*
 * Runs download tasks one at a time on a background looper thread. Each task fetches metadata from
 * the API, downloads a Zip archive into a temp directory, unzips it and moves the unpacked files
 * into bundle storage. submitDownload waits until onLooperPrepared has created the handler, then
 * posts a runnable that picks runDownloadAttempts or runUpdateDownloadAttempts by task type. Each
 * step records a failure on the task as a TaskError instead of throwing. checkNotCancelled then
 * turns that error into a DownloadException, which the attempt loops catch before backing off and
 * retrying from the failed state. Progress and outcomes go to the optional DownloadListener.
 */
package app.content.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiUtils;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Site;
import com.dalnotix.commons.FileDownloadRequest;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.SearchIndexInfo;
import com.dalnotix.s9object.Title;

import app.api.v1.ApiClient;
import app.api.v1.SearchApi;
import app.book.navigation.ContentBundle;
import app.library.util.DebugLog;
import app.library.util.IndexVersion;
import app.library.util.NetworkChecker;
import app.library.util.NodeIndexWriter;
import app.library.util.SearchIndexUtils;
import app.library.util.StorageDirs;
import app.login.AppContainer;
import app.userdata.UserProfile;

import core.FileUtils;

import retrofit2.Call;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A content downloader that completes a whole {@link DownloadTask} task on a separate long-lived
 * thread.
 *
 * <p>The download is first fetched as a Zip file, then the archive is unzipped and then finally
 * moved over to the app bundle directory. The download will listen to download and unpack progress,
 * which is reported to an observer.
 */
public class ContentDownloader extends HandlerThread {

    public static final String TAG = ContentDownloader.class.getSimpleName();

    /** A simple interface to report various reporting events. */
    public interface DownloadListener {
        /**
         * Called from an idle handler whenever this thread's message queue has no pending message,
         * so it also follows each posted task.
         */
        void onThreadReady(ContentDownloader downloader);
        /**
         * Receives the task's current state code with its progress and expected size; during a
         * retry backoff the state is 1100 and both numbers are milliseconds.
         */
        void onProgress(DownloadTask download, int state, long progress, long expectedBytes);
        /**
         * Called once a task reaches state 1000; for an update folder it is called for the folder
         * and then for each child.
         */
        void onTaskFinished(DownloadTask download);
        /**
         * Called on the update path when a task has been unpacked and set to state 600, before any
         * ingest.
         */
        void onUpdateFinished(DownloadTask download);
        /**
         * Called after the attempt loop ends with an error still recorded on the task.
         */
        void onTaskFailed(DownloadTask download);
        /**
         * Called when a task is found cancelled, and when a search index task has nothing to
         * download.
         */
        void onTaskSkipped(DownloadTask download);
    }

    public ApiClient apiClient;
    public Context context;
    public UserProfile storage;
    public LibraryManager libraryManager;
    public ConnectivityManager connectivityManager;
    public ApiContext apiContext;
    /**
     * Suffix for the thread name and for the Crashlytics keys set on each attempt, so each
     * downloader's keys stay apart.
     */
    public int index;

    public volatile Handler handler; /* Access synchronized by lock */
    public AppContainer app;
    public DownloadListener listener;
    /**
     * Cache directory used as temp space for SD card downloads; it is resolved from StorageDirs on
     * first need and reused afterwards.
     */
    public File externalDir = null;
    /**
     * Monitor for the handler hand-off: onLooperPrepared sets the handler and notifies under it,
     * and submitDownload waits on it.
     */
    public Object lock = new Object();
    /**
     * Upper bound on attempts per task, counting the first; setMaxTries keeps it at least 1.
     */
    public int maxTries;
    public FirebaseCrashlytics crashlytics;

    /**
     * Reset to false by submitDownload and set by cancel(); the download steps in this class check
     * the task's own isCancelled() instead.
     */
    public boolean cancelled;

    public ContentDownloader(Context context,
                      ApiClient apiClient,
                      UserProfile storage,
                      LibraryManager libraryManager,
                      int index,
                      ConnectivityManager connectivityManager,
                      int maxTries,
                      ApiContext apiContext) {

        // Names the thread after the index and runs it at background process priority.
        super("ContentDownloader-" + index, Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        this.apiClient = apiClient;
        this.storage = storage;
        this.libraryManager = libraryManager;
        this.cancelled = false;
        this.index = index;
        this.connectivityManager = connectivityManager;
        this.apiContext = apiContext;
        this.crashlytics = FirebaseCrashlytics.getInstance();
        // Goes through setMaxTries, so a value below 1 is rejected with IllegalArgumentException
        // at construction.
        setMaxTries(maxTries);
    }

    /** Unzips the fetched bundle archive into the unpack directory. */
    public final void unpackBundle(DownloadTask download) {
        // Without a BundlePart there is no uncompressed size to check space against, so the task
        // fails with code 300.
        BundlePart bundlePart = download.getBundlePart();
        if (bundlePart == null) {
            download.setError(new TaskError(300, new IllegalStateException("Missing bundlePart")));
            return;
        }

        long freeSpace = 0;
        File source = download.getDownloadFile();
        String sourcePath = source == null ? "" : source.getAbsolutePath();
        // A null file and a file that no longer exists both fail with code 300; for the null case
        // the path in the message is empty.
        if (source == null || !source.exists()) {
            download.setError(new TaskError(300, new IllegalStateException("Missing download file: " + sourcePath)));
            return;
        }

        // 500: unpacking
        download.updateState(500);
        reportProgress(download);
        // Free space is free blocks times block size in the temp directory. For example, 1,000
        // free blocks of 4,096 bytes give 4,096,000 bytes, and a bundle whose uncompressedSize is
        // larger fails with code 10 before any file is written.
        StatFs fs = new StatFs(download.getTempDir().getAbsolutePath());
        freeSpace = fs.getFreeBlocksLong() * fs.getBlockSizeLong();
        if (freeSpace < bundlePart.uncompressedSize) {
            // 10: out of space
            download.setError(new TaskError(10));
            return;
        }

        unzipFile(download, source);

        // After the unzip, a TOC task on internal storage has its bundle evicted from the library
        // and gets a tocManifest.json holding the task label in the unpack directory.
        if (storage.isInternalStorage() && download.isTocDownload()) {
            File manifest = new File(download.getUnpackDir(), "tocManifest.json");
            libraryManager.getLibrary().evictBundle(download.bundleHistoryId);
            writeMetadata(manifest, download);
        }
    }

    /**
     * Streams every entry of the archive into a fresh unpack directory and stops early when the
     * task is cancelled. Every failure is recorded on the task as code 300 instead of being
     * thrown, so callers must check the task's error afterwards.
     */
    public final void unzipFile(DownloadTask download, File source) {

        File unpackDir;
        try {
            unpackDir = download.createUnpackDir();
        } catch (IOException e) {
            download.setError(new TaskError(300, e));
            return;
        }

        ZipInputStream zipIn;
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
        } catch (FileNotFoundException e) {
            download.setErrorFromException(300, e);
            return;
        }

        // Running total over all entries, passed to updateProgress so the reported progress covers
        // the whole archive rather than one entry.
        int bytesProcessed = 0;
        try {
            ZipEntry zipEntry = null;
            String unpackDirPath = unpackDir.getAbsolutePath();
            String fts = unpackDirPath + File.separatorChar + "fts";
            String glossary = unpackDirPath + File.separatorChar + "glossary";
            String suggestion = unpackDirPath + File.separatorChar + "suggestion";
            // Cancellation is checked between entries and between buffer reads, so a cancel can
            // leave a partly written unpack directory.
            while (((zipEntry = zipIn.getNextEntry()) != null) && !download.isCancelled()) {
                String zipEntryFileName = zipEntry.getName();
                File file = new File(unpackDir, zipEntryFileName);
                // An entry name such as ../x canonicalizes to a path outside the unpack directory,
                // fails the prefix test and ends the unzip with code 300. Appending the separator
                // also rejects a sibling directory whose name merely begins with the unpack
                // directory's name.
                String canonicalPath = file.getCanonicalPath();
                if (!canonicalPath.startsWith(unpackDir.getCanonicalPath() + File.separator)) {
                    download.setErrorFromException(
                            300,
                            new SecurityException(
                                    "Unexpected zipped file path for zipped filename: " + zipEntryFileName
                            )
                    );
                    return;
                }
                File dir = file.getParentFile();
                String dirPath = dir.getAbsolutePath();

                // Search index parts are placed under the lucene directory.
                if (download.isSearchIndexDownload() && (dirPath.equals(fts) || dirPath.equals(glossary) || dirPath.equals(suggestion))) {
                    // From this entry on, unpackDir points at the lucene subdirectory, and the
                    // entry is re-resolved there, so its fts, glossary or suggestion parent ends
                    // up under lucene.
                    unpackDir = new File(unpackDir.getAbsoluteFile(), "lucene");
                    if (!unpackDir.exists() && !unpackDir.mkdirs()) {
                        download.setErrorFromException(
                                300,
                                new IOException("Unable to create dir: " + unpackDir)
                        );
                        return;
                    }
                    file = new File(unpackDir, zipEntryFileName);
                    dir = file.getParentFile();
                }

                // Parent directories are created on demand, so a file is written even when the
                // archive has no separate entry for its directory.
                if (!dir.exists() && !dir.mkdirs()) {
                    download.setErrorFromException(
                            300,
                            new IOException("Unable to create dir: " + dir)
                    );
                    return;
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024 * 256];

                    for (int n; ((n = zipIn.read(buffer)) != -1) && !download.isCancelled(); ) {
                        out.write(buffer, 0, n);
                        bytesProcessed += n;
                        if (download.updateProgress(bytesProcessed)) {
                            reportProgress(download);
                        }
                    }
                } finally {
                    // Closing in finally releases the file even when a write fails, before the
                    // outer catch records the error.
                    out.close();
                }
            }
            zipIn.close();
        } catch (Exception exception) {
            // Any exception ends the unpack and is recorded as code 300; this includes an
            // IOException from a corrupt archive.
            download.setErrorFromException(300, exception);
        } finally {
            try {
                // Covers the early returns and the exception path, which skip the close above;
                // closing an already closed stream has no effect.
                zipIn.close();
            } catch (IOException e) {
                /* Ignore. */
            }
        }
    }

    /**
     * Follows the same steps as unpackBundle for a search index task, without the free-space
     * check, and the cast requires a SearchIndexTask. Afterwards the task label is written to
     * lucene/manifest.json in the unpack directory, and a failed write is recorded as code 400.
     */
    public final void unpackSearchIndex(DownloadTask download) {
        SearchIndexTask searchIndexDownload = (SearchIndexTask) download;
        // Missing index info fails with code 1 here, unlike the code 300 used for a missing file.
        if (searchIndexDownload.getSearchIndexInfo() == null) {
            searchIndexDownload.setError((new TaskError(1)));
            return;
        }
        File source = searchIndexDownload.getDownloadFile();
        String sourcePath = source == null ? "" : source.getAbsolutePath();
        if (source == null || !source.exists()) {
            searchIndexDownload.setError(new TaskError(300, new IllegalStateException("Missing download file: " + sourcePath)));
            return;
        }

        searchIndexDownload.updateState(500);
        reportProgress(searchIndexDownload);

        unzipFile(download, source);
        File manifest = new File(new File(searchIndexDownload.getUnpackDir(), "lucene"), "manifest.json");
        if(!writeMetadata(manifest, download)) {
            download.setErrorFromException(
                    400,
                    new IOException("Unable to write index manifest")
            );
        }
    }

    /**
     * Writes the task label as the whole content of the manifest, replacing any earlier file.
     * Returns false after logging when the file cannot be opened or written.
     */
    public final boolean writeMetadata(File manifest, DownloadTask download) {
        try {
            FileWriter writer = new FileWriter(manifest);
            try {
                writer.write(download.getLabel());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            DebugLog.logErrorWithException(TAG, "Error writing metadata", e);
            return false;
        }
        return true;
    }

    /**
     * Decides whether a step may continue. It returns true when the task is neither cancelled nor
     * failed, and throws a DownloadException carrying the task when an error is recorded. A cancel
     * takes precedence over an error: it resets the state to 0, notifies onTaskSkipped and returns
     * false.
     */
    public final boolean checkNotCancelled(DownloadTask download)
            throws DownloadException {

        if (!download.isCancelled()) {
            if (download.getError() == null) {
                return true;
            } else {
                throw new DownloadException(download);
            }
        } else {
            download.updateState(0);
            if (listener != null) {
                listener.onTaskSkipped(download);
            }
            return false;
        }
    }

    /**
     * Fetches the archive at the part's temporary URL into the task's download file, passing the
     * part's checksum to the request. Failures arrive through the listener callbacks or the call's
     * exception and are recorded as code 200, except a missing part (1) and too little space (10).
     */
    public final void downloadBundle(final DownloadTask download) {
        BundlePart bundlePart = download.getBundlePart();
        if (bundlePart == null) {
            download.setError(new TaskError(1));
            return;
        }

        long freeSpace = 0;
        StatFs fsInternal = new StatFs(download.getTempDir().getAbsolutePath());
        freeSpace = fsInternal.getFreeBlocksLong() * fsInternal.getBlockSizeLong();
        // Space is checked here against the compressed size; unpackBundle later checks the
        // uncompressed size against the same temp directory.
        if (freeSpace < bundlePart.size) {
            download.setError(new TaskError(10));
            return;
        }

        URL request;
        final DownloadTask bundleDownload = download;
        final FileDownloadRequest.DownloadListener downloadListener;
        try {
            request = new URL(download.getBundlePart().temporaryUrl);
        } catch (MalformedURLException e) {
            download.setError(new TaskError(200, e));
            return;
        }

        // 400: fetching
        if (download.updateState(400)) {
            reportProgress(download);
        }

        downloadListener = new FileDownloadRequest.DownloadListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                // Progress is read from the download file's length, not from the callback's
                // counters, so with append on it includes bytes kept from an earlier attempt.
                int progress = (int) bundleDownload.getDownloadFile().length();
                if (bundleDownload.updateProgress(progress)) {
                    ContentDownloader.this.reportProgress(download);
                }
            }

            @Override
            public void onHttpError(int statusCode) {
                // An HTTP error is recorded with its status code under code 200; the step then
                // returns normally, and the caller's checkNotCancelled turns the error into a
                // DownloadException.
                download.setError(new TaskError(200, statusCode, null));
            }

            @Override
            public void onSuccess() {
                /* Noop. */
            }

            @Override
            public void onFailure(Exception e) {
                download.setErrorFromException(200, e);
            }
        };

        FileDownloadRequest fetcher;
        fetcher = new FileDownloadRequest(
                request, download.getDownloadFile(), download.getBundlePart().checksum,
                downloadListener
        );
        fetcher.setConnectTimeout(30 * 1000); // 30 seconds
        fetcher.setReadTimeout(60 * 1000); // 60 seconds
        // Append keeps the bytes already in the download file, so a retry continues that file
        // unless shouldRestart made the retry loop delete it first.
        fetcher.setAppend(true);
        download.setDownloadRequest(fetcher);
        try {
            fetcher.call();
        } catch (Exception e) {
            download.setErrorFromException(200, e);
        }
    }

    /**
     * Fetches the search index archive from the URL in SearchIndexInfo, with no checksum, after
     * filtering on the status the server reports. A failure status gives code 501, success and
     * running go ahead, and any other status returns without an error and without fetching.
     */
    public final void downloadSearchIndex(final DownloadTask download) {
        SearchIndexTask searchIndexDownload = (SearchIndexTask) download;
        SearchIndexInfo searchIndexInfo = searchIndexDownload.getSearchIndexInfo();
        if (searchIndexInfo == null) {
            searchIndexDownload.setError(new TaskError(1));
            return;
        }

        if ("failure".equals(searchIndexInfo.status)) {
            // 501: index not available
            searchIndexDownload.setError(new TaskError(501));
            return;
        }

        if (!"success".equals(searchIndexInfo.status) &&
                !"running".equals(searchIndexInfo.status)) {
            return;
        }

        URL request;
        final SearchIndexTask searchDownload = searchIndexDownload;
        final FileDownloadRequest.DownloadListener downloadListener;
        try {
            request = new URL(searchIndexDownload.getSearchIndexInfo().url);
        } catch (MalformedURLException e) {
            searchIndexDownload.setError(new TaskError(200, e));
            return;
        }

        downloadListener = new FileDownloadRequest.DownloadListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                int progress = (int) searchDownload.getDownloadFile().length();
                if (searchDownload.updateProgress(progress)) {
                    ContentDownloader.this.reportProgress(download);
                }
            }

            @Override
            public void onHttpError(int statusCode) {
                download.setError(new TaskError(200, statusCode, null));
            }

            @Override
            public void onSuccess() {
                /* Noop. */
            }

            @Override
            public void onFailure(Exception e) {
                download.setErrorFromException(200, e);
            }
        };

        FileDownloadRequest fetcher;
        fetcher = new FileDownloadRequest(
                request, searchIndexDownload.getDownloadFile(), downloadListener
        );
        fetcher.setConnectTimeout(30 * 1000); // 30 seconds
        fetcher.setReadTimeout(60 * 1000); // 60 seconds
        fetcher.setAppend(true);
        searchIndexDownload.setDownloadRequest(fetcher);
        try {
            fetcher.call();
        } catch (Exception e) {
            searchIndexDownload.setErrorFromException(200, e);
        }
    }

    /**
     * Submits a content download to this downloader.
     *
     * @param download  the download task to submit.
     */
    public void submitDownload(final DownloadTask download) {

        /* Wait for the looper to be prepared if the handler is not there yet. */
        Handler h = handler;
        // The volatile read skips the lock once the handler exists. Otherwise the caller blocks
        // until onLooperPrepared notifies, re-reading the field after each wake-up and ignoring
        // interrupts, so start() must have been called or the caller waits forever.
        if (h == null) {
            synchronized (lock) {
                h = handler;
                while (h == null) {
                    try {
                        lock.wait();
                        h = handler;
                    } catch (InterruptedException e) {
                        /* Ignore. */
                    }
                }
            }
        }

        // Clears an earlier cancel() of this downloader before the new task is queued.
        cancelled = false;
        // The runnable runs later on this thread, after any tasks already queued, so this method
        // returns without waiting for the download.
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 0: refresh, 1: update, 2: search index update
                    switch (download.type) {
                        case 0:
                            runDownloadAttempts(download, false);
                            break;
                        case 1:
                            runUpdateDownloadAttempts(download);
                            break;
                        case 2:
                            runDownloadAttempts(download, true);
                            break;
                        default:
                            Log.w(TAG, download.toString());
                            throw new IllegalArgumentException(
                                    "Unsupported content download type: " + download.type
                            );
                    }
                } catch (Throwable exception) {
                    // Report anything unexpected so the failure can be diagnosed.
                    DebugLog.logErrorWithException(TAG, null, exception);
                    crashlytics.recordException(exception);
                }
            }
        });
    }

    /**
     * Ingests an update folder and its children that were left unpacked (600) or mid-ingest (800);
     * tasks in other states are marked done without any work. Children use the folder's temp
     * directory and have their previous error cleared first. A failed child throws a
     * DownloadException carrying that child. Listeners hear onTaskFinished, folder first, only
     * after every child has succeeded.
     */
    public final void downloadContents(LibraryFolder folder)
        throws DownloadException
    {

        // 600: unpacked, 800: ingesting
        int state = folder.getState();
        if (state == 600 || state == 800) {
            ingestUnpacked(folder);
            if (!checkNotCancelled(folder)) {
                return;
            }
        }

        // 1000: done
        folder.updateState(1000);
        // The folder is already at 1000 here, so a failed child leaves it at 1000, which
        // runUpdateDownloadAttempts maps back to 600 before retrying.
        for (DownloadTask download : folder.getChildren()) {
            download.setTempDir(folder.getTempDir());
            state = download.getState();
            if (state == 600 || state == 800) {
                download.setError(null);
                ingestUnpacked(download);
                if (!checkNotCancelled(download)) {
                    return;
                }
            }
            download.updateState(1000);
        }

        if (listener != null) {
            listener.onTaskFinished(folder);

            for (DownloadTask download : folder.getChildren()) {
                listener.onTaskFinished(download);
            }
        }
    }

    /**
     * After a bundle download, reindexes the chapter's exhibits in the opened bundle under the
     * library's index id and the user key. A failure to open the bundle is logged and reported,
     * and the reindex is skipped. Nothing happens without a library manager or an API context.
     */
    public final void saveUserBundleInfo(DownloadTask download) {
        LibraryManager libraryManager = this.libraryManager;
        if (libraryManager != null && apiContext != null) {
            String bundleHistoryId = download.bundleHistoryId;
            ContentBundle contentBundle = null;
            try {
                contentBundle = libraryManager.openBundle(bundleHistoryId, null);
            } catch (LibraryException e) {
                Log.w(TAG, "Failed to obtain content bundle for bundleHistoryId = " + bundleHistoryId, e);
                crashlytics.recordException(e);
            }
            String indexId = this.libraryManager.getLibrary().getIndexId(bundleHistoryId);
            String userKey = apiContext.getUserKey();
            if (contentBundle != null) {
                NodeIndexWriter nodeIndexWriter = new NodeIndexWriter(contentBundle);
                nodeIndexWriter.reindexExhibits(download.chapterId, indexId, userKey);
            }
        }
    }

    /**
     * Moves an unpacked task into bundle storage and, for a TOC task, then parses its table of
     * contents from the destination. Every failure is recorded as code 400 on the task. An unpack
     * directory that cannot be resolved, or is null, stops the method before the state changes to
     * 800.
     */
    public final void ingestUnpacked(DownloadTask download) {
        File unpackDir;

        try {
            unpackDir = download.getUnpackDir();
        } catch (IllegalStateException e) {
            DebugLog.logErrorWithException(TAG, null, e);
            crashlytics.recordException(e);
            download.setError(new TaskError(400, e));
            return;
        }
        if (unpackDir == null) {
            download.setError(new TaskError(400, new IllegalStateException("Null unpack dir")));
            return;
        }

        // 800: ingesting
        download.updateState(800);
        reportProgress(download);

        /*
         * Here we move the files to the actual bundles dir.
         */
        File destBundlesDir;
        // Downloads stored on the SD card go to external bundle storage and the rest to internal
        // storage, the same split used for the temp directory.
        if(download.isStoredOnSdCard()){
            destBundlesDir = storage.getExternalBundlesDir();
        }
        else {
            destBundlesDir = storage.getBundlesDir();
        }

        if(! download.isSearchIndexDownload()) {
            moveUnpackedFiles(unpackDir, destBundlesDir, download);
        } else {
            // Search index tasks go through moveIndexFiles, which may wait for the live index
            // before moving.
            moveIndexFiles(unpackDir, destBundlesDir, (SearchIndexTask) download);
        }

        /* The TOC is ingested during download. */
        if (download.isTocDownload()) {
            File contentDir = ContentBundle.resolveFile(destBundlesDir, download.bundleHistoryId);
            ContentBundle contentBundle =
                    new ContentBundle(contentDir, download.bundleHistoryId, download.getBundleId());
            try {
                contentBundle.ingestTableOfContents();
            } catch (Exception e) {
                download.setError(new TaskError(400, e));
                DebugLog.logErrorWithException(TAG, "Error ingesting ToC", e);
                crashlytics.recordException(e);
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Loads the BundlePart metadata for the task's device bundle part, asking for every field name
     * BundlePart declares, and stores it on the task. A ResourceNotFound API status also logs the
     * current organization id to Crashlytics. HTTP failures keep their status under code 100, and
     * other I/O failures are also code 100.
     */
    public final void fetchBundlePart(DownloadTask download) {
        List list =
                ApiUtils.getFieldNamesFromClass(BundlePart.class, null);
        String[] fieldsArray = (String[]) list.toArray(new String[list.size()]);
        // Assigned here so the catch block below can reach the API context.
        app = AppContainer.getInstance();
        try {
            Call<Response<BundlePart>> bundlePartCall = apiClient.getApiService().getBundlePart(
                    download.getDeviceBundlePartId(), null, fieldsArray);
            download.setDownloadCall(bundlePartCall);

            Response<BundlePart> response = bundlePartCall.execute().body();
            BundlePart bundlePart = response.result;
            download.setBundlePart(bundlePart);
            // For a TOC task on the update path (type 1), the part's userBundleKey is recorded as
            // the bundle's index id right away.
            if (download.isTocDownload() && (download.type == 1)) {
                libraryManager.getLibrary().setIndexId(download.bundleHistoryId, bundlePart.userBundleKey, true);
            }
        } catch (HttpException httpException) {
            if (httpException.getResponse().status.statusCode.equals("ResourceNotFound")) {
                Site site = app.getApiContext().getSite();
                if (site != null) {
                    crashlytics.log("ResourceNotFound from OrgId: "+site.organizationId);
                }
            }
            download.setError(
                    new TaskError(100, httpException.getStatusCode(), httpException.getResponse().status));
        } catch (IOException e) {
            download.setErrorFromException(100, e);
        }
    }

    @Override
    public void onLooperPrepared() {
        // Runs on this thread once its looper exists, so new Handler() binds to this thread's
        // looper; notify wakes a caller waiting in submitDownload.
        synchronized (lock) {
            handler = new Handler();
            // The idle handler fires each time the queue has no pending message, so onThreadReady
            // is called repeatedly rather than once.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (listener != null) {
                        listener.onThreadReady(ContentDownloader.this);
                    }
                    // Keep receiving idle callbacks.
                    return true;
                }
            });
            lock.notify();
        }
    }

    /**
     * API to fetch SearchIndexInfo for the given bundleId.
     *
     * @param download the search index download
     */
    public final void fetchSearchIndexInfo(DownloadTask download) {
        // Asks the search API for the index of the task's bundle history id, sending the retry
        // count as text, and stores the result with that count; the cast requires a
        // SearchIndexTask. An I/O failure is only logged and reported, so the info stays as it
        // was. If it is still null, runDownloadAttempts skips the task because neither
        // isIndexRunning nor shouldDownloadIndex holds.
        SearchApi searchApi = AppContainer.getInstance().getApiClient().getSearchService();
        try {
            String bundleHistoryId = download.bundleHistoryId;
            String tries = "" + download.getRetryCount();
            Call<Response<SearchIndexInfo>> searchInfo = searchApi.getSearchIndex(bundleHistoryId, tries, "2");
            Response<SearchIndexInfo> response = searchInfo.execute().body();
            SearchIndexInfo searchIndexInfo = response.result;
            ((SearchIndexTask) download).setSearchIndexInfo(searchIndexInfo, Integer.parseInt(tries));
        } catch (IOException e) {
            DebugLog.logErrorWithException(TAG, "Error getting search index from API", e);
            crashlytics.recordException(e);
        }
    }

    /** Runs the various download/unpacking/moving steps over the {@link DownloadTask}. */
    public final void runDownloadAttempts(DownloadTask download, boolean updateOrDownload) {
        // Crashlytics keys carry this downloader's index, so a crash report shows which task each
        // downloader was handling.
        crashlytics.setCustomKey("download_bundle_history_id_" + index, download.bundleHistoryId);
        crashlytics.setCustomKey("download_bundle_id_" + index, download.getBundleId());
        crashlytics.setCustomKey("download_chapter_id_" + index, download.chapterId);

        // Each pass clears the previous error, prepares the temp directory, fetches metadata and
        // runs the steps from the task's current state. A DownloadException ends the pass early,
        // and the backoff block below then rewinds the state for the next pass.
        int attempt = 0;
        do {
            attempt++;
            try {
                download.setError(null);
                if (!checkNotCancelled(download)) {
                    return;
                }
                if (download.isTocDownload()) {
                    // Only TOC tasks take the SD card flag from the current preference; other
                    // tasks keep whatever flag they already have.
                    boolean storeOnSdCard = storage.getPreferences().getStoreBooksOnSdCard();
                    download.setStoreOnSdCard(storeOnSdCard);
                }

                File tempDir;
                if (download.isStoredOnSdCard()) {
                    if (externalDir == null) {
                        externalDir = StorageDirs.getCacheDirectory(context);
                    }
                    tempDir = externalDir;
                    if (!StorageDirs.isWritableDirectory(tempDir)) {
                        // An unwritable external cache fails the pass with code 50 before anything
                        // is fetched.
                        download.setErrorCode(50);
                        throw new DownloadException("External storage not writable: " + externalDir);
                    }
                } else {
                    tempDir = context.getCacheDir();
                }
                try {
                    download.setTempDir(tempDir);
                } catch (IllegalArgumentException exception) {
                    download.setError(new TaskError(1, exception));
                    throw new DownloadException("Unable locate temporary directory for download", exception);
                }
                // First fetch metadata.
                if (!download.isSearchIndexDownload()) {
                    fetchBundlePart(download);
                } else {
                    fetchSearchIndexInfo(download);
                }
                if (!checkNotCancelled(download)) {
                    return;
                }

                // A search index that is neither still being built nor due for download is
                // skipped. At this point the error is null, so break leaves the retry loop without
                // calling onTaskFailed.
                if (download.isSearchIndexDownload() && (!isIndexRunning((SearchIndexTask) download) && !shouldDownloadIndex((SearchIndexTask) download, updateOrDownload))) {
                    listener.onTaskSkipped(download);
                    break;
                }

                /* Each step falls through to the next one; states without work skip the switch. */
                switch (download.getState()) {
                    case 0:
                        download.clearFiles();
                        //noinspection FallThrough
                    case 400:
                        // Second, fetch the bundle itself. Log a status for the progress report.
                        if (download.isSearchIndexDownload()) {
                            downloadSearchIndex(download);
                        } else {
                            downloadBundle(download);
                        }
                        if (!checkNotCancelled(download)) {
                            return;
                        }
                        if (download.completeProgress()) {
                            reportProgress(download);
                        }
                        // noinspection FallThrough
                    case 500:
                        // Third, unpack the bundle.
                        if (download.isSearchIndexDownload()) {
                            // Entering the switch here directly, as a retry from 500 or 800 does,
                            // relies on the archive fetched in an earlier pass; a missing file
                            // fails with code 300.
                            unpackSearchIndex(download);
                        } else {
                            unpackBundle(download);
                        }
                        if (!checkNotCancelled(download)) {
                            return;
                        }
                        if (download.completeProgress()) {
                            reportProgress(download);
                        }
                        // noinspection FallThrough
                    case 800:
                        // Fourth, swap in the new bundle.
                        ingestUnpacked(download);
                        if (!checkNotCancelled(download)) {
                            return;
                        }
                        if (download.completeProgress()) {
                            reportProgress(download);
                        }
                        break;
                }

                // Also reached for a state with no case, such as 600 or 1000, which is marked done
                // without running any step.
                download.updateState(1000);
                reportProgress(download);
                download.completeProgress();

                if (download.isBundleDownload()) {
                    saveUserBundleInfo(download);
                }

                if (listener != null) {
                    listener.onTaskFinished(download);
                }

            } catch (DownloadException exception) {
                DebugLog.logVerboseError(
                        TAG,
                        "Content download failed: try #" + attempt + ", " + download.toString(),
                        download.getError().error
                );
            }
            // Retries only a retryable error while attempts remain and the failure is not put down
            // to the network; hasNetworkError receives whether the device is connected.
            if (download.getError() != null && download.isRetryable() && (attempt < maxTries)
                    && !download.hasNetworkError(NetworkChecker.isConnected(connectivityManager))) {
                // Remembers the failed step before the state is switched to 1100 for the wait.
                int targetState = download.getState();

                /* Backoff a bit before retrying. */
                download.updateState(1100);
                // With attempt 1 the wait is 10 s, with 2 it is 30 s and with 3 it is 60 s. The
                // expected size is that many milliseconds and progress is the elapsed time, so
                // listeners see the wait as progress toward the retry.
                long backoff = computeBackoffMillis(attempt);
                download.setExpectedSize(backoff);
                long start = System.currentTimeMillis();

                do {
                    try {
                        download.updateProgress(System.currentTimeMillis() - start);
                        if (listener != null) {
                            listener.onProgress(
                                    download, download.getState(), download.getProgress(),
                                    download.getExpectedBytes()
                            );
                        }
                        // Polls every 250 ms, so a cancel ends the wait within about a quarter of
                        // a second.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        DebugLog.logVerboseError(TAG, null, e);
                    }
                } while (((System.currentTimeMillis() - start) < backoff) && !download.isCancelled());

                /* Resume from the failed step; a failed ingest restarts from unpacking. */
                if (targetState == 800) {
                    targetState = 500;
                }
                download.updateState(targetState);
                // Deleting the download file makes the next fetch start from byte zero instead of
                // appending.
                if (download.shouldRestart()) {
                    download.deleteDownloadFile();
                }
                if (download.shouldCleanUnpackDir()) {
                    download.deleteUnpackDir();
                }
            }
        } while (((download.getError() != null) && download.isRetryable()) && (attempt < maxTries)
                && !download.hasNetworkError(NetworkChecker.isConnected(connectivityManager)) || download.isCancelled());
        // The loop condition groups as (retryable error and tries left and no network error) or
        // cancelled. A cancelled task loops once more, so the check at the top resets it and
        // reports onTaskSkipped. Example with maxTries 3: attempts 1 and 2 fail and wait 10 s and
        // 30 s, attempt 3 fails without waiting, and onTaskFailed is then called.
        if (download.getError() != null && listener != null) {
            // attempted all required tries and still it failed
            listener.onTaskFailed(download);

        }
    }

    /**
     * Runs an update in two phases. A task not yet unpacked is fetched and unpacked, set to 600
     * and reported through onUpdateFinished without being ingested. A task already unpacked skips
     * the metadata fetch, is forced to 800 and is ingested as a LibraryFolder through
     * downloadContents. Retry and backoff follow runDownloadAttempts, and each failure also logs a
     * ContentUpdateError event.
     */
    public final void runUpdateDownloadAttempts(DownloadTask download) {
        crashlytics.setCustomKey("download_bundle_history_id_" + index, download.bundleHistoryId);
        crashlytics.setCustomKey("download_bundle_id_" + index, download.getBundleId());
        crashlytics.setCustomKey("download_chapter_id_" + index, download.chapterId);

        int attempt = 0;
        do {
            attempt++;
            try {
                download.setError(null);
                if (!checkNotCancelled(download)) {
                    return;
                }
                if (download.isTocDownload()) {
                    boolean storeOnSdCard = storage.getPreferences().getStoreBooksOnSdCard();
                    download.setStoreOnSdCard(storeOnSdCard);
                }

                File tempDir;
                if (download.isStoredOnSdCard()) {
                    if (externalDir == null) {
                        externalDir = StorageDirs.getCacheDirectory(context);
                    }
                    tempDir = externalDir;
                    if (!StorageDirs.isWritableDirectory(tempDir)) {
                        download.setErrorCode(50);
                        throw new DownloadException("External storage not writable: " + externalDir);
                    }
                } else {
                    tempDir = context.getCacheDir();
                }
                try {
                    download.setTempDir(tempDir);
                } catch (IllegalArgumentException exception) {
                    download.setError(new TaskError(1, exception));
                    throw new DownloadException("Unable locate temporary directory for download", exception);
                }

                // Fetch metadata unless this task had already been unpacked.
                if (!download.isUnpacked()) {
                    if (!download.isSearchIndexDownload()) {
                        fetchBundlePart(download);
                    } else {
                        fetchSearchIndexInfo(download);
                    }
                }
                if (!checkNotCancelled(download)) {
                    return;
                }

                if (download.isSearchIndexDownload() && (!isIndexRunning((SearchIndexTask) download) && !shouldDownloadIndex((SearchIndexTask) download, true))) {
                    listener.onTaskSkipped(download);
                    break;
                }

                /*
                 * If the download is unpacked, traverse the second half of the LibraryFolder and the
                 * FolderChild. Else, traverse the first half and let it fall through.
                 */
                if (download.isUnpacked()) {
                    // Forcing 800 routes an unpacked task to the folder ingest case, so the task
                    // must then be a LibraryFolder for the cast below.
                    download.updateState(800);
                }
                switch (download.getState()) {
                    case 0:
                        download.clearFiles();
                        // noinspection FallThrough
                    case 400:
                        // Second, fetch the bundle itself. Log a status for the progress report.
                        if (download.isSearchIndexDownload()) {
                            downloadSearchIndex(download);
                        } else {
                            downloadBundle(download);
                        }
                        if (!checkNotCancelled(download)) {
                            return;
                        }
                        if (download.completeProgress()) {
                            reportProgress(download);
                        }
                        // noinspection FallThrough
                    case 500:
                        // Third, unpack the bundle.
                        if (download.isSearchIndexDownload()) {
                            unpackSearchIndex(download);
                        } else {
                            unpackBundle(download);
                        }
                        if (!checkNotCancelled(download)) {
                            return;
                        }
                        // Stopping at 600 leaves the unpacked files in the unpack directory for a
                        // later ingest pass.
                        download.updateState(600);
                        if (listener != null) {
                            listener.onUpdateFinished(download);
                        }
                        break;
                    case 800:
                        downloadContents((LibraryFolder) download);
                        break;
                }
                // continue jumps straight to the loop condition and skips the backoff block, which
                // is why that block needs no error check; with no error recorded, the loop ends.
                continue;
            } catch (DownloadException downloadException) {
                DownloadTask failed = download;
                if (downloadException.getDownload() != null) {
                    // downloadContents throws with the child that failed. Using it makes the log
                    // and the event below describe that child rather than the folder.
                    failed = downloadException.getDownload();
                }
                // Copies the child's error onto the folder, so the retry test and onTaskFailed
                // below see it.
                if (failed != download) {
                    download.setError(failed.getError());
                }
                TaskError error = failed.getError();
                if (error != null) {
                    DebugLog.logVerboseError(
                            TAG,
                            "Content download failed: try #" + attempt + ", " + failed.toString(),
                            error.error
                    );
                }

                // The event describes the failed task together with its library title summary and
                // commit; the error text is empty when the TaskError carries no exception.
                String errorDetails = failed.getError().error != null ? failed.getError().error.toString() : "";
                Library library = AppContainer.getInstance().getLibrary();
                Title title = library.getTitleSummary(failed.bundleHistoryId);
                String commit = library.getCommit(failed.bundleHistoryId);
                AppContainer.getInstance().getEventLogger().logEvent(new EventInfo.ContentUpdateError(
                        failed.bundleHistoryId,
                        errorDetails,
                        title.latestRevision,
                        title.shortName,
                        title.trackName,
                        commit));
            }
            if (download.isRetryable() && (attempt < maxTries)
                    && !download.hasNetworkError(NetworkChecker.isConnected(connectivityManager))) {
                int targetState = download.getState();

                /* Backoff a bit before retrying. */
                download.updateState(1100);
                long backoff = computeBackoffMillis(attempt);
                download.setExpectedSize(backoff);
                long start = System.currentTimeMillis();

                do {
                    try {
                        download.updateProgress(System.currentTimeMillis() - start);
                        if (listener != null) {
                            listener.onProgress(
                                    download, download.getState(), download.getProgress(),
                                    download.getExpectedBytes()
                            );
                        }
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        DebugLog.logVerboseError(TAG, null, e);
                    }
                } while (((System.currentTimeMillis() - start) < backoff) && !download.isCancelled());

                /* Resume from the failed step; a failed ingest, of the folder (800) or of one of
                 * its children (1000), goes back to the unpacked state. */
                if (targetState == 800 || targetState == 1000) {
                    targetState = 600;
                }
                download.updateState(targetState);
                if (download.shouldRestart()) {
                    download.deleteDownloadFile();
                }
                if (download.shouldCleanUnpackDir()) {
                    download.deleteUnpackDir();
                }
            }
        } while (((download.getError() != null) && download.isRetryable()) && (attempt < maxTries)
                && !download.hasNetworkError(NetworkChecker.isConnected(connectivityManager)) || download.isCancelled());
        if (download.getError() != null && listener != null) {
            // attempted all required tries and still it failed
            listener.onTaskFailed(download);

        }
    }
    /**
     * Forwards a snapshot of the task's state, progress and expected size; without a listener it
     * does nothing.
     */
    public final void reportProgress(DownloadTask download) {
        if (listener != null) {
            listener.onProgress(
                    download, download.getState(), download.getProgress(),
                    download.getExpectedBytes()
            );
        }
    }

    /**
     * Moves each top-level entry of the unpack directory into the bundle's directory by rename. An
     * existing entry with the same name is first moved into a sibling directory named after the
     * unpack directory plus -replaced. On a failure the entries moved so far are rolled back; on
     * success the replaced directory is deleted. Example: with a new toc and img and an old toc in
     * place, the old toc goes aside, both new entries are renamed in, and the aside directory is
     * removed.
     */
    public final void moveUnpackedFiles(File unpackDir, File destBundlesDir, DownloadTask download) {
        File contentDir = ContentBundle.resolveFile(destBundlesDir, download.bundleHistoryId);
        if (!contentDir.exists() && !contentDir.mkdirs()) {
            download.setErrorFromException(
                    400,
                    new IOException("Unable to create ingest dir: " + contentDir)
            );
        }

        List<File> filesMoved = new ArrayList<>();
        File replacedDir = new File(unpackDir.getParentFile(), unpackDir.getName() + "-replaced");
        // list() returns null when unpackDir is not a directory or cannot be listed, and that case
        // fails with code 400.
        String[] files = unpackDir.list();

        if (files == null) {
            download.setError(new TaskError(400, new FileNotFoundException("unpackDir is not a dir: " + unpackDir.getAbsolutePath())));
            return;
        }

        for (String file : files) {
            if (download.isCancelled()) {
                return;
            }
            File source = new File(unpackDir, file);
            File destination = new File(contentDir, file);
            // renameTo does not merge into an existing entry, so an existing destination is
            // moved aside first. A failure to move it aside stops the move with code 420.
            if (destination.exists()) {
                File replaced = new File(replacedDir, file);
                try {
                    // A leftover copy from an earlier failed move is removed so the rename into
                    // the replaced directory can succeed.
                    if (replaced.exists()) {
                        FileUtils.delete(replaced);
                    }
                    if (!(replacedDir.isDirectory() || replacedDir.mkdirs()) || !destination.renameTo(replaced)) {
                        throw new IOException("Unable to move aside: " + destination);
                    }
                } catch (IOException ex) {
                    download.setError(new TaskError(420, ex));
                    restoreReplacedFiles(filesMoved, replacedDir);
                    return;
                }
            }
            // An entry that disappeared after list() was called is passed over.
            if (source.exists()) {
                if (!source.renameTo(destination)) {
                    download.setError(new TaskError(410));
                    // Files already moved in this call are deleted and the entries they replaced
                    // are put back when a later rename fails. The failure itself is recorded as 410.
                    filesMoved.add(destination);
                    restoreReplacedFiles(filesMoved, replacedDir);
                    return;
                } else {
                    filesMoved.add(destination);
                }
            }
        }
        try {
            if (replacedDir.exists()) {
                FileUtils.delete(replacedDir);
            }
        } catch (IOException exception) {
            DebugLog.logErrorWithException(TAG, "Error deleting the replaced files", exception);
        }
    }

    /**
     * Undoes a partial move: each moved entry is deleted, and the copy with the same name in the
     * replaced directory, if there is one, is renamed back. A failed restore is only logged, and
     * an entry that had no earlier copy simply disappears from the destination.
     */
    private void restoreReplacedFiles(List<File> filesMoved, File replacedDir) {
        for (File movedFile : filesMoved) {
            File replaced = new File(replacedDir, movedFile.getName());
            try {
                if (movedFile.exists()) {
                    FileUtils.delete(movedFile);
                }
            } catch (IOException exception) {
                DebugLog.logErrorWithException(TAG, "Error deleting the moved files", exception);
            }
            if (replaced.exists() && !replaced.renameTo(movedFile)) {
                Log.w(TAG, "Unable to restore " + movedFile);
            }
        }
    }

    /**
     * Moves a search index into the bundle directory, except during a search index update (type 2)
     * of the bundle whose index is current while a lucene directory is already there. In that case
     * it sleeps 3 s and checks again. Four such passes, about 12 s in all, without the condition
     * clearing end with code 400.
     */
    public final void moveIndexFiles(File unpackDir, File destBundlesDir, SearchIndexTask download) {
        int retry = 0;
        int waitTime = 3000;
        boolean isLockedIndex = false;

        File contentDir = ContentBundle.resolveFile(destBundlesDir, download.bundleHistoryId);
        File luceneDir = new File(contentDir, "lucene");

        do {
            if (contentDir.exists() || contentDir.mkdirs()) {
                // Wait while the current bundle's index is in place during a search index update.
                if (!download.bundleHistoryId.equals(IndexVersion.getCurrentVersion()) || download.type != 2
                        || !luceneDir.exists()) {
                    moveUnpackedFiles(unpackDir, destBundlesDir, download);
                    break;
                }
                isLockedIndex = true;
            }

            if (isLockedIndex) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException exception) {
                    DebugLog.logVerboseError(TAG, null, exception);
                }
            }
        } while (++retry < 4 && isLockedIndex);

        // retry reaches 4 only when every pass found the index locked; a successful move breaks
        // out with retry still 0.
        if (retry == 4) {
            download.setErrorFromException(
                    400, new IOException("Unable to write index.")
            );
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Marks this downloader as cancelled. */
    public void cancel() {
        cancelled = true;
    }

    public void setMaxTries(int maxTries) {
        if (maxTries < 1) {
            throw new IllegalArgumentException("Max number of tries must be positive.");
        }
        this.maxTries = maxTries;
    }

    /**
     * Grows quadratically: tries 1, 2, 3 and 4 give 10,000, 30,000, 60,000 and 100,000 ms.
     */
    public static long computeBackoffMillis(int tryCount) {
        return 5000L * tryCount * (1 + tryCount);
    }

    /**
     * Checks if a search index should be downloaded.
     * @return true if the index is available and missing locally, or an update is requested
     */
    public final boolean shouldDownloadIndex(SearchIndexTask download, boolean isUpdate) {
        boolean shouldDownload = false;
        SearchIndexInfo searchIndexInfo = download.getSearchIndexInfo();
        File destinationPath = (download.isStoredOnSdCard()) ? storage.getExternalBundlesDir() : storage.getBundlesDir();
        // A manifest already written for this bundle in the chosen storage counts as having the
        // index, so only an update downloads it again; a running status never qualifies here.
        boolean hasManifest = SearchIndexUtils.hasManifestFor(destinationPath, download.bundleHistoryId);

        if ((!hasManifest || isUpdate) && searchIndexInfo != null &&
                "success".equals(searchIndexInfo.status) &&
                searchIndexInfo.url != null) {
            shouldDownload = true;
        }
        return shouldDownload;
    }

    /**
     * True only for non-null info whose status is running, which is the case where the attempt
     * loops go ahead with the download although shouldDownloadIndex is false.
     */
    public final boolean isIndexRunning(SearchIndexTask download) {
        boolean indexRunning = false;
        SearchIndexInfo searchIndexInfo = download.getSearchIndexInfo();
        if (searchIndexInfo != null &&
                "running".equals(searchIndexInfo.status)) {
            indexRunning = true;
        }
        return indexRunning;
    }
}
