/*
 * Tells ListAdapter that two updates are the same row when their ids match, and that the row needs
 * rebinding when the two objects are unequal.
 */
package com.dalnotix.android.axis.alerts.ui

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.axis.alerts.Update

class UpdateDiffCallback : DiffUtil.ItemCallback<Update>(){
    override fun areItemsTheSame(oldItem: Update, newItem: Update): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Update, newItem: Update): Boolean {
        return oldItem == newItem
    }
}
