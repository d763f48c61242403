package app.graph;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.JsonWriter;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;

import app.library.util.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GraphDatabase {
    public static final String TAG = "b";

    public File file;

    public SQLiteDatabase database;

    public int indexBase;
    public GraphNode root;
    public NamedKey sizeSymbol;
    public NamedKey indexBaseSymbol;

    /**
     * Both maps cache the symbols table and hold the same NamedKey objects. They are filled by
     * open(), findSymbol() and createSymbol(), and emptied by close().
     */
    public Map<String, NamedKey> symbolsByName;
    public Map<Long, NamedKey> symbolsById;

    public GraphThreadPool executor;

    /**
     * Non-null while a transaction is running. It is set and cleared only by the outermost
     * TransactionTask.
     */
    public Thread transactionThread;
    public int savepointCount; // Only used in transactionThread

    /**
     * A Database backed by a file.
     *
     * @param file An existing or new, non-directory file to be opened or created.
     *             If the file already exists, it must be a valid database file.
     */
    public GraphDatabase(File file) {
        this(file, new GraphThreadPool());
    }

    /**
     * @param file     An existing or new, non-directory file to be opened or created.
     *                 If the file already exists, it must be a valid database file.
     * @param executor A GraphThreadPool which is used to execute transactions on the database.
     */
    public GraphDatabase(File file, GraphThreadPool executor) {
        // Only the file is checked. A null executor is accepted here.
        if(file == null) {
            throw new AssertionError("Database store file must not be null");
        }

        this.file = file;
        this.executor = executor;
        this.symbolsByName = new ConcurrentHashMap<>();
        this.symbolsById = new ConcurrentHashMap<>();
    }

    //++++++++++++++++++++++++++++++++++//
    //                                  //
    // Methods for getting graph values //
    //                                  //
    //++++++++++++++++++++++++++++++++++//

    /**
     * Utility method for retrieving values from a database cursor.
     * Must be called from a thread with a transaction.
     *
     * @param cursor     The cursor with the value at the specified index
     * @param typeIndex  Index of the value type. The types of values are
     *                   0 = string, 1 = object, 2 = int/long, 3 = float/double,
     *                   4 = boolean and 5 = null
     * @param valueIndex Index of the value
     * @return The value
     */
    public Object readValue(Cursor cursor, int typeIndex, int valueIndex) {
        return readValueOfType(cursor, valueIndex, cursor.getInt(typeIndex));
    }

    /**
     * Utility method for parsing values reading from a cursor. This method takes
     * the 'type' integer supplied. If you want to read the type into this method,
     * use the {@link #readValue(Cursor, int, int)} method
     *
     * @param cursor The cursor with the value at the specified index
     * @param index  Index of the value
     * @param type   The type of the value: 0 = string, 1 = object, 2 = int/long,
     *               3 = float/double, 4 = boolean and 5 = null
     * @return The value
     */
    public Object readValueOfType(Cursor cursor, int index, int type) {
        // Type 2 always comes back as Long and type 3 as Double, whatever was bound.
        switch (type) {
            case 1 :
                return new GraphNode(this, cursor.getLong(index));
            case 0 :
                return cursor.getString(index);
            case 2 :
                return cursor.getLong(index);
            case 4 :
                // Booleans are stored as 0/1, and any non-zero value reads as true.
                return cursor.getInt(index) != 0;
            case 3 :
                return cursor.getDouble(index);
            case 5 :
                // A stored null comes back as the SharedInstance marker, never as Java null.
                return SharedInstance.INSTANCE;
            default :
                throw new AssertionError("Invalid value type read from cursor: " + type);
        }
    }


    //+++++++++++++++++++++++++++++++++//
    //                                 //
    // Methods for querying graph values //
    //                                 //
    //+++++++++++++++++++++++++++++++++//


    /**
     * Compiles all the data reachable from the given node into a single JSON
     * object.
     *
     * @return The graph JSON serialized in one String, or null on error
     */
    public String toJson(GraphNode root) {
        StringWriter sw = new StringWriter();
        JsonWriter jw = new JsonWriter(sw);
        try {
            writeObjectWithNames(root, jw);
            jw.flush();
        } catch (IOException e) {
            return null;
        }
        return sw.toString();
    }

    public void writeObjectWithNames(GraphNode node, JsonWriter jw) throws IOException {

        // Build a map to translate keyId's to names.
        Map<Long, String> idsToNames = new HashMap<>();
        // Only symbols already in the cache get names. Keys whose ids are not cached are left out
        // of the JSON.
        for (Map.Entry<String, NamedKey> entry : symbolsByName.entrySet()) {
            NamedKey namedKey = entry.getValue();
            idsToNames.put(namedKey.getKeyId(), namedKey.getKeyName());
        }

        writeObject(node, jw, idsToNames);
    }

    public void writeObject(GraphNode node, JsonWriter jw, Map<Long, String> idsToNames) throws IOException {

        if (node.isArray()) {
            ParamBinder array = new ParamBinder(node);
            writeArray(array, jw, idsToNames);
            return;
        }
        jw.beginObject();
        Cursor cursor = this.getDatabase().rawQuery("SELECT key, value_type, value FROM graph WHERE id = " + node.getId(), null);
        try {
            while (cursor.moveToNext()) {
                // Integer keys are symbol ids, string keys are written as they are
                if (cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER) {
                    String symbol = idsToNames.get(cursor.getLong(0));
                    if (symbol == null) {
                        continue;
                    }
                    jw.name(symbol);
                } else if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING) {
                    // Skipping root's self-reference keeps writeObject from recursing into root
                    // again. Any other reference cycle would recurse without end, so the graph
                    // below the exported node must otherwise be acyclic.
                    if (node.getId() != 0 || !cursor.getString(0).equals("__self_ref__")) {
                        jw.name(cursor.getString(0));
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                writeValue(readValue(cursor, 1, 2), jw, idsToNames);
            }
        } finally {
            cursor.close();
        }
        jw.endObject();
    }

    /**
     * Type 2 values read from the database are Long, so they take the Number branch. The Integer
     * branch only serves callers passing Integer. SharedInstance and unsupported types both become
     * JSON null.
     */
    public void writeValue(Object val, JsonWriter jw, Map<Long, String> idsToNames) throws IOException {
        Object o = val;
        if (o instanceof GraphNode) {
            writeObject((GraphNode) o, jw, idsToNames);
        } else if (o instanceof String) {
            jw.value((String) o);
        } else if (o instanceof Boolean) {
            jw.value(((Boolean) o).booleanValue());
        } else if (o instanceof Integer) {
            jw.value(((Integer) o).intValue());
        } else if (o instanceof Double) {
            jw.value(((Double) o).doubleValue());
        } else if (o instanceof Number) {
            jw.value((Number) o);
        } else if (o instanceof SharedInstance) {
            jw.nullValue();
        } else {
            jw.nullValue();
        }
    }

    public void writeArray(ParamBinder array, JsonWriter jw, Map<Long, String> idsToNames) throws IOException {
        jw.beginArray();
        for (int i = 0; i < array.getIndex(); i++) {
            writeValue(array.getValue(i), jw, idsToNames);
        }
        jw.endArray();
    }

    /**
     * Symbols bind as integers and plain names bind as text, which keeps the two key kinds apart
     * in the untyped key column. A null key matches no branch and fails in getClass() with a
     * NullPointerException.
     */
    public void bindKey(SQLiteStatement statement, int index, Object key) {
        if (key instanceof NamedKey) {
            statement.bindLong(index, ((NamedKey) key).getKeyId());
        } else if (key instanceof String) {
            statement.bindString(index, (String) key);
        } else if (key instanceof Long || key instanceof Integer) {
            statement.bindLong(index, ((Number) key).longValue());
        } else {
            throw new AssertionError("Invalid key type: " + key.getClass().getName());
        }
    }

    /**
     * The type codes must stay in step with readValueOfType. Short and Float are stored as Long
     * and Double and read back as those types. Java null is rejected, so a stored null must be
     * written as SharedInstance.
     */
    public void bindValue(SQLiteStatement statement, int typeIndex, int valueIndex, Object value) {
        if (value instanceof String) {
            statement.bindLong(typeIndex, 0);
            statement.bindString(valueIndex, (String) value);
        } else if (value instanceof GraphNode) {
            statement.bindLong(typeIndex, 1);
            statement.bindLong(valueIndex, ((GraphNode) value).getId());
        } else if (value instanceof Short || value instanceof Integer || value instanceof Long) {
            statement.bindLong(typeIndex, 2);
            statement.bindLong(valueIndex, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindLong(typeIndex, 3);
            statement.bindDouble(valueIndex, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            statement.bindLong(typeIndex, 4);
            if (((Boolean) value).booleanValue()) {
                statement.bindLong(valueIndex, 1);
            } else {
                statement.bindLong(valueIndex, 0);
            }
        } else if (value instanceof SharedInstance) {
            statement.bindLong(typeIndex, 5);
            statement.bindNull(valueIndex);
        } else if (value == null) {
            throw new AssertionError("Invalid value of null");
        } else {
            throw new AssertionError("Invalid value type: " + value.getClass().getName());
        }
    }

    //++++++++++++++++++++++++++++++++++//
    //                                  //
    // Methods for managing the database file //
    //                                  //
    //++++++++++++++++++++++++++++++++++//

    /**
     * Closes the database.
     */
    public void close() {
        // The symbol caches are cleared so ids from this file cannot carry over into a later open.
        if (database != null) {
            database.close();
            database = null;
        }

        sizeSymbol = null;
        indexBaseSymbol = null;
        symbolsByName.clear();
        symbolsById.clear();

        root = null;
    }

    /**
     * Opens lazily. If opening fails, the error is only logged and reported, and null is returned.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                open();
            } catch (CorruptDatabaseException e) {
                DebugLog.logErrorWithException(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (InvalidOperationException e) {
                DebugLog.logErrorWithException(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return database;
    }

    /**
     * Opens a file-backed database. If the file doesn't exist,
     * it is created. If the file is not a valid database file,
     * an exception is thrown. The database must be closed when
     * it is no longer needed.
     *
     * @throws CorruptDatabaseException  If the file specified for the
     *                                   Database constructor is not a valid database file.
     * @throws InvalidOperationException If the database is already open.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void open() throws CorruptDatabaseException, InvalidOperationException {
        if (database != null) {
            throw new InvalidOperationException("Database already opened");
        }

        if (file.exists()) {
            if (file.isDirectory()) {
                throw new CorruptDatabaseException("Database file cannot be a directory: "+file.getAbsolutePath());
            }

            // open the database in read-write mode
            try {
                // An existing file is opened without CREATE_IF_NECESSARY. Open errors surface as
                // InvalidOperationException.
                database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            } catch (SQLiteException e) {
                throw new InvalidOperationException(e);
            }
        } else {
            // create a new file-backed database
            try {
                database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            } catch (SQLiteException e) {
                throw new InvalidOperationException(e);
            }

            database.execSQL("CREATE TABLE symbols (id INTEGER PRIMARY KEY AUTOINCREMENT, name UNIQUE)");
            database.execSQL("CREATE TABLE objects (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            database.execSQL("CREATE TABLE collectibles (id INTEGER PRIMARY KEY)");
            // key and value have no declared type, so key can hold a symbol id or a text name.
            // graph_id_key below allows one value per key per object, and putEdge relies on that
            // clash.
            database.execSQL("CREATE TABLE graph (id INTEGER, key, value_type INTEGER, value)");
            database.execSQL("CREATE UNIQUE INDEX graph_id_key ON graph (id, key)");
            database.execSQL("CREATE INDEX graph_key ON graph (key)");
            // Serves lookups by target and type, such as findParent and the NOT IN subqueries in
            // collectJunk.
            database.execSQL("CREATE INDEX graph_lookup ON graph (value, value_type, key, id)");

            // insert the root object and built-in symbols
            database.execSQL("INSERT INTO objects (id) VALUES (0)");
            // Built-in symbols take fixed ids 0 to 2. AUTOINCREMENT gives later symbols higher
            // ids.
            database.execSQL("INSERT INTO symbols (id, name) VALUES (0, '__schema_version__')");
            database.execSQL("INSERT INTO symbols (id, name) VALUES (1, '__size__')");
            database.execSQL("INSERT INTO symbols (id, name) VALUES (2, '__index_base__')");

            // insert the root references
            database.execSQL("INSERT INTO graph (id, key, value_type, value) VALUES (0, '__self_ref__', 1, 0)");
            database.execSQL("INSERT INTO graph (id, key, value_type, value) VALUES (0, 0, 2, 65792)");// schema version 0x10100
            database.execSQL("INSERT INTO graph (id, key, value_type, value) VALUES (0, 2, 2, 32768)");// index base 0x8000
        }

        // Preload symbol map
        try {
            Cursor cursor = database.rawQuery("SELECT id, name FROM symbols", null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                NamedKey symbol = new NamedKey(id, name);
                symbolsByName.put(name, symbol);
                symbolsById.put(id, symbol);
            }
            cursor.close();
        } catch (SQLException e) {
            close();

            throw new CorruptDatabaseException("Cannot pre-load symbols or the database is corrupted", e);
        }

        // Verify built-in symbols
        sizeSymbol = symbolsByName.get("__size__");
        if (sizeSymbol == null) {
            close();

            throw new CorruptDatabaseException("Cannot find built-in symbols. The database is corrupted");
        }

        indexBaseSymbol = symbolsByName.get("__index_base__");
        if (indexBaseSymbol == null) {
            close();

            throw new CorruptDatabaseException("Cannot find built-in symbols. The database is corrupted");
        }

        // verify schema version
        NamedKey schemaVersionSymbol = symbolsByName.get("__schema_version__");
        if (schemaVersionSymbol == null) {
            close();

            throw new CorruptDatabaseException("Cannot find built-in symbols. The database is corrupted");
        }

        // root must exist before the schema version and index base can be read, because both are
        // read through it.
        this.root = new GraphNode(this, 0);
        Number schemaVersion = root.getAs(schemaVersionSymbol, Number.class);
        if (schemaVersion == null) {
            close();

            throw new CorruptDatabaseException("Cannot find schema version. The database is corrupted");
        }
        // Versions up to 0x10100 are accepted as they are. Any newer version is refused.
        if (schemaVersion.longValue() > 0x10100) {
            close();

            throw new CorruptDatabaseException("Unsupported database version");
        }

        Number n = root.getAs(indexBaseSymbol, Number.class);
        if (n == null) {
            close();

            throw new CorruptDatabaseException("Cannot find associative array index base. The database is corrupted");
        } else {
            indexBase = n.intValue();
        }

        // Perform basic database consistency checks
        try {
            Cursor cursor = database.rawQuery("SELECT id FROM objects WHERE id = 0", null);
            if (!cursor.moveToNext()) {
                cursor.close();
                close();

                throw new CorruptDatabaseException("The objects table has entry no root object");
            }
            cursor.close();

            // Verify that collectible table exists by running query that will throw exception if it doesn't
            Cursor cursor1 = database.rawQuery("SELECT id FROM collectibles LIMIT 1", null);
            cursor1.moveToNext();
            cursor1.close();

            cursor = database.rawQuery("SELECT value FROM graph WHERE id = 0 AND key = '__self_ref__' AND value_type = 1", null);
            if (!cursor.moveToNext()) {
                cursor.close();
                close();

                throw new CorruptDatabaseException("Cannot find the cyclic reference entry in the graph");
            }
            if (cursor.getLong(0) != 0) {
                cursor.close();
                close();

                throw new CorruptDatabaseException("Invalid cyclic reference entry in the graph");
            }
            cursor.close();

        } catch (SQLException e) {
            close();

            throw new CorruptDatabaseException("Tables in the database are damaged", e);
        }
    }

    //+++++++++++++++++++++++++++++++++//
    //                                 //
    // Public Interface for Transactions //
    //                                 //
    //+++++++++++++++++++++++++++++++++//

    /**
     * Exports the given node to JSON within a transaction.
     * @param doc The node to export
     * @return The JSON text
     */
    public String dumpToString(final GraphNode doc) {
        // Blocks until the transaction ends. An IOException is only logged, and whatever text was
        // written so far is returned.
        final StringWriter stringWriter = new StringWriter();

        runTransaction(new GraphTask() {

            @Override
            public void perform(GraphDatabase graphDatabase, Editor editor) throws AbortTransactionException {
                try {
                    JsonWriter writer = new JsonWriter(stringWriter);
                    doc.writeJson(writer);
                    writer.close();
                } catch (IOException e) {
                    DebugLog.logErrorWithException(TAG, "Error dumping graph to string", e);
                }
            }
        });

        return stringWriter.toString();
    }

    /**
     * Exports the given node to a new JSON file in the downloads directory.
     * The file is written asynchronously.
     *
     * @return The path of the file
     */
    public String dumpToFile(final GraphNode doc, final String dumpName) {

        // Takes the first free name: dumpName.json, then dumpName-1.json, then dumpName-2.json.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = null;
        int fileNum = 0;
        while (true) {
            file = new File(path, dumpName + (fileNum == 0 ? "" : "-" + fileNum) + ".json");
            fileNum++;
            if (file.exists()) continue;
            break;
        }
        final File dumpFile = file;

        submitTransaction(new GraphTask() {

            @Override
            public void perform(GraphDatabase graphDatabase, Editor editor) throws AbortTransactionException {
                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(dumpFile);
                    JsonWriter jw = new JsonWriter(fileWriter);
                    doc.writeJson(jw);
                    jw.close();
                } catch (IOException e) {
                    DebugLog.logErrorWithException(TAG, "Error dumping graph to file", e);
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });

        // The write happens later on the executor, so the file may not exist yet when this
        // returns. Write errors are only logged.
        return file.getAbsolutePath();
    }

    //+++++++++++++++++++++++++++++++++++//
    //                                   //
    // Interface for Queries //
    //                                   //
    //+++++++++++++++++++++++++++++++++++//

    /**
     * GraphQuery for all objects which contain the symbol with a value of the given type.
     * The result is ordered by value (ascending) and then by object ID.
     *
     * @param symbol    The symbol to search for.
     * @param valueType The type of the values to match
     * @return a CursorRow over all the nodes with the specified symbol
     */
    public CursorRow query(NamedKey symbol, int valueType) {
        // A limit of -1 adds no LIMIT clause.
        return queryLimited(symbol, valueType, -1);
    }

    public CursorRow queryLimited(NamedKey symbol, int valueType, int limit) {

        GraphQuery graphQuery = createQuery(symbol, valueType, true, true, true, limit);

        if (graphQuery == null) return null;

        return new CursorRow(graphQuery);
    }

    /**
     * filterByValue only puts value into ORDER BY and applies no filter. For example, (true,
     * false, true, 10) produces "... ORDER BY value DESC, id LIMIT 10".
     */
    public GraphQuery createQuery(NamedKey symbol, int valueType, boolean filterByValue, boolean valueByAscending, boolean orderById, int limit) {
        if (symbol == null) {
            return null;
        }

        GraphQuery result = new GraphQuery(this, 1);
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id AS result FROM graph WHERE key = ").append(symbol.getKeyId()).append(" AND value_type = ").append(valueType);
        if (filterByValue || orderById)
            sql.append(" ORDER BY");
        if (filterByValue) {
            sql.append(" value");
            if (!valueByAscending)
                sql.append(" DESC");
        }
        if (orderById) {
            if (filterByValue)
                sql.append(",");
            sql.append(" id");
        }
        if (limit >= 0)
            sql.append(" LIMIT ").append(limit);

        result.setSql(sql.toString());
        return result;
    }

    /**
     * Return an object which has the symbol with the given string value.
     *
     * @param symbol
     * @param value
     * @return The first matching object, or null
     */
    public GraphNode findObjectByString(NamedKey symbol, String value) {
        // The value is bound as an argument. There is no ORDER BY, so when several objects match,
        // the one returned is not fixed.
        if (symbol == null) {
            return null;
        }

        String[] args = new String[1];
        args[0] = value;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id FROM graph WHERE key = ").append(symbol.getKeyId()).append(" AND value_type = ").append(0).append(" AND value = ?");
        Cursor cursor = this.getDatabase().rawQuery(sql.toString(), args);
        if (! cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        GraphNode result = new GraphNode(this, cursor.getLong(0));
        cursor.close();
        return result;
    }

    /**
     * Gets the parent of the target node
     * According to the graph.
     *
     * Can return null if the node does not exist or is root.
     */
    public GraphNode findParent(GraphNode target) {
        // Returns the first object holding a node reference to target. With several parents, which
        // one is returned is not fixed.
        if (target == null) {
            return null;
        }

        long targetId = target.getId();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id FROM graph WHERE value_type = 1 AND value = ").append(targetId);
        Cursor cursor = this.getDatabase().rawQuery(sql.toString(), null);

        if (! cursor.moveToNext()) {
            cursor.close();
            return null;
        }

        GraphNode result = new GraphNode(this, cursor.getLong(0));
        cursor.close();
        return result;

    }

    /**
     * key is compared as an integer. The previous sibling is the greatest smaller key, via ORDER
     * BY key DESC. A null parent throws.
     */
    public GraphNode findSibling(String key, GraphNode parent, boolean next) {

        String[] args = new String[3];
        args[0] = String.valueOf(parent.getId());
        args[1] = String.valueOf(1);
        args[2] = key;
        Cursor cursor;
        if (next) {
            cursor = this.getDatabase().rawQuery("SELECT value FROM graph WHERE id = ? AND value_type = ? AND key > CAST(? AS INTEGER) ORDER BY key LIMIT 1", args);
        } else {
            cursor = this.getDatabase().rawQuery("SELECT value FROM graph WHERE id = ? AND value_type = ? AND key < CAST(? AS INTEGER) ORDER BY key DESC LIMIT 1", args);
        }

        GraphNode result = null;
        if (cursor.moveToNext()) {
            result = new GraphNode(this, cursor.getLong(0));
        }
        cursor.close();

        return result;
    }

    /**
     * Looks in node value for an edge whose target is object. A symbol key comes back as its id in
     * decimal text.
     */
    public String findKey(GraphNode object, GraphNode value) {

        String[] args = new String[3];
        args[0] = String.valueOf(value.getId());
        args[1] = String.valueOf(1);
        args[2] = String.valueOf(object.getId());
        Cursor cursor = this.getDatabase().rawQuery("SELECT key FROM graph WHERE id = ? AND value_type = ? AND value = CAST(? AS INTEGER)", args);
        String key = null;
        while (cursor.moveToNext()) {
            key = cursor.getString(0);
            break; // only the first match is needed
        }
        cursor.close();
        return key;
    }

    /**
     * Read a long value for the specified query. If there are multiple values
     * for the key, only the first one is returned. The value type must be
     * 2 (int/long).
     * <p>
     * Must be executed within a transaction.
     *
     * @param query GraphQuery to get a value from a node an key
     * @return The value of the result. If the result is null, 0 is returned.
     */
    public long readLong(GraphQuery query) {
        // A null query and an empty result both give 0, so 0 does not show whether a value exists.
        if (query == null) return 0;
        if (query.getValueType() != 2) throw new AssertionError("Wrong value type");

        Cursor cursor = query.execute();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        Object num = readValueOfType(cursor, 0, query.getValueType());
        cursor.close();
        if (num instanceof Number) return ((Number) num).longValue();
        return 0;
    }

    /**
     * Read a double value for the specified query. If there are multiple values
     * for the key, only the first one is returned. The value type must be
     * 3 (float/double).
     * <p>
     * Must be executed within a transaction.
     *
     * @param query GraphQuery to get a value from a node an key
     * @return The value of the result. If the result is null, 0 is returned.
     */
    public double readDouble(GraphQuery query) {
        if (query == null) return 0;
        if (query.getValueType() != 3) throw new AssertionError("Wrong value type");

        Cursor cursor = query.execute();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        Object num = readValueOfType(cursor, 0, query.getValueType());
        cursor.close();
        if (num instanceof Number) return ((Number) num).doubleValue();
        return 0;
    }

    /**
     * Read a boolean value for the specified query. If there are multiple values
     * for the key, only the first one is returned. The value type must be
     * 4 (boolean).
     * <p>
     * Must be executed within a transaction.
     *
     * @param query GraphQuery to get a value from a node an key
     * @return The value of the result. If the result is null, false is returned.
     */
    public boolean readBoolean(GraphQuery query) {
        if (query == null) return false;
        if (query.getValueType() != 4) throw new AssertionError("Wrong value type");

        Cursor cursor = query.execute();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        Object value = readValueOfType(cursor, 0, query.getValueType());
        cursor.close();
        if (value instanceof Boolean) return (Boolean) value;
        return false;
    }


    //++++++++++++++++++++++++++//
    //                          //
    // Database Mutation Public //
    //++++++++++++++++++++++++++//


    /**
     * Sort of a visitor interface, which exposes access to a {@link ConcreteEditor} in a constrained
     * fashion.
     */
    public abstract class Editor {

        /**
         * Create a new empty object within this editor session.
         * You can insert this into the graph at a later date.
         * Until then, it's just a node, and not even a reachable node.
         */
        public abstract GraphNode createObject();

        public abstract NamedKey createSymbol(String name);

        public abstract void putEdge(long nodeId, Object key, Object value);

        public abstract void deleteReference(long nodeId, Object key);

        public abstract void deleteReferencesFrom(GraphQuery query, NamedKey key);

        public abstract void putEdgesFromQuery(GraphQuery query, NamedKey key, Object value);

        public abstract void collectJunk();

        public abstract boolean hasCollectibles();

        public abstract void sweep();

        /**
         * Each round frees one level of an unreferenced chain and queues the next level. A chain
         * three objects deep therefore takes three rounds before collectibles is empty.
         */
        public void collectAll() {
            while (hasCollectibles()) {
                collectJunk();
            }
        }
    }

    /**
     * This is the implementation of the interface exposed by running a GraphTask.
     */
    public class ConcreteEditor extends Editor {

        /**
         * Records symbols created by this editor, so a failed transaction can remove them from the
         * shared caches.
         */
        public final Map<String, NamedKey> newSymbols = new ConcurrentHashMap<>();
        /**
         * Statements are compiled when the editor is built. A failure here is caught in
         * TransactionTask.call() before any transaction begins.
         */
        public final SQLiteStatement insertSymbol = getDatabase().compileStatement("INSERT INTO symbols (name) VALUES (?)");
        public final SQLiteStatement insertObject = getDatabase().compileStatement("INSERT INTO objects DEFAULT VALUES");
        public final SQLiteStatement insertGraph = getDatabase().compileStatement("INSERT INTO graph (id, key, value_type, value) VALUES (?, ?, ?, ?)");
        public final SQLiteStatement replaceGraph = getDatabase().compileStatement("INSERT OR REPLACE INTO graph (id, key, value_type, value) VALUES (?, ?, ?, ?)");
        public final SQLiteStatement deleteGraph = getDatabase().compileStatement("DELETE FROM graph WHERE id = ? AND KEY = ?");
        public final SQLiteStatement insertCollectible = getDatabase().compileStatement("INSERT OR REPLACE INTO collectibles (id) SELECT value FROM graph WHERE id = ? AND key = ? AND value_type = 1");


        @Override
        public GraphNode createObject()
        {
            // The new object has no edges, so sweep deletes it unless it is referenced before
            // sweep runs.
            long id = insertObject.executeInsert();
            return new GraphNode(GraphDatabase.this, id);
        }

        @Override
        public NamedKey createSymbol(String name) {
            // Returns the existing symbol when there is one. A failed insert yields null.
            NamedKey existingSymbol = findSymbol(name);
            if (existingSymbol != null) {
                return existingSymbol;
            }

            try {
                insertSymbol.bindString(1, name);
                long id = insertSymbol.executeInsert();
                NamedKey symbol = new NamedKey(id, name);
                newSymbols.put(name, symbol);
                symbolsByName.put(name, symbol);
                symbolsById.put(id, symbol);

                return symbol;
            } catch (SQLException e) {
                // the symbol could not be inserted
            }

            return null;
        }

        @Override
        public void putEdge(long nodeId, Object key, Object value) {

            // Plain insert first. A clash with the unique (id, key) index means the key already
            // has a value. In that case the old target is recorded in collectibles before the row
            // is replaced, because afterwards nothing shows which object lost the reference.
            // insertCollectible only picks rows with value_type 1, so replacing a non-node value
            // records nothing.
            insertGraph.bindLong(1, nodeId);
            bindKey(insertGraph, 2, key);
            bindValue(insertGraph, 3, 4, value);

            try {
                insertGraph.executeInsert();
            } catch (SQLiteConstraintException e) {
                insertCollectible.bindLong(1, nodeId);
                bindKey(insertCollectible, 2, key);
                insertCollectible.executeInsert();

                replaceGraph.bindLong(1, nodeId);
                bindKey(replaceGraph, 2, key);
                bindValue(replaceGraph, 3, 4, value);
                replaceGraph.executeInsert();
            }
        }

        @Override
        public void deleteReference(long nodeId, Object key) {

            // The target must be recorded before the delete, since the row is the only place it is
            // stored.
            insertCollectible.bindLong(1, nodeId);
            bindKey(insertCollectible, 2, key);
            insertCollectible.executeInsert();

            deleteGraph.bindLong(1, nodeId);
            bindKey(deleteGraph, 2, key);
            deleteGraph.executeUpdateDelete();
        }

        @Override
        public void deleteReferencesFrom(GraphQuery query, NamedKey key) {

            // Targets of the deleted edges are not added to collectibles, so only sweep reclaims
            // them.
            if (query.getValueType() != 1) throw new AssertionError("Bad type");

            QueryBuilder qb = new QueryBuilder(GraphDatabase.this);

            long keyId = key.getKeyId();

            String fromStatement = query.asSubquery();

            qb.appendAll(query);
            qb.setSql("DELETE FROM graph WHERE key = " + keyId + " AND id IN " + fromStatement);
            String sql = qb.getSql();
            String[] args = qb.getArgs();

            getDatabase().execSQL(sql, args);
        }

        @Override
        public void putEdgesFromQuery(GraphQuery query, NamedKey key, Object value) {

            // Only value_type 1 queries are accepted, because the subquery must yield object ids.
            // Edges replaced here do not record their old targets in collectibles.
            if (query.getValueType() != 1) throw new AssertionError("Bad type");

            String firstLeft = null;
            int valueType = -1;

            // Type codes and text forms match bindValue. For example, Integer 3 gives type 2 and
            // "3", and true gives type 4 and "1". SharedInstance is not accepted here.
            if (value instanceof String) {
                valueType = 0;

                firstLeft = (String) value;
            } else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
                valueType = 2;

                firstLeft = String.valueOf(value);
            } else if (value instanceof Double || value instanceof Float) {
                valueType = 3;

                firstLeft = String.valueOf(value);
            } else if (value instanceof Boolean) {
                valueType = 4;

                firstLeft = ((Boolean) value) ? "1" : "0";
            } else if (value instanceof GraphNode) {
                valueType = 1;

                firstLeft = String.valueOf(((GraphNode) value).getId());
            } else {
                throw new AssertionError("Value type not supported");
            }

            QueryBuilder qb = new QueryBuilder(GraphDatabase.this);

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT OR REPLACE INTO graph (id, key, value_type, value) SELECT left.result, ");
            sb.append(key.getKeyId());
            sb.append(", ");
            sb.append(valueType);
            sb.append(", ");
            QueryBuilder.appendValueCast(sb, value);
            // The value's argument is put before the query's own arguments because the value
            // appears before the FROM subquery in the SQL text.
            qb.prependString(firstLeft);

            sb.append(" FROM ");
            String fromStatement = query.asSubquery();
            sb.append(fromStatement);

            qb.appendAll(query);
            sb.append(" AS left");

            qb.setSql(sb.toString());
            String sql = qb.getSql();
            String[] args = qb.getArgs();

            getDatabase().execSQL(sql, args);
        }

        @Override
        public void collectJunk() {

            // Steps run in this order for a reason. Children of junk are queued from graph rows
            // before those rows are deleted. collectibles is emptied before the queueing, so only
            // this round's children remain for the next round. A queued child that is still
            // referenced elsewhere fails the NOT IN test next time and survives.
            getDatabase().execSQL("CREATE TEMP TABLE junk (id INTEGER PRIMARY KEY)");

            // Identify collectible objects that are no longer referenced from anywhere in the graph
            getDatabase().execSQL("INSERT INTO junk (id) SELECT id FROM collectibles WHERE id NOT IN (SELECT value FROM graph WHERE value_type = 1)");

            // Remove all collectible objects from the table so that we don't add them back after this round of collection
            getDatabase().execSQL("DELETE FROM collectibles");

            // Add children of the removed nodes as candidates for the next round
            getDatabase().execSQL("INSERT OR REPLACE INTO collectibles (id) SELECT value FROM graph WHERE id IN (SELECT id FROM junk) AND value_type = 1");

            // Bulk remove the unreachable objects and references without any intermediate staging steps
            getDatabase().execSQL("DELETE FROM graph WHERE id IN (SELECT id FROM junk)");
            getDatabase().execSQL("DELETE FROM objects WHERE id IN (SELECT id FROM junk)");

            // Drop temporary table
            getDatabase().execSQL("DROP TABLE junk");
        }

        @Override
        public boolean hasCollectibles() {

            Cursor cursor = getDatabase().rawQuery("SELECT id FROM collectibles", null);
            boolean hasEntries = cursor.moveToNext();
            cursor.close();

            return hasEntries;
        }

        @Override
        public void sweep() {

            // Mark-and-sweep from root by levels. Root is level 0, its children level 1, and so
            // on. mark's primary key with INSERT OR IGNORE keeps each object at the first level it
            // was reached, so cycles and root's self-reference add nothing and the loop ends once
            // a level adds no rows.
            getDatabase().execSQL("CREATE TEMP TABLE mark (id INTEGER PRIMARY KEY, level)");
            getDatabase().execSQL("CREATE TEMP TABLE sweep (id INTEGER PRIMARY KEY)");
            getDatabase().execSQL("CREATE INDEX mark_index ON mark (level, id)");

            // Add root object to the mark list
            getDatabase().execSQL("INSERT INTO mark VALUES(0, 0)");

            // Pre-compile the statement for efficiency since we're going to be running it many times
            SQLiteStatement sqliteStatement = getDatabase().compileStatement("INSERT OR IGNORE INTO mark SELECT value, ? FROM graph WHERE value_type = 1 AND id IN (SELECT id FROM mark WHERE level = ?);");

            // Follow references level by level and mark all reachable objects
            for (int i = 0; true; ++i) {
                // Rows reached from level i are inserted as level i + 1.
                sqliteStatement.bindLong(1, i + 1);
                sqliteStatement.bindLong(2, i);
                if (sqliteStatement.executeUpdateDelete() == 0) {
                    break;
                }
            }
            sqliteStatement.close();

            // Fill the sweep table with all unreachable objects
            getDatabase().execSQL("INSERT INTO sweep SELECT id FROM objects WHERE id NOT IN (SELECT id FROM mark)");

            // Remove all unreferenced objects and their edges from the objects and graph table,
            // and clear the collectibles table
            getDatabase().execSQL("DELETE FROM graph WHERE id IN (SELECT id FROM sweep)");
            getDatabase().execSQL("DELETE FROM objects WHERE id IN (SELECT id FROM sweep)");
            // Everything unreachable is already gone, so pending collection candidates are dropped
            // as well.
            getDatabase().execSQL("DELETE FROM collectibles");

            // Drop temporary tables
            getDatabase().execSQL("DROP TABLE mark");
            getDatabase().execSQL("DROP TABLE sweep");
        }

        /**
         * Releases the compiled statements, so the editor cannot be used after this.
         */
        public void close() {

            newSymbols.clear();
            insertSymbol.close();
            insertObject.close();
            insertGraph.close();
            replaceGraph.close();
            deleteGraph.close();
            insertCollectible.close();
        }
    }

    /**
     * Runs a GraphTask with a ConcreteEditor inside a SQLite transaction.
     *
     * The instances of transactions may nest and each nested transaction
     * uses a savepoint.
     */
    public class TransactionTask implements Callable<Boolean> {

        public final GraphTask transaction;

        public TransactionTask(GraphTask transaction) {
            this.transaction = transaction;
        }

        /**
         * Ownership rule: the first task to run claims transactionThread and opens the real SQLite
         * transaction. Tasks started later from that same thread nest under it as savepoints. A
         * task arriving from any other thread while one is open throws InvalidOperationException
         * out of call(), and runTransaction turns that into an AssertionError.
         */
        @Override
        public Boolean call() throws Exception {

            boolean outermostTransaction = false;
            boolean newTransaction = false;
            ConcreteEditor editor = null;
            Exception exception = null;
            String savepoint = null;

            if (transactionThread == null) {
                transactionThread = Thread.currentThread();
                outermostTransaction = true;
            } else if (!transactionThread.equals(Thread.currentThread())) {
                throw new InvalidOperationException("A nested transaction's callable must run within the same thread of the parent transaction");
            }

            try {
                // The editor is built before any transaction is started. If building it fails, no
                // transaction is opened and onError receives the exception.
                editor = new ConcreteEditor();
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, "Error instantiating ConcreteEditor", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                exception = e;
            }

            if (editor != null) {
                try {
                    if (outermostTransaction) {
                        getDatabase().beginTransactionNonExclusive();
                        newTransaction = true;
                    } else {
                        // Nested transactions use a savepoint
                        ++savepointCount;
                        savepoint = "savepoint_" + savepointCount;
                        getDatabase().execSQL("SAVEPOINT " + savepoint);
                    }

                    transaction.perform(GraphDatabase.this, editor);

                    if (outermostTransaction) {
                        // endTransaction commits only if this was reached, which happens only when
                        // perform returned without throwing. Otherwise it rolls back.
                        getDatabase().setTransactionSuccessful();
                    } else {
                        getDatabase().execSQL("RELEASE SAVEPOINT " + savepoint);
                    }
                } catch (Exception e) {
                    exception = e;

                    // The symbol caches were updated as soon as each symbol row was inserted.
                    // These entries are removed because their rows are being rolled back. Only
                    // symbols created by this editor are removed.
                    for (NamedKey newSymbol : editor.newSymbols.values()) {
                        symbolsByName.remove(newSymbol.getKeyName());
                        symbolsById.remove(newSymbol.getKeyId());
                    }

                    // Roll back only the failed savepoint, not the whole transaction
                    if (!outermostTransaction) {
                        getDatabase().execSQL("ROLLBACK TO " + savepoint);
                    }
                }

                editor.close();

                // An error from endTransaction is kept only when nothing failed earlier, so
                // onError always receives the first failure.
                if (outermostTransaction && newTransaction) try {
                    getDatabase().endTransaction();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
                if (outermostTransaction && newTransaction && exception != null) {
                    dropUnsavedSymbols();
                }
            }

            // Ownership is released even after a failure, so a later task from another thread can
            // start.
            if (outermostTransaction) {
                transactionThread = null;
            }

            // For the outermost task these callbacks run after the transaction has ended. For a
            // nested task they run while the parent is still open.
            if (exception == null) {
                transaction.onFinish();
            } else {
                transaction.onError(exception);
            }

            return exception == null;
        }
    }

    /**
     * Returns a FutureTask which can be canceled. The task will execute
     * a GraphTask within the context of a Database transaction. If called
     * from the transaction thread, the task runs immediately; otherwise it
     * is handed to the executor.
     *
     * @param transaction The GraphTask to run.
     * @return A future task which returns a Boolean true if the transaction was
     * successful and false if not. The transaction will be marked
     * unsuccessful if any exception was thrown in the callback method.
     */
    public FutureTask<Boolean> submitTransaction(GraphTask transaction) {
        FutureTask<Boolean> task = new FutureTask<>(new TransactionTask(transaction));
        // Called from inside a running transaction, the task runs inline so it nests as a
        // savepoint. Handed to the executor instead, it would run on another thread and fail the
        // thread check in call().
        if (transactionThread != null && transactionThread.equals(Thread.currentThread())) {
            task.run();
        } else {
            executor.execute(task);
        }

        return task;
    }

    /**
     * Run a transaction. This method blocks until the transaction is finished.
     *
     * @param transaction The GraphTask to run
     * @return True if the transaction was successful, and false otherwise.
     */
    public boolean runTransaction(GraphTask transaction) {

        // Blocks the caller. Interruption, or an exception thrown out of call(), becomes an
        // AssertionError. A failure inside perform only makes the result false.
        FutureTask<Boolean> task = submitTransaction(transaction);
        try {
            return task.get();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    //+++++++++++++++++++++++++++++++++//
    //                                 //
    // Getters for private variables //
    //                                 //
    //+++++++++++++++++++++++++++++++++//

    public NamedKey getSizeSymbol() {
        return sizeSymbol;
    }

    public int getIndexBase() {
        return indexBase;
    }

    /**
     * Checks the cache first, then the table, and caches whatever it finds. An unknown name
     * returns null and is not created.
     */
    public NamedKey findSymbol(String name) {
        NamedKey result = symbolsByName.get(name);
        if (result != null) {
            return result;
        }

        String[] args = new String[1];
        args[0] = name;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery("SELECT id, name FROM symbols WHERE name = ?", args);

        if (! cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        long keyId = cursor.getLong(0);
        String keyName = cursor.getString(1);
        NamedKey symbol = new NamedKey(keyId, name);
        cursor.close();
        symbolsByName.put(keyName, symbol);
        symbolsById.put(keyId, symbol);

        return symbol;
    }

    /**
     * Removes cached symbols whose rows are not in the symbols table.
     */
    private void dropUnsavedSymbols() {
        Map<Long, String> saved = new HashMap<>();
        Cursor cursor = getDatabase().rawQuery("SELECT id, name FROM symbols", null);
        while (cursor.moveToNext()) {
            saved.put(cursor.getLong(0), cursor.getString(1));
        }
        cursor.close();
        for (NamedKey symbol : symbolsById.values()) {
            if (!symbol.getKeyName().equals(saved.get(symbol.getKeyId()))) {
                symbolsByName.remove(symbol.getKeyName());
                symbolsById.remove(symbol.getKeyId());
            }
        }
    }

    /**
     * Reads the cache only, so ids not yet loaded return null.
     */
    public NamedKey findSymbolById(long id) {
        return symbolsById.get(id);
    }

    public GraphNode getRoot() {
        return root;
    }

}
