/*
 * Runs a paged library update and mirrors content downloads for the app's book library. An update
 * starts in restartUpdate or updateSingleTitle. It fetches title batches, and after each batch is
 * stored it enters the bundle loop: checkBundleUpdates asks the library for a batch,
 * requestBundleUpdates fetches those bundles in one multiget, and a successful save loops back
 * until the library returns an empty batch. The fields titlesCall, multiGetCall and isUpdating
 * together make up isBusy, which blocks a second update from starting and delays the finished
 * notification. Download work is sent as intents to ContentDownloadService; the service's
 * callbacks keep per-bundle in-memory queues and pass events to the registered listener sets.
 * Opened content bundles are shared per bundle history id and closed when their last observer
 * releases them.
 */
package com.dalnotix.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.login.AppContainer;
import app.api.v1.ApiClient;
import app.book.navigation.ContentBundle;
import app.content.download.DownloadTask;
import app.content.download.BundleUpdateListener;
import app.content.download.DownloadKeys;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.graph.CursorRow;
import app.graph.GraphNode;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.library.util.StorageDirs;
import app.core.io.FileCleanup;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.api.ApiUtils;
import com.dalnotix.api.MultiGetQuery;
import com.dalnotix.api.MultiGetResponse;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.Title;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coordinates book downloads, library updates, and the download queue.
 */
public class LibraryManager {
    private static final String TAG = "LibraryManager";

    /**
     * When true, notifyHttpFailure and notifyFailure also write the failure to DebugLog.
     */
    private static boolean DEBUG = true;

    private final ApiClient apiSession;
    private final Library library;
    private final File contentDir;
    private final File externalDir;
    /**
     * Receives the update lifecycle events. Iterators over this ConcurrentHashMap-backed set are
     * weakly consistent, so listeners can be added or removed while a notification loop is running
     * without a ConcurrentModificationException.
     */
    private final Set<LibraryUpdateListener> libraryUpdateListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final FileCleanup fileUtil;

    /**
     * The in-flight titles request. During multi-page paging it stays set between pages, which
     * keeps isBusy true until the last page has been stored.
     */
    private Call<?> titlesCall;
    /**
     * The in-flight bundle multiget. It is cleared in onResponse before the bundles are saved, so
     * the empty-batch check in checkBundleUpdates finds it null.
     */
    private Call<MultiGetResponse<Bundle>> multiGetCall;
    /**
     * Content bundles that are open and have at least one observer, keyed by bundle history id.
     * openBundle, releaseBundle and deleteBundle all synchronize on this map, so a bundle cannot
     * be opened while its files are being deleted.
     */
    private final Map<String, ContentBundle> observedBundles = new HashMap<>();
    /**
     * Paging cursor for requestTitles. Null means the first request of a plain start, which asks
     * for only 5 titles from "0". Any other value is sent as the start point with a batch size of
     * 75.
     */
    private String startIndex;
    private boolean isUpdating;
    /**
     * Set when cancelUnlistedDownloadsFor finds local titles that are absent from the server list.
     * Cleared once finishBundleRemoval has counted all of them down.
     */
    private boolean hasPendingRemovals;
    /**
     * Number of unlisted bundles still waiting for removal. finishBundleRemoval decrements it and
     * sends notifyBundlesRemoved when it reaches zero.
     */
    private int pendingRemovalCount;
    /**
     * Collects the titles from every page of one paged update. After the last page it holds the
     * full server list, which is compared against the local titles.
     */
    private List<Title> pendingTitles;
    /**
     * Kept from the first call to start. The unlisted-title check needs it to send cancel intents,
     * and that check is skipped while it is null.
     */
    private Context context;
    /**
     * Sort order passed to library.queryTitles when local titles are listed for the unlisted
     * check.
     */
    private Library.SortOrder updateOptions;
    /**
     * Passed to library.saveCollections when a public-flavor update finishes.
     */
    private UpdateCallback completionCallback;
    /**
     * Created lazily by addContentListener. Every notify method that uses it tolerates null.
     */
    private List<ContentListener> contentListeners;

    /**
     * In-memory mirror of the downloads the service has queued, per bundle history id, in the
     * order queued. The head is the oldest entry and the tail the newest. A key is removed once
     * its queue empties, so a present key always has a non-empty queue after removeQueuedDownload.
     */
    private Map<String, Deque<DownloadStatus2>> downloadQueues = new HashMap<>();
    /**
     * Listeners for non-index downloads of a bundle, keyed by bundle history id.
     */
    private Map<String, Set<DownloadListener>> bundleDownloadListeners = new HashMap<>();
    /**
     * Listeners for one chapter, keyed by DownloadKeys.buildKey(bundleHistoryId, chapterId). The
     * same key builder is used when firing, so the keys match.
     */
    private Map<String, Set<DownloadListener>> chapterDownloadListeners = new HashMap<>();
    /**
     * Listeners for index downloads of a bundle, keyed by bundle history id. Only downloads
     * flagged as index fire these.
     */
    private Map<String, Set<DownloadListener>> bundleTypeDownloadListeners = new HashMap<>();
    /**
     * Fire for every download event, index or not.
     */
    private Set<DownloadListener> globalDownloadListeners = new HashSet<>();

    /**
     * Listeners told by onDownloadFinished2 when a table-of-contents download ends with no queued
     * status.
     */
    private Map<String, Set<BundleUpdateListener>> bundleListeners = new HashMap<>();


    /**
     * contentDir holds bundles on internal storage and externalDir holds bundles on the sd card.
     * Each method picks one of the two through library.isStoredOnSdCard.
     */
    public LibraryManager(ApiClient apiSession, Library library, File contentDir, File externalDir, FileCleanup fileUtil) {
        this.apiSession = apiSession;
        this.library = library;
        this.contentDir = contentDir;
        this.externalDir = externalDir;
        this.fileUtil = fileUtil;
    }

    /**
     * Does nothing when the session is not authenticated or an update is already running. With
     * startOver true the cursor is "0", so the first request asks for 75 titles. With false the
     * cursor is null, so requestTitles asks for 5 titles from "0", and later pages use 75.
     */
    public void restartUpdate(boolean startOver) {
        if (!apiSession.isAuthenticated()) return;
        if (isBusy()) return;

        // notify listeners and start over
        notifyUpdateStarted();
        // A fresh list, so titles from an earlier run never count toward the check for unlisted
        // titles.
        pendingTitles = new ArrayList<>();
        startIndex = startOver ? "0" : null;
        requestTitles();
    }

    public void setCompletionCallback(UpdateCallback cb) {
        completionCallback = cb;
    }

    /**
     * Removes one chapter's downloaded files from whichever root holds the bundle, clears the
     * saved read location if it points into that chapter, and resets the chapter's download state
     * to 0. That is the same state value onDownloadCancelled2 reports.
     */
    public void deleteChapterContent(String bundleHistoryId, String chapterId) {
        boolean onSdCard = library.isStoredOnSdCard(bundleHistoryId);

        // delete the downloaded chapter files
        File bundleRoot = ContentBundle.resolveFile((onSdCard ? externalDir : contentDir), bundleHistoryId);
        File chapDir = new File(bundleRoot, chapterId);

        // clear the current location if it was within this chapter
        ReadLocation loc = library.getLastReadLocation(bundleHistoryId);
        // The saved location is cleared only when its exhibit id names an entry that exists inside
        // this chapter's directory. A location in another chapter is kept.
        while (loc != null && loc.exhibitId != null) {
            File locFile = new File(chapDir, loc.exhibitId);
            if (locFile.exists()) {
                library.setLastReadLocation(bundleHistoryId, null);
                break;
            }
            break;
        }

        // The directory goes to fileUtil and is flushed right away, before the download state is
        // reset.
        if (chapDir.exists()) {
            fileUtil.add(chapDir);
            fileUtil.flush();
        }

        // reset chapter download state
        GraphNode chap = library.getChapterObject(bundleHistoryId, chapterId);
        library.setDownloadState(chap, 0);
    }

    public File getExternalDir() {
        return externalDir;
    }

    public Library getLibrary() {
        return library;
    }

    /**
     * Delete the downloaded content for this bundle and reset download states
     * @param bundleHistoryId the bundle history id to delete
     */
    public boolean deleteBundle(String bundleHistoryId) {
        // Holding the same lock as openBundle keeps the bundle from being opened between the
        // observer check and the file removal.
        synchronized (observedBundles) {
            ContentBundle observedBundle = observedBundles.get(bundleHistoryId);
            if (observedBundle != null) {
                DebugLog.logError(TAG, "Content bundle still has observers: "
                        + observedBundle.describeObservers());
                return false;
            }
            Bundle b = library.getCurrentBundleSynced(bundleHistoryId);
            if (b == null) {
                throw new IllegalStateException(
                        "Must have a current bundle at this point, bundleHistoryId: "
                                + bundleHistoryId);
            }

            // For an internal bundle the files are removed from contentDir. For an sd-card bundle
            // they are removed only if externalDir is writable. If it is not, the files stay, but
            // the library state below is reset anyway.
            if (!library.isStoredOnSdCard(bundleHistoryId)) {
                // delete the downloaded bundle files
                File bundleRoot = ContentBundle.resolveFile(contentDir, bundleHistoryId);
                if (bundleRoot.exists()) {
                    fileUtil.add(bundleRoot);
                    fileUtil.flush();
                }
            } else if (StorageDirs.isWritableDirectory(externalDir)) {
                File bundleRoot = ContentBundle.resolveFile(externalDir, bundleHistoryId);
                if (bundleRoot.exists()) {
                    fileUtil.add(bundleRoot);
                    fileUtil.flush();
                }
            }
            GraphNode title = library.getTitleObject(bundleHistoryId);
            // When the title has a content-update object, the current bundle is switched to the
            // one named by client_library_contentUpdateBundle. This switch happens before
            // setContentUpdate clears the content update on the next step.
            if (library.hasContentUpdateObject(title)) {
                library.switchCurrentBundle(bundleHistoryId,
                        "client_library_contentUpdateBundle");
            }

            // clear out any partial content
            library.setContentUpdate(bundleHistoryId, null, null);

            // mark bundle and all chapters not downloaded
            library.setHasSomePartsDownloaded(title, false);
            // Clears the sd-card flag that scanExternalBundles sets for bundles found on external
            // storage.
            library.setStoreOnSdCard(title, false);
            library.markDownloadsComplete(bundleHistoryId);

            // remove any last read location file reference
            library.setLastReadLocation(bundleHistoryId, null);
            return true;
        }
    }

    /**
     * Starts the service only when the library reports queued downloads.
     */
    public void startDownloadService(Context context) {
        if (!library.hasQueuedDownloads()) {
            return;
        }
        startServiceCompat(context, new Intent(context, ContentDownloadService.class));
    }

    /**
     * Skipped when the in-memory queue for this bundle already has entries. That queue is filled
     * only by onDownloadQueued2 callbacks, so a download the service has not yet reported does not
     * block a second request.
     */
    public void queueBundleDownload(Context context, String bundleHistoryId, boolean auto) {
        if (!isDownloadQueued(bundleHistoryId)) {
            startServiceCompat(context, ContentDownloadService.updateContentIntent(context, bundleHistoryId, auto));
        }
    }

    /**
     * For each title row, looks up the current bundle. If the library reports pending downloads
     * and no content update for it, a download is started with the auto flag set.
     */
    public void autoDownloadBundles(Context context, CursorRow titleRows) {
        int n = titleRows.getCount();
        for (int i = 0; i < n; ++i) {
            GraphNode title = titleRows.readValueAs(i, GraphNode.class);
            String bundleHistoryId = library.getCurrentBundle(title).bundleHistoryId;

            // if the title has pending downloads, see if it needs auto download or update
            if (library.hasPendingDownload(bundleHistoryId) && !library.hasContentUpdate(bundleHistoryId)) {
                downloadBundle(context, bundleHistoryId, true);
            }
        }
    }

    /**
     * isUpdating is set before the asynchronous fetch, so isBusy stays true while the library
     * works. If stopUpdate or cancelPendingRequests clears the flag first, the result is ignored.
     * A non-empty batch leads to requestBundleUpdates, whose successful save calls this method
     * again. The loop ends only when the library returns an empty batch.
     */
    public void checkBundleUpdates() {
        isUpdating = true;
        library.fetchDefaultUpdateBatch(new Library.ResultCallback<List<Library.BundleUpdateRequest>>() {
            @Override
            public void onResult(List<Library.BundleUpdateRequest> updateRequests) {
                if (!isUpdating)
                    return;

                if (updateRequests.size() > 0) {
                    requestBundleUpdates(updateRequests);
                } else {
                    // On an empty batch, every multiget response has already cleared multiGetCall.
                    // A leftover call means the loop state is out of order, so an AssertionError
                    // is thrown.
                    if (multiGetCall != null) {
                        throw new AssertionError("No outstanding bundle request should exist at this point");
                    }
                    isUpdating = false;
                    // The finish is reported only when nothing else is in flight. For example, if
                    // more title pages remain, titlesCall is still set and nothing is reported
                    // here. The last page's onSuccess clears titlesCall and starts a new loop, and
                    // that loop's empty batch then reports the finish.
                    if (!isBusy()) {
                        if (Flavor.isPublicFlavor()) {
                            library.saveCollections(completionCallback);
                        }
                        notifyUpdateFinished();
                    }
                }
            }
        });
    }

    /**
     * Every service intent in this class goes through here. On Android O and later,
     * startForegroundService is used unless ContentDownloadService.keepAlive is set. On older
     * versions, or when keepAlive is set, plain startService is used.
     */
    private void startServiceCompat(final Context context, final Intent i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ContentDownloadService.keepAlive) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * The service reads the bundle history id and the auto-download flag from the extras.
     */
    public void downloadBundle(Context context, String bundleHistoryId, boolean auto) {
        startServiceCompat(context, new Intent(context, ContentDownloadService.class)
                .setAction("com.dalnotix.action.DOWNLOAD_BUNDLE")
                .putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId)
                .putExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", auto));
    }

    /**
     * Delegates to the intent builder in ContentDownloadService.updateIndexIntent.
     */
    public void downloadBundleUpdate(Context context, String bundleHistoryId) {
        startServiceCompat(context, ContentDownloadService.updateIndexIntent(context, bundleHistoryId));
    }

    /**
     * Asks the service to download a single chapter of the bundle.
     */
    public void downloadChapter(Context context, String bundleHistoryId, String chapterId) {
        startServiceCompat(context, new Intent(context, ContentDownloadService.class)
                .setAction("com.dalnotix.action.DOWNLOAD")
                .putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId)
                .putExtra("com.dalnotix.CHAPTER_ID", chapterId));
    }

    /**
     * Looks only at the in-memory queue. The library's stored download order is not checked,
     * unlike in getDownloadState.
     */
    public boolean isDownloadQueued(String bundleHistoryId) {
        Deque<DownloadStatus2> queue = downloadQueues.get(bundleHistoryId);
        return (queue != null && !queue.isEmpty());
    }

    /**
     * True while a titles request, the bundle loop, or a bundle multiget is active.
     */
    public boolean isBusy() {
        return titlesCall != null || isUpdating || multiGetCall != null;
    }

    /**
     * Cancels both requests and stops the bundle loop. Unlike cancelPendingRequests, it then tells
     * every update listener the update finished.
     */
    public void stopUpdate() {
        isUpdating = false;

        if (multiGetCall != null) {
            multiGetCall.cancel();
            multiGetCall = null;
        }

        if (titlesCall != null) {
            titlesCall.cancel();
            titlesCall = null;
        }

        for (LibraryUpdateListener mListener : libraryUpdateListeners) {
            mListener.onLibraryUpdateFinished();
        }
    }

    /**
     * The first page of a plain start asks for 5 titles from "0". Every other request asks for 75
     * from startIndex. For example, restartUpdate(false) sends ("0", 5); if the server then
     * reports more results with pageNext "5", the next request is ("5", 75). Each page is stored
     * through library.updateTitles before the next page is requested.
     */
    public void requestTitles() {
        // first get the batch by start index, which could be an indefinite number of batches
        int maxCount = (startIndex != null ? 75 : 5);
        String startPoint;
        startPoint = startIndex != null ? startIndex : "0";

        // titlesCall is assigned before enqueueing, so isBusy is true for the whole request.
        Call call = titlesCall = apiSession.getService().getTitles(startPoint, maxCount);
        if (DEBUG) {
            String debugResult = "Making titles request, start index: " + startPoint + ", batch count: " + maxCount;
        }
        call.enqueue(new Callback<Response<List<Title>>>() {
            @Override
            public void onFailure(Call<Response<List<Title>>> call, Throwable t) {
                // All in-flight state is dropped first. Then HTTP errors are reported with their
                // HTTP and API status, other Exceptions are passed through, and any other
                // Throwable is wrapped. Content listeners are also told to reset.
                cancelPendingRequests();

                if (t instanceof HttpException) {
                    HttpException e = (HttpException) t;
                    notifyHttpFailure(e.getStatusCode(), e.getResponse().status);
                } else if (t instanceof Exception) {
                    notifyFailure((Exception) t);
                } else {
                    notifyFailure(new Exception(t));
                }

                notifyContentReset();
            }

            @Override
            public void onResponse(Call<Response<List<Title>>> call, retrofit2.Response<Response<List<Title>>> httpResponse) {

                final Response<List<Title>> response = httpResponse.body();
                final Library.UpdateListener listener = new Library.UpdateListener() {
                    @Override
                    public void onSuccess() {
                        // Runs after library.updateTitles has stored this page. titlesCall is
                        // cleared only on the last page, so isBusy stays true between pages.
                        Response.Info.Paging p = response.info.paging;
                        if (p == null || !p.moreResults)
                            titlesCall = null;

                        // Starts the bundle loop unless one is already running. A running loop
                        // picks up the new titles in its next checkBundleUpdates call.
                        if (!isUpdating)
                            checkBundleUpdates();

                        // if there are more results, fetch the next start index batch
                        p = response.info.paging;
                        // When the server reports more results, the cursor moves to pageNext and
                        // the next page is requested.
                        if (p != null && p.moreResults) {
                            startIndex = p.pageNext;
                            requestTitles();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A storage failure cancels everything in flight and reports the error to
                        // the update listeners.
                        cancelPendingRequests();

                        notifyFailure(e);
                    }
                };

                // titles must have non-null title
                for (com.dalnotix.s9object.Title t : response.result) {
                    // Null titles become empty strings before the titles are stored.
                    if (t.title == null)
                        t.title = "";
                }

                // only add requested titles to pending list
                pendingTitles.addAll(response.result);
                // On the last page, pendingTitles holds the full server list. It is compared with
                // the local titles before this page is stored, and then cleared.
                if (response.info.paging == null || !response.info.paging.moreResults) {
                    cancelUnlistedDownloadsHere(pendingTitles);
                    pendingTitles.clear();
                }

                library.updateTitles(response.result, listener);
            }
        });
    }

    /**
     * Sends one multiget for every bundle id in the batch, asking for all Bundle fields. On
     * success, the found bundles are saved and the loop in checkBundleUpdates continues. On
     * failure, everything in flight is cancelled and the error is reported.
     */
    public void requestBundleUpdates(List<Library.BundleUpdateRequest> updateRequests) {
        if (DEBUG) {
            String debugResult = "Filing multiget request for bundles, batch size: " + updateRequests.size();
        }
        // make a multiget request
        MultiGetQuery multiGet = new MultiGetQuery("bundle");
        for (Library.BundleUpdateRequest b: updateRequests)
            multiGet.addId(b.bundleId);

        // Field names come from the Bundle class, so the response can fill every Bundle field.
        multiGet.addFields(ApiUtils.getFieldNamesFromClass(Bundle.class, null));

        multiGetCall = apiSession.getService().multiGetBundles(multiGet.getBody());
        multiGetCall.enqueue(new Callback<MultiGetResponse<Bundle>>() {
            @Override
            public void onFailure(Call<MultiGetResponse<Bundle>> call, Throwable t) {
                cancelPendingRequests();

                if (t instanceof HttpException) {
                    HttpException e = (HttpException) t;
                    notifyHttpFailure(e.getStatusCode(), e.getResponse().status);
                } else if (t instanceof Exception) {
                    notifyFailure((Exception) t);
                } else {
                    notifyFailure(new Exception(t));
                }
            }

            @Override
            public void onResponse(Call<MultiGetResponse<Bundle>> call, retrofit2.Response<MultiGetResponse<Bundle>> httpResponse) {
                // Cleared before saving, so the empty-batch check in the next checkBundleUpdates
                // passes and isBusy can become false.
                multiGetCall = null;

                MultiGetResponse<Bundle> result = httpResponse.body();

                Map<String, Response<Bundle>> bundles = result.result.get("bundle");
                List<Bundle> bl = new ArrayList<>();
                // Bundles the server did not return are left out. A null result or a missing s9id
                // means not found.
                for (Response<Bundle> r : bundles.values()) {
                    // make sure the bundle was found on server
                    if (r.result != null && r.result.s9id != null) {
                        // titles must have non-null title
                        if (r.result.title == null)
                            r.result.title = "";
                        bl.add(r.result);
                    }
                }

                library.saveBundles(bl, new Library.UpdateListener() {
                    @Override
                    public void onSuccess() {
                        // Update listeners hear onLibraryUpdated after each saved batch. The loop
                        // continues only if no cancel has cleared isUpdating in the meantime.
                        notifyUpdated();

                        if (isUpdating)
                            checkBundleUpdates();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        cancelPendingRequests();

                        notifyFailure(e);
                    }
                });
            }
        });
    }

    /**
     * A no-op until start has stored a context.
     */
    private void cancelUnlistedDownloadsHere(List<Title> updatedTitles) {
        if (context != null) {
            cancelUnlistedDownloadsFor(updatedTitles, context, updateOptions);
        }
    }

    /**
     * Finds local titles whose current bundle history id is not among the server titles' s9id
     * values. Each match is removed: at once if nothing is queued for it, or after its last queued
     * download is cancelled. For example, local A, B, C and server A give a count of 2. C has no
     * queue and is removed at once, leaving 1. B is removed on its cancel event, leaving 0, and
     * content listeners then get onBundlesRemoved with {B, C}.
     */
    private void cancelUnlistedDownloadsFor(List<Title> updatedTitles, Context c, Library.SortOrder sortOrder) {
        CursorRow actualTitles = library.queryTitles(sortOrder, null, null, null, null, false);

        // Return if there's nothing yet in the library
        if (actualTitles == null)
            return;

        // put all the server titles in a set
        Set<String> serverTitlesSet = new HashSet<>(75);
        // The set holds the server titles' s9id values. The loop below checks each local title's
        // current bundle history id against it.
        for (Title t : updatedTitles)
            serverTitlesSet.add(t.s9id);

        Set<String> allUnlistedBundles = new HashSet<>();
        // The count restarts for each check, and each unlisted bundle adds one.
        pendingRemovalCount = 0;

        // check if each local title is in the server set
        for (int i = 0; i < actualTitles.getCount(); i++) {
            GraphNode node = actualTitles.readValueAs(i, GraphNode.class);
            Title t = node.toObject(Title.class);
            String localBundleHistoryId = library.getCurrentBundle(node).bundleHistoryId;
            if (!serverTitlesSet.contains(localBundleHistoryId)) {
                allUnlistedBundles.add(localBundleHistoryId);
                pendingRemovalCount += 1;
                hasPendingRemovals = true;
            }
        }

        // A bundle with a queued download is removed only from the cancelled callback. A finished
        // or failed event just unregisters the listener.
        for (String b : allUnlistedBundles) {
            DownloadStatus2 unlisted = getLastQueuedDownload(b);
            if (unlisted != null) {
                // delete the bundle once its download is cancelled
                final Set<String> pendingUnlisted = allUnlistedBundles;
                // The listener is keyed to the bundle and chapter of the newest queued status, so
                // the cancel event for that status reaches it.
                addChapterDownloadListener(unlisted.bundleHistoryId, unlisted.chapterId, new DownloadListener() {
                    @Override
                    public void onDownloadFinished(DownloadStatus2 pendingStatus) {
                        removeDownloadListener(this);
                    }

                    @Override
                    public void onDownloadFailed(DownloadStatus2 pendingStatus) {
                        removeDownloadListener(this);
                    }

                    @Override
                    public void onDownloadProgress(DownloadStatus2 pendingStatus) {
                    }

                    @Override
                    public void onDownloadCancelled(DownloadStatus2 pendingStatus) {
                        removeDownloadListener(this);
                        finishBundleRemoval(b, pendingUnlisted);
                    }

                    @Override
                    public void onDownloadQueued(DownloadStatus2 pendingStatus) {
                    }

                    @Override
                    public void onUpdateUnpacked(DownloadStatus2 pendingStatus) {
                    }
                });

                // Content listeners get the whole unlisted set before the cancel intent is sent.
                notifyBundlesUnlinked(pendingUnlisted);
                // The cancel intent carries this bundle id and a null chapter id.
                cancelDownload(c, unlisted.bundleHistoryId, null);

            } else {
                // no pending download; just remove this bundle
                notifyBundlesUnlinked(allUnlistedBundles);
                finishBundleRemoval(b, allUnlistedBundles);
            }
        }
    }

    /**
     * Notifies listeners that a library update has started.
     */
    public void notifyUpdateStarted() {
        // Called by restartUpdate and updateSingleTitle before their first request.
        for (LibraryUpdateListener mListener: libraryUpdateListeners) {
            mListener.onLibraryUpdateStarted();
        }
    }

    /**
     * The message carries both the HTTP status and the API status. The same exception instance
     * goes to every listener.
     */
    public void notifyHttpFailure(int httpStatus, Response.Status apiStatus) {
        String message = "Failed updating library, HTTP status: " + httpStatus + ", API status: " + apiStatus;
        if (DEBUG) {
            DebugLog.logError(TAG, message);
        }

        LibraryUpdateException e = new LibraryUpdateException(message);
        for (LibraryUpdateListener mListener : libraryUpdateListeners) {
            mListener.onLibraryUpdateFailed(e);
        }
    }

    /**
     * Wraps the cause in one LibraryUpdateException that every listener receives.
     */
    public void notifyFailure(Exception fail) {
        if (DEBUG) {
            DebugLog.logErrorWithException(TAG, "Update failure", fail);
        }

        LibraryUpdateException e = new LibraryUpdateException(fail);
        for (LibraryUpdateListener mListener : libraryUpdateListeners) {
            mListener.onLibraryUpdateFailed(e);
        }
    }

    /**
     * Called when the bundle loop ends with nothing in flight.
     */
    public void notifyUpdateFinished() {
        for (LibraryUpdateListener mListener : libraryUpdateListeners) {
            mListener.onLibraryUpdateFinished();
        }
    }

    /**
     * Called after each saved bundle batch and after scanExternalBundles.
     */
    public void notifyUpdated() {
        for (LibraryUpdateListener mListener : libraryUpdateListeners) {
            mListener.onLibraryUpdated();
        }
    }

    /**
     * Content listeners reset after a titles request fails.
     */
    private void notifyContentReset() {
        if (contentListeners != null) {
            for (ContentListener listener : contentListeners) {
                listener.onReset();
            }
        }
    }

    private void notifyBundlesRemoved(Set<String> removedIds) {
        if (contentListeners != null) {
            for (ContentListener listener : contentListeners) {
                listener.onBundlesRemoved(removedIds);
            }
        }
    }

    private void notifyBundlesUnlinked(Set<String> unlinkedIds) {
        if (contentListeners != null) {
            for (ContentListener listener : contentListeners) {
                listener.onBundlesUnlinked(unlinkedIds);
            }
        }
    }

    /**
     * Removes the bundle's files and state, then removes the title from the library. When the
     * pending count reaches zero while removals are flagged, content listeners get the full set
     * once and the flag is cleared.
     */
    private void finishBundleRemoval(String bundleHistoryId, Set<String> updatedIds) {
        deleteBundle(bundleHistoryId);
        library.removeTitle(bundleHistoryId);

        --pendingRemovalCount;
        if (hasPendingRemovals && pendingRemovalCount == 0) {
            notifyBundlesRemoved(updatedIds);
            hasPendingRemovals = false;
        }
    }

    /**
     * Returns the shared open instance when one exists, adding the observer to it. Otherwise it
     * checks that the bundle has a current version, that the sd card is readable when needed, and
     * that the root directory exists. It then opens the bundle, upgrades it if needed, and keeps
     * it in observedBundles only when an observer is given. Each failure is thrown as a
     * LibraryException or one of its checked types.
     */
    public ContentBundle openBundle(String bundleHistoryId, ContentBundle.ContentBundleObserver observer)
            throws LibraryException {

        synchronized (observedBundles) {
            ContentBundle contentBundle = observedBundles.get(bundleHistoryId);

            if (contentBundle == null) {
                // attempt to open the database
                final Bundle bundle = library.getCurrentBundleSynced(bundleHistoryId);
                if (bundle == null) {
                    throw new InvalidBundleHistoryIdException(bundleHistoryId,
                            "We should have a current bundle at this point: bundleHistoryId="
                                    + bundleHistoryId);
                }

                final boolean onSdCard = library.isStoredOnSdCard(bundleHistoryId);
                if (onSdCard) {
                    // Content on the sd card must be readable before the directory is even
                    // checked. Otherwise the caller gets ExternalStorageNotReadyException instead
                    // of a missing-directory error.
                    if (!StorageDirs.hasReadableContent(externalDir)) {
                        throw new ExternalStorageNotReadyException(
                                "Content is on sd card but it is not readable");
                    }
                }

                final File bundleRoot = onSdCard ?
                        ContentBundle.resolveFile(externalDir, bundleHistoryId) :
                        ContentBundle.resolveFile(contentDir, bundleHistoryId);
                // A missing directory on the sd card is reported as storage not ready. A missing
                // directory on internal storage is a plain LibraryException with the path.
                if (!bundleRoot.exists()) {
                    if (onSdCard) {
                        throw new ExternalStorageNotReadyException("Content on sd card is missing");
                    } else {
                        throw new LibraryException("Content bundle dir does not exist: " + bundleRoot.getAbsolutePath());
                    }
                }

                contentBundle = new ContentBundle(bundleRoot, bundleHistoryId, bundle.s9id);
                // The flag is false while opening, because a failed open leaves nothing to close.
                // It is true between a successful open and the end of the upgrade, and false again
                // on success. So the finally block closes only on failure. For example, if
                // startUpgrade throws CorruptDatabaseException, the flag is true, the bundle is
                // closed, and a LibraryException is thrown.
                boolean closeOnFailure = false;
                try {
                    contentBundle.openContentBundle();
                    closeOnFailure = true;
                    if (contentBundle.needsUpgrade()) {
                        if (onSdCard) {
                            // The upgrade writes to the bundle, so an sd-card bundle needs a
                            // writable externalDir.
                            if (!StorageDirs.isWritableDirectory(externalDir)) {
                                throw new ExternalStorageNotReadyException(
                                        "Unable to upgrade content graph: sd card not writable");
                            }
                        }
                        contentBundle.startUpgrade();
                    }
                    closeOnFailure = false;
                } catch (InvalidOperationException e) {
                    // Database errors are rethrown as LibraryException with a null message and the
                    // original cause.
                    throw new LibraryException(null, e);
                } catch (CorruptDatabaseException e) {
                    throw new LibraryException(null, e);
                } finally {
                    if (closeOnFailure) {
                        contentBundle.closeContentBundle();
                    }
                }

                // Only observed bundles are cached. Calls that pass a null observer get a new
                // instance each time.
                if (observer != null) {
                    observedBundles.put(bundleHistoryId, contentBundle);
                }
            }

            contentBundle.addObserver(observer);

            return contentBundle;
        }
    }

    /**
     * Throws IllegalArgumentException for a null bundle, for an instance other than the cached
     * one, or for an observer not registered on it. The last observer to release the bundle closes
     * it and removes it from observedBundles, so the next openBundle opens it again.
     */
    public void releaseBundle(ContentBundle contentBundle, ContentBundle.ContentBundleObserver observer) {
        if (contentBundle == null) {
            throw new IllegalArgumentException("Can't release a null bundle");
        }

        synchronized (observedBundles) {
            ContentBundle observedBundle = observedBundles.get(contentBundle.getContentId());
            if (observedBundle != contentBundle) {
                throw new IllegalArgumentException("Not the same bundle for observer");
            }
            if (!observedBundle.hasObserver(observer)) {
                throw new IllegalArgumentException("The observer is not observing");
            }
            observedBundle.removeObserver(observer);

            // close the bundle once nobody observes it anymore
            if (!observedBundle.hasObservers()) {
                observedBundle.closeContentBundle();
                observedBundles.remove(contentBundle.getContentId());
            }
        }
    }

    /**
     * Interface for updating the library
     */
    public interface LibraryUpdateListener {

        /**
         * Sent by restartUpdate and updateSingleTitle before their first request.
         */
        public void onLibraryUpdateStarted();

        /**
         * Sent after each bundle batch is saved and after scanExternalBundles.
         */
        public void onLibraryUpdated();

        /**
         * Sent when the bundle loop ends with nothing in flight, and also by stopUpdate.
         */
        public void onLibraryUpdateFinished();

        /**
         * Sent for request failures and for library storage failures.
         */
        public void onLibraryUpdateFailed(LibraryUpdateException e);
    }

    /**
     * Failure reported to the library update listeners.
     */
    public static class LibraryUpdateException extends Exception {

        public LibraryUpdateException(Throwable throwable) {
            super(throwable);
        }

        public LibraryUpdateException(String message) {
            super(message);
        }
    }

    /**
     * Only the first context passed in is kept; later calls do not replace it. The sort order is
     * replaced on every call. The update then starts with a first batch of 5 titles.
     */
    public void start(Context context, Library.SortOrder updateOptions) {
        // If there is no context cached, the method that removes refs to
        // downloads from a given view never happens.
        if (this.context == null) {
            this.context = context;
        }
        this.updateOptions = updateOptions;
        restartUpdate(false);
    }

    /**
     * Updates one title without paging. titlesCall is cleared unconditionally after the title is
     * stored, and then the bundle loop starts. pendingTitles is not touched, so no unlisted-title
     * check runs.
     */
    public void updateSingleTitle(String bundleId) {
        if (!apiSession.isAuthenticated()) return;
        if (isBusy()) return;

        notifyUpdateStarted();
        Call call = titlesCall = apiSession.getService().getTitle(bundleId);
        if (DEBUG) {
            String debugResult = "Making single title request for " + bundleId;
        }
        call.enqueue(new Callback<Response<com.dalnotix.s9object.Title>>() {
            @Override
            public void onFailure(Call<Response<com.dalnotix.s9object.Title>> call, Throwable t) {
                cancelPendingRequests();

                if (t instanceof HttpException) {
                    HttpException e = (HttpException) t;
                    notifyHttpFailure(e.getStatusCode(), e.getResponse().status);
                } else if (t instanceof Exception) {
                    notifyFailure((Exception) t);
                } else {
                    notifyFailure(new Exception(t));
                }

                notifyContentReset();
            }

            @Override
            public void onResponse(Call<Response<com.dalnotix.s9object.Title>> call,
                                   retrofit2.Response<Response<com.dalnotix.s9object.Title>> httpResponse) {

                Library.UpdateListener listener = new Library.UpdateListener() {
                    @Override
                    public void onSuccess() {

                        titlesCall = null;

                        if (!isUpdating)
                            checkBundleUpdates();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        cancelPendingRequests();

                        notifyFailure(e);
                    }
                };


                Response<com.dalnotix.s9object.Title> response = httpResponse.body();

                // titles must have non-null title
                if (response.result.title == null)
                    response.result.title = "";

                library.updateTitles(Arrays.asList(response.result), listener);
            }
        });
    }

    /**
     * Drops both requests and stops the bundle loop without notifying anyone. Callers report the
     * failure themselves.
     */
    public void cancelPendingRequests() {
        if (titlesCall != null) {
            titlesCall.cancel();
            titlesCall = null;
        }

        isUpdating = false;

        if (multiGetCall != null) {
            multiGetCall.cancel();
            multiGetCall = null;
        }
    }

    /**
     * Notifies all listeners that a new download was queued.
     *
     * @param bundleDownload The queued download
     */
    public void onDownloadQueued2(DownloadTask bundleDownload) {
        // A missing queue is created. The status is added at the tail, so peekFirst gives the
        // oldest entry and peekLast the newest. The put is repeated for an existing queue, which
        // does nothing.
        Deque<DownloadStatus2> queue = downloadQueues.get(bundleDownload.bundleHistoryId);
        if (queue == null) {
            queue = new LinkedList<>();
        }
        downloadQueues.put(bundleDownload.bundleHistoryId, queue);

        DownloadStatus2 status = new DownloadStatus2(bundleDownload.bundleHistoryId,
                bundleDownload.chapterId, bundleDownload.type, bundleDownload.isAutoDownload);

        // Search index downloads are flagged as index downloads. Index downloads notify the bundle
        // type listeners rather than the bundle and chapter listeners.
        if (bundleDownload.isSearchIndexDownload())
            status.setIndex(true);

        // The status takes the task's current state and is marked queued.
        status.setState(bundleDownload.getState());
        status.setQueued(true);
        queue.offer(status);

        // The index flag decides whether bundle-type listeners or bundle and chapter listeners
        // hear the event. Unlike the other callbacks, a listener exception here is not caught.
        Collection<DownloadListener> listeners =
                getListenersFor(bundleDownload.bundleHistoryId, bundleDownload.chapterId, bundleDownload.isSearchIndexDownload());
        for (DownloadListener listener : listeners) {
            listener.onDownloadQueued(status);
        }
    }

    /**
     * Notifies all listeners that a download's progress has changed.
     *
     * @param bundleDownload The updated download
     */
    public void onDownloadProgress2(DownloadTask bundleDownload) {
        // Only progress for a download already in the queue is reported. Events for a task with no
        // queued status are dropped.
        DownloadStatus2 status = findQueuedDownload(bundleDownload.bundleHistoryId,
                bundleDownload.chapterId,
                bundleDownload.isSearchIndexDownload());
        if (status == null) {
            return;
        }
        status.setState(bundleDownload.getState());
        status.setProgress(bundleDownload.getProgress());
        status.setMaxProgress(bundleDownload.getExpectedBytes());
        status.setPaused(bundleDownload.isPaused());
        status.setError(bundleDownload.getError());

        // Set whether the update archive has been unpacked yet
        status.setContentUpdateAllUnpacked(library.isFullyDownloaded(bundleDownload.bundleHistoryId,
                600));

        // The status is stamped with its update time before the listeners are called.
        status.updateLastUpdateTime();

        Collection<DownloadListener> listeners =
                getListenersFor(bundleDownload.bundleHistoryId, bundleDownload.chapterId, bundleDownload.isSearchIndexDownload());
        for (DownloadListener listener : listeners) {
            try {
                // Each listener is guarded separately, so one listener that throws does not stop
                // the others.
                listener.onDownloadProgress(status);
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    /**
     * Notifies all listeners that a download finished.
     *
     * @param bundleDownload The completed download
     */
    public void onDownloadFinished2(DownloadTask bundleDownload) {
        // Removes the matching queued status and reports it finished. When no status matches, only
        // a download of type 1 flagged as a table-of-contents download does anything: it tells the
        // bundle listeners that the bundle was updated.
        DownloadStatus2 status = removeQueuedDownload(bundleDownload);
        if (status == null) {
            // notify bundle listeners about finished table of contents downloads
            if (bundleDownload.type == 1 && bundleDownload.isTocDownload()) {
                Collection<BundleUpdateListener> listeners =
                        getBundleListeners(bundleDownload.bundleHistoryId);
                for (BundleUpdateListener listener : listeners) {
                    try {
                        listener.onBundleUpdated(bundleDownload.bundleHistoryId);
                    } catch (Exception e) {
                        DebugLog.logErrorWithException(TAG, "BundleUpdateListener threw exception", e);
                    }
                }
            }
            return;
        }
        // Marked not queued before the listeners see the final state.
        status.setQueued(false);
        status.setState(bundleDownload.getState());

        Collection<DownloadListener> listeners =
                getListenersFor(bundleDownload.bundleHistoryId, bundleDownload.chapterId, bundleDownload.isSearchIndexDownload());
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadFinished(status);
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, "DownloadListener threw exception", e);
            }
        }

    }

    /**
     * Notifies all listeners that an update's archive was
     * downloaded, and unpacked.
     *
     * @param bundleDownload The completed unpack
     */
    public void onUpdateUnpacked2(DownloadTask bundleDownload) {
        // Removes the matching status and marks it paused. Listeners hear onUpdateUnpacked only
        // when the library reports the bundle fully downloaded for state 600. Otherwise the status
        // is dropped with no event.
        DownloadStatus2 status = removeQueuedDownload(bundleDownload);
        if (status == null) {
            return;
        }
        status.setQueued(false);
        status.setState(bundleDownload.getState());

        status.setPaused(true);
        if(library.isFullyDownloaded(bundleDownload.bundleHistoryId, 600)) {
            status.setContentUpdateAllUnpacked(true);

            Collection<DownloadListener> listeners =
                    getListenersFor(bundleDownload.bundleHistoryId, bundleDownload.chapterId, false);
            for (DownloadListener listener : listeners) {
                try {
                    listener.onUpdateUnpacked(status);
                } catch (Exception e) {
                    DebugLog.logErrorWithException(TAG, "DownloadListener threw exception", e);
                }
            }
        }
    }

    /**
     * Notifies all listeners that a download has finished... without sucess.
     *
     * @param bundleDownload The failed download
     */
    public void onDownloadFailed2(DownloadTask bundleDownload) {
        // Removes the status and reports it with the task's state and error. Failures for
        // downloads that are not queued are ignored.
        DownloadStatus2 status = removeQueuedDownload(bundleDownload);
        if (status == null) {
            return;
        }
        status.setQueued(false);
        status.setState(bundleDownload.getState());
        status.setError(bundleDownload.getError());

        Collection<DownloadListener> listeners =
                getListenersFor(bundleDownload.bundleHistoryId, bundleDownload.chapterId, bundleDownload.isSearchIndexDownload());
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadFailed(status);
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    /**
     * Notifies all listeners that a download was cancelled.
     *
     * @param bundleDownload The cancelled download
     */
    public void onDownloadCancelled2(DownloadTask bundleDownload) {
        // A cancelled status always reports state 0, whatever state the task was in.
        DownloadStatus2 status = removeQueuedDownload(bundleDownload);
        if (status == null) {
            return;
        }
        status.setQueued(false);
        status.setState(0);

        Collection<DownloadListener> listeners =
                getListenersFor(bundleDownload.bundleHistoryId, bundleDownload.chapterId, bundleDownload.isSearchIndexDownload());
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadCancelled(status);
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    /**
     * Adds a {@link DownloadListener} that will be fire for every download
     *
     * @param listener The listener to add
     */
    public void addGlobalDownloadListener(DownloadListener listener) {
        // Null listeners are ignored. The set ignores duplicates.
        if (listener == null) {
            return;
        }

        globalDownloadListeners.add(listener);
    }

    /**
     * Adds a {@link DownloadListener} that will fire for any non-index download
     * for the given bundle history id.
     *
     * @param bundleHistoryId The bundle history id this listener will be notified about
     * @param listener        The new listener
     */
    public void addBundleDownloadListener(String bundleHistoryId, DownloadListener listener) {
        // The set for the bundle is created the first time it is needed. Null listeners are
        // ignored.
        if (listener == null) {
            return;
        }

        Set<DownloadListener> listenerSet = bundleDownloadListeners.get(bundleHistoryId);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
            bundleDownloadListeners.put(bundleHistoryId, listenerSet);
        }
        listenerSet.add(listener);
    }

    /**
     * Adds a {@link DownloadListener} that will fire for any chapter download
     * matching the given bundle history id. If a download is for a specific
     * chapter and the bundle history id and chapter id match then the event
     * will be fired.
     *
     * @param bundleHistoryId The bundle history id the download is for
     * @param chapterId       The chapter id the download is for
     * @param listener        The new listener
     */
    public void addChapterDownloadListener(String bundleHistoryId, String chapterId, DownloadListener listener) {
        if (listener == null) {
            return;
        }

        // The key comes from the same builder that getListenersFor uses, so a registration here
        // matches the download's bundle and chapter.
        String key = DownloadKeys.buildKey(bundleHistoryId, chapterId);
        Set<DownloadListener> listenerSet = chapterDownloadListeners.get(key);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
            chapterDownloadListeners.put(key, listenerSet);
        }
        listenerSet.add(listener);
    }

    /**
     * Adds a {@link DownloadListener} that will fire for any index download
     * matching the given bundle history id. If a download is for an index
     * and the bundle history id matches then the event will be fired.
     *
     * @param bundleHistoryId The bundle history id the download is for
     * @param listener        The new listener
     */
    public void addBundleTypeDownloadListener(String bundleHistoryId, DownloadListener listener) {
        if (listener == null) {
            return;
        }

        // Fires only for downloads flagged as index downloads.
        Set<DownloadListener> listenerSet = bundleTypeDownloadListeners.get(bundleHistoryId);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
            bundleTypeDownloadListeners.put(bundleHistoryId, listenerSet);
        }
        listenerSet.add(listener);
    }

    /**
     * Removes the given {@link DownloadListener} from all firing lists.
     *
     * @param listener The listener to remove
     */
    public void removeDownloadListener(DownloadListener listener) {
        // Removes the listener from every map. Each key set is first copied to an array, so
        // emptied entries can be removed from the map during the loop without a
        // ConcurrentModificationException.
        globalDownloadListeners.remove(listener);

        // Remove it from any bundle id specific listeners
        Object[] keys = bundleDownloadListeners.keySet().toArray();
        for (Object k : keys) {
            Set<DownloadListener> listeners = bundleDownloadListeners.get(k);
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                bundleDownloadListeners.remove(k);
            }
        }

        // Remove it from any bundle type spepcific listeners
        keys = bundleTypeDownloadListeners.keySet().toArray();
        for (Object k : keys) {
            Set<DownloadListener> listeners = bundleTypeDownloadListeners.get(k);
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                bundleTypeDownloadListeners.remove(k);
            }
        }

        // Remove it from any chapter id specific listeners
        keys = chapterDownloadListeners.keySet().toArray();
        for (Object k : keys) {
            Set<DownloadListener> listeners = chapterDownloadListeners.get(k);
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                chapterDownloadListeners.remove(k);
            }
        }
    }

    /**
     * Registers for the table-of-contents completion events sent from onDownloadFinished2.
     */
    public void addBundleListener(String bundleHistoryId, BundleUpdateListener listener) {
        if (listener == null) {
            return;
        }

        Set<BundleUpdateListener> listenerSet = bundleListeners.get(bundleHistoryId);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
            bundleListeners.put(bundleHistoryId, listenerSet);
        }
        listenerSet.add(listener);
    }

    /**
     * Removes the listener under every bundle id and drops sets that become empty, using the same
     * key-copy approach as removeDownloadListener.
     */
    public void removeBundleListener(BundleUpdateListener listener) {
        Object[] keys = bundleListeners.keySet().toArray();
        for (Object k : keys) {
            Set<BundleUpdateListener> listeners = bundleListeners.get(k);
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                bundleListeners.remove(k);
            }
        }
    }

    /**
     * Returns the first queued {@link DownloadStatus2} for the given bundle
     * history id, otherwise a status built from the library's stored state.
     *
     * @param bundleHistoryId The bundle history id of the download to find
     * @return The found or newly created download
     */
    public DownloadStatus2 getActiveDownload(String bundleHistoryId) {
        // Returns the oldest queued status. With nothing queued, it builds one from stored state
        // for the whole bundle, which is null when the library has no such node.
        Deque<DownloadStatus2> queue = downloadQueues.get(bundleHistoryId);
        if (queue == null || queue.isEmpty()) {
            return getDownloadState(bundleHistoryId, null);
        }

        return queue.peekFirst();
    }

    /**
     * If there is a queued {@link DownloadStatus2} with the given bundle history id
     * and chapter id then it will be returned, otherwise a new DownloadStatus is
     * built from the library's stored state, or null if there is none.
     *
     * @param bundleHistoryId The bundle history id of the download to find
     * @param chapterId       The chapter id of the download to find; may be null
     * @return The found or newly created download
     */
    public DownloadStatus2 getDownloadState(String bundleHistoryId, String chapterId) {
        // A queued non-index status with the same chapter wins. Otherwise a status is built from
        // the stored node: the global asset when chapterId is null, or the chapter object
        // otherwise.
        DownloadStatus2 status = findQueuedDownload(bundleHistoryId, chapterId, false);
        if (status != null) {
            return status;
        }

        GraphNode downloadNode;
        if (chapterId == null) {
            downloadNode = library.getGlobalAsset(bundleHistoryId);
        } else {
            downloadNode = library.getChapterObject(bundleHistoryId, chapterId);
        }
        if (downloadNode == null) {
            return null;
        }

        // A missing download type defaults to 0, and a missing auto-download flag defaults to
        // false.
        Long t = downloadNode.getAsPath("client_library_downloadType", Long.class);
        long type = t != null ? t : 0;
        Boolean ad = downloadNode.getAsPath("client_library_triggeredByAutoDownload", Boolean.class);
        boolean autoDownload = ad != null ? ad : false;

        status = new DownloadStatus2(bundleHistoryId, chapterId, (int) type, autoDownload);
        status.setState(library.getDownloadState(downloadNode));
        // A stored request order other than 0 counts as queued.
        status.setQueued(library.getDownloadRequestOrder(downloadNode) != 0);

        // Only state 600 asks the library whether the content update is fully unpacked.
        if(status.getState() == 600) {
            status.setContentUpdateAllUnpacked(library.isFullyDownloaded(bundleHistoryId, 600));
        }

        return status;
    }

    /**
     * Returns all listeners that will fire for a given bundle history id and,
     * if not null, chapter id. Global listeners always fire; index downloads
     * fire the bundle type listeners, other downloads fire the bundle and
     * chapter listeners.
     *
     * @param bundleHistoryId The bundle history id the download is for
     * @param chapterId       The chapter id the download is for, may be null
     * @return The complete listener set that should be fired for the given download
     */
    public Collection<DownloadListener> getListenersFor(String bundleHistoryId, String chapterId, boolean isIndex) {
        // Collects the listeners into a new set, so a listener registered in several maps fires
        // once. Callers loop over this copy, so a listener can remove itself while being notified,
        // as the one in cancelUnlistedDownloadsFor does.
        HashSet<DownloadListener> listeners = new HashSet<>();

        // Always add global listeners
        listeners.addAll(globalDownloadListeners);

        if(isIndex){
            // Add bundle type specific listeners
            Set<DownloadListener> typeListeners = bundleTypeDownloadListeners.get(bundleHistoryId);
            if (typeListeners != null) {
                listeners.addAll(typeListeners);
            }
        } else {
            // Add bundle specific listeners
            Set<DownloadListener> bundleListeners = bundleDownloadListeners.get(bundleHistoryId);
            if (bundleListeners != null) {
                listeners.addAll(bundleListeners);
            }

            // Add chapter specific download listeners where the id matches
            String key = DownloadKeys.buildKey(bundleHistoryId, chapterId);
            Set<DownloadListener> chapterListeners = chapterDownloadListeners.get(key);
            if (chapterListeners != null) {
                listeners.addAll(chapterListeners);
            }
        }
        return listeners;
    }

    /**
     * Returns a collection of listeners that will fire for a given bundle history id.
     *
     * @param bundleHistoryId The bundle history id the download is for
     * @return The complete listener set that should be fired for the given download
     */
    public Collection<BundleUpdateListener> getBundleListeners(String bundleHistoryId) {
        // A copy, so a bundle listener can unregister itself during onBundleUpdated.
        HashSet<BundleUpdateListener> listeners = new HashSet<>();

        Set<BundleUpdateListener> bundleListenerSet = bundleListeners.get(bundleHistoryId);
        if (bundleListenerSet != null) {
            listeners.addAll(bundleListenerSet);
        }

        return listeners;
    }

    /**
     * Returns the last queued download status for the given bundle history id.
     *
     * @param bundleHistoryId The bundle history id of the download
     * @return The last download status object, or null if nothing is queued
     */
    public DownloadStatus2 getLastQueuedDownload(String bundleHistoryId) {
        // Returns the newest entry, the tail of the queue. cancelUnlistedDownloadsFor waits on it
        // before removing a bundle.
        Deque<DownloadStatus2> queue = downloadQueues.get(bundleHistoryId);
        if (queue == null || queue.isEmpty()) {
            return null;
        }

        DownloadStatus2 status = queue.peekLast();

        return status;
    }

    /**
     * Returns the queued download for the given bundle history id whose
     * chapter id and index flag match the given ones.
     *
     * @param bundleHistoryId The bundle history id of the download
     * @param chapterId       The chapter id of the download
     * @return The found queued download, or null
     */
    public DownloadStatus2 findQueuedDownload(String bundleHistoryId, String chapterId, boolean isIndex) {
        // TextUtils.equals treats two nulls as equal, so a null chapter id matches a whole-bundle
        // entry. The index flag has to match too.
        Deque<DownloadStatus2> queue = downloadQueues.get(bundleHistoryId);
        if (queue != null && !queue.isEmpty()) {
            for (DownloadStatus2 queuedStatus : queue) {
                if (TextUtils.equals(chapterId, queuedStatus.chapterId) &&
                        (isIndex == queuedStatus.isIndex())) {
                    return queuedStatus;
                }
            }
        }
        return null;
    }

    /**
     * Removes the first download in the queue that matches the given information.
     *
     * @param bundleDownload A download that has an equal state as the one that should be removed
     * @return The matching download that was removed, or null
     */
    private DownloadStatus2 removeQueuedDownload(DownloadTask bundleDownload) {
        // Removes the first match, using the same chapter and index test as findQueuedDownload,
        // and marks it not queued. An emptied queue is removed from the map, so isDownloadQueued
        // returns false afterwards.
        Deque<DownloadStatus2> queue = downloadQueues.get(bundleDownload.bundleHistoryId);
        if (queue == null) {
            return null;
        }
        DownloadStatus2 match = null;
        for (DownloadStatus2 queuedStatus : queue) {
            if (TextUtils.equals(bundleDownload.chapterId, queuedStatus.chapterId) &&
                    (bundleDownload.isSearchIndexDownload() == queuedStatus.isIndex())) {
                match = queuedStatus;
                break;
            }
        }
        if (match != null) {
            queue.remove(match);
            match.setQueued(false);
            if (queue.isEmpty()) {
                downloadQueues.remove(bundleDownload.bundleHistoryId);
            }
        }
        return match;
    }

    public interface UpdateCallback {
        /**
         * Passed to library.saveCollections when a public-flavor update finishes.
         */
        public void onDone();
    }

    /**
     * Counts returned by scanExternalBundles. The constructor takes the updated bundle count,
     * bundle count, failed count, updated item count and item count, in that order, which differs
     * from the field order.
     */
    public class UpdateStats {

        public int itemCount;
        public int updatedItemCount;
        public int bundleCount;
        public int updatedBundleCount;
        public int failedCount;

        public UpdateStats(int updatedBundleCount, int bundleCount, int failedCount,
                           int updatedItemCount, int itemCount) {
            this.bundleCount = bundleCount;
            this.updatedBundleCount = updatedBundleCount;
            this.failedCount = failedCount;

            this.itemCount = itemCount;
            this.updatedItemCount = updatedItemCount;
        }
    }

    /**
     * Adopts bundle directories on the sd card that the library knows. A bundle at state 0 has its
     * table of contents read using the title's latest bundle id, and is marked 1000, on the sd
     * card and partly downloaded. A bundle already at 1000 on the sd card is kept. Any other
     * bundle is skipped. Then each owned chapter directory at state 0 is set to 1000. For example,
     * 3 chapter dirs with 2 owned, 1 of them at state 0, give itemCount 2, updatedItemCount 1 and
     * updatedBundleCount 1.
     */
    public UpdateStats scanExternalBundles() {
        File[] potentialBundleDirs = externalDir.listFiles();
        // listFiles returns null when the directory cannot be listed, so the scan then covers no
        // entries.
        if (potentialBundleDirs == null) {
            potentialBundleDirs = new File[0];
        }
        int bundleCount = 0;
        int updatedBundleCount = 0;
        int failedCount = 0;

        int itemCount = 0;
        int updatedItemCount = 0;

        for (File bundleDir : potentialBundleDirs) {
            // skip anything that isn't a directory
            if (!bundleDir.isDirectory()) {
                continue;
            }

            // make sure this bundle id is one we really have
            String bundleHistoryId = bundleDir.getName();
            Title title = library.getTitle(bundleHistoryId);
            if (title == null) {
                // not a bundle known to the library
                continue;
            } else {
                ++bundleCount;
            }

            // see if this bundle and all it's contents are downloaded
            GraphNode bundleGlobal = library.getGlobalAsset(bundleHistoryId);
            int downloadState = library.getDownloadState(bundleGlobal);
            boolean downloadChanged = false;
            // If ingesting fails, the bundle counts as failed and its chapters are not scanned.
            if (downloadState == 0) {
                try {
                    // since we don't know anything about this bundle just yet,
                    // start off with the latest version
                    ContentBundle bundle = new ContentBundle(bundleDir, bundleHistoryId,
                            title.latestBundleId);
                    bundle.ingestTableOfContents();

                    // mark the bundle as downloaded and stored on the sd card
                    library.setDownloadState(bundleGlobal, 1000);
                    GraphNode bundleNode = library.getTitleObject(bundleHistoryId);
                    library.setStoreOnSdCard(bundleNode, true);
                    library.setHasSomePartsDownloaded(bundleNode, true);
                } catch (Exception e) {
                    DebugLog.logVerboseError(TAG, null, e);
                    ++failedCount;
                    continue;
                }
            } else if (downloadState != 1000 ||
                    !library.isStoredOnSdCard(bundleHistoryId)) {
                continue;
            }
            File[] itemDirs = bundleDir.listFiles();
            for (File itemDir : itemDirs) {
                if (itemDir.isDirectory()) {
                    String itemId = itemDir.getName();

                    // Directories that are not chapters the library owns for this bundle are not
                    // counted.
                    if (!library.isChapterOwned(bundleHistoryId, itemId)) {
                        continue;
                    }
                    ++itemCount;
                    GraphNode itemNode = library
                            .getChapterObject(bundleHistoryId, itemId);

                    if (library.getDownloadState(itemNode) == 0) {
                        library.setDownloadState(library.getChapterObject(bundleHistoryId, itemId), 1000);
                        downloadChanged = true;
                        ++updatedItemCount;
                    }
                }
            }

            // if the download state of this bundle changed then increase the count
            if (downloadChanged) {
                ++updatedBundleCount;
            }
        }

        // Update listeners are told about the change whatever the counts are.
        notifyUpdated();
        return new UpdateStats(updatedBundleCount, bundleCount, failedCount,
                updatedItemCount, itemCount);
    }

    /**
     * Empties only the in-memory mirror. No listener is notified, and isDownloadQueued returns
     * false until the service reports new downloads.
     */
    public void clearDownloadQueues() {
        downloadQueues.clear();
    }

    public void addContentUpdateListener(ContentUpdateListener listener) {
        contentUpdateListeners.add(listener);
    }

    /**
     * The list is created on the first add.
     */
    public void addContentListener(ContentListener listener) {
        if (contentListeners == null) {
            contentListeners = new ArrayList<>();
        }
        contentListeners.add(listener);
    }

    public void removeContentListener(ContentListener listener) {
        if (contentListeners != null) {
            contentListeners.remove(listener);
        }
    }

    /**
     * Each row's s9id is used as the bundle history id. The update is applied only for bundles the
     * library reports fully downloaded for state 600, and the stored auto-download flag is passed
     * on.
     */
    public void resumeDownloads(Context context, CursorRow pendingTitles) {
        if (pendingTitles != null) {
            int n = pendingTitles.getCount();
            for (int i = 0; i < n; ++i) {
                GraphNode title = pendingTitles.readValueAs(i, GraphNode.class);
                String bundleHistoryId = title.getAsPath("s9id", String.class);
                DownloadStatus2 download = getDownloadState(bundleHistoryId, null);
                if(library.isFullyDownloaded(download.bundleHistoryId, 600)) {
                    downloadAutoBundle(context, bundleHistoryId, download.isAutoDownload);
                }
            }
        }
    }

    /**
     * Asks the service to apply a downloaded content update, built by
     * ContentDownloadService.applyUpdateIntent.
     */
    public void downloadAutoBundle(Context context, String bundleHistoryId, boolean isAutoDownload) {
        startServiceCompat(context, ContentDownloadService.applyUpdateIntent(
                context, bundleHistoryId, isAutoDownload));
    }

    public void removeLibraryUpdateListener(LibraryUpdateListener libraryUpdateListener) {
        libraryUpdateListeners.remove(libraryUpdateListener);
    }

    public void addLibraryUpdateListener(LibraryUpdateListener libraryUpdateListener) {
        libraryUpdateListeners.add(libraryUpdateListener);
    }

    /**
     * Cancels every download in the service. cancelAllDownloadsThen waits for the completion
     * broadcast of this action.
     */
    public void cancelAllDownloads(Context context) {
        startServiceCompat(context, new Intent(context, ContentDownloadService.class)
                .setAction("com.dalnotix.action.CANCEL_ALL"));
    }

    /**
     * A null chapter id is sent as is, in the extra.
     */
    public void cancelDownload(Context context, String bundleHistoryId, String chapterId) {
        startServiceCompat(context, new Intent(context, ContentDownloadService.class)
                .setAction("com.dalnotix.action.CANCEL")
                .putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId)
                .putExtra("com.dalnotix.CHAPTER_ID", chapterId));
    }

    /**
     * Registers a one-shot local receiver before sending the cancel, so the completion broadcast
     * cannot arrive before anyone is listening. The action runs first, and the receiver is
     * unregistered afterwards.
     */
    public void cancelAllDownloadsThen(Context context, final Runnable action) {
        final LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver completeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.dalnotix.action.CANCEL_ALL_DOWNLOAD_COMPLETE")) {
                    action.run();
                    bcm.unregisterReceiver(this);
                }
            }
        };
        IntentFilter completeFilter = new IntentFilter();
        completeFilter.addAction("com.dalnotix.action.CANCEL_ALL_DOWNLOAD_COMPLETE");
        bcm.registerReceiver(completeListener, completeFilter);
        cancelAllDownloads(context);

    }

    /**
     * Asks the service to download the table of contents. Its completion reaches the bundle
     * listeners through onDownloadFinished2.
     */
    public void downloadToc(Context context, String bundleHistoryId) {
        startServiceCompat(context, new Intent(context, ContentDownloadService.class)
                .setAction("com.dalnotix.action.DOWNLOAD_TOC")
                .putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId));
    }

    /**
     * Listener for content update checks.
     */
    public interface ContentUpdateListener {
        /**
         * Sent through notifyContentUpdateFound with the bundle parts to apply.
         */
        void onContentUpdateFound(String historyId, List<BundlePart> contentToApply);

        /**
         * Called when the user starts a content update from scratch or continues existing download
         * @param initialUpdate whether this content check starting from scratch or continuing download
         */
        void onStart(boolean initialUpdate);
        /**
         * Sent through notifyError. A listener that throws is logged and the others still run.
         */
        void onError(Throwable throwable);

        /**
         * Returning true, or throwing, removes the listener in pruneStoppedListeners.
         */
        boolean onStopContentUpdateCheck();
    }

    /**
     * Receives changes to the set of titles in the library: a reset after a failed titles request,
     * and the unlinking and removal of titles the server no longer lists.
     */
    public interface ContentListener {
        /**
         * Called when the aggregate content gets reset.
         */
        void onReset();

        /**
         * Sent before downloads are cancelled and files removed, with the ids found unlisted.
         */
        void onBundlesUnlinked(Set<String> removedIds);

        /**
         * Sent once, when the last pending removal of a check finishes, with that check's full
         * set.
         */
        void onBundlesRemoved(Set<String> removedIds);
    }
    /**
     * Each listener is called in its own try block, so one that throws is logged and the rest
     * still run.
     */
    public void notifyError(Throwable throwable) {
        for (ContentUpdateListener listener : contentUpdateListeners) {
            try {
                listener.onError(throwable);
            } catch (Exception e) {
                Log.w(TAG, null, e);
            }
        }
    }

    /**
     * Passes the history id and parts to every listener, logging any exception one of them throws.
     */
    public void notifyContentUpdateFound(String historyId, List<BundlePart> contentToApply) {
        for (ContentUpdateListener listener : contentUpdateListeners) {
            try {
                listener.onContentUpdateFound(historyId, contentToApply);
            } catch (Exception e) {
                Log.w(TAG, null, e);
            }
        }
    }

    public void removeContentUpdateListener(ContentUpdateListener contentUpdateListener) {
        contentUpdateListeners.remove(contentUpdateListener);
    }

    /**
     * A concurrent set, so the notify loops and pruneStoppedListeners can iterate while listeners
     * are added, and iterator.remove works during pruning.
     */
    private final Set<ContentUpdateListener> contentUpdateListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<ContentUpdateListener, Boolean>());

    /**
     * Tells every listener whether the check starts from scratch; exceptions are logged per
     * listener.
     */
    public void notifyStart(boolean initialUpdate) {
        for (ContentUpdateListener listener : contentUpdateListeners) {
            try {
                listener.onStart(initialUpdate);
            } catch (Exception e) {
                Log.w(LibraryManager.TAG, null, e);
            }
        }
    }

    /**
     * Asks each listener whether to stop. Those that return true are removed, and those that throw
     * are logged and removed as well.
     */
    public void pruneStoppedListeners() {
        Iterator<ContentUpdateListener> iterator = contentUpdateListeners.iterator();
        while (iterator.hasNext()) {
            ContentUpdateListener listener = iterator.next();
            try {
                if (listener.onStopContentUpdateCheck()) {
                    iterator.remove();
                }
            } catch (Exception e) {
                Log.w(LibraryManager.TAG, null, e);
                iterator.remove();
            }
        }
    }
}
