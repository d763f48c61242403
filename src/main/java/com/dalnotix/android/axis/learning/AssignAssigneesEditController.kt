package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.learning.ui.AssignAssigneesEditViewModel_
import com.dalnotix.android.axis.learning.viewmodel.AssigneesHelperToCheckListListener
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * [EpoxyController] for managing models comprising [AssignAssigneesEditViewModel_] instances.
 *
 * [TeamMember] instances are represented as [AssignAssigneesEditViewModel_] instances that
 * have user-specific information that can be read from their properties.
 */
class AssignAssigneesEditController(
        private val listener: AssigneesHelperToCheckListListener
)
// when we don't have a team we still need to provide the user supervisor to display on the list
    : Typed2EpoxyController<List<TeamMember>?, List<User>?>() {

    /**
     * Rethrows so errors Epoxy would otherwise swallow surface as crashes.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    override fun buildModels(
            teamList: List<TeamMember>?,
            userList: List<User>?
    ) {
        // Read-only rows: no checked state or change listener. userList must be non-null when
        // teamList is null or empty.
        if (teamList.isNullOrEmpty()) {
            for (user in userList!!) {
                // Initials index the first character of each name, so both names must be
                // non-empty.
                AssignAssigneesEditViewModel_()
                        .id(user.userId)
                        .name("${user.firstName} ${user.lastName}")
                        .email(user.username)
                        .role("")
                        .initials("${user.firstName!![0]}${user.lastName!![0]}")
                        .avatarColor(user.userId)
                        .addTo(this)
            }

        } else {
            for (teamMember in teamList) {
                AssignAssigneesEditViewModel_()
                        .id(teamMember.teamMembershipId)
                        .name("${teamMember.firstName} ${teamMember.lastName}")
                        .email(teamMember.username)
                        .role(teamMember.role)
                        .initials("${teamMember.firstName!![0]}${teamMember.lastName[0]}")
                        .avatarColor(teamMember.teamMembershipId)
                        .highlighted(listener.isDoubleSelected(teamMember))
                        .addTo(this)
            }
        }
    }

    /**
     * Runs before every build when the team list is non-empty; an empty or null team list skips
     * it.
     */
    override fun setData(model: List<TeamMember>?, item: List<User>?) {
        // Checking if the assignees checked at startUp are the list.
        if (!model.isNullOrEmpty()) {
            listener.checkAllTeamMembersFirstTime(model)
        }
        super.setData(model, item)
    }
}
