/*
 * Backs a RecyclerView of Update items whose rows are data-bound to the item, the list's
 * notification type, the shared view model and a click listener. ListAdapter diffs list changes
 * with UpdateDiffCallback, so only changed rows rebind; each row binding is inflated once in
 * onCreateViewHolder and refilled in onBindViewHolder.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.UpdateListItemBinding
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel

class UpdateAdapter(val clickListener: ActivityClickListener,
                    val type : NotificationType,
                    val viewModel : AlertsViewModel) :
    ListAdapter<Update, UpdateAdapter.ActivityViewHolder>(UpdateDiffCallback()) {

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val item = getItem(position)
        // Every row gets the same type, listener and view model; only the Update differs by
        // position.
        holder.bind(getItem(position)!!, type, clickListener, viewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder =
        ActivityViewHolder.from(parent)


    class ActivityViewHolder(val itemBinding: UpdateListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: Update,
                 type: NotificationType,
                 clickListener: ActivityClickListener,
                 viewModel: AlertsViewModel) {
            itemBinding.setUpdate(item)
            itemBinding.setNotificationType(type)
            itemBinding.setViewModel(viewModel)
            itemBinding.setListener(clickListener)
            // Applies the variables now rather than on the next frame, so a recycled row does not
            // briefly show its previous item.
            itemBinding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = UpdateListItemBinding.inflate(layoutInflater, parent,
                    false)
                return ActivityViewHolder(binding)
            }
        }
    }
}
