/*
 * Keeps notations in a graph database under the root's "notations" node, one child node per client
 * id, and keeps per-provider fetch page start values in a nested "notationsFetchPageStart" node.
 * open must run first: it creates those nodes and the version number, then saves the database and
 * node references that every other method dereferences. Writes run as submitted transactions whose
 * onFinish tells each registered observer and, for local edits, asks the listener to push. The
 * needsPush flag and lastModified time mark local edits: syncNotation won't overwrite a flagged
 * notation, and updateSyncState clears the flag only if lastModified still equals the snapshot
 * taken before a push.
 */
package com.dalnotix.android.note;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.s9object.Notation;

import app.graph.CursorRow;
import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.GraphNode.Operator;
import app.graph.GraphTask;
import app.graph.GraphQuery;
import app.graph.SharedInstance;
import app.graph.NamedKey;
import app.notations.NotationSyncer;
import app.library.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotationStore {
    public static final String TAG = NotationStore.class.getSimpleName();

    /**
     * Both stay null until open succeeds, so calling any other method first fails on a null
     * reference.
     */
    public GraphDatabase database;
    public GraphNode notationStoreObject;
    /**
     * A set, so registering the same observer twice still yields one callback per change.
     */
    public Set<NotationObserver> observers = new HashSet<>();
    /**
     * Single optional listener; null means no push is requested after local edits.
     */
    public NotationSyncer listener;

    // thrown when the notation store object cannot be created or obtained
    public static class NotationStoreException extends Exception {
        public NotationStoreException(String message) {
            super(message);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //region OBSERVER MANAGEMENT
    ///////////////////////////////////////////////////////////////////////////

    public interface NotationObserver {
        void onNotationChanged(String clientId);

        void onNotationRemoved(String clientId);
    }

    public void addObserver(NotationObserver observer) {
        if (observer == null) {
            return;
        }
        observers.add(observer);
    }

    public void removeObserver(NotationObserver observer) {
        if (observer == null) {
            return;
        }
        observers.remove(observer);
    }

    //endregion OBSERVER MANAGEMENT


    /**
     * Set the listener to notify whenever an update to a notation _may_ require a push to S9.
     * <p/>
     * If more than one object needs to listen for changes, use {@link NotationObserver}.
     *
     * @param listener Set to {@code null} to remove the listener.
     */
    public void setListener(NotationSyncer listener) {
        this.listener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////
    //region FETCH PAGE START
    ///////////////////////////////////////////////////////////////////////////

    public String getFetchPageStart(String s9ProviderId) {
        // The nested node is created by open, so it is read without a null check; only the value
        // under the provider id may be missing.
        GraphNode obj = notationStoreObject.getAs(database.findSymbol("notationsFetchPageStart"), GraphNode.class);
        String fetchPageStart = obj.getAsByName(s9ProviderId, String.class);

        // No stored value yields "0.0", e.g. for a provider that has never been fetched.
        return fetchPageStart == null ? "0.0" : fetchPageStart;
    }

    public void setFetchPageStart(final String uuid, final String s9ProviderId) {
        database.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                GraphNode n = notationStoreObject.getAs(db.findSymbol("notationsFetchPageStart"), GraphNode.class);
                if (uuid != null) {
                    n.putByName(editor, s9ProviderId, uuid);
                } else {
                    // A null uuid stores SharedInstance.INSTANCE rather than a string.
                    n.putByName(editor, s9ProviderId, SharedInstance.INSTANCE);
                }
            }


            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Errors go to the default handling and are also recorded to Crashlytics; the
                // other transactions here do the same.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    //endregion FETCH PAGE START

    ///////////////////////////////////////////////////////////////////////////
    //region STORAGE ACCESS METHODS
    ///////////////////////////////////////////////////////////////////////////

    public CursorRow queryActiveByBundle(String bundleHistoryId) {
        // findSymbol gives null for a key that was never created, and then no query is built and
        // CursorRow gets null.
        NamedKey bundleHistoryIdSymbol = database.findSymbol("bundleHistoryId");
        NamedKey activeSymbol = database.findSymbol("active");
        if (bundleHistoryIdSymbol == null ||
                activeSymbol == null) {
            return new CursorRow(null);
        }

        // Matches notations whose bundleHistoryId equals the argument, then passes them to
        // selectWithout with the active key and true.
        GraphQuery q = GraphQuery.selectWithout(
                notationStoreObject.keyPredicate(bundleHistoryIdSymbol, Operator.EQ, bundleHistoryId),
                activeSymbol, true
        );
        return new CursorRow(q);
    }

    public CursorRow queryExhibitNotations(String bundleHistoryId, String exhibitId) {
        NamedKey bundleHistoryIdSymbol = database.findSymbol("bundleHistoryId");
        NamedKey exhibitIdSymbol = database.findSymbol("exhibitId");
        NamedKey activeSymbol = database.findSymbol("active");
        NamedKey startNodeIdSymbol = database.findSymbol("startNodeId");
        if (bundleHistoryIdSymbol == null ||
                exhibitIdSymbol == null ||
                activeSymbol == null ||
                startNodeIdSymbol == null) {
            return new CursorRow(null);
        }
        // Built inside out: bundleHistoryId match, then exhibitId match, then the selectWithout
        // filter on active, then selectByKey on startNodeId.
        GraphQuery q = GraphQuery.selectByKey(
                GraphQuery.selectWithout(
                        GraphQuery.matchValue(
                                notationStoreObject.keyPredicate(bundleHistoryIdSymbol, Operator.EQ, bundleHistoryId),
                                exhibitIdSymbol, Operator.EQ, exhibitId
                        ),
                        activeSymbol, true
                ),
                startNodeIdSymbol
        );
        return new CursorRow(q);
    }

    public CursorRow queryNeedsPush() {
        NamedKey needsPushSymbol = database.findSymbol("needsPush");
        if (needsPushSymbol == null) {
            return new CursorRow(null);
        }
        GraphQuery q = notationStoreObject.stringKeyPredicate(needsPushSymbol, Operator.EQ, true);
        return new CursorRow(q);
    }

    // creates the necessary collection objects
    // database param shouldn't be null!
    public void open(GraphDatabase database) throws NotationStoreException {
        // runTransaction reports success as a boolean; createSymbol registers the key names here,
        // so later findSymbol lookups for them succeed.
        boolean success = database.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
                // the primary note store object / collection
                NamedKey notationsSymbol = e.createSymbol("notations");

                // An existing node is reused, so reopening keeps stored notations.
                GraphNode notationStoreObject = db.getRoot().getAs(notationsSymbol, GraphNode.class);
                if (notationStoreObject == null) {
                    notationStoreObject = e.createObject();
                    db.getRoot().putByKey(e, notationsSymbol, notationStoreObject);
                }

                // set the version number if missing
                NamedKey notationStoreVersionSymbol = e.createSymbol("notationStoreVersion");
                Number versionNumber = notationStoreObject.getAs(notationStoreVersionSymbol, Number.class);
                if (versionNumber == null) {
                    // A store without a version is stamped 65536 on first open.
                    versionNumber = 65536;
                    notationStoreObject.putByKey(e, notationStoreVersionSymbol, versionNumber);
                }

                if (versionNumber.intValue() < 65536) {
                    // Aborting the transaction makes open throw if runTransaction then reports
                    // failure.
                    throw new AbortTransactionException("Unsupported notation store version. Reinstall app.");
                } else {
                    switch (versionNumber.intValue()) {
                        case 65536:
                            break;
                        default:
                            break;
                    }
                }

                // create the fetch page start collection if missing
                NamedKey fetchPageStartSymbol = e.createSymbol("notationsFetchPageStart");
                GraphNode fetchPageStartObject = notationStoreObject.getAs(fetchPageStartSymbol, GraphNode.class);
                // Must exist, since getFetchPageStart and setFetchPageStart dereference it without
                // checking.
                if (fetchPageStartObject == null) {
                    fetchPageStartObject = e.createObject();
                    notationStoreObject.putByKey(e, fetchPageStartSymbol, fetchPageStartObject);
                }
            }
        });

        if (!success) {
            throw new NotationStoreException("Failed to create notation store object.");
        }

        // Read again outside the transaction; the fields are assigned only after both checks pass,
        // so a failed open leaves them unchanged.
        GraphNode notationStoreObject = database.getRoot().getAs(database.findSymbol("notations"), GraphNode.class);
        if (notationStoreObject == null) {
            throw new NotationStoreException("Failed to obtain the notation store object");
        } else {
            // we successfully got the object... now save database and object references
            this.database = database;
            this.notationStoreObject = notationStoreObject;
        }
    }

    // writes the provided notation to local storage; inactive notations are removed
    // presumes the note has a valid lastModified value
    public void syncNotation(final Notation note) {
        database.submitTransaction(new GraphTask() {
            // Set inside perform and read in onFinish to decide whether observers hear about the
            // change.
            public boolean shouldNotify = true;

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
                if (!note.active) {
                    GraphQuery query =
                            notationStoreObject.stringKeyPredicate(
                                    e.createSymbol("s9id"), Operator.EQ, note.s9id
                            );

                    CursorRow cursor = new CursorRow(query);
                    int rowCount = cursor.getCount();
                    // No local entry with this s9id means nothing is deleted and nobody is
                    // notified.
                    if (rowCount == 0) {
                        shouldNotify = false;
                    }
                    for (int i = 0; i < rowCount; i++) {
                        String clientId = cursor.readValueAs(i, String.class);
                        // Copied onto the note so onFinish reports the local client id; with
                        // several matches the last one read is reported.
                        note.clientId = clientId;
                        // One already-inactive row silences notification for all, e.g. rows A
                        // active and B inactive still give shouldNotify false.
                        if (!notationStoreObject.getAsByName(clientId, GraphNode.class).getAs(db.findSymbol("active"), Boolean.class)) {
                            shouldNotify = false;
                        }
                        // Each matching entry is deleted whatever its active value.
                        notationStoreObject.removeByName(e, clientId);
                    }
                } else {
                    GraphNode obj = notationStoreObject.getAsByName(note.clientId, GraphNode.class);
                    // needsPush true means a local edit hasn't been pushed yet, so the incoming
                    // copy is dropped.
                    if (obj != null && obj.getAs(db.findSymbol("needsPush"), Boolean.class)) {
                        // don't overwrite locally-modified or locally-deleted notations
                    } else {
                        if (obj == null) {
                            obj = e.createObject();
                            notationStoreObject.putByName(e, note.clientId, obj);

                        } else {
                            // An equal stored copy is still rewritten, but without notifying
                            // observers.
                            if (obj.toObject(Notation.class).equals(note)) {
                                shouldNotify = false;
                            }
                        }
                        obj.writeObject(e, note, null);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Each observer gets onNotationChanged before onNotationRemoved.
                if (shouldNotify) {
                    for (NotationObserver observer : observers) {
                        // NotebookActivity drops a removed note in onNotationChanged, so it is
                        // called for removed notes too.
                        observer.onNotationChanged(note.clientId);
                        if (!note.active) {
                            observer.onNotationRemoved(note.clientId);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Routed through updateWithTimestamp so the change is flagged for push with a fresh
     * lastModified, which also stops syncNotation from overwriting it.
     */
    public void markInactive(String clientId) {
        Map<String, Object> values = new HashMap<>();
        values.put("active", false);
        updateWithTimestamp(clientId, values);
    }

    public void checkNeedsPush(final String clientId, final long modifiedSnapshot) {
        // a notation that already has an s9id stays flagged for push; otherwise its sync state is updated
        database.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
                // A missing client id does nothing.
                GraphNode obj = notationStoreObject.getAsByName(clientId, GraphNode.class);
                if (obj != null) {
                    String s9id = obj.getAs(db.findSymbol("s9id"), String.class);
                    if (s9id != null) {
                        DebugLog.logVerbose(TAG, "Old needsPush value should be true. Actual: " + obj.getAs(db.findSymbol("needsPush"), Boolean.class));
                        // Forced true with no snapshot comparison.
                        obj.putByKey(e, db.findSymbol("needsPush"), true);
                    } else {
                        // Submits a second transaction from inside this one rather than writing
                        // here.
                        updateSyncState(clientId, null, modifiedSnapshot);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Stores a new s9id if given, then clears needsPush only when nothing changed since the
     * snapshot.
     */
    public void updateSyncState(final String clientId, final String s9id, final long modifiedSnapshot) {
        database.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
                GraphNode obj = notationStoreObject.getAsByName(clientId, GraphNode.class);
                if (obj != null) {
                    // sync any new values for s9id
                    if (s9id != null) {
                        obj.putByKey(e, e.createSymbol("s9id"), s9id);
                    }

                    // lastModified must be present, as saveNotation and updateWithTimestamp always
                    // set it.
                    long updatedTimeStamp = obj.getAs(db.findSymbol("lastModified"), Number.class).longValue();
                    // E.g. snapshot 1000 and lastModified 1000 clear the flag; an edit during the
                    // push that set lastModified to 1500 keeps it true so the notation is pushed
                    // again.
                    if (updatedTimeStamp == modifiedSnapshot) {
                        obj.putByKey(e, db.findSymbol("needsPush"), false);
                    } else {
                        obj.putByKey(e, db.findSymbol("needsPush"), true);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    // saves an updated copy of the provided notation to storage
    // it's presumed that all properties are already filled in the provided notation
    public void saveNotation(final Notation note) {
        // Both values are set on the caller's note object before the transaction runs.
        note.needsPush = true;
        note.lastModified = new Date().getTime();

        database.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
                // A new node replaces the entry, so fields on the old node that note lacks are not
                // carried over, unlike updateFields, which merges.
                GraphNode obj = e.createObject();
                obj.writeObject(e, note, null);
                notationStoreObject.putByName(e, note.clientId, obj);
            }

            @Override
            public void onFinish() {
                // Observers first, then the listener is asked to push the now-flagged notation.
                for (NotationObserver observer : observers) {
                    observer.onNotationChanged(note.clientId);
                }
                if (listener != null) {
                    listener.pushNow();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Updates the object at the clientId to include the new values. To remove a value from a notation,
     * pass a {@code null} value. Does <b>NOT</b> update lastModified value or set needsPush to true:
     * use {@link #updateWithTimestamp } to do so
     *
     * @param clientId Client id of the notation to update.
     * @param newValues Map of object key-values to write to storage.
     */
    public void updateFields(final String clientId, final Map<String, Object> newValues) {
        database.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
                // Nothing is written when no notation has this client id, yet onFinish still
                // notifies observers and the listener.
                GraphNode obj = notationStoreObject.getAsByName(clientId, GraphNode.class);
                if (obj != null) {
                    for (Map.Entry<String, Object> entry : newValues.entrySet()) {
                        if (entry.getValue() == null) {
                            // createSymbol is used so keys never seen before are registered.
                            obj.removeKey(e, e.createSymbol(entry.getKey()));
                        } else {
                            obj.putByKey(e, e.createSymbol(entry.getKey()), entry.getValue());
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                for (NotationObserver observer : observers) {
                    observer.onNotationChanged(clientId);
                }
                if (listener != null) {
                    listener.pushNow();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Updates the object at the clientId to include the new values. To remove a value from a notation,
     * pass a {@code null} value. Updates the lastModified field and flags the notation as dirty.
     *
     * @param clientId Client id of the notation to update.
     * @param newValues Map of object key-values to write to storage.
     */
    public void updateWithTimestamp(String clientId, Map<String, Object> newValues) {
        // Writes into the caller's map, so it must be mutable; an immutable map makes put throw
        // before anything is submitted.
        newValues.put("needsPush", true);
        newValues.put("lastModified", new Date().getTime());
        updateFields(clientId, newValues);
    }


    public Notation getNotation(String clientId) {
        // Read directly rather than in a transaction; null when the client id has no entry.
        GraphNode notationGraphNode = notationStoreObject.getAsByName(clientId, GraphNode.class);
        if (notationGraphNode == null) {
            return null;
        }

        return notationGraphNode.toObject(Notation.class);
    }

    public List<Notation> toNotationList(CursorRow cursor) {
        List<Notation> notations = new ArrayList<>();
        // Only one-column cursors are converted; any other shape yields an empty list.
        if (cursor.getColumnCount() == 1) {
            int rowCount = cursor.getCount();
            for (int i = 0; i < rowCount; i++) {
                GraphNode obj = cursor.readValueAs(i, GraphNode.class);
                Notation note = obj.toObject(Notation.class);
                // Rows that convert to null are skipped rather than added.
                if (note != null) {
                    notations.add(note);
                }
            }
        }
        return notations;
    }


    //endregion STORAGE ACCESS METHODS


    public void runWhenDone(final Runnable callback) {
        // Submits an empty transaction whose only job is running the callback from onFinish or
        // onError, so it runs whichever way the transaction ends.
        database.submitTransaction(new GraphTask() {
            @Override
            public void onFinish() {
                callback.run();
            }

            @Override
            public void onError(Exception e) {
                callback.run();
            }

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor e) throws AbortTransactionException {
            }
        });
    }
}
