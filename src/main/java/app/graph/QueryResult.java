package app.graph;

import android.database.Cursor;

/**
 * The result of a string-valued query, backed by a cursor.
 */
public class QueryResult {
  public final Cursor cursor;

  /**
   * Produce a result wrapper around a string query. If the query does not produce a string result,
   * an exception will be thrown.
   */
  public QueryResult(GraphQuery query) {
    // Only string-typed queries are accepted, because rows are read with getString.
    if (query.getValueType() != 0) {
      throw new AssertionError("The query must have string value type");
    }
    // The query runs once, here, and the cursor stays open for the life of this object.
    this.cursor = query.execute();
  }

  /** @param i the position of the entry in the cursor */
  public String readString(int i) {
    // Moves the shared cursor, then reads column 0 at position i.
    cursor.moveToPosition(i);
    return cursor.getString(0);
  }

  public int size() {
    return cursor.getCount();
  }

  @Override public void finalize() throws Throwable {
    super.finalize();
    // The cursor is closed only when the object is finalized.
    if (cursor != null) cursor.close();
  }
}
