/*
 * Shows notice update items in a RecyclerView through data binding, with ListAdapter computing
 * list changes through NoticeHighlightDiffCallback. Each view holder wraps an inflated binding
 * and, on bind, receives its item and the adapter's shared click listener.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.UrgentNoticeListItemBinding
import com.dalnotix.android.axis.alerts.NoticeUpdateItem

class UrgentNoticeAdapter(val clickListener: NoticeClickListener) : ListAdapter<NoticeUpdateItem,
        UrgentNoticeAdapter.ActivityViewHolder>(NoticeHighlightDiffCallback())  {

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(getItem(position)!!, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder =
            ActivityViewHolder.from(parent)

    class ActivityViewHolder private constructor(val itemBinding: UrgentNoticeListItemBinding):
            RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(item: NoticeUpdateItem, clickListener: NoticeClickListener) {
            itemBinding.apply {
                this.item = item
                listener = clickListener
                // Applies the bound values right away instead of on the next frame, so a recycled
                // row does not briefly show the previous item's data.
                executePendingBindings()
            }
        }

        companion object {
            fun from (parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // Passing the parent supplies layout params, while false leaves attaching the row
                // to RecyclerView itself.
                val binding = UrgentNoticeListItemBinding.inflate(layoutInflater, parent, false)
                return ActivityViewHolder(binding)
            }
        }
    }
}
