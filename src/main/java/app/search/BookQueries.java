package app.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.QueryBuilder;

public class BookQueries {
	public final static Set<Character> quoteChars;
	public final static Set<Character> germanQuoteChars;
	static {
		// The default set holds ASCII, curly and fullwidth quotes. The German set adds the
		// guillemets and the low double quote.
		Character[] potentialQuoteChars = {'"', '\u201C', '\u201D', '\u201F', '\uFF02'};
		quoteChars = new HashSet<Character>(Arrays.asList(potentialQuoteChars));
		Character[] potentialGermanQuoteChars = {'"', '\u00AB', '\u00BB', '\u201C', '\u201D', '\u201E', '\u201F', '\uFF02'};
		germanQuoteChars = new HashSet<Character>(Arrays.asList(potentialGermanQuoteChars));
	}

	// Per field: the whole query as a phrase (boost 20), all terms required (boost 10)
	// and any term (boost 1), combined with the field's weight.
	public static final Query buildWeightedQuery(Analyzer normalizedAnalyzer, Analyzer analyzer, String queryString, Map<String, Float> weightedFields) {
		BooleanQuery.Builder fieldsQueryBuilder = new BooleanQuery.Builder();
		QueryBuilder phraseQueryBuilder = new QueryBuilder(normalizedAnalyzer);
		QueryBuilder termQueryBuilder = new QueryBuilder(analyzer);

		for (Map.Entry<String, Float> e : weightedFields.entrySet()) {
			String field = e.getKey();
			BooleanQuery.Builder fieldQueryBuilder = new BooleanQuery.Builder();
			Query phraseQuery = phraseQueryBuilder.createPhraseQuery(field, queryString);
			Query termQuery = termQueryBuilder.createBooleanQuery(field, queryString, Occur.MUST);
			if (phraseQuery != null || termQuery != null) {
				if (phraseQuery != null) {
					// a single term yields a TermQuery, which is added directly
					if (phraseQuery instanceof TermQuery || termQuery == null) {	
						fieldsQueryBuilder.add(phraseQuery, Occur.SHOULD);
						continue;
					}

					phraseQuery.setBoost(20.0f);
					fieldQueryBuilder.add(phraseQuery, Occur.SHOULD);
				}

				if (termQuery != null) {
					termQuery.setBoost(10.0f);
					fieldQueryBuilder.add(termQuery, Occur.SHOULD);
				}
				else {
					throw new AssertionError("Impossible code path");
				}

				// Any single term can match here, at boost 1, below the all-terms clause.
				termQuery = termQueryBuilder.createBooleanQuery(field, queryString, Occur.SHOULD);
				if (termQuery != null) {
					termQuery.setBoost(1.0f);
					fieldQueryBuilder.add(termQuery, Occur.SHOULD);
				}
				else {
					throw new AssertionError("Must not happen since matchAllQuery is not null");
				}

				BooleanQuery fieldQuery = fieldQueryBuilder.build();
				fieldQuery.setBoost(e.getValue());
				fieldsQueryBuilder.add(fieldQuery, Occur.SHOULD);
			}
			else {
				throw new AssertionError("Must not happen.");
			}
		}

		return fieldsQueryBuilder.build();
	}

	// Split the query at each quote char: quoted segments become required phrase queries,
	// the segments outside of quotes become optional term queries.
	public static Query buildSegmentedQuery(Analyzer analyzer, Locale locale, String queryString, Map<String, Float> weightedFields) {
		Analyzer normalizedAnalyzer = BookSearcher.createAnalyzerWithStopwords(locale);
		Set<Character> quoteChars = quoteCharsFor(locale);
		ArrayList<String> phrases = new ArrayList<String>();
		ArrayList<String> terms = new ArrayList<String>();
		// quoteIndex is the open quote, or -1. previousQuoteIndex is the last closing quote. For
		// example, a "b c" d gives phrases ["b c"] and terms ["a ", " d"].
		int previousQuoteIndex = -1;
		int quoteIndex = -1;
		int len = queryString.length();

		for (int i = 0; i < len; ++i) {
			if (quoteChars.contains(queryString.charAt(i))) {
				if (quoteIndex != -1) {
					// get the phrase without quote characters
					if (quoteIndex + 1 != i) {
						String phrase = queryString.substring(quoteIndex + 1, i);
						phrases.add(phrase);
					}
					// closing quote: the next segment starts after it
					quoteIndex = -1;
					previousQuoteIndex = i;
				}
				else {
					// get the term without an enclosing phrase
					if (previousQuoteIndex + 1 != i) {
						String term = queryString.substring(previousQuoteIndex + 1, i);
						terms.add(term);
					}
					quoteIndex = i;
				}
			}
		}

		// The tail after the last closing quote is always added, even if empty. Segments without
		// tokens are filtered out below.
		terms.add(queryString.substring(previousQuoteIndex + 1, queryString.length()));

		BooleanQuery.Builder mainQueryBuilder = new BooleanQuery.Builder();
		QueryBuilder phraseQueryBuilder = new QueryBuilder(normalizedAnalyzer);
		QueryBuilder termQueryBuilder = new QueryBuilder(analyzer);

		for (Map.Entry<String, Float> e : weightedFields.entrySet()) {
			String field = e.getKey();
			BooleanQuery.Builder fieldsQueryBuilder = new BooleanQuery.Builder();

			for (String phrase : phrases) {
				Query phraseQuery = phraseQueryBuilder.createPhraseQuery(field, phrase);

				// phraseQuery might be a TermQuery, or null for token-less input
				if (phraseQuery != null) {
					fieldsQueryBuilder.add(phraseQuery, Occur.MUST);
				}
			}

			for (String term : terms) {
				// createBooleanQuery yields null for token-less input, which could not be added.
				if (isAnalyzable(analyzer, term)) {
					Query q = termQueryBuilder.createBooleanQuery(field, term, Occur.SHOULD);
					fieldsQueryBuilder.add(q, Occur.SHOULD);
				}
			}

			mainQueryBuilder.add(fieldsQueryBuilder.build(), Occur.SHOULD);
		}

		return mainQueryBuilder.build();
	}

	// Is there at least one token?
	public static boolean isAnalyzable(Analyzer analyzer, String input) {
		if (isBlank(input)) {
			return false;
		}

		QueryBuilder builder = new QueryBuilder(analyzer);
		// QueryBuilder returns null when analysis produces no tokens.
		return builder.createBooleanQuery("any", input) != null;
	}

	// Return true if the first quoted segment of the query yields at least one token.
	public static boolean needsSegmentation(Locale locale, String queryString) {
		// Quotes are not treated specially for Chinese, Japanese and Korean.
		if (Locale.CHINESE.equals(locale) || Locale.JAPANESE.equals(locale) || Locale.KOREAN.equals(locale)) {
			return false;
		}

		if (queryString == null || queryString.trim().isEmpty()) {
			return false;
		}

		Set<Character> quoteChars = quoteCharsFor(locale);
		int quoteIndex = -1;
		int len = queryString.length();
		
		for (int i = 0; i < len; ++i) {
			if (quoteChars.contains(queryString.charAt(i))) {
				if (quoteIndex != -1) {
					// Only the first closed pair decides; the substring starts at the opening
					// quote itself.
					String phrase = queryString.substring(quoteIndex, i);
					// closing quote: check the first quoted segment
					return isAnalyzable(BookSearcher.createAnalyzerWithStopwords(locale), phrase);
				}

				quoteIndex = i;
			}
		}

		return false;
	}

	public final static Set<Character> quoteCharsFor(Locale locale) {
		// Languages are compared, so any German regional locale gets the German set.
		if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			return germanQuoteChars;
		}

		return quoteChars;
	}

	public static boolean isBlank(String value) {
		if (value == null) {
			return true;
		}

		return value.trim().isEmpty();
	}

	public static Query buildQuery(Locale locale, Analyzer analyzer, String queryString, Map<String, Float> weightedFields) {
		return buildQueryWithAnalyzers(locale, analyzer, analyzer, queryString, weightedFields);
	}

	public static Query buildQueryWithAnalyzers(Locale locale, Analyzer normalizedAnalyzer, Analyzer analyzer, String queryString, Map<String, Float> weightedFields) {
		// If neither analyzer yields a token, as with blank or punctuation-only input, the query
		// matches nothing.
		boolean normalized = isAnalyzable(normalizedAnalyzer, queryString);
		boolean tokenized = isAnalyzable(analyzer, queryString);

		if (!normalized && !tokenized) {
			return new MatchNoDocsQuery();
		}
		else if (needsSegmentation(locale, queryString)) {
			return buildSegmentedQuery(analyzer, locale, queryString, weightedFields);
		}
		else {
			return buildWeightedQuery(normalizedAnalyzer, analyzer, queryString, weightedFields);
		}
	}
}
