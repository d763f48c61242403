/*
 * Builds highlighted excerpts of search hits for one Lucene query. A single Highlighter and
 * QueryScorer are shared, and each highlight call first sets the encoder and fragmenter for the
 * field, then extracts the best fragment. When no fragment is found, the call falls back to the
 * leading text. Terms matched during highlighting build up in plainTerms and cjkTerms through
 * TermCollectingFormatter, across calls, until clearTerms runs. Because highlight changes the
 * shared highlighter's settings, each extraction relies on the settings chosen just before it in
 * the same call.
 */
package app.search;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.DefaultEncoder;
import org.apache.lucene.search.highlight.Encoder;
import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;

public class ContentHighlighter {
	public static final Pattern LEADING_PUNCTUATION = Pattern.compile("^[\\s,.!?();]+");
	public static final Pattern NEWLINE = Pattern.compile("\\n");
	public final Analyzer analyzer;
	public final Highlighter highlighter;
	public final Fragmenter wholeTextFragmenter;
	public final Fragmenter snippetFragmenter;
	public final HashSet<String> plainTerms;
	public final HashSet<String> cjkTerms;
	public final Encoder plainEncoder;
	public final Encoder htmlEncoder;
	public final boolean htmlOutput;
	public final int fragmentSize;
	public final QueryScorer scorer;
	
	public ContentHighlighter(Query query, Analyzer analyzer, boolean htmlOutput, int fragmentSize, String plainPreTag, String plainPostTag) {
		this.htmlOutput = htmlOutput;
		this.scorer = new QueryScorer(query);
		this.analyzer = analyzer;
		this.fragmentSize = fragmentSize;
		this.plainTerms = new HashSet<String>();
		this.cjkTerms = new HashSet<String>();

		Formatter highlightFormatter;
		// With HTML output the collecting formatter wraps a SimpleHTMLFormatter using the given
		// tags; otherwise its delegate returns matched text unchanged, so terms are still
		// collected but nothing is marked.
		if (htmlOutput) {
			Formatter formatter = new SimpleHTMLFormatter(plainPreTag, plainPostTag);
			highlightFormatter = new TermCollectingFormatter(formatter, plainTerms, cjkTerms);
		}
		else {
			highlightFormatter = new TermCollectingFormatter(plainTerms, cjkTerms);
		}
		this.plainEncoder = new DefaultEncoder();
		this.htmlEncoder = new SimpleHTMLEncoder();
		this.highlighter = new Highlighter(highlightFormatter, scorer);
		// A fragment size of Integer.MAX_VALUE keeps the whole text as one fragment, which the
		// title path relies on.
		this.wholeTextFragmenter = new SimpleSpanFragmenter(scorer, Integer.MAX_VALUE);
		this.snippetFragmenter = new SimpleSpanFragmenter(scorer, fragmentSize);
		// Lifts the highlighter's default cap on analyzed characters, so matches far into long
		// contents can still be found.
		highlighter.setMaxDocCharsToAnalyze(Integer.MAX_VALUE);
	}

	public void clearTerms() {
		cjkTerms.clear();
		plainTerms.clear();
	}

	/**
	 * Returns a shallow copy, so the caller keeps a snapshot that a later clearTerms does not
	 * empty.
	 */
	public Set<String> getCjkTerms() {
		return (Set<String>) cjkTerms.clone();
	}

	public String highlight(String text, String fieldName) {
		if (text == null) {
			return null;
		}

		// Only the field named "title" takes the whole-text path, and it is always plain-encoded,
		// even when htmlOutput is set.
		boolean highlightWholeText = fieldName.equals("title");

		if (highlightWholeText) {
			highlighter.setEncoder(plainEncoder);
			highlighter.setTextFragmenter(wholeTextFragmenter);
		}
		else {
			if (htmlOutput) {
				highlighter.setEncoder(htmlEncoder);
			}
			else {
				highlighter.setEncoder(plainEncoder);
			}
			highlighter.setTextFragmenter(snippetFragmenter);
		}

		String highlightedText = extractFragment(fieldName, text);

		if (highlightedText != null) {
			highlightedText = TextUtils2.appendEllipsis(highlightedText, fieldName);
		}
		else {
			// Counts code points so the cut never splits a surrogate pair. With fragmentSize 100,
			// an 80-code-point text is kept whole, while a 250-code-point text is cut after 99
			// code points.
			int length = text.codePointCount(0, text.length());

			if (length < fragmentSize) {
				highlightedText = TextUtils2.appendEllipsis(text, fieldName);
			}
			else {
				int endIndex = text.offsetByCodePoints(0, fragmentSize - 1);
				highlightedText = text.substring(0, endIndex);
				highlightedText = TextUtils2.appendEllipsis(highlightedText, fieldName);
			}
		}

		return highlightedText;
	}

	public Set<String> getPlainTerms() {
		return (Set<String>) plainTerms.clone();
	}

	public String extractFragment(String fieldName, String text) {
		if (text == null) {
			return null;
		}

		String fragment = null;

		try {
			// Re-analyzes the text under fieldName and returns null when no token scores against
			// the query.
			fragment = highlighter.getBestFragment(analyzer, fieldName, text);
			if (fragment != null) {
				// Drops leading whitespace and any of , . ! ? ( ) ; so ", and more" becomes "and
				// more". A fragment made only of these characters ends up empty and is turned into
				// null, which sends highlight to its fallback.
				fragment = LEADING_PUNCTUATION.matcher(fragment).replaceAll("");
				fragment = NEWLINE.matcher(fragment).replaceAll(" ");

				if (fragment.isEmpty()) {
					fragment = null;
				}
			}
		}
		catch (InvalidTokenOffsetsException e) {
			// ignore and return null
		}
		catch (IOException e) {
			// ignore and return null
		}

		return fragment;
	}
}
