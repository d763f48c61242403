package app.graph;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * Build SQL queries including bind parameters.
 */
public class QueryBuilder {

    public final GraphDatabase store;
    /**
     * rawQuery takes only strings, so every argument is kept as a String. Order must match the ?
     * placeholders in sql. A LinkedList allows cheap prepends.
     */
    public final LinkedList<String> args;
    /**
     * Executing before setSql returns one row holding NULL rather than failing.
     */
    public String sql = "SELECT NULL";

    /**
     * Create a new query builder.
     */
    public QueryBuilder(final GraphDatabase store) {
        this.store = store;
        this.args = new LinkedList<>();
    }

    /**
     * Append an SQL cast for a value.
     *
     * @param v the buffer to append to
     * @param o a value to be stored
     */
    public static void appendValueCast(final StringBuilder v, final Object o) {
        // Boolean is cast to INTEGER, so callers bind "1"/"0". A GraphNode is cast to INTEGER, so
        // callers bind its id.
        v.append("CAST(? AS ");
        if (o instanceof String) {
            v.append("TEXT");
        } else if (o instanceof Integer || o instanceof Long || o instanceof Boolean || o instanceof Short) {
            v.append("INTEGER");
        } else if (o instanceof Double || o instanceof Float) {
            v.append("REAL");
        } else if (o instanceof GraphNode) {
            v.append("INTEGER");
        } else {
            // Other types are cast to text
            v.append("TEXT");
        }
        v.append(")");
    }

    /**
     * Append an SQL cast for an integer value.
     */
    public static void appendIntegerCast(final StringBuilder sql) {
        sql.append("CAST(? AS INTEGER)");
    }

    /**
     * Append an SQL cast for a text value.
     */
    public static void appendTextCast(final StringBuilder sql) {
        sql.append("CAST(? AS TEXT)");
    }

    /**
     * Prepends the long to the bind parameters.
     */
    public void prependLong(final long value) {
        // Used when SQL is wrapped inside-out, so that outer placeholders stay ahead of inner
        // ones.
        args.addFirst(String.valueOf(value));
    }

    /**
     * Prepends the string to the bind parameters.
     */
    public void prependString(final String value) {
        args.addFirst(value);
    }

    /**
     * Appends the long to the bind parameters.
     */
    public void appendLong(final long value) {
        args.addLast(String.valueOf(value));
    }

    /**
     * Appends the string to the bind parameters.
     */
    public void appendString(final String value) {
        args.addLast(value);
    }

    /**
     * Prepends the bind parameters of the builder to this.
     */
    public void prependAll(final QueryBuilder builder) {
        // The builder's arguments keep their own order. Prepending [x, y] to [z] gives [x, y, z].
        args.addAll(0, builder.args);
    }

    /**
     * Adds the bind parameters of the builder to this.
     */
    public void appendAll(final QueryBuilder builder) {
        args.addAll(args.size(), builder.args);
    }

    /**
     * Executes the query.
     */
    public Cursor execute() {
        final SQLiteDatabase db = store.getDatabase();
        return db.rawQuery(sql, args.toArray(new String[args.size()]));
    }

    /**
     * Convert the query to an SQL subquery.
     *
     * @return an SQL subquery
     */
    public String asSubquery() {
        return "(" + sql + ")";
    }

    /**
     * Get the store this query is associated with, if any.
     */
    public GraphDatabase getStore() {
        return store;
    }

    /**
     * Gets all bind parameters as an array.
     *
     * @return an array of bind parameters
     */
    public String[] getArgs() {
        // Returns a fresh array, so changing it does not touch args.
        return args.toArray(new String[args.size()]);
    }

    /**
     * Get the SQL statement for the query thus far.
     *
     * @return the SQL statement for the query
     */
    public String getSql() {
        return sql;
    }

    /**
     * Sets the query SQL statement.
     */
    public void setSql(final String sql) {
        this.sql = sql;
    }
}
