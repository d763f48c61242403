/*
 * Shows every Role as a checkable row in a RecyclerView and reports taps to a
 * RoleSelectionInterface. The caller drives selection: setSelected rebuilds the whole
 * RoleWithState list for the given selection and submits it, the ListAdapter diffs it with
 * RoleDiffCallback, and onBindViewHolder paints check state, background and typeface from each
 * item's isSelected. A tap does not change the list by itself; it only calls onRoleSelected.
 */
package com.dalnotix.android.axis

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.RoleSelectionItemBinding
import app.library.util.ScreenUtils

import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.RoleWithState

class RoleAdapter(private val selectionHandler: RoleSelectionInterface) : ListAdapter<RoleWithState, RoleAdapter.RoleViewHolder>(RoleDiffCallback()) {
    interface RoleSelectionInterface {
        fun onRoleSelected(role: Role)
    }

    class RoleViewHolder(val binding: RoleSelectionItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setSelected(newSelection: String) {
        /**
         * associate keeps insertion order, so rows follow Role.values() order; roles sharing the
         * same role key would collapse into one entry.
         */
        var roles =
            Role.values().associate {
                it.role to
                    RoleWithState(
                        it,
                        newSelection
                    )
            }
        /**
         * The list is always rebuilt for every role, so the diff only rebinds rows whose state
         * changed.
         */
        this@RoleAdapter.submitList(roles.values.toList())
    }

    override fun onBindViewHolder(holder: RoleViewHolder, position: Int) {
        val roleItem = getItem(position)
        holder.binding.roleTitle.text = holder.binding.root.resources.getString(roleItem.role.title)
        holder.binding.root.setOnClickListener {
            // Only reports the tap; the checked row changes after the handler calls setSelected
            // with the new selection.
            selectionHandler.onRoleSelected(roleItem.role)
        }
        holder.binding.selectedItem.setChecked(roleItem.isSelected)

        if (roleItem.isSelected) {
            holder.binding.roleItemLayout.setBackgroundColor(ResourcesCompat.getColor(holder.binding.root.resources,R.color.baby_blue, null))
            if (ScreenUtils.isLargeScreen(holder.binding.root.context))
                // Bold is applied only on large screens.
                holder.binding.roleTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        } else {
            holder.binding.roleItemLayout.setBackgroundColor(ResourcesCompat.getColor(holder.binding.root.resources,R.color.white, null))
            // Reset explicitly because a recycled holder may still carry the bold typeface of a
            // previously selected row.
            holder.binding.roleTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        return RoleViewHolder(RoleSelectionItemBinding.inflate(inflater, parent, false))
    }
}
