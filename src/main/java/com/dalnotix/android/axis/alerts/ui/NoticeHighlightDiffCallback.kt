/*
 * Lets ListAdapter tell a moved or edited notice from a new one: rows match by noticeId, and a
 * matched row is rebound only when the two items are not equal.
 */
package com.dalnotix.android.axis.alerts.ui

import com.dalnotix.android.axis.alerts.NoticeUpdateItem
import androidx.recyclerview.widget.DiffUtil

class NoticeHighlightDiffCallback: DiffUtil.ItemCallback<NoticeUpdateItem>() {
    override fun areContentsTheSame(
        oldItem: NoticeUpdateItem,
        newItem: NoticeUpdateItem
    ): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: NoticeUpdateItem, newItem: NoticeUpdateItem): Boolean {
        return oldItem.notice.noticeId == newItem.notice.noticeId
    }

}
