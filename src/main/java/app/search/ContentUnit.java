/*
 * Holds one search hit's stored fields as strings, read from a Lucene Document in fromDocument,
 * with absent fields becoming "". The title is highlighted at once, while contents are highlighted
 * lazily the first time getHighlightedContents, getPlainTerms, getCjkTerms or toString runs. At
 * that point, whatever terms the shared highlighter has gathered since its last clearTerms call,
 * including title matches made in fromDocument, are copied into this unit, and the highlighter is
 * cleared.
 */
package app.search;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.Document;

public class ContentUnit {
	public String unitTitle;
	public String unitDesignation;
	public String unitEnumeration;

	public String chapterTitle;
	public String chapterId;
	public String chapterDesignation;
	public String chapterEnumeration;

	public String exhibitId;
	public String exhibitType;

	public String designation;
	public String enumeration;
	public String title;

	public String rawContents;
	public String highlightedContents;

	public Set<String> plainTerms = new HashSet<>();
	public Set<String> cjkTerms = new HashSet<>();

	public ContentHighlighter highlighter;

	public static ContentUnit fromDocument(Document doc, ContentHighlighter highlighter) throws IOException {
		ContentUnit cu = new ContentUnit();

		cu.highlighter = highlighter;

		cu.unitTitle = value(doc, "unit_title");
		cu.unitDesignation = value(doc, "unit_designation");
		cu.unitEnumeration = value(doc, "unit_enumeration");
		cu.chapterTitle = value(doc, "chapter_title");
		cu.chapterId = value(doc, "chapter_id");
		cu.chapterDesignation = value(doc, "chapter_designation");
		cu.chapterEnumeration = value(doc, "chapter_enumeration");
		cu.exhibitId = value(doc, "exhibit_id");
		cu.exhibitType = value(doc, "exhibit_type");
		cu.designation = value(doc, "designation");
		cu.enumeration = value(doc, "enumeration");

		// title is always highlighted in full
		cu.title = highlighter.highlight(value(doc, "title"), "title");

		cu.rawContents = value(doc, "contents");

		return cu;
	}

	public static String value(Document doc, String key) {
		String result = doc.get(key);
		return result == null ? "" : result;
	}

	/**
	 * Forces contents highlighting first, because the term sets stay empty until it has run.
	 */
	public Set<String> getCjkTerms() {
		getHighlightedContents();
		return cjkTerms;
	}

	public String getHighlightedContents() {
		// A null value marks contents as not yet highlighted, so the highlighting and term copying
		// happen only once per unit.
		if (highlightedContents == null) {
			highlightedContents = highlighter.highlight(rawContents, "contents");
			plainTerms.addAll(highlighter.getPlainTerms());
			cjkTerms.addAll(highlighter.getCjkTerms());
			// Clearing after the copy keeps these terms out of the next unit that reads from the
			// same highlighter.
			highlighter.clearTerms();
		}
		return highlightedContents;
	}

	public Set<String> getPlainTerms() {
		getHighlightedContents();
		return plainTerms;
	}

	@Override
	public String toString() {
		return "chapterId: " + chapterId + "\n" +
			   "exhibitId: " + exhibitId + "\n" +
			   "exhibitType: " + exhibitType + "\n" +
			   "unitTitle: " + unitTitle + "\n" +
			   "unitDesignation: " + unitDesignation + "\n" +
			   "unitEnumeration: " + unitEnumeration + "\n" +
			   "chapterTitle: " + chapterTitle + "\n" +
			   "chapterDesignation: " + chapterDesignation + "\n" +
			   "chapterEnumeration: " + chapterEnumeration + "\n" +
			   "designation: " + designation + "\n" +
			   "enumeration: " + enumeration + "\n" +
			   "title: " + title + "\n" +
			   "contents: " + getHighlightedContents();
	}
}
