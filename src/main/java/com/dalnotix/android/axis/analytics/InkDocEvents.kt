/*
 * Events for an Inkdoc screen: its download actions and the response to the download-required
 * prompt.
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class InkDocEvents(val lookupKey: String) {

    SCREEN_NAME("ScreenName"),
    DOWNLOAD_ALL("DownloadAll"),
    DOWNLOAD_CHAPTER("DownloadChapter"),
    DOWNLOAD_TOC("DownloadTOC"),
    DOWNLOAD_REQUIRED_RESPONSE("DownloadRequiredResponse")

}
