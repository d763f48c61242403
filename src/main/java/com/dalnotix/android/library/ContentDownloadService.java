/*
 * Runs a background service that keeps a priority queue of content download tasks (bundle folders,
 * chapters and search indexes), hands them to two ContentDownloader workers, and writes their
 * results back to the library. Intents reaching onStartCommand, and requests restored from the
 * library in onCreate, become tasks through the queue methods, which record the request in the
 * library, enqueue the task and usually call processQueue. processQueue dispatches tasks to an
 * idle worker when the network is up and storage is not low; otherwise it pauses them with an
 * error, and the connectivity and storage receivers call it again when conditions return. Worker
 * callbacks re-post their work to mainHandler, so their changes to pendingDownloads and library
 * state run on the main looper. When the queue is empty, processQueue releases the wake lock and
 * stops the service unless keepAlive is set.
 */
package com.dalnotix.android.library;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import app.login.AppContainer;
import app.content.download.DownloadTask;
import app.content.download.ContentDownloader;
import app.content.download.TaskError;
import app.content.download.DownloadException;
import app.content.download.DownloadNotifier;
import app.content.download.LibraryFolder;
import app.content.download.SearchIndexTask;
import app.userdata.UserProfile;
import app.library.util.DebugLog;
import app.library.util.JobIds;
import app.library.util.NetworkChecker;
import app.events.EventLogger;
import app.api.v1.ApiClient;
import app.cso.store.CsoScope;
import app.cso.store.CsoSyncManager;
import app.graph.CursorRow;
import app.graph.GraphNode;
import lib.shared.common.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class ContentDownloadService extends Service implements ContentDownloader.DownloadListener {
    /**
     * Holds a notification builder together with a long timestamp; the one-argument constructor
     * leaves timestamp at 0.
     */
    public static class TimedNotification {
        public NotificationCompat.Builder builder;
        public long timestamp;

        public TimedNotification() {
        }

        public TimedNotification(NotificationCompat.Builder builder) {
            this.builder = builder;
        }
    }

    /**
     * Orders pendingDownloads so that the PriorityQueue's head is the task with the fewest maximum
     * attempts, and among equal counts the one enqueued first.
     */
    public class DownloadComparator implements Comparator<DownloadTask> {
        public DownloadComparator() {
        }

        // Lower getMaxAttempts() first; ties go to the earlier enqueue timestamp.
        @Override
        public int compare(DownloadTask o1, DownloadTask o2) {
            // The sign of the difference decides the order; for example, 2 and 5 attempts give -3,
            // so o1 goes first.
            int compare = o1.getMaxAttempts() - o2.getMaxAttempts();
            if (compare == 0) {
                long enqueueTime = o1.getEnqueueTime();
                long enqueueTime2 = o2.getEnqueueTime();
                if (enqueueTime < enqueueTime2) {
                    return -1;
                }
                // Enqueue times are compared rather than subtracted, because compare must return
                // an int; for example, times 1000 and 2000 return -1 from the branch above, and
                // equal times give 0.
                return enqueueTime == enqueueTime2 ? 0 : 1;
            } else {
                return compare;
            }
        }
    }

    /**
     * Restarts queue processing when a connectivity-change broadcast arrives and NetworkChecker
     * reports a connection; a broadcast reporting no connection is ignored here.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetworkChecker.isConnected(ContentDownloadService.this.connectivityManager)) {
                ContentDownloadService.this.processQueue();
            }
        }
    }

    /**
     * Tracks device storage in storageAvailable. A low-storage broadcast only clears the flag, so
     * tasks already running go on. An OK broadcast reprocesses the queue only on a change from
     * unavailable, so repeated OK broadcasts don't dispatch again.
     */
    public class StorageReceiver extends BroadcastReceiver {
        public StorageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                ContentDownloadService.this.storageAvailable = false;
            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action) && !ContentDownloadService.this.storageAvailable) {
                ContentDownloadService.this.storageAvailable = true;
                ContentDownloadService.this.processQueue();
            }
        }
    }

    public class LocalBinder extends Binder {
    }

    public static final String TAG = ContentDownloadService.class.getSimpleName();
    /**
     * Static flag shared by every instance; when true, processQueue keeps both the service and the
     * wake lock when the queue becomes empty.
     */
    public static boolean keepAlive = false;
    public EventLogger analytics;
    public AppContainer appComponent;
    public ConnectivityManager connectivityManager;
    public ConnectivityReceiver connectivityReceiver;
    public UserProfile userProfile;
    public ApiClient apiClient;
    public CsoSyncManager csoSyncManager;
    public boolean storageAvailable;
    public DownloadNotifier downloadNotifier;
    public Library library;
    public LibraryManager libraryManager;
    public Handler mainHandler;
    public NotificationManager notificationManager;
    /**
     * Holds every queued task, including running ones, because dispatchDownload does not remove
     * what it starts; a task leaves only through removeFromQueue. The capacity of 11 only sizes
     * the heap at first.
     */
    public Queue<DownloadTask> pendingDownloads = new PriorityQueue(11, new DownloadComparator());
    public StorageReceiver storageReceiver;
    /**
     * Two workers; a worker that reports isCancelled() is treated as idle by dispatchDownload, and
     * onThreadReady cancels a worker to mark it that way.
     */
    public ContentDownloader[] workers = new ContentDownloader[2];
    /**
     * Acquired when a task is handed to a worker; released by processQueue and onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    public final IBinder binder = new LocalBinder();

    /**
     * Builds the explicit intent that onStartCommand routes to applyUpdate; the extras carry the
     * bundle history id and whether an auto download triggered it.
     */
    public static Intent applyUpdateIntent(Context context, String bundleHistoryId, boolean isAutoDownload) {
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.setAction("com.dalnotix.action.APPLY_UPDATE");
        intent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", isAutoDownload);
        return intent;
    }

    /**
     * Builds the intent that onStartCommand routes to updateBundle, after it cancels the
     * notification whose id JobIds derives from the bundle history id.
     */
    public static Intent updateContentIntent(Context context, String bundleHistoryId, boolean isAutoDownload) {
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.setAction("com.dalnotix.action.UPDATE_CONTENT");
        intent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", isAutoDownload);
        return intent;
    }

    /**
     * Builds the intent that onStartCommand routes to queueIndexDownload with download type 2; no
     * auto-download extra is set, so onStartCommand reads it as false.
     */
    public static Intent updateIndexIntent(Context context, String bundleHistoryId) {
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.setAction("com.dalnotix.action.UPDATE_INDEX");
        intent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        return intent;
    }

    /**
     * Iterates over a copy, because cancelItem can remove tasks from pendingDownloads through
     * discardDownload while the loop runs. The completion broadcast is sent at once, even though
     * running tasks have only been flagged cancelled.
     */
    public final void cancelAll() {
        Iterator it = new ArrayList(this.pendingDownloads).iterator();
        while (it.hasNext()) {
            cancelItem((DownloadTask) it.next());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalnotix.action.CANCEL_ALL_DOWNLOAD_COMPLETE"));
    }

    /**
     * With a null chapterId, every pending task of the bundle is cancelled, including its folder
     * and search index. With a chapterId, only the first matching chapter task is cancelled and
     * the scan stops there. Matches are gathered first because cancelling can remove tasks from
     * the queue.
     */
    public final void cancelDownloads(String bundleHistoryId, String chapterId) {
        List<DownloadTask> matches = new ArrayList<>();
        for (DownloadTask next : this.pendingDownloads) {
            if (next.bundleHistoryId.equals(bundleHistoryId)) {
                if (chapterId == null) {
                    matches.add(next);
                } else if (chapterId.equals(next.chapterId)) {
                    matches.add(next);
                    break;
                }
            }
        }
        for (DownloadTask download : matches) {
            cancelItem(download);
        }
    }

    /**
     * A running task is only flagged cancelled and stays queued; onTaskFinished, onTaskFailed and
     * onProgress then skip it through their isCancelled checks. An idle task is flagged and
     * discarded at once, which stores state 0, clears its library request and removes it from the
     * queue.
     */
    public final void cancelItem(DownloadTask download) {
        if (download.isRunning()) {
            download.cancel();
            return;
        }
        download.cancel();
        discardDownload(download);
    }

    /**
     * Builds, but does not enqueue, the folder task that stands for a bundle's global asset and
     * groups its chapter and index tasks as children. The folder's state comes from the library's
     * stored state for the global asset, which is looked up here when the caller passes null.
     */
    public final LibraryFolder createBundleDownload(String bundleHistoryId, String bundleHistoryS9Id, int downloadType, boolean isAutoDownload, GraphNode globalAsset) {
        LibraryFolder queue = new LibraryFolder(bundleHistoryId, downloadType, isAutoDownload);
        if (globalAsset == null) {
            globalAsset = this.library.getGlobalAsset(bundleHistoryId);
        }
        queue.updateState(this.library.getDownloadState(globalAsset));
        // The folder is marked store-on-SD-card when the bundle is stored on the SD card.
        queue.setStoreOnSdCard(Boolean.valueOf(this.library.isStoredOnSdCard(bundleHistoryId)));
        queue.setBundleId(bundleHistoryS9Id);
        // The device bundle part id is the bundle id with "-ga" appended; for example, "b1" gives
        // "b1-ga".
        queue.setDeviceBundlePartId(bundleHistoryS9Id + "-ga");
        return queue;
    }

    /**
     * State 0 is set before removeFromQueue, because that method writes the task's current state
     * to its library record; the library manager is then told of the cancellation.
     */
    public final void discardDownload(DownloadTask download) {
        download.updateState(0);
        removeFromQueue(download);
        this.libraryManager.onDownloadCancelled2(download);
    }

    /**
     * Offers every pending task to dispatchDownload in the queue's iterator order, which for a
     * PriorityQueue is not guaranteed to be the comparator order.
     */
    public final void dispatchAll(Queue<DownloadTask> queue) {
        for (DownloadTask download : queue) {
            dispatchDownload(download);
        }
    }

    /**
     * Only idle tasks that are a folder (table of contents) or report isUnpackable are dispatched;
     * any other task is left as it is. The task goes to the first worker that reports isCancelled,
     * which means idle (see onThreadReady).
     */
    public final void dispatchDownload(DownloadTask download) {
        if (!download.isRunning() && (download.isTocDownload() || download.isUnpackable())) {
            int i = 0;
            // Scans both workers; with worker 0 busy and worker 1 idle, i reaches 1 and the task
            // goes to worker 1.
            while (i < 2) {
                if (!this.workers[i].isCancelled()) {
                    i++;
                } else {
                    // The wake lock is taken before the task starts, and only when not already
                    // held; it is not reference counted, so one release frees it.
                    if (!this.wakeLock.isHeld()) {
                        this.wakeLock.acquire();
                    }
                    // Paused and error are cleared before start, so a task that processQueue
                    // paused during an offline pass runs without its old error.
                    download.setPaused(false);
                    download.setError(null);
                    download.start();
                    this.workers[i].submitDownload(download);
                    break;
                }
            }
            // When no worker was free, the task is still unpaused, its error is cleared, and the
            // change is reported; it waits in the queue until onThreadReady runs processQueue
            // again.
            if (!download.isRunning()) {
                download.setPaused(false);
                download.setError(null);
                this.libraryManager.onDownloadProgress2(download);
            }
        }
    }

    /**
     * Queues every chapter that the library lists as downloading for the bundle as a normal (type
     * 0) chapter download, in ascending deviceBundlePartOrder. Predownload mode is switched on
     * first, and each queueChapterDownload call passes true, so it stays on.
     */
    public final void downloadBundle(String bundleHistoryId, boolean isAutoDownload) {
        setDownloadsPaused(true);
        CursorRow downloadingChapters = this.library.getDownloadingChapters(bundleHistoryId);
        int count = downloadingChapters.getCount();
        GraphNode[] chapterObjects = new GraphNode[count];
        // Copies the cursor rows into an array so that they can be sorted.
        for (int i = 0; i < downloadingChapters.getCount(); i++) {
            chapterObjects[i] = downloadingChapters.readValueAs(i, GraphNode.class);
        }
        // Chapters without an order sort before those that have one; for example, orders null, 3
        // and 1 sort to null, 1, 3.
        Arrays.sort(chapterObjects, new Comparator<GraphNode>() {
            @Override
            public boolean equals(Object obj) {
                return false;
            }

            @Override
            public int compare(GraphNode lhs, GraphNode rhs) {
                Number number = lhs.getAsPath("client_library_deviceBundlePartOrder", Number.class);
                Number number2 = rhs.getAsPath("client_library_deviceBundlePartOrder", Number.class);
                if (number == null) {
                    return number2 == null ? 0 : -1;
                } else {
                    return number2 == null ? 1 : number.intValue() - number2.intValue();
                }
            }
        });
        // Each call scans pendingDownloads again, so a chapter already pending is skipped. Once
        // the first call has enqueued the bundle folder, later chapters attach to it.
        for (int i = 0; i < count; i++) {
            queueChapterDownload(bundleHistoryId, chapterObjects[i].getAsPath("chapterId", String.class), 0, isAutoDownload, true);
        }
    }

    /**
     * Queues the bundle's folder task and then its search index, unless a folder for the bundle is
     * already pending. For type 1 (content update), findBundle prefers the update bundle and a
     * completed folder (state 1000) is reset to 0 to download again; for other types a completed
     * folder ends the call.
     */
    public void downloadTableOfContents(String bundleHistoryId, int downloadType, boolean isAutoDownload) {
        setDownloadsPaused(false);
        for (DownloadTask next : this.pendingDownloads) {
            if (next.bundleHistoryId.equals(bundleHistoryId) && next.isTocDownload()) {
                return;
            }
        }
        Bundle bundle = findBundle(bundleHistoryId, downloadType);
        GraphNode globalAsset = this.library.getGlobalAsset(bundleHistoryId);
        LibraryFolder folder = createBundleDownload(bundleHistoryId, bundle.s9id, downloadType, isAutoDownload, globalAsset);
        if (folder.getState() == 1000) {
            if (downloadType != 1) {
                return;
            }
            folder.updateState(0);
        }
        // bundle.revision is passed to setRetryCount as it stands.
        folder.setRetryCount(bundle.revision);
        folder.setBundle(bundle);
        // Records the request in the library; removeFromQueue clears it again with
        // clearDownloadRequest.
        this.library.enqueueDownload(globalAsset, downloadType, isAutoDownload);
        enqueueDownload(folder);
        // The folder is offered to a worker before the index task exists. queueIndexDownload then
        // gets this folder, so the index joins it as a child.
        processQueue();
        queueIndexDownload(bundleHistoryId, downloadType, isAutoDownload, folder);
    }

    /**
     * Maps a task to the library record that holds its download state: the global asset for a
     * folder, the index asset for a search index task, and otherwise the chapter object.
     */
    public final GraphNode resolveBundleRecord(DownloadTask download) {
        return download.isTocDownload() ? this.library.getGlobalAsset(download.bundleHistoryId) : download.isSearchIndexDownload() ? this.library.getIndexAsset(download.bundleHistoryId) : this.library.getChapterObject(download.bundleHistoryId, download.chapterId);
    }

    /**
     * For type 1, the pending content-update bundle is used when the library has one. Every other
     * case, including type 1 without an update bundle, falls back to the current synced bundle.
     */
    public final Bundle findBundle(String bundleHistoryId, int downloadType) {
        Bundle contentUpdateBundle = downloadType == 1 ? this.library.getContentUpdateBundle(bundleHistoryId) : null;
        return contentUpdateBundle == null ? this.library.getCurrentBundleSynced(bundleHistoryId) : contentUpdateBundle;
    }

    /**
     * Pulls shared dependencies from the AppContainer singleton, then builds and starts both
     * workers, each given its index and this service as listener. It must run before any queue
     * method, since those use library, workers and wakeLock.
     */
    public final void initialize() {
        this.appComponent = AppContainer.getInstance();
        this.userProfile = this.appComponent.getUserProfile();
        this.library = this.appComponent.getLibrary();
        this.libraryManager = this.appComponent.getLibraryManager();
        this.apiClient = this.appComponent.getApiClient();
        this.csoSyncManager = this.appComponent.getCsoSyncManager();
        this.analytics = this.appComponent.getEventLogger();
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Storage starts as available; onCreate corrects this from the sticky storage broadcast.
        this.storageAvailable = true;
        // Handler on the main looper; the worker callbacks below post their work here.
        this.mainHandler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < 2; i++) {
            this.workers[i] = new ContentDownloader(this, this.apiClient, this.userProfile, this.libraryManager, i, this.connectivityManager, 4, this.userProfile.getApiContext());
            this.workers[i].setListener(this);
            this.workers[i].start();
        }
        this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Not reference counted, so a single release in processQueue or onDestroy frees the lock,
        // however often dispatchDownload checked and acquired it.
        this.wakeLock.setReferenceCounted(false);
        this.downloadNotifier = this.appComponent.createDownloadHandler(this);
    }

    /**
     * Runs after requests are queued, on reconnect, on storage recovery and when a worker becomes
     * ready. With both network and storage available, every task is offered to a worker. Otherwise
     * each task is paused with an error, except that state-600 tasks are still dispatched and
     * state-800 tasks are left alone.
     */
    public final void processQueue() {
        if (this.pendingDownloads.isEmpty()) {
            // An empty queue releases the wake lock and stops the service, unless keepAlive is
            // set, in which case both stay.
            if (!keepAlive) {
                this.wakeLock.release();
                stopSelf();
            }
            return;
        }
        boolean isConnected = NetworkChecker.isConnected(this.connectivityManager);
        if (isConnected && this.storageAvailable) {
            dispatchAll(this.pendingDownloads);
        } else {
            TaskError downloadError;
            // Code 40 is used when connected, which in this branch means storage is low; code 30
            // is used when there is no connection.
            if (isConnected) {
                downloadError = new TaskError(40);
            } else {
                downloadError = new TaskError(30);
            }
            // The wake lock is kept only when a state-600 task was offered to a worker during this
            // pass.
            boolean releaseWakeLock = true;
            for (DownloadTask bundleDownload : this.pendingDownloads) {
                if (bundleDownload.getState() == 600) {
                    dispatchDownload(bundleDownload);
                    releaseWakeLock = false;
                } else if (bundleDownload.getState() != 800) {
                    bundleDownload.setPaused(true);
                    bundleDownload.setError(downloadError);
                    this.libraryManager.onDownloadProgress2(bundleDownload);
                }
            }
            if (releaseWakeLock) {
                this.wakeLock.release();
            }
        }
    }

    /**
     * Queues one chapter download and, when the bundle has no pending folder, creates the folder
     * and a search index task for it. A null chapterId does nothing beyond setting predownload
     * mode. Chapters already pending, and chapters without a library record, are ignored.
     */
    public final void queueChapterDownload(String bundleHistoryId, String chapterId, int downloadType, boolean isAutoDownload, boolean pauseQueue) {
        setDownloadsPaused(pauseQueue);
        if (chapterId != null) {
            DownloadTask bundleDownload = new DownloadTask(bundleHistoryId, chapterId, downloadType, isAutoDownload);
            // The scan both finds the bundle's pending folder to attach to and stops on a
            // duplicate chapter. It continues after finding the folder, so a duplicate later in
            // iterator order still returns.
            for (DownloadTask next : this.pendingDownloads) {
                if (next.bundleHistoryId.equals(bundleHistoryId)) {
                    if (next.isTocDownload()) {
                        bundleDownload.setQueue((LibraryFolder) next);
                    } else if (chapterId.equals(next.chapterId)) {
                        return;
                    }
                }
            }
            GraphNode chapterObject = this.library.getChapterObject(bundleHistoryId, chapterId);
            if (chapterObject != null) {
                bundleDownload.updateState(this.library.getDownloadState(chapterObject));
                // A completed chapter (state 1000) is downloaded again only for content updates
                // (type 1), after being reset to state 0.
                if (bundleDownload.getState() == 1000) {
                    if (downloadType != 1) {
                        return;
                    }
                    bundleDownload.updateState(0);
                }
                String bundleId;
                String deviceBundlePartId;
                // Type 0 takes its ids from the current bundle and type 1 from the pending content
                // update; any other type throws.
                switch (downloadType) {
                    case 0:
                        bundleId = this.library.getBundleId(bundleDownload.bundleHistoryId);
                        deviceBundlePartId = this.library.getBundlePartId(bundleDownload.bundleHistoryId, bundleDownload.chapterId);
                        break;
                    case 1:
                        bundleId = this.library.getContentUpdateBundleId(bundleDownload.bundleHistoryId);
                        deviceBundlePartId = this.library.getContentUpdatePartId(bundleDownload.bundleHistoryId, bundleDownload.chapterId);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown content download type: " + downloadType);
                }
                bundleDownload.setBundleId(bundleId);
                bundleDownload.setDeviceBundlePartId(deviceBundlePartId);
                // Because chapterId is non-null here, this branch runs only when the scan found no
                // pending folder.
                if (!(bundleDownload.chapterId == null || bundleDownload.getQueue() != null)) {
                    LibraryFolder folder = createBundleDownload(bundleHistoryId, bundleId, downloadType, isAutoDownload, null);
                    // A folder already in state 1000 is not enqueued, but it still becomes the
                    // chapter's parent below.
                    if (folder.getState() != 1000) {
                        GraphNode globalAsset;
                        // Only type 0 sets the folder's bundle here.
                        if (downloadType == 0) {
                            folder.setBundle(this.library.getCurrentBundleSynced(bundleHistoryId));
                        }
                        globalAsset = this.library.getGlobalAsset(bundleDownload.bundleHistoryId);
                        this.library.enqueueDownload(globalAsset, downloadType, isAutoDownload);
                        enqueueDownload(folder);
                    }
                    bundleDownload.setQueue(folder);
                    // The index is always queued as type 0, so a completed index is not fetched
                    // again.
                    queueIndexDownload(bundleHistoryId, 0, isAutoDownload, folder);
                }
                // The chapter is added to its folder's children before it is enqueued and
                // dispatched.
                bundleDownload.getQueue().getChildren().add(bundleDownload);
                this.library.enqueueDownload(chapterObject, downloadType, isAutoDownload);
                enqueueDownload(bundleDownload);
                processQueue();
            }
        }
    }

    /**
     * Queues a search index task for the bundle unless one is already pending. A completed index
     * (state 1000) is skipped for type 0 and reset to 0 for other types, so UPDATE_INDEX with type
     * 2 fetches it again. The task joins the given folder, or a newly built folder that is not
     * enqueued when queue is null.
     */
    public final void queueIndexDownload(String bundleHistoryId, int downloadType, boolean isAutoDownload, LibraryFolder queue) {
        for (DownloadTask next : this.pendingDownloads) {
            if (next.bundleHistoryId.equals(bundleHistoryId) && next.isSearchIndexDownload()) {
                return;
            }
        }
        DownloadTask searchIndexDownload = new SearchIndexTask(bundleHistoryId, downloadType, isAutoDownload);
        GraphNode indexAsset = this.library.getIndexAsset(bundleHistoryId);
        searchIndexDownload.updateState(this.library.getDownloadState(indexAsset));
        if (searchIndexDownload.getState() == 1000) {
            if (downloadType == 0) {
                return;
            }
            searchIndexDownload.updateState(0);
        }
        // For type 2, findBundle returns the current synced bundle.
        Bundle bundle = findBundle(bundleHistoryId, downloadType);
        LibraryFolder folder = queue == null ? createBundleDownload(bundleHistoryId, bundle.s9id, downloadType, isAutoDownload, null) : queue;
        searchIndexDownload.setQueue(folder);
        searchIndexDownload.setBundleId(bundle.s9id);
        searchIndexDownload.setRetryCount(bundle.revision);
        searchIndexDownload.getQueue().getChildren().add(searchIndexDownload);
        this.library.enqueueDownload(indexAsset, downloadType, isAutoDownload);
        enqueueDownload(searchIndexDownload);
        processQueue();
    }

    /**
     * Writes the task's current state to its library record and clears the recorded request before
     * removing and resetting the task. Callers therefore set the state to be stored (0 for a
     * discard or a failure) before calling.
     */
    public final void removeFromQueue(DownloadTask download) {
        GraphNode resolveBundleRecord = resolveBundleRecord(download);
        this.library.setDownloadState(resolveBundleRecord, download.getState());
        this.library.clearDownloadRequest(resolveBundleRecord);
        this.pendingDownloads.remove(download);
        download.reset();
    }

    /**
     * Rebuilds tasks from the library's recorded download requests when the service is created.
     * Rows are grouped by bundle history id in hashMap, so each bundle gets one folder. A row with
     * no chapterId that is not an index is the global asset and is enqueued as that folder itself;
     * chapter and index rows become its children.
     */
    public final void restoreScheduledDownloads() {
        CursorRow downloadRequestQueue = this.library.getDownloadRequestQueue();
        if (downloadRequestQueue != null && downloadRequestQueue.getCount() != 0) {
            Map hashMap = new HashMap();
            int count = downloadRequestQueue.getCount();
            DebugLog.logVerbose(TAG, "Adding " + count + " scheduled downloads");
            for (int i = 0; i < count; i++) {
                GraphNode graphNode = downloadRequestQueue.readValueAs(i, GraphNode.class);
                String bundleHistoryId = graphNode.getAsPath("client_library_bundleHistoryId", String.class);
                if (bundleHistoryId == null) {
                    // Every row must belong to a bundle; a row without a bundle history id aborts
                    // the restore with an AssertionError.
                    throw new AssertionError("Not a valid downloadable (must be a chapter or a global asset)");
                }
                boolean isGlobalAsset;
                LibraryFolder libraryFolder;
                DownloadTask download;
                String chapterId = graphNode.getAsPath("chapterId", String.class);
                Long storedType = graphNode.getAsPath("client_library_downloadType", Long.class);
                // Missing stored fields default to type 0, not auto-triggered, and not an index.
                int downloadType = storedType != null ? storedType.intValue() : 0;
                Boolean storedAutoDownload = graphNode.getAsPath("client_library_triggeredByAutoDownload", Boolean.class);
                boolean isAutoDownload = storedAutoDownload != null ? storedAutoDownload.booleanValue() : false;
                Boolean storedIsIndex = graphNode.getAsPath("client_library_isIndex", Boolean.class);
                boolean isIndex = storedIsIndex != null ? storedIsIndex.booleanValue() : false;
                if (chapterId == null && !isIndex) {
                    isGlobalAsset = true;
                } else {
                    isGlobalAsset = false;
                }
                // The first row of a bundle fixes the folder's download type and auto flag for all
                // later rows of that bundle.
                LibraryFolder existingFolder = (LibraryFolder) hashMap.get(bundleHistoryId);
                if (existingFolder == null) {
                    Bundle bundle = findBundle(bundleHistoryId, downloadType);
                    GraphNode globalAsset = null;
                    // When the first row is the global asset, its record is passed in, so
                    // createBundleDownload needs no second lookup.
                    if (isGlobalAsset) {
                        globalAsset = graphNode;
                    }
                    LibraryFolder folder = createBundleDownload(bundleHistoryId, bundle.s9id, downloadType, isAutoDownload, globalAsset);
                    folder.setBundle(bundle);
                    folder.setRetryCount(bundle.revision);
                    hashMap.put(bundleHistoryId, folder);
                    libraryFolder = folder;
                } else {
                    libraryFolder = existingFolder;
                }
                // If a bundle has no global asset row, its folder exists only as a parent and is
                // never enqueued.
                if (isGlobalAsset) {
                    download = libraryFolder;
                } else {
                    if (isIndex) {
                        download = new SearchIndexTask(bundleHistoryId, downloadType, isAutoDownload);
                        // The index revision comes from the folder's bundle, which was set above
                        // from findBundle.
                        download.setRetryCount(libraryFolder.getBundle().revision);
                    } else {
                        download = new DownloadTask(bundleHistoryId, chapterId, downloadType, isAutoDownload);
                        String deviceBundlePartId;
                        if (downloadType == 1) {
                            deviceBundlePartId = this.library.getContentUpdatePartId(bundleHistoryId, chapterId);
                        } else {
                            deviceBundlePartId = this.library.getBundlePartId(bundleHistoryId, chapterId);
                        }
                        download.setDeviceBundlePartId(deviceBundlePartId);
                    }
                    download.setQueue(libraryFolder);
                    libraryFolder.getChildren().add(download);
                    download.updateState(this.library.getDownloadState(graphNode));
                    download.setBundleId(libraryFolder.getBundleId());
                }
                // Restored tasks are enqueued without a processQueue call.
                enqueueDownload(download);
            }
        }
    }

    /**
     * Only forwards the flag to the notifier's predownload mode; tasks themselves are not paused.
     * Does nothing before initialize has created the notifier.
     */
    public final void setDownloadsPaused(boolean pauseDownloads) {
        if (this.downloadNotifier != null) {
            this.downloadNotifier.setPredownloadMode(pauseDownloads);
        }
    }

    /**
     * Queues a content update (type 1): the folder first, then each chapter in the title's
     * content-update part list, with predownload mode off. Without a list, only the folder and its
     * index are queued.
     */
    public final void updateBundle(String bundleHistoryId, boolean isAutoDownload) {
        List list = this.library.getTitleObject(bundleHistoryId).getList("client_library_contentUpdateBundlePartList", BundlePart.class);
        if (list != null) {
            int size = list.size();
            downloadTableOfContents(bundleHistoryId, 1, isAutoDownload);
            for (int i = 0; i < size; i++) {
                queueChapterDownload(bundleHistoryId, ((BundlePart) list.get(i)).chapterId, 1, isAutoDownload, false);
            }
            return;
        }
        downloadTableOfContents(bundleHistoryId, 1, isAutoDownload);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Reloads the notifier's resources so that its notifications use the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.downloadNotifier != null) {
            this.downloadNotifier.loadResources(getResources());
        }
    }

    /**
     * initialize must come first, since the receivers and restoreScheduledDownloads use its
     * fields.
     */
    @Override
    public void onCreate() {
        DebugLog.logVerbose(TAG, "onCreate");
        super.onCreate();
        initialize();
        this.connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        this.storageReceiver = new StorageReceiver();
        // registerReceiver returns the sticky storage broadcast, if there is one, so a low-storage
        // state from before the service started is seen at once.
        Intent registerReceiver = registerReceiver(this.storageReceiver, intentFilter);
        if (registerReceiver != null && Intent.ACTION_DEVICE_STORAGE_LOW.equals(registerReceiver.getAction())) {
            this.storageAvailable = false;
        }
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Restored tasks wait in the queue until the next processQueue run, for example after a
        // start intent queues work or a worker reports ready.
        restoreScheduledDownloads();
    }

    /**
     * Quits both workers, unregisters the receivers and releases the wake lock; the foreground
     * notification is stopped only when no tasks remain.
     */
    @Override
    public void onDestroy() {
        if (this.downloadNotifier != null) {
            this.downloadNotifier.cancelProgressNotifications();
            this.libraryManager.removeDownloadListener(this.downloadNotifier);
        }
        this.libraryManager.clearDownloadQueues();
        for (int i = 0; i < 2; i++) {
            this.workers[i].quit();
        }
        unregisterReceiver(this.connectivityReceiver);
        unregisterReceiver(this.storageReceiver);
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        if (this.pendingDownloads.isEmpty()) {
            this.downloadNotifier.stopForegroundNotification();
        }
        super.onDestroy();
    }

    /**
     * Shows the foreground notification before anything else, then maps the intent action to a
     * queue or cancel method. The return values are START_NOT_STICKY (2) and
     * START_REDELIVER_INTENT (3).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.downloadNotifier.showForegroundNotification();
        DebugLog.logVerbose(TAG, "onStartCommand");
        if (intent == null) {
            return 2;
        }
        String action = intent.getAction();
        String bundleHistoryId = intent.getStringExtra("com.dalnotix.BUNDLE_HISTORY_ID");
        String chapterId = intent.getStringExtra("com.dalnotix.CHAPTER_ID");
        boolean isAutoDownload = intent.getBooleanExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", false);
        if ("com.dalnotix.action.DOWNLOAD".equals(action)) {
            queueChapterDownload(bundleHistoryId, chapterId, 0, isAutoDownload, false);
        } else if ("com.dalnotix.action.DOWNLOAD_TOC".equals(action)) {
            downloadTableOfContents(bundleHistoryId, 0, isAutoDownload);
        } else if ("com.dalnotix.action.DOWNLOAD_BUNDLE".equals(action)) {
            downloadBundle(bundleHistoryId, isAutoDownload);
        } else if ("com.dalnotix.action.CANCEL".equals(action)) {
            cancelDownloads(bundleHistoryId, chapterId);
        } else if ("com.dalnotix.action.CANCEL_ALL".equals(action)) {
            cancelAll();
        } else if ("com.dalnotix.action.UPDATE_CONTENT".equals(action)) {
            this.notificationManager.cancel(JobIds.jobIdFor(bundleHistoryId));
            updateBundle(bundleHistoryId, isAutoDownload);
        } else if ("com.dalnotix.action.UPDATE_INDEX".equals(action)) {
            queueIndexDownload(bundleHistoryId, 2, isAutoDownload, null);
        } else if ("com.dalnotix.action.APPLY_UPDATE".equals(action)) {
            applyUpdate(bundleHistoryId, isAutoDownload);
        } else {
            Log.w(TAG, "Unsupported action: " + action);
        }
        // When nothing is left pending, for example after a cancel or when everything was already
        // downloaded, the service stops and asks not to be restarted; otherwise the intent is
        // redelivered if the process dies.
        if (this.pendingDownloads.isEmpty()) {
            stopSelf();
            return 2;
        }
        return 3;
    }

    /**
     * The enqueue time is set before offer, because the comparator reads it when the heap places
     * the task.
     */
    public final void enqueueDownload(DownloadTask download) {
        download.setEnqueueTime(System.currentTimeMillis());
        this.pendingDownloads.offer(download);
        this.libraryManager.onDownloadQueued2(download);
    }

    /**
     * Queues the pending content-update bundle as a single folder, with all its listed chapters
     * and a search index as children, and dispatches it. Unlike in queueChapterDownload, the
     * children are recorded in the library but not enqueued; only the folder enters
     * pendingDownloads. Nothing happens when there is no content-update bundle.
     */
    public final void applyUpdate(String bundleHistoryId, boolean isAutoDownload) {
        // As in downloadTableOfContents, a second request while the bundle's folder is pending is
        // ignored: applying the same update twice would switch to a bundle that is gone.
        for (DownloadTask next : this.pendingDownloads) {
            if (next.bundleHistoryId.equals(bundleHistoryId) && next.isTocDownload()) {
                return;
            }
        }
        Bundle contentUpdateBundle = this.library.getContentUpdateBundle(bundleHistoryId);
        if (contentUpdateBundle != null) {
            GraphNode globalAsset = this.library.getGlobalAsset(bundleHistoryId);
            LibraryFolder folder = createBundleDownload(bundleHistoryId, contentUpdateBundle.s9id, 1, isAutoDownload, globalAsset);
            folder.setBundle(contentUpdateBundle);
            this.library.enqueueDownload(globalAsset, 1, isAutoDownload);
            List list = this.library.getTitleObject(bundleHistoryId).getList("client_library_contentUpdateBundlePartList", BundlePart.class);
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    String chapterId = ((BundlePart) list.get(i)).chapterId;
                    GraphNode chapterObject = this.library.getChapterObject(bundleHistoryId, chapterId);
                    if (chapterObject != null) {
                        DownloadTask bundleDownload = new DownloadTask(bundleHistoryId, chapterId, 1, isAutoDownload);
                        bundleDownload.setQueue(folder);
                        bundleDownload.updateState(this.library.getDownloadState(chapterObject));
                        bundleDownload.setBundleId(folder.getBundleId());
                        // The part's own s9id becomes the device bundle part id, where
                        // queueChapterDownload asks the library instead.
                        bundleDownload.setDeviceBundlePartId(((BundlePart) list.get(i)).s9id);
                        bundleDownload.setBundlePart((BundlePart) list.get(i));
                        folder.getChildren().add(bundleDownload);
                        this.library.enqueueDownload(chapterObject, 1, isAutoDownload);
                    }
                }
            }
            DownloadTask searchIndexDownload = new SearchIndexTask(bundleHistoryId, 1, isAutoDownload);
            GraphNode indexAsset = this.library.getIndexAsset(bundleHistoryId);
            // Unlike in queueIndexDownload, a completed index state is not reset here.
            searchIndexDownload.updateState(this.library.getDownloadState(indexAsset));
            searchIndexDownload.setBundleId(folder.getBundleId());
            searchIndexDownload.setQueue(folder);
            searchIndexDownload.setRetryCount(contentUpdateBundle.revision);
            folder.getChildren().add(searchIndexDownload);
            this.library.enqueueDownload(indexAsset, 1, isAutoDownload);
            enqueueDownload(folder);
            processQueue();
        }
    }

    @Override
    public void onUpdateFinished(final DownloadTask download) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentDownloadService.this.removeFromQueue(download);
                ContentDownloadService.this.libraryManager.onUpdateUnpacked2(download);
            }
        });
    }

    /**
     * Cancelled tasks are ignored. A failure that hasNetworkError does not count as
     * network-related is logged to Crashlytics, stored as state 0, removed and reported. A network
     * failure only pauses and resets the task, which stays queued for the next processQueue run.
     */
    @Override
    public void onTaskFailed(final DownloadTask download) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!download.isCancelled()) {
                    TaskError error = download.getError();
                    if (error == null) {
                        // A failure without an error is given TaskError(1) and reported, so
                        // the rest of the handler always has an error to use.
                        error = new TaskError(1);
                        download.setError(error);
                        DebugLog.logError(ContentDownloadService.TAG, "download error is null in onFailure: " + download);
                        FirebaseCrashlytics.getInstance().recordException(new Exception("download error is null in onFailure: " + download));
                    }
                    // The current connection state is passed in to decide whether the error counts
                    // as a network error.
                    if (!download.hasNetworkError(NetworkChecker.isConnected(ContentDownloadService.this.connectivityManager))) {
                        String bundleDownload = download.toString();
                        FirebaseCrashlytics.getInstance().log(bundleDownload);
                        Throwable nativeErrorCause = download.getError().error;
                        DebugLog.logErrorWithException(ContentDownloadService.TAG, bundleDownload, nativeErrorCause);
                        if (nativeErrorCause == null) {
                            FirebaseCrashlytics.getInstance().recordException(new DownloadException(bundleDownload));
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(nativeErrorCause);
                        }
                        download.updateState(0);
                        ContentDownloadService.this.removeFromQueue(download);
                        // A failed folder takes every other pending task of the same bundle with
                        // it; each is given the folder's error, removed, and reported as failed.
                        if (download.isTocDownload()) {
                            // Collected first, because removeFromQueue changes pendingDownloads.
                            Collection linkedList = new LinkedList();
                            for (DownloadTask next : ContentDownloadService.this.pendingDownloads) {
                                if (next.bundleHistoryId.equals(download.bundleHistoryId)) {
                                    linkedList.add(next);
                                }
                            }
                            Iterator it = linkedList.iterator();
                            while (it.hasNext()) {
                                DownloadTask otherDownload = (DownloadTask) it.next();
                                otherDownload.setError(error);
                                ContentDownloadService.this.removeFromQueue(otherDownload);
                                ContentDownloadService.this.libraryManager.onDownloadFailed2(otherDownload);
                            }
                        }
                        ContentDownloadService.this.libraryManager.onDownloadFailed2(download);
                        return;
                    }
                    download.setPaused(true);
                    download.reset();
                }
            }
        });
    }

    @Override
    public void onProgress(final DownloadTask download, final int state, final long progress, final long total) {
        // Search index progress is only reported for content updates.
        if (download.type != 1 && download.isSearchIndexDownload()) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!download.isCancelled()) {
                    // Library state is written only for reports with progress 0; every report is
                    // forwarded to the library manager.
                    if (progress == 0) {
                        ContentDownloadService.this.library.setDownloadState(ContentDownloadService.this.resolveBundleRecord(download), state);
                    }
                    ContentDownloadService.this.libraryManager.onDownloadProgress2(download);
                }
            }
        });
    }

    @Override
    public void onTaskSkipped(final DownloadTask download) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentDownloadService.this.discardDownload(download);
            }
        });
    }

    @Override
    public void onThreadReady(final ContentDownloader downloader) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloader.cancel();
                ContentDownloadService.this.processQueue();
            }
        });
    }

    @Override
    public void onTaskFinished(final DownloadTask download) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!download.isCancelled()) {
                    String indexId;
                    GraphNode titleObject = ContentDownloadService.this.library.getTitleObject(download.bundleHistoryId);
                    // A finished content-update table of contents makes the update bundle the
                    // current one, evicts the old bundle, stores the new title's sortable form as
                    // the sort key, and clears the pending update.
                    if (download.type == 1 && download.isTocDownload()) {
                        // Read before setContentUpdate below sets the update fields to null.
                        indexId = ContentDownloadService.this.library.getContentUpdateIndexId(download.bundleHistoryId);
                        ContentDownloadService.this.library.switchCurrentBundle(download.bundleHistoryId, "client_library_contentUpdateBundle");
                        ContentDownloadService.this.library.evictBundle(download.bundleHistoryId);
                        ContentDownloadService.this.library.setSortableTitle(titleObject, TextUtil.toSortable(ContentDownloadService.this.library.getCurrentBundleSynced(download.bundleHistoryId).title));
                        ContentDownloadService.this.library.setContentUpdate(download.bundleHistoryId, null, null);
                    } else {
                        indexId = null;
                    }
                    // Every finished task marks the title as having downloaded parts and stores
                    // the task's SD-card flag on it.
                    ContentDownloadService.this.library.setHasSomePartsDownloaded(titleObject, true);
                    ContentDownloadService.this.library.setStoreOnSdCard(titleObject, download.isStoredOnSdCard());
                    if (download.isTocDownload()) {
                        String userBundleKey;
                        // An update folder uses the index id read above; any other folder takes
                        // the user bundle key from its bundle part.
                        if (download.type == 1) {
                            userBundleKey = indexId;
                        } else {
                            userBundleKey = download.getBundlePart().userBundleKey;
                        }
                        ContentDownloadService.this.library.setIndexId(download.bundleHistoryId, userBundleKey, false);
                        // The sync is scheduled only when the container provided a sync manager.
                        if (ContentDownloadService.this.csoSyncManager != null) {
                            ContentDownloadService.this.csoSyncManager.scheduleSync(download.bundleHistoryId, CsoScope.BUNDLE_HISTORY);
                        }
                    }
                    if (ContentDownloadService.this.analytics != null) {
                        Title titleSummary = ContentDownloadService.this.library.getTitleSummary(download.bundleHistoryId);
                        String commit = ContentDownloadService.this.library.getCommit(download.bundleHistoryId);
                        ContentDownloadService.this.analytics.logEvent(new EventInfo.DownloadAndInstallComplete(download.bundleHistoryId, download.chapterId, Integer.valueOf(titleSummary.latestRevision), titleSummary.shortName, titleSummary.trackName, commit));
                    }
                    // Removal writes the task's final state to its library record before
                    // onDownloadFinished2 runs.
                    ContentDownloadService.this.removeFromQueue(download);
                    ContentDownloadService.this.libraryManager.onDownloadFinished2(download);
                }
            }
        });
    }
}
