/*
 * Callbacks through which an assignee list tracks checked team members, marked assignee users and
 * marked supervisors. The Boolean methods report whether a given member or user is already checked
 * or marked.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

interface AssigneesHelperToCheckListListener {
    fun addToCheckList(teamMember: TeamMember)
    fun removeFromCheckedList(teamMember: TeamMember)
    fun checkAllTeamMembersFirstTime(teamList: List<TeamMember>)
    fun isDoubleSelected(teamMember: TeamMember): Boolean
    fun searchCheckUser(user: User): Boolean
    fun searchCheckUserSupervisor(supervisorUser: User): Boolean
    fun addAssigneeUserToMarkList(user: User)
    fun removeAssigneeUserFromMarkList(user: User)
    fun removeSupervisorFromMarkList(user: User)
    fun searchAssigneesChecked(teamMember: TeamMember): Boolean
    fun addSupervisorToMarkList(user: User)
}
