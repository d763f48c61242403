/*
 * Wraps a callback so list item bindings can pass a tapped NoticeUpdateItem to it.
 */
package com.dalnotix.android.axis.alerts.ui

import com.dalnotix.android.axis.alerts.NoticeUpdateItem

class NoticeClickListener(val clickListener: (
    noticeUpdateItem: NoticeUpdateItem) -> Unit) {
    fun onClick(notice: NoticeUpdateItem) {
        clickListener.invoke(notice)
    }
}
