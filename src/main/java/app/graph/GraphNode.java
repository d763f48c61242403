/*
 * Represents one node of a graph kept in a SQLite table named graph, where each row is an edge
 * holding the node id, a key (a symbol id or text), a value_type code and a value. Java objects
 * are written into edges through a GraphDatabase.Editor by reflecting over their public fields,
 * and nested objects and arrays become child nodes. Read methods run SQL against the store's
 * database, decode the first row or every row, and close each cursor they open. Query methods
 * return GraphQuery objects whose SQL nests subqueries and whose bind arguments must stay in the
 * same order as the placeholders.
 */
package app.graph;

import android.database.Cursor;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.stream.JsonWriter;

/**
 * A node in a graph.
 */
public class GraphNode {

    /**
     * Tag used for the warning logged when a field cannot be read during writeFields.
     */
    public static final String LOG_TAG = "g";
    /**
     * Maps wrapper classes to their primitive classes, so a field declared as Integer is written
     * as a scalar just like an int field instead of becoming a child node.
     */
    public static final Map<Class<?>, Class<?>> PRIMITIVE_TYPES = new HashMap<Class<?>, Class<?>>() {{
        put(Boolean.class, boolean.class);
        put(Byte.class, byte.class);
        put(Character.class, char.class);
        put(Double.class, double.class);
        put(Float.class, float.class);
        put(Integer.class, int.class);
        put(Long.class, long.class);
        put(Short.class, short.class);
        put(Void.class, void.class);
    }};

    /**
     * Store whose database and symbol table every read and query of this node goes through.
     */
    public final GraphDatabase store;
    /**
     * Row id shared by every edge of this node; each query filters on id = this value.
     */
    public final long id;

    /**
     * Create a new node.
     */
    public GraphNode(final GraphDatabase store, final long id) {
        this.store = store;
        this.id = id;
    }

    /**
     * Write fields of a Java object to an object node in the graph.
     */
    public static void writeFields(
            final GraphNode object,
            final GraphDatabase.Editor editor,
            final Object value,
            final Set<String> skipNames
    ) {
        // getFields returns only public fields, so non-public state is never written.
        for (final Field field : value.getClass().getFields()) {
            // A null skip set means no field is skipped; the same set is passed to every nested
            // call.
            if (skipNames != null && skipNames.contains(field.getName())) {
                continue;
            }
            try {
                // A field holding null gets no edge at all, so no null value is ever written here.
                final Object fieldValue = field.get(value);
                if (fieldValue == null) {
                    continue;
                }
                final Class<?> type = field.getType();
                final Class<?> primitiveType = PRIMITIVE_TYPES.get(type);
                // Example: a Long field maps to long.class, which is primitive, so its value takes
                // the scalar branch below.
                final Class<?> fieldType = primitiveType != null ? primitiveType : type;
                final NamedKey key = editor.createSymbol(field.getName());
                // Scalars and strings are stored directly as the edge value under the field's
                // symbol.
                if (fieldType.isPrimitive() || fieldType.equals(String.class)) {
                    object.putByKey(editor, key, fieldValue);
                } else if (fieldType.isArray()) {
                    // Arrays become a separate node that is attached under the key before its
                    // items are written.
                    final GraphNode array = editor.createObject();
                    object.putByKey(editor, key, array);
                    final ParamBinder arrayBuilder = array.newArrayBuilder();
                    final int length = Array.getLength(fieldValue);
                    final GraphNode[] newChildren = new GraphNode[length];
                    // Each element gets its own child node whose fields are written recursively,
                    // so elements are treated as objects rather than as scalars.
                    for (int i = 0; i < length; ++i) {
                        final GraphNode child = editor.createObject();
                        final Object item = Array.get(fieldValue, i);
                        writeFields(child, editor, item, skipNames);
                        newChildren[i] = child;
                    }
                    // Items are bound in one call after all children exist, so index i of the Java
                    // array becomes item i of the graph array.
                    arrayBuilder.bindAll(editor, newChildren);
                } else {
                    // Any other object type becomes a child node that is linked first and then
                    // filled with the same skip set.
                    final GraphNode child = editor.createObject();
                    object.putByKey(editor, key, child);
                    writeFields(child, editor, fieldValue, skipNames);
                }
            } catch (final IllegalAccessException e) {
                // An unreadable field is logged and skipped, and the remaining fields are still
                // written.
                Log.w(LOG_TAG, "Error getting field", e);
            }
        }
    }

    /**
     * Convert a value from a cursor into the desired type.
     */
    public static <U> U convert(final Object value, final Class<U> type) {
        // Null input, or any pair of types not handled below, yields null instead of throwing.
        if (value != null) {
            // Values already of the requested type are returned unchanged.
            if (type.isInstance(value)) {
                //noinspection unchecked
                return (U) value;
            }
            // Integers come back from the cursor as Long, so narrowing is done here; for example
            // Long 70000 requested as Short gives 4464, because shortValue keeps only the low 16
            // bits.
            if (value.getClass().equals(Long.class)) {
                final Long longValue = (Long) value;
                if (type == Integer.class) {
                    //noinspection unchecked
                    return (U) Integer.valueOf(longValue.intValue());
                }
                if (type == Short.class) {
                    //noinspection unchecked
                    return (U) Short.valueOf(longValue.shortValue());
                }
            } else if (value.getClass().equals(Double.class)) {
                // Reals come back as Double; asking for Float narrows with floatValue and may lose
                // precision.
                final Double doubleValue = (Double) value;
                if (type == Float.class) {
                    //noinspection unchecked
                    return (U) Float.valueOf(doubleValue.floatValue());
                }
            }
        }
        return null;
    }

    /**
     * True only for the types treated as scalar predicate values; Short is not among them.
     */
    public static boolean isScalar(final Object value) {
        return (value instanceof String) ||
                (value instanceof Integer) ||
                (value instanceof Long) ||
                (value instanceof Double) ||
                (value instanceof Float) ||
                (value instanceof Boolean);
    }

    /**
     * Add a field to the node.
     */
    public void putByName(final GraphDatabase.Editor editor, final String key, final Object value) {
        // Stores the edge under a plain string key instead of a symbol.
        editor.putEdge(id, key, value);
    }

    /**
     * Write fields of a Java object to this node.
     *
     * @param value      the object whose fields to write
     * @param skipFields the names of fields to ignore
     */
    public void writeObject(final GraphDatabase.Editor editor, final Object value, final Set<String> skipFields) {
        // Writes this node's fields from the object through the same recursive walk as
        // writeFields.
        writeFields(this, editor, value, skipFields);
    }

    /**
     * Add a list to the node.
     */
    public ParamBinder putList(final GraphDatabase.Editor editor, final String key, final List<Object> list) {
        // Same as putListFiltered with no fields skipped.
        return putListFiltered(editor, key, list, null);
    }

    /**
     * Add a list to the node.
     */
    public ParamBinder putListFiltered(
            final GraphDatabase.Editor editor,
            final String key,
            final List<Object> list,
            final Set<String> skipFields
    ) {
        // The symbol is created even when the list is null, because removing the key needs it.
        final NamedKey nameSymbol = editor.createSymbol(key);
        // A null list deletes the existing key and returns null rather than an empty array.
        if (list == null) {
            removeKey(editor, nameSymbol);
            return null;
        }
        // The array node and all of its children are built before the array is attached to this
        // node.
        final GraphNode array = editor.createObject();
        final ParamBinder arrayBuilder = array.newArrayBuilder();
        final int length = list.size();
        final GraphNode[] newChildren = new GraphNode[length];
        for (int i = 0; i < length; ++i) {
            final Object item = list.get(i);
            final GraphNode child = editor.createObject();
            writeFields(child, editor, item, skipFields);
            newChildren[i] = child;
        }
        // Binds the children in list order, so list.get(i) becomes array item i.
        arrayBuilder.bindAll(editor, newChildren);
        // The key now points at the new array node.
        putByKey(editor, nameSymbol, array);
        // Returns the binder so the caller can go on working with the array.
        return arrayBuilder;
    }

    /**
     * Create an array view over this node.
     */
    public ParamBinder newArrayBuilder() {
        // Each call returns a new binder over this node and does not change the node.
        return new ParamBinder(this);
    }

    /**
     * Write the node as JSON.
     */
    public void writeJson(final JsonWriter writer) throws IOException {
        // Serialization is delegated to the store, which resolves key symbols to names.
        store.writeObjectWithNames(this, writer);
    }

    /**
     * Convert the node to a JSON string.
     */
    public String toJsonString() {
        return store.toJson(this);
    }

    /**
     * Create a query selecting the object values of this node.
     */
    public GraphQuery selectRootValue() {
        // Selects every value of value_type 1 on this node, which are the ids of nodes it links
        // to.
        final GraphQuery result = new GraphQuery(store, 1);
        result.setSql(
                "SELECT value AS result FROM graph AS left WHERE id = " + id +
                        " AND value_type = 1");
        return result;
    }

    /**
     * Create a query to find object values matching the current key name and the predicate.
     */
    public GraphQuery keyPredicate(final NamedKey key, final Operator op, final Object value) {
        // A null key returns null, so callers must handle a missing query.
        if (key == null) {
            return null;
        }
        // Rejects lists, nodes and other non-scalar values before any SQL is built.
        if (!isScalar(value)) {
            throw new AssertionError("Unsupported value type in predicate");
        }
        return selectWhere(KeyKind.OBJECT_VALUE, key, op, value);
    }

    /**
     * Create a query to find object values of this node whose keys are in the query's results.
     *
     * @param sorted If true, orders the results by value.
     */
    public GraphQuery selectKeysOf(final GraphQuery query, final boolean sorted) {
        final GraphQuery result = new GraphQuery(store, 1);
        final StringBuilder sql = new StringBuilder();
        // The given query becomes a subquery, and this node's object values are kept where their
        // key appears among its results.
        sql.append("SELECT value AS result FROM graph AS left JOIN ");
        sql.append(query.asSubquery());
        // The subquery holds all the bind arguments and this SQL adds none, so prepending keeps
        // the argument order right.
        result.prependAll(query);
        sql.append(" AS right WHERE key = right.result AND value_type = ");
        sql.append(1);
        sql.append(" AND id = ");
        // The node id is concatenated into the SQL instead of being bound.
        sql.append(id);
        if (sorted) {
            sql.append(" ORDER BY value");
        }
        result.setSql(sql.toString());
        return result;
    }

    /**
     * Create a query to find keys or values matching the predicate.
     */
    public GraphQuery selectWhere(final KeyKind keyKind, final NamedKey key, final Operator op, final Object value) {
        // Chooses whether the outer query returns this node's string keys or its linked object
        // values.
        final boolean isString = keyKind == KeyKind.STRING_KEY;

        //
        // Inner where clause
        //

        final QueryBuilder inner = new GraphQuery(store, 1);
        // The inner query finds ids of nodes that have an edge with the given key whose value
        // matches the predicate.
        final StringBuilder v = new StringBuilder();
        v.append("SELECT id AS result FROM graph AS left WHERE key = ");
        v.append(key.getKeyId());
        v.append(" AND value_type = ");
        // The value_type code must match how the value is stored: 0 text, 2 integer, 3 real, 4
        // boolean; any other type throws.
        if (value instanceof String) {
            v.append(0);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            v.append(2);
        } else if (value instanceof Boolean) {
            v.append(4);
        } else if (value instanceof Double || value instanceof Float) {
            v.append(3);
        } else {
            throw new AssertionError("Unsupported value type");
        }
        v.append(" AND value ");
        v.append(op.toSql());
        v.append(" ");
        // Appends a single CAST placeholder, so exactly one bind argument is added below.
        QueryBuilder.appendValueCast(v, value);
        // Booleans are bound as "1" or "0" so they compare as the integers they are stored as.
        // Example: GT with 3L gives "value_type = 2 AND value > CAST(? AS INTEGER)" bound to "3".
        if (value instanceof Boolean) {
            inner.appendString(((Boolean) value) ? "1" : "0");
        } else {
            inner.appendString(value.toString());
        }
        inner.setSql(v.toString());

        //
        // Outer query
        //

        final GraphQuery result = new GraphQuery(store, isString ? 0 : 1);
        final StringBuilder sql = new StringBuilder();
        // STRING_KEY returns the keys of this node's edges, OBJECT_VALUE returns the linked node
        // ids.
        if (keyKind == KeyKind.STRING_KEY) {
            sql.append("SELECT left.key AS result FROM graph AS left JOIN ");
        } else {
            sql.append("SELECT left.value AS result FROM graph AS left JOIN ");
        }
        // Joins this node's object edges to the inner result, so only children that match the
        // predicate are kept.
        sql.append(inner.asSubquery());
        // The inner query's single argument is the only bind argument, so appending it keeps the
        // order.
        result.appendAll(inner);
        sql.append(" AS right WHERE left.value = right.result AND left.value_type = ");
        sql.append(1);
        // Keeps only edges whose key is stored as text, which removes symbol and index keys.
        if (keyKind == KeyKind.STRING_KEY) {
            sql.append(" AND typeof(key) = 'text'");
        }
        sql.append(" AND left.id = ");
        sql.append(this.id);
        result.setSql(sql.toString());
        return result;
    }

    /**
     * Get a list of string keys in the node.
     */
    public QueryResult keyList() {
        return new QueryResult(selectStringKeys());
    }

    /**
     * Create a query to find the string keys in the node.
     */
    public GraphQuery selectStringKeys() {
        // Edges whose key is stored as text are named by string; symbol keys are integers and are
        // left out.
        final GraphQuery result = new GraphQuery(store, 0);
        result.setSql(
                "SELECT key AS result FROM graph AS left WHERE typeof(key) = 'text' AND id = " + id);
        return result;
    }

    /**
     * Create a query to find string keys matching the field name and optionally predicate.
     */
    public GraphQuery stringKeyPredicate(final NamedKey key, final Operator op, final Object value) {
        if (!isScalar(value)) {
            throw new AssertionError("Unsupported value type in predicate");
        }
        return selectWhere(KeyKind.STRING_KEY, key, op, value);
    }

    /**
     * Remove a field from the node.
     */
    public void removeKey(final GraphDatabase.Editor editor, final NamedKey key) {
        // Deletes by symbol; removeByName below deletes by plain string key.
        editor.deleteReference(id, key);
    }

    /**
     * Remove a field from the node.
     */
    public void removeByName(final GraphDatabase.Editor editor, final String key) {
        editor.deleteReference(id, key);
    }

    /**
     * Get a value from the node.
     */
    public Object getValueByKey(final long key) {
        // Looks up a key by its numeric symbol id; both numbers are concatenated into the SQL.
        final Cursor cursor = store.getDatabase().rawQuery(
                "SELECT value_type, value FROM graph WHERE id = " + id + " AND key = " + key,
                null);
        return readFirstValue(cursor);
    }

    /**
     * Create an object from the first row in the cursor.
     */
    public Object readFirstValue(final Cursor cursor) {
        // An empty cursor is closed and gives null, so a missing key and a null value look the
        // same to callers.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // Decodes the value with column 0 as value_type and column 1 as value, then closes the
        // cursor.
        final Object result = store.readValue(cursor, 0, 1);
        cursor.close();
        return result;
    }

    public <U> U getByPath(final ArgList keys, final Class<U> type) {
        // A null or empty key list gives null.
        if (keys != null && !keys.isEmptyOrNull()) {
            final QueryBuilder inner = new QueryBuilder(store);
            final ArgList.ArgListIterator i = keys.iterator();
            // Path elements are Strings or NamedKeys; any other type fails on the cast below.
            final Object firstElement = i.next();
            final StringBuilder firstSql = new StringBuilder();
            // Only the last path step selects value_type and value; the steps before it select
            // object values, which are the ids of the next node.
            if (!i.hasNext()) {
                firstSql.append("SELECT value_type, value FROM graph WHERE key = ");
            } else {
                firstSql.append("SELECT value FROM graph WHERE value_type = ");
                firstSql.append(String.valueOf(1));
                firstSql.append(" AND key = ");
            }
            // String steps match text keys and NamedKey steps match symbol ids.
            if (firstElement instanceof String) {
                QueryBuilder.appendTextCast(firstSql);
                inner.prependString((String) firstElement);
            } else {
                QueryBuilder.appendIntegerCast(firstSql);
                inner.prependLong(((NamedKey) firstElement).getKeyId());
            }
            // The innermost step is tied to this node's id, which is bound as the last argument.
            firstSql.append("AND id = ");
            QueryBuilder.appendIntegerCast(firstSql);
            inner.appendLong(id);
            String sql = firstSql.toString();
            // Each later step wraps the SQL built so far as its id subquery, so the last key ends
            // up outermost.
            while (i.hasNext()) {
                final Object element = i.next();
                final StringBuilder sb = new StringBuilder();
                // hasNext is checked again after next, so the step just taken is known to be the
                // final one.
                if (!i.hasNext()) {
                    sb.append("SELECT value_type, value FROM graph WHERE key = ");
                } else {
                    sb.append("SELECT value FROM graph WHERE value_type = ");
                    sb.append(String.valueOf(1));
                    sb.append(" AND key = ");
                }
                // Each step's key is prepended because its placeholder comes before all earlier
                // ones in the SQL. Example: path [a, b] gives arguments [b, a, id].
                if (element instanceof String) {
                    QueryBuilder.appendTextCast(sb);
                    inner.prependString((String) element);
                } else {
                    QueryBuilder.appendIntegerCast(sb);
                    inner.prependLong(((NamedKey) element).getKeyId());
                }
                // Links the step to the node id found by the previous step.
                sb.append("AND id = (");
                sb.append(sql);
                sb.append(")");
                sql = sb.toString();
            }
            inner.setSql(sql);

            // Runs the nested query with its bind arguments; readFirstValue closes the cursor.
            final Cursor cursor = inner.execute();
            // A type mismatch gives null, as described in convert.
            return convert(readFirstValue(cursor), type);
        }
        return null;
    }

    /**
     * Get a value from the node.
     */
    public Object getValueOf(final NamedKey key) {
        if (key == null) {
            return null;
        }
        return getValueByKey(key.getKeyId());
    }

    /**
     * Get a value from the node as the requested type.
     */
    public <U> U getAs(final NamedKey key, final Class<U> type) {
        return convert(getValueOf(key), type);
    }

    /**
     * Get a value from the node.
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public Object getValueByName(final String key) {
        if (key == null) {
            return null;
        }
        final Cursor cursor = store.getDatabase().rawQuery(
                "SELECT value_type, value FROM graph WHERE id = " + id + " AND key = ?",
                new String[]{key});
        return readFirstValue(cursor);
    }

    /**
     * Get a value from the node as the requested type.
     */
    public <U> U getAsByName(final String key, final Class<U> type) {
        return convert(getValueByName(key), type);
    }

    /**
     * Get a value by looking up the key symbol for the given name.
     */
    @SuppressWarnings("SameParameterValue")
    public <U> U getAsPath(final String path, final Class<U> type) {
        return getAs(store.findSymbol(path), type);
    }

    /**
     * Create an object of the given type from this node's fields.
     *
     * @param keys the keys to read; all keys if none are given
     */
    public <U> U toObject(final Class<U> type, final NamedKey... keys) {
        // Builds a query over this node's edges, with key, value_type and value in columns 0, 1
        // and 2.
        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT key, value_type, value FROM graph WHERE id = ").append(id);
        // Symbol ids are concatenated into an IN list; for example keys with ids 4 and 9 give "key
        // in (4,9)".
        if (keys != null && keys.length > 0) {
            sql.append(" AND key in (");
            final int last = keys.length - 1;
            for (int i = 0, n = keys.length; i < n; ++i) {
                sql.append(keys[i].getKeyId());
                if (i != last) {
                    sql.append(",");
                }
            }
            sql.append(")");
        }
        // No rows means null, and the instance is created only after at least one row exists.
        final Cursor cursor = store.getDatabase().rawQuery(sql.toString(), null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        final U result;
        try {
            // Requires a public no-argument constructor; if it is missing or throws, the cursor is
            // closed and null is returned.
            final Constructor<U> constructor = type.getConstructor();
            result = constructor.newInstance();
        } catch (final InstantiationException e) {
            cursor.close();
            return null;
        } catch (final IllegalAccessException e) {
            cursor.close();
            return null;
        } catch (final NoSuchMethodException e) {
            cursor.close();
            return null;
        } catch (final InvocationTargetException e) {
            cursor.close();
            return null;
        }
        // do-while because moveToFirst has already placed the cursor on the first row.
        do {
            final int vt = cursor.getInt(1);
            final String key;
            // Text keys are used as field names; integer keys are resolved to symbol names.
            if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING) {
                key = cursor.getString(0);
            } else {
                final long longKey = cursor.getLong(0);
                final NamedKey value = store.findSymbolById(longKey);
                // continue in a do-while jumps to the moveToNext check, so rows with unknown
                // symbols are skipped.
                if (value == null) {
                    continue;
                }
                key = value.getKeyName();
            }
            try {
                // If the field name is not in the type, do nothing.
                final Field field = type.getField(key);
                final Class<?> fieldType = field.getType();
                // Only value_type 0, 2, 3 and 4 are handled; object links and nulls leave the
                // field at its default.
                switch (vt) {
                    case 0:
                        if (fieldType.equals(String.class)) {
                            field.set(result, cursor.getString(2));
                        }
                        break;
                    // Integer values fill int, long or short fields and their wrappers; any other
                    // field type is left unchanged.
                    case 2:
                        if (fieldType.equals(int.class)) {
                            field.setInt(result, cursor.getInt(2));
                        } else if (fieldType.equals(Integer.class)) {
                            field.set(result, new Integer(cursor.getInt(2)));
                        } else if (fieldType.equals(long.class)) {
                            field.setLong(result, cursor.getLong(2));
                        } else if (fieldType.equals(Long.class)) {
                            field.set(result, new Long(cursor.getLong(2)));
                        } else if (fieldType.equals(short.class)) {
                            // The cast keeps the low 16 bits, so values outside the short range
                            // wrap around.
                            field.setShort(result, (short) cursor.getInt(2));
                        } else if (fieldType.equals(Short.class)) {
                            field.set(result, new Short(cursor.getShort(2)));
                        }
                        break;
                    case 3:
                        if (fieldType.equals(double.class)) {
                            field.setDouble(result, cursor.getDouble(2));
                        } else if (fieldType.equals(Double.class)) {
                            field.set(result, new Double(cursor.getDouble(2)));
                        } else if (fieldType.equals(float.class)) {
                            field.setFloat(result, cursor.getFloat(2));
                        } else if (fieldType.equals(Float.class)) {
                            field.set(result, new Float(cursor.getFloat(2)));
                        }
                        break;
                    case 4:
                        // Any nonzero stored integer counts as true.
                        boolean value = cursor.getInt(2) != 0;
                        if (fieldType.equals(boolean.class)) {
                            field.setBoolean(result, value);
                        } else if (fieldType.equals(Boolean.class)) {
                            field.set(result, new Boolean(value));
                        }
                        break;
                }
            } catch (final IllegalAccessException e) {
            } catch (final NoSuchFieldException e) {
            }
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    /**
     * Reads every edge of the node into a map, turning child nodes into nested maps or lists; an
     * empty node gives an empty map.
     */
    public Map<String, Object> toMap() {
        final Map<String, Object> result = new HashMap<>();
        final Cursor cursor = store.getDatabase().rawQuery(
                "SELECT key, value_type, value FROM graph WHERE id = " + id,
                null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }
        // Key name that marks a node as an array and holds its item count.
        final String sizeKey = store.getSizeSymbol().getKeyName();
        // Offset of the first array index key; index keys are stored as indexBase + position.
        final int indexBase = store.getIndexBase();
        do {
            // Column 1 holds the value_type code that selects how the value is decoded.
            final int type = cursor.getInt(1);
            final String key;
            // Text keys are used as they are, and integer keys are resolved through the symbol
            // table.
            if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING) {
                key = cursor.getString(0);
            } else {
                long keyId = cursor.getLong(0);
                final NamedKey symbol = store.findSymbolById(keyId);
                if (symbol != null) {
                    key = symbol.getKeyName();
                } else {
                    // An integer key with no symbol is treated as an array index only if it is at
                    // least indexBase; otherwise it is skipped.
                    if ((int) keyId < indexBase) {
                        // Unknown symbol below the index base; skip it.
                        continue;
                    }
                    // Keys at or above the index base are array indices.
                    key = String.valueOf(keyId);
                }
            }
            // Codes: 0 text, 1 child node, 2 integer, 3 real, 4 boolean, 5 null; any other code is
            // ignored.
            switch (type) {
                case 1:
                    // Child nodes are converted recursively.
                    final GraphNode profile = new GraphNode(store, cursor.getLong(2));
                    final Map<String, Object> m = profile.toMap();
                    // If it's an array, flatten it to a List.
                    final Object sizeValue = m.get(sizeKey);
                    // A numeric size entry marks the child as an array, so it is returned as a
                    // List instead of a map.
                    if (sizeValue instanceof Number) {
                        // Arrays are flattened into lists. We use the size property to recover
                        // the list length and then use indices to recover item order.
                        final int n = ((Number) sizeValue).intValue();
                        // A negative size gives an empty list.
                        final int itemCount = n >= 0 ? n : 0;
                        m.remove(sizeKey);
                        final Object[] items = new Object[itemCount];
                        for (final Map.Entry<String, Object> e : m.entrySet()) {
                            final String e_key = e.getKey();
                            // Example: with indexBase 1 and size 2, keys "1" and "2" go to
                            // positions 0 and 1.
                            final int index = Integer.valueOf(e_key) - indexBase;
                            if (index >= 0 && index < itemCount) {
                                items[index] = e.getValue();
                            }
                        }
                        // Positions without an entry stay null, and keys outside the range are
                        // dropped.
                        result.put(key, Arrays.asList(items));
                    } else {
                        result.put(key, m);
                    }
                    break;
                case 0: {
                    final String stringValue = cursor.getString(2);
                    result.put(key, stringValue);
                }
                break;
                case 3: {
                    final double doubleValue = cursor.getDouble(2);
                    result.put(key, doubleValue);
                }
                break;
                case 2: {
                    final long longValue = cursor.getLong(2);
                    result.put(key, longValue);
                }
                break;
                case 4: {
                    if (cursor.getInt(2) != 0) {
                        result.put(key, Boolean.TRUE);
                    } else {
                        result.put(key, Boolean.FALSE);
                    }
                }
                break;
                // Stores an explicit null, so the key is present in the map with no value.
                case 5: {
                    result.put(key, null);
                }
                break;
            }
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    /**
     * Get the store the node is attached to.
     *
     * @return the store this node is attached to.
     */
    public GraphDatabase getStore() {
        return store;
    }

    /**
     * Get the node ID.
     *
     * @return the node ID
     */
    public long getId() {
        return id;
    }

    /**
     * Get a list of values at the given path if it exists in this node.
     */
    public <U> List<U> getList(final String path, final Class<U> type) {
        // The path is a single symbol name, not a nested path; a missing symbol or value gives
        // null.
        final GraphNode list = getAsPath(path, GraphNode.class);
        if (list == null) {
            return null;
        }
        // Array nodes are recognized by their size key; any other node throws.
        if (!list.isArray()) {
            throw new IllegalArgumentException(path + " is not an array");
        }
        final ParamBinder arrayBuilder = list.newArrayBuilder();
        // Uses the binder's getIndex() as the item count.
        final int n = arrayBuilder.getIndex();
        final List<U> result = new ArrayList<>(n);
        for (int i = 0, m = n; i < m; ++i) {
            // Each item must be a node; it is converted with toObject, so items without fields
            // become null.
            final U item = arrayBuilder.getValueAs(i, GraphNode.class).toObject(type);
            result.add(item);
        }
        return result;
    }

    /**
     * Test whether this node represents an array.
     *
     * @return true if an array
     */
    public boolean isArray() {
        // A node counts as an array when it has any value under the size symbol.
        return getValueOf(store.getSizeSymbol()) != null;
    }

    /**
     * Add a field to the node.
     */
    public void putByKey(final GraphDatabase.Editor editor, final NamedKey key, final Object value) {
        // Same as putByName but with a symbol key.
        editor.putEdge(id, key, value);
    }

    /**
     * Indicates whether a predicate query selects keys or values.
     */
    public enum KeyKind {
        /**
         * Selects the string keys of matching child objects.
         */
        STRING_KEY,
        /**
         * Selects the matching child objects.
         */
        OBJECT_VALUE
    }

    /**
     * Comparison operators for predicates.
     */
    public enum Operator {

        /**
         * Each constant holds the SQL text placed between the column and the bound value in
         * selectWhere.
         */
        EQ("="), NE("!="), LT("<"), LE("<="), GT(">"), GE(">="), LIKE("LIKE");

        public final String sql;

        /**
         * The argument is the SQL operator text, which toSql returns unchanged.
         */
        Operator(final String toString) {
            this.sql = toString;
        }

        /**
         * Get the Operator as a String.
         *
         * @return the Operator as a String
         */
        public String toSql() {
            return sql;
        }
    }
}
