/*
 * Library events: scrolling and selecting collections and Inkdocs, favourites, layout, sorting,
 * language and download options, and search. SCREEN_NAME and DOWNLOAD_REQUIRED_RESPONSE use the
 * same strings as InkDocEvents, so a key is logged together with an EventTypes value, as done for
 * LOGIN.
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class LibraryEvents(val lookupKey: String) {

    SCREEN_NAME("ScreenName"),
    SCROLL_COLLECTIONS("ScrollCollections"),
    SCROLL_INKDOCS("ScrollInkdocs"),
    INKDOC_SEGMENT_CHANGED("InkdocSegmentChanged"),
    FAV_UNFAV_ITEM("FavUnfavItem"),
    SETTINGS_BUTTON("SettingsButton"),
    LAYOUT_CHANGED("LayoutChanged"),
    SORT_BY("SortBy"),
    LANGUAGE_FILTER("LanguageFilter"),
    DOWNLOAD_MODE("DownloadMode"),
    SELECT_COLLECTION("SelectCollection"),
    EXIT_COLLECTION("ExitCollection"),
    SELECT_INKDOC("SelectInkdoc"),
    SEARCH_BAR("SearchBar"),
    VOICE_ENABLED_SEARCH_RESPONSE("VoiceEnabledSearchResponse"),
    SEARCH_QUERY("SearchQuery"),
    SELECT_ITEM_FROM_SEARCH_RESULT_LIST("SelectItemFromSearchResultList"),
    DOWNLOAD_REQUIRED_RESPONSE("DownloadRequiredResponse"),
    NEW_SEARCH_BUTTON("NewSearchButton"),
    CLEAR_RECENT_SEARCHES("ClearRecentSearches")

}
