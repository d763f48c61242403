/*
 * Keeps local CSO stores and the server in step by running push, pull and conflict-resolution
 * tasks one at a time from a shared queue. A single-thread scheduler calls queueStaleTasks at a
 * fixed rate. That method picks stores whose last sync is older than their stale timeout, queues a
 * push and then a pull for each, and ends with a ResolveConflictsTask; scheduleSync and
 * enqueuePush feed the same queue on demand. Each task calls runNextTask when its asynchronous
 * work ends, so the queue advances through callbacks rather than a loop, and any failure calls
 * cancelAll. Pulled records that match the pending conflict are held aside in their store until a
 * ConflictResolver decides their fate.
 */
package app.cso.store;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.Library;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Cso;

import app.api.v1.ApiClient;
import app.graph.GraphNode;
import app.library.util.DebugLog;
import app.login.AppContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Syncs S9 CSO objects between the local database and S9. Sync tasks are added to a queue and executed serially.
 */
public class CsoSyncManager {
    public static final String TAG = "e";

    /**
     * Default period between queueStaleTasks runs; restartScheduler reads syncIntervalMs, which
     * setSyncInterval can change.
     */
    public static final long SYNC_INTERVAL_MS = TimeUnit.SECONDS.toMillis(60);
    public static final long SHORT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Used by isStale for any type that has no entry in staleTimeouts.
     */
    public static final long DEFAULT_STALE_MS = TimeUnit.MINUTES.toMillis(3);
    /**
     * Age after which isStale reports a type as needing sync; an ANSWER store synced 4 minutes ago
     * is still fresh, while one synced 6 minutes ago is stale.
     */
    public static final Map<CsoType, Long> STALE_TIMEOUTS_MS;

    static {
        Map<CsoType, Long> staleTimeouts = new HashMap<>();
        staleTimeouts.put(CsoType.ANSWER, TimeUnit.MINUTES.toMillis(5));
        staleTimeouts.put(CsoType.WIDGET, TimeUnit.MINUTES.toMillis(3));
        staleTimeouts.put(CsoType.FORM, TimeUnit.MINUTES.toMillis(3));
        staleTimeouts.put(CsoType.BOOKMARK, TimeUnit.MINUTES.toMillis(3));
        staleTimeouts.put(CsoType.FAVORITE_TITLES, TimeUnit.MINUTES.toMillis(5));
        STALE_TIMEOUTS_MS = Collections.unmodifiableMap(staleTimeouts);
    }

    public static final Map<CsoType, Long> RETRY_INTERVALS_MS;

    static {
        Map<CsoType, Long> retryIntervalsMs = new HashMap<>();
        retryIntervalsMs.put(CsoType.ANSWER, TimeUnit.SECONDS.toMillis(20));
        retryIntervalsMs.put(CsoType.WIDGET, TimeUnit.SECONDS.toMillis(10));
        retryIntervalsMs.put(CsoType.FORM, TimeUnit.SECONDS.toMillis(10));
        retryIntervalsMs.put(CsoType.BOOKMARK, TimeUnit.SECONDS.toMillis(30));
        retryIntervalsMs.put(CsoType.FAVORITE_TITLES, TimeUnit.SECONDS.toMillis(10));
        RETRY_INTERVALS_MS = Collections.unmodifiableMap(retryIntervalsMs);
    }

    public static boolean debug = true;

    public final ApiClient api;
    public final CsoStoreManager storeManager;
    /**
     * FIFO queue: tasks are appended at the end and runNextTask removes index 0. It is read and
     * written only under this manager's monitor.
     */
    public final List<SyncTask> taskQueue = new ArrayList<>();

    // Scheduler thread
    public ScheduledExecutorService scheduler;
    /**
     * Set by start and cleared by stop; it prevents a double start and tells setSyncInterval
     * whether to restart the scheduler.
     */
    public boolean running;
    public long syncIntervalMs = SYNC_INTERVAL_MS;
    /**
     * Non-null while a task runs, which is how startNextIfIdle knows not to start a second one.
     * runNextTask clears it before taking the next task.
     */
    public SyncTask currentTask;

    // Conflict handling
    public ConflictResolver activeConflict;
    /**
     * Set by setConflictObserver. PullTask diverts records matching it, and ResolveConflictsTask
     * hands its observer the resolver held in activeConflict. scheduleSync refuses new work while
     * activeConflict is non-null.
     */
    public PendingConflict pendingConflict;
    /**
     * Bound to the main looper so that library favourite updates from notifyConflictObservers run
     * on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered per rootId and type through addObserver. It is called once per round when pulled
     * items were counted for one of its keys.
     */
    public interface ConflictListener {
        void onConflictsResolved();
    }

    /**
     * Receives the resolver for the single conflict described by pendingConflict and must call one
     * of its resolve methods to release activeConflict.
     */
    public interface ConflictObserver {
        void onConflict(ConflictResolver resolver);
    }

    /**
     * Composite key identifying specific rootId and csoType pairs.
     */
    public static class SyncKey {
        public String rootId;
        public CsoType csoType;

        public SyncKey(String rootId, CsoType csoType) {
            this.rootId = rootId;
            this.csoType = csoType;
        }

        /**
         * Compares rootId by value and csoType by identity. rootId must not be null, because both
         * equals and hashCode dereference it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncKey syncKey = (SyncKey) o;

            if (!rootId.equals(syncKey.rootId)) return false;
            return csoType == syncKey.csoType;
        }

        /**
         * Combines the same two fields as equals, so keys for the same root and type collide in
         * pendingCounts and observers.
         */
        @Override
        public int hashCode() {
            int result = rootId.hashCode();
            result = 31 * result + csoType.hashCode();
            return result;
        }
    }

    /**
     * Conflict status for the UI layer.
     */
    public static class PendingConflict {
        public String rootId;
        public String objectId;
        /**
         * Types whose pulled records are checked against rootId and objectId; setConflictObserver
         * always stores exactly one.
         */
        public Set<CsoType> types;
        public ConflictObserver observer;

        public PendingConflict(String rootId, String objectId, Set<CsoType> types, ConflictObserver observer) {
            this.rootId = rootId;
            this.objectId = objectId;
            this.types = types;
            this.observer = observer;
        }
    }

    /**
     * Track unresolved conflict state and call resolveWithPull, etc. when a user
     * resolves unresolved CSOs.
     */
    public interface ConflictResolver {
        /**
         * In ResolveConflictsTask's implementation, this merges the held-aside items of every
         * affected store through mergeAwaiting with the given filter, then clears activeConflict.
         */
        void resolveWithPull(CsoStore.CsoFilter csoFilter);
        /**
         * True when any affected store holds an awaiting sub-object with this id.
         */
        boolean hasChangeFor(String objectId);
        void resolveWithLocal();
        /**
         * Drops the held-aside items with clearAwaitingMerge instead of merging them.
         */
        void resolveWithPush();
    }

    /**
     * An async task that can be queued, executed, and canceled.
     */
    public abstract class SyncTask {
        /**
         * Every implementation must finish by calling runNextTask or cancelAll. Otherwise
         * currentTask stays set, startNextIfIdle returns early and the queue stops. It runs while
         * the manager's monitor is held, because runNextTask is synchronized.
         */
        public abstract void execute();
        /**
         * Called by cancelAll on the running task only; it aborts any in-flight network call.
         */
        public abstract void cancel();
    }

    /**
     * Sends the store's records to the server one request at a time. pushNext issues a request,
     * onResponse advances the cursor, and pushNext is called again until the cursor is exhausted.
     */
    public class PushTask extends SyncTask implements Callback<Response<Cso>> {
        public final CsoStore target;
        public Call<Response<Cso>> pendingCall;
        /**
         * Cursor over the store's records; its current row is the record whose request is in
         * flight.
         */
        public CsoStore.CsoCursor pendingCso;

        public PushTask(CsoStore target) {
            this.target = target;
        }

        @Override
        public void cancel() {
            if (pendingCall != null) {
                pendingCall.cancel();
            }
        }

        @Override
        public void execute() {
            // advanceCso runs only when the store invokes this runnable through
            // runAfterTransaction, so the cursor is opened at that point rather than at queue
            // time.
            target.runAfterTransaction(new Runnable() {
                @Override
                public void run() {
                    advanceCso();
                }
            });
        }

        /**
         * Opens a new cursor each run; a null cursor means there is nothing to push, and pushNext
         * treats that as success.
         */
        public void advanceCso() {
            pendingCso = target.cursor();
            pushNext();
        }

        /**
         * For the current row there are four cases. A null cursor or record ends the task as
         * synced. An inactive record with no server id is touched and skipped without any request.
         * An inactive record with a server id is deleted. Any other record is saved.
         */
        public void pushNext() {
            try {
                if (pendingCso == null) {
                    // markSynced comes before runNextTask so that a following isStale check sees
                    // the fresh time.
                    markSynced(target.getType());
                    runNextTask();
                    return;
                }

                Cso cso = pendingCso.getCso();
                if (cso == null) {
                    markSynced(target.getType());
                    runNextTask();
                    return;
                }

                // Object is inactive - it has been deleted locally
                if (cso.active == false) {
                    // If this object is being deleted and was not previously saved to the server, immediately mark it as synced
                    if (cso.s9id == null) {
                        if (debug) {
                            String message = "Marking inactive object as pushed: " + cso.csoType + ", " + cso.rootId + ", " + cso.objectId + ", " + cso.subObjectId;
                        }
                        // Touching the row records it as handled locally. The loop then continues
                        // synchronously by recursion instead of waiting for a callback.
                        pendingCso.touchNow();
                        if (pendingCso.next()) {
                            pushNext();
                        } else {
                            markSynced(target.getType());
                            runNextTask();
                        }
                        return;
                    }

                    // Deletes by server id; onResponse tells a delete from a save by the record's
                    // active flag.
                    pendingCall = api.getApiService().deleteCso(cso.s9id);
                    pendingCall.enqueue(this);
                    if (debug) {
                        String message = "Pushing object (DELETE): " + cso.csoType + ", " + cso.rootId + ", " + cso.objectId + ", " + cso.subObjectId;
                    }
                    return;
                }

                Cso.CreateOrUpdateParam param = new Cso.CreateOrUpdateParam(cso);

                // Replaces a null payload with an empty map, so the request always carries a data
                // object.
                if (param.data == null) {
                    param.data = Collections.emptyMap();
                }

                // Favorite titles are sent without object ids
                if (target.getType() == CsoType.FAVORITE_TITLES) {
                    param.objectId = null;
                    param.subObjectId = null;
                }

                // enqueue sends the request asynchronously, and this task receives the result
                // through onResponse or onFailure.
                pendingCall = api.getApiService().saveCso(param);
                pendingCall.enqueue(this);
                if (debug) {
                    String message = "Pushing object: " + cso.csoType + ", " + cso.rootId + ", " + cso.objectId + ", " + cso.subObjectId + ", clientUpdateAt: " + cso.clientUpdateDate;
                }
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, "Error pushing CSOs", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                cancelAll();
            }
        }

        @Override
        public void onResponse(Call<Response<Cso>> call, retrofit2.Response<Response<Cso>> httpResponse) {
            Cso pushedCso;
            Cso cso = pendingCso.getCso();

            // An inactive object has been deleted on the server; mark it as pushed.
            if (cso.active == false) {
                if (debug) {
                    String message = "Object deleted, s9id: " + cso.s9id;
                }
                pendingCso.touchNow();
            } else {
                pushedCso = httpResponse.body().result;

                pendingCall = null;
                if (debug) {
                    String message = "Object pushed, s9id: " + pushedCso.s9id + ", rootId/objectId/subObjectId: " + pushedCso.rootId + ", " + pushedCso.objectId + ", " + pushedCso.subObjectId;
                }
                pendingCso.updateCurrent(pushedCso.s9id, pushedCso.createdAt);
            }

            if (pendingCso.next()) {
                pushNext();
            } else {
                markSynced(target.getType());
                runNextTask();
            }
        }

        @Override
        public void onFailure(Call<Response<Cso>> call, Throwable t) {
            // A network failure cancels the queued and running tasks. The type is not marked
            // synced, so it is retried once it is stale.
            pendingCall = null;
            if (debug) {
                String message = "API failure when pushing CSO type: " + target.getType().getName();
                new Exception(t);
            }
            cancelAll();
        }
    }

    /**
     * Fetches, 100 at a time, the records of one type and root that changed after the store's
     * highest updatedAt. It follows paging tokens until the server reports no more results,
     * merging each page before requesting the next.
     */
    public class PullTask extends SyncTask implements Callback<Response<List<Cso>>> {
        public final CsoStore target;
        public Call<Response<List<Cso>>> pendingCall;
        /**
         * Running total across pages, which lets onResponse tell an empty first page (nothing
         * changed) from an empty final page.
         */
        public int fetchedCount;
        public final String rootId;

        public PullTask(CsoStore target, String rootId) {
            this.target = target;
            this.rootId = rootId;
        }

        @Override
        public void cancel() {
            if (pendingCall != null) {
                pendingCall.cancel();
                pendingCall = null;
            }
        }

        @Override
        public void execute() {
            // Called before the deferred pull starts, with a null filter, on any items an earlier
            // pull left awaiting merge.
            target.mergeAwaiting(null);

            target.runAfterTransaction(new Runnable() {
                @Override
                public void run() {
                    // Watermark sent as the updatedAt argument of the first page request.
                    double updatedAt = target.maxUpdatedAt();

                    if (debug) {
                        String message = "Start pulling: " + updatedAt + ", rootId: " + rootId + ", csoType: " + target.getType().getName();
                    }

                    // The first page passes the watermark as text; later pages pass the server's
                    // pageNext token in the same argument.
                    fetchPage(String.valueOf(updatedAt));
                }
            });
        }

        /**
         * Retrieve a paged list of objects from S9
         */
        public void fetchPage(String updatedAt) {
            // The third argument carries either the watermark or a paging token, and the page size
            // is fixed at 100.
            pendingCall = api.getApiService().listCsos(target.getType().getName(), String.valueOf(100), updatedAt, rootId);
            pendingCall.enqueue(this);
        }

        @Override
        public void onResponse(Call<Response<List<Cso>>> call, retrofit2.Response<Response<List<Cso>>> httpResponse) {
            pendingCall = null;
            Set<Cso> newerItems = null;

            Response<List<Cso>> response = httpResponse.body();
            fetchedCount += response.result.size();

            if (debug) {
                String message = "Received " + response.result.size() + " objects, total: " + fetchedCount;
            }

            // Stop looking for updates until the next server synchronization
            if (response.result.size() == 0 && fetchedCount == 0) {
                // An empty first page means nothing changed. The type is marked synced with
                // nothing merged or counted, and listeners for it are not notified.
                markSynced(target.getType());
                runNextTask();
                return;
            }

            String nextPage = null;
            final Response.Info.Paging paging;

            // A further page is requested only when info and paging are both present and
            // moreResults is true; otherwise this page is the last.
            if (null != response.info && null != (paging = response.info.paging) && paging.moreResults) {
                nextPage = paging.pageNext;
            }

            List<Cso> firstPassPull = response.result;
            // Reads pendingConflict under the monitor because setConflictObserver and
            // clearConflictObserver change it from other threads.
            synchronized (CsoSyncManager.this) {
                // Do not attempt merging with the current conflict object
                if (pendingConflict != null && pendingConflict.types.contains(target.getType())) {
                    // With a pending conflict for root R and object O, records (R, O) and (R,
                    // null) go to conflictPull, while (R, P) or any other root stay in
                    // firstPassPull. Items that filterNewer returns are held aside, and the rest
                    // rejoin the normal merge.
                    firstPassPull = new ArrayList<>();
                    Set<Cso> conflictPull = new HashSet<>();
                    for (Cso cso : response.result) {
                        // A null objectId also matches, so root-level records of the conflicted
                        // root count as part of the conflict. pendingConflict.objectId must be
                        // non-null whenever a record has an objectId.
                        if (pendingConflict.rootId.equals(cso.rootId) && (cso.objectId == null || pendingConflict.objectId.equals(cso.objectId))) {
                            conflictPull.add(cso);
                        } else {
                            firstPassPull.add(cso);
                        }
                    }

                    newerItems = target.filterNewer(conflictPull);
                    conflictPull.removeAll(newerItems);
                    firstPassPull.addAll(conflictPull);
                }
            }

            if (newerItems != null) {
                // Held-aside items are what ResolveConflictsTask later detects through
                // hasAwaitingMerge.
                target.queueAwaitingMerge(newerItems);
            }
            // Only normally merged items are counted, so held-aside items never trigger
            // ConflictListener callbacks. A page of 0 such items adds nothing.
            addPendingCount(rootId, target.getType(), firstPassPull.size());
            target.scheduleMerge(firstPassPull);

            final String next = nextPage;
            // The continuation runs only when the store's flushThen invokes it, so the next page
            // request or the queue advance comes after the scheduled merge.
            target.flushThen(new Runnable() {
                @Override
                public void run() {
                    if (next != null) {
                        if (debug) {
                            String message = "Pulling next page for CSO type: " + target.getType().getName();
                        }
                        fetchPage(next);
                    } else {
                        if (debug) {
                            String message = "End pulling for CSO type: " + target.getType().getName();
                        }
                        markSynced(target.getType());
                        runNextTask();
                    }
                }
            });
        }

        @Override
        public void onFailure(Call<Response<List<Cso>>> call, Throwable t) {
            // Same outcome as a push failure: the queue is cleared and the type remains unsynced.
            pendingCall = null;
            if (debug) {
                String message = "API failure when pushing CSO type: " + target.getType().getName();
                new Exception(t);
            }
            cancelAll();

        }
    }

    /**
     * After pulls/pushes succeed, notify listeners of onConflictsResolved and hand
     * pending conflicts to the conflict observer.
     */
    public class ResolveConflictsTask extends SyncTask {
        @Override
        public void cancel() {
        }

        @Override
        public void execute() {
            // notifyConflictObservers ends by calling runNextTask, so the next queued task is
            // started here, before the resolver below is built.
            notifyConflictObservers();

            final PendingConflict pending = CsoSyncManager.this.pendingConflict;
            final Set<CsoStore> stores = new HashSet<>();
            // Only stores holding held-aside items take part. With none, no resolver is created
            // and no observer is called.
            for (CsoStore store : storeManager.getCsos()) {
                if (store.hasAwaitingMerge()) {
                    stores.add(store);
                }
            }

            if (stores.isEmpty()) {
                return;
            }

            // The resolver captures the stores collected above. Each resolve method clears
            // activeConflict, which lets scheduleSync queue work again.
            activeConflict = new ConflictResolver() {
                @Override
                public void resolveWithPull(CsoStore.CsoFilter csoFilter) {
                    for (CsoStore store : stores) {
                        store.mergeAwaiting(csoFilter);
                    }
                    activeConflict = null;
                }

                @Override
                public boolean hasChangeFor(String objectId) {
                    for (CsoStore store : stores) {
                        if (store.hasAwaitingSubObject(objectId)) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void resolveWithLocal() {
                    for (CsoStore store : stores) {
                        store.mergeAwaiting(null);
                    }
                    activeConflict = null;
                }

                @Override
                public void resolveWithPush() {
                    for (CsoStore store : stores) {
                        store.clearAwaitingMerge();
                    }
                    activeConflict = null;
                }
            };

            // Without a pending conflict observer, held-aside items are settled at once through
            // resolveWithLocal. An exception from the observer is only logged, and activeConflict
            // stays set until something calls a resolve method.
            if (pending == null) {
                activeConflict.resolveWithLocal();
            } else {
                try {
                    pending.observer.onConflict(activeConflict);
                } catch (Exception e) {
                    DebugLog.logErrorWithException(TAG, "Exception thrown when executing onConflict from observer: " + pending.observer.toString(), e);
                }
            }
        }

        /**
         * Gathers the listeners of every key that received counted items, refreshes library
         * favourites when favourite titles were among them, and clears the counts. It then calls
         * each listener and starts the next task.
         */
        public void notifyConflictObservers() {
            boolean favoritesChanged = false;
            Set<ConflictListener> notifiedObservers = new HashSet<>();

            synchronized (CsoSyncManager.this) {
                for (Map.Entry<SyncKey, Integer> entry : pendingCounts.entrySet()) {
                    SyncKey key = entry.getKey();

                    // Compares by type name rather than identity.
                    if (CsoType.FAVORITE_TITLES.getName().equals(key.csoType.getName())){
                        favoritesChanged = true;
                    }

                    Set<ConflictListener> observers = getObservers(CsoSyncManager.this).get(key);
                    if (observers != null) {
                        notifiedObservers.addAll(observers);
                    }
                }
            }

            if (favoritesChanged) {
                // The favourites record is looked up under the current site id. Without an API
                // context or site id, the library is left unchanged.
                final AppContainer container = AppContainer.getInstance();
                final String rootId;
                if (container.getApiContext() != null) {
                    rootId = container.getApiContext().getSiteId();
                } else {
                    rootId = null;
                }

                if (rootId != null) {
                    // Update the library on the main thread
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Query for favorites in store and inject them into the
                            // library data model
                            Cso favoritesCso = container.getCsoStoreManager().getCso(CsoType.FAVORITE_TITLES)
                                    .retrieveFirst(rootId);
                            // When the favourites record is active, each title is marked
                            // favourited exactly when its id is in the list. When it is inactive,
                            // every title is unmarked. retrieveFirst must return a record.
                            if (favoritesCso.active) {
                                // Unchecked cast: the "favorites" entry must be a list of title id
                                // strings.
                                List<String> favorites = (List<String>) favoritesCso.data.get("favorites");
                                Library library = container.getLibrary();

                                // Loop over all titles so they can be marked as favorited or not favorited
                                for (String titleId : library.getAllTitleIds()) {
                                    GraphNode titleObject = library.getTitleObject(titleId);

                                    if (titleObject != null) {
                                        library.setFavorited(titleObject, favorites.contains(titleId));
                                    }
                                }
                            } else {
                                Library library = container.getLibrary();

                                // If favorites were removed
                                for (String titleId : library.getAllTitleIds()) {
                                    GraphNode titleObject = library.getTitleObject(titleId);

                                    if (titleObject != null) {
                                        library.setFavorited(titleObject, false);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            // Reset the pending counts for the next sync
            pendingCounts.clear();

            // Listeners were collected into a set, so one registered under several keys is called
            // only once. Each exception is logged so the remaining listeners and the queue still
            // run.
            for (ConflictListener listener : notifiedObservers) {
                try {
                    listener.onConflictsResolved();
                } catch (Exception e) {
                    DebugLog.logErrorWithException(TAG, "Exception thrown when executing onConflict from observer: " + listener.toString(), e);
                }
            }

            runNextTask();
        }
    }

    // Multithread access guards
    public Set<String> rootIds = new LinkedHashSet<>();
    /**
     * Items merged per root and type since the last ResolveConflictsTask; its keys select which
     * listeners to notify.
     */
    public Map<SyncKey, Integer> pendingCounts = new HashMap<>();
    /**
     * Listeners per root and type; removeObserver deletes keys whose set becomes empty.
     */
    public Map<SyncKey, Set<ConflictListener>> observers = new HashMap<>();

    /**
     * Wall-clock time in milliseconds of each type's last completed sync; an absent type counts as
     * stale.
     */
    public Map<CsoType, Long> lastSyncTimes = new HashMap<>();
    /**
     * Starts as the unmodifiable defaults and can be replaced by setStaleTimeouts.
     */
    public Map<CsoType, Long> staleTimeouts = STALE_TIMEOUTS_MS;

    /**
     * Construction does not schedule anything; start must be called to begin periodic syncing.
     */
    public CsoSyncManager(ApiClient api, CsoStoreManager storeManager) {
        this.api = api;
        this.storeManager = storeManager;
    }

    /**
     * Start the sync thread if it is not already started.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        restartScheduler();
    }

    /**
     * If the sync thread is already started, tear it down.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }

        running = false;
        // shutdownNow stops only the periodic scheduler. It does not touch taskQueue, currentTask
        // or any in-flight call.
        scheduler.shutdownNow();
        scheduler = null;
    }

    /**
     * Change the scheduling interval (between running object queues).
     */
    public synchronized void setSyncInterval(long intervalMs) {
        // An unchanged interval returns early, avoiding a restart that would trigger an immediate
        // extra run.
        if (syncIntervalMs == intervalMs) {
            return;
        }

        syncIntervalMs = intervalMs;
        if (running) {
            restartScheduler();
        }
    }

    /**
     * Replaces any existing executor with a new single-thread one. The initial delay of 0 makes
     * queueStaleTasks run at once and then every syncIntervalMs. Fixed-rate runs never overlap,
     * and a run that throws suppresses all later runs until the next restart.
     */
    public synchronized void restartScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                queueStaleTasks();
            }
        };
        scheduler.scheduleAtFixedRate(task, 0, syncIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Add an updated root object ID. Any global sync object and the bundle history
     * for any included objects will be synced in the background.
     */
    public synchronized void addRootId(String rootId) {
        // Insertion order is kept, so bundle-history pulls are queued in the order roots were
        // added; adding a duplicate changes nothing.
        rootIds.add(rootId);
    }

    /**
     * Remove a root object ID.
     */
    public synchronized void removeRootId(String rootId) {
        rootIds.remove(rootId);
    }

    /**
     * Set stale timeouts for objects
     */
    public synchronized void setStaleTimeouts(Map<CsoType, Long> staleTimeouts) {
        // The given map is used directly and must not be null; types missing from it fall back to
        // DEFAULT_STALE_MS.
        this.staleTimeouts = staleTimeouts;
    }

    /**
     * Attempt pushing the objects of a single CSO type to S9.
     */
    public synchronized void enqueuePush(CsoType csoType) {
        // Appended behind any queued work and started only if the queue is idle. No
        // ResolveConflictsTask follows it.
        CsoStore store = storeManager.getCso(csoType);
        taskQueue.add(new PushTask(store));
        startNextIfIdle();
    }

    /**
     * Add a sync listener.
     */
    public synchronized void addObserver(String rootId, CsoType csoType, ConflictListener observer) {
        // The same listener may be registered under several keys; the set ignores repeats within
        // one key.
        SyncKey key = new SyncKey(rootId, csoType);
        Set<ConflictListener> observerSet = observers.get(key);
        if (observerSet == null) {
            observerSet = new HashSet<>();
            observers.put(key, observerSet);
        }
        observerSet.add(observer);
    }

    /**
     * Listen only for a queued conflict that corresponds to the following values.
     */
    public synchronized void setConflictObserver(String rootId, String objectId, CsoType csoType, ConflictObserver conflictObserver) {
        // Replaces any earlier pending conflict without notifying the earlier observer.
        Set<CsoType> types = new HashSet<>();
        types.add(csoType);
        pendingConflict = new PendingConflict(rootId, objectId, types, conflictObserver);
    }

    /**
     * Remove the conflict observer if it is the current one.
     */
    public synchronized void clearConflictObserver(ConflictObserver conflictObserver) {
        // Does nothing when another observer or none is current, whereas removeConflictObserver
        // throws AssertionError in those cases.
        if (pendingConflict != null && pendingConflict.observer == conflictObserver) {
            removeConflictObserver(conflictObserver);
        }
    }

    public synchronized void removeConflictObserver(ConflictObserver conflictObserver) {
        if (pendingConflict == null) {
            throw new AssertionError("Error removing an interactive conflict observer that does not exist");
        } else if (pendingConflict.observer != conflictObserver) {
            throw new AssertionError("The current observer is not the one to be removed");
        }
        pendingConflict = null;
    }

    /**
     * Remove a sync listener.
     */
    public synchronized void removeObserver(ConflictListener observer) {
        // Empty keys are gathered first and removed after the loop, because removing entries from
        // a HashMap while iterating its entrySet this way throws ConcurrentModificationException.
        Set<SyncKey> emptyObservers = new HashSet<>();

        for (Map.Entry<SyncKey, Set<ConflictListener>> entry : observers.entrySet()) {
            Set<ConflictListener> observers = entry.getValue();
            if (observers.contains(observer)) {
                observers.remove(observer);
            }
            if (observers.isEmpty()) {
                emptyObservers.add(entry.getKey());
            }
        }

        for (SyncKey key : emptyObservers) {
            observers.remove(key);
        }
    }

    /**
     * Issue pulls/pushes for all data.
     */
    public synchronized void scheduleSync(String rootId, CsoScope scope) {
        // For a scope with types A and B, the queue receives Push A, Push B, Pull A, Pull B and
        // then ResolveConflictsTask, so local edits are sent before server changes are pulled and
        // merged.
        if (activeConflict != null) {
            DebugLog.logError(TAG, "Error: No sync tasks scheduled because of pending conflict resolution");
            return;
        }

        // Push all data of a certain scope first
        for (CsoStore store : storeManager.getCsos()) {
            if (store.getType().getScope() != scope) {
                continue;
            }

            if (debug) {
                String message = "Scheduling push task for CSO type: " + store.getType().getName();
            }
            SyncTask push = new PushTask(store);
            taskQueue.add(push);
        }

        for (CsoStore store : storeManager.getCsos()) {
            if (store.getType().getScope() != scope) {
                continue;
            }

            if (debug) {
                String message = "Scheduling pull task for CSO type: " + store.getType().getName() + ", rootId: " + rootId;
            }
            SyncTask pull = new PullTask(store, rootId);
            taskQueue.add(pull);
        }

        taskQueue.add(new ResolveConflictsTask());
        startNextIfIdle();
    }

    // Scheduler thread
    public synchronized void queueStaleTasks() {
        // With a resolver waiting, this run is skipped only when debug is true.
        if (activeConflict != null) {
            if (debug) {
                return;
            }
        }

        // Authentication is taken to mean that the current API context has a site id.
        ApiContext context = AppContainer.getInstance().getApiContext();
        String currentSiteId = context != null ? context.getSiteId() : null;
        boolean authenticated = currentSiteId != null;
        boolean pullsPending = false;
        Set<CsoStore> modified = new HashSet<>();

        // Collect the stale stores that should be synced
        for (CsoStore store : storeManager.getCsos()) {
            // Global types are skipped while unauthenticated; bundle-history types are always
            // considered.
            if (!shouldSync(authenticated, store)) {
                continue;
            }

            if (!isStale(store.getType())) {
                continue;
            }

            modified.add(store);
        }

        // Push modified CSOs
        for (CsoStore store : modified) {
            if (debug) {
                String message = "Scheduling push task for CSO type: " + store.getType().getName();
            }
            SyncTask push = new PushTask(store);
            if (shouldSync(authenticated, store)) {
                taskQueue.add(push);
            }
        }

        // Pull modified CSOs
        for (CsoStore store : modified) {
            // Bundle-history types are pulled once for each tracked root; with no roots, they are
            // only pushed. Global types are pulled under the current site id.
            if (store.getType().getScope() == CsoScope.BUNDLE_HISTORY) {
                for (String rootId : rootIds) {
                    if (debug) {
                        String message = "Scheduling pull task for CSO type: " + store.getType().getName() + ", rootId: " + rootId;
                    }
                    SyncTask pull = new PullTask(store, rootId);
                    taskQueue.add(pull);
                    pullsPending = true;
                }
            } else if (isGlobalPull(authenticated, store)) {
                if (debug) {
                    String message = "Scheduling pull task for CSO type: " + store.getType().getName() + ", rootId: " + currentSiteId;
                }
                SyncTask pull = new PullTask(store, currentSiteId);
                taskQueue.add(pull);
                pullsPending = true;
            }
        }

        // Schedule conflict resolution once all pending pulls are complete
        if (pullsPending) {
            // Added only if some pull was queued, since only pulls produce counts or held-aside
            // items.
            taskQueue.add(new ResolveConflictsTask());
        }

        startNextIfIdle();
    }

    /**
     * Return true if the data type matches the current sync scope or required authentication state.
     */
    public final boolean shouldSync(boolean authinticated, CsoStore store) {
        // A bundle-history store always qualifies, and a global store qualifies only when
        // authenticated; any other scope never syncs here.
        return store.getType().getScope() == CsoScope.BUNDLE_HISTORY || isGlobalPull(authinticated, store);
    }

    public final boolean isGlobalPull(boolean authinticated, CsoStore store) {
        return store.getType().getScope() == CsoScope.GLOBAL && authinticated;
    }

    /**
     * Execute any scheduled tasks.
     */
    public synchronized void startNextIfIdle() {
        // Entry point for callers that add tasks. It leaves a running task alone, because that
        // task will call runNextTask itself when it finishes.
        if (currentTask != null) {
            return;
        }

        runNextTask();
    }

    /**
     * Run the next task in the queue.
     */
    public synchronized void runNextTask() {
        // Called both by starters and by finishing tasks. Clearing currentTask first means an
        // empty queue leaves the manager idle and ready for startNextIfIdle.
        currentTask = null;
        if (taskQueue.isEmpty()) {
            return;
        }

        currentTask = taskQueue.remove(0);

        if (currentTask != null) {
            currentTask.execute();
        }
    }

    /**
     * Cancel all pending and running tasks and reset to the default idle state.
     */
    public synchronized void cancelAll() {
        // Queued tasks are dropped, including any ResolveConflictsTask, so pendingCounts carries
        // over to a later round.
        if (currentTask != null) {
            currentTask.cancel();
        }
        currentTask = null;
        taskQueue.clear();
    }

    /**
     * Mark an object type as synced and record the completion time.
     */
    public synchronized void markSynced(CsoType csoType) {
        // Uses wall-clock time, the same clock isStale compares against.
        lastSyncTimes.put(csoType, new Date().getTime());
    }

    /**
     * Check if the timeout for this object has expired yet.
     */
    public synchronized boolean isStale(CsoType csoType) {
        // Example: BOOKMARK synced at 1,000,000 ms with a 180,000 ms timeout is not stale at
        // 1,180,000, because the test is strictly greater, but is stale at 1,180,001.
        Long lastSyncTime = lastSyncTimes.get(csoType);

        if (lastSyncTime == null) {
            return true;
        }

        long interval = staleTimeouts.containsKey(csoType) ? staleTimeouts.get(csoType) : DEFAULT_STALE_MS;
        return new Date().getTime() - lastSyncTime > interval;
    }

    public synchronized ConflictResolver getActiveConflict() {
        return activeConflict;
    }

    /**
     * Adds to the running total for the key: counts of 100 and then 40 for the same root and type
     * give 140. A count of 0 creates no key, so it notifies no one.
     */
    public synchronized void addPendingCount(String rootId, CsoType csoType, int count) {
        if (count == 0) {
            return;
        }

        SyncKey key = new SyncKey(rootId, csoType);
        Integer oldCount = pendingCounts.get(key);
        if (oldCount != null) {
            pendingCounts.put(key, count + oldCount);
        } else {
            pendingCounts.put(key, count);
        }
    }

    /**
     * Drops the pending counts of one object type, for every root (ReaderSyncController, after a
     * form conflict was resolved with the server copy).
     */
    public synchronized void clearPending(CsoType csoType) {
        // Removes entries through the iterator so the map can be changed during iteration.
        Iterator<SyncKey> keys = pendingCounts.keySet().iterator();
        while (keys.hasNext()) {
            if (keys.next().csoType == csoType) {
                keys.remove();
            }
        }
    }

    /**
     * Returns this manager's own map rather than a copy, so callers see and affect live observer
     * state.
     */
    public static Map<SyncKey, Set<ConflictListener>> getObservers(CsoSyncManager manager) {
        return manager.observers;
    }
}
