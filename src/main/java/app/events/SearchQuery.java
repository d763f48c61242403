package app.events;

/**
 * Encapsulates a single user search query.
 */
public interface SearchQuery {

    /**
     * Gets the search ID.
     * @return The search ID.
     */
    String getSearchId();

    /**
     * Gets the search term to be tracked.
     * @return The search term.
     */
    String getSearchTerm();

    /**
     * Gets the matchWholePhrase setting.
     * @return A boolean indicating whether or not the search query is matching only the whole phrase.
     */
    Boolean getMatchWholePhrase();

    /**
     * Gets the term being typed.
     * @return The term being typed.
     */
    String getCurrentTypingTerm();
}
