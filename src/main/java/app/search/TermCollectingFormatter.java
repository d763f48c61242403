/*
 * Lucene highlight Formatter that records each scoring piece of text into the caller's cjkTerms or
 * plainTerms set, filling it in place, then lets a delegate produce the output. The two-set
 * constructor uses a delegate that returns the text unchanged.
 */
package app.search;

import java.util.Set;

import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.TokenGroup;

public class TermCollectingFormatter implements Formatter {
	public final Formatter delegate;
	public final Set<String> plainTerms;
	public final Set<String> cjkTerms;

	public TermCollectingFormatter(Set<String> plainTerms, Set<String> cjkTerms) {
		this.delegate = new Formatter() {
			@Override
			public String highlightTerm(String originalText, TokenGroup tokenGroup) {
				return originalText;
			}
		};
		this.plainTerms = plainTerms;
		this.cjkTerms = cjkTerms;
	}

	public TermCollectingFormatter(Formatter delegate, Set<String> plainTerms, Set<String> cjkTerms) {
		this.delegate = delegate;
		this.plainTerms = plainTerms;
		this.cjkTerms = cjkTerms;
	}

	@Override
	public String highlightTerm(String originalText, TokenGroup tokenGroup) {
		if (tokenGroup.getTotalScore() > 0) {
			// Only the first code point decides, so mixed text beginning with a CJK character goes
			// entirely into cjkTerms.
			if (TextUtils2.isCjkCodePoint(originalText.codePointAt(0))) {
				cjkTerms.add(originalText);
			}
			else {
				plainTerms.add(originalText);
			}
		}
		return delegate.highlightTerm(originalText, tokenGroup);
	}
}
