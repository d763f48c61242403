/*
 * Lets DiffUtil match rows by their role alone, and treats a matched row as changed whenever the
 * two RoleWithState values are not equal.
 */
package com.dalnotix.android.axis

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.axis.learning.utils.RoleWithState

class RoleDiffCallback : DiffUtil.ItemCallback<RoleWithState>() {

    override fun areItemsTheSame(
            oldItem: RoleWithState,
            newItem: RoleWithState
    ): Boolean = oldItem.role == newItem.role

    override fun areContentsTheSame(
            oldItem: RoleWithState,
            newItem: RoleWithState
    ): Boolean = oldItem == newItem
}
