/*
 * Builds the navigation actions that leave the course review screen for one of three editing
 * destinations: assignees, supervisors or courses. Each action class holds the same five arrays
 * and differs only in the action id it reports. When navigation asks for the arguments, each class
 * packs every array into a new Bundle under fixed snake_case keys, which the destination must read
 * back with the same keys. The companion functions are the usual entry point and return each
 * action as plain NavDirections.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import androidx.navigation.NavDirections

class FragmentReviewCourseDirections {
  /**
   * Only assignCourseList is required. The other four arrays default to null, so callers pass just
   * the lists they hold. As a data class with Array properties, equals and hashCode compare array
   * references, not contents.
   */
  data class ActionReviewCourseToEditAssignees(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    /**
     * The navigation graph resolves this id to the assignees destination. The id is the only thing
     * that tells this action apart from the other two.
     */
    override fun getActionId(): Int = R.id.action_reviewCourse_to_editAssignees

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
        // Each call to getArguments builds a fresh Bundle, so the returned Bundle shares no state
        // with earlier calls.
        val result = Bundle()
        // putParcelableArray needs PublishedCourse, TeamMember and User to be Parcelable. Renaming
        // any key here breaks the receiving screen unless it changes to match.
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        // A null array is still put under its key as a null value rather than skipped. A reader
        // that checks only whether the key exists will find it even when nothing was passed.
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list",
            this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete)
        return result
      }
  }

  /**
   * Same fields, defaults and Bundle layout as the assignees action, but it targets the
   * supervisors destination.
   */
  data class ActionReviewCourseToEditSupervisors(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    /**
     * Only this id changes, so the supervisors screen receives the same five keys.
     */
    override fun getActionId(): Int = R.id.action_reviewCourse_to_editSupervisors

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list",
            this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete)
        return result
      }
  }

  /**
   * Third copy of the same argument set, here routed to the courses editing destination.
   */
  data class ActionReviewCourseToEditCourses(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_reviewCourse_to_editCourses

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list",
            this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete)
        return result
      }
  }

  /**
   * Each factory forwards its arguments unchanged in declaration order and exposes the result only
   * as NavDirections.
   */
  companion object {
    fun actionReviewCourseToEditAssignees(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionReviewCourseToEditAssignees(assignCourseList,
        assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList,
        assignUserTeammemberListComplete)

    /**
     * Any argument left out keeps the null default and reaches the Bundle as a null entry.
     */
    fun actionReviewCourseToEditSupervisors(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionReviewCourseToEditSupervisors(assignCourseList,
        assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList,
        assignUserTeammemberListComplete)

    /**
     * It has the same signature as the other two factories, so the call site alone chooses the
     * destination.
     */
    fun actionReviewCourseToEditCourses(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionReviewCourseToEditCourses(assignCourseList,
        assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList,
        assignUserTeammemberListComplete)
  }
}
