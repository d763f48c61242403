package com.dalnotix.android.axis.learning

import android.widget.CompoundButton
import com.airbnb.epoxy.Typed3EpoxyController
import com.dalnotix.android.axis.learning.ui.AssignAssigneesViewModel_
import com.dalnotix.android.axis.learning.viewmodel.AssigneesHelperToCheckListListener
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * [EpoxyController] for managing models comprising [AssignAssigneesViewModel_] instances.
 *
 * [TeamMember] instances are represented as [AssignAssigneesViewModel_] instances that are checkable
 * and have user-specific information that can be read from their properties.
 */
class AssignAssigneesController(
        private val listener: AssigneesHelperToCheckListListener
)
// when we don't have a team we still need to provide the user supervisor to display on the list
    : Typed3EpoxyController<List<TeamMember>?, List<User>?, Boolean?>() {

    /**
     * Rethrows instead of ignoring, so errors Epoxy would swallow, such as duplicate model ids,
     * crash visibly.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    override fun buildModels(
            teamList: List<TeamMember>?,
            userList: List<User>?,
            isSupervisor: Boolean?
    ) {
        // Building the list of Team Members; without team members the users are listed instead.
        if (teamList.isNullOrEmpty()) {
            // userList must be non-null whenever teamList is null or empty; an empty userList
            // builds no rows.
            for (user in userList!!) {
                // Both names must be non-empty for the initials, isSupervisor must be non-null,
                // and userId must be unique per build.
                AssignAssigneesViewModel_()
                        .id(user.userId)
                        .name("${user.firstName} ${user.lastName}")
                        .email(user.username)
                        .role("")
                        .initials("${user.firstName!![0]}${user.lastName!![0]}")
                        .avatarColor(user.userId)
                        .checkedState(if(isSupervisor!!) {
                            // Supervisor mode reads the supervisor check state; otherwise the
                            // plain assignee state.
                            listener.searchCheckUserSupervisor(user)
                        } else {
                            listener.searchCheckUser(user)
                        })
                        .onChangeListener { buttonView: CompoundButton, isChecked ->
                            if (buttonView.isPressed) {
                                // isPressed limits this to user taps; rebinding with checkedState
                                // also fires the listener and must not edit the mark lists.
                                if(isChecked) {
                                    if(isSupervisor) {
                                        listener.addSupervisorToMarkList(user)
                                    } else {
                                        listener.addAssigneeUserToMarkList(user)
                                    }
                                } else {
                                    // Remove the assignee if the user is unselected in the list.
                                    if(isSupervisor) {
                                        listener.removeSupervisorFromMarkList(user)
                                    } else {
                                        listener.removeAssigneeUserFromMarkList(user)
                                    }
                                }
                            }
                        }
                        .addTo(this)
            }

        } else {
            // Ids come from teamMembershipId; both names must be non-empty for initials.
            for (teamMember in teamList) {
                AssignAssigneesViewModel_()
                        .id(teamMember.teamMembershipId)
                        .name("${teamMember.firstName} ${teamMember.lastName}")
                        .email(teamMember.username)
                        .role(teamMember.role)
                        .initials("${teamMember.firstName!![0]}${teamMember.lastName[0]}")
                        .avatarColor(teamMember.teamMembershipId)
                        .highlighted(listener.isDoubleSelected(teamMember))
                        .checkedState(listener.searchAssigneesChecked(teamMember))
                        .onChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
                            if (compoundButton.isPressed) {
                                // Update the check list first, then setData rebuilds with an empty
                                // user list, which is enough because teamList is non-empty here.
                                if (isChecked) {
                                    listener.addToCheckList(teamMember)
                                } else {
                                    listener.removeFromCheckedList(teamMember)
                                }

                                // Rebuild the list so the check states are refreshed
                                setData(teamList, listOf<User>(), isSupervisor)
                            }
                        }
                        .addTo(this)
            }
        }
    }

    /**
     * Runs on every setData, including the rebuild after a checkbox tap, before models are built.
     */
    override fun setData(model: List<TeamMember>?, item: List<User>?, isSupervisor: Boolean?) {
        // Checking if the assignees checked at startUp are the list.
        if (!model.isNullOrEmpty()) {
            listener.checkAllTeamMembersFirstTime(model)
        }
        super.setData(model, item, isSupervisor)
    }
}
