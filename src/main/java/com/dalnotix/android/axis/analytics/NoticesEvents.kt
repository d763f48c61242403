package com.dalnotix.android.axis.analytics

enum class NoticesEvents(val lookupKey: String) {

    //region screen
    SCREEN_NAME("ScreenName"),
    //endregion

    //region menu of tap
    SELECT_NOTICE("SelectNotice"),
    /**
     * These keys end in "Button" though the constant names don't; keep them as spelled.
     */
    DOWNLOAD_NOTICE("DownloadNoticeButton"),
    OPEN_NOTICE("OpenNoticeButton"),
    //endregion
}
