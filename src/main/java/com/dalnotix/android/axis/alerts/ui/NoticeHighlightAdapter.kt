/*
 * Shows NoticeUpdateItem rows in a RecyclerView, with ListAdapter diffing each submitted list
 * through NoticeHighlightDiffCallback. Each holder wraps an inflated item binding, and every bind
 * hands it the row item and the one shared click listener.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.alerts.NoticeUpdateItem
import app.ui.binding.UpdateNoticeListItemBinding

class NoticeHighlightAdapter(val clickListener: NoticeClickListener) :
    ListAdapter<NoticeUpdateItem, NoticeHighlightAdapter.ActivityViewHolder>(NoticeHighlightDiffCallback()) {

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val noticeUpdateItem = getItem(position)
        val item = getItem(position)
        holder.bind(item!!, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return ActivityViewHolder.from(parent)
    }

    class ActivityViewHolder private constructor(val itemBinding: UpdateNoticeListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // Inflated without attaching, since RecyclerView adds the row view to the parent
                // itself.
                val itemBindng = UpdateNoticeListItemBinding.inflate(layoutInflater, parent, false)
                return ActivityViewHolder(itemBindng)
            }
        }

        fun bind(item: NoticeUpdateItem, clickListener: NoticeClickListener) {
            itemBinding.setNoticeUpdateItem(item)
            itemBinding.setListener(clickListener)
            // Applies the binding now instead of on the next frame, so a recycled row never shows
            // its previous item.
            itemBinding.executePendingBindings()
        }
    }

}
