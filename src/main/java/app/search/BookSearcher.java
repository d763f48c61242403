/*
 * Runs full-text searches over a book index with Lucene. A BookSearcher opens a reader on the
 * index's full-text directory and picks an analyzer for the language. buildQuery turns user text
 * into a SearchQuery weighted by fieldBoosts, and filterChapters can narrow it. fetchResults runs
 * the query under a SortOrder and hands the hits, with a ContentHighlighter, to SearchPage. The
 * static search and searchFiltered open, query, fetch and close in one call, and the reader stays
 * owned by the instance until close.
 */
package app.search;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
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
import org.apache.lucene.analysis.nl.DutchAnalyzer;
import org.apache.lucene.analysis.pl.PolishAnalyzer;
import org.apache.lucene.analysis.ro.RomanianAnalyzer;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.th.ThaiAnalyzer;
import org.apache.lucene.analysis.tr.TurkishAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class BookSearcher implements Closeable {
    /**
     * Per-field weights passed into every query that SearchQuery builds, so a title match counts
     * five times a contents match. The map is static and mutable, so a change here affects every
     * later query in the process.
     */
    public static final Map<String, Float> fieldBoosts = new HashMap<>();
    static {
        fieldBoosts.put("title", 5.0f);
        fieldBoosts.put("contents", 1.0f);
    }

    public IndexStore indexPaths;
    /**
     * Opened in the constructor on the full-text directory and released by close; searcher wraps
     * this reader, so both share its lifetime.
     */
    public IndexReader reader;
    public IndexSearcher searcher;
    public Analyzer analyzer;
    public String openTag;
    public String closeTag;

    /**
     * The reader must be opened before the IndexSearcher can wrap it. A null or empty tag falls
     * back to a default, so openTag "" becomes "<em>" and a null closeTag becomes "</em>".
     */
    public BookSearcher(Locale language, String indexDirectory, String openTag, String closeTag) throws IOException {
        this.indexPaths = new IndexStore(indexDirectory);
        this.analyzer = createAnalyzer(language);
        this.reader = DirectoryReader.open(indexPaths.openFtsDirectory());
        this.searcher = new IndexSearcher(reader);
        this.openTag = TextUtils2.defaultIfEmpty(openTag, "<em>");
        this.closeTag = TextUtils2.defaultIfEmpty(closeTag, "</em>");
    }

    /**
     * Chooses by ISO language code only, ignoring country, so pt_BR and pt_PT both get the
     * Brazilian analyzer. Both sides of each comparison pass through Locale, so a code that Locale
     * rewrites still matches its branch. Chinese, Japanese and Korean share the CJK analyzer.
     * English and any code without a branch get the English analyzer. The no-argument constructors
     * keep each library's default stop words.
     */
    public static Analyzer createAnalyzer(Locale language) {
        if (language.getLanguage().equals(new Locale("pt").getLanguage())) {
            return new BrazilianAnalyzer();
        }
        if (language.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new CJKAnalyzer();
        }
        if (language.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return new CJKAnalyzer();
        }
        if (language.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            return new CJKAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("cs").getLanguage())) {
            return new CzechAnalyzer();
        }
        if (language.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return new GermanAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("el").getLanguage())) {
            return new GreekAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("es").getLanguage())) {
            return new SpanishAnalyzer();
        }
        if (language.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return new FrenchAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("id").getLanguage())) {
            return new IndonesianAnalyzer();
        }
        if (language.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return new ItalianAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("lt").getLanguage())) {
            return new LithuanianAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("lv").getLanguage())) {
            return new LatvianAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("nl").getLanguage())) {
            return new DutchAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("pl").getLanguage())) {
            return new PolishAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("ro").getLanguage())) {
            return new RomanianAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("ru").getLanguage())) {
            return new RussianAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("th").getLanguage())) {
            return new ThaiAnalyzer();
        }
        if (language.getLanguage().equals(new Locale("tr").getLanguage())) {
            return new TurkishAnalyzer();
        }
        return new EnglishAnalyzer();
    }

    /**
     * Same code matching, but every analyzer gets an empty stop set, so no word is dropped as a
     * stop word. There are no Chinese, Japanese or Korean branches here, so those codes reach the
     * English analyzer.
     */
    public static Analyzer createAnalyzerWithStopwords(Locale language) {
        CharArraySet stopWords = CharArraySet.EMPTY_SET;
        if (language.getLanguage().equals(new Locale("pt").getLanguage())) {
            return new BrazilianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("cs").getLanguage())) {
            return new CzechAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return new GermanAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("el").getLanguage())) {
            return new GreekAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("es").getLanguage())) {
            return new SpanishAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return new FrenchAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("id").getLanguage())) {
            return new IndonesianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return new ItalianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("lt").getLanguage())) {
            return new LithuanianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("lv").getLanguage())) {
            return new LatvianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("nl").getLanguage())) {
            return new DutchAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("pl").getLanguage())) {
            return new PolishAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("ro").getLanguage())) {
            return new RomanianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("ru").getLanguage())) {
            return new RussianAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("th").getLanguage())) {
            return new ThaiAnalyzer(stopWords);
        }
        if (language.getLanguage().equals(new Locale("tr").getLanguage())) {
            return new TurkishAnalyzer(stopWords);
        }
        return new EnglishAnalyzer(stopWords);
    }

    /**
     * Unfiltered form that passes null chapter filters, which addFilter treats as no filter at
     * all.
     */
    public static SearchPage search(Locale language, String indexDirectory, String query,
                                    SortOrder sort, int startIndex, int maxRows,
                                    boolean withHighlights, int fragmentSize, String openTag, String closeTag) throws IOException {
        return searchFiltered(language, indexDirectory, query, null, sort,
                startIndex, maxRows, withHighlights, fragmentSize, openTag, closeTag);
    }

    /**
     * Opens a fresh BookSearcher, and so a fresh reader, for each call. The finally block closes
     * it whether fetchResults returns or throws, and the null check covers a constructor that
     * failed before anything was opened. chapterFilters may be null, but an empty array throws
     * IllegalArgumentException.
     */
    public static SearchPage searchFiltered(Locale language, String indexDirectory, String query,
                                            String[] chapterFilters, SortOrder sort,
                                            int startIndex, int maxRows,
                                            boolean withHighlights, int fragmentSize, String openTag, String closeTag) throws IOException {
        BookSearcher searcher = null;
        try {
            searcher = new BookSearcher(language, indexDirectory, openTag, closeTag);
            SearchQuery searchQuery = searcher.buildQuery(language, query)
                    .filterChapters(chapterFilters);
            return searcher.fetchResults(searchQuery, sort, startIndex, maxRows, withHighlights, fragmentSize);
        } finally {
            if (searcher != null) {
                searcher.close();
            }
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    /**
     * The query is analyzed with this instance's analyzer, chosen in the constructor; language is
     * only passed on to BookQueries.buildQuery.
     */
    public SearchQuery buildQuery(Locale language, String userSearch) {
        return new SearchQuery(language, userSearch, analyzer);
    }

    public SearchPage fetchResults(SearchQuery searchQuery, SortOrder sort,
                                   int startIndex, int maxRows, boolean withHighlights, int fragmentSize) throws IOException {
        // A negative start is rejected, while maxRows below 1 returns an empty SearchPage without
        // touching the index.
        if (startIndex < 0) {
            throw new IllegalArgumentException("start must not be a negative number");
        }
        if (maxRows < 1) {
            return new SearchPage(startIndex);
        }

        TopDocs startDocs;
        // The start is 0 here, so only the first maxRows hits are needed.
        if (startIndex <= 0) {
            startDocs = searcher.search(searchQuery.getQuery(), maxRows, sort.getSort());
        } else {
            // For a later page the hit count is learned from a cheap one-row search in index
            // order. Every hit is then fetched in the requested sort, so the page at startIndex
            // can be taken from the full ranked list. Example: startIndex 20, maxRows 10 and 57
            // matches give totalHits 57, then a 57-row sorted search. With no matches, the first
            // empty result is kept.
            startDocs = searcher.search(searchQuery.getQuery(), 1, new Sort(SortField.FIELD_DOC));
            if (startDocs.totalHits > 0) {
                startDocs = searcher.search(searchQuery.getQuery(), startDocs.totalHits, sort.getSort());
            }
        }

        // The highlighter gets the final query, chapter filters included, and the same analyzer
        // that built it, so highlighted terms line up with what was searched.
        ContentHighlighter indexHighlighter = new ContentHighlighter(
                searchQuery.getQuery(), analyzer, withHighlights, fragmentSize, openTag, closeTag);
        return new SearchPage(searcher, startDocs, startIndex, maxRows, indexHighlighter);
    }


    /**
     * Wraps a Lucene Sort so callers can pick one of the prepared orders below or supply their
     * own.
     */
    public static class SortOrder {

        public Sort sort;

        public SortOrder(Sort sort) {
            this.sort = sort;
        }

        public Sort getSort() {
            return sort;
        }

        /**
         * Relevance order and plain index order.
         */
        public static final SortOrder SORT_BY_SCORE = new SortOrder(new Sort(SortField.FIELD_SCORE));
        public static final SortOrder SORT_BY_DOC = new SortOrder(new Sort(SortField.FIELD_DOC));

        public static final SortOrder SORT_BY_EXHIBIT_TYPE;
        static {

            // Every comparator this source returns is a FigureTypeComparator on the requested
            // field; sortPos and reversed are ignored.
            FieldComparatorSource comparatorSource = new FieldComparatorSource() {
                @Override
                public FieldComparator newComparator(String fieldname, int numHits,
                                                     int sortPos, boolean reversed) throws IOException {
                    return new FigureTypeComparator(numHits, fieldname);
                }
            };

            SortField field = new SortField("exhibit_type", comparatorSource);
            // Documents with the same exhibit_type value are ordered by the second key, document
            // order.
            SORT_BY_EXHIBIT_TYPE = new SortOrder(new Sort(field, SortField.FIELD_DOC));
        }

    }


    /**
     * Pairs a Lucene query with its analyzer. Filtering never changes an instance, because
     * addFilter returns a new SearchQuery.
     */
    public static class SearchQuery {

        public Analyzer analyzer;
        public Query query;

        public SearchQuery(Locale language, String userSearch, Analyzer analyzer) {
            this.analyzer = analyzer;
            this.query = BookQueries.buildQuery(language, analyzer, userSearch, fieldBoosts);
        }

        public SearchQuery(Query query, Analyzer analyzer) {
            this.analyzer = analyzer;
            this.query = query;
        }

        /**
         * Null filters return this query as it is, and an empty array throws. Otherwise the values
         * are ORed together and the result is ANDed with the existing query. Example: chapter_id
         * with {"3","7"} gives +(original) +(chapter_id:3 chapter_id:7). Values are matched as
         * exact terms and are not analyzed.
         */
        public SearchQuery addFilter(String term, String[] filters) {
            if (filters == null) {
                return this;
            }
            if (filters.length == 0) {
                throw new IllegalArgumentException("Filtering search results over an empty array of values.");
            }
            BooleanQuery filterQuery = new BooleanQuery();
            for (String filter : filters) {
                filterQuery.add(new TermQuery(new Term(term, filter)), BooleanClause.Occur.SHOULD);
            }
            BooleanQuery wrapper = new BooleanQuery();
            wrapper.add(query, BooleanClause.Occur.MUST);
            wrapper.add(filterQuery, BooleanClause.Occur.MUST);
            return new SearchQuery(wrapper, analyzer);
        }

        public Query getQuery() {
            return query;
        }

        /**
         * Keeps only hits in the given chapter_id values, with the same null and empty rules as
         * addFilter.
         */
        public SearchQuery filterChapters(String[] filters) {
            return addFilter("chapter_id", filters);
        }

    }

}
