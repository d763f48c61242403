/*
 * Treats rows with the same update id as the same item and rebinds a row when the old and new
 * GroupedUpdate are not equal.
 */
package com.dalnotix.android.axis.alerts.ui

import androidx.recyclerview.widget.DiffUtil

import com.dalnotix.android.axis.alerts.GroupedUpdate

class ActivityDiffCallback : DiffUtil.ItemCallback<GroupedUpdate>() {
    override fun areItemsTheSame(oldItem: GroupedUpdate, newItem: GroupedUpdate) = oldItem.update.id == newItem.update.id

    override fun areContentsTheSame(oldItem: GroupedUpdate, newItem: GroupedUpdate) = oldItem == newItem
}
