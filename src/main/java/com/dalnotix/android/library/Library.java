/*
 * Keeps the app's library of titles in a graph database. initialize creates or upgrades the root
 * nodes in one transaction and caches them in fields that later methods read, so it must run
 * first. Writes go through GraphTask objects, either run synchronously with runTransaction or
 * queued with submitTransaction. Reads walk ArgList paths from the titles node (title ID, then
 * current bundle, then chapters or assets) or build GraphQuery filters. updateTitles stores title
 * records and queues update requests, fetchUpdateBatch hands those requests out in batches, and
 * saveBundles turns fetched bundles into current bundles with per-chapter download state; the
 * in-memory collection maps filled by updateTitles are written and cleared by saveCollections.
 */
package com.dalnotix.android.library;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Title;

import lib.shared.android.Services;
import lib.shared.android.assets.AssetCache;
import lib.shared.android.content.ContentScope;
import lib.shared.android.content.ContentStore;
import app.userdata.UserProfile;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import app.graph.ArgList;
import app.graph.ParamBinder;
import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.GraphTask;
import app.graph.GraphQuery;
import app.graph.QueryResult;
import app.graph.CursorRow;
import app.graph.NamedKey;
import lib.shared.android.manifest.Toc;
import lib.shared.android.util.BundleFiles;
import core.FileUtils;
import lib.shared.common.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper around a {@link GraphDatabase} that provides the domain-specific methods
 * to operate on library data
 */
public class Library {

    public static final String TAG = "Library";
    /**
     * Name of the subfolder inside a bundle's folder; refreshDownloadedBundle requires it to exist
     * before it treats the bundle as present on disk.
     */
    public static String ASSETS_DIR = "assets";
    /**
     * queryTitles drops every title whose s9id equals this value.
     */
    public static String NIL_ID = "9080f14cd5994c318e809a001798837d";
    /**
     * A language set that contains this value, or is empty, means no language filter in
     * getCollections and queryTitles.
     */
    public static String ALL_FILTER = "all";

    /**
     * Assigned at the end of initialize, and only after every lookup there has succeeded.
     */
    public GraphDatabase db;
    /**
     * Holds libraryVersion and client_library_currentDownloadOrder; enqueueDownload writes the
     * counter here.
     */
    public GraphNode libraryObject;
    /**
     * Maps each title ID to its title node, and is the start of most ArgList paths below.
     */
    public GraphNode titlesObject;
    /**
     * This field and languageCollectionsObject are only set when Flavor.isPublicFlavor() is true;
     * otherwise they stay null.
     */
    public GraphNode collectionsObject;
    public GraphNode languageCollectionsObject;
    /**
     * Maps a title ID to its pending BundleUpdateRequest node: updateTitles adds entries,
     * fetchUpdateBatch retries or drops them, and saveBundles removes them.
     */
    public GraphNode updateListObject;
    /**
     * Maps a language to the number of titles in it; decrementLanguageCount removes an entry
     * instead of storing zero.
     */
    public GraphNode filterLanguageObject;

    /**
     * Set inside the initialize transaction; whether it is still null decides which failure
     * message initialize throws.
     */
    public Number libraryVersion;
    /**
     * Last download order handed out; loaded from the library node in initialize and advanced by
     * enqueueDownload, so orders keep rising across restarts.
     */
    public long downloadCounter;
    /**
     * Side outputs of the last queryTitles call: searchCount counts matches after the title search
     * and collection filter, before the language filter.
     */
    public int searchCount;
    public int filteredCount;
    public Services services;
    /**
     * Supplies the object graph, the bundle folders and the preferences; it is set first in
     * initialize.
     */
    public UserProfile context;

    /**
     * Both are fetched lazily from services the first time refreshDownloadedBundle runs.
     */
    public AssetCache assetCache;
    public ContentStore contentStore;

    /**
     * Manifest data per bundle history ID, filled by loadBundleManifest. initialize registers this
     * same map with the content store under BUNDLE_HISTORY, and refreshDownloadedBundle
     * invalidates that scope.
     */
    public Map<String, Bundle> bundleCache = new HashMap<>();
    /**
     * saveCollectionResults leaves these fields out of writeObject, because localizedNames is
     * written as its own node right afterwards.
     */
    public Set<String> excludedKeys = new HashSet<String>() {{
        add("localizedNames");
    }};

    /**
     * Collection ID to title IDs here, and language to collection IDs on the next line.
     * updateTitles fills both and saveCollections writes them and then clears them, so they only
     * hold titles seen since the last save.
     */
    public Map<String, Set<String>> collectionToTitles = new HashMap<>();
    public Map<String, Set<String>> languageToCollections = new HashMap<>();

    /** Callback fired when we change data in the update list */
    public interface UpdateListener {
        void onSuccess();
        void onFailure(Exception error);
    }

    /** Callback fired when a query completes */
    public interface ResultCallback<T> {
        void onResult(T results);
    }

    /** Table columns that may be used to sort bundle queries */
    public enum SortOrder {
        TITLE("title"),
        DATE_ADDED("dateAdded"),
        LAST_OPENED("lastOpened");

        /** The order used when no preference is given */
        public static SortOrder DEFAULT_ORDER = SortOrder.TITLE;
        public final String key;

        /**
         * An enum constructor may not touch the enum's own non-constant static fields, so each
         * constant registers its key in the map of the nested KeyRegistry class instead.
         */
        SortOrder(String key) {
            this.key = key;
            KeyRegistry.getKeys().put(key, this);
        }

        /**
         * A null or unknown key gives DEFAULT_ORDER. For example, fromKey("lastOpened") gives
         * LAST_OPENED and fromKey("name") gives TITLE.
         */
        public static SortOrder fromKey(String key) {
            if (key == null) {
                return DEFAULT_ORDER;
            }
            SortOrder order = (SortOrder) KeyRegistry.getKeys().get(key);
            return order == null ? DEFAULT_ORDER : order;
        }

        public String getKey() { return key; }

        public static class KeyRegistry {

            /**
             * Filled as each SortOrder constant is constructed. getKeys returns it as a raw Map,
             * which is why fromKey casts the result.
             */
            public static final Map<String, SortOrder> keys = new HashMap<>();

            public static Map getKeys() {
                return keys;
            }
        }
    }

    /**
     * Runs one synchronous transaction that creates missing root nodes, checks and upgrades the
     * version and loads the download counter, then reads the nodes back into fields. Version
     * rules: a library with titles but no version aborts, a new one starts at MAX_VERSION,
     * anything below MIN_VERSION aborts, and anything between the two runs addIndexAssets and is
     * stamped MAX_VERSION. So a stored 2307 is upgraded to 2308, and 2305 fails.
     */
    public void initialize(UserProfile context) throws LibraryException {
        // Upper version the library would know how to use
        final int MAX_VERSION = 2308;
        // Lowest version we can still upgrade
        final int MIN_VERSION = 2306;
        // Set up and verify
        this.context = context;
        // This local shadows the db field, which is only assigned once all the lookups below have
        // succeeded.
        GraphDatabase db = context.getObjectGraph();
        services = Services.getInstance();
        // Registers bundleCache so the content store can act on it under the BUNDLE_HISTORY scope.
        services.getContentStore().register(ContentScope.BUNDLE_HISTORY, bundleCache);

        // runTransaction returns false when the task aborted, and the check below turns that into
        // a LibraryException.
        boolean updated = db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                // Make sure the library object exists
                NamedKey keyLibrary = lsn.createSymbol("library");
                GraphNode library = db.getRoot().getAs(keyLibrary, GraphNode.class);
                if (library == null) {
                    library = lsn.createObject();
                    db.getRoot().putByKey(lsn, keyLibrary, library);
                }
                // Get the version, which must exist
                NamedKey keyVersion = lsn.createSymbol("libraryVersion");
                Number version = library.getAs(keyVersion, Number.class);
                boolean hasVersion = (version != null);
                // Verify that we have a bundles object
                NamedKey keyBundles = lsn.createSymbol("titles");
                GraphNode bundles = library.getAs(keyBundles, GraphNode.class);
                if ((bundles != null) && !hasVersion) {
                    // We cannot be sure what version we had
                    throw new AbortTransactionException("Bad library version");
                }

                // A new library starts at the current version
                if (!hasVersion) {
                    version = MAX_VERSION;
                    library.putByKey(lsn, keyVersion, version);
                }
                // Set before the MIN_VERSION check, so an unsupported version still leaves
                // libraryVersion non-null, which selects the second failure message below.
                Library.this.libraryVersion = version;

                // Ensure existence of global dalnotix bundles object
                if (bundles == null) {
                    bundles = lsn.createObject();
                    library.putByKey(lsn, keyBundles, bundles);
                }

                // Ensure existence of bundle update list object
                NamedKey keyBundleUpdateList = lsn.createSymbol("bundleUpdateList");
                if (db.getRoot().getAs(keyBundleUpdateList, GraphNode.class) == null) {
                    GraphNode updateList = lsn.createObject();
                    db.getRoot().putByKey(lsn, keyBundleUpdateList, updateList);
                }

                // Ensure existence of the languages map
                NamedKey keyFilterLanguageSet = lsn.createSymbol("filterLanguageSet");
                if (db.getRoot().getAs(keyFilterLanguageSet, GraphNode.class) == null) {
                    GraphNode filterLanguageSet = lsn.createObject();
                    db.getRoot().putByKey(lsn, keyFilterLanguageSet, filterLanguageSet);
                }

                // Create the collections and language to collection maps
                if (Flavor.isPublicFlavor()) {
                    NamedKey keyCollectionSet = lsn.createSymbol("collections");
                    if (db.getRoot().getAs(keyCollectionSet, GraphNode.class) == null) {
                        GraphNode collectionSet = lsn.createObject();
                        db.getRoot().putByKey(lsn, keyCollectionSet, collectionSet);
                    }

                    NamedKey languageCollectionSet = lsn.createSymbol("languageToCollections");
                    if (db.getRoot().getAs(languageCollectionSet, GraphNode.class) == null) {
                        GraphNode collectionSet = lsn.createObject();
                        db.getRoot().putByKey(lsn, languageCollectionSet, collectionSet);
                    }
                }

                // Check for version upgrades
                if (version.intValue() < MIN_VERSION) {
                    throw new AbortTransactionException("Unsupported library version; must reinstall app");
                }
                // Add index assets to the bundles
                if (version.intValue() < MAX_VERSION) {
                    addIndexAssets(lsn, bundles, Library.this.context.getBundlesDir(), Library.this.context.getExternalBundlesDir());
                    // Set to the expected version
                    Integer upgradedVersion = MAX_VERSION;
                    Library.this.libraryVersion = upgradedVersion;
                    library.putByKey(lsn, keyVersion, upgradedVersion);
                }

                // Ensure the download counter has a value
                NamedKey keyCurrentDownloadOrder = lsn.createSymbol("client_library_currentDownloadOrder");
                // An absent counter starts at zero, so the first enqueueDownload hands out order
                // 1.
                Number current = library.getAs(keyCurrentDownloadOrder, Number.class);
                if (current == null) {
                    Library.this.downloadCounter = 0L;
                    library.putByKey(lsn, keyCurrentDownloadOrder, 0L);
                } else {
                    Library.this.downloadCounter = current.longValue();
                }

                // Intern the symbols that later lookups expect to exist
                lsn.createSymbol("client_library_downloadRequestOrder");
                lsn.createSymbol("client_library_hasSomePartsDownloaded");
                lsn.createSymbol("client_library_currentBundle");
                lsn.createSymbol("client_library_sortableTitle");
                lsn.createSymbol("client_library_lastReadTimestamp");
                lsn.createSymbol("client_library_isFavorited");
                lsn.createSymbol("trackName");
                lsn.createSymbol("commit");
            }
        });
        // A null version means the abort came before the version was read or set, as in the
        // bad-version case; a non-null one means it came later, as in the unsupported-version
        // check.
        if (!updated) {
            if (libraryVersion == null) {
                throw new LibraryException("Failed creating the library and bundles objects, or the library version is missing");
            }
            throw new LibraryException("Failed creating the library and bundles objects");
        }

        // Obtain the library object
        GraphNode library = db.getRoot().getAs(db.findSymbol("library"), GraphNode.class);
        if (library == null) {
            throw new LibraryException("Failed to obtain the library object");
        }

        // Obtain the bundles object
        GraphNode titlesObject = library.getAs(db.findSymbol("titles"), GraphNode.class);
        if (titlesObject == null) {
            throw new LibraryException("Failed to obtain the bundles object");
        }

        // Obtain the bundle update list object
        GraphNode updateListObject = db.getRoot().getAs(db.findSymbol("bundleUpdateList"), GraphNode.class);
        if (updateListObject == null) {
            throw new LibraryException("Failed to obtain the bundleUpdateList object");
        }

        // Obtain the language set
        GraphNode filterLanguageSetObject = db.getRoot().getAs(db.findSymbol("filterLanguageSet"), GraphNode.class);
        if (filterLanguageSetObject == null) {
            throw new LibraryException("Failed to obtain the filterLanguageSet object");
        }
        this.filterLanguageObject = filterLanguageSetObject;

        // Obtain the collection objects
        if (Flavor.isPublicFlavor()) {
            GraphNode collectionsObject = db.getRoot().getAs(db.findSymbol("collections"), GraphNode.class);
            if (collectionsObject == null) {
                throw new LibraryException("Failed to obtain the collections object");
            }

            GraphNode languageCollectionsObject = db.getRoot().getAs(db.findSymbol("languageToCollections"), GraphNode.class);
            if (languageCollectionsObject == null) {
                throw new LibraryException("Failed to obtain the languageCollectionsMap object");
            }
            this.collectionsObject = collectionsObject;
            this.languageCollectionsObject = languageCollectionsObject;
        }

        // Store
        this.updateListObject = updateListObject;
        this.titlesObject = titlesObject;
        this.libraryObject = library;
        this.db = db;
    }

    /**
     * initialize calls this inside its transaction during an upgrade. For each title key it
     * follows the title ID, then client_library_currentBundle, and skips titles with no current
     * bundle. A missing index asset is created with state 1000 when the bundle's files exist in
     * either the internal or the external bundles folder, and with 0 otherwise. An existing index
     * asset only gets the client_library_isIndex flag.
     */
    public final void addIndexAssets(final GraphDatabase.Editor lsn, GraphNode bundles, final File bundlesDir, final File externalBundlesDir) {
        // Iterate all bundles and ensure that they have an index asset
        QueryResult keys = bundles.keyList();
        int count = keys.size();
        for (int i = 0; i < count; ++i) {
            // Get the bundle
            String bundleId = keys.readString(i);
            ArgList path = new ArgList();
            path.addText(bundleId);
            path.addArg(lsn.createSymbol("client_library_currentBundle"));
            GraphNode bundle = bundles.getByPath(path, GraphNode.class);
            if (bundle == null) {
                // Nothing to do
                continue;
            }

            // Does it have an index asset?
            GraphNode indexAsset = bundle.getAs(lsn.createSymbol("client_library_indexAsset"), GraphNode.class);
            if (indexAsset == null) {
                // Determine the starting state
                boolean isDownloaded = BundleFiles.exists(bundlesDir, bundleId) || BundleFiles.exists(externalBundlesDir, bundleId);
                int state = isDownloaded ? 1000 : 0;

                // Create with those parameters
                GraphNode createIndex = createIndexAsset(bundleId, state, lsn);
                bundle.putByKey(lsn, lsn.createSymbol("client_library_indexAsset"), createIndex);
            } else {
                // Move the db to the new index asset model
                indexAsset.putByKey(lsn, lsn.createSymbol("client_library_isIndex"), Boolean.TRUE);
            }
        }
    }

    /**
     * Builds a detached node; the caller must store it, as addIndexAssets and bundleObjectOf do
     * under client_library_indexAsset. The bundleHistoryId ties the asset back to its title.
     */
    public final GraphNode createIndexAsset(final String bundleId, int state, final GraphDatabase.Editor lsn) {
        // Create the object
        GraphNode createIndex = lsn.createObject();
        createIndex.putByKey(lsn, lsn.createSymbol("client_library_downloadState"), state);
        createIndex.putByKey(lsn, lsn.createSymbol("client_library_bundleHistoryId"), bundleId);
        createIndex.putByKey(lsn, lsn.createSymbol("client_library_isIndex"), Boolean.TRUE);
        return createIndex;
    }

    /**
     * An absent order reads as 0, the same value that hasPendingDownload and isDownloading treat
     * as not queued, since they test for NE 0.
     */
    public long getDownloadRequestOrder(GraphNode downloadable) {
        Number requestOrder = downloadable.getAs(db.findSymbol("client_library_downloadRequestOrder"), Number.class);
        if (requestOrder == null) {
            return 0L;
        } else {
            return requestOrder.longValue();
        }
    }

    /** An entry of the bundle update list in the local DB */
    public static class BundleUpdateRequest {

        /**
         * These field names double as keys: fetchUpdateBatch sorts stored requests by
         * requestTimestamp and increments retryCount by those names, so renaming a field breaks
         * the queue.
         */
        public String bundleHistoryId;

        public String bundleId;

        /**
         * Chapter count that fetchUpdateBatch adds up to size each batch.
         */
        public int totalChapters;

        public long requestTimestamp;

        /**
         * Starts at the int default of 0 when updateTitles writes the request; a request that
         * reaches 3 is dropped.
         */
        public int retryCount;
    }

    /**
     * Fetches the next batch of results and passes them to the given callback. Batch size
     * is scaled based on the number of chapters in the batch.
     *
     * @param callback invoked with the batch, which may be empty
     */
    public void fetchDefaultUpdateBatch(ResultCallback<List<BundleUpdateRequest>> callback) {
        // Limits a batch to 1000 chapters; a single request larger than that is still returned on
        // its own.
        fetchUpdateBatch(1000, callback);
    }

    /**
     * Runs asynchronously and reports through the callback: onFinish passes the collected list,
     * and onError passes an empty one. Each selected request gets its retryCount raised and its
     * timestamp set to now, which puts it behind waiting requests in the next oldest-first scan. A
     * maxChapters of zero or less removes the chapter limit.
     */
    public void fetchUpdateBatch(final int maxChapters, final ResultCallback<List<BundleUpdateRequest>> callback) {
        db.submitTransaction(new GraphTask() {

            /** The bundles for this batch */
            public List<BundleUpdateRequest> bundles = new ArrayList<>();

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                // Find the next update requests, oldest first
                GraphQuery query = GraphQuery.selectOrderedByValue(updateListObject.selectRootValue(), lsn.createSymbol("requestTimestamp"), true);
                CursorRow view = new CursorRow(query);
                List<GraphNode> selectedBundles = new ArrayList<>();
                int totalChapters = 0;
                // -1 means no retry count has been fixed yet; the first request kept sets it.
                int livesRemaining = -1;
                int max = view.getCount();
                for (int i = 0; i < max; i++) {
                    GraphNode candidate = view.readValueAs(i, GraphNode.class);
                    if (candidate == null) {
                        continue;
                    }

                    // Limit the number of tries
                    BundleUpdateRequest requestSummary = candidate.toObject(BundleUpdateRequest.class);
                    // Requests already tried 3 times are removed from the update list for good and
                    // are not returned.
                    if (requestSummary.retryCount >= 3) {
                        updateListObject.removeByName(lsn, requestSummary.bundleHistoryId);
                        continue;
                    }

                    // We only fetch all objects with the same retry count, this keeps us doing
                    // a breadth-first scan of retry opportunities
                    if (livesRemaining == -1) {
                        livesRemaining = requestSummary.retryCount;
                    } else if (requestSummary.retryCount > livesRemaining) {
                        break;
                    }

                    // Keep a bundle if we would stay within our chapter limit after adding it to the batch,
                    // but always take at least one
                    int runningTotal = totalChapters + requestSummary.totalChapters;
                    // With maxChapters 1000 and requests of 600, 300 and 200 chapters: 600 is
                    // taken as the first request, 900 still fits, and 1100 does not, so the batch
                    // holds the first two. A first request of 1500 is still taken, because
                    // totalChapters is 0.
                    if (totalChapters > 0 && runningTotal > maxChapters && maxChapters > 0) {
                        break;
                    }

                    selectedBundles.add(candidate);
                    bundles.add(requestSummary);
                    totalChapters = runningTotal;
                }

                // Record the retry and when it was made
                for (GraphNode bundle : selectedBundles) {
                    Number numberRetries = bundle.getAs(lsn.createSymbol("retryCount"), Number.class);
                    // A missing retryCount counts as 0, so the first attempt stores 1.
                    int retries = (numberRetries == null ? 0 : numberRetries.intValue()) + 1;
                    bundle.putByKey(lsn, lsn.createSymbol("retryCount"), retries);
                    // Milliseconds since the epoch, the same unit updateTitles writes for
                    // requestTimestamp.
                    bundle.putByKey(lsn, lsn.createSymbol("requestTimestamp"), new Date().getTime());
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // An error still answers the callback with an empty list, so the caller gets a
                // reply on failure too.
                callback.onResult(Collections.<BundleUpdateRequest>emptyList());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onResult(bundles);
            }
        });
    }

    public void clearIndexId(String bundleHistoryId) {
        // Overwrites the index ID with a fixed string, synchronously, instead of removing the key
        // as clearIndexIds does.
        setIndexId(bundleHistoryId, "00000000000000000000000000000000", false);
    }

    /**
     * Follows the title ID, then the current bundle; a missing title or bundle, or a null indexId,
     * leaves the db unchanged. With async true the task is queued with submitTransaction and the
     * method returns at once; otherwise runTransaction runs it before returning.
     */
    public void setIndexId(final String bundleHistoryId, final String indexId, boolean async) {
        GraphTask op = new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                ArgList path = new ArgList();
                path.addText(bundleHistoryId);
                path.addArg(Library.this.db.findSymbol("client_library_currentBundle"));
                GraphNode bundle = titlesObject.getByPath(path, GraphNode.class);
                // A book without a key (its bundle part carries no userBundleKey) keeps none.
                if (bundle != null && indexId != null) {
                    bundle.putByKey(lsn, lsn.createSymbol("client_library_indexId"), indexId);
                }
            }
        };
        if (async) {
            db.submitTransaction(op);
        } else {
            db.runTransaction(op);
        }
    }

    /**
     * Writes onto the content update bundle instead of the current one; when the title has no
     * content update bundle, nothing changes. async works as it does in setIndexId.
     */
    public void setContentUpdateIndexId(final String bundleHistoryId, final String indexId, boolean async) {
        GraphTask op = new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                GraphNode contentUpdateBundle = getContentUpdateBundleObject(bundleHistoryId);
                if (contentUpdateBundle != null) {
                    contentUpdateBundle.putByKey(lsn, lsn.createSymbol("client_library_indexId"), indexId);
                }
            }
        };
        if (async) {
            db.submitTransaction(op);
        } else {
            db.runTransaction(op);
        }
    }

    /**
     * Saves the maps built up by updateTitles, asynchronously. Each collection's title IDs go
     * under client_library_collectionToTitles on its existing record in collectionsObject. Each
     * language's collection IDs become an array stored directly in languageCollectionsObject. The
     * completion callback runs from onFinish and may be null.
     */
    public void saveCollections(final LibraryManager.UpdateCallback completion) {
        db.submitTransaction(new GraphTask() {

            @Override
            public void onFinish() {
                super.onFinish();
                if (completion != null) {
                    completion.onDone();
                }
            }

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                // writeSetMap must run before removeStaleKeys for each pair, because
                // removeStaleKeys clears the map it checks against.
                writeSetMap(lsn, collectionsObject, collectionToTitles, "client_library_collectionToTitles");
                // Any collection record whose ID has no entry in collectionToTitles is deleted, so
                // collections that no title has listed since the last save disappear.
                removeStaleKeys(lsn, collectionsObject, collectionToTitles);
                writeSetMap(lsn, languageCollectionsObject, languageToCollections, null);
                removeStaleKeys(lsn, languageCollectionsObject, languageToCollections);
            }
        });
    }

    /**
     * Synchronous. An existing record under the collection's s9id is updated in place; otherwise a
     * new node is made, and either way it is stored under that s9id. localizedNames is kept out of
     * writeObject and rebuilt as a fresh map each time, so names missing from the new result are
     * gone afterwards.
     */
    public void saveCollectionResults(final Collection<CollectionResult> collections) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                for (CollectionResult collection : collections) {
                    GraphNode collectionObj = collectionsObject.getAsByName(collection.s9id, GraphNode.class);
                    if (collectionObj == null) {
                        collectionObj = lsn.createObject();
                    }
                    collectionObj.writeObject(lsn, collection, excludedKeys);

                    // Create an object for the localized names
                    GraphNode localizedNamesObj = lsn.createObject();
                    Map<String, String> localizedNames = collection.localizedNames;
                    // A null or empty map still gets an empty localizedNames node, which
                    // toCollectionResult can call toMap on.
                    if (localizedNames != null && localizedNames.size() > 0) {
                        for (Map.Entry<String, String> entry : collection.localizedNames.entrySet()) {
                            localizedNamesObj.putByName(lsn, entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                    collectionObj.putByKey(lsn, lsn.createSymbol("localizedNames"), localizedNamesObj);
                    collectionsObject.putByName(lsn, collection.s9id, collectionObj);
                }
            }
        });
    }

    /**
     * Asynchronous; the listener may be null, and it hears onFailure from onError and onSuccess
     * from onFinish. Each bundle is ignored unless its s9id equals the title's latestBundleId, so
     * a bundle older than the title's latest is discarded. A title with no current bundle takes
     * the new one and gets a sortable title and lastReadTimestamp. Otherwise the new bundle
     * replaces the current one only when no parts are downloaded and the s9id changed.
     */
    public void saveBundles(final Collection<Bundle> bundles, final Library.UpdateListener listener) {
        db.submitTransaction(new GraphTask() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                for (Bundle bundle : bundles) {
                    String bundleHistoryId = bundle.bundleHistoryId;

                    // Remove from the update list
                    updateListObject.removeByName(lsn, bundleHistoryId);

                    // Check for whether the bundle is the latest one
                    GraphNode bundlesObj = titlesObject.getAsByName(bundleHistoryId, GraphNode.class);
                    // bundlesObj is the title node under titlesObject; updateTitles writes
                    // latestBundleId there from the Title record.
                    String latestBundleId = bundlesObj.getAs(lsn.createSymbol("latestBundleId"), String.class);
                    if (latestBundleId == null || !latestBundleId.equals(bundle.s9id)) {
                        // This is an older one that we should not be adding
                        continue;
                    }

                    // Create the bundle object
                    GraphNode bundleObj = bundleObjectOf(bundle, lsn);

                    // Should we replace the current bundle?
                    boolean replaceBundle = false;
                    boolean updateImportantMetaData = true;
                    NamedKey keyCurrentBundle = lsn.createSymbol("client_library_currentBundle");
                    GraphNode currentBundleObj = bundlesObj.getAs(keyCurrentBundle, GraphNode.class);
                    if (currentBundleObj == null) {
                        // Adding
                        replaceBundle = true;
                    } else {
                        // An existing title keeps its sortable title and lastReadTimestamp.
                        updateImportantMetaData = false;
                        // Replace only if nothing is downloaded and the new bundle ID differs from the current one
                        Boolean hasParts = bundlesObj.getAs(Library.this.db.findSymbol("client_library_hasSomePartsDownloaded"), Boolean.class);
                        // Downloaded parts keep the current bundle in place, so a title with parts
                        // on disk is never switched to the new bundle here.
                        if (hasParts == null || !hasParts.booleanValue()) {
                            String newerBundleId = bundleObj.getAs(Library.this.db.findSymbol("s9id"), String.class);
                            String currentBundleId = currentBundleObj.getAs(Library.this.db.findSymbol("s9id"), String.class);
                            if (!currentBundleId.equals(newerBundleId)) {
                                replaceBundle = true;
                            }
                        }
                    }

                    if (replaceBundle) {
                        bundlesObj.putByKey(lsn, keyCurrentBundle, bundleObj);
                    }

                    // For a newly added title, set the sortableTitle and lastReadTimestamp
                    if (updateImportantMetaData) {
                        String sortableTitle = TextUtil.toSortable(bundle.title);
                        bundlesObj.putByKey(lsn, lsn.createSymbol("client_library_sortableTitle"), sortableTitle);
                        Number dateAdded = bundlesObj.getAs(lsn.createSymbol("purchaseDate"), Number.class);
                        // lastReadTimestamp starts as the purchase date, so under LAST_OPENED an
                        // unopened title sorts by when it was added.
                        bundlesObj.putByKey(lsn, lsn.createSymbol("client_library_lastReadTimestamp"), dateAdded);
                    }

                    // With collections turned on, restore the download state from disk
                    if (Flavor.isPublicFlavor()) {
                        // Runs for every bundle that passed the latest check, whether it replaced
                        // the current one or not.
                        refreshDownloadedBundle(bundlesObj);
                    }
                }
                lsn.collectAll();
            }
        });
    }

    /**
     * Rebuilds download state from files for one title node. It needs both <bundlesDir>/<s9id> and
     * its assets subfolder; if either is missing, nothing changes. Only the internal bundles
     * folder is checked, whereas addIndexAssets also tries the external one. It then sets the
     * global asset to 1000, sets hasSomePartsDownloaded, copies the SD-card preference, drops
     * cached data for the bundle, and sets each flattened chapter whose chapterId folder exists to
     * 1000.
     */
    public final void refreshDownloadedBundle(GraphNode bundle) {
        // Both services are fetched on first use and then kept; the null checks further down cover
        // a service that returned null.
        if (contentStore == null) {
            contentStore = services.getContentStore();
        }
        if (assetCache == null) {
            assetCache = services.getAssetCache();
        }
        String bundleHistoryId = bundle.getAs(db.findSymbol("s9id"), String.class);
        String bundlePath = context.getBundlesDir().getAbsolutePath() + File.separator + bundleHistoryId;
        File bundleDir = new File(bundlePath);
        if (!bundleDir.exists()) {
            return;
        }
        File bundleAssetsDir = new File(bundleDir, ASSETS_DIR);
        if (!bundleAssetsDir.exists()) {
            return;
        }

        // reset download info for titles and chapters
        setDownloadState(getGlobalAsset(bundleHistoryId), 1000);
        setHasSomePartsDownloaded(bundle, true);
        setStoreOnSdCard(bundle, context.getPreferences().getStoreBooksOnSdCard());

        if (contentStore != null) {
            contentStore.invalidate(bundleHistoryId, ContentScope.BUNDLE_HISTORY);
        }
        if (assetCache != null) {
            assetCache.evict(bundleHistoryId);
        }

        // reset download info on all the individual chapters
        ParamBinder chapters = getFlattenedChapters(bundleHistoryId);
        // Chapters with no chapterId or no folder keep the state they had; bundleObjectOf set that
        // state to 0.
        for (int i = 0; i < chapters.getIndex(); i++) {
            GraphNode chapter = chapters.getValueAs(i, GraphNode.class);
            String chapterId = chapter.getAs(db.findSymbol("chapterId"), String.class);
            if (chapterId == null) {
                continue;
            }
            File chapterDir = new File(bundlePath, chapterId);
            if (chapterDir.exists()) {
                setDownloadState(chapter, 1000);
            }
        }
    }

    /************************** Collections methods ***********************/

    public List<CollectionResult> getCollections(Set<String> languages, boolean downloadedOnly, boolean favoritesOnly) {
        // An empty set, or one that contains ALL_FILTER, lists every collection; otherwise only
        // collections mapped from the given languages are listed.
        if (languages.isEmpty() || languages.contains(ALL_FILTER)) {
            return getAllCollections(downloadedOnly, favoritesOnly);
        } else {
            return getCollectionsForLanguages(languages, downloadedOnly, favoritesOnly);
        }
    }

    /**
     * Takes every key of collectionsObject and passes null for languages, so the downloadedOnly
     * filter spans all languages.
     */
    public final List<CollectionResult> getAllCollections(boolean downloadedOnly, boolean favoritesOnly) {
        List<String> allCollectionIds = new ArrayList<>();
        QueryResult ids = collectionsObject.keyList();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.readString(i);
            allCollectionIds.add(id);
        }
        return buildCollectionResults(allCollectionIds, null, downloadedOnly, favoritesOnly);
    }

    /**
     * Unions the collection IDs that saveCollections stored per language. The HashSet drops
     * collections shared by two languages, and the order of the result is not fixed.
     */
    public final List<CollectionResult> getCollectionsForLanguages(Set<String> languages, boolean downloadedOnly, boolean favoritesOnly) {
        Set<String> languageCollectionIds = new HashSet<>();
        GraphNode filterMap;
        ParamBinder languageCollections;
        for (String language : languages) {
            filterMap = languageCollectionsObject.getAsByName(language, GraphNode.class);
            if (filterMap != null) {
                languageCollections = filterMap.newArrayBuilder();
                for (int i = 0; i < languageCollections.getIndex(); i++) {
                    languageCollectionIds.add(languageCollections.getValueAs(i, String.class));
                }
            }
        }

        // now get all the CollectionResult objects for these collection IDs
        return buildCollectionResults(languageCollectionIds, languages, downloadedOnly, favoritesOnly);
    }

    /**
     * The filter set is computed once: downloaded titles (narrowed by languages and favorites)
     * when downloadedOnly is set, otherwise favorite titles when favoritesOnly is set. A
     * collection is kept if any of its title IDs is in that set; with no filter, it is kept if it
     * exists and has a title list. Example: with downloadedOnly and downloaded titles {t1}, a
     * collection with [t3, t1] is kept and one with [t2] is dropped.
     */
    public final List<CollectionResult> buildCollectionResults(Collection<String> collectionIds, Set<String> languages, boolean downloadedOnly, boolean favoritesOnly) {
        Set<String> filteredTitlesIds = new HashSet<>();
        if (downloadedOnly) {
            filteredTitlesIds.addAll(getDownloadedTitleIds(languages, favoritesOnly));
        } else if (favoritesOnly) {
            filteredTitlesIds.addAll(getFilteredTitleIds(favoritesOnly));
        }

        List<CollectionResult> results = new ArrayList<>();

        for (String collectionId : collectionIds) {
            GraphNode collection = collectionsObject.getAsByName(collectionId, GraphNode.class);
            if (collection == null) {
                continue;
            }
            GraphNode titlesForCollection = collection.getAs(db.findSymbol("client_library_collectionToTitles"), GraphNode.class);
            if (titlesForCollection == null) {
                // Collections saved by saveCollectionResults but never given titles by
                // saveCollections are skipped, even with no filter.
                continue;
            }
            if (downloadedOnly || favoritesOnly) {
                ParamBinder titleIds = titlesForCollection.newArrayBuilder();
                for (int i = 0; i < titleIds.getIndex(); i++) {
                    String titleId = titleIds.getValueAs(i, String.class);
                    if (filteredTitlesIds.contains(titleId)) {
                        results.add(toCollectionResult(collection));
                        // One match is enough; the break stops the collection from being added
                        // twice.
                        break;
                    }
                }
            } else {
                results.add(toCollectionResult(collection));
            }
        }

        return results;
    }

    /**
     * Null input gives null. localizedNames is read from its own node, because
     * saveCollectionResults kept it out of writeObject.
     */
    public final CollectionResult toCollectionResult(GraphNode g) {
        if (g == null) {
            return null;
        }
        CollectionResult collection = g.toObject(CollectionResult.class);
        GraphNode localizedNames = g.getAs(db.findSymbol("localizedNames"), GraphNode.class);
        collection.localizedNames = (Map) localizedNames.toMap();
        return collection;
    }

    public CollectionResult getCollection(String collectionId) {
        // Null or empty IDs return before the lookup.
        if (TextUtils.isEmpty(collectionId)) {
            return null;
        }
        GraphNode collection = collectionsObject.getAsByName(collectionId, GraphNode.class);

        return toCollectionResult(collection);
    }

    /**
     * For each entry with a non-empty set, builds a new array node of the set's strings. With a
     * key name, the array is stored under that key on the record already in map under the entry's
     * ID; with null, the array itself is stored in map under the ID. Entries with empty sets are
     * not written, yet removeStaleKeys keeps their old records, because the key is still in the
     * map.
     */
    public final void writeSetMap(GraphDatabase.Editor lsn, GraphNode map, Map<String, Set<String>> localMap, String collectionsBundlesName) {
        for (Map.Entry<String, Set<String>> entry : localMap.entrySet()) {
            String collectionId = entry.getKey();
            GraphNode titleIdsObj = lsn.createObject();
            ParamBinder titleIds = titleIdsObj.newArrayBuilder();
            Set<String> value = entry.getValue();
            if (!value.isEmpty()) {
                for (String titleId : value) {
                    titleIds.bind(lsn, titleId);
                }
                if (collectionsBundlesName != null) {
                    GraphNode collectionRecord = map.getAsByName(collectionId, GraphNode.class);
                    collectionRecord.putByKey(lsn, lsn.createSymbol(collectionsBundlesName), titleIdsObj);
                } else {
                    map.putByName(lsn, collectionId, titleIdsObj);
                }
            }
        }
    }

    /**
     * Deletes every child of collectionsObj whose name is not in the map, then clears the map.
     * Example: stored keys {a, b, c} and map keys {a, c} remove b. Because of the clear, the next
     * save sees only entries added after this one.
     */
    public void removeStaleKeys(GraphDatabase.Editor lsn, GraphNode collectionsObj, Map<String, Set<String>> map) {
        QueryResult keys = collectionsObj.keyList();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.readString(i);
            if (!map.containsKey(key)) {
                collectionsObj.removeByName(lsn, key);
            }
        }
        map.clear();
    }


    //**************** Modifiers ******************//

    public void setDownloadState(final GraphNode downloadable, final int state) {
        // Synchronous, one transaction per call. A null target is logged with a stack trace and
        // skipped rather than failing the caller.
        if (downloadable == null) {
            Log.w(TAG, "downloadable is null",  new Exception());
            return;
        }

        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                NamedKey keyDownloadState = lsn.createSymbol("client_library_downloadState");
                downloadable.putByKey(lsn, keyDownloadState, state);

                // A state of 1000 or more clears the three request fields that enqueueDownload
                // sets, which takes the object out of the download queue.
                if (state >= 1000) {
                    downloadable.removeKey(lsn, lsn.createSymbol("client_library_downloadRequestOrder"));

                    downloadable.removeKey(lsn, lsn.createSymbol("client_library_downloadType"));

                    downloadable.removeKey(lsn, lsn.createSymbol("client_library_triggeredByAutoDownload"));
                }
            }
        });
    }

    /**
     * Resets the download state of all owned chapters and assets whose state matches the operator and value
     * @param bundleHistoryId - The bundleHistoryId you're looking for
     * @param op - The Operator you want to use
     * @param compare - The state you want to compare with
     * @param sync - Whether to run the update synchronously
     */
    public void resetDownloadStateIf(final String bundleHistoryId, final GraphNode.Operator op, final int compare, boolean sync) {
        // With no current bundle or no owned chapters, the filter is null and nothing is reset,
        // not even the global and index assets.
        final GraphQuery chapterQuery = buildChapterStateFilter(bundleHistoryId, op, compare);
        if (chapterQuery == null) {
            return;
        }

        GraphTask update = new GraphTask() {

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                // Reset all chapters
                lsn.putEdgesFromQuery(chapterQuery, lsn.createSymbol("client_library_downloadState"), 0);
                // These bulk edits through the query set state 0 and strip the request fields on
                // every matching chapter, undoing what enqueueDownload adds.
                lsn.deleteReferencesFrom(chapterQuery, lsn.createSymbol("client_library_downloadRequestOrder"));
                lsn.deleteReferencesFrom(chapterQuery, lsn.createSymbol("client_library_downloadType"));
                lsn.deleteReferencesFrom(chapterQuery, lsn.createSymbol("client_library_triggeredByAutoDownload"));

                // Reset the global asset
                GraphNode globalAsset = getGlobalAsset(bundleHistoryId);
                // The global and index assets are not part of the chapter query, so each is tested
                // separately with the same operator.
                if (matches(globalAsset, op, compare)) {
                    setDownloadState(globalAsset, 0);
                }

                // Reset the index asset
                GraphNode indexAsset = getIndexAsset(bundleHistoryId);
                if (matches(indexAsset, op, compare)) {
                    setDownloadState(indexAsset, 0);
                }
            }

            // Applies op with the stored state on the left, and an absent state reads as 0. With
            // LT and 1000, a state of 500 matches and 1000 does not. Operators other than these
            // six match nothing.
            public final boolean matches(GraphNode downloadable, GraphNode.Operator op, int compare) {
                int downloadState = getDownloadState(downloadable);
                switch (op) {
                    case EQ:
                        return downloadState == compare;
                    case NE:
                        return downloadState != compare;
                    case LT:
                        return downloadState < compare;
                    case LE:
                        return downloadState <= compare;
                    case GT:
                        return downloadState > compare;
                    case GE:
                        return downloadState >= compare;
                    default:
                        return false;
                }
            }
        };
        // With sync true the task runs before this returns; otherwise it is queued.
        if (sync) {
            db.runTransaction(update);
        } else {
            db.submitTransaction(update);
        }
    }

    /**
     * True when more owned chapters of the current bundle are below state 1000 than chapters of
     * that bundle carry a request order, with deleted entries left out; the db compares the two
     * counts. Example: 5 incomplete and 3 queued gives true, while 3 and 3 gives false. A missing
     * title, owned-chapter map or chapter map gives false.
     */
    public boolean hasPendingDownload(String bundleHistoryId) {
        GraphNode bundle = titlesObject.getAsByName(bundleHistoryId, GraphNode.class);
        if (bundle == null) {
            return false;
        }
        GraphNode ownedChapters = bundle.getAs(db.findSymbol("client_library_ownedChapterIds"), GraphNode.class);
        if (ownedChapters == null) {
            return false;
        }
        ArgList path = new ArgList();
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        GraphNode currentRevision = bundle.getByPath(path, GraphNode.class);
        if (currentRevision == null) {
            return false;
        }

        // Owned chapters that are not yet complete
        GraphQuery downloadingChapterQuery = GraphQuery.intersect(ownedChapters.selectStringKeys(), currentRevision.stringKeyPredicate(db.findSymbol("client_library_downloadState"), GraphNode.Operator.LT, 1000));
        // Chapters that are in the download queue
        GraphQuery chaptersInDownloadRequest = currentRevision.stringKeyPredicate(db.findSymbol("client_library_downloadRequestOrder"), GraphNode.Operator.NE, 0);
        return db.readBoolean(GraphQuery.combineWith(GraphQuery.count(GraphQuery.withoutDeleted(downloadingChapterQuery)), GraphNode.Operator.GT, GraphQuery.count(GraphQuery.withoutDeleted(chaptersInDownloadRequest))));
    }

    /**
     * True as soon as any chapter of the current bundle has a state above 0, including one at
     * 1000. Only if none does, it is true when any chapter carries a request order. Unlike
     * hasPendingDownload, it does not check ownership.
     */
    public boolean isDownloading(String bundleHistoryId) {
        GraphNode bundle = titlesObject.getAsByName(bundleHistoryId, GraphNode.class);
        if (bundle == null) {
            return false;
        }
        ArgList path = new ArgList();
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        GraphNode currentRevision = bundle.getByPath(path, GraphNode.class);
        if (currentRevision == null) {
            return false;
        }
        // Chapters with any download state set
        GraphQuery downloadingChapterQuery = currentRevision.stringKeyPredicate(db.findSymbol("client_library_downloadState"), GraphNode.Operator.GT, 0);
        if (db.readLong(GraphQuery.count(GraphQuery.withoutDeleted(downloadingChapterQuery))) > 0L) {
            return true;
        } else {
            // Check to see if any of the chapters are in the download queue
            GraphQuery chaptersInDownloadRequest = currentRevision.stringKeyPredicate(db.findSymbol("client_library_downloadRequestOrder"), GraphNode.Operator.NE, 0);
            return db.readLong(GraphQuery.count(GraphQuery.withoutDeleted(chaptersInDownloadRequest))) > 0L;
        }
    }

    public void markDownloadsComplete(String bundleHistoryId) {
        resetDownloadStateIf(bundleHistoryId, GraphNode.Operator.LE, 1000, true);
    }

    public void setSortableTitle(final GraphNode bundle, final String sortableTitle) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                NamedKey keySortableTitle = lsn.createSymbol("client_library_sortableTitle");

                bundle.putByKey(lsn, keySortableTitle, sortableTitle);
            }
        });
    }

    /**
     * Synchronous. isPartiallyDownloaded, hasSomePartsDownloaded, loadBundleManifest and the
     * download filters in queryTitles and getDownloadedTitleIds all read this flag.
     */
    public void setHasSomePartsDownloaded(final GraphNode bundle, final boolean hasParts) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                NamedKey keyPartsDownloaded = lsn.createSymbol("client_library_hasSomePartsDownloaded");

                bundle.putByKey(lsn, keyPartsDownloaded, hasParts);
            }
        });
    }

    /**
     * Queued asynchronously, and a missing title is ignored. A location is only stored when it has
     * an exhibitId; otherwise the stored one is removed. getLastReadLocation likewise ignores
     * locations without one.
     */
    public void setLastReadLocation(final String bundleId, final ReadLocation lastReadLocation) {
        db.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                GraphNode currentBundle = getTitleObject(bundleId);
                if (currentBundle == null) {
                    return;
                }
                if (lastReadLocation != null && lastReadLocation.exhibitId != null) {
                    GraphNode userDataObject = lsn.createObject();
                    userDataObject.writeObject(lsn, lastReadLocation, null);
                    currentBundle.putByKey(lsn, lsn.createSymbol("client_library_lastReadLocation"), userDataObject);
                } else {
                    // No current location
                    currentBundle.removeKey(lsn, lsn.createSymbol("client_library_lastReadLocation"));
                }
                lsn.collectAll();
            }
        });
    }

    /**
     * Synchronous; isFavorited and the favoritesOnly filters read this flag.
     */
    public void setFavorited(final GraphNode bundle, final boolean isFavorited) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                NamedKey keyIsFavorited = lsn.createSymbol("client_library_isFavorited");

                bundle.putByKey(lsn, keyIsFavorited, isFavorited);
            }
        });
    }

    /**
     * The language count is lowered before the node is removed, because decrementLanguageCount
     * reads the language from that node.
     */
    public void removeTitle(final String bundleHistoryId) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                decrementLanguageCount(lsn, titlesObject.getAsByName(bundleHistoryId, GraphNode.class));
                titlesObject.removeByName(lsn, bundleHistoryId);
                lsn.collectAll();
            }
        });
    }


    //*****************Lookups********************//

    public int getSearchCount() {
        // Set by each queryTitles call, so it reflects the most recent one.
        return searchCount;
    }

    /** Returns the count of titles after applying the user's title query and language
     * but before applying any other controls based on download or favorite status. */
    public int getFilteredCount() {
        return filteredCount;
    }

    /**
     * Returns the IDs of titles with downloaded parts, optionally filtered by language and favorite status
     * @return the matching title IDs, or {@code null} if unable to check
     */
    public List<String> getDownloadedTitleIds(Set<String> languages,
            boolean favoritesOnly) {
        // Titles are matched by their hasSomePartsDownloaded flag, then narrowed by language with
        // matchAnyValue and by favorites with selectWithout, the same helpers queryTitles uses.
        GraphQuery hasPartsQuery = titlesObject.keyPredicate(db.findSymbol("client_library_hasSomePartsDownloaded"), GraphNode.Operator.EQ,
                Boolean.TRUE);

        if (hasPartsQuery == null) {
            return null;
        }

        // optionally filter by language and favorite status
        if (languages != null) {
            hasPartsQuery = GraphQuery.matchAnyValue(hasPartsQuery, db.findSymbol("language"), GraphNode.Operator.EQ, languages);
        }
        if (favoritesOnly) {
            hasPartsQuery = GraphQuery.selectWithout(hasPartsQuery, db.findSymbol("client_library_isFavorited"), favoritesOnly);
        }

        CursorRow filter = new CursorRow(hasPartsQuery);
        List<String> titleIds = new ArrayList<>();
        for (int i = 0; i < filter.getCount(); i++) {
            GraphNode bundle = filter.readValueAs(i, GraphNode.class);
            String titleId = bundle.getAs(db.findSymbol("s9id"), String.class);
            titleIds.add(titleId);
        }
        return titleIds;
    }

    /** Returns the IDs of all titles */
    public List<String> getAllTitleIds() {
        List<String> allTitleIds = new ArrayList<>();
        // queryTitles returns null before updateTitles has run, and then the list stays empty; a
        // null downloadedOnly means no download filter.
        CursorRow all = queryTitles(SortOrder.TITLE, null, null, null, null, false);

        if (all != null) {
            for (int i = 0; i < all.getCount(); i++) {
                GraphNode bundle = all.readValueAs(i, GraphNode.class);
                String titleId = bundle.getAs(db.findSymbol("s9id"), String.class);
                allTitleIds.add(titleId);
            }
        }
        return allTitleIds;
    }

    /** Returns the IDs of titles, optionally restricted to favorites. */
    public List<String> getFilteredTitleIds(boolean favoritesOnly) {
        // Like getAllTitleIds, but favoritesOnly is passed on to the favorite filter in
        // queryTitles.
        CursorRow titlesView = queryTitles(SortOrder.TITLE, null, null, null, null, favoritesOnly);
        List<String> titleIds = new ArrayList<>();
        if (titlesView != null) {
            for (int i = 0; i < titlesView.getCount(); i++) {
                titleIds.add(titlesView.readValueAs(i, GraphNode.class).getAs(db.findSymbol("s9id"), String.class));
            }
        }
        return titleIds;
    }

    public GraphNode getTitleObject(String id) {
        return titlesObject.getAsByName(id, GraphNode.class);
    }

    /**
     * Ownership is the map that updateTitles writes from chapter ID to TRUE; a title or chapter
     * not in it counts as not owned.
     */
    public boolean isChapterOwned(String titleId, String chapterId) {
        ArgList path = new ArgList();
        path.addText(titleId);
        path.addArg(db.findSymbol("client_library_ownedChapterIds"));
        path.addText(chapterId);
        Boolean isOwned = titlesObject.getByPath(path, Boolean.class);
        if (isOwned == null) {
            return false;
        }
        return isOwned;
    }

    public Bundle.Chapter toChapter(GraphNode chapter) {
        return chapter.toObject(Bundle.Chapter.class);
    }

    /**
     * Returns the current bundle, taking the title details from the downloaded manifest
     * when its revision differs from the one in the db.
     * @param bundleId - The ID of the book we want
     * @return the current bundle of the book
     */
    public Bundle getCurrentBundleSynced(final String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        GraphNode bundleGraph = titlesObject.getByPath(path, GraphNode.class);
        if (bundleGraph == null) {
            return null;
        }
        Bundle bundle = bundleGraph.toObject(Bundle.class);
        Bundle bundleManifest = loadBundleManifest(bundleId);
        // The manifest is only loaded when the title has downloaded parts. When its revision
        // differs, six display fields come from the manifest and the rest from the db. Example: db
        // revision 3 and manifest revision 4 give a bundle with the manifest's title and author
        // and revision 4.
        if (bundleManifest != null && bundle.revision != bundleManifest.revision) {
            bundle.bundleHistoryId = bundleManifest.bundleHistoryId;
            bundle.title = bundleManifest.title;
            bundle.revision = bundleManifest.revision;
            bundle.author = bundleManifest.author;
            bundle.thumbnailId = bundleManifest.thumbnailId;
            bundle.trackBuildNumber = bundleManifest.trackBuildNumber;
        }
        return bundle;
    }

    public Bundle getCurrentBundle(GraphNode title) {
        GraphNode currentBundle = title.getAs(db.findSymbol("client_library_currentBundle"), GraphNode.class);
        if (currentBundle == null) {
            return null;
        }
        return currentBundle.toObject(Bundle.class);
    }

    public GraphNode getCurrentBundleObject(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        return titlesObject.getByPath(path, GraphNode.class);
    }

    /**
     * The same query as getDownloadedTitleIds without the language and favorite filters; it
     * returns null if the query cannot be built.
     */
    public List<String> getPartiallyDownloadedTitleIds() {
        GraphQuery hasPartsQuery = titlesObject.keyPredicate(db.findSymbol("client_library_hasSomePartsDownloaded"), GraphNode.Operator.EQ,
                Boolean.TRUE);

        if (hasPartsQuery == null) {
            return null;
        }

        List<String> titleIds = new ArrayList<>();
        CursorRow filter = new CursorRow(hasPartsQuery);
        for (int i = 0; i < filter.getCount(); i++) {
            GraphNode bundle = filter.readValueAs(i, GraphNode.class);
            String titleId = bundle.getAs(db.findSymbol("s9id"), String.class);
            titleIds.add(titleId);
        }
        return titleIds;
    }

    /**
     * Returns the current revision ID that we're showing for the given bundle
     *
     * @param bundleId to check
     * @return the s9id of the revision
     */
    public String getBundleId(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("s9id"));
        return titlesObject.getByPath(path, String.class);
    }

    public String getIndexId(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        GraphNode currentBundle = titlesObject.getByPath(path, GraphNode.class);
        if (currentBundle == null) {
            return null;
        }
        // Written by setIndexId and setContentUpdateIndexId's counterpart on the current bundle;
        // null when there is no current bundle or no index ID.
        return currentBundle.getAs(db.findSymbol("client_library_indexId"), String.class);
    }

    /**
     * Walks the title, its current bundle, the chapter map by chapterId, and then bundlePartId;
     * any missing step gives null.
     */
    public String getBundlePartId(String bundleId, String chapterId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        path.addText(chapterId);
        path.addArg(db.findSymbol("bundlePartId"));
        return titlesObject.getByPath(path, String.class);
    }

    /**
     * Falls back to revision 1 when no manifest is available, which also happens when the title
     * has no downloaded parts.
     */
    public int getBundleRevision(String bundleHistoryId) {
        // Load the current bundle revision from file
        Bundle bundleManifest = loadBundleManifest(bundleHistoryId);
        if (bundleManifest != null) {
            return bundleManifest.revision;
        } else {
            return 1;
        }
    }

    /**
     * A title has a content update when a client_library_contentUpdateBundle node is stored on it;
     * setContentUpdate writes and removes that node.
     */
    public boolean hasContentUpdateObject(GraphNode bundle) {
        GraphNode preview = bundle.getAs(db.findSymbol("client_library_contentUpdateBundle"), GraphNode.class);
        return (preview != null);
    }

    public boolean hasContentUpdate(String bundleHistoryId) {
        return hasContentUpdateObject(getTitleObject(bundleHistoryId));
    }

    /**
     * Synchronous. A null bundle removes the content update node and a null list removes the part
     * list. Otherwise bundleObjectOf builds a full bundle node, with fresh global and index assets
     * at state 0, and the parts are stored as a list. The title is looked up before the
     * transaction starts.
     */
    public void setContentUpdate(String bundleHistoryId, final Bundle bundle, final List<BundlePart> updatedParts) {
        final GraphNode titleObject = getTitleObject(bundleHistoryId);
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                if (bundle == null) {
                    titleObject.removeKey(lsn, lsn.createSymbol("client_library_contentUpdateBundle"));
                } else {
                    GraphNode bundleObject = bundleObjectOf(bundle, lsn);
                    titleObject.putByKey(lsn, lsn.createSymbol("client_library_contentUpdateBundle"), bundleObject);
                }
                if (updatedParts == null) {
                    titleObject.removeKey(lsn, lsn.createSymbol("client_library_contentUpdateBundlePartList"));
                } else {
                    titleObject.putList(lsn, "client_library_contentUpdateBundlePartList", new ArrayList<>(updatedParts));
                }
                lsn.sweep();
            }
        });
    }

    /**
     * Removes client_library_indexId from the objects the query finds, in one synchronous
     * transaction; a null query means there is nothing to clear.
     */
    public void clearIndexIds() {
        final GraphQuery withIndex = db.createQuery(db.findSymbol("client_library_indexId"), 0, false, false, false, -1);
        if (withIndex == null) {
            return;
        }
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                lsn.deleteReferencesFrom(withIndex, lsn.createSymbol("client_library_indexId"));
            }
        });
    }

    /**
     * Both asset lookups hang off the current bundle, so switching the current bundle changes
     * which assets are read.
     */
    public GraphNode getIndexAsset(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addText(bundleHistoryId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_indexAsset"));
        return titlesObject.getByPath(path, GraphNode.class);
    }

    public GraphNode getGlobalAsset(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addText(bundleHistoryId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_globalAsset"));
        return titlesObject.getByPath(path, GraphNode.class);
    }

    public boolean hasGlobalAsset(String bundleHistoryId) {
        return getGlobalAsset(bundleHistoryId) != null;
    }

    /**
     * A missing state reads as 0, the same value that bundleObjectOf and the resets write.
     */
    public int getDownloadState(GraphNode downloadableObj) {
        Number state = downloadableObj.getAs(db.findSymbol("client_library_downloadState"), Number.class);
        if (state == null) {
            return 0;
        } else {
            return state.intValue();
        }
    }

    /**
     * The counter is advanced in memory before the transaction, then written to both the library
     * node and the object. Example: with downloadCounter at 41, the object gets order 42, and
     * initialize later reloads 42. setDownloadState at 1000 or more, resetDownloadStateIf and
     * clearDownloadRequest remove the order again.
     */
    public void enqueueDownload(final GraphNode downloadable, final int downloadType, final boolean triggeredByAutoDownload) {
        final long order = ++downloadCounter;
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                // Update the counter
                libraryObject.putByKey(lsn, Library.this.db.findSymbol("client_library_currentDownloadOrder"), order);
                // Update the object
                downloadable.putByKey(lsn, lsn.createSymbol("client_library_downloadRequestOrder"), order);
                downloadable.putByKey(lsn, lsn.createSymbol("client_library_downloadType"), downloadType);
                downloadable.putByKey(lsn, lsn.createSymbol("client_library_triggeredByAutoDownload"), triggeredByAutoDownload);
            }
        });
    }

    /**
     * Removes only the order; downloadType and triggeredByAutoDownload stay until setDownloadState
     * reaches 1000.
     */
    public void clearDownloadRequest(final GraphNode downloadable) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                NamedKey key = lsn.createSymbol("client_library_downloadRequestOrder");
                downloadable.removeKey(lsn, key);
            }
        });
    }

    /**
     * Returns the objects that carry a download request order, as enqueueDownload writes it.
     */
    public CursorRow getDownloadRequestQueue() {
        // Objects that have a download order assigned to them
        return db.query(db.findSymbol("client_library_downloadRequestOrder"), 2);
    }

    /**
     * Collects the IDs of the current bundle's chapters that are complete and marks the same
     * chapters of the content update bundle as complete.
     */
    public List<String> takeDownloadableChapterIds(final String bundleHistoryId) {
        final List<String> readyChapterIds = new ArrayList<>();
        // Selects chapters of the current bundle whose state is exactly 1000.
        GraphQuery query = getCurrentBundleObject(bundleHistoryId).getAsPath("client_library_chapters", GraphNode.class).keyPredicate(
                db.findSymbol("client_library_downloadState"), GraphNode.Operator.EQ, 1000);
        if (query == null) {
            return readyChapterIds;
        }
        CursorRow resultBundles = new CursorRow(query);
        int readyChapterCount = resultBundles.getCount();
        // With no chapters at 1000, the content update bundle is left untouched.
        if (readyChapterCount > 0) {
            for (int i = 0; i < readyChapterCount; i++) {
                GraphNode bundleObj = resultBundles.readValueAs(i, GraphNode.class);
                String chapterId = bundleObj.getAsPath("chapterId", String.class);
                readyChapterIds.add(chapterId);
            }
            // The same chapter IDs are then set to 1000 in the content update bundle's chapter
            // map, skipping IDs that bundle does not have.
            final GraphNode chapters = getContentUpdateBundleObject(bundleHistoryId).getAsPath("client_library_chapters", GraphNode.class);
            db.runTransaction(new GraphTask() {
                @Override
                public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                    for (String chapterId : readyChapterIds) {
                        GraphNode chapter = chapters.getAsByName(chapterId, GraphNode.class);
                        if (chapter != null) {
                            chapter.putByKey(lsn, lsn.createSymbol("client_library_downloadState"), 1000);
                        }
                    }
                }
            });
        }

        return readyChapterIds;
    }

    public Title getTitle(String titleId) {
        GraphNode g = titlesObject.getAsByName(titleId, GraphNode.class);
        if (g == null) {
            return null;
        }
        return g.toObject(Title.class);
    }

    /**
     * Reads only four fields (s9id, shortName, latestRevision and trackName) instead of the full
     * Title.
     */
    public Title getTitleSummary(String titleId) {
        GraphNode g = titlesObject.getAsByName(titleId, GraphNode.class);
        if (g == null) {
            return null;
        }
        return g.toObject(Title.class, db.findSymbol("s9id"), db.findSymbol("shortName"), db.findSymbol("latestRevision"), db.findSymbol("trackName"));
    }

    /**
     * Titles count as ready once updateTitles has created the titlesInitialized symbol; findSymbol
     * gives null for symbols that were never created, and queryTitles relies on that too.
     */
    public boolean isInitialized() {
        return db.findSymbol("titlesInitialized") != null;
    }

    /** The revision of the title's current bundle. */
    public int getRevision(GraphNode g) {
        ArgList path = new ArgList();
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("revision"));
        return g.getByPath(path, Integer.class).intValue();
    }

    /**
     * Reads trackName under habitatInfo. "dev" becomes "Draft", other values get an upper-case
     * first letter ("beta" gives "Beta"), an empty string is returned as is, and a missing value
     * gives null.
     */
    public String getDisplayTrackName(GraphNode bundle) {
        ArgList path = new ArgList();
        path.addArg(db.findSymbol("habitatInfo"));
        path.addArg(db.findSymbol("trackName"));
        String trackName = bundle.getByPath(path, String.class);
        if (trackName == null) {
            return null;
        }
        if (trackName.equals("dev")) {
            trackName = "Draft";
        } else if (trackName.length() > 0){
            trackName = trackName.substring(0, 1).toUpperCase() + trackName.substring(1);
        }
        return trackName;
    }

    /**
     * Null when the chapters key is missing or does not hold an array.
     */
    public ParamBinder getChapters(GraphNode bundle) {
        GraphNode chapters = bundle.getAs(db.findSymbol("chapters"), GraphNode.class);
        if (chapters != null && chapters.isArray()) {
            return chapters.newArrayBuilder();
        }
        return null;
    }

    public boolean isStoredOnSdCard(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addText(bundleHistoryId);
        path.addArg(db.findSymbol("client_library_storeBookOnSdCard"));
        Boolean isStoredOnSdCard = titlesObject.getByPath(path, Boolean.class);
        if (isStoredOnSdCard == null) {
            return false;
        }
        return isStoredOnSdCard;
    }

    public void setStoreOnSdCard(final GraphNode bundle, final boolean storeOnSdCard) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                NamedKey key = lsn.createSymbol("client_library_storeBookOnSdCard");
                bundle.putByKey(lsn, key, storeOnSdCard);
            }
        });
    }

    /**
     * Builds a new node for a bundle inside the caller's transaction and returns it detached.
     * Besides the bundle's own fields, it adds a global asset and an index asset (both at state
     * 0), a flat array of all chapters, and a map from chapterId to chapter. Walking parts, then
     * units, then each part's chapters, it stamps every chapter with the bundleHistoryId, state 0
     * and a running order across parts: parts of 2 and 3 chapters get orders 1, 2 and then 3, 4,
     * 5.
     */
    public final GraphNode bundleObjectOf(Bundle bundle, GraphDatabase.Editor lsn) {
        // Create the bundle container
        GraphNode bundleObj = lsn.createObject();
        bundleObj.writeObject(lsn, bundle, null);

        // Create the global asset
        GraphNode globalAsset = lsn.createObject();
        NamedKey keyDownloadState = lsn.createSymbol("client_library_downloadState");
        Integer initialState = 0;
        globalAsset.putByKey(lsn, keyDownloadState, initialState);
        globalAsset.putByKey(lsn, lsn.createSymbol("client_library_bundleHistoryId"), bundle.bundleHistoryId);
        bundleObj.putByKey(lsn, lsn.createSymbol("client_library_globalAsset"), globalAsset);
        bundleObj.putByKey(lsn, lsn.createSymbol("client_library_indexAsset"), createIndexAsset(bundle.bundleHistoryId, 0, lsn));

        // Flattened list of all chapters
        GraphNode flattenedChapters = lsn.createObject();
        bundleObj.putByKey(lsn, lsn.createSymbol("client_library_flattenedChapters"), flattenedChapters);
        ParamBinder flatArray = flattenedChapters.newArrayBuilder();

        // Create a chapters object on the bundle for direct chapter query
        GraphNode chapters = lsn.createObject();
        bundleObj.putByKey(lsn, lsn.createSymbol("client_library_chapters"), chapters);

        // Extract the chapters from the payload
        ArgList path = new ArgList();
        path.addArg(lsn.createSymbol("parts"));
        path.addArg(lsn.createSymbol("units"));
        ParamBinder parts = bundleObj.getByPath(path, GraphNode.class).newArrayBuilder();
        int downloadOrder = 1;
        for (int i = 0; i < parts.getIndex(); ++i) {
            GraphNode part = parts.getValueAs(i, GraphNode.class);
            if (part == null) {
                continue;
            }
            GraphNode chaptersObj = part.getAs(lsn.createSymbol("chapters"), GraphNode.class);
            if (chaptersObj == null) {
                continue;
            }
            ParamBinder array = chaptersObj.newArrayBuilder();
            for (int j = 0; j < array.getIndex(); ++j) {
                GraphNode chapterObj = array.getValueAs(j, GraphNode.class);
                if (chapterObj != null) {
                    // Reset the download state and order
                    chapterObj.putByKey(lsn, lsn.createSymbol("client_library_bundleHistoryId"), bundle.bundleHistoryId);
                    chapterObj.putByKey(lsn, keyDownloadState, initialState);
                    chapterObj.putByKey(lsn, lsn.createSymbol("client_library_deviceBundlePartOrder"), downloadOrder);
                    ++downloadOrder;

                    // Add this chapter to the flattened list
                    flatArray.bind(lsn, chapterObj);

                    // Enable query by chapterId
                    String chapterId = chapterObj.getAs(lsn.createSymbol("chapterId"), String.class);
                    // A chapter without a chapterId stays in the flat list but cannot be found
                    // through the chapter map, so getChapterObject and the state queries miss it.
                    if (chapterId != null) {
                        chapters.putByName(lsn, chapterId, chapterObj);
                    }
                }
            }
        }
        return bundleObj;
    }

    /**
     * A count of 1 removes the language entry, so getLanguages no longer lists it; higher counts
     * drop by one (3 gives 2); an unknown language is left alone. This must run before the title's
     * language is overwritten or the title removed.
     */
    public final void decrementLanguageCount(GraphDatabase.Editor lsn, GraphNode bundleObj) {
        String language = bundleObj.getAs(db.findSymbol("language"), String.class);
        Integer currentLanguageCount = filterLanguageObject.getAsByName(language, Integer.class);
        if (currentLanguageCount != null) {
            if (currentLanguageCount.intValue() == 1) {
                filterLanguageObject.removeByName(lsn, language);
            } else {
                filterLanguageObject.putByName(lsn, language, currentLanguageCount.intValue() - 1);
            }
        }
    }

    /**
     * Asynchronous; a missing title is ignored.
     */
    public void updateLastReadTimestamp(final String bundleId) {
        db.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                GraphNode bundle = titlesObject.getAsByName(bundleId, GraphNode.class);
                if (bundle == null) {
                    return;
                }

                Date now = new Date();

                // Stored in whole seconds: 12,345 ms gives 12.345, which the long cast truncates
                // to 12.
                double timestamp = now.getTime()/1000.0;
                NamedKey key = lsn.createSymbol("client_library_lastReadTimestamp");
                bundle.putByKey(lsn, key, (long)timestamp);
            }
        });
    }

    /**
     * Prefers the manifest from disk, which loadBundleManifest only reads when parts are
     * downloaded; otherwise it builds the bundle from five stored fields of the current bundle.
     */
    public Bundle getBundle(GraphNode title) {
        GraphNode currentBundle = title.getAs(db.findSymbol("client_library_currentBundle"), GraphNode.class);
        if (currentBundle == null) {
            return null;
        }
        String bundleHistoryId = currentBundle.getAs(db.findSymbol("bundleHistoryId"), String.class);
        Bundle bundle = loadBundleManifest(bundleHistoryId);
        if (bundle != null) {
            return bundle;
        }
        // Fall back on the fields stored in the db
        return currentBundle.toObject(Bundle.class,
                db.findSymbol("title"),
                db.findSymbol("bundleHistoryId"),
                db.findSymbol("revision"),
                db.findSymbol("thumbnailId"),
                db.findSymbol("trackBuildNumber"));
    }

    /**
     * Returns the cached entry when the title has downloaded parts and one exists; otherwise it
     * reads <bundlesDir>/<id>/tocManifest.json with Gson and caches six of its fields. Every other
     * outcome (no downloaded parts, no file, or an IOException) removes any cached entry and
     * returns null, so a title whose hasSomePartsDownloaded flag is off is not served from the
     * cache.
     */
    public final Bundle loadBundleManifest(String bundleHistoryId) {
        if (hasSomePartsDownloaded(bundleHistoryId)) {
            if (bundleCache.containsKey(bundleHistoryId)) {
                return bundleCache.get(bundleHistoryId);
            }
            String bundlePath = context.getBundlesDir().getAbsolutePath() + File.separator
                    + bundleHistoryId;
            File json = new File(bundlePath + File.separator + "tocManifest.json");
            if (json.exists()) {
                Bundle bundleInfo = new Bundle();
                try {
                    String contents = FileUtils.readText(json);
                    // Parse and build the objects
                    Toc.Manifest payload = new Gson().fromJson(contents, Toc.Manifest.class);

                    bundleInfo.title = payload.title;
                    bundleInfo.bundleHistoryId = payload.bundleHistoryId;
                    bundleInfo.revision = payload.revision;
                    bundleInfo.thumbnailId = payload.thumbnailId;
                    bundleInfo.trackBuildNumber = payload.trackBuildNumber;
                    bundleInfo.author = payload.author;
                    bundleCache.put(bundleHistoryId, bundleInfo);
                    return bundleInfo;
                } catch (IOException e) {
                    DebugLog.logErrorWithException(TAG, "Unable to read manifest file.", e);
                }
            }
        }
        bundleCache.remove(bundleHistoryId);
        return null;
    }

    /**
     * A stored location without an exhibitId is treated as no location.
     */
    public ReadLocation getLastReadLocation(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_lastReadLocation"));
        GraphNode userData = titlesObject.getByPath(path, GraphNode.class);
        ReadLocation loc = null;
        if (userData != null) {
            ReadLocation lastLocation = userData.toObject(ReadLocation.class);
            if (lastLocation.exhibitId != null) {
                loc = lastLocation;
            }
        }
        return loc;
    }

    public boolean isFavorited(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_isFavorited"));
        Boolean favorited = titlesObject.getByPath(path, Boolean.class);
        if (favorited == null) {
            return false;
        }
        return favorited;
    }

    /**
     * Reads the commit off the current bundle node; initialize interns the commit symbol, so
     * findSymbol finds it.
     */
    public String getCommit(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        GraphNode revision = titlesObject.getByPath(path, GraphNode.class);
        if (revision == null) {
            return null;
        }
        return revision.getAs(db.findSymbol("commit"), String.class);
    }

    /** Returns the number of owned chapters that are completely downloaded */
    public int countChaptersInState(String bundleHistoryId) {
        // Counts owned chapters of the current bundle at state 1000, leaving deleted entries out;
        // no current bundle or no owned map gives 0.
        GraphQuery chapterStateQuery = buildBundleStateQuery(bundleHistoryId, GraphNode.Operator.EQ, 1000);
        if (chapterStateQuery == null) {
            return 0;
        }
        long count = db.readLong(GraphQuery.count(chapterStateQuery));
        return (int)count;
    }

    /**
     * The bundle filter yields the matching chapter IDs, and selectKeysOf turns those IDs into the
     * current bundle's chapter nodes, which resetDownloadStateIf then edits in bulk. It is null
     * when either the filter or the chapter map is missing.
     */
    public GraphQuery buildChapterStateFilter(String bundleHistoryId, final GraphNode.Operator op, final int compare) {
        GraphQuery bundleQuery = buildBundleStateFilter(bundleHistoryId, op, compare);
        if (bundleQuery == null) {
            return null;
        }
        ArgList path = new ArgList();
        path.addText(bundleHistoryId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        GraphNode bundleChapters = titlesObject.getByPath(path, GraphNode.class);
        if (bundleChapters == null) {
            return null;
        }
        return bundleChapters.selectKeysOf(bundleQuery, false);
    }

    /**
     * Returns the owned chapters of the current bundle that are not yet completely downloaded
     * @param bundleHistoryId - The ID of the book you need
     * @return The chapters that are currently downloading
     */
    public CursorRow getDownloadingChapters(String bundleHistoryId) {
        // Each missing piece returns a CursorRow built on a null query rather than null itself.
        GraphNode bundle = titlesObject.getAsByName(bundleHistoryId, GraphNode.class);
        if (bundle == null) {
            return new CursorRow(null);
        }
        GraphNode ownedChapters = bundle.getAs(db.findSymbol("client_library_ownedChapterIds"), GraphNode.class);
        if (ownedChapters == null) {
            return new CursorRow(null);
        }
        ArgList path = new ArgList();
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        GraphNode currentRevision = bundle.getByPath(path, GraphNode.class);
        if (currentRevision == null) {
            return new CursorRow(null);
        }

        // The same intersection as buildBundleStateFilter with LT 1000, turned into chapter nodes
        // by selectKeysOf; deleted entries are not removed here.
        GraphQuery filter = currentRevision.selectKeysOf(GraphQuery.intersect(ownedChapters.selectStringKeys(), currentRevision.stringKeyPredicate(db.findSymbol("client_library_downloadState"), GraphNode.Operator.LT, 1000)), false);
        return new CursorRow(filter);
    }

    //****************Filter Builders***********************//

    /**
     * Returns the owned chapters of the title whose download state meets the criteria of operator and value
     *
     * @param operator - An operator to match (ie: less than, equals, etc)
     * @param value - The download state to compare with
     * @return the matching chapters without the deleted ones
     */
    public GraphQuery buildBundleStateQuery(String titleId, GraphNode.Operator operator, int value) {
        GraphQuery filtered = buildBundleStateFilter(titleId, operator, value);
        if (filtered == null) {
            return null;
        }
        // Remove any that were queued for deletion.
        return GraphQuery.withoutDeleted(filtered);
    }

    /**
     * Returns the owned chapters of the title whose download state meets the criteria of operator and value
     *
     * @param operator An operator to match (ie: less than, equals, etc)
     * @param state The download state to compare with
     * @return the matching chapters
     */
    public GraphQuery buildBundleStateFilter(String titleId, GraphNode.Operator operator, int state) {
        // Intersects the owned chapter IDs with the IDs of current-bundle chapters whose state
        // matches. Example: owned {c1, c2, c3} with states 1000, 0 and 1000 under EQ 1000 gives
        // {c1, c3}; a chapter that is in the bundle but not owned never matches. It is null when
        // the title has no current bundle chapters or no owned map.
        ArgList path;
        GraphNode currentBundle;
        path = new ArgList();
        path.addText(titleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        currentBundle = titlesObject.getByPath(path, GraphNode.class);
        if (currentBundle == null) {
            return null;
        }
        GraphNode ownedChapters;
        path = new ArgList();
        path.addText(titleId);
        path.addArg(db.findSymbol("client_library_ownedChapterIds"));
        ownedChapters = titlesObject.getByPath(path, GraphNode.class);
        if (ownedChapters == null) {
            return null;
        }
        return GraphQuery.intersect(ownedChapters.selectStringKeys(), currentBundle.stringKeyPredicate(db.findSymbol("client_library_downloadState"), operator, state));
    }

    /**
     * Only titles with a content update are checked; all others give false. It compares the global
     * asset, then the index asset, then each chapter named in the content update part list. Those
     * chapters are looked up in the current bundle's chapter map, and any that are missing are
     * skipped.
     */
    public boolean isAnyPartInState(String titleId, int state) {
        if (hasContentUpdate(titleId)) {
            if (getDownloadState(getGlobalAsset(titleId)) == state) {
                return true;
            }
            if (getDownloadState(getIndexAsset(titleId)) == state) {
                return true;
            }
            List<BundlePart> contentUpdateParts = getTitleObject(titleId).getList("client_library_contentUpdateBundlePartList", BundlePart.class);
            if (contentUpdateParts != null) {
                for (BundlePart part : contentUpdateParts) {
                    GraphNode chapter = getChapterObject(titleId, part.chapterId);
                    if (chapter != null && getDownloadState(chapter) == state) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a content update, global and index assets both in the given state, and a stored part
     * list whose chapters all exist in the current bundle in that state. An empty part list counts
     * as complete, and a missing one as not.
     */
    public boolean isFullyDownloaded(String titleId, int state) {
        if (hasContentUpdate(titleId)) {
            int globalDownloadState = getDownloadState(getGlobalAsset(titleId));
            int indexDownloadState = getDownloadState(getIndexAsset(titleId));
            if (globalDownloadState == state && indexDownloadState == state) {
                List<BundlePart> contentUpdateParts = getTitleObject(titleId).getList("client_library_contentUpdateBundlePartList", BundlePart.class);
                if (contentUpdateParts != null) {
                    for (BundlePart part : contentUpdateParts) {
                        GraphNode chapter = getChapterObject(titleId, part.chapterId);
                        if (chapter == null || getDownloadState(chapter) != state) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPartiallyDownloaded(GraphNode bundle) {
        Boolean partiallyDownloaded = bundle.getAs(db.findSymbol("client_library_hasSomePartsDownloaded"), Boolean.class);
        if (partiallyDownloaded != null) {
            return partiallyDownloaded;
        } else {
            return false;
        }
    }

    /**
     * The same flag as isPartiallyDownloaded, looked up by title ID; loadBundleManifest uses it to
     * decide whether to read from disk.
     */
    public boolean hasSomePartsDownloaded(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_hasSomePartsDownloaded"));
        Boolean partiallyDownloaded = titlesObject.getByPath(path, Boolean.class);
        if (partiallyDownloaded == null) {
            return false;
        } else {
            return partiallyDownloaded;
        }
    }

    public boolean isLanguageSelected(String language) {
        // Before initialize sets the language map, every language counts as selected.
        if (filterLanguageObject == null) {
            return true;
        }
        return (filterLanguageObject.getAsByName(language, Integer.class) != null);
    }

    /**
     * Counts objects that carry a download request order, leaving deleted ones out; a null query
     * means none.
     */
    public boolean hasQueuedDownloads() {
        GraphQuery query = db.createQuery(db.findSymbol("client_library_downloadRequestOrder"), 2, false, false, false, -1);
        if (query == null) {
            return false;
        }
        query = GraphQuery.withoutDeleted(query);
        return db.readLong(GraphQuery.count(query)) > 0L;
    }

    public Set<String> getLanguages() {
        // getLanguages and getLanguageCount read the per-language title counts kept by
        // updateTitles and decrementLanguageCount.
        if (filterLanguageObject == null) {
            return new HashSet<>();
        }
        return filterLanguageObject.toMap().keySet();
    }

    public int getLanguageCount() {
        if (filterLanguageObject == null) {
            return 0;
        }
        return filterLanguageObject.toMap().size();
    }

    /**
     * Queued asynchronously. Unlike in saveBundles, the listener is used here without a null
     * check, so one must be given. For each title it decides whether to rewrite the stored record
     * and whether to queue a bundle update, keeps the language counts and owned chapters, and
     * under the public flavor fills collectionToTitles and languageToCollections for a later
     * saveCollections.
     */
    public void updateTitles(final Collection<Title> titles, final Library.UpdateListener listener) {
        db.submitTransaction(new GraphTask() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                listener.onFailure(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onSuccess();
            }

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                // Mark the titles as initialized
                lsn.createSymbol("titlesInitialized");

                for (Title titleObj : titles) {
                    boolean replaceTitle;
                    boolean updateContentPreview;
                    GraphNode bundleObj = titlesObject.getAsByName(titleObj.s9id, GraphNode.class);
                    boolean existingTitle = bundleObj != null;
                    if (bundleObj == null) {
                        // It doesn't exist so create it and add it to the index
                        bundleObj = lsn.createObject();
                        titlesObject.putByName(lsn, titleObj.s9id, bundleObj);
                        replaceTitle = true;
                        updateContentPreview = true;
                    } else {
                        // A stored null latestBundleId is treated as a match, so such a title is
                        // not queued for a bundle update here.
                        String contentPreviewId = bundleObj.getAs(lsn.createSymbol("latestBundleId"), String.class);
                        if (contentPreviewId == null || contentPreviewId.equals(titleObj.latestBundleId)) {
                            // Check if the title has any other changes
                            Number pubDate = bundleObj.getAs(lsn.createSymbol("purchaseDate"), Number.class);
                            // purchaseDate is compared as a double against Title.purchaseDate, and
                            // a missing stored date counts as unchanged.
                            if (pubDate == null || pubDate.doubleValue() == titleObj.purchaseDate) {
                                // Replace if the number of chapters grew
                                Number chapterCount = bundleObj.getAs(lsn.createSymbol("chapterCount"), Number.class);
                                // With the same latest bundle and purchase date, the title is
                                // rewritten only if the chapter count grew: 10 stored and 12 new
                                // rewrites it, while a missing stored count does not.
                                replaceTitle = chapterCount != null && chapterCount.intValue() < titleObj.chapterCount;
                            } else {
                                replaceTitle = true;
                            }
                            updateContentPreview = false;
                        } else {
                            // A different latest bundle ID rewrites the title and queues an update
                            // request.
                            replaceTitle = true;
                            updateContentPreview = true;
                        }
                    }
                    // With collections turned on, fill the collection and language maps
                    if (Flavor.isPublicFlavor()) {
                        GraphNode collectionIdsObject = lsn.createObject();
                        ParamBinder collectionIds = collectionIdsObject.newArrayBuilder();
                        String[] collections = titleObj.collectionIds;
                        // Each collection of the title adds the title to that collection's set and
                        // the collection to the set for the title's language; these maps grow
                        // until saveCollections clears them.
                        if (collections != null && collections.length > 0) {
                            for (String collectionId : collections) {
                                collectionIds.bind(lsn, collectionId);

                                // set the collection to titles map
                                Set<String> titlesForCollection = collectionToTitles.get(collectionId);
                                if (titlesForCollection == null) {
                                    titlesForCollection = new HashSet<>();
                                    collectionToTitles.put(collectionId, titlesForCollection);
                                }
                                titlesForCollection.add(titleObj.s9id);

                                // set the language to collections map
                                Set<String> collectionsForLanguage = languageToCollections.get(titleObj.language);
                                if (collectionsForLanguage == null) {
                                    collectionsForLanguage = new HashSet<>();
                                    languageToCollections.put(titleObj.language, collectionsForLanguage);
                                }
                                collectionsForLanguage.add(collectionId);
                            }
                        }
                        // Collection IDs are saved as one JSON string, and queryTitles filters
                        // them with a LIKE "%id%" pattern, so an ID is matched as a substring of
                        // that string.
                        bundleObj.putByKey(lsn, lsn.createSymbol("client_library_collectionIds"), collectionIdsObject.toJsonString());
                    }
                    if (replaceTitle) {
                        // Build a new object for the title
                        Set<String> keepUnmodified = new HashSet<>();
                        // chapters and collectionIds go to writeObject in the same role
                        // excludedKeys has in saveCollectionResults; this loop stores both
                        // separately.
                        keepUnmodified.add("chapters");
                        keepUnmodified.add("collectionIds");
                        // A replaced title is uncounted first, so it is counted once under its new language
                        if (existingTitle && filterLanguageObject != null) {
                            decrementLanguageCount(lsn, bundleObj);
                        }
                        bundleObj.writeObject(lsn, titleObj, keepUnmodified);

                        // update the languages count
                        if (filterLanguageObject != null) {
                            String language = bundleObj.getAs(Library.this.db.findSymbol("language"), String.class);
                            Integer currentLanguageCount = filterLanguageObject.getAsByName(language, Integer.class);
                            if (currentLanguageCount == null) {
                                filterLanguageObject.putByName(lsn, language, 1);
                            } else {
                                filterLanguageObject.putByName(lsn, language, currentLanguageCount.intValue() + 1);
                            }
                        }

                        // make all the chapters owned
                        GraphNode chaptersStateObject = lsn.createObject();
                        // Every chapter listed on the title becomes owned, keyed by chapterId with
                        // TRUE, and this new map is stored in place of the previous one.
                        for (Title.Chapter partChapterId : titleObj.chapters) {
                            chaptersStateObject.putByName(lsn, partChapterId.chapterId, Boolean.TRUE);
                        }
                        bundleObj.putByKey(lsn, lsn.createSymbol("client_library_ownedChapterIds"), chaptersStateObject);

                        if (updateContentPreview) {
                            BundleUpdateRequest update = new BundleUpdateRequest();
                            update.bundleHistoryId = titleObj.s9id;
                            update.bundleId = titleObj.latestBundleId;
                            update.totalChapters = titleObj.totalChapters;
                            update.requestTimestamp = new Date().getTime();
                            GraphNode request = lsn.createObject();
                            request.writeObject(lsn, update, null);

                            // Stored under the title's s9id, so a newer request for the same title
                            // replaces an older one and starts again at retryCount 0.
                            updateListObject.putByName(lsn, titleObj.s9id, request);
                        }
                    }
                }
            }
        });
    }

    public String getObjectId(GraphNode g) {
        return String.valueOf(g.getId());
    }

    /**
     * Returns the full bundle that setContentUpdate stored, or null when there is none.
     */
    public Bundle getContentUpdateBundle(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addText(bundleHistoryId);
        path.addArg(db.findSymbol("client_library_contentUpdateBundle"));
        GraphNode contentUpdateBundle = titlesObject.getByPath(path, GraphNode.class);
        if (contentUpdateBundle == null) {
            return null;
        }
        return contentUpdateBundle.toObject(Bundle.class);
    }

    public String getContentUpdateBundleId(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addText(bundleHistoryId);
        path.addArg(db.findSymbol("client_library_contentUpdateBundle"));
        path.addArg(db.findSymbol("s9id"));
        return titlesObject.getByPath(path, String.class);
    }

    public String getContentUpdateIndexId(String bundleHistoryId) {
        GraphNode contentUpdateBundle = getContentUpdateBundleObject(bundleHistoryId);
        if (contentUpdateBundle == null) {
            return null;
        }
        return contentUpdateBundle.getAsPath("client_library_indexId", String.class);
    }

    public int getContentUpdatePartCount() {
        CursorRow parts = db.query(db.findSymbol("client_library_contentUpdateBundle"), 1);
        if (parts == null) {
            return 0;
        } else {
            return parts.getCount();
        }
    }

    public GraphNode getContentUpdateBundleObject(String bundleId) {
        return getTitleObject(bundleId).getAs(db.findSymbol("client_library_contentUpdateBundle"), GraphNode.class);
    }

    public GraphNode getChapterObject(String titleId, String chapterId) {
        ArgList path = new ArgList();
        path.addText(titleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_chapters"));
        path.addText(chapterId);

        return titlesObject.getByPath(path, GraphNode.class);
    }


    /**
     * Finds the content-update part for a chapter by scanning the stored list; null when nothing
     * matches or no list is stored.
     */
    public String getContentUpdatePartId(String titleId, String chapterId) {
        List<BundlePart> contentUpdateParts = getTitleObject(titleId).getList("client_library_contentUpdateBundlePartList", BundlePart.class);
        if (contentUpdateParts != null) {
            for (BundlePart part : contentUpdateParts) {
                if (chapterId.equals(part.chapterId)) {
                    return part.s9id;
                }
            }
        }

        return null;
    }

    public void clearLatestBundle(final String bundleHistoryId) {
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                getTitleObject(bundleHistoryId).removeKey(lsn, lsn.createSymbol("client_library_latestBundle"));
                lsn.collectAll();
            }
        });
    }

    /**
     * Makes the stored bundle with the given version ID the current bundle of the title
     */
    public void switchCurrentBundle(final String bundleId, final String versionId) {
        // Synchronous. versionId is used as a path key on the title node, so the target bundle
        // must already be stored there. Any missing node or s9id throws AssertionError inside the
        // transaction instead of changing the current bundle.
        db.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor lsn) throws AbortTransactionException {
                GraphNode titleObject = titlesObject.getAsByName(bundleId, GraphNode.class);
                if (titleObject == null) {
                    throw new AssertionError("Cannot find the title");
                }
                GraphNode newBundleObject = titleObject.getAsPath(versionId, GraphNode.class);
                if (newBundleObject == null) {
                    throw new AssertionError("Missing bundle");
                }

                NamedKey keyCurrentBundle = lsn.createSymbol("client_library_currentBundle");
                GraphNode currentBundle = titleObject.getAs(keyCurrentBundle, GraphNode.class);
                if (currentBundle == null) {
                    throw new AssertionError("Missing current bundle");
                }
                String newId = newBundleObject.getAsPath("s9id", String.class);
                String oldId = currentBundle.getAsPath("s9id", String.class);
                if (newId == null || oldId == null) {
                    throw new AssertionError("Corrupt bundle objects");
                }
                titleObject.putByKey(lsn, keyCurrentBundle, newBundleObject);
                lsn.collectAll();
            }
        });
    }

    /**
     * Builds one filter chain over title nodes: drop NIL_ID titles, keep titles whose current
     * bundle exists and whose title matches the search, then apply the collection filter, then
     * languages, then the download and favorite filters, and finally sort. searchCount is taken
     * after the collection step and filteredCount after the language step. Returns null before
     * updateTitles has run or when a step cannot be built, and an empty row when the sort symbol
     * is missing.
     */
    public CursorRow queryTitles(SortOrder orderBy, String searchTitle, Boolean downloadedOnly, Set<String> languages, String collectionId, boolean favoritesOnly) {
        if (!isInitialized()) {
            return null;
        }
        NamedKey key;
        boolean ascending;
        // TITLE sorts ascending by sortable title; DATE_ADDED and LAST_OPENED sort descending by
        // purchaseDate and lastReadTimestamp.
        switch (orderBy) {
            case TITLE:
                key = db.findSymbol("client_library_sortableTitle");
                ascending = true;
                break;
            case DATE_ADDED:
                key = db.findSymbol("purchaseDate");
                ascending = false;
                break;
            case LAST_OPENED:
                key = db.findSymbol("client_library_lastReadTimestamp");
                ascending = false;
                break;
            default:
                throw new AssertionError("Enum not handled");
        }

        if (key == null) {
            return new CursorRow(null);
        }

        GraphQuery titlesQuery = titlesObject.selectRootValue();

        // Disallow deleted titles
        if (db.findSymbol("s9id") != null) {
            titlesQuery = GraphQuery.matchValue(titlesQuery, db.findSymbol("s9id"), GraphNode.Operator.NE,
                    NIL_ID);
        }
        GraphQuery currentBundleQuery;
        if (searchTitle != null) {
            // The search runs on current bundle nodes: their titles are matched first, and then
            // the title nodes whose current bundle is in that match are kept.
            GraphQuery idQuery = GraphQuery.selectReferences(titlesQuery, db.findSymbol("client_library_currentBundle"));

            // The 'title' symbol may not be available yet, so retry a few times
            NamedKey titleKey = null;
            int maxTryCount = 3;
            // Up to three lookups, with a 100 ms pause after each of the first two, so at most 200
            // ms of sleeping before giving up.
            for (int tryCount = 0; tryCount < maxTryCount; tryCount++) {
                titleKey = db.findSymbol("title");
                if (titleKey == null) {
                    if (tryCount < (maxTryCount - 1)) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Log.w(TAG, null, e);
                        }
                    }
                } else {
                    // Finding the symbol on a later try is still reported to Crashlytics, so the
                    // delay shows up in crash reports.
                    if (tryCount != 0) {
                        Exception ex =  new Exception("Got 'title' symbol: tryCount=" + tryCount);
                        Log.w(TAG, null, ex);
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    break;
                }
            }

            if (titleKey == null) {
                Exception ex = new IllegalStateException("Unable to get 'title' symbol: maxTryCount =" + maxTryCount);
                DebugLog.logErrorWithException(TAG, null, ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            }
            // A search for "cat" becomes the LIKE pattern "%cat%", which matches any title
            // containing it.
            String searchQuery = "%" + searchTitle + "%";
            GraphQuery titleSearchQuery = GraphQuery.matchValue(idQuery, titleKey, GraphNode.Operator.LIKE, searchQuery);
            currentBundleQuery = GraphQuery.selectIn(titlesQuery, db.findSymbol("client_library_currentBundle"), titleSearchQuery);
        } else {
            currentBundleQuery = GraphQuery.selectByKey(titlesQuery, db.findSymbol("client_library_currentBundle"));
        }

        if (currentBundleQuery == null) {
            return null;
        }

        GraphQuery collectionQuery = currentBundleQuery;
        NamedKey collectionIdsKey = db.findSymbol("client_library_collectionIds");
        // An empty collection ID, or a missing symbol, skips the collection filter.
        if (collectionIdsKey != null && !TextUtils.isEmpty(collectionId)) {
            String searchCollectionId = "%" + collectionId + "%";
            collectionQuery = GraphQuery.matchValue(collectionQuery, collectionIdsKey, GraphNode.Operator.LIKE, searchCollectionId);
        }

        if (collectionQuery == null) {
            return null;
        }

        // Counting runs the intermediate query; this is how the two side counts are produced.
        searchCount = new CursorRow(collectionQuery).getCount();

        GraphQuery languageQuery = collectionQuery;
        NamedKey languageKey = db.findSymbol("language");
        if (languageKey != null && languages != null && !languages.isEmpty() && !languages.contains(ALL_FILTER)) {
            languageQuery = GraphQuery.matchAnyValue(languageQuery, languageKey, GraphNode.Operator.EQ, languages);
        }

        if (languageQuery == null) {
            return null;
        }

        filteredCount = new CursorRow(languageQuery).getCount();

        GraphQuery userDataQuery;
        // A null downloadedOnly skips the download filter; TRUE or FALSE is passed to
        // selectWithout.
        if (downloadedOnly != null) {
            userDataQuery = GraphQuery.selectWithout(languageQuery, db.findSymbol("client_library_hasSomePartsDownloaded"), downloadedOnly.booleanValue());
        } else {
            userDataQuery = languageQuery;
        }

        // The favorite filter is applied every time, with favoritesOnly as its flag, before
        // sorting on the chosen key.
        GraphQuery sorted = GraphQuery.selectOrderedByValue(GraphQuery.selectWithout(userDataQuery, db.findSymbol("client_library_isFavorited"), favoritesOnly), key, ascending);
        return new CursorRow(sorted);
    }

    /**
     * Null unless parts.units of the current bundle is an array.
     */
    public ParamBinder getPartChapters(String bundleId) {
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("parts"));
        path.addArg(db.findSymbol("units"));
        GraphNode allPartsObject = titlesObject.getByPath(path, GraphNode.class);
        if (allPartsObject == null || !allPartsObject.isArray()) {
            return null;
        }
        return allPartsObject.newArrayBuilder();
    }


    /**
     * getter for FlattenedChapters
     *
     * @return all chapters of the current bundle
     */
    public ParamBinder getFlattenedChapters(String bundleId) {
        // Returns the flat array that bundleObjectOf built, in part and chapter order; null
        // without a current bundle.
        ArgList path = new ArgList();
        path.addText(bundleId);
        path.addArg(db.findSymbol("client_library_currentBundle"));
        path.addArg(db.findSymbol("client_library_flattenedChapters"));
        GraphNode allParts = titlesObject.getByPath(path, GraphNode.class);
        if (allParts == null) {
            return null;
        }
        return allParts.newArrayBuilder();
    }

    public String getLibraryId() {
        // Dumps the library node through the db under a fixed name and returns the db's result.
        return db.dumpToFile(libraryObject, "dalnotix-library");
    }

    public void evictBundle(String bundleId) {
        // Drops a cached manifest, so the next loadBundleManifest reads the file again.
        bundleCache.remove(bundleId);
    }
}
