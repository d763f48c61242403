package app.graph;

import android.database.Cursor;

/**
 * Wrapper for a Cursor, that enforces the type and count of the cursor.
 */
public class CursorRow {
	
	public final GraphDatabase store;
	public final Cursor cursor;
	public final int columnCount;
	/**
	 * -1 means the count has not been read yet. The first getCount() reads the cursor and caches
	 * the result.
	 */
	public int cachedCount;

	/**
	 * Builds an CursorRow from a GraphQuery
	 * @param query the reference query. If null, the CursorRow will be empty.
	 */
	public CursorRow(GraphQuery query) {
		cachedCount = -1;
		// A null query gives a CursorRow with a count of 0. readValue must not be called on it,
		// because the cursor is null.
		if (query != null) {
			store = query.getStore();
			cursor = query.execute();
			columnCount = query.getValueType();
		} else {
			store = null;
			cursor = null;
			columnCount = -1;
		}
	}
	
	/**
	 * Reads the value at the specified row index
	 */
	public Object readValue(int index) {
		cursor.moveToPosition(index);
		if (columnCount == -1) {
			return store.readValue(cursor, 0, 1);
		} else {
			return store.readValueOfType(cursor, 0, columnCount);
		}
	}
	
	/**
	 * Reads and converts the value at the specified row index
	 * @param valueClass the class representing the cast type, like String.class
	 */
	public <U> U readValueAs(int index, Class<U> valueClass) {
		return GraphNode.convert(this.readValue(index), valueClass);
	}

	/**
	 * @return the column type, as defined by the original query specification
	 */
	public int getColumnCount() {
		return columnCount;
	}
	
	/**
	 * @return the row count in this cursor set
	 */
	public int getCount() {
		if (cachedCount < 0) {
			if (cursor != null) {
				cachedCount = cursor.getCount();
			} else {
				cachedCount = 0;
			}
		}
		return cachedCount;
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	
		if (cursor != null) {
			cursor.close();
		}
	}
}
