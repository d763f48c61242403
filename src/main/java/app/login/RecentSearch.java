package app.login;

/** A recent search query with its timestamp and active flag. */
public class RecentSearch {

    /** Query text. */
    public String query;
    /** Timestamp for the query. */
    public long timestamp;
    /** Active flag. */
    public boolean active;

    /**
     * Creates the search query from the arguments.
     * @param query Search query text.
     * @param timestamp Timestamp for the query.
     * @param active Whether the query is still active.
     */
    public RecentSearch(String query, long timestamp, boolean active) {
        this.query = query;
        this.timestamp = timestamp;
        this.active = active;
    }

    /** @return the timestamp. */
    public long getTimestamp() {
        return timestamp;
    }

    /** @return the query. */
    public String getQuery() {
        return query;
    }

    /** @return the active flag. */
    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Produces "timestamp~query", the form the parsing constructor reads back.
        return timestamp + "~" + query;
    }

    /**
     * Parses a new query from a string in the form "timestamp~query".
     * @param query Query text.
     */
    public RecentSearch(String query) {
        // Splits at the first "~", so a query may contain "~". For example, "170~a~b" gives
        // timestamp 170 and query "a~b". Input without "~" throws StringIndexOutOfBoundsException.
        final int index = query.indexOf("~");
        this.query = query.substring(index + 1);
        this.timestamp = Long.valueOf(query.substring(0, index));
        // Parsed searches are always active.
        this.active = true;
    }

}
