/*
 * Packages the navigation actions that leave the edit-assignees screen for two destinations: the
 * assignee search and the course review. Each nested data class carries its destination's
 * arguments and turns them into a navigation action id plus a Bundle of arrays and strings under
 * fixed keys. The companion functions build these classes and return them as NavDirections, so
 * callers fill in only the arguments they need and leave the rest at their null defaults.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * The private constructor means this class is never instantiated; only its nested types and
 * companion functions are used.
 */
class FragmentEditAssigneesDirections private constructor() {
  data class ActionEditAssigneesToAssignAssigneesSearch(
    val assignAssigneeList: Array<TeamMember>? = null,
    val role: String? = null,
    val assignAssigneeListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_editAssignees_to_assignAssigneesSearch

    /**
     * The cast only works if every TeamMember element is Parcelable at runtime. A null array is
     * still stored under its key with a null value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putParcelableArray("assign_assignee_list",
            this.assignAssigneeList as Array<out Parcelable>?)
        result.putString("role", this.role)
        result.putParcelableArray("assign_assignee_list_complete",
            this.assignAssigneeListComplete as Array<out Parcelable>?)
        return result
      }
  }

  /**
   * Only assignCourseList is non-null. The other four lists default to null, and the Bundle still
   * gets an entry for each of them.
   */
  data class ActionEditAssigneesToReviewCourse(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_editAssignees_to_reviewCourse

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // These five keys match the keys that FragmentEditCoursesArgs.fromBundle reads. Renaming a
        // key on one side only would drop that argument on the other side.
        result.putParcelableArray("assign_course_list",
            this.assignCourseList as Array<out Parcelable>?)
        result.putParcelableArray("assign_user_teammember_list",
            this.assignUserTeammemberList as Array<out Parcelable>?)
        result.putParcelableArray("assign_user_member_list",
            this.assignUserMemberList as Array<out Parcelable>?)
        result.putParcelableArray("assign_supervisor_member_list",
            this.assignSupervisorMemberList as Array<out Parcelable>?)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete as Array<out Parcelable>?)
        return result
      }
  }

  companion object {
    /**
     * Every parameter defaults to null, so calling this with no arguments gives a Bundle with all
     * three keys set to null.
     */
    fun actionEditAssigneesToAssignAssigneesSearch(
      assignAssigneeList: Array<TeamMember>? = null,
      role: String? = null,
      assignAssigneeListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionEditAssigneesToAssignAssigneesSearch(assignAssigneeList, role,
        assignAssigneeListComplete)

    fun actionEditAssigneesToReviewCourse(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionEditAssigneesToReviewCourse(assignCourseList,
        assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList,
        assignUserTeammemberListComplete)
  }
}
