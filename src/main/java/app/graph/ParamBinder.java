package app.graph;

/**
 * A class for binding params to a GraphNode statement
 */
public class ParamBinder {
	
	/**
	 * Writes the values bound to a statement into consecutive slots and keeps the statement's
	 * stored size equal to the next free slot.
	 */
	public final GraphNode statement;
	
	public int index;

	/**
	 * Creates a param binder set to the next unused slot
	 */
	public ParamBinder(GraphNode statement) {
		this.statement = statement;
		// Resumes after the values already bound. A missing or non-numeric size leaves index at 0.
		Object valueRef = statement.getValueOf(statement.getStore().getSizeSymbol());
		if (valueRef instanceof Number) {
			index = ((Number) valueRef).intValue();
		}
	}
	
	/**
	 * Binds a value at the next unused slot
	 * @param db the graph database
	 * @param value the referent value
	 */
	public int bind(GraphDatabase.Editor db, Object value) {
		// Example: with a stored size of 2, the value goes to indexBase + 2, the size becomes 3,
		// and 2 is returned.
		int slot = index;
		
		db.putEdge(statement.getId(), statement.getStore().getIndexBase() + slot, value);
		this.index += 1;
		statement.putByKey(db, statement.getStore().getSizeSymbol(), index);
		
		return slot;
	}
	
	/**
	 * Binds multiple values at the next unused slot
	 * @param db the graph database
	 * @param values the referent values
	 */
	public int bindAll(GraphDatabase.Editor db, Object[] values) {
		// Returns the last slot written, or -1 for an empty array; the size is still rewritten in
		// that case.
		int slot = -1;
		
		for (Object val : values) {
			slot = index;
			db.putEdge(statement.getId(), statement.getStore().getIndexBase() + slot, val);
			this.index += 1;
		}
		// The size is stored once, after all the values.
		statement.putByKey(db, statement.getStore().getSizeSymbol(), index);
		
		return slot;
	}
	
	/**
	 * Finishes the param bind call, storing the final param count, for clarity
	 * @param db the graph database
	 */
	public void finish(GraphDatabase.Editor db) {
		statement.putByKey(db, statement.getStore().getSizeSymbol(), index);
	}
	
	/**
	 * Reads the value from the specified slot in the param list
	 */
	public Object getValue(int slot) {
		return statement.getValueByKey(statement.getStore().getIndexBase() + slot);
	}

	/**
	 * Reads the value from the specified slot in the param list
	 */
	public <U> U getValueAs(int slot, Class<U> type) {
		return GraphNode.convert(this.getValue(slot), type);
	}
	
	public String describe(GraphNode value) {
		return statement.getStore().findKey(value, statement);
	}
	
	public GraphNode prepareInsert(String name) {
		return statement.getStore().findSibling(name, statement, true);
	}
	
	public GraphNode prepareQuery(String name) {
		return statement.getStore().findSibling(name, statement, false);
	}

	/**
	 * @return the total number of values bound
	 */
	public int getIndex() {
		return index;
	}
}
