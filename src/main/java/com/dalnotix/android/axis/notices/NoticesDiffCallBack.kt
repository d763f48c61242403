package com.dalnotix.android.axis.notices

import com.dalnotix.api.Notice

import androidx.recyclerview.widget.DiffUtil

class NoticesDiffCallBack : DiffUtil.ItemCallback<Notice>() {
    /**
     * Rows match by noticeId. Contents compare by Notice equality, so any differing field rebinds
     * the row.
     */
    override fun areItemsTheSame(oldItem: Notice, newItem: Notice): Boolean {
        return oldItem.noticeId == newItem.noticeId
    }

    override fun areContentsTheSame(oldItem: Notice, newItem: Notice): Boolean {
        return oldItem == newItem
    }
}
