package com.dalnotix.android.content;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.library.util.SearchIndexUtils;
import app.lib.search.SearchHit;
import app.search.ContentUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A SQLite database and some utility functions for full text search
 * on publication content.
 */
public class SearchIndex
{
    public final File file;
    /**
     * Null whenever no connection is open. open() and close() use it as the open flag, and every
     * query method assumes open() returned true.
     */
    public SQLiteDatabase database = null;

    public SearchIndex(File file)
    {
        this.file = file;
    }

    /**
     * Raises an AssertionError if close() was never called; that throw happens before
     * super.finalize() runs.
     */
    @Override
    public void finalize() throws Throwable
    {
        // Make sure the database was closed
        if (database != null)
            throw new AssertionError("Database must be closed before finalization");
        super.finalize();
    }

    /**
     * Opens a read-only connection to the database if it exists.
     * @return <code>true</code> if the connection was successfully opened.
     */
    public boolean open()
    {
        // One open per lifetime
        if (database != null)
            throw new AssertionError("Database already opened");

        // Can't open a database if it doesn't exist
        if (! file.exists())
            return false;

        // Open database
        try {
            // Read-only, and without localized collators, so Android does not set up the LOCALIZED
            // collation on this file.
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, flags);
        }
        catch (SQLiteException e) {
            // A failed open leaves database null, so a later open() is not rejected by the
            // already-opened check.
            return false;
        }

        return database != null;
    }

    /**
     * Closes the connection to the database.
     */
    public void close()
    {
        // Repeated calls do nothing. Resetting to null is what lets finalize() pass.
        if (database != null)
        {
            database.close();
            database = null;
        }
    }

    /**
     * Represents search results.
     */
    public static class SearchResult
    {
        public String unit;
        
        /**
         * Chapter of the content
         */
        public String chapter;
        
        /**
         * ID of chapter
         */
        public String chapterId;
        
        /**
         * ID of content
         */
        public String bpId;
        
        /**
         * Content type
         */
        public String bpType;
        
        /**
         * Content designation string
         */
        public String bpDesignation;
        
        /**
         * Content enumeration string
         */
        public String bpEnumeration;
        
        /**
         * Content title
         */
        public String bpTitle;
        
        /**
         * Thumbnail of content
         */
        public String thumbnail;
        
        /**
         * Optional text or HTML snippet containing search terms and
         * highlighting from matching content.
         */
        public String matchText;
        
        /** Relevance score. */
        public double score;
        
        /**
         * The inclusive search terms that generated this result.
         */
        public Set<String> includeTerms;
        
        /**
         * The exclusive search terms that generated this result.
         */
        public Set<String> excludeTerms;
        
        /**
         * Constructor.
         */
        public SearchResult()
        {
        }
        
        /**
         * Fully-parametized constructor.
         * 
         * @param unit {@link #unit}
         * @param chapter {@link #chapter}
         * @param chapterId {@link #chapterId}
         * @param bpId {@link #bpId}
         * @param bpType {@link #bpType}
         * @param bpDesignation {@link #bpDesignation}
         * @param bpEnumeration {@link #bpEnumeration}
         * @param bpTitle {@link #bpTitle}
         * @param thumbnail {@link #thumbnail}
         * @param matchText {@link #matchText}
         * @param includeTerms {@link #includeTerms}
         * @param excludeTerms {@link #excludeTerms}
         */
        public SearchResult(String unit,
                            String chapter,
                            String chapterId,
                            String bpId,
                            String bpType,
                            String bpDesignation,
                            String bpEnumeration,
                            String bpTitle,
                            String thumbnail,
                            String matchText,
                            Set<String> includeTerms,
                            Set<String> excludeTerms) {
            this.unit = unit;
            this.chapter = chapter;
            this.chapterId = chapterId;
            this.bpId = bpId;
            this.bpType = bpType;
            this.bpDesignation = bpDesignation;
            this.bpEnumeration = bpEnumeration;
            this.bpTitle = bpTitle;
            this.thumbnail = thumbnail;
            this.matchText = matchText;
            this.includeTerms = includeTerms;
            this.excludeTerms = excludeTerms;
        }
        
        /**
         * Builds a regular expression for matching this search
         * result based on the stored search terms.
         * 
         * @return a regular expression that can be used to match
         *     keywords in content.
         */
        public Pattern buildPattern() 
        {
            // Both term sets are null on results from searchTerms and on results built by
            // createSearchResult without match data.
            return SearchIndexUtils.buildSearchPattern(includeTerms, excludeTerms);
        }
        
    }
    
    /**
     * Represents a glossary entry.
     */
    public static class GlossaryEntry
    {
        /**
         * Glossary entry key.
         */
        public String key;
        
        /**
         * Term associated with glossary entry.
         */
        public String term;
        
        /**
         * Pronuncation of term.
         */
        public String pronunciation;
        
        /**
         * Abbreviation of term.
         */
        public String abbreviation;
        
        /**
         * Definition of term.
         */
        public String definition;
        
        /**
         * Whether or not this term is an enhancement term.  An
         * enhancement is encoded as full HTML and is meant to override
         * the entire display of the glossary entry.  The {@link #definition}
         * member of an enhanced glossary entry is encoded HTML.
         */
        public boolean enhanced;
        
        /**
         * Converts glossary entry information into a chunk of HTML.
         * 
         * @return HTML representing glossary entry content
         */
        public String toHtml()
        {
            // Enhanced definitions are already HTML and are returned unescaped, replacing the
            // whole markup.
            if (enhanced) {
                return definition;
            }
            // Plain entries have term and definition HTML-encoded inside <title> and <text>. Null
            // fields are omitted, so if both are null the result is an empty string.
            StringBuilder html = new StringBuilder();
            if (term != null)
                html.append("<title>").append(TextUtils.htmlEncode(term)).append("</title>");
            if (definition != null)
                html.append("<text>").append(TextUtils.htmlEncode(definition)).append("</text>");
            return html.toString();
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o)
        {
            if (o instanceof GlossaryEntry == false)
                return false;
            GlossaryEntry other = (GlossaryEntry) o;
            
            // Equality uses only term, compared case-sensitively, while the lookups here match
            // with NOCASE. Key, definition and the other fields are ignored.
            return term == null ?
                    other.term == null :
                    term.equals(other.term);
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return String.format(
                "term: '%s', pronunciation: '%s', abberv: '%s', enhanced: %b, def (HTML content): %s",
                term,
                pronunciation,
                abbreviation,
                enhanced,
                definition);
        }
    }

    /** Gets the text node content of a search node, if it exists. */
    public String getObjectContent(String bpId)
    {
        // Returns null when no row matches; only the first matching row is read.
        String sql = "SELECT content FROM idx_object WHERE bp_id = ?1";
        Cursor cursor = database.rawQuery(sql, new String[] { bpId });
        if (! cursor.moveToNext())
        {
            cursor.close();
            return null;
        }

        String text = cursor.getString(0);
        cursor.close();
        return text;
    }

    /**
     * Loads the information for a glossary entry.
     * 
     * @param gloss
     *            {@link GlossaryEntry} instance with key set
     * @return <code>true</code> if the load was completed,
     *         <code>false</code> otherwise; returns true if
     *         the passed glossary entry has been mutated 
     *         in place; returns false if no record was found
     *         for the specified key
     */
    public boolean loadGlossaryEntry(final GlossaryEntry gloss)
    {
        // The key matches case-insensitively; if several rows match, only the first row returned
        // is used.
        String sql = "SELECT term, pronunciation, abbreviation, definition, enhanced FROM glossary WHERE term_key = ? COLLATE NOCASE";
        String[] params = new String[] { gloss.key };
        Cursor cursor = database.rawQuery(sql, params);
        // No match leaves gloss unchanged.
        if (! cursor.moveToNext())
        {
            cursor.close();
            return false;
        }
            
        gloss.term = cursor.getString(0);
        gloss.pronunciation = cursor.getString(1);
        gloss.abbreviation = cursor.getString(2);
        gloss.definition = cursor.getString(3);
        // Any positive stored value counts as enhanced; zero and negatives do not.
        gloss.enhanced = cursor.getInt(4) > 0;
        cursor.close();
        return true;
    }

    /**
     * Gets the glossary entry for the specified key.
     * 
     * @param key key for which to retrieve glossary entry
     * @return {@link GlossaryEntry} instance corresponding to specified
     *     key; <code>null</code> if no such glossary entry exists
     */
    public GlossaryEntry getGlossaryEntry(String key)
    {
        // The key is set first because loadGlossaryEntry selects by it.
        GlossaryEntry entry = new GlossaryEntry();
        entry.key = key;
        if (! loadGlossaryEntry(entry))
            return null;
        return entry;
    }

    /**
     * Lists the glossary entries in the database.
     * 
     * @return a copy of the list of the glossary entries in the database; the
     * {@link GlossaryEntry} instances returned by this call will have
     * meaningful values only in their {@link GlossaryEntry#key} and
     * {@link GlossaryEntry#term} members;
     * {@link #loadGlossaryEntry(com.dalnotix.android.content.SearchIndex.GlossaryEntry)}
     * must be called on them in order to populate all of their information
     */
    public List<GlossaryEntry> listGlossaryEntries()
    {
        // Only key and term are read; callers load the remaining fields per entry.
        String sql = "SELECT term_key, term FROM glossary";
        Cursor cursor = database.rawQuery(sql, null);
        
        List<GlossaryEntry> entries = new ArrayList<GlossaryEntry>();
        while (cursor.moveToNext()) {
            GlossaryEntry entry = new GlossaryEntry();
            entry.key = cursor.getString(0);
            entry.term = cursor.getString(1);
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }

    /**
     * Searches for a specific glossary term.
     * 
     * @param term a term for which to search (case insensitive)
     * @return {@link GlossaryEntry} instance for term; <code>null</code>
     *     if no such glossary term exists
     */
    public GlossaryEntry findGlossaryEntry(String term)
    {
        // Matches on term, not term_key, case-insensitively. The returned entry's key stays null.
        String sql = "SELECT term, pronunciation, abbreviation, definition, enhanced FROM glossary WHERE term = ? COLLATE NOCASE";
        String[] params = new String[] { term };
        Cursor cursor = database.rawQuery(sql, params);
        if (! cursor.moveToNext())
        {
            cursor.close();
            return null;
        }
        GlossaryEntry entry = new GlossaryEntry();
        entry.term = cursor.getString(0);
        entry.pronunciation = cursor.getString(1);
        entry.abbreviation = cursor.getString(2);
        entry.definition = cursor.getString(3);
        entry.enhanced = cursor.getInt(4) > 0;
        cursor.close();
        return entry;
    }

    /**
     * Determines if glossary data exists in this search index.
     *
     * @return <code>true</code> if the search index contains glossary data; <code>false</code> otherwise
     */
    public boolean hasGlossary()
    {
        // Only existence matters, so at most one row is fetched.
        Cursor cursor = database.rawQuery("SELECT 1 FROM glossary LIMIT 1", null);
        if (! cursor.moveToNext()) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Location within publication.
     */
    public static class PageLocation
    {
        public String bpId;
        public PageLocation(String bpId, String objId)
        {
            this.bpId = bpId;
        }
    }

    /**
     * Finds the content within a publication that references
     * the given page number.
     */
    public PageLocation findPage(int page)
    {
        // The page is bound as text; CAST makes the comparison numeric so it matches an integer
        // page value. Only the first matching row is used.
        String sql = "SELECT bp_id, obj_id FROM page_index WHERE page = CAST(? AS INTEGER) LIMIT 1";
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(page) });
        if (! cursor.moveToNext())
        {
            cursor.close();
            return null;
        }
        PageLocation loc = new PageLocation(cursor.getString(0), cursor.getString(1));
        cursor.close();
        return loc;
    }

    /**
     * Exception thrown when too many terms are passed to
     * {@link com.dalnotix.android.content.SearchIndex#searchTerms(java.util.List)}
     */
    public static class TooManyTermsException extends Exception
    {
        public TooManyTermsException(int actual, int max)
        {
            // Example: 20 terms with a maximum of 14 gives "Too many search terms!  Found: 20,
            // Max: 14".
            super("Too many search terms!  Found: " + Integer.toString(actual) + ", Max: " + Integer.toString(max));
        }
    }
    
    /**
     * Search for terms within the index.  All terms must match within
     * a given exhibit; the scores of the matches are summed.
     *
     * @param includeTerms A list of content search terms.
     *
     * @return A list of search results.
     */
    public List<SearchResult> searchTerms(List<String> includeTerms) throws TooManyTermsException
    {
        List<SearchResult> rs = new ArrayList<SearchResult>();

        // Search term may have no results
        if (includeTerms.size() == 0)
            return rs;
        // The limit counts all terms, including empty ones that are skipped below.
        if (includeTerms.size() > SQLITE_MAX_COMPUUND_SELECT)
            throw new TooManyTermsException(includeTerms.size(), SQLITE_MAX_COMPUUND_SELECT);

        // Builds one nested subquery per term. For ["cell", "wall"], level 0 sums scores per bp_id
        // for "cell". Level 1 joins the rows for "wall" to level 0 on bp_id, so a bp_id survives
        // only if it has every term. Its s is the total over all terms, e.g. 2.0 + 3.5 = 5.5.
        String bpObjectSubquery = "";
        for(int i=0;i<includeTerms.size();i++)
        {
            String term = includeTerms.get(i);
            // Empty terms add no condition.
            if (term.length() == 0)
                continue;

            // Terms are inlined as quoted SQL literals with embedded quotes doubled, because the
            // nested query is assembled as text rather than bound.
            term = DatabaseUtils.sqlEscapeString(term);
            if (bpObjectSubquery.length() == 0)
                bpObjectSubquery = String.format("SELECT bp_id, SUM(score) AS s FROM term_object WHERE term=%s COLLATE NOCASE GROUP BY bp_id", term);
            else
                bpObjectSubquery = String.format(
                    "SELECT t%1$d.bp_id, SUM(t%1$d.score) + t%3$d.s AS s FROM term_object t%1$d JOIN (%4$s) t%3$d ON t%1$d.bp_id=t%3$d.bp_id WHERE term=%2$s COLLATE NOCASE GROUP BY t%1$d.bp_id", i, term, i - 1, bpObjectSubquery);
        }
        if (bpObjectSubquery.length() == 0)
            return rs;
        // DISTINCT collapses idx_object rows that are identical across all selected columns,
        // including the score.
        String query = "SELECT DISTINCT io.unit, io.chapter, io.chapter_id, io.bp_id, io.bp_type, io.bp_desg, io.bp_enum, io.bp_title, io.thumbnail, x.s FROM idx_object io JOIN ("
                            + bpObjectSubquery + ") x ON io.bp_id=x.bp_id";
        
        Cursor cs = database.rawQuery(query, null);

        while(cs.moveToNext())
        {
            SearchResult res = new SearchResult();
            res.unit = cs.getString(0);
            res.chapter = cs.getString(1);
            res.chapterId = cs.getString(2);
            res.bpId = cs.getString(3);
            res.bpType = cs.getString(4);
            res.bpDesignation = cs.getString(5);
            res.bpEnumeration = cs.getString(6);
            res.bpTitle = cs.getString(7);
            res.thumbnail = cs.getString(8);
            try {
                // The summed score is read as text and parsed; text that is not a number gives
                // 0.0.
                res.score = Double.parseDouble(cs.getString(9));
            }
            catch (NumberFormatException e) {
                res.score = 0.0;
            }
            rs.add(res);
        }

        cs.close();
        return rs;
    }

    /**
     * Builds a search result for a search hit, looking up the hit's
     * thumbnail in the index.
     *
     * @param hit search hit to convert
     * @param withMatchData whether to copy the hit's match text and search terms
     * @return search result for the hit
     */
    public SearchResult createSearchResult(SearchHit hit, boolean withMatchData)
    {
        // A hit with no idx_object row gets an empty thumbnail string, not null.
        Cursor cursor = database.rawQuery("SELECT thumbnail FROM idx_object WHERE bp_id = ? LIMIT 1", new String[] { hit.bpId });
        String thumbnail = cursor.moveToNext() ? cursor.getString(0) : "";
        cursor.close();
        String matchText;
        Set<String> includeTerms;
        Set<String> excludeTerms;
        // Without match data the result carries no snippet and null term sets.
        if (withMatchData) {
            matchText = hit.getMatchText();
            includeTerms = hit.getIncludeTerms();
            excludeTerms = hit.getExcludeTerms();
        } else {
            matchText = null;
            includeTerms = null;
            excludeTerms = null;
        }
        return new SearchResult(hit.unit, hit.chapter, hit.chapterId, hit.bpId, hit.bpType, hit.bpDesignation,
                hit.bpEnumeration, hit.bpTitle, thumbnail, matchText, includeTerms, excludeTerms);
    }

    /**
     * Converts one full-text (Lucene) hit to a search result. With highlights the result carries
     * the highlighted contents as its match text and the matched terms.
     */
    public SearchResult buildResult(ContentUnit doc, boolean withHighlights)
    {
        SearchHit hit = new SearchHit();
        hit.unit = doc.unitTitle;
        hit.chapter = doc.chapterTitle;
        hit.chapterId = doc.chapterId;
        hit.bpId = doc.exhibitId;
        hit.bpType = doc.exhibitType;
        hit.bpDesignation = doc.designation;
        hit.bpEnumeration = doc.enumeration;
        hit.bpTitle = doc.title;
        if (withHighlights) {
            hit.matchText = doc.getHighlightedContents();
            hit.includeTerms = new HashSet<>(doc.getPlainTerms());
            hit.includeTerms.addAll(doc.getCjkTerms());
            hit.excludeTerms = new HashSet<>();
        }
        if (database == null) {
            // A book with only the full-text index has no idx_object table to take a thumbnail from.
            return new SearchResult(hit.unit, hit.chapter, hit.chapterId, hit.bpId, hit.bpType, hit.bpDesignation,
                    hit.bpEnumeration, hit.bpTitle, "", hit.matchText, hit.includeTerms, hit.excludeTerms);
        }
        return createSearchResult(hit, withHighlights);
    }

    public List<String> suggestPhrases(String term)
    {
        // Prefix match returning at most 30 phrases, most frequent first, with ties in
        // alphabetical order. The ESCAPE clause pairs with escapeLike, so _, % and backslash typed
        // by the user match literally.
        String query = "SELECT phrase FROM suggestion WHERE phrase LIKE ?1 ESCAPE '\\' ORDER BY freq DESC, phrase ASC LIMIT 30";
        // Example: "50%" becomes the pattern 50\%%, matching phrases that start with "50%".
        String[] params = new String[] { escapeLike(term) + "%" };
        Cursor cs = database.rawQuery(query, params);
        
        List<String> phrases = new ArrayList<String>();
        while(cs.moveToNext())
        {
            phrases.add(cs.getString(0));
        }

        cs.close();
        return phrases;
    }

    /** Escapes the LIKE wildcards and the escape character itself with a backslash. */
    public static String escapeLike(String term)
    {
        // Example: a_b becomes a\_b, 100% becomes 100\%, and a single backslash is doubled.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < term.length(); i++) {
            char chr = term.charAt(i);
            switch (chr) {
                case '_':
                case '%':
                case '\\':
                    out.append('\\');
                    break;
            }
            out.append(chr);
        }
        return out.toString();
    }

    public String getRemark(String key)
    {
        // Returns null when no row has this key.
        String query = "SELECT content FROM remarks WHERE key = ? LIMIT 1";
        String[] params = new String[] { key };
        Cursor cursor = database.rawQuery(query, params);
        if (! cursor.moveToNext())
        {
            cursor.close();
            return null;
        }
        String output = cursor.getString(0);
        cursor.close();
        return output;
    }

    /**
     * Caps the number of search terms, since each term adds one nested SELECT level to the query
     * built in searchTerms.
     */
    private static final int SQLITE_MAX_COMPUUND_SELECT = 14;
}
