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
import lib.shared.android.context.LibraryContext;
import app.graph.ArgList;
import lib.shared.android.graph.GraphArray;
import app.graph.GraphDatabase;
import lib.shared.android.graph.GraphObject;
import lib.shared.android.graph.GraphOperation;
import app.graph.GraphQuery;
import lib.shared.android.graph.KeyList;
import lib.shared.android.graph.QueryView;
import lib.shared.android.graph.Symbol;
import lib.shared.android.manifest.Toc;
import lib.shared.android.util.BundleFiles;
import lib.shared.android.util.Logger;
import lib.shared.common.FileUtils;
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
    public static String ASSETS_DIR = "assets";
    public static String NIL_ID = "9080f14cd5994c318e809a001798837d";
    /**
     * A filter set containing this value, or an empty set, means no language filter.
     */
    public static String ALL_FILTER = "all";

    public GraphDatabase db;
    public GraphObject libraryObject;
    public GraphObject titlesObject;
    public GraphObject collectionsObject;
    public GraphObject languageCollectionsObject;
    public GraphObject updateListObject;
    public GraphObject filterLanguageObject;

    public Number libraryVersion;
    public long downloadCounter;
    public int searchCount;
    public int filteredCount;
    public Services services;
    public LibraryContext context;

    public AssetCache assetCache;
    public ContentStore contentStore;

    /**
     * Manifest summaries keyed by bundleHistoryId; entries leave through loadBundleManifest or
     * evictBundle.
     */
    public Map<String, Bundle> bundleCache = new HashMap<>();
    /**
     * Fields of a collection result that assign must not copy; saveCollectionResults stores
     * localizedNames itself as a separate object.
     */
    public Set<String> excludedKeys = new HashSet<String>() {{
        add("localizedNames");
    }};

    /**
     * Filled by updateTitles and emptied by saveCollections after it writes them.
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
         * Each constant registers its key so fromKey can map stored strings back to constants.
         */
        SortOrder(String key) {
            this.key = key;
            KeyRegistry.getKeys().put(key, this);
        }

        /**
         * Null and unknown keys fall back to DEFAULT_ORDER, e.g. fromKey("dateAdded") gives
         * DATE_ADDED and fromKey("x") gives TITLE.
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

            public static final Map<String, SortOrder> keys = new HashMap<>();

            public static Map getKeys() {
                return keys;
            }
        }
    }

    /**
     * Creates the library objects on first run, or upgrades older ones, inside one transaction. It
     * then reads them back and assigns the fields only after every check passes, so on a
     * LibraryException db, titlesObject and the other objects stay unset. Collection objects are
     * required only when collections are enabled.
     */
    public void initialize(LibraryContext context) throws LibraryException {
        // Upper version the library would know how to use
        final int MAX_VERSION = 2308;
        // Lowest version we can still upgrade
        final int MIN_VERSION = 2306;
        // Set up and verify
        this.context = context;
        GraphDatabase db = context.getDatabase();
        services = Services.getInstance();

        boolean updated = db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                // Make sure the library object exists
                Symbol keyLibrary = lsn.internSymbol("library");
                GraphObject library = db.getRoot().get(keyLibrary, GraphObject.class);
                if (library == null) {
                    library = lsn.newObject();
                    db.getRoot().set(lsn, keyLibrary, library);
                }
                // Get the version, which must exist
                Symbol keyVersion = lsn.internSymbol("libraryVersion");
                Number version = library.get(keyVersion, Number.class);
                boolean hasVersion = (version != null);
                // Verify that we have a bundles object
                Symbol keyBundles = lsn.internSymbol("titles");
                GraphObject bundles = library.get(keyBundles, GraphObject.class);
                // A titles object without a version means data of unknown layout, so the
                // transaction is aborted rather than upgraded blindly.
                if ((bundles != null) && !hasVersion) {
                    // We cannot be sure what version we had
                    throw new AbortTransactionException("Bad library version");
                }

                // A new library starts at the current version
                if (!hasVersion) {
                    // A brand-new library starts at MAX_VERSION, so the upgrade step below is
                    // skipped for it.
                    version = MAX_VERSION;
                    library.set(lsn, keyVersion, version);
                }
                // Assigned after the bad-version abort above. A failed transaction with
                // libraryVersion still null therefore means that abort, which selects the more
                // specific exception message below.
                Library.this.libraryVersion = version;

                // Ensure existence of global dalnotix bundles object
                if (bundles == null) {
                    bundles = lsn.newObject();
                    library.set(lsn, keyBundles, bundles);
                }

                // Ensure existence of bundle update list object
                Symbol keyBundleUpdateList = lsn.internSymbol("bundleUpdateList");
                if (db.getRoot().get(keyBundleUpdateList, GraphObject.class) == null) {
                    GraphObject updateList = lsn.newObject();
                    db.getRoot().set(lsn, keyBundleUpdateList, updateList);
                }

                // Ensure existence of the languages map
                Symbol keyFilterLanguageSet = lsn.internSymbol("filterLanguageSet");
                if (db.getRoot().get(keyFilterLanguageSet, GraphObject.class) == null) {
                    GraphObject filterLanguageSet = lsn.newObject();
                    db.getRoot().set(lsn, keyFilterLanguageSet, filterLanguageSet);
                }

                // Create the collections and language to collection maps
                if (Library.this.context.isCollectionsEnabled()) {
                    Symbol keyCollectionSet = lsn.internSymbol("collections");
                    if (db.getRoot().get(keyCollectionSet, GraphObject.class) == null) {
                        GraphObject collectionSet = lsn.newObject();
                        db.getRoot().set(lsn, keyCollectionSet, collectionSet);
                    }

                    Symbol languageCollectionSet = lsn.internSymbol("languageToCollections");
                    if (db.getRoot().get(languageCollectionSet, GraphObject.class) == null) {
                        GraphObject collectionSet = lsn.newObject();
                        db.getRoot().set(lsn, languageCollectionSet, collectionSet);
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
                    library.set(lsn, keyVersion, upgradedVersion);
                }

                // Ensure the download counter has a value
                Symbol keyCurrentDownloadOrder = lsn.internSymbol("client_library_currentDownloadOrder");
                Number current = library.get(keyCurrentDownloadOrder, Number.class);
                if (current == null) {
                    Library.this.downloadCounter = 0L;
                    library.set(lsn, keyCurrentDownloadOrder, 0L);
                } else {
                    Library.this.downloadCounter = current.longValue();
                }

                // Intern the symbols that later lookups expect to exist
                lsn.internSymbol("client_library_downloadRequestOrder");
                lsn.internSymbol("client_library_hasSomePartsDownloaded");
                lsn.internSymbol("client_library_currentBundle");
                lsn.internSymbol("client_library_sortableTitle");
                lsn.internSymbol("client_library_lastReadTimestamp");
                lsn.internSymbol("client_library_isFavorited");
                lsn.internSymbol("trackName");
                lsn.internSymbol("commit");
            }
        });
        if (!updated) {
            if (libraryVersion == null) {
                throw new LibraryException("Failed creating the library and bundles objects, or the library version is missing");
            }
            throw new LibraryException("Failed creating the library and bundles objects");
        }

        // Obtain the library object
        GraphObject library = db.getRoot().get(db.findSymbol("library"), GraphObject.class);
        if (library == null) {
            throw new LibraryException("Failed to obtain the library object");
        }

        // Obtain the bundles object
        GraphObject titlesObject = library.get(db.findSymbol("titles"), GraphObject.class);
        if (titlesObject == null) {
            throw new LibraryException("Failed to obtain the bundles object");
        }

        // Obtain the bundle update list object
        GraphObject updateListObject = db.getRoot().get(db.findSymbol("bundleUpdateList"), GraphObject.class);
        if (updateListObject == null) {
            throw new LibraryException("Failed to obtain the bundleUpdateList object");
        }

        // Obtain the language set
        GraphObject filterLanguageSetObject = db.getRoot().get(db.findSymbol("filterLanguageSet"), GraphObject.class);
        if (filterLanguageSetObject == null) {
            throw new LibraryException("Failed to obtain the filterLanguageSet object");
        }
        this.filterLanguageObject = filterLanguageSetObject;

        // Obtain the collection objects
        if (this.context.isCollectionsEnabled()) {
            GraphObject collectionsObject = db.getRoot().get(db.findSymbol("collections"), GraphObject.class);
            if (collectionsObject == null) {
                throw new LibraryException("Failed to obtain the collections object");
            }

            GraphObject languageCollectionsObject = db.getRoot().get(db.findSymbol("languageToCollections"), GraphObject.class);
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
     * Gives every title's current bundle an index asset. A new one starts at 1000 when the title's
     * folder exists in either bundles dir, otherwise at 0. An existing one is only flagged as an
     * index. Titles without a current bundle are skipped.
     */
    public final void addIndexAssets(final GraphDatabase.Transaction lsn, GraphObject bundles, final File bundlesDir, final File externalBundlesDir) {
        // Iterate all bundles and ensure that they have an index asset
        KeyList keys = bundles.keys();
        int count = keys.size();
        for (int i = 0; i < count; ++i) {
            // Get the bundle
            String bundleId = keys.get(i);
            ArgList path = new ArgList();
            path.addName(bundleId);
            path.addSymbol(lsn.internSymbol("client_library_currentBundle"));
            GraphObject bundle = bundles.getPath(path, GraphObject.class);
            if (bundle == null) {
                // Nothing to do
                continue;
            }

            // Does it have an index asset?
            GraphObject indexAsset = bundle.get(lsn.internSymbol("client_library_indexAsset"), GraphObject.class);
            if (indexAsset == null) {
                // Determine the starting state
                boolean isDownloaded = BundleFiles.exists(bundlesDir, bundleId) || BundleFiles.exists(externalBundlesDir, bundleId);
                int state = isDownloaded ? 1000 : 0;

                // Create with those parameters
                GraphObject createIndex = createIndexAsset(bundleId, state, lsn);
                bundle.set(lsn, lsn.internSymbol("client_library_indexAsset"), createIndex);
            } else {
                // Move the db to the new index asset model
                indexAsset.set(lsn, lsn.internSymbol("client_library_isIndex"), Boolean.TRUE);
            }
        }
    }

    public final GraphObject createIndexAsset(final String bundleId, int state, final GraphDatabase.Transaction lsn) {
        // Create the object
        GraphObject createIndex = lsn.newObject();
        createIndex.set(lsn, lsn.internSymbol("client_library_downloadState"), state);
        createIndex.set(lsn, lsn.internSymbol("client_library_bundleHistoryId"), bundleId);
        createIndex.set(lsn, lsn.internSymbol("client_library_isIndex"), Boolean.TRUE);
        return createIndex;
    }

    /**
     * 0 means the object is not queued.
     */
    public long getDownloadRequestOrder(GraphObject downloadable) {
        Number requestOrder = downloadable.get(db.findSymbol("client_library_downloadRequestOrder"), Number.class);
        if (requestOrder == null) {
            return 0L;
        } else {
            return requestOrder.longValue();
        }
    }

    /** An entry of the bundle update list in the local DB */
    public static class BundleUpdateRequest {

        public String bundleHistoryId;

        public String bundleId;

        public int totalChapters;

        public long requestTimestamp;

        public int retryCount;
    }

    /**
     * Fetches the next batch of results and passes them to the given callback. Batch size
     * is scaled based on the number of chapters in the batch.
     *
     * @param callback invoked with the batch, which may be empty
     */
    public void fetchDefaultUpdateBatch(ResultCallback<List<BundleUpdateRequest>> callback) {
        fetchUpdateBatch(1000, callback);
    }

    /**
     * Runs asynchronously. Walks the update list oldest requestTimestamp first and builds one
     * batch. The callback gets the batch from onFinish, or an empty list from onError, and the
     * batch may be empty. A maxChapters of 0 or less means no chapter limit.
     */
    public void fetchUpdateBatch(final int maxChapters, final ResultCallback<List<BundleUpdateRequest>> callback) {
        db.executeAsync(new GraphOperation() {

            /** The bundles for this batch */
            public List<BundleUpdateRequest> bundles = new ArrayList<>();

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                // Find the next update requests, oldest first
                GraphQuery query = GraphQuery.sort(updateListObject.query(), lsn.internSymbol("requestTimestamp"), true);
                QueryView view = new QueryView(query);
                List<GraphObject> selectedBundles = new ArrayList<>();
                int totalChapters = 0;
                // -1 means no request has been taken yet; after that it holds the retry count of
                // the first request taken.
                int livesRemaining = -1;
                int max = view.count();
                for (int i = 0; i < max; i++) {
                    GraphObject candidate = view.get(i, GraphObject.class);
                    if (candidate == null) {
                        continue;
                    }

                    // Limit the number of tries
                    BundleUpdateRequest requestSummary = candidate.toObject(BundleUpdateRequest.class);
                    // A request that has already been handed out three times is dropped from the
                    // update list and never retried.
                    if (requestSummary.retryCount >= 3) {
                        updateListObject.removeEntry(lsn, requestSummary.bundleHistoryId);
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
                    if (totalChapters > 0 && runningTotal > maxChapters && maxChapters > 0) {
                        break;
                    }

                    selectedBundles.add(candidate);
                    bundles.add(requestSummary);
                    totalChapters = runningTotal;
                }

                // Record the retry and when it was made
                for (GraphObject bundle : selectedBundles) {
                    Number numberRetries = bundle.get(lsn.internSymbol("retryCount"), Number.class);
                    int retries = (numberRetries == null ? 0 : numberRetries.intValue()) + 1;
                    bundle.set(lsn, lsn.internSymbol("retryCount"), retries);
                    bundle.set(lsn, lsn.internSymbol("requestTimestamp"), new Date().getTime());
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                callback.onResult(Collections.<BundleUpdateRequest>emptyList());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onResult(bundles);
            }
        });
    }

    /**
     * Writes a fixed id synchronously, which leaves the key present, whereas clearIndexIds removes
     * the key.
     */
    public void clearIndexId(String bundleHistoryId) {
        setIndexId(bundleHistoryId, "00000000000000000000000000000000", false);
    }

    /**
     * Does nothing when the title or its current bundle is missing. async chooses executeAsync
     * over execute.
     */
    public void setIndexId(final String bundleHistoryId, final String indexId, boolean async) {
        GraphOperation op = new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                ArgList path = new ArgList();
                path.addName(bundleHistoryId);
                path.addSymbol(Library.this.db.findSymbol("client_library_currentBundle"));
                GraphObject bundle = titlesObject.getPath(path, GraphObject.class);
                if (bundle != null) {
                    bundle.set(lsn, lsn.internSymbol("client_library_indexId"), indexId);
                }
            }
        };
        if (async) {
            db.executeAsync(op);
        } else {
            db.execute(op);
        }
    }

    /**
     * The title must exist; a title without a content update bundle is left unchanged.
     */
    public void setContentUpdateIndexId(final String bundleHistoryId, final String indexId, boolean async) {
        GraphOperation op = new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                GraphObject contentUpdateBundle = getContentUpdateBundleObject(bundleHistoryId);
                if (contentUpdateBundle != null) {
                    contentUpdateBundle.set(lsn, lsn.internSymbol("client_library_indexId"), indexId);
                }
            }
        };
        if (async) {
            db.executeAsync(op);
        } else {
            db.execute(op);
        }
    }

    /**
     * Runs asynchronously: writes the in-memory maps, then removes stored keys the maps lack.
     * removeStaleKeys clears each map, so it has to follow writeSetMap. The completion may be
     * null.
     */
    public void saveCollections(final LibraryManager.Completion completion) {
        db.executeAsync(new GraphOperation() {

            @Override
            public void onFinish() {
                super.onFinish();
                if (completion != null) {
                    completion.onDone();
                }
            }

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                // Titles are attached to collection records that are already in collectionsObject,
                // so saveCollectionResults has to store a collection before its titles can be
                // saved here.
                writeSetMap(lsn, collectionsObject, collectionToTitles, "client_library_collectionToTitles");
                removeStaleKeys(lsn, collectionsObject, collectionToTitles);
                writeSetMap(lsn, languageCollectionsObject, languageToCollections, null);
                removeStaleKeys(lsn, languageCollectionsObject, languageToCollections);
            }
        });
    }

    /**
     * Runs synchronously. An existing collection object is reused by s9id. localizedNames is
     * excluded from assign and always replaced with a fresh object, which is empty when the result
     * has no names, so toCollectionResult can rely on it being there.
     */
    public void saveCollectionResults(final Collection<CollectionResult> collections) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                for (CollectionResult collection : collections) {
                    GraphObject collectionObj = collectionsObject.getEntry(collection.s9id, GraphObject.class);
                    if (collectionObj == null) {
                        collectionObj = lsn.newObject();
                    }
                    collectionObj.assign(lsn, collection, excludedKeys);

                    // Create an object for the localized names
                    GraphObject localizedNamesObj = lsn.newObject();
                    Map<String, String> localizedNames = collection.localizedNames;
                    if (localizedNames != null && localizedNames.size() > 0) {
                        for (Map.Entry<String, String> entry : collection.localizedNames.entrySet()) {
                            localizedNamesObj.putEntry(lsn, entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                    collectionObj.set(lsn, lsn.internSymbol("localizedNames"), localizedNamesObj);
                    collectionsObject.putEntry(lsn, collection.s9id, collectionObj);
                }
            }
        });
    }

    /**
     * Runs asynchronously. Every bundle is taken off the update list, even one that is then
     * skipped. A bundle is stored only if its s9id equals the title's latestBundleId, and the
     * title entry must already exist. The listener may be null.
     */
    public void saveBundles(final Collection<Bundle> bundles, final Library.UpdateListener listener) {
        db.executeAsync(new GraphOperation() {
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
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                for (Bundle bundle : bundles) {
                    String bundleHistoryId = bundle.bundleHistoryId;

                    // Remove from the update list
                    updateListObject.removeEntry(lsn, bundleHistoryId);

                    // Check for whether the bundle is the latest one
                    GraphObject bundlesObj = titlesObject.getEntry(bundleHistoryId, GraphObject.class);
                    String latestBundleId = bundlesObj.get(lsn.internSymbol("latestBundleId"), String.class);
                    if (latestBundleId == null || !latestBundleId.equals(bundle.s9id)) {
                        // This is an older one that we should not be adding
                        continue;
                    }

                    // Create the bundle object
                    GraphObject bundleObj = bundleObjectOf(bundle, lsn);

                    // Should we replace the current bundle?
                    boolean replaceBundle = false;
                    boolean updateImportantMetaData = true;
                    Symbol keyCurrentBundle = lsn.internSymbol("client_library_currentBundle");
                    GraphObject currentBundleObj = bundlesObj.get(keyCurrentBundle, GraphObject.class);
                    // A title without a current bundle takes the new one. An existing current
                    // bundle is replaced only when nothing has been downloaded and the s9id
                    // differs, so a title with downloaded parts keeps the bundle those parts
                    // belong to.
                    if (currentBundleObj == null) {
                        // Adding
                        replaceBundle = true;
                    } else {
                        // An existing title keeps its sortable title and last-read timestamp.
                        updateImportantMetaData = false;
                        // Replace only if nothing is downloaded and the new bundle ID differs from the current one
                        Boolean hasParts = bundlesObj.get(Library.this.db.findSymbol("client_library_hasSomePartsDownloaded"), Boolean.class);
                        if (hasParts == null || !hasParts.booleanValue()) {
                            String newerBundleId = bundleObj.get(Library.this.db.findSymbol("s9id"), String.class);
                            String currentBundleId = currentBundleObj.get(Library.this.db.findSymbol("s9id"), String.class);
                            if (!currentBundleId.equals(newerBundleId)) {
                                replaceBundle = true;
                            }
                        }
                    }

                    if (replaceBundle) {
                        bundlesObj.set(lsn, keyCurrentBundle, bundleObj);
                    }

                    // For a newly added title, set the sortableTitle and lastReadTimestamp
                    if (updateImportantMetaData) {
                        String sortableTitle = TextUtil.toSortable(bundle.title);
                        bundlesObj.set(lsn, lsn.internSymbol("client_library_sortableTitle"), sortableTitle);
                        Number dateAdded = bundlesObj.get(lsn.internSymbol("purchaseDate"), Number.class);
                        // The last-read timestamp is seeded with purchaseDate, so under
                        // LAST_OPENED a title that has never been opened sorts by when it was
                        // added.
                        bundlesObj.set(lsn, lsn.internSymbol("client_library_lastReadTimestamp"), dateAdded);
                    }

                    // With collections turned on, restore the download state from disk
                    if (Library.this.context.isCollectionsEnabled()) {
                        refreshDownloadedBundle(bundlesObj);
                    }
                }
                lsn.commit();
            }
        });
    }

    /**
     * Restores download flags from disk, but only if the title's folder and its assets folder
     * exist under the internal bundles dir. The global asset is marked complete (1000), the title
     * is flagged as having parts and given the current SD card setting, and the content store and
     * asset cache are flushed for the title. A chapter is marked complete only if its own folder
     * exists.
     */
    public final void refreshDownloadedBundle(GraphObject bundle) {
        // The services are looked up lazily because this runs from saveBundles, which can happen
        // before anything else has set them.
        if (contentStore == null) {
            contentStore = services.getContentStore();
        }
        if (assetCache == null) {
            assetCache = services.getAssetCache();
        }
        String bundleHistoryId = bundle.get(db.findSymbol("s9id"), String.class);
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
        setStoreOnSdCard(bundle, context.getStorageSettings().useSdCard());

        if (contentStore != null) {
            contentStore.invalidate(bundleHistoryId, ContentScope.BUNDLE_HISTORY);
        }
        if (assetCache != null) {
            assetCache.evict(bundleHistoryId);
        }

        // reset download info on all the individual chapters
        GraphArray chapters = getFlattenedChapters(bundleHistoryId);
        for (int i = 0; i < chapters.size(); i++) {
            GraphObject chapter = chapters.get(i, GraphObject.class);
            String chapterId = chapter.get(db.findSymbol("chapterId"), String.class);
            File chapterDir = new File(bundlePath, chapterId);
            if (chapterDir.exists()) {
                setDownloadState(chapter, 1000);
            }
        }
    }

    /************************** Collections methods ***********************/

    public List<CollectionResult> getCollections(Set<String> languages, boolean downloadedOnly, boolean favoritesOnly) {
        // An empty language set, or one that contains ALL_FILTER, means every collection.
        if (languages.isEmpty() || languages.contains(ALL_FILTER)) {
            return getAllCollections(downloadedOnly, favoritesOnly);
        } else {
            return getCollectionsForLanguages(languages, downloadedOnly, favoritesOnly);
        }
    }

    public final List<CollectionResult> getAllCollections(boolean downloadedOnly, boolean favoritesOnly) {
        List<String> allCollectionIds = new ArrayList<>();
        KeyList ids = collectionsObject.keys();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            allCollectionIds.add(id);
        }
        return buildCollectionResults(allCollectionIds, null, downloadedOnly, favoritesOnly);
    }

    public final List<CollectionResult> getCollectionsForLanguages(Set<String> languages, boolean downloadedOnly, boolean favoritesOnly) {
        Set<String> languageCollectionIds = new HashSet<>();
        GraphObject filterMap;
        GraphArray languageCollections;
        for (String language : languages) {
            filterMap = languageCollectionsObject.getEntry(language, GraphObject.class);
            if (filterMap != null) {
                languageCollections = filterMap.asArray();
                for (int i = 0; i < languageCollections.size(); i++) {
                    languageCollectionIds.add(languageCollections.get(i, String.class));
                }
            }
        }

        // now get all the CollectionResult objects for these collection IDs
        return buildCollectionResults(languageCollectionIds, languages, downloadedOnly, favoritesOnly);
    }

    /**
     * downloadedOnly takes precedence; the downloaded set is already narrowed to favorites when
     * favoritesOnly is set. A collection is kept when at least one of its titles is in the filter
     * set. Collections without a stored title list are skipped even when nothing is filtered.
     * Results follow the order of collectionIds.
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
            GraphObject collection = collectionsObject.getEntry(collectionId, GraphObject.class);
            if (collection == null) {
                continue;
            }
            GraphObject titlesForCollection = collection.get(db.findSymbol("client_library_collectionToTitles"), GraphObject.class);
            if (titlesForCollection == null) {
                continue;
            }
            if (downloadedOnly || favoritesOnly) {
                GraphArray titleIds = titlesForCollection.asArray();
                for (int i = 0; i < titleIds.size(); i++) {
                    String titleId = titleIds.get(i, String.class);
                    if (filteredTitlesIds.contains(titleId)) {
                        results.add(toCollectionResult(collection));
                        // Stop after the first matching title so a collection is added at most
                        // once.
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
     * Expects the localizedNames object that saveCollectionResults always writes.
     */
    public final CollectionResult toCollectionResult(GraphObject g) {
        if (g == null) {
            return null;
        }
        CollectionResult collection = g.toObject(CollectionResult.class);
        GraphObject localizedNames = g.get(db.findSymbol("localizedNames"), GraphObject.class);
        collection.localizedNames = (Map) localizedNames.toMap();
        return collection;
    }

    public CollectionResult getCollection(String collectionId) {
        if (TextUtils.isEmpty(collectionId)) {
            return null;
        }
        GraphObject collection = collectionsObject.getEntry(collectionId, GraphObject.class);

        return toCollectionResult(collection);
    }

    /**
     * Each non-empty set is written as a new array object. With a field name, the array goes onto
     * the existing record under that name; with null, it replaces the map entry itself. An empty
     * set writes nothing, leaving any stored value as it was.
     */
    public final void writeSetMap(GraphDatabase.Transaction lsn, GraphObject map, Map<String, Set<String>> localMap, String collectionsBundlesName) {
        for (Map.Entry<String, Set<String>> entry : localMap.entrySet()) {
            String collectionId = entry.getKey();
            GraphObject titleIdsObj = lsn.newObject();
            GraphArray titleIds = titleIdsObj.asArray();
            Set<String> value = entry.getValue();
            if (!value.isEmpty()) {
                for (String titleId : value) {
                    titleIds.add(lsn, titleId);
                }
                if (collectionsBundlesName != null) {
                    GraphObject collectionRecord = map.getEntry(collectionId, GraphObject.class);
                    collectionRecord.set(lsn, lsn.internSymbol(collectionsBundlesName), titleIdsObj);
                } else {
                    map.putEntry(lsn, collectionId, titleIdsObj);
                }
            }
        }
    }

    /**
     * Deletes entries whose key is not in the map, then clears the map, so the map is empty after
     * every save.
     */
    public void removeStaleKeys(GraphDatabase.Transaction lsn, GraphObject collectionsObj, Map<String, Set<String>> map) {
        KeyList keys = collectionsObj.keys();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (!map.containsKey(key)) {
                collectionsObj.removeEntry(lsn, key);
            }
        }
        map.clear();
    }


    //**************** Modifiers ******************//

    public void setDownloadState(final GraphObject downloadable, final int state) {
        if (downloadable == null) {
            Log.w(TAG, "downloadable is null",  new Exception());
            return;
        }

        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                Symbol keyDownloadState = lsn.internSymbol("client_library_downloadState");
                downloadable.set(lsn, keyDownloadState, state);

                if (state >= 1000) {
                    downloadable.remove(lsn, lsn.internSymbol("client_library_downloadRequestOrder"));

                    downloadable.remove(lsn, lsn.internSymbol("client_library_downloadType"));

                    downloadable.remove(lsn, lsn.internSymbol("client_library_triggeredByAutoDownload"));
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
    public void resetDownloadStateIf(final String bundleHistoryId, final GraphObject.Operator op, final int compare, boolean sync) {
        final GraphQuery chapterQuery = buildChapterStateFilter(bundleHistoryId, op, compare);
        if (chapterQuery == null) {
            return;
        }

        GraphOperation update = new GraphOperation() {

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                // Reset all chapters
                lsn.setAll(chapterQuery, lsn.internSymbol("client_library_downloadState"), 0);
                lsn.removeAll(chapterQuery, lsn.internSymbol("client_library_downloadRequestOrder"));
                lsn.removeAll(chapterQuery, lsn.internSymbol("client_library_downloadType"));
                lsn.removeAll(chapterQuery, lsn.internSymbol("client_library_triggeredByAutoDownload"));

                // Reset the global asset
                GraphObject globalAsset = getGlobalAsset(bundleHistoryId);
                if (matches(globalAsset, op, compare)) {
                    setDownloadState(globalAsset, 0);
                }

                // Reset the index asset
                GraphObject indexAsset = getIndexAsset(bundleHistoryId);
                if (matches(indexAsset, op, compare)) {
                    setDownloadState(indexAsset, 0);
                }
            }

            public final boolean matches(GraphObject downloadable, GraphObject.Operator op, int compare) {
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
        if (sync) {
            db.execute(update);
        } else {
            db.executeAsync(update);
        }
    }

    /**
     * False when the title, its owned chapter set or its current bundle chapters are missing.
     * Deleted chapters are left out of both queries before they are compared.
     */
    public boolean hasPendingDownload(String bundleHistoryId) {
        GraphObject bundle = titlesObject.getEntry(bundleHistoryId, GraphObject.class);
        if (bundle == null) {
            return false;
        }
        GraphObject ownedChapters = bundle.get(db.findSymbol("client_library_ownedChapterIds"), GraphObject.class);
        if (ownedChapters == null) {
            return false;
        }
        ArgList path = new ArgList();
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        GraphObject currentRevision = bundle.getPath(path, GraphObject.class);
        if (currentRevision == null) {
            return false;
        }

        // Owned chapters that are not yet complete
        GraphQuery downloadingChapterQuery = GraphQuery.intersect(ownedChapters.keyQuery(), currentRevision.where(db.findSymbol("client_library_downloadState"), GraphObject.Operator.LT, 1000));
        // Chapters that are in the download queue
        GraphQuery chaptersInDownloadRequest = currentRevision.where(db.findSymbol("client_library_downloadRequestOrder"), GraphObject.Operator.NE, 0);
        return db.hasAny(GraphQuery.compare(GraphQuery.withoutDeleted(downloadingChapterQuery), GraphObject.Operator.GT, GraphQuery.withoutDeleted(chaptersInDownloadRequest)));
    }

    /**
     * Any state above 0, complete ones included, counts as downloading, as does any queued
     * chapter. Deleted chapters are not counted.
     */
    public boolean isDownloading(String bundleHistoryId) {
        GraphObject bundle = titlesObject.getEntry(bundleHistoryId, GraphObject.class);
        if (bundle == null) {
            return false;
        }
        ArgList path = new ArgList();
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        GraphObject currentRevision = bundle.getPath(path, GraphObject.class);
        if (currentRevision == null) {
            return false;
        }
        // Chapters with any download state set
        GraphQuery downloadingChapterQuery = currentRevision.where(db.findSymbol("client_library_downloadState"), GraphObject.Operator.GT, 0);
        if (db.count(GraphQuery.withoutDeleted(downloadingChapterQuery)) > 0L) {
            return true;
        } else {
            // Check to see if any of the chapters are in the download queue
            GraphQuery chaptersInDownloadRequest = currentRevision.where(db.findSymbol("client_library_downloadRequestOrder"), GraphObject.Operator.NE, 0);
            return db.count(GraphQuery.withoutDeleted(chaptersInDownloadRequest)) > 0L;
        }
    }

    /**
     * Applies resetDownloadStateIf to every state up to and including 1000, synchronously.
     */
    public void markDownloadsComplete(String bundleHistoryId) {
        resetDownloadStateIf(bundleHistoryId, GraphObject.Operator.LE, 1000, true);
    }

    public void setSortableTitle(final GraphObject bundle, final String sortableTitle) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                Symbol keySortableTitle = lsn.internSymbol("client_library_sortableTitle");

                bundle.set(lsn, keySortableTitle, sortableTitle);
            }
        });
    }

    public void setHasSomePartsDownloaded(final GraphObject bundle, final boolean hasParts) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                Symbol keyPartsDownloaded = lsn.internSymbol("client_library_hasSomePartsDownloaded");

                bundle.set(lsn, keyPartsDownloaded, hasParts);
            }
        });
    }

    /**
     * Runs asynchronously. A null location, or one without an exhibitId, removes the stored
     * location; getLastReadLocation likewise treats a stored location without an exhibitId as
     * none.
     */
    public void setLastReadLocation(final String bundleId, final ReadLocation lastReadLocation) {
        db.executeAsync(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                GraphObject currentBundle = getTitleObject(bundleId);
                if (currentBundle == null) {
                    return;
                }
                if (lastReadLocation != null && lastReadLocation.exhibitId != null) {
                    GraphObject userDataObject = lsn.newObject();
                    userDataObject.assign(lsn, lastReadLocation, null);
                    currentBundle.set(lsn, lsn.internSymbol("client_library_lastReadLocation"), userDataObject);
                } else {
                    // No current location
                    currentBundle.remove(lsn, lsn.internSymbol("client_library_lastReadLocation"));
                }
                lsn.commit();
            }
        });
    }

    public void setFavorited(final GraphObject bundle, final boolean isFavorited) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                Symbol keyIsFavorited = lsn.internSymbol("client_library_isFavorited");

                bundle.set(lsn, keyIsFavorited, isFavorited);
            }
        });
    }

    /**
     * The language count is decremented first because it reads the language from the entry that is
     * removed next.
     */
    public void removeTitle(final String bundleHistoryId) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                decrementLanguageCount(lsn, titlesObject.getEntry(bundleHistoryId, GraphObject.class));
                titlesObject.removeEntry(lsn, bundleHistoryId);
                lsn.commit();
            }
        });
    }


    //*****************Lookups********************//

    public int getSearchCount() {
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
        GraphQuery hasPartsQuery = titlesObject.findWhere(db.findSymbol("client_library_hasSomePartsDownloaded"), GraphObject.Operator.EQ,
                Boolean.TRUE);

        if (hasPartsQuery == null) {
            return null;
        }

        // optionally filter by language and favorite status
        if (languages != null) {
            hasPartsQuery = GraphQuery.filterIn(hasPartsQuery, db.findSymbol("language"), GraphObject.Operator.EQ, languages);
        }
        if (favoritesOnly) {
            hasPartsQuery = GraphQuery.filterFlag(hasPartsQuery, db.findSymbol("client_library_isFavorited"), favoritesOnly);
        }

        QueryView filter = new QueryView(hasPartsQuery);
        List<String> titleIds = new ArrayList<>();
        for (int i = 0; i < filter.count(); i++) {
            GraphObject bundle = filter.get(i, GraphObject.class);
            String titleId = bundle.get(db.findSymbol("s9id"), String.class);
            titleIds.add(titleId);
        }
        return titleIds;
    }

    /** Returns the IDs of all titles */
    public List<String> getAllTitleIds() {
        // Stays empty when the titles are not initialized, because queryTitles then returns null.
        List<String> allTitleIds = new ArrayList<>();
        QueryView all = queryTitles(SortOrder.TITLE, null, null, null, null, false);

        if (all != null) {
            for (int i = 0; i < all.count(); i++) {
                GraphObject bundle = all.get(i, GraphObject.class);
                String titleId = bundle.get(db.findSymbol("s9id"), String.class);
                allTitleIds.add(titleId);
            }
        }
        return allTitleIds;
    }

    /** Returns the IDs of titles, optionally restricted to favorites. */
    public List<String> getFilteredTitleIds(boolean favoritesOnly) {
        QueryView titlesView = queryTitles(SortOrder.TITLE, null, null, null, null, favoritesOnly);
        List<String> titleIds = new ArrayList<>();
        if (titlesView != null) {
            for (int i = 0; i < titlesView.count(); i++) {
                titleIds.add(titlesView.get(i, GraphObject.class).get(db.findSymbol("s9id"), String.class));
            }
        }
        return titleIds;
    }

    public GraphObject getTitleObject(String id) {
        return titlesObject.getEntry(id, GraphObject.class);
    }

    /**
     * Missing title, owned set or chapter all read as not owned.
     */
    public boolean isChapterOwned(String titleId, String chapterId) {
        ArgList path = new ArgList();
        path.addName(titleId);
        path.addSymbol(db.findSymbol("client_library_ownedChapterIds"));
        path.addName(chapterId);
        Boolean isOwned = titlesObject.getPath(path, Boolean.class);
        if (isOwned == null) {
            return false;
        }
        return isOwned;
    }

    public Bundle.Chapter toChapter(GraphObject chapter) {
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
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        GraphObject bundleGraph = titlesObject.getPath(path, GraphObject.class);
        if (bundleGraph == null) {
            return null;
        }
        Bundle bundle = bundleGraph.toObject(Bundle.class);
        Bundle bundleManifest = loadBundleManifest(bundleId);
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

    public Bundle getCurrentBundle(GraphObject title) {
        GraphObject currentBundle = title.get(db.findSymbol("client_library_currentBundle"), GraphObject.class);
        if (currentBundle == null) {
            return null;
        }
        return currentBundle.toObject(Bundle.class);
    }

    public GraphObject getCurrentBundleObject(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        return titlesObject.getPath(path, GraphObject.class);
    }

    public List<String> getPartiallyDownloadedTitleIds() {
        GraphQuery hasPartsQuery = titlesObject.findWhere(db.findSymbol("client_library_hasSomePartsDownloaded"), GraphObject.Operator.EQ,
                Boolean.TRUE);

        if (hasPartsQuery == null) {
            return null;
        }

        List<String> titleIds = new ArrayList<>();
        QueryView filter = new QueryView(hasPartsQuery);
        for (int i = 0; i < filter.count(); i++) {
            GraphObject bundle = filter.get(i, GraphObject.class);
            String titleId = bundle.get(db.findSymbol("s9id"), String.class);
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
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("s9id"));
        return titlesObject.getPath(path, String.class);
    }

    public String getIndexId(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        GraphObject currentBundle = titlesObject.getPath(path, GraphObject.class);
        if (currentBundle == null) {
            return null;
        }
        return currentBundle.get(db.findSymbol("client_library_indexId"), String.class);
    }

    public String getBundlePartId(String bundleId, String chapterId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        path.addName(chapterId);
        path.addSymbol(db.findSymbol("bundlePartId"));
        return titlesObject.getPath(path, String.class);
    }

    /**
     * Revision 1 is assumed when no manifest can be loaded.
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

    public boolean hasContentUpdateObject(GraphObject bundle) {
        GraphObject preview = bundle.get(db.findSymbol("client_library_contentUpdateBundle"), GraphObject.class);
        return (preview != null);
    }

    public boolean hasContentUpdate(String bundleHistoryId) {
        return hasContentUpdateObject(getTitleObject(bundleHistoryId));
    }

    /**
     * The title is looked up before the transaction. A null bundle or null part list removes that
     * field instead of setting it. Runs synchronously.
     */
    public void setContentUpdate(String bundleHistoryId, final Bundle bundle, final List<BundlePart> updatedParts) {
        final GraphObject titleObject = getTitleObject(bundleHistoryId);
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                if (bundle == null) {
                    titleObject.remove(lsn, lsn.internSymbol("client_library_contentUpdateBundle"));
                } else {
                    GraphObject bundleObject = bundleObjectOf(bundle, lsn);
                    titleObject.set(lsn, lsn.internSymbol("client_library_contentUpdateBundle"), bundleObject);
                }
                if (updatedParts == null) {
                    titleObject.remove(lsn, lsn.internSymbol("client_library_contentUpdateBundlePartList"));
                } else {
                    titleObject.setList(lsn, "client_library_contentUpdateBundlePartList", new ArrayList<>(updatedParts));
                }
                lsn.flush();
            }
        });
    }

    /**
     * Removes the index id from every object indexed under that key, not just titles. Nothing runs
     * when the key has never been used.
     */
    public void clearIndexIds() {
        final GraphQuery withIndex = db.queryIndex(db.findSymbol("client_library_indexId"), 0, false, false, false, -1);
        if (withIndex == null) {
            return;
        }
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                lsn.removeAll(withIndex, lsn.internSymbol("client_library_indexId"));
            }
        });
    }

    public GraphObject getIndexAsset(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addName(bundleHistoryId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_indexAsset"));
        return titlesObject.getPath(path, GraphObject.class);
    }

    public GraphObject getGlobalAsset(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addName(bundleHistoryId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_globalAsset"));
        return titlesObject.getPath(path, GraphObject.class);
    }

    public boolean hasGlobalAsset(String bundleHistoryId) {
        return getGlobalAsset(bundleHistoryId) != null;
    }

    /**
     * A missing state reads as 0, the same value new assets and chapters start with.
     */
    public int getDownloadState(GraphObject downloadableObj) {
        Number state = downloadableObj.get(db.findSymbol("client_library_downloadState"), Number.class);
        if (state == null) {
            return 0;
        } else {
            return state.intValue();
        }
    }

    /**
     * The in-memory counter is incremented before the write, so each request gets a strictly
     * larger order. Example: counter 41 gives order 42, which is stored both on the library object
     * (as the new current order) and on the downloadable. Runs synchronously.
     */
    public void enqueueDownload(final GraphObject downloadable, final int downloadType, final boolean triggeredByAutoDownload) {
        final long order = ++downloadCounter;
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                // Update the counter
                libraryObject.set(lsn, Library.this.db.findSymbol("client_library_currentDownloadOrder"), order);
                // Update the object
                downloadable.set(lsn, lsn.internSymbol("client_library_downloadRequestOrder"), order);
                downloadable.set(lsn, lsn.internSymbol("client_library_downloadType"), downloadType);
                downloadable.set(lsn, lsn.internSymbol("client_library_triggeredByAutoDownload"), triggeredByAutoDownload);
            }
        });
    }

    /**
     * Removes only the request order; the download type and the auto-download flag stay.
     */
    public void clearDownloadRequest(final GraphObject downloadable) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                Symbol key = lsn.internSymbol("client_library_downloadRequestOrder");
                downloadable.remove(lsn, key);
            }
        });
    }

    public QueryView getDownloadRequestQueue() {
        // Objects that have a download order assigned to them
        return db.queryView(db.findSymbol("client_library_downloadRequestOrder"), 2);
    }

    /**
     * Collects the IDs of the current bundle's chapters that are complete and marks the same
     * chapters of the content update bundle as complete.
     */
    public List<String> takeDownloadableChapterIds(final String bundleHistoryId) {
        final List<String> readyChapterIds = new ArrayList<>();
        GraphQuery query = getCurrentBundleObject(bundleHistoryId).getField("client_library_chapters", GraphObject.class).findWhere(
                db.findSymbol("client_library_downloadState"), GraphObject.Operator.EQ, 1000);
        if (query == null) {
            return readyChapterIds;
        }
        QueryView resultBundles = new QueryView(query);
        int readyChapterCount = resultBundles.count();
        if (readyChapterCount > 0) {
            for (int i = 0; i < readyChapterCount; i++) {
                GraphObject bundleObj = resultBundles.get(i, GraphObject.class);
                String chapterId = bundleObj.getField("chapterId", String.class);
                readyChapterIds.add(chapterId);
            }
            final GraphObject chapters = getContentUpdateBundleObject(bundleHistoryId).getField("client_library_chapters", GraphObject.class);
            db.execute(new GraphOperation() {
                @Override
                public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                    for (String chapterId : readyChapterIds) {
                        GraphObject chapter = chapters.getEntry(chapterId, GraphObject.class);
                        if (chapter != null) {
                            chapter.set(lsn, lsn.internSymbol("client_library_downloadState"), 1000);
                        }
                    }
                }
            });
        }

        return readyChapterIds;
    }

    public Title getTitle(String titleId) {
        GraphObject g = titlesObject.getEntry(titleId, GraphObject.class);
        if (g == null) {
            return null;
        }
        return g.toObject(Title.class);
    }

    /**
     * Copies only the id, short name, latest revision and track name.
     */
    public Title getTitleSummary(String titleId) {
        GraphObject g = titlesObject.getEntry(titleId, GraphObject.class);
        if (g == null) {
            return null;
        }
        return g.toObject(Title.class, db.findSymbol("s9id"), db.findSymbol("shortName"), db.findSymbol("latestRevision"), db.findSymbol("trackName"));
    }

    /**
     * True once updateTitles has interned titlesInitialized, even before any title is stored.
     */
    public boolean isInitialized() {
        return db.findSymbol("titlesInitialized") != null;
    }

    public int getRevision(GraphObject g) {
        return g.get(db.findSymbol("revision"), Integer.class).intValue();
    }

    /**
     * "dev" is shown as "Draft"; any other name gets its first letter capitalized, e.g. "beta"
     * becomes "Beta". An empty name is returned unchanged.
     */
    public String getDisplayTrackName(GraphObject bundle) {
        ArgList path = new ArgList();
        path.addSymbol(db.findSymbol("habitatInfo"));
        path.addSymbol(db.findSymbol("trackName"));
        String trackName = bundle.getPath(path, String.class);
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

    public GraphArray getChapters(GraphObject bundle) {
        GraphObject chapters = bundle.get(db.findSymbol("chapters"), GraphObject.class);
        if (chapters != null && chapters.isArray()) {
            return chapters.asArray();
        }
        return null;
    }

    public boolean isStoredOnSdCard(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addName(bundleHistoryId);
        path.addSymbol(db.findSymbol("client_library_storeBookOnSdCard"));
        Boolean isStoredOnSdCard = titlesObject.getPath(path, Boolean.class);
        if (isStoredOnSdCard == null) {
            return false;
        }
        return isStoredOnSdCard;
    }

    public void setStoreOnSdCard(final GraphObject bundle, final boolean storeOnSdCard) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                Symbol key = lsn.internSymbol("client_library_storeBookOnSdCard");
                bundle.set(lsn, key, storeOnSdCard);
            }
        });
    }

    /**
     * Builds a bundle object from the payload. Global and index assets start at state 0. Every
     * chapter under parts.units gets state 0 and a device order that runs from 1 across all parts
     * in payload order; for example, parts with 2 and 3 chapters give orders 1 to 5. The flattened
     * list and the chapters map hold the same chapter objects, so a state set through one is seen
     * through the other. A chapter without a chapterId is in the flattened list but cannot be
     * found by id.
     */
    public final GraphObject bundleObjectOf(Bundle bundle, GraphDatabase.Transaction lsn) {
        // Create the bundle container
        GraphObject bundleObj = lsn.newObject();
        bundleObj.assign(lsn, bundle, null);

        // Create the global asset
        GraphObject globalAsset = lsn.newObject();
        Symbol keyDownloadState = lsn.internSymbol("client_library_downloadState");
        Integer initialState = 0;
        globalAsset.set(lsn, keyDownloadState, initialState);
        globalAsset.set(lsn, lsn.internSymbol("client_library_bundleHistoryId"), bundle.bundleHistoryId);
        bundleObj.set(lsn, lsn.internSymbol("client_library_globalAsset"), globalAsset);
        bundleObj.set(lsn, lsn.internSymbol("client_library_indexAsset"), createIndexAsset(bundle.bundleHistoryId, 0, lsn));

        // Flattened list of all chapters
        GraphObject flattenedChapters = lsn.newObject();
        bundleObj.set(lsn, lsn.internSymbol("client_library_flattenedChapters"), flattenedChapters);
        GraphArray flatArray = flattenedChapters.asArray();

        // Create a chapters object on the bundle for direct chapter query
        GraphObject chapters = lsn.newObject();
        bundleObj.set(lsn, lsn.internSymbol("client_library_chapters"), chapters);

        // Extract the chapters from the payload
        ArgList path = new ArgList();
        path.addSymbol(lsn.internSymbol("parts"));
        path.addSymbol(lsn.internSymbol("units"));
        GraphArray parts = bundleObj.getPath(path, GraphObject.class).asArray();
        int downloadOrder = 1;
        for (int i = 0; i < parts.size(); ++i) {
            GraphObject part = parts.get(i, GraphObject.class);
            if (part == null) {
                continue;
            }
            GraphObject chaptersObj = part.get(lsn.internSymbol("chapters"), GraphObject.class);
            if (chaptersObj == null) {
                continue;
            }
            GraphArray array = chaptersObj.asArray();
            for (int j = 0; j < array.size(); ++j) {
                GraphObject chapterObj = array.get(j, GraphObject.class);
                if (chapterObj != null) {
                    // Reset the download state and order
                    chapterObj.set(lsn, lsn.internSymbol("client_library_bundleHistoryId"), bundle.bundleHistoryId);
                    chapterObj.set(lsn, keyDownloadState, initialState);
                    chapterObj.set(lsn, lsn.internSymbol("client_library_deviceBundlePartOrder"), downloadOrder);
                    ++downloadOrder;

                    // Add this chapter to the flattened list
                    flatArray.add(lsn, chapterObj);

                    // Enable query by chapterId
                    String chapterId = chapterObj.get(lsn.internSymbol("chapterId"), String.class);
                    if (chapterId != null) {
                        chapters.putEntry(lsn, chapterId, chapterObj);
                    }
                }
            }
        }
        return bundleObj;
    }

    public final void decrementLanguageCount(GraphDatabase.Transaction lsn, GraphObject bundleObj) {
        String language = bundleObj.get(db.findSymbol("language"), String.class);
        Integer currentLanguageCount = filterLanguageObject.getEntry(language, Integer.class);
        // Each language entry counts the titles in that language; a count of 1 removes the entry
        // instead of storing 0, so getLanguages and isLanguageSelected only see languages that
        // still have titles. A missing entry is left alone, so the count never goes below 1.
        if (currentLanguageCount != null) {
            if (currentLanguageCount.intValue() == 1) {
                filterLanguageObject.removeEntry(lsn, language);
            } else {
                filterLanguageObject.putEntry(lsn, language, currentLanguageCount.intValue() - 1);
            }
        }
    }

    public void updateLastReadTimestamp(final String bundleId) {
        db.executeAsync(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                GraphObject bundle = titlesObject.getEntry(bundleId, GraphObject.class);
                if (bundle == null) {
                    return;
                }

                Date now = new Date();

                // Stored as whole seconds, unlike the millisecond timestamps in the update list;
                // for example 12345678 ms is stored as 12345.
                double timestamp = now.getTime()/1000.0;
                Symbol key = lsn.internSymbol("client_library_lastReadTimestamp");
                bundle.set(lsn, key, (long)timestamp);
            }
        });
    }

    /**
     * Prefers the downloaded manifest and falls back to five fields copied from the db.
     */
    public Bundle getBundle(GraphObject title) {
        GraphObject currentBundle = title.get(db.findSymbol("client_library_currentBundle"), GraphObject.class);
        if (currentBundle == null) {
            return null;
        }
        String bundleHistoryId = currentBundle.get(db.findSymbol("bundleHistoryId"), String.class);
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
     * The manifest is only read for titles with downloaded parts. A parsed summary is cached per
     * title. In every other case, including a missing file or a read error, the cached entry is
     * dropped and null is returned.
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
                    Logger.logError(TAG, "Unable to read manifest file.", e);
                }
            }
        }
        bundleCache.remove(bundleHistoryId);
        return null;
    }

    public ReadLocation getLastReadLocation(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_lastReadLocation"));
        GraphObject userData = titlesObject.getPath(path, GraphObject.class);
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
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_isFavorited"));
        Boolean favorited = titlesObject.getPath(path, Boolean.class);
        if (favorited == null) {
            return false;
        }
        return favorited;
    }

    public String getCommit(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        GraphObject revision = titlesObject.getPath(path, GraphObject.class);
        if (revision == null) {
            return null;
        }
        return revision.get(db.findSymbol("commit"), String.class);
    }

    /** Returns the number of owned chapters that are completely downloaded */
    public int countChaptersInState(String bundleHistoryId) {
        // Counts owned, non-deleted chapters at state 1000. The long count is narrowed to int.
        GraphQuery chapterStateQuery = buildBundleStateQuery(bundleHistoryId, GraphObject.Operator.EQ, 1000);
        if (chapterStateQuery == null) {
            return 0;
        }
        long count = db.count(chapterStateQuery);
        return (int)count;
    }

    /**
     * Restricting to the current bundle's chapters object makes setAll and removeAll in
     * resetDownloadStateIf act on those chapters.
     */
    public GraphQuery buildChapterStateFilter(String bundleHistoryId, final GraphObject.Operator op, final int compare) {
        GraphQuery bundleQuery = buildBundleStateFilter(bundleHistoryId, op, compare);
        if (bundleQuery == null) {
            return null;
        }
        ArgList path = new ArgList();
        path.addName(bundleHistoryId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        GraphObject bundleChapters = titlesObject.getPath(path, GraphObject.class);
        if (bundleChapters == null) {
            return null;
        }
        return bundleChapters.restrict(bundleQuery, false);
    }

    /**
     * Returns the owned chapters of the current bundle that are not yet completely downloaded
     * @param bundleHistoryId - The ID of the book you need
     * @return The chapters that are currently downloading
     */
    public QueryView getDownloadingChapters(String bundleHistoryId) {
        GraphObject bundle = titlesObject.getEntry(bundleHistoryId, GraphObject.class);
        if (bundle == null) {
            return new QueryView(null);
        }
        GraphObject ownedChapters = bundle.get(db.findSymbol("client_library_ownedChapterIds"), GraphObject.class);
        if (ownedChapters == null) {
            return new QueryView(null);
        }
        ArgList path = new ArgList();
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        GraphObject currentRevision = bundle.getPath(path, GraphObject.class);
        if (currentRevision == null) {
            return new QueryView(null);
        }

        GraphQuery filter = currentRevision.restrict(GraphQuery.intersect(ownedChapters.keyQuery(), currentRevision.where(db.findSymbol("client_library_downloadState"), GraphObject.Operator.LT, 1000)), false);
        return new QueryView(filter);
    }

    //****************Filter Builders***********************//

    /**
     * Returns the owned chapters of the title whose download state meets the criteria of operator and value
     *
     * @param operator - An operator to match (ie: less than, equals, etc)
     * @param value - The download state to compare with
     * @return the matching chapters without the deleted ones
     */
    public GraphQuery buildBundleStateQuery(String titleId, GraphObject.Operator operator, int value) {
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
    public GraphQuery buildBundleStateFilter(String titleId, GraphObject.Operator operator, int state) {
        // Null when the title has no current bundle chapters or no owned chapter set, so callers
        // treat both as no match.
        ArgList path;
        GraphObject currentBundle;
        path = new ArgList();
        path.addName(titleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        currentBundle = titlesObject.getPath(path, GraphObject.class);
        if (currentBundle == null) {
            return null;
        }
        GraphObject ownedChapters;
        path = new ArgList();
        path.addName(titleId);
        path.addSymbol(db.findSymbol("client_library_ownedChapterIds"));
        ownedChapters = titlesObject.getPath(path, GraphObject.class);
        if (ownedChapters == null) {
            return null;
        }
        return GraphQuery.intersect(ownedChapters.keyQuery(), currentBundle.where(db.findSymbol("client_library_downloadState"), operator, state));
    }

    /**
     * False for any title without a content update. Otherwise true when the global asset, the
     * index asset, or any current-bundle chapter named in the update's part list is at the given
     * state.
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
                    GraphObject chapter = getChapterObject(titleId, part.chapterId);
                    if (chapter != null && getDownloadState(chapter) == state) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only with a content update and its part list present, and with both assets and every
     * listed chapter at the given state. A listed chapter missing from the current bundle gives
     * false; an empty part list gives true.
     */
    public boolean isFullyDownloaded(String titleId, int state) {
        if (hasContentUpdate(titleId)) {
            int globalDownloadState = getDownloadState(getGlobalAsset(titleId));
            int indexDownloadState = getDownloadState(getIndexAsset(titleId));
            if (globalDownloadState == state && indexDownloadState == state) {
                List<BundlePart> contentUpdateParts = getTitleObject(titleId).getList("client_library_contentUpdateBundlePartList", BundlePart.class);
                if (contentUpdateParts != null) {
                    for (BundlePart part : contentUpdateParts) {
                        GraphObject chapter = getChapterObject(titleId, part.chapterId);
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

    public boolean isPartiallyDownloaded(GraphObject bundle) {
        Boolean partiallyDownloaded = bundle.get(db.findSymbol("client_library_hasSomePartsDownloaded"), Boolean.class);
        if (partiallyDownloaded != null) {
            return partiallyDownloaded;
        } else {
            return false;
        }
    }

    public boolean hasSomePartsDownloaded(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_hasSomePartsDownloaded"));
        Boolean partiallyDownloaded = titlesObject.getPath(path, Boolean.class);
        if (partiallyDownloaded == null) {
            return false;
        } else {
            return partiallyDownloaded;
        }
    }

    /**
     * Without the language map, every language counts as selected.
     */
    public boolean isLanguageSelected(String language) {
        if (filterLanguageObject == null) {
            return true;
        }
        return (filterLanguageObject.getEntry(language, Integer.class) != null);
    }

    public boolean hasQueuedDownloads() {
        GraphQuery query = db.queryIndex(db.findSymbol("client_library_downloadRequestOrder"), 2, false, false, false, -1);
        if (query == null) {
            return false;
        }
        query = GraphQuery.withoutDeleted(query);
        return db.count(query) > 0L;
    }

    public Set<String> getLanguages() {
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
     * Runs asynchronously, and the listener must not be null. Interning titlesInitialized makes
     * isInitialized true from here on. A new title is created, filled and queued for a bundle
     * update. For an existing title: a different latestBundleId replaces it and queues an update.
     * With the same or no latestBundleId, it is replaced only when purchaseDate changed or the
     * stored chapterCount is lower than the new one; a missing chapterCount means no replace.
     */
    public void updateTitles(final Collection<Title> titles, final Library.UpdateListener listener) {
        db.executeAsync(new GraphOperation() {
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
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                // Mark the titles as initialized
                lsn.internSymbol("titlesInitialized");

                for (Title titleObj : titles) {
                    boolean replaceTitle;
                    boolean updateContentPreview;
                    GraphObject bundleObj = titlesObject.getEntry(titleObj.s9id, GraphObject.class);
                    if (bundleObj == null) {
                        // It doesn't exist so create it and add it to the index
                        bundleObj = lsn.newObject();
                        titlesObject.putEntry(lsn, titleObj.s9id, bundleObj);
                        replaceTitle = true;
                        updateContentPreview = true;
                    } else {
                        String contentPreviewId = bundleObj.get(lsn.internSymbol("latestBundleId"), String.class);
                        if (contentPreviewId == null || contentPreviewId.equals(titleObj.latestBundleId)) {
                            // Check if the title has any other changes
                            Number pubDate = bundleObj.get(lsn.internSymbol("purchaseDate"), Number.class);
                            if (pubDate == null || pubDate.doubleValue() == titleObj.purchaseDate) {
                                // Replace if the number of chapters grew
                                Number chapterCount = bundleObj.get(lsn.internSymbol("chapterCount"), Number.class);
                                replaceTitle = chapterCount != null && chapterCount.intValue() < titleObj.chapterCount;
                            } else {
                                replaceTitle = true;
                            }
                            updateContentPreview = false;
                        } else {
                            replaceTitle = true;
                            updateContentPreview = true;
                        }
                    }
                    // With collections turned on, fill the collection and language maps
                    if (Library.this.context.isCollectionsEnabled()) {
                        GraphObject collectionIdsObject = lsn.newObject();
                        GraphArray collectionIds = collectionIdsObject.asArray();
                        String[] collections = titleObj.collectionIds;
                        if (collections != null && collections.length > 0) {
                            for (String collectionId : collections) {
                                collectionIds.add(lsn, collectionId);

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
                        bundleObj.set(lsn, lsn.internSymbol("client_library_collectionIds"), collectionIdsObject.snapshot());
                    }
                    if (replaceTitle) {
                        // Build a new object for the title
                        Set<String> keepUnmodified = new HashSet<>();
                        keepUnmodified.add("chapters");
                        keepUnmodified.add("collectionIds");
                        bundleObj.assign(lsn, titleObj, keepUnmodified);

                        // update the languages count
                        if (filterLanguageObject != null) {
                            String language = bundleObj.get(Library.this.db.findSymbol("language"), String.class);
                            Integer currentLanguageCount = filterLanguageObject.getEntry(language, Integer.class);
                            if (currentLanguageCount == null) {
                                filterLanguageObject.putEntry(lsn, language, 1);
                            } else {
                                filterLanguageObject.putEntry(lsn, language, currentLanguageCount.intValue() + 1);
                            }
                        }

                        // make all the chapters owned
                        GraphObject chaptersStateObject = lsn.newObject();
                        for (Title.Chapter partChapterId : titleObj.chapters) {
                            chaptersStateObject.putEntry(lsn, partChapterId.chapterId, Boolean.TRUE);
                        }
                        bundleObj.set(lsn, lsn.internSymbol("client_library_ownedChapterIds"), chaptersStateObject);

                        if (updateContentPreview) {
                            BundleUpdateRequest update = new BundleUpdateRequest();
                            update.bundleHistoryId = titleObj.s9id;
                            update.bundleId = titleObj.latestBundleId;
                            update.totalChapters = titleObj.totalChapters;
                            update.requestTimestamp = new Date().getTime();
                            GraphObject request = lsn.newObject();
                            request.assign(lsn, update, null);

                            // Keyed by title id, so a new request replaces any pending one for the
                            // title and starts again at retryCount 0.
                            updateListObject.putEntry(lsn, titleObj.s9id, request);
                        }
                    }
                }
            }
        });
    }

    public String getObjectId(GraphObject g) {
        return db.getObjectId(g);
    }

    public Bundle getContentUpdateBundle(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addName(bundleHistoryId);
        path.addSymbol(db.findSymbol("client_library_contentUpdateBundle"));
        GraphObject contentUpdateBundle = titlesObject.getPath(path, GraphObject.class);
        if (contentUpdateBundle == null) {
            return null;
        }
        return contentUpdateBundle.toObject(Bundle.class);
    }

    public String getContentUpdateBundleId(String bundleHistoryId) {
        ArgList path = new ArgList();
        path.addName(bundleHistoryId);
        path.addSymbol(db.findSymbol("client_library_contentUpdateBundle"));
        path.addSymbol(db.findSymbol("s9id"));
        return titlesObject.getPath(path, String.class);
    }

    public String getContentUpdateIndexId(String bundleHistoryId) {
        GraphObject contentUpdateBundle = getContentUpdateBundleObject(bundleHistoryId);
        if (contentUpdateBundle == null) {
            return null;
        }
        return contentUpdateBundle.getField("client_library_indexId", String.class);
    }

    public int getContentUpdatePartCount() {
        QueryView parts = db.queryView(db.findSymbol("client_library_contentUpdateBundle"), 1);
        if (parts == null) {
            return 0;
        } else {
            return parts.count();
        }
    }

    /**
     * The title must exist; null means it has no content update bundle.
     */
    public GraphObject getContentUpdateBundleObject(String bundleId) {
        return getTitleObject(bundleId).get(db.findSymbol("client_library_contentUpdateBundle"), GraphObject.class);
    }

    public GraphObject getChapterObject(String titleId, String chapterId) {
        ArgList path = new ArgList();
        path.addName(titleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_chapters"));
        path.addName(chapterId);

        return titlesObject.getPath(path, GraphObject.class);
    }


    /**
     * The title must exist. Returns the first part whose chapterId matches, or null.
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
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                getTitleObject(bundleHistoryId).remove(lsn, lsn.internSymbol("client_library_latestBundle"));
                lsn.commit();
            }
        });
    }

    /**
     * Makes the stored bundle with the given version ID the current bundle of the title
     */
    public void switchCurrentBundle(final String bundleId, final String versionId) {
        db.execute(new GraphOperation() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Transaction lsn) throws AbortTransactionException {
                GraphObject titleObject = titlesObject.getEntry(bundleId, GraphObject.class);
                if (titleObject == null) {
                    throw new AssertionError("Cannot find the title");
                }
                GraphObject newBundleObject = titleObject.getField(versionId, GraphObject.class);
                if (newBundleObject == null) {
                    throw new AssertionError("Missing bundle");
                }

                Symbol keyCurrentBundle = lsn.internSymbol("client_library_currentBundle");
                GraphObject currentBundle = titleObject.get(keyCurrentBundle, GraphObject.class);
                if (currentBundle == null) {
                    throw new AssertionError("Missing current bundle");
                }
                String newId = newBundleObject.getField("s9id", String.class);
                String oldId = currentBundle.getField("s9id", String.class);
                if (newId == null || oldId == null) {
                    throw new AssertionError("Corrupt bundle objects");
                }
                titleObject.set(lsn, keyCurrentBundle, newBundleObject);
                lsn.commit();
            }
        });
    }

    /**
     * Returns null before updateTitles has run or when any query step fails, and an empty view
     * when the sort key has never been interned. TITLE sorts ascending; DATE_ADDED and LAST_OPENED
     * sort newest first. As side effects it sets searchCount after the title and collection
     * filters and filteredCount after the language filter. downloadedOnly set to null applies no
     * download filter.
     */
    public QueryView queryTitles(SortOrder orderBy, String searchTitle, Boolean downloadedOnly, Set<String> languages, String collectionId, boolean favoritesOnly) {
        if (!isInitialized()) {
            return null;
        }
        Symbol key;
        boolean ascending;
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
            return new QueryView(null);
        }

        GraphQuery titlesQuery = titlesObject.query();

        // Disallow deleted titles
        if (db.findSymbol("s9id") != null) {
            titlesQuery = GraphQuery.filter(titlesQuery, db.findSymbol("s9id"), GraphObject.Operator.NE,
                    NIL_ID);
        }
        GraphQuery currentBundleQuery;
        if (searchTitle != null) {
            GraphQuery idQuery = GraphQuery.children(titlesQuery, db.findSymbol("client_library_currentBundle"));

            // The 'title' symbol may not be available yet, so retry a few times
            Symbol titleKey = null;
            // Up to three lookups with 100 ms sleeps between them, so at most 200 ms of waiting. A
            // late success is reported to Crashlytics; a symbol that is still missing returns
            // null.
            int maxTryCount = 3;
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
                Logger.logException(TAG, null, ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            }
            // LIKE with % on both sides matches the search text anywhere in the title, e.g. "bio"
            // matches "Microbiology".
            String searchQuery = "%" + searchTitle + "%";
            GraphQuery titleSearchQuery = GraphQuery.filter(idQuery, titleKey, GraphObject.Operator.LIKE, searchQuery);
            currentBundleQuery = GraphQuery.withChildMatching(titlesQuery, db.findSymbol("client_library_currentBundle"), titleSearchQuery);
        } else {
            currentBundleQuery = GraphQuery.withChild(titlesQuery, db.findSymbol("client_library_currentBundle"));
        }

        if (currentBundleQuery == null) {
            return null;
        }

        GraphQuery collectionQuery = currentBundleQuery;
        Symbol collectionIdsKey = db.findSymbol("client_library_collectionIds");
        if (collectionIdsKey != null && !TextUtils.isEmpty(collectionId)) {
            // Matched as a substring of the stored collectionIds field, not as an exact id.
            String searchCollectionId = "%" + collectionId + "%";
            collectionQuery = GraphQuery.filter(collectionQuery, collectionIdsKey, GraphObject.Operator.LIKE, searchCollectionId);
        }

        if (collectionQuery == null) {
            return null;
        }

        // Counted before the language filter; filteredCount below is counted after it.
        searchCount = new QueryView(collectionQuery).count();

        GraphQuery languageQuery = collectionQuery;
        Symbol languageKey = db.findSymbol("language");
        if (languageKey != null && languages != null && !languages.isEmpty() && !languages.contains(ALL_FILTER)) {
            languageQuery = GraphQuery.filterIn(languageQuery, languageKey, GraphObject.Operator.EQ, languages);
        }

        if (languageQuery == null) {
            return null;
        }

        filteredCount = new QueryView(languageQuery).count();

        GraphQuery userDataQuery;
        if (downloadedOnly != null) {
            userDataQuery = GraphQuery.filterFlag(languageQuery, db.findSymbol("client_library_hasSomePartsDownloaded"), downloadedOnly.booleanValue());
        } else {
            userDataQuery = languageQuery;
        }

        GraphQuery sorted = GraphQuery.sort(GraphQuery.filterFlag(userDataQuery, db.findSymbol("client_library_isFavorited"), favoritesOnly), key, ascending);
        return new QueryView(sorted);
    }

    /**
     * Null when the current bundle has no parts.units array.
     */
    public GraphArray getPartChapters(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("parts"));
        path.addSymbol(db.findSymbol("units"));
        GraphObject allPartsObject = titlesObject.getPath(path, GraphObject.class);
        if (allPartsObject == null || !allPartsObject.isArray()) {
            return null;
        }
        return allPartsObject.asArray();
    }


    /**
     * getter for FlattenedChapters
     *
     * @return all chapters of the current bundle
     */
    public GraphArray getFlattenedChapters(String bundleId) {
        ArgList path = new ArgList();
        path.addName(bundleId);
        path.addSymbol(db.findSymbol("client_library_currentBundle"));
        path.addSymbol(db.findSymbol("client_library_flattenedChapters"));
        GraphObject allParts = titlesObject.getPath(path, GraphObject.class);
        if (allParts == null) {
            return null;
        }
        return allParts.asArray();
    }

    public String getLibraryId() {
        return db.getPersistentId(libraryObject, "dalnotix-library");
    }

    public void evictBundle(String bundleId) {
        bundleCache.remove(bundleId);
    }
}
