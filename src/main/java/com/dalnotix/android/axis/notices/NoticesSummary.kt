package com.dalnotix.android.axis.notices

import com.dalnotix.android.axis.alerts.NoticeUpdateItem

/**
 * A summary of unread notices (and the ones that need alerts), including urgent notices.
 */
data class NoticesSummary(
    val unreadCount: Int,
    val alertCount: Int,
    val unreadHighlights: List<NoticeUpdateItem>,
    val urgentNotices: List<NoticeUpdateItem>
)
