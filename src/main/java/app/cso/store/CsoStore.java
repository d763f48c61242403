/*
 * Keeps the Cso records of one CsoType in a graph database under a root node, nested as rootId,
 * then objectId, then subObjectId, with "__empty_id__" standing in for a null objectId or
 * subObjectId. Writes go through GraphTask transactions. While a MergeTask is pending, its records
 * sit in an in-memory CsoIndex registered in indexes, and retrieveAll lays them over what is
 * already stored. A separate "objectsAwaitingMerge" list on the root holds queued copies until
 * mergeAwaiting stores them and swaps in an empty list. CsoCursor walks stored records whose
 * createdAt is 0, and it can write back s9id and createdAt.
 */
package app.cso.store;

import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.s9object.Cso;

import app.graph.ArgList;
import app.graph.CursorRow;
import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.GraphQuery;
import app.graph.GraphTask;
import app.graph.ParamBinder;
import app.graph.SharedInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CsoStore {
    /**
     * The type fixes the csoType and env that readCso stamps and that CsoIndex.add checks.
     */
    public final CsoType type;
    public final GraphDatabase database;

    //
    // Maps
    //

    /**
     * Map of (rootId -> (objectId -> (subObjectId -> object)))
     */
    public GraphNode objects;
    /**
     * The root node owns the "objects" tree and the "objectsAwaitingMerge" list.
     */
    public final GraphNode rootObject;
    /**
     * Holds one CsoIndex per MergeTask that has not yet finished or failed. All access
     * synchronizes on this list itself.
     */
    public final List<CsoIndex> indexes;

    /**
     * An in-memory mirror of the graph's three-level layout, using the same "__empty_id__"
     * placeholder. A later record with the same key replaces the earlier one.
     */
    public class CsoIndex {
        // CSOs are partitioned by rootId.
        public final Map<String, Map<String, Map<String, Cso>>> byRoot = new HashMap();

        /**
         * Throws AssertionError unless csoType equals the store's type name, env equals the type's
         * scope environment, rootId is set, and there is no subObjectId without an objectId. For
         * example, rootId "r" with both other ids null lands at r, __empty_id__, __empty_id__.
         */
        public void add(Cso cso) {
            if (cso.csoType == null) {
                throw new AssertionError("CSO must have csoType");
            }
            if (!type.getName().equals(cso.csoType)) {
                throw new AssertionError("CSO type mismatch");
            }
            if (cso.env == null || !cso.env.equals(type.getScope().getEnvironment())) {
                throw new AssertionError("CSO does not have correct env");
            }
            if (cso.rootId == null) {
                throw new AssertionError("CSO does not have rootId");
            }
            if (cso.objectId == null && cso.subObjectId != null) {
                throw new AssertionError("CSO with null objectId must not have non-null subObjectIds");
            }
            String objectId = (cso.objectId != null) ? cso.objectId : "__empty_id__";
            String subObjectId = (cso.subObjectId != null) ? cso.subObjectId : "__empty_id__";

            Map<String, Map<String, Cso>> objects = byRoot.get(cso.rootId);
            if (objects == null) {
                objects = new HashMap<>();
                byRoot.put(cso.rootId, objects);
            }
            Map<String, Cso> subObjects = objects.get(objectId);
            if (subObjects == null) {
                subObjects = new HashMap<>();
                objects.put(objectId, subObjects);
            }
            // A duplicate key overwrites, so the last record added wins.
            subObjects.put(subObjectId, cso);
        }

        public void addAll(Collection<Cso> list) {
            for (Cso cso : list) {
                this.add(cso);
            }
        }

        /**
         * The order follows HashMap iteration, so no particular order is promised.
         */
        public List<Cso> toList() {
            List<Cso> list = new ArrayList<Cso>();
            for (Map<String, Map<String, Cso>> objects : byRoot.values()) {
                for (Map<String, Cso> subObjects : objects.values()) {
                    list.addAll(subObjects.values());
                }
            }
            return list;
        }

        /**
         * Both ids are required, and a missing bucket copies nothing. objectIdOpt is used as a key
         * as given, so "__empty_id__" reaches records that were stored with a null objectId.
         */
        public void copyInto(String rootId, String objectIdOpt, CsoIndex into) {
            if (rootId == null) {
                throw new AssertionError("rootId must not be null");
            }
            if (objectIdOpt == null) {
                throw new AssertionError("objectId must not be null");
            }
            Map<String, Map<String, Cso>> rootBucket = this.byRoot.get(rootId);
            if (rootBucket == null) {
                return;
            }
            // Copying goes through into.addAll, so the copied records replace any with the same
            // subObjectId already in the target.
            Map<String, Cso> objectBucket = rootBucket.get(objectIdOpt);
            if (objectBucket == null) {
                return;
            }
            into.addAll(objectBucket.values());
        }
    }

    public class MergeTask extends GraphTask {
        public final CsoIndex index;
        /**
         * The index is built and registered when the task is constructed, before the transaction
         * runs. This lets retrieveAll see the records while their write is still pending.
         */
        public MergeTask(List<Cso> csos) {
            // Takes the same lock as retrieveAll and release, so the list is never changed while
            // it is being copied.
            synchronized (CsoStore.this.getIndexes()) {
                index = new CsoIndex();
                index.addAll(csos);
                getIndexes().add(index);
            }
        }

        @Override
        public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
            // Walking the index rather than the input list means duplicate keys in the input are
            // written once, with the last value.
            List<Cso> mergeList = index.toList();
            for (Cso cso : mergeList) {
                storeCso(editor, cso);
            }
        }

        @Override
        public void onFinish() {
            // Unregistering only after the transaction ends keeps the records visible until they
            // are readable from the graph.
            this.release();
        }

        @Override
        public void onError(Exception e) {
            this.release();
        }

        /**
         * CsoIndex does not override equals, so this removes exactly this task's index by
         * identity.
         */
        public final void release() {
            synchronized (CsoStore.this.getIndexes()) {
                getIndexes().remove(index);
            }
        }
    }

    protected GraphNode getObjects() { return objects; }
    protected GraphNode getRootObject() { return rootObject; }
    protected List<CsoIndex> getIndexes() { return indexes; }
    private Cso readCsoOf(GraphNode n) { return readCso(n); }
    GraphDatabase getDatabase() { return database; }

    public CsoStore(CsoType type, GraphDatabase database, GraphNode rootObject) {
        this.type = type;
        this.database = database;
        this.rootObject = rootObject;
        // Make sure the root object has an "objects" node before it is read below.
        database.runTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                // Creates the "objects" node only when it is absent, so an existing tree is kept.
                if (getRootObject().getAs(db.findSymbol("objects"), GraphNode.class) == null) {
                    GraphNode node = editor.createObject();
                    getRootObject().putByKey(editor, editor.createSymbol("objects"), node);
                }
            }
        });
        this.objects = rootObject.getAs(database.findSymbol("objects"), GraphNode.class);
        // indexes is created after the setup transaction, which touches only the root node.
        this.indexes = new ArrayList<>();
    }

    private static void writeCso(Cso cso, GraphDatabase.Editor editor, GraphNode into) {
        CsoStore.writeCsoFields(cso, editor, into);
    }

    /**
     * s9id, objectId, subObjectId and data are written only when non-null. active, rootId and the
     * three dates are always written. data becomes a new child node filled by writeMap, so nested
     * maps and lists turn into nodes.
     */
    public static void writeCsoFields(Cso cso, GraphDatabase.Editor editor, GraphNode into) {
        if (cso.s9id != null) {
            into.putByKey(editor, editor.createSymbol("s9id"), cso.s9id);
        }
        into.putByKey(editor, editor.createSymbol("active"), cso.active);
        into.putByKey(editor, editor.createSymbol("rootId"), cso.rootId);
        if (cso.objectId != null) {
            into.putByKey(editor, editor.createSymbol("objectId"), cso.objectId);
        }
        if (cso.subObjectId != null) {
            into.putByKey(editor, editor.createSymbol("subObjectId"), cso.subObjectId);
        }
        into.putByKey(editor, editor.createSymbol("clientUpdateDate"), cso.clientUpdateDate);
        into.putByKey(editor, editor.createSymbol("createdAt"), cso.createdAt);
        into.putByKey(editor, editor.createSymbol("updatedAt"), cso.updatedAt);
        if (cso.data != null) {
            GraphNode data = editor.createObject();
            into.putByKey(editor, editor.createSymbol("data"), data);
            CsoStore.writeMap(data, editor, cso.data);
        }
    }

    public void scheduleMerge(final List<Cso> csos) {
        // Null or empty input does nothing and registers no index.
        if (csos == null || csos.size() == 0) {
            return;
        }
        GraphTask mergeTask = new MergeTask(csos);
        this.database.submitTransaction(mergeTask);
    }

    /**
     * Maps and lists become child nodes, filled recursively. A number with a whole value is stored
     * as a long, so 3.0 becomes 3 while 2.5 stays as given; 1e20 is kept as given because its
     * longValue saturates and no longer compares equal. Null is stored as the
     * SharedInstance.INSTANCE marker.
     */
    public static void writeMap(GraphNode into, GraphDatabase.Editor db, Map<String, Object> map) {
        for (String key : map.keySet()) {
            Object val = map.get(key);
            if (val instanceof Map || val instanceof List) {
                GraphNode child = db.createObject();
                if (val instanceof Map) {
                    writeMap(child, db, (Map<String, Object>) val);
                } else {
                    writeList(child, db, (List) val);
                }
                into.putByName(db, key, child);
            } else if (val instanceof Number) {
                Number n = (Number)val;
                if (n.doubleValue() == n.longValue()) {
                    into.putByName(db, key, n.longValue());
                } else {
                    into.putByName(db, key, val);
                }
            } else if (val != null) {
                into.putByName(db, key, val);
            } else {
                into.putByName(db, key, SharedInstance.INSTANCE);
            }
        }
    }

    /**
     * Uses the same value conversions as writeMap. Each element is bound to the node's array
     * builder in list order, and nested values become child nodes.
     */
    public static void writeList(GraphNode into, GraphDatabase.Editor db, List list) {
        ParamBinder args = into.newArrayBuilder();
        args.finish(db);
        for (Object val : list) {
            if (val instanceof Map || val instanceof List) {
                GraphNode child = db.createObject();
                if (val instanceof Map) {
                    writeMap(child, db, (Map) val);
                } else {
                    writeList(child, db, (List) val);
                }
                args.bind(db, child);
            } else if (val instanceof Number) {
                Number n = (Number)val;
                if (n.doubleValue() == n.longValue()) {
                    args.bind(db, n.longValue());
                } else {
                    args.bind(db, val);
                }
            } else if (val != null) {
                args.bind(db, val);
            } else {
                args.bind(db, SharedInstance.INSTANCE);
            }
        }
    }

    /**
     * Appends copies of the records to the root's "objectsAwaitingMerge" list, creating the list
     * if it is absent. No in-memory index is registered, so retrieveAll does not see these records
     * until mergeAwaiting stores them.
     */
    public void queueAwaitingMerge(final Collection<Cso> csos) {
        if (csos == null || csos.size() == 0) {
            return;
        }

        final Collection<Cso> c = csos;
        GraphTask task = new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                GraphNode list = getRootObject().getAs(db.findSymbol("objectsAwaitingMerge"), GraphNode.class);
                if (list == null) {
                    list = editor.createObject();
                    getRootObject().putByKey(editor, editor.createSymbol("objectsAwaitingMerge"), list);
                }
                ParamBinder args = list.newArrayBuilder();
                List<GraphNode> cloneList = new ArrayList<>();
                // The collection is iterated inside perform, so what gets queued is its content
                // when the transaction runs.
                for (Cso cso : c) {
                    GraphNode clone = editor.createObject();
                    writeCso(cso, editor, clone);
                    cloneList.add(clone);
                }
                // All copies are bound in a single call, in the collection's iteration order.
                args.bindAll(editor, cloneList.toArray(new GraphNode[0]));
            }
        };
        this.database.submitTransaction(task);
    }

    /**
     * Selects stored records whose createdAt is 0. touch puts a record back into this set, and
     * updateCurrent with a nonzero createdAt takes it out.
     */
    public GraphQuery newCreatedAtQuery() {
        return GraphQuery.compareValue(this.newObjectsQuery(),
                db().findSymbol("createdAt"),
                GraphNode.Operator.EQ,
                0);
    }

    public GraphQuery newObjectsQuery() {
        // selectValues is applied twice on top of the root-value selection of objects, one step
        // for each nesting level below rootId.
        return GraphQuery.selectValues(GraphQuery.selectValues(objects.selectRootValue()));
    }

    private GraphDatabase db() {
        return getDatabase();
    }

    public void clearAwaitingMerge() {
        this.database.submitTransaction(new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                // The list is cleared by replacing it with a fresh empty node, not by removing its
                // entries.
                GraphNode n = editor.createObject();
                getRootObject().putByKey(editor, editor.createSymbol("objectsAwaitingMerge"), n);
            }
        });
    }

    /**
     * Runs collectJunk in a transaction and then calls the callback whether it succeeded or
     * failed. A null callback is allowed.
     */
    public void flushThen(final Runnable callback) {
        GraphTask task = new GraphTask() {

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                editor.collectJunk();
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError(Exception exception) {
                if (callback != null) {
                    callback.run();
                }
            }
        };

        this.database.submitTransaction(task);
    }

    /**
     * Stores each queued record that the filter does not match; a null filter stores them all. It
     * then replaces the list with an empty node in the same transaction, so matched entries are
     * dropped, not kept.
     */
    public void mergeAwaiting(final CsoFilter csoFilter) {
        GraphTask task = new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                GraphNode list = getRootObject().getAs(db.findSymbol("objectsAwaitingMerge"), GraphNode.class);
                if (list != null) {
                    ParamBinder args = list.newArrayBuilder();
                    // getIndex serves as the element count of the queued list.
                    for (int n = 0; n < args.getIndex(); n++) {
                        GraphNode cloned = args.getValueAs(n, GraphNode.class);
                        // readCsoOf stamps the store's type and env, whatever the queued node
                        // holds.
                        Cso cso = readCsoOf(cloned);
                        // Entries the filter matches are skipped.
                        if (csoFilter == null || !csoFilter.matches(cso.rootId, cso.objectId, cso.subObjectId)) {
                            storeCso(editor, cso);
                        }
                    }
                }
                // This runs even when no list existed, so afterwards the root always has an empty
                // queue.
                GraphNode n = editor.createObject();
                getRootObject().putByKey(editor, editor.createSymbol("objectsAwaitingMerge"), n);
            }
        };
        this.database.submitTransaction(task);
    }

    /**
     * csoType and env always come from the store's type, because writeCsoFields never stores them.
     * A field that is missing or of the wrong type leaves the Cso default, and data is whatever
     * map obj.toMap gives for that key.
     */
    public final Cso readCso(final GraphNode obj) {
        Cso cso = new Cso();

        Map<String, Object> m = obj.toMap();

        Object s9id = m.get("s9id");
        if (s9id instanceof String) {
            cso.s9id = (String)s9id;
        }
        cso.csoType = getType().getName();
        cso.env = getType().getScope().getEnvironment();

        Object active = m.get("active");
        if (active instanceof Boolean) {
            cso.active = (Boolean)active;
        }
        Object rootId = m.get("rootId");
        if (rootId instanceof String) {
            cso.rootId = (String)rootId;
        }
        Object objectId = m.get("objectId");
        if (objectId instanceof String) {
            cso.objectId = (String)objectId;
        }
        Object subObjectId = m.get("subObjectId");
        if (subObjectId instanceof String) {
            cso.subObjectId = (String)subObjectId;
        }
        Object clientUpdateDate = m.get("clientUpdateDate");
        if (clientUpdateDate instanceof Number) {
            cso.clientUpdateDate = ((Number)clientUpdateDate).doubleValue();
        }
        Object createdAt = m.get("createdAt");
        if (createdAt instanceof Number) {
            cso.createdAt = ((Number)createdAt).doubleValue();
        }
        Object updatedAt = m.get("updatedAt");
        if (updatedAt instanceof Number) {
            cso.updatedAt = ((Number)updatedAt).doubleValue();
        }
        Object data = m.get("data");
        if (data instanceof Map) {
            cso.data = (Map<String, Object>)data;
        }
        return cso;
    }

    /**
     * Keeps a record when nothing is stored at its path or when the stored clientUpdateDate is
     * strictly older. With a stored value of 100.0, an incoming 100.0 is dropped and 100.5 is
     * kept. It reads the graph without submitting a transaction and ignores pending merge indexes.
     * A record without a rootId throws, and the partial result is lost.
     */
    public Set<Cso> filterNewer(Collection<Cso> csos) {
        Set<Cso> filtered = new HashSet<>();
        for (Cso cso : csos) {
            if (cso.rootId != null) {
                ArgList args = new ArgList();
                args.addText(cso.rootId);
                if (cso.objectId != null) {
                    args.addText(cso.objectId);
                } else {
                    args.addText("__empty_id__");
                }
                if (cso.subObjectId != null) {
                    args.addText(cso.subObjectId);
                } else {
                    args.addText("__empty_id__");
                }
                // The last path element is the field symbol, so the lookup reads one field of the
                // record node rather than the node itself.
                args.addArg(this.database.findSymbol("clientUpdateDate"));

                Number n = objects.getByPath(args, Number.class);
                if (n == null) {
                    filtered.add(cso);
                } else if (n.doubleValue() < cso.clientUpdateDate) {
                    filtered.add(cso);
                }
            } else {
                throw new AssertionError("List contains CSO without rootId");
            }
        }
        return filtered;
    }

    public boolean hasAwaitingMerge() {
        GraphNode graph = this.getRootObject().getAs(this.database.findSymbol("objectsAwaitingMerge"), GraphNode.class);
        // The queue counts as non-empty when its array builder reports at least one element.
        return graph != null && graph.newArrayBuilder().getIndex() > 0;
    }

    /**
     * Does nothing if no record is stored at the path. Otherwise it sets clientUpdateDate to the
     * current time in seconds and resets createdAt to 0.0, which puts the record back into
     * newCreatedAtQuery.
     */
    public void touch(final String rootId, final String objectId, final String subObjectId) {
        GraphTask task = new GraphTask() {

            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                ArgList args = new ArgList();
                args.addText(rootId);
                if (objectId != null) {
                    args.addText(objectId);
                } else {
                    args.addText("__empty_id__");
                }
                if (subObjectId != null) {
                    args.addText(subObjectId);
                } else {
                    args.addText("__empty_id__");
                }

                GraphNode cso = getObjects().getByPath(args, GraphNode.class);
                if (cso == null) {
                    return;
                }
                double now = (new Date()).getTime() / 1000.0;
                cso.putByKey(editor, editor.createSymbol("clientUpdateDate"), now);
                cso.putByKey(editor, editor.createSymbol("createdAt"), 0.0);
            }
        };
        this.database.submitTransaction(task);
    }

    public boolean hasAwaitingSubObject(String subObjectId) {
        GraphNode list = this.getRootObject().getAs(this.database.findSymbol("objectsAwaitingMerge"), GraphNode.class);
        if (list == null) {
            return false;
        }
        // Counts the queued entries whose subObjectId field equals the given value.
        return new CursorRow(GraphQuery.matchValue(
                list.selectRootValue(),
                this.database.findSymbol("subObjectId"),
                GraphNode.Operator.EQ,
                subObjectId)).getCount() > 0;
    }

    /**
     * Reads the stored records under rootId and objectIdOpt, then lays the pending merge indexes
     * over them in registration order; a later index replaces an earlier one for the same
     * subObjectId. Pass "__empty_id__" for records that have a null objectId.
     */
    public List<Cso> retrieveAll(String rootId, String objectIdOpt) {
        if (rootId == null) {
            throw new AssertionError("rootId must not be null");
        }
        if (objectIdOpt == null) {
            throw new AssertionError("objectId must not be null -- use retrieveGlobalStateObject() if that's your intention");
        }
        List<Cso> list = new ArrayList<Cso>();
        List<CsoIndex> indexesCopy;
        synchronized (getIndexes()) {
            // A snapshot is taken under the lock, so the graph read below runs without holding it.
            indexesCopy = new ArrayList<>(getIndexes());
        }
        ArgList args = new ArgList(rootId);
        args.addText(objectIdOpt);
        GraphNode subObjectsNode = this.objects.getByPath(args, GraphNode.class);
        if (subObjectsNode != null) {
            GraphQuery query = subObjectsNode.selectRootValue();
            if (query != null) {
                CursorRow result = new CursorRow(query);
                int n;
                int count = result.getCount();
                for (n = 0; n < count; n++) {
                    GraphNode cloned = result.readValueAs(n, GraphNode.class);
                    Cso clone = readCso(cloned);
                    list.add(clone);
                }
            }
        }
        // Stored records pass through CsoIndex.add, so one without a rootId, or with a subObjectId
        // but no objectId, makes this call throw.
        CsoIndex final_ = new CsoIndex();
        final_.addAll(list);
        for (CsoIndex index : indexesCopy) {
            index.copyInto(rootId, objectIdOpt, final_);
        }
        return final_.toList();
    }

    /**
     * Looks only at records stored with a null objectId. "First" means first in HashMap iteration
     * order, and the result is null when there are none.
     */
    public Cso retrieveFirst(String rootId) {
        List<Cso> list = retrieveAll(rootId, "__empty_id__");
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Submits an empty transaction so the callback runs once the queue has reached it, after
     * success or failure. A null callback throws when the task completes.
     */
    public void runAfterTransaction(final Runnable callback) {
        GraphTask task = new GraphTask() {
            @Override
            public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
            }

            @Override
            public void onFinish() {
                callback.run();
            }

            @Override
            public void onError(Exception exception) {
                callback.run();
            }
        };
        getDatabase().submitTransaction(task);
    }

    /**
     * Must run inside a transaction with its editor. The rootId and objectId nodes are created
     * when missing. The record always gets a fresh node, so fields left unwritten because they are
     * null do not linger from an earlier record at the same key.
     */
    public void storeCso(GraphDatabase.Editor editor, Cso cso) {
        GraphNode subObjectsNode = this.objects.getAsByName(cso.rootId, GraphNode.class);
        if (subObjectsNode == null) {
            subObjectsNode = editor.createObject();
            this.objects.putByName(editor, cso.rootId, subObjectsNode);
        }
        String objId = (cso.objectId != null) ? cso.objectId : "__empty_id__"; // handle objectId == null

        GraphNode objectNode = subObjectsNode.getAsByName(objId, GraphNode.class);
        if (objectNode == null) {
            objectNode = editor.createObject();
            subObjectsNode.putByName(editor, objId, objectNode);
        }

        String subObjId = (cso.subObjectId != null) ? cso.subObjectId : "__empty_id__"; // handle subObjectId == null

        GraphNode clonedCso = editor.createObject();
        objectNode.putByName(editor, subObjId, clonedCso);

        CsoStore.writeCsoFields(cso, editor, clonedCso);
    }

    public CsoType getType() {
        return this.type;
    }

    public double maxUpdatedAt() {
        // Takes the maximum updatedAt over every stored record, or 0 when the query cannot be
        // built.
        GraphQuery query = GraphQuery.aggregateByKey("max", 3, db().findSymbol("updatedAt"), this.newObjectsQuery());
        if (query == null) {
            return 0;
        }
        return this.database.readDouble(query);
    }

    public CsoCursor cursor() {
        return new CsoCursor(this.newCreatedAtQuery());
    }

    /**
     * position indexes into results. current and currentCso cache the row at position until next
     * clears them.
     */
    public class CsoCursor {
        public GraphNode current;
        public Cso currentCso;
        public int position;
        public final CursorRow results;

        public CsoCursor(GraphQuery query) {
            this.results = new CursorRow(query);
        }

        /**
         * Loads the row lazily on the first call and returns null once position is past the end.
         */
        public Cso getCso() {
            if (this.currentCso != null) {
                return this.currentCso;
            }
            if (this.position < this.results.getCount()) {
                this.current = this.results.readValueAs(this.position, GraphNode.class);
                this.currentCso = readCsoOf(this.current);
            }
            return this.currentCso;
        }

        /**
         * Moves to the next row and reports whether it exists. With 2 rows: from 0 it returns true
         * at 1, then false at 2, and stays at 2 after that.
         */
        public boolean next() {
            this.current = null;
            this.currentCso = null;
            if (this.position >= this.results.getCount()) {
                return false;
            } else {
                this.position++;
                return this.position < this.results.getCount();
            }
        }

        /**
         * Acts only if getCso loaded a row since the last next. The node is captured now, so a
         * later next does not change which record the transaction writes. s9id is written only
         * when non-null.
         */
        public void updateCurrent(final String s9id, final double createdAt) {
            final GraphNode obj = this.current;
            if (obj == null) {
                return;
            }
            GraphTask task = new GraphTask() {
                @Override
                public void perform(GraphDatabase db, GraphDatabase.Editor editor) throws AbortTransactionException {
                    if (s9id != null) {
                        obj.putByKey(editor, editor.createSymbol("s9id"), s9id);
                    }
                    obj.putByKey(editor, editor.createSymbol("createdAt"), createdAt);
                }
            };
            getDatabase().submitTransaction(task);
        }

        public void touchNow() {
            // Writes createdAt 1 and leaves s9id unchanged, which takes the record out of
            // newCreatedAtQuery.
            this.updateCurrent(null, 1);
        }
    }

    /**
     * mergeAwaiting skips the queued records for which matches returns true.
     */
    public interface CsoFilter {
        boolean matches(String rootId, String objectId, String subObjectId);
    }

}
