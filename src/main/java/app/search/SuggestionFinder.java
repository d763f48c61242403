/*
 * Returns autocomplete suggestions from a prebuilt infix suggestion index. The constructor builds
 * a language analyzer that ends in ASCII folding. It opens a read-only suggester only when both
 * the full-text and suggestion indexes exist; otherwise the instance stays empty and lookup
 * returns an empty list. lookup first asks for entries containing every query term, then, if none
 * are found, for entries containing any term. The static suggest helpers open, look up and close
 * in one call.
 */
package app.search;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.AnalyzerWrapper;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.cz.CzechAnalyzer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.el.GreekAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.es.SpanishAnalyzer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.id.IndonesianAnalyzer;
import org.apache.lucene.analysis.it.ItalianAnalyzer;
import org.apache.lucene.analysis.lt.LithuanianAnalyzer;
import org.apache.lucene.analysis.lv.LatvianAnalyzer;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.nl.DutchAnalyzer;
import org.apache.lucene.analysis.pl.PolishAnalyzer;
import org.apache.lucene.analysis.ro.RomanianAnalyzer;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.th.ThaiAnalyzer;
import org.apache.lucene.analysis.tr.TurkishAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.search.suggest.Lookup;
import org.apache.lucene.search.suggest.analyzing.ReadOnlyAnalyzingInfixSuggester;
import org.apache.lucene.store.FSDirectory;

public class SuggestionFinder implements Closeable {
    /**
     * Null when either index is missing, which close and lookup both check before using it.
     */
    public ReadOnlyAnalyzingInfixSuggester suggester;
    /**
     * Left at 0 when no suggester is opened, since setMaxCount is only called in that branch.
     */
    public int maxCount;

    /**
     * maxCount is validated only when both indexes exist; with either one missing, even 0 or a
     * negative value is accepted.
     */
    public SuggestionFinder(Locale language, String indexDirectory, int maxCount, String openTag, String closeTag) throws IOException {
        Analyzer analyzer = createAnalyzer(language);

        IndexStore indexPaths = new IndexStore(indexDirectory);
        if (indexPaths.hasFtsIndex() && indexPaths.hasSuggestionIndex()) {
            FSDirectory directory = indexPaths.openSuggestionDirectory();
            this.suggester = new ReadOnlyAnalyzingInfixSuggester(directory, analyzer);
            this.suggester.setHighlightTags(openTag, closeTag);
            setMaxCount(maxCount);
        }
    }

    /**
     * Same language mapping as the search analyzers, but every stop set is empty, so no word in a
     * query or entry is dropped as a stop word. CJK keeps its default constructor. The chosen
     * analyzer is wrapped so accented letters fold to ASCII, for example "é" to "e".
     */
    public static Analyzer createAnalyzer(Locale language) {
        Analyzer langAnalyzer;
        CharArraySet stopWords = CharArraySet.EMPTY_SET;
        if (language.getLanguage().equals(new Locale("pt").getLanguage())) {
            langAnalyzer = new BrazilianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            langAnalyzer = new CJKAnalyzer();
        }
        else if (language.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            langAnalyzer = new CJKAnalyzer();
        }
        else if (language.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            langAnalyzer = new CJKAnalyzer();
        }
        else if (language.getLanguage().equals(new Locale("cs").getLanguage())) {
            langAnalyzer = new CzechAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            langAnalyzer = new GermanAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("el").getLanguage())) {
            langAnalyzer = new GreekAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("es").getLanguage())) {
            langAnalyzer = new SpanishAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            langAnalyzer = new FrenchAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("id").getLanguage())) {
            langAnalyzer = new IndonesianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            langAnalyzer = new ItalianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("lt").getLanguage())) {
            langAnalyzer = new LithuanianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("lv").getLanguage())) {
            langAnalyzer = new LatvianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("nl").getLanguage())) {
            langAnalyzer = new DutchAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("pl").getLanguage())) {
            langAnalyzer = new PolishAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("ro").getLanguage())) {
            langAnalyzer = new RomanianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("ru").getLanguage())) {
            langAnalyzer = new RussianAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("th").getLanguage())) {
            langAnalyzer = new ThaiAnalyzer(stopWords);
        }
        else if (language.getLanguage().equals(new Locale("tr").getLanguage())) {
            langAnalyzer = new TurkishAnalyzer(stopWords);
        }
        else {
            langAnalyzer = new EnglishAnalyzer(CharArraySet.EMPTY_SET);
        }
        return new AsciiFoldingAnalyzer(langAnalyzer);
    }

    /**
     * Passes null highlight tags on to the suggester.
     */
    public static List<String> suggest(Locale language, String indexDirectory, int maxCount, String query, boolean highlight) throws IOException {
        return suggestWithTags(language, indexDirectory, maxCount, query, highlight, null, null);
    }

    /**
     * Opens a new finder for each call and closes it in finally even when lookup throws. The null
     * check covers a constructor that failed.
     */
    public static List<String> suggestWithTags(Locale language, String indexDirectory, int maxCount, String query, boolean highlight, String openTag, String closeTag) throws IOException {
        SuggestionFinder finder = null;
        try {
            finder = new SuggestionFinder(language, indexDirectory, maxCount, openTag, closeTag);
            return finder.lookup(query, highlight);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (suggester != null) {
            suggester.close();
        }
    }

    /**
     * Values below 1 throw AssertionError, an Error, which a catch of Exception does not catch.
     */
    public void setMaxCount(int maxCount) {
        if (maxCount < 1) {
            throw new AssertionError("Invalid max count: " + maxCount);
        }
        this.maxCount = maxCount;
    }

    public List<String> lookup(String query, boolean highlight) throws IOException {
        if (suggester == null) {
            return Collections.emptyList();
        }

        // The first pass requires every query term in an entry. The second, run only when the
        // first finds nothing, accepts any term. Example: for "red whale" with no entry containing
        // both words, entries with either word are returned.
        List<Lookup.LookupResult> results = suggester.lookup(query, maxCount, true, highlight);
        if (results.size() == 0) {
            results = suggester.lookup(query, maxCount, false, highlight);
        }

        List<String> suggestions = new ArrayList<>();
        for (Lookup.LookupResult result : results) {
            // highlightKey is used only when highlighting was requested and it is a String;
            // otherwise the plain key text is returned.
            if (highlight && result.highlightKey instanceof String) {
                suggestions.add((String) result.highlightKey);
            } else {
                suggestions.add(result.key.toString());
            }
        }
        return suggestions;
    }


    /**
     * Sends every field through the same delegate analyzer and appends ASCII folding to the end of
     * its chain.
     */
    public static class AsciiFoldingAnalyzer extends AnalyzerWrapper {

        public Analyzer delegate;

        public AsciiFoldingAnalyzer(Analyzer delegate) {
            // GLOBAL_REUSE_STRATEGY keeps one set of components for all fields, which fits because
            // every field maps to the same delegate.
            super(Analyzer.GLOBAL_REUSE_STRATEGY);
            this.delegate = delegate;
        }

        @Override
        public Analyzer getWrappedAnalyzer(String fieldName) {
            return delegate;
        }

        @Override
        public TokenStreamComponents wrapComponents(String fieldName, TokenStreamComponents components) {
            // The folding filter goes after the delegate's own filters, so stemming and
            // lowercasing see the original accented text. The delegate's tokenizer stays the
            // source, so reused components still receive new input.
            TokenStreamComponents superWrapped = super.wrapComponents(fieldName, components);
            Tokenizer source = superWrapped.getTokenizer();
            ASCIIFoldingFilter filter = new ASCIIFoldingFilter(superWrapped.getTokenStream());
            return new TokenStreamComponents(source, filter);
        }

    }


}
