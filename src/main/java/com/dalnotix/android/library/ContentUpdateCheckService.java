package com.dalnotix.android.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.api.MultiGetQuery;
import com.dalnotix.api.MultiGetResponse;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.SearchIndexInfo;
import com.dalnotix.s9object.Title;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.login.AppContainer;
import app.api.v1.ApiClient;
import app.api.v1.CoreApi;
import app.content.download.ContentUpdateAlarm;
import app.content.download.DownloadKeys;
import app.content.download.DownloadStatus2;
import app.graph.GraphNode;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import app.library.util.IndexVersion;
import app.library.util.JobIds;
import app.library.util.NetworkChecker;
import app.userdata.UserProfile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service that checks for bundle updates and for index updates.
 */
public class ContentUpdateCheckService extends JobIntentService {

    public static final String TAG = ContentUpdateCheckService.class.getSimpleName();
    public LibraryManager libraryManager;
    public Library library;
    public AppContainer appComponent;

    /**
     * Checks the titles of the library for content updates. May be a manual check (as opposed to
     * scheduled).
     */
    private static final String ACTION_CONTENT_UPDATE_CHECK = "com.dalnotix.android.library.action.CONTENT_UPDATE_CHECK";
    private static final String EXTRA_IS_MANUAL_CHECK = "com.dalnotix.android.library.extra.IS_MANUAL_CHECK";

    /**
     * Performs an index update check for the specified bundle.
     */
    private static final String ACTION_INDEX_UPDATE_CHECK = "com.dalnotix.android.library.action.INDEX_UPDATE_CHECK";
    private static final String EXTRA_BUNDLE_HISTORY_ID = "com.dalnotix.android.library.extra.BUNDLE_HISTORY_ID";
    private static final String EXTRA_PUBLISH_REVISION = "com.dalnotix.android.library.extra.PUBLISH_REVISION";

    public NotificationManager notificationManager;
    public ConnectivityManager connectivityManager;
    public ApiClient apiClient;
    public Picasso picasso;
    private static final int RETRY_MAX = 4;
    public Handler mainHandler;
    public int iconHeight;
    public int iconWidth;
    // Thumbnail targets are kept here until their load ends, as the image loader holds them only weakly.
    private final Set<Target> pendingTargets = new HashSet<>();
    private boolean destroyed;

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Static accessors used by the anonymous listener and Target classes below.
     */
    public static LibraryManager getLibraryManager(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.libraryManager;
    }

    public static Library getLibrary(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.library;
    }

    public static NotificationManager getNotificationManager(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.notificationManager;
    }

    public static int getIconWidth(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.iconWidth;
    }

    public static int getIconHeight(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.iconHeight;
    }

    public static ApiClient getApiClient(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.apiClient;
    }

    public static Picasso getPicasso(ContentUpdateCheckService contentUpdateCheckService) {
        return contentUpdateCheckService.picasso;
    }

    /**
     * Returns an intent for performing a content update check.
     *
     * @param context  the context to create this intent from
     * @param isManual whether or not to do a manual update check
     * @return the intent to enqueue
     */
    public static Intent createCheckIntent(Context context, boolean isManual) {
        Intent intent = new Intent(context, ContentUpdateCheckService.class);
        intent.setAction(ACTION_CONTENT_UPDATE_CHECK);
        intent.putExtra(EXTRA_IS_MANUAL_CHECK, isManual);
        return intent;
    }

    /**
     * Returns an intent for performing an index update check on a single bundle.
     *
     * @param bundleHistoryId the id of the bundle we are checking the index update for
     * @param publishRevision of the bundle we are checking the index update for
     * @return the intent to enqueue
     */
    public static Intent createIndexCheckIntent(Context context, String bundleHistoryId, int publishRevision) {
        Intent intent = new Intent(context, ContentUpdateCheckService.class);
        intent.setAction(ACTION_INDEX_UPDATE_CHECK);
        intent.putExtra(EXTRA_BUNDLE_HISTORY_ID, bundleHistoryId);
        intent.putExtra(EXTRA_PUBLISH_REVISION, publishRevision);
        return intent;
    }

    /**
     * Enqueues the given intent as work of this service.
     */
    public static void enqueue(Context context, Intent intent) {
        // 1906 is the job id of this service
        JobIntentService.enqueueWork(context, ContentUpdateCheckService.class,
                1906, intent);
    }

    /**
     * Starts a content check update immediately.
     *
     * @param isManual whether or not to do a manual update check
     */
    public static void enqueueContentCheck(Context context, boolean isManual) {
        Intent intent = createCheckIntent(context, isManual);

        enqueue(context, intent);
    }

    /**
     * Starts an index update check immediately for a single bundle.
     *
     * @param bundleHistoryId of the bundle we are checking the index update for
     * @param publishRevision of the bundle we are checking the index update for
     */
    public static void enqueueIndexCheck(Context context, String bundleHistoryId, int publishRevision) {
        Intent intent = createIndexCheckIntent(context, bundleHistoryId, publishRevision);

        enqueue(context, intent);
    }

    /**
     * Dispatches the enqueued work by its action.
     */
    @Override
    public void onHandleWork(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_INDEX_UPDATE_CHECK:
                String bundleHistoryId = intent.getStringExtra(EXTRA_BUNDLE_HISTORY_ID);
                // -1 marks a missing revision. checkIndexUpdate returns at once for it.
                int publishRevision = intent.getIntExtra(EXTRA_PUBLISH_REVISION, -1);
                checkIndexUpdate(bundleHistoryId, publishRevision);
                break;
            case ACTION_CONTENT_UPDATE_CHECK:
                boolean isManualCheck = intent.getBooleanExtra(EXTRA_IS_MANUAL_CHECK, false);
                checkContentUpdates(isManualCheck);
                break;
            default:
                Log.w(TAG, "Unsupported action: " + action);
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = AppContainer.getInstance();
        libraryManager = appComponent.getLibraryManager();
        library = appComponent.getLibrary();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        apiClient = appComponent.getApiClient();
        Picasso.Builder builder = new Picasso.Builder(this);
        // Thumbnails are fetched through the same HTTP client as the API calls.
        builder.downloader(new OkHttp3Downloader(apiClient.getApiHttpClient()));
        picasso = builder.build();
        mainHandler = new Handler(getMainLooper());
        // Thumbnails are resized to these dimensions before they are used as the large icon.
        iconHeight = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        iconWidth = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    }

    @Override
    public void onDestroy() {
        // Drops thumbnail loads still queued on the main thread, so they don't run after the
        // service is destroyed. The image loader is shut down once the loads already started end.
        mainHandler.removeCallbacksAndMessages(null);
        destroyed = true;
        if (pendingTargets.isEmpty()) {
            picasso.shutdown();
        }
        super.onDestroy();
    }

    public final CoreApi getCoreApi() {
        return apiClient.getApiService();
    }

    /**
     * Fetches the titles and checks them for updates. Bundles that are not downloaded only get
     * their library entry updated; for the other bundles the changed chapters are collected and
     * the update is either downloaded or announced with a notification. Failed checks are retried.
     *
     * @param isManualCheck whether this is a manual rather than a scheduled check
     */
    public final void checkContentUpdates(boolean isManualCheck) {
        long startTime = System.currentTimeMillis();

        libraryManager.notifyStart(isManualCheck);
        boolean shouldReportError;
        int tryNum = 0;
        Throwable exception;
        while (true) {
            tryNum++;
            // Reset on every try, so only the last try decides whether the final error is sent to
            // Crashlytics.
            shouldReportError = true;
            try {
                // Being offline is final. The loop breaks with no retry and no Crashlytics report,
                // but listeners still get notifyError.
                if (!NetworkChecker.isConnected(connectivityManager)) {
                    exception = new IOException("Not connected");
                    shouldReportError = false;
                    break;
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean isAutoDownloadEnabled = prefs.getBoolean("pref_key_content_update_auto_download", false);

                // The initial capacity matches the page size of 75 requested below.
                List<Title> titles = new ArrayList<>(75);
                List<String> titleIds;
                Map<String, Bundle> latestBundles;
                Map<String, List<BundlePart>> updateTable;
                MultiGetQuery multiGetQuery;
                ArrayList<Bundle> bundlesToUpdate;

                int pageStart = 0;
                while (true) {
                    try {
                        Response<List<Title>> response = getCoreApi().getTitles(String.valueOf(pageStart), 75).execute().body();

                        titles.addAll(response.result);

                        DebugLog.logVerbose(TAG, "titleList: count=" + titles.size());

                        boolean hasMoreResults = false;
                        // pageNext stays 0 when the response has no paging info. hasMoreResults is
                        // then false as well, so paging ends after this page.
                        int pageNext = 0;
                        if (response.info.paging != null) {
                            hasMoreResults = response.info.paging.moreResults;
                            if (!TextUtils.isEmpty(response.info.paging.pageNext)) {
                                try {
                                    pageNext = Integer.parseInt(response.info.paging.pageNext);
                                } catch (NumberFormatException e) {
                                    Log.w(TAG, "Invalid response.info.paging.pageNext: " + response.info.paging.pageNext);
                                    // A bad next-page token ends paging with the titles gathered
                                    // so far rather than failing the check.
                                    break;
                                }
                            } else {
                                DebugLog.logVerbose(TAG, "Empty response.info.paging.pageNext: " + response.info.paging.pageNext);
                                // An empty next-page token also ends paging, even if moreResults
                                // was set.
                                break;
                            }
                        }
                        pageStart = pageNext;

                        if (!hasMoreResults) {
                            break;
                        }
                    } catch (HttpException e) {
                        // Without an access token or on an authentication error the error is not
                        // reported, the alarm is shut off and no more tries are made
                        if (!apiClient.hasAccessToken() || e.isAuthenticationError()) {
                            shouldReportError = false;
                            new ContentUpdateAlarm().cancelAlarm(this);
                            // Setting tryNum to RETRY_MAX makes the outer catch skip the sleep and
                            // ends the retry loop after this try. The rethrow still records the
                            // exception so notifyError is called.
                            tryNum = RETRY_MAX;
                        }
                        throw e;
                    }
                }
                titleIds = library.getAllTitleIds();
                latestBundles = new HashMap<>(titles.size());
                multiGetQuery = new MultiGetQuery("bundle");
                bundlesToUpdate = new ArrayList<>();

                for (Iterator<Title> iterator = titles.iterator(); iterator.hasNext(); ) {
                    Title title = iterator.next();

                    // service returns all titles
                    // only check if there is an entry for this title in the library
                    if (titleIds.contains(title.s9id)) {
                        // Titles that are fully downloaded or already queued skip the revision
                        // check. They stay in titles and are still passed to updateTitles.
                        if (!library.isFullyDownloaded(title.s9id, 600)
                                && !libraryManager.isDownloadQueued(title.s9id)) {
                            GraphNode graphNode = library.getTitleObject(title.s9id);

                            // With no graph node the revision stays at Integer.MAX_VALUE, so
                            // latestRevision can never exceed it. Such titles pass the check below
                            // only through the null test.
                            int currentRevision = Integer.MAX_VALUE;
                            if (graphNode != null) {
                                currentRevision = library.getRevision(graphNode);

                                if (appComponent.getApiContext().isAutoUpdateEnabled(this)) {
                                    // cancel the download notification and resume the download
                                    DownloadStatus2 downloadStatus = libraryManager.getDownloadState(title.s9id, null);
                                    int jobId = DownloadKeys.getStatusKey(downloadStatus).hashCode();
                                    notificationManager.cancel(jobId);
                                    libraryManager.queueBundleDownload(this, title.s9id, true);
                                }
                            }

                            if (null == graphNode || title.latestRevision > currentRevision) {
                                Bundle bundle = library.getCurrentBundleSynced(title.s9id);

                                int bundleRevision = library.getBundleRevision(title.s9id);
                                // A stored revision of 1 or less is ignored, and the synced bundle
                                // keeps its own revision.
                                if (bundleRevision > 1) {
                                    // use the stored bundle revision if there is one
                                    bundle.revision = bundleRevision;
                                }

                                // check if content update available
                                if (title.latestRevision > bundle.revision) {
                                    // fetch this bundle to update the library
                                    latestBundles.put(title.s9id, bundle);
                                    multiGetQuery.addId(title.latestBundleId);
                                }
                            }
                        }
                    } else {
                        // not in the library, remove from list
                        iterator.remove();
                    }
                }
                if (multiGetQuery.getQuery().ids == null || multiGetQuery.getQuery().ids.size() == 0) {
                    Log.i(TAG, "No title need to be checked for updates");
                } else {
                    Log.i(TAG, "Number of titles that need to be checked for updates: " + multiGetQuery.getQuery().ids.size());
                    updateTable = new HashMap<>();
                    boolean shouldShowNotification = false;
                    Library.UpdateListener updateListener = new Library.UpdateListener() {
                        @Override
                        public void onSuccess() {
                            DebugLog.logVerbose(TAG, "Successfully updated bundles");
                            getLibraryManager(ContentUpdateCheckService.this).notifyUpdated();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            DebugLog.logVerbose(TAG, "Failed to update bundles");
                            getLibraryManager(ContentUpdateCheckService.this).notifyFailure(e);
                        }
                    };
                    // Runs once updateTitles succeeds and then saves bundlesToUpdate. The list is
                    // read only when the listener fires, after the response loop below has filled
                    // it.
                    Library.UpdateListener saveListener = new Library.UpdateListener() {
                        @Override
                        public void onSuccess() {
                            getLibrary(ContentUpdateCheckService.this).saveBundles(bundlesToUpdate, updateListener);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            getLibraryManager(ContentUpdateCheckService.this).notifyFailure(e);
                        }
                    };

                    MultiGetResponse<Bundle> multiGetResponse;
                    try {
                        multiGetResponse = getCoreApi().multiGetBundles(multiGetQuery.getBody()).execute().body();
                    } catch (HttpException e) {
                        // Without an access token or on an authentication error the error is not
                        // reported, the alarm is shut off and no more tries are made
                        if (!apiClient.hasAccessToken() || e.isAuthenticationError()) {
                            shouldReportError = false;
                            new ContentUpdateAlarm().cancelAlarm(this);
                            // Same rule as for the title request: no sleep and no further try
                            // after an authentication failure.
                            tryNum = RETRY_MAX;
                        }
                        throw e;
                    }

                    // The "bundle" key matches the type the MultiGetQuery was created with.
                    // Entries without a result or an s9id are logged and skipped.
                    Collection<Response<Bundle>> oldBundles = multiGetResponse.result.get("bundle").values();
                    for (Response<Bundle> response : oldBundles) {
                        if (response.result == null || response.result.s9id == null) {
                            Log.w(TAG, response.toString());
                            continue;
                        }
                        Bundle latestBundle = response.result;
                        // latestBundles is keyed by the title s9id. This lookup uses
                        // bundleHistoryId, so currentBundle is found only when the two ids are the
                        // same.
                        Bundle currentBundle = latestBundles.get(latestBundle.bundleHistoryId);

                        // a missing title is stored as empty
                        if (latestBundle.title == null) {
                            latestBundle.title = "";
                        }

                        DownloadStatus2 status = libraryManager.getDownloadState(latestBundle.bundleHistoryId, null);

                        // bundles in download state 0 only get their library entry updated
                        if (status != null && status.getState() == 0) {
                            bundlesToUpdate.add(latestBundle);
                            // These bundles get no notification of their own. Instead they trigger
                            // a single notifyContentUpdateFound(null, null) after updateTitles.
                            shouldShowNotification = true;
                            continue;
                        }

                        DebugLog.logVerbose(TAG, "latestBundle.updateEnabled: id=" + latestBundle.bundleHistoryId
                                + ", title=" + latestBundle.title + ", updateEnabled=" + latestBundle.updateEnabled);
                        // Bundles with updates disabled or without units get no content update
                        // entry and no notification. They only reach updateTitles through the
                        // title list.
                        if (latestBundle.updateEnabled && latestBundle.parts.units != null && latestBundle.parts.units.length != 0) {
                            // Every bundle that passes the check gets an entry, even if no chapter
                            // changed. It is then announced with an empty part list.
                            List<BundlePart> bundleParts = updateTable.get(latestBundle.bundleHistoryId);
                            if (bundleParts == null) {
                                bundleParts = new ArrayList<>();
                                updateTable.put(latestBundle.bundleHistoryId, bundleParts);
                            }
                            // collect the changed parts of the chapters in download state 1000
                            for (Bundle.Unit unit : latestBundle.parts.units) {
                                Bundle.Chapter[] chapters = unit.chapters;
                                if (chapters != null && chapters.length != 0) {
                                    for (Bundle.Chapter chapter : chapters) {
                                        DownloadStatus2 chapterStatus = libraryManager.getDownloadState(latestBundle.bundleHistoryId, chapter.chapterId);
                                        if (chapterStatus != null && chapterStatus.getState() == 1000) {
                                            DebugLog.logVerbose(TAG, "Chapter download state=" + chapterStatus.getState());
                                            Response<BundlePart> partResponse;
                                            try {
                                                // The part is requested at the revision of the
                                                // stored bundle, not the latest one.
                                                partResponse = getCoreApi().getBundlePart(chapter.bundlePartId, currentBundle.revision).execute().body();
                                            } catch (HttpException e) {
                                                // Without an access token or on an authentication error the error is
                                                // not reported, the alarm is shut off and no more tries are made
                                                if (!apiClient.hasAccessToken() || e.isAuthenticationError()) {
                                                    shouldReportError = false;
                                                    new ContentUpdateAlarm().cancelAlarm(this);
                                                    // A single chapter part failing authentication
                                                    // aborts the whole check without a retry. Parts
                                                    // already collected for other bundles are dropped
                                                    // with it.
                                                    tryNum = RETRY_MAX;
                                                }
                                                throw e;
                                            }
                                            // A response other than HTTPOK (compared
                                            // case-insensitively) leaves the chapter out without
                                            // failing the check. A part without an offset is not
                                            // counted as changed.
                                            if (partResponse != null && partResponse.status.statusCode.equalsIgnoreCase("HTTPOK")) {
                                                BundlePart bundlePart = partResponse.result;
                                                if (bundlePart.offset != null) {
                                                    bundlePart.chapterId = chapter.chapterId;
                                                    bundleParts.add(bundlePart);
                                                    DebugLog.logVerbose(TAG, "Chapter to be updated: bundle.title=" + latestBundle.title
                                                            + ", chapter.title=" + chapter.title + ", offset=" + bundlePart.offset);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            DebugLog.logVerbose(TAG, new Gson().toJson(latestBundle));
                            Type type = new TypeToken<List<BundlePart>>() {
                            }.getType();
                            DebugLog.logVerbose(TAG, new Gson().toJson(bundleParts, type));

                            // clear the latest bundle and set the content update
                            library.clearLatestBundle(latestBundle.bundleHistoryId);
                            library.setContentUpdate(latestBundle.bundleHistoryId, latestBundle, bundleParts);
                            library.takeDownloadableChapterIds(latestBundle.bundleHistoryId);

                            libraryManager.notifyContentUpdateFound(latestBundle.bundleHistoryId, bundleParts);

                            // Either setting starts the download at once. Otherwise the user is
                            // only notified.
                            if (isAutoDownloadEnabled || appComponent.getApiContext().isAutoUpdateEnabled(this)) {
                                libraryManager.queueBundleDownload(this, latestBundle.bundleHistoryId, true);
                            } else {
                                showUpdateNotification(latestBundle);
                            }
                        }
                    }
                    Log.i(TAG, "Number of downloaded books to update: " + updateTable.size());
                    Log.i(TAG, "Number of books to update: " + bundlesToUpdate.size());
                    for (String bundleHistoryId : updateTable.keySet()) {
                        Bundle currentBundle = latestBundles.get(bundleHistoryId);
                        List<BundlePart> bundleParts = updateTable.get(bundleHistoryId);
                        Log.i(TAG, "Number of chapters to update: bundleHistoryId=" + bundleHistoryId + ", title=" + currentBundle.title + ", chapter count=" + bundleParts.size());
                    }

                    // Titles not in the library were removed above, so only library titles are
                    // updated. Bundles are saved afterwards from saveListener.
                    library.updateTitles(titles, saveListener);

                    if (shouldShowNotification) {
                        // at least one bundle is updated
                        libraryManager.notifyContentUpdateFound(null, null);
                    }
                }

                // only update the time if this is an automatic refresh
                if (!isManualCheck) {
                    // Also written when no title needed an update, but never when all tries failed
                    // or the device was offline.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putLong("pref_key_last_content_update_check", System.currentTimeMillis());
                    editor.apply();
                }

                // update successful
                exception = null;
            } catch (Throwable e) {
                exception = e;
                Log.w(TAG, "Try #" + tryNum + " failed", exception);

                // back off on each failure
                if (tryNum < RETRY_MAX) {
                    long waitTime = retryDelay(tryNum);
                    SystemClock.sleep(waitTime);
                }
            }
            if (exception == null || tryNum >= RETRY_MAX) {
                break;
            }
        }

        if (exception != null) {
            // Offline and authentication failures reach this point with shouldReportError false.
            // They are only logged and passed to listeners.
            if (shouldReportError) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            Log.w(TAG, "Content Update Exception", exception);
            libraryManager.notifyError(exception);
        }

        // Runs after both success and failure.
        libraryManager.pruneStoppedListeners();

        long endTime = System.currentTimeMillis();
        DebugLog.logVerbose(TAG, "Duration: " + ((double) (endTime - startTime) / 1000.0));
    }

    /**
     * Checks whether the search index of the bundle specified by {@code bundleHistoryId} needs an
     * update and, if so, downloads the bundle update. The check is not performed if either
     * {@code bundleHistoryId} or {@code publishRevision} are invalid ({@code publishRevision} is
     * {@code -1} or {@code bundleHistoryId} is {@code null}).
     *
     * @param bundleHistoryId the id of the bundle we are checking the index update for
     * @param publishRevision of the bundle we are checking the index update for
     */
    public final void checkIndexUpdate(String bundleHistoryId, int publishRevision) {
        if (publishRevision == -1 || bundleHistoryId == null) {
            return;
        }
        int tryNum = 0;
        Throwable exception;
        do {
            tryNum++;
            // Cleared on each try, so a try that ends by break or without throwing stops the loop.
            exception = null;
            try {
                // Offline ends the index check at once, with no retry and no error recorded.
                if (!NetworkChecker.isConnected(connectivityManager)) {
                    new IOException("Not connected");
                    return;
                }

                SearchIndexInfo searchIndexResponse;
                try {
                    AppContainer appComponent = AppContainer.getInstance();
                    searchIndexResponse = appComponent.getApiClient().getSearchService().getSearchIndex(bundleHistoryId, String.valueOf(publishRevision), "2").execute().body().result;
                    // A "failure" status ends the check without a retry and without an update.
                    if (searchIndexResponse != null && "failure".equals(searchIndexResponse.status)) {
                        break;
                    }
                } catch (HttpException e) {
                    // this response should not be treated as an exception
                    if (501 == e.getStatusCode()) {
                        DebugLog.logVerbose(TAG, "Search index response = 501");
                        break;
                    } else {
                        // Without an access token or on an authentication error the alarm is
                        // shut off and the error is not reported
                        if (!apiClient.hasAccessToken() || e.isAuthenticationError()) {
                            new ContentUpdateAlarm().cancelAlarm(this);
                            break;
                        }

                        // rethrow so that the check is retried
                        throw e;
                    }
                }

                UserProfile userProfile = appComponent.getUserProfile();
                final File bundlesDir;
                // The index is compared against the files in whichever directory holds the bundle,
                // on the SD card or in internal storage.
                if (library.isStoredOnSdCard(bundleHistoryId)) {
                    bundlesDir = userProfile.getExternalBundlesDir();
                } else {
                    bundlesDir = userProfile.getBundlesDir();
                }
                final File bundleDirectory = new File(bundlesDir, bundleHistoryId);

                if (!IndexVersion.needsUpdate(searchIndexResponse, bundleDirectory)) {
                    // no index update was available
                    break;
                }
                // Anything thrown by the download call is retried like a failed request.
                libraryManager.downloadBundleUpdate(this, bundleHistoryId);
            } catch (Throwable e) {
                exception = e;
                Log.w(TAG, "Try #" + tryNum + " failed", exception);

                // back off on each failure
                if (tryNum < RETRY_MAX) {
                    long waitTime = retryDelay(tryNum);
                    SystemClock.sleep(waitTime);
                }
            }
        } while (exception != null && tryNum < RETRY_MAX);
    }

    /**
     * Show new content found notification for the given bundle.
     *
     * @param latestBundle the latest bundle fetched from the server
     */
    public final void showUpdateNotification(final Bundle latestBundle) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Dalnotix_download_channel");

        builder.setSmallIcon(R.drawable.icon_for_notifications_lollipop);
        // The public flavor replaces the small icon set above and adds a color.
        if (Flavor.isPublicFlavor()) {
            builder.setSmallIcon(R.drawable.ic_axis_notification_icon);
            builder.setColor(getResources().getColor(R.color.dalnotix_4_viridian));
        }

        builder.setContentTitle(getString(R.string.content_update_notification_title, latestBundle.title));
        builder.setContentText(getString(R.string.content_update_notification_text, latestBundle.title));
        builder.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(getString(R.string.content_update_notification_big_text, latestBundle.title));
        builder.setStyle(bigTextStyle);

        // add action button that downloads an update
        Intent contentUpdateIntent = ContentDownloadService.updateContentIntent(this, latestBundle.bundleHistoryId, false);
        // The bundle's job id is both the request code and the notification id. Each bundle thus
        // has its own pending intents and one notification, and a newer notification for the same
        // bundle replaces the older one. FLAG_ONE_SHOT lets each intent fire only once.
        PendingIntent contentUpdatePendingIntent = PendingIntent.getService(this, JobIds.jobIdFor(latestBundle.bundleHistoryId), contentUpdateIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.addAction(R.drawable.icon_for_notifications, getString(R.string.content_update_notification_action_text), contentUpdatePendingIntent);

        // set the pending intent to open the title
        Intent notifyIntent = new Intent(this, BookHomeActivity.class);
        notifyIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", latestBundle.bundleHistoryId);
        builder.setContentIntent(PendingIntent.getActivity(this, JobIds.jobIdFor(latestBundle.bundleHistoryId), notifyIntent, PendingIntent.FLAG_ONE_SHOT));

        // show the notification
        notificationManager.notify(JobIds.jobIdFor(latestBundle.bundleHistoryId), builder.build());

        // add a thumbnail that meets the recommended large icon dimensions to the notification
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestCreator picassoRequest = getPicasso(ContentUpdateCheckService.this).load(getApiClient(ContentUpdateCheckService.this).getFileUrl(latestBundle.thumbnailId));
                picassoRequest.resize(getIconWidth(ContentUpdateCheckService.this), getIconHeight(ContentUpdateCheckService.this));
                picassoRequest.centerCrop();
                Target target = new Target() {
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        thumbnailLoadEnded(this);
                        Log.w(getLogTag(), "onBitmapFailed");
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        thumbnailLoadEnded(this);
                        Log.w(getLogTag(), "onBitmapLoaded");
                        builder.setLargeIcon(bitmap);
                        getNotificationManager(ContentUpdateCheckService.this).notify(JobIds.jobIdFor(latestBundle.bundleHistoryId), builder.build());
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                };
                pendingTargets.add(target);
                picassoRequest.into(target);

            }
        });
    }

    private void thumbnailLoadEnded(Target target) {
        pendingTargets.remove(target);
        if (destroyed && pendingTargets.isEmpty()) {
            picasso.shutdown();
        }
    }


    private static final int delayUnit = 5000;

    /**
     * Retry backoff is 5000 * n * (n + 1) ms, so tries 1, 2 and 3 wait 10 s, 30 s and 60 s. The
     * last try never sleeps, so a check that fails every time waits 100 s in total before it gives
     * up.
     */
    public static long retryDelay(int n) {
        double a = delayUnit * (double) n;
        return (long) (a + a * n);
    }
}
