package org.apache.lucene.search.suggest.analyzing;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.store.Directory;

/**
 * An AnalyzingInfixSuggester over a suggestion index that was built elsewhere: it is only looked
 * up, and matches are highlighted with the tags given to setHighlightTags (null keeps <em></em>,
 * which InBookSearchView turns into <strong></strong>).
 */
public class ReadOnlyAnalyzingInfixSuggester extends AnalyzingInfixSuggester {
    private String openTag = "<em>";
    private String closeTag = "</em>";

    public ReadOnlyAnalyzingInfixSuggester(Directory dir, Analyzer analyzer) throws IOException {
        super(dir, analyzer);
    }

    public void setHighlightTags(String openTag, String closeTag) {
        if (openTag != null && closeTag != null) {
            this.openTag = openTag;
            this.closeTag = closeTag;
        }
    }

    @Override
    protected void addWholeMatch(StringBuilder sb, String surface, String analyzed) {
        sb.append(openTag);
        sb.append(surface);
        sb.append(closeTag);
    }

    @Override
    protected void addPrefixMatch(StringBuilder sb, String surface, String analyzed, String prefixToken) {
        // The prefix may be longer than the surface form (e.g. after stemming); then the whole
        // surface is highlighted.
        if (prefixToken.length() >= surface.length()) {
            addWholeMatch(sb, surface, analyzed);
            return;
        }
        sb.append(openTag);
        sb.append(surface.substring(0, prefixToken.length()));
        sb.append(closeTag);
        sb.append(surface.substring(prefixToken.length()));
    }
}
