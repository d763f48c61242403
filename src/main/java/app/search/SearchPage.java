/*
 * One page of search results. It takes the slice starting at offset, up to length entries, from
 * topDocs.scoreDocs, loads each stored document, and wraps it as a ContentUnit that shares one
 * highlighter.
 */
package app.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

public class SearchPage {
	public final int totalHits;
	public final List<ContentUnit> documents;
	public final int offset;
	public final int remaining;

	public SearchPage(IndexSearcher searcher, TopDocs topDocs, int offset, int length, ContentHighlighter highlighter) throws IOException {
		totalHits = topDocs.totalHits;
		documents = new ArrayList<>();
		// Example: with 25 scoreDocs, offset 20 and length 10, max is 25, so 5 units are loaded
		// and remaining is 5. An offset past the end loads nothing.
		int max = Math.min(length + offset, topDocs.scoreDocs.length);

		for (int i = offset; i < max; ++i) {
			int docId = topDocs.scoreDocs[i].doc;
			Document doc = searcher.doc(docId);
			ContentUnit contentUnit = ContentUnit.fromDocument(doc, highlighter);
			documents.add(contentUnit);
		}

		this.offset = offset;
		remaining = Math.max(0, max - offset);
	}

	public boolean hasMore() {
		// Example: offset 20, remaining 5 and totalHits 40 gives true. An empty page always gives
		// false.
		return offset + remaining < totalHits && remaining > 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Total hits: ").append(totalHits).append("\n");

		for (ContentUnit doc : documents) {
			builder.append(doc).append("\n");
		}

		return builder.toString();
	}

	/**
	 * Empty page at the given offset with no hits.
	 */
	public SearchPage(int offset) {
		remaining = 0;
		documents = new ArrayList<>();
		this.offset = offset;
		totalHits = 0;
	}
}
