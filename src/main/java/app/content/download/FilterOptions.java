package app.content.download;

/**
 * Filter options used to filter the content library.
 */
public final class FilterOptions extends androidx.databinding.BaseObservable {
    /**
     * Every option starts false except showAll, so a new instance applies no filters and is
     * disabled.
     */
    public boolean downloadedOnly;
    public boolean favorites;
    public boolean languageFilter;
    public boolean hasContent;
    public int count;
    public boolean hasLanguages;
    public boolean enabled;
    /**
     * Defaults to true so the empty views list every item until a caller turns this off.
     */
    public boolean showAll = true;
    public boolean tablet;
    public boolean showDownloaded;

    public FilterOptions() {
    }

    /**
     * Download-only filter enabled.
     */
    public final boolean isDownloadedOnly() {
        return downloadedOnly;
    }

    /**
     * Filter out library items that are not downloaded.
     */
    public final void setDownloadedOnly(boolean downloadedOnly) {
        this.downloadedOnly = downloadedOnly;
        notifyPropertyChanged(28);
    }

    /**
     * Show all empty view enabled.
     */
    public final boolean isShowAll() {
        return showAll;
    }

    /**
     * Show all library items in their respective
     * category empty views.
     */
    public final void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyPropertyChanged(25);
    }

    /**
     * Favorites filter enabled.
     */
    public final boolean isFavorites() {
        return favorites;
    }

    /**
     * Show only favorites.
     */
    public final void setFavorites(boolean favorites) {
        this.favorites = favorites;
        notifyPropertyChanged(6);
    }

    /**
     * Language filter is enabled.
     */
    public final boolean isLanguageFilter() {
        return languageFilter;
    }

    /**
     * Show only items that match the device's language settings.
     */
    public final void setLanguageFilter(boolean languageFilter) {
        this.languageFilter = languageFilter;
        notifyPropertyChanged(21);
    }

    /**
     * Get the count of the library catalog results.
     */
    public final int getCount() {
        return count;
    }

    /**
     * Set the count of the library catalog results.
     */
    public final void setCount(int count) {
        // count is stored as given, with no range check.
        this.count = count;
        notifyPropertyChanged(10);
    }

    /**
     * Library items are in the catalog.
     */
    public final boolean hasContent() {
        return hasContent;
    }

    /**
     * Has library items in the catalog.
     */
    public final void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
        notifyPropertyChanged(4);
    }

    /**
     * Library items match this device's language settings.
     */
    public final boolean hasLanguages() {
        return hasLanguages;
    }

    /**
     * Library items match this device's language settings.
     */
    public final void setHasLanguages(boolean hasLanguages) {
        this.hasLanguages = hasLanguages;
        notifyPropertyChanged(5);
    }

    /**
     * Whether the filter options are enabled.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Set whether the filter options are enabled.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyPropertyChanged(14);
    }

    /**
     * Large-screen layout: picks the tablet list items.
     */
    public final boolean isTablet() {
        return tablet;
    }

    public final void setTablet(boolean tablet) {
        this.tablet = tablet;
    }

    /**
     * Mirrors the user's show-downloaded-titles setting.
     */
    public final void setShowDownloaded(boolean showDownloaded) {
        this.showDownloaded = showDownloaded;
    }
}
