/*
 * Collects argument values in insertion order and remembers whether any of them was null, so
 * callers can test isEmptyOrNull before using the list. Iteration goes through a wrapper that
 * refuses removal.
 */
package app.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class helper for passing arrays.
 */
public class ArgList implements Iterable<Object> {
	
	/**
	 * Sticky: set by any null argument and never cleared.
	 */
	public boolean hasNull = false;
	public final List<Object> values = new ArrayList<Object>();
	
	public ArgList() {
		super();
	}

	public ArgList(String arg) {
		super();
		if (arg == null) {
			hasNull = true;
		}
		values.add(arg);
	}	
	
	public ArgList addArg(NamedKey key) {
		if (key == null) {
			hasNull = true;
		}
		values.add(key);
		return this;
	}
	
	public ArgList addText(String key) {
		if (key == null) {
			hasNull = true;
		}
		values.add(key);
		return this;
	}

	@Override
	public ArgListIterator iterator() {
		return new ArgListIterator(values.iterator());
	}
	
	/**
	 * True for an empty list or for one holding any null. For example, new
	 * ArgList("a").addText(null) has two values but returns true.
	 */
	public boolean isEmptyOrNull() {
		return hasNull || values.isEmpty();
	}

	public static class ArgListIterator implements Iterator<Object> {

		public final Iterator<Object> delegate;
		
		public ArgListIterator(Iterator<Object> delegate) {
			super();
			this.delegate = delegate;
		}

		@Override
		public boolean hasNext() {
			return delegate.hasNext();
		}

		@Override
		public Object next() {
			return delegate.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		
	}
}
