package app.search;

import java.io.IOException;

import m.c.a.c.e_2;
import m.c.a.c.f_2;
import org.apache.lucene.store.FSDirectory;

public class IndexStore {
	public final e_2 storage;

	/**
	 * The "fts" and "suggestion" indexes share this one storage root and are told apart only by
	 * name; the has* and open* methods must use the same name.
	 */
	public IndexStore(String location) {
		storage = f_2.a(location);
	}

	public boolean hasFtsIndex() {
		return hasIndex("fts");
	}

	public final boolean hasIndex(String name) {
		e_2 path = storage.c(name);
		return path.e().exists() && path.e().list().length > 0;
	}

	public final FSDirectory openDirectory(String name) throws IOException {
		return FSDirectory.open(storage.c(name));
	}

	public FSDirectory openFtsDirectory() throws IOException {
		return openDirectory("fts");
	}

	public FSDirectory openSuggestionDirectory() throws IOException {
		return openDirectory("suggestion");
	}

	public boolean hasSuggestionIndex() {
		return hasIndex("suggestion");
	}
}
