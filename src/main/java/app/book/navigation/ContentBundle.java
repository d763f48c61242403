/*
 * Represents one content package on disk. The constructor fixes the file layout under its
 * directory, while the graph database, navigator and search index are opened on demand and
 * released by closeContentBundle. Callers open the bundle before checking or starting an upgrade;
 * startUpgrade submits a ContentUpgradeTask, whose chain of callbacks reports to the observers
 * registered here. ingestTableOfContents is a separate path for a closed bundle: it opens it,
 * loads the table of contents, sweeps and closes it again. Most methods touching the database,
 * index and observers hold the instance lock, and upgradeTask is volatile because the upgrade
 * callbacks clear it outside that lock.
 */
package app.book.navigation;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.android.s9ml.GraphObjectEmitter;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;

import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.GraphTask;
import app.library.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.xmlpull.v1.XmlPullParserException;

public class ContentBundle {
    /**
     * Log tag used by the warnings below and, through getLogTag, by the transaction error logs.
     */
    public static final String TAG = "a";
    public final File assetsDirectory;
    /**
     * Set together with contentDatabase in openContentBundle and cleared with it in
     * closeContentBundle, so it is null whenever the bundle is closed.
     */
    public BookNavigator contentAccessor;
    /**
     * Non-null exactly while the bundle is open; ingestTableOfContents refuses to run unless it is
     * null.
     */
    public GraphDatabase contentDatabase;
    public final File contentDatabaseFile;
    public final File contentDirectory;
    public final String contentId;
    public final String contentName;
    public final File glossaryDirectory;
    public final File indexDatabaseFile;
    /**
     * Guarded by the instance lock in the add, remove, has, notify and describeObservers methods.
     */
    public final Set<ContentBundleObserver> observers = new HashSet<>();
    public final File remarksDirectory;
    /**
     * Opened on first use by getSearchIndex, then closed and cleared by closeContentBundle.
     */
    public SearchIndex searchIndex;
    public final File searchImagesDirectory;
    public final File thumbnailsDirectory;
    /**
     * Non-null while a submitted upgrade has not yet finished or failed. During that time
     * needsUpgrade reports false, so startUpgrade cannot submit a second upgrade.
     */
    public volatile FutureTask<Boolean> upgradeTask;
    public final File tocFile;

    /**
     * Runs a sweep on the graph. A failure is stored, logged and sent to Crashlytics instead of
     * being thrown, so ingestTableOfContents can rethrow it after the transaction returns.
     */
    public class MarkAndSweepTransaction extends GraphTask {
        public Exception failure;

        public MarkAndSweepTransaction() {
        }

        @Override
        public void onError(Exception exc) {
            this.failure = exc;
            DebugLog.logErrorWithException(ContentBundle.getLogTag(), "Error with MarkAndSweepTransaction", exc);
            FirebaseCrashlytics.getInstance().recordException(exc);
        }

        @Override
        public void perform(GraphDatabase graphDatabase, GraphDatabase.Editor editor) throws AbortTransactionException {
            editor.sweep();
        }

        public Exception getFailure() {
            return this.failure;
        }
    }

    public interface ContentBundleObserver {
        void onContentGraphUpgraded(boolean upgraded);

        void onContentGraphWillBeUpgraded();
    }

    /**
     * Only builds File paths; nothing is created or checked on disk. For a directory d, the
     * database is d/content.db, while the table of contents, the index and the asset folders sit
     * under d/assets.
     */
    public ContentBundle(File contentDirectory, String contentId, String contentName) {
        this.contentDirectory = contentDirectory;
        this.contentId = contentId;
        this.contentName = contentName;
        File assets = new File(this.contentDirectory, "assets");
        this.assetsDirectory = assets;
        this.glossaryDirectory = new File(assets, "glossary");
        this.remarksDirectory = new File(this.assetsDirectory, "remarks");
        this.thumbnailsDirectory = new File(this.assetsDirectory, "thumbnails");
        this.searchImagesDirectory = new File(this.assetsDirectory, "searchimages");
        this.tocFile = new File(this.assetsDirectory, "toc.s9ml");
        this.contentDatabaseFile = new File(this.contentDirectory, "content.db");
        this.indexDatabaseFile = new File(this.assetsDirectory, "index.db");
    }

    public File getContentDirectory() {
        return this.contentDirectory;
    }

    public String getContentId() {
        return this.contentId;
    }

    public String getContentName() {
        return this.contentName;
    }

    public File getContentFile(String str) {
        return new File(this.contentDirectory, str);
    }

    /**
     * The name gets a .png suffix, so page7 maps to thumbnails/page7.png under the assets
     * directory.
     */
    public File getThumbnailFile(String str) {
        return new File(this.thumbnailsDirectory, str + ".png");
    }

    public File getGlossaryDirectory() {
        return this.glossaryDirectory;
    }

    /**
     * Resolves the path against the assets directory and parses it into a fresh Outline. A null
     * path throws IllegalArgumentException, and a missing file throws LibraryException before any
     * parsing starts.
     */
    public Outline parseOutline(String str) throws XmlPullParserException, IOException, LibraryException {
        if (str != null) {
            File file = new File(this.assetsDirectory, str);
            if (file.exists()) {
                Parser outlineParser = Parsers.outlineParser();
                ReflectionObjectEmitter reflectionObjectEmitter = new ReflectionObjectEmitter(new Outline());
                outlineParser.parseXml(file, reflectionObjectEmitter);
                return (Outline) reflectionObjectEmitter.getObject();
            }
            throw new LibraryException("Outline file does not exist: " + file.getAbsolutePath());
        }
        throw new IllegalArgumentException("Argument outlinePath should not be null");
    }

    public File getRemarksDirectory() {
        return this.remarksDirectory;
    }

    /**
     * Needs the assets directory to exist, else it throws AssertionError. The index is opened once
     * and then reused until closeContentBundle drops it.
     */
    public synchronized SearchIndex getSearchIndex() {
        if (isAssetsPresent()) {
            if (this.searchIndex == null) {
                SearchIndex index = new SearchIndex(this.indexDatabaseFile);
                this.searchIndex = index;
                index.open();
            }
            return this.searchIndex;
        }
        throw new AssertionError("getSearchIndex() called on an empty content bundle");
    }

    public File getSearchImageFile(String str) {
        return new File(this.searchImagesDirectory, str);
    }

    public BookNavigator getContentAccessor() {
        return this.contentAccessor;
    }

    public boolean isAssetsPresent() {
        return this.assetsDirectory.exists();
    }

    /**
     * The database is opened before it is stored, so if open() throws, both fields stay null and
     * the bundle remains closed. A second call without closing throws AssertionError.
     */
    public synchronized void openContentBundle() throws InvalidOperationException, CorruptDatabaseException {
        if (this.contentDatabase == null) {
            GraphDatabase graphDatabase = new GraphDatabase(this.contentDatabaseFile);
            graphDatabase.open();
            this.contentDatabase = graphDatabase;
            this.contentAccessor = new BookNavigator(this.contentDatabase);
        } else {
            throw new AssertionError("ContentBundle already opened");
        }
    }

    /**
     * Parts that are already closed are skipped, so calling this on a closed bundle does nothing.
     */
    public synchronized void closeContentBundle() {
        if (this.contentDatabase != null) {
            this.contentDatabase.close();
            this.contentDatabase = null;
            this.contentAccessor = null;
        }
        if (this.searchIndex != null) {
            this.searchIndex.close();
            this.searchIndex = null;
        }
    }

    public synchronized boolean hasObservers() {
        return !this.observers.isEmpty();
    }

    public synchronized boolean hasObserver(ContentBundleObserver contentBundleObserver) {
        return this.observers.contains(contentBundleObserver);
    }

    /**
     * Null is ignored and the set drops duplicates, so an observer receives each notification
     * once.
     */
    public synchronized void addObserver(ContentBundleObserver contentBundleObserver) {
        if (contentBundleObserver != null) {
            this.observers.add(contentBundleObserver);
        }
    }

    public synchronized void removeObserver(ContentBundleObserver contentBundleObserver) {
        if (contentBundleObserver != null) {
            this.observers.remove(contentBundleObserver);
        }
    }

    /**
     * Requires an open bundle. For example, a missing version or a version of 1 gives true, while
     * 65536, the value TocIngestTransaction writes, gives false; any call made while an upgrade is
     * pending also gives false.
     */
    public synchronized boolean needsUpgrade() {
        if (this.contentDatabase == null) {
            throw new AssertionError("This method can only be used on an opened content bundle");
        } else if (this.upgradeTask != null) {
            return false;
        } else {
            // A graph without a version, or with an older one, has to be re-ingested
            Number version = this.contentDatabase.getRoot().getAs(this.contentDatabase.findSymbol("contentGraphVersion"), Number.class);
            if (version == null || version.intValue() < 65536) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runs under the same lock as needsUpgrade, so two concurrent callers cannot both submit an
     * upgrade. The future returned by submitTransaction is kept until the task clears it.
     */
    public synchronized void startUpgrade() {
        if (this.upgradeTask == null && needsUpgrade()) {
            ContentUpgradeTask contentUpgradeTask = new ContentUpgradeTask(this);
            this.upgradeTask = this.contentDatabase.submitTransaction(contentUpgradeTask);
        }
    }

    /**
     * Uses the database without a null check, so it needs an open bundle; it returns whatever
     * dumpToFile produces for the root node.
     */
    public String getContentType() {
        return this.contentDatabase.dumpToFile(this.contentDatabase.getRoot(), "dalnotix-book");
    }

    /**
     * Only for a closed bundle; otherwise it throws. Opens the database and runs the ingest, then
     * runs a sweep only when runTransaction returned true, and finally rethrows any recorded
     * failure. The finally block closes the bundle on every path.
     */
    public void ingestTableOfContents() throws Exception {
        if (this.contentDatabase == null) {
            try {
                openContentBundle();
                try {
                    // Adds logging and Crashlytics reporting on top of storing the failure.
                    TocIngestTransaction tocIngestTransaction = new TocIngestTransaction() {
                        @Override
                        public void onError(Exception exc) {
                            super.onError(exc);
                            DebugLog.logErrorWithException(ContentBundle.getLogTag(), "Error with TocIngestTransaction", exc);
                            FirebaseCrashlytics.getInstance().recordException(exc);
                        }
                    };
                    MarkAndSweepTransaction markAndSweepTransaction = new MarkAndSweepTransaction();
                    if (this.contentDatabase.runTransaction(tocIngestTransaction)) {
                        this.contentDatabase.runTransaction(markAndSweepTransaction);
                    }
                    // An ingest failure is thrown in preference to a sweep failure.
                    if (tocIngestTransaction.getFailure() != null) {
                        throw tocIngestTransaction.getFailure();
                    } else if (markAndSweepTransaction.getFailure() != null) {
                        throw markAndSweepTransaction.getFailure();
                    }
                } finally {
                    closeContentBundle();
                }
            } catch (InvalidOperationException | CorruptDatabaseException e) {
                // Errors from opening the database pass through unchanged.
                throw e;
            }
        } else {
            throw new Exception("This method is for ContentDownloadManager only");
        }
    }

    /**
     * Observers are called while the instance lock is held. An exception from one observer is
     * logged as a warning, so the others are still notified, in the set's unspecified order.
     */
    public synchronized void notifyContentGraphWillBeUpgraded() {
        for (ContentBundleObserver contentBundleObserver : this.observers) {
            try {
                contentBundleObserver.onContentGraphWillBeUpgraded();
            } catch (Exception e) {
                Log.w(TAG, "Exception notifying observers contentGraphWillBeUpgraded", e);
            }
        }
    }

    public synchronized void notifyContentGraphUpgraded(boolean upgraded) {
        for (ContentBundleObserver contentBundleObserver : this.observers) {
            try {
                contentBundleObserver.onContentGraphUpgraded(upgraded);
            } catch (Exception e) {
                Log.w(TAG, "Exception notifying observers onContentGraphUpgraded", e);
            }
        }
    }

    public synchronized String describeObservers() {
        return this.observers.toString();
    }

    /**
     * Parses the table-of-contents file into a new graph node and stores it under the root key
     * toc. It then records contentGraphVersion as 65536, the value needsUpgrade checks. Failures
     * are stored for getFailure.
     */
    public class TocIngestTransaction extends GraphTask {
        public Exception failure;

        public TocIngestTransaction() {
        }

        @Override
        public void onError(Exception exc) {
            this.failure = exc;
        }

        @Override
        public void perform(GraphDatabase graphDatabase, GraphDatabase.Editor editor) throws AbortTransactionException {
            BufferedInputStream bufferedInputStream;
            try {
                // A missing file aborts the transaction before any node is created.
                bufferedInputStream = new BufferedInputStream(new FileInputStream(ContentBundle.this.tocFile));
            } catch (FileNotFoundException e) {
                throw new AbortTransactionException("File not found: " + ContentBundle.this.tocFile);
            }
            Parser tocParser = Parsers.tocParser();
            GraphNode tocNode = editor.createObject();
            GraphObjectEmitter graphObjectEmitter = new GraphObjectEmitter(editor, tocNode);
            try {
                tocParser.parseXml(bufferedInputStream, graphObjectEmitter);
                graphDatabase.getRoot().putByKey(editor, editor.createSymbol("toc"), tocNode);
            } catch (Exception e) {
                // Any parse or store error aborts the transaction, so the version below is written
                // only after the toc node has been attached.
                throw new AbortTransactionException(e);
            } finally {
                // The stream is closed on every path, and an error while closing is ignored.
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
            }
            graphDatabase.getRoot().putByKey(editor, editor.createSymbol("contentGraphVersion"), 65536);
        }

        public Exception getFailure() {
            return this.failure;
        }
    }

    /**
     * Lets ContentUpgradeTask clear the pending upgrade; returns the value it stored.
     */
    public static FutureTask setUpgradeTask(ContentBundle contentBundle, FutureTask futureTask) {
        contentBundle.upgradeTask = futureTask;
        return futureTask;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static File resolveFile(File file, String str) {
        return new File(file, str);
    }

    /**
     * Returns null when the bundle is closed.
     */
    public static GraphDatabase getContentDatabase(ContentBundle contentBundle) {
        return contentBundle.contentDatabase;
    }

    public static File getTocFile(ContentBundle contentBundle) {
        return contentBundle.tocFile;
    }
}
