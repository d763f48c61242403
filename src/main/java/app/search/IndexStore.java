/*
 * Locates named Lucene index directories under one storage root, one called "fts" and one called
 * "suggestion". An index counts as present only if its path exists and lists at least one entry.
 */
package app.search;

import java.io.IOException;

import java.nio.file.Path;
import java.nio.file.Paths;
import org.apache.lucene.store.FSDirectory;

public class IndexStore {
	public final Path storage;

	public IndexStore(String location) {
		storage = Paths.get(location);
	}

	public boolean hasFtsIndex() {
		return hasIndex("fts");
	}

	public final boolean hasIndex(String name) {
		Path path = storage.resolve(name);
		return path.toFile().exists() && path.toFile().list().length > 0;
	}

	/**
	 * Opens a directory resolved under the storage root by name.
	 */
	public final FSDirectory openDirectory(String name) throws IOException {
		return FSDirectory.open(storage.resolve(name));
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
