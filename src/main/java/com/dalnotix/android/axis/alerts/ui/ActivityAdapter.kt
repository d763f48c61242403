/*
 * Shows updates in a RecyclerView and marks the first and last update of each read-status group.
 * submitAlertList groups the incoming updates by readStatus. It wraps each update in a
 * GroupedUpdate with two flags computed from those groups and hands the list to ListAdapter, which
 * diffs it with ActivityDiffCallback. On bind, each holder pushes the update, the adapter's
 * notification type, the view model and the click listener into the bound layout, with isHeader
 * driving the icon and isSectionFooter driving the details.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.ActivityListItemBinding

import com.dalnotix.android.axis.alerts.GroupedUpdate
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.ReadStatus
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel

class ActivityAdapter(
    val clickListener: ActivityClickListener,
    val type: NotificationType,
    val viewModel: AlertsViewModel
) : ListAdapter<GroupedUpdate, ActivityAdapter.ActivityViewHolder>(ActivityDiffCallback()) {

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, type, clickListener, viewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return ActivityViewHolder.from(parent)
    }

    fun submitAlertList(list: List<Update>?) {
        // A null list gives an empty map. groupBy keeps input order inside each group, so [A
        // unread, B read, C unread] becomes {unread: [A, C], read: [B]}.
        val groupedMap = list?.groupBy { it.readStatus() } ?: mapOf()
        val finalList = list?.map { it.toGroupedUpdate(groupedMap) }
        // A null list is passed straight through, which clears the displayed list.
        submitList(finalList)
    }

    fun Update.toGroupedUpdate(
        groupedMap: Map<ReadStatus, List<Update>>
    ) = GroupedUpdate(
        this,
        showHeader(this, groupedMap),
        showSectionFooter(this, groupedMap)
    )

    private fun showHeader(
        update: Update,
        groupedMap: Map<ReadStatus, List<Update>>
    ): Boolean {
        return if (groupedMap.isNotEmpty())
            // groupBy never yields an empty group, so first() cannot throw. In the example, A and
            // B get the header flag.
            groupedMap.entries.any {
                update == it.value.first()
            }
        else {
            false
        }
    }

    private fun showSectionFooter(
        update: Update,
        groupedMap: Map<ReadStatus, List<Update>>
    ): Boolean {
        return if (groupedMap.isNotEmpty())
            // A group with one update makes that update both first and last, so B gets both flags.
            groupedMap.entries.any {
                update == it.value.last()
            }
        else {
            false
        }
    }

    class ActivityViewHolder private constructor(val itemBinding: ActivityListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(
            item: GroupedUpdate,
            type: NotificationType,
            clickListener: ActivityClickListener,
            viewModel: AlertsViewModel
        ) {
            itemBinding.setUpdate(item.update)
            itemBinding.setNotificationType(type)
            itemBinding.setShowIcon(item.isHeader)
            itemBinding.setViewModel(viewModel)
            itemBinding.setShowDetails(item.isSectionFooter)
            itemBinding.setClickListener(clickListener)
            // Applies the bindings now rather than on the next frame, so a recycled row does not
            // briefly show the previous update.
            itemBinding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView adds the row view itself.
                val binding = ActivityListItemBinding.inflate(layoutInflater, parent, false)
                return ActivityViewHolder(binding)
            }
        }
    }
}
