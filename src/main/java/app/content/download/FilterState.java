package app.content.download;

public enum FilterState {
    /**
     * The view is gone.
     */
    GONE(0),

    /**
     * Favorites only.
     */
    FAVORITE(1),

    /**
     * Current language only.
     */
    LANGUAGE(2),

    /**
     * Downloaded only mode.
     */
    DOWNLOADED_ONLY(3),

    /**
     * Downloaded and language filter.
     */
    FILTER(4),

    /**
     * No items.
     */
    EMPTY(5);

    /**
     * The int argument is not stored; only the constant itself carries meaning.
     */
    FilterState(int value) {}
}
