/*
 * Binds one row of the assignee search results, which is either a plain user or a team member,
 * showing the name, username, two-letter initials and an avatar circle tinted from the record's
 * id. Both bind methods share one row layout and set the checkbox and role visibility themselves.
 * A tap hands the record to SharedAssignAssigneesViewModel, and the team-member path first logs
 * and clears the search query and hides the keyboard.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

import app.ui.binding.AssignAssigneeItemBinding as AssignAssigneeItemListBinding

import kotlin.math.abs

class SearchAssigneesViewHolder(var binding: AssignAssigneeItemListBinding): RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun from(parent: ViewGroup): SearchAssigneesViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = AssignAssigneeItemListBinding.inflate(layoutInflater, parent, false)
            return SearchAssigneesViewHolder(binding)
        }
    }

    // Picks one of four avatar colors from the id's hash
    private fun getAvatarColor(id: String): ColorStateList {
        // The remainder is taken before abs, so the result stays in 0..3 even for negative hashes:
        // a hash of -7 gives -7 % 4 = -3, and abs(-3) = 3. The same id always maps to the same
        // color.
        return when(abs(id.hashCode()%4)){
            0 -> ColorStateList.valueOf(ResourcesCompat.getColor(binding.root.resources, R.color.dalnotix_1_warm_blue, null))
            1 -> ColorStateList.valueOf(ResourcesCompat.getColor(binding.root.resources, R.color.dalnotix_3_teal, null))
            2 -> ColorStateList.valueOf(ResourcesCompat.getColor(binding.root.resources, R.color.dalnotix_5_cool_green, null))
            3 -> ColorStateList.valueOf(ResourcesCompat.getColor(binding.root.resources, R.color.dalnotix_7_yellow_green, null))
            else -> ColorStateList.valueOf(ResourcesCompat.getColor(binding.root.resources, R.color.dalnotix_7_yellow_green, null))
        }
    }

    fun bindMemberName(item: User, modelShared: SharedAssignAssigneesViewModel) {
        with(binding) {
            assigneeNameItemTitle.text = "${item.firstName} ${item.lastName}"
            assigneeMailItem.text = "${item.username}"

            // Requires non-null, non-empty first and last names, because the !! or the [0] index
            // throws otherwise.
            assigneeInitialsName.text = "${item.firstName!![0]}${item.lastName!![0]}"
            assigneeColorCircle.backgroundTintList = getAvatarColor(item.userId)

            // Both views are set on every bind because rows are recycled and bindMemberTeam makes
            // the role visible.
            assigneeItemCheckbox.visibility = View.GONE
            assigneeRoleItem.visibility = View.GONE

            itemLayout.setOnClickListener {
                // The cast needs adapterTypeRole to hold a non-null String when the row is tapped,
                // since it is read at tap time and not at bind time.
                modelShared.onUserSearchSelection(modelShared.adapterTypeRole.value as String, item)
            }
        }
    }

    fun bindMemberTeam(item: TeamMember, modelShared: SharedAssignAssigneesViewModel) {
        val memberName = "${item.firstName} ${item.lastName}"

        with(binding){
            assigneeNameItemTitle.text = memberName
            assigneeMailItem.text = "${item.username}"

            // Any other role sets no text, so a recycled row keeps the role text it showed before.
            when (item.role) {
                "manager" -> assigneeRoleItem.text = binding.root.context.getText(R.string.assign_assignees_manager_role)
                "supervisor" -> assigneeRoleItem.text = binding.root.context.getText(R.string.assign_assignees_supervisor_role)
                "member" -> assigneeRoleItem.text = binding.root.context.getText(R.string.assign_assignees_member_role)
            }

            assigneeInitialsName.text = "${item.firstName!![0]}${item.lastName[0]}"
            assigneeColorCircle.backgroundTintList = getAvatarColor(item.teamMembershipId)

            assigneeItemCheckbox.visibility = View.GONE
            assigneeRoleItem.visibility = View.VISIBLE

            itemLayout.setOnClickListener {
                (it.context as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SEARCH_ASSIGNEE_QUERY.lookupKey, modelShared.addAssigneesSearchQuery)
                // Clearing comes after the logging call, so the event carries the typed query.
                // That cast only passes for an AssignCourseActivity context or null.
                modelShared.addAssigneesSearchQuery = ""
                val mngr = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the soft keyboard through this row's window token before the selection
                // reaches the view model.
                mngr.hideSoftInputFromWindow(binding.root.windowToken, 0)
                modelShared.onTeamMemberSearchSelection(item)
            }
        }
    }
}
