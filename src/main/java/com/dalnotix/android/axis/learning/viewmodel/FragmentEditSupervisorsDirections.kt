/*
 * Describes the two navigation actions that leave the edit-supervisors screen, each as a
 * NavDirections value pairing an action id with a Bundle of arguments. The companion factories
 * only build these values. The navigation controller calls getActionId and getArguments when the
 * action is followed. The review-course action writes exactly the keys that
 * FragmentEditSupervisorsArgs.fromBundle reads, so there its course array is required and the
 * other arrays are optional.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class FragmentEditSupervisorsDirections {
    data class ActionEditSupervisorsToAssignAssigneesSearch(
        val assignAssigneeList: Array<TeamMember>? = null,
        val role: String? = null,
        val assignAssigneeListComplete: Array<TeamMember>? = null
    ) : NavDirections {
        /**
         * The id comes from the app's navigation resources, and the controller uses it to find the
         * destination.
         */
        override fun getActionId(): Int = R.id.action_editSupervisors_to_assignAssigneesSearch

        /**
         * All three keys are always written, with null stored for omitted values. The role goes in
         * as a plain string, not a Parcelable array.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putParcelableArray("assign_assignee_list", this.assignAssigneeList)
            result.putString("role", this.role)
            result.putParcelableArray("assign_assignee_list_complete",
                this.assignAssigneeListComplete)
            return result
        }
    }

    data class ActionEditSupervisorsToReviewCourse(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserTeammemberList: Array<TeamMember>? = null,
        val assignUserMemberList: Array<User>? = null,
        val assignSupervisorMemberList: Array<User>? = null,
        val assignUserTeammemberListComplete: Array<TeamMember>? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_editSupervisors_to_reviewCourse

        override fun getArguments(): Bundle {
            val result = Bundle()
            // These key strings mirror FragmentEditSupervisorsArgs. If one is renamed here and not
            // there, the reading side loses that value, and for the course list fromBundle throws
            // IllegalArgumentException.
            result.putParcelableArray("assign_course_list", this.assignCourseList)
            result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
            result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
            result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
            result.putParcelableArray("assign_user_teammember_list_complete", this.assignUserTeammemberListComplete)
            return result
        }
    }

    companion object {
        /**
         * Returns the wider NavDirections type, so callers can pass the result straight to
         * navigation without naming the action class. Every argument may be omitted.
         */
        fun actionEditSupervisorsToAssignAssigneesSearch(
            assignAssigneeList: Array<TeamMember>? = null,
            role: String? = null,
            assignAssigneeListComplete: Array<TeamMember>? = null
        ): NavDirections = ActionEditSupervisorsToAssignAssigneesSearch(assignAssigneeList,
            role, assignAssigneeListComplete)

        fun actionEditSupervisorsToReviewCourse(
            assignCourseList: Array<PublishedCourse>,
            assignUserTeammemberList: Array<TeamMember>? = null,
            assignUserMemberList: Array<User>? = null,
            assignSupervisorMemberList: Array<User>? = null,
            assignUserTeammemberListComplete: Array<TeamMember>? = null
        ): NavDirections = ActionEditSupervisorsToReviewCourse(assignCourseList,
            assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList,
            assignUserTeammemberListComplete)
    }
}
