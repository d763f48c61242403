/*
 * Builds the two navigation requests that leave the add-supervisors screen, each pairing an action
 * id from R.id with a Bundle of arguments. Callers use the companion factory functions, which
 * return a data class hidden behind the NavDirections interface. The navigation code then reads
 * getActionId and getArguments from that object. The Bundle key strings are the contract with the
 * receiving side: FragmentEditAssigneesArgs.fromBundle reads the same five keys that
 * ActionAddSupervisorsToReviewCourse writes.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * The private constructor stops instances of the outer class, so the companion functions and the
 * nested classes are the only entry points.
 */
class FragmentAddSupervisorsDirections private constructor() {
  /**
   * All three arguments default to null, so a caller can pass any subset of them.
   */
  data class ActionAddSupervisorsToAssignAssigneesSearch(
    val assignAssigneeList: Array<TeamMember>? = null,
    val role: String? = null,
    val assignAssigneeListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_addSupervisors_to_assignAssigneesSearch

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // Each call builds a new Bundle, so a Bundle changed after navigation does not alter the
      // stored fields.
      val result = Bundle()
      // A null field is still put under its key, so on the receiving side containsKey is true and
      // the value read back is null.
      result.putParcelableArray("assign_assignee_list", this.assignAssigneeList as
              Array<TeamMember>?)
      result.putString("role", this.role)
      result.putParcelableArray("assign_assignee_list_complete", this.assignAssigneeListComplete
              as Array<TeamMember>?)
      return result
    }
  }

  /**
   * assignCourseList is the one argument with no default, because the receiving side rejects a
   * missing or null course list.
   */
  data class ActionAddSupervisorsToReviewCourse(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_addSupervisors_to_reviewCourse

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // No cast is needed here because the field is non-null.
      result.putParcelableArray("assign_course_list", this.assignCourseList)
      result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList as
              Array<TeamMember>?)
      result.putParcelableArray("assign_user_member_list", this.assignUserMemberList as
              Array<User>?)
      result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList
              as Array<User>?)
      result.putParcelableArray("assign_user_teammember_list_complete",
              this.assignUserTeammemberListComplete as Array<TeamMember>?)
      return result
    }
  }

  companion object {
    /**
     * Returning NavDirections rather than the data class keeps callers tied only to the interface.
     */
    fun actionAddSupervisorsToAssignAssigneesSearch(
      assignAssigneeList: Array<TeamMember>? = null,
      role: String? = null,
      assignAssigneeListComplete: Array<TeamMember>? = null
    ): NavDirections =
        ActionAddSupervisorsToAssignAssigneesSearch(assignAssigneeList, role,
        assignAssigneeListComplete)

    /**
     * Passes its arguments through in declaration order; swapping the two Array<User> parameters
     * would still compile, but the users and supervisors would end up under each other's keys.
     */
    fun actionAddSupervisorsToReviewCourse(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections =
        ActionAddSupervisorsToReviewCourse(assignCourseList, assignUserTeammemberList,
        assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)
  }
}
