/*
 * Builds the navigation actions that leave the add-assignees screen. Each nested data class pairs
 * a fixed action id from R.id with a Bundle built from its constructor values. The companion
 * functions create these objects and return them as NavDirections, the type a Navigation component
 * navigate call accepts. The Bundle keys are plain strings, so a destination must read its
 * arguments under exactly the same names.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * Has no fields of its own and serves only as a namespace for the nested actions and their
 * factories.
 */
class FragmentAddAssigneesDirections {
    /**
     * All three arguments may be left out, which allows opening the search screen with nothing
     * preselected.
     */
    data class ActionAddAssigneesToAssignAssigneesSearch(
        val assignAssigneeList: Array<TeamMember>? = null,
        val role: String? = null,
        val assignAssigneeListComplete: Array<TeamMember>? = null) : NavDirections {
        override fun getActionId(): Int = R.id.action_addAssignees_to_assignAssigneesSearch

        /**
         * putParcelableArray also stores a null array, so each key is present in the Bundle even
         * when its value is null.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            this.putParcelableArray("assign_assignee_list", assignAssigneeList)
            this.putString("role", role)
            this.putParcelableArray("assign_assignee_list_complete", assignAssigneeListComplete)
        }
    }

    /**
     * Both arrays are non-null here, so this action always carries a course list and a user list.
     */
    data class ActionAddAssigneesToAddSupervisors(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserMemberList: Array<User>) : NavDirections {
        override fun getActionId(): Int = R.id.action_addAssignees_to_addSupervisors

        override fun getArguments(): Bundle = Bundle().apply {
            this.putParcelableArray("assign_course_list", assignCourseList)
            this.putParcelableArray("assign_user_member_list", assignUserMemberList)
        }
    }

    /**
     * Only the course list is required; each of the four member arrays may be null and is still
     * written under its own key.
     */
    data class ActionAddAssigneesToReviewCourse(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserTeammemberList: Array<TeamMember>? = null,
        val assignUserMemberList: Array<User>? = null,
        val assignSupervisorMemberList: Array<User>? = null,
        val assignUserTeammemberListComplete: Array<TeamMember>? = null) : NavDirections {
        override fun getActionId(): Int = R.id.action_addAssignees_to_reviewCourse

        override fun getArguments(): Bundle = Bundle().apply {
            this.putParcelableArray("assign_course_list", assignCourseList)
            this.putParcelableArray("assign_user_teammember_list", assignUserTeammemberList)
            this.putParcelableArray("assign_user_member_list", assignUserMemberList)
            this.putParcelableArray("assign_supervisor_member_list", assignSupervisorMemberList)
            this.putParcelableArray("assign_user_teammember_list_complete", assignUserTeammemberListComplete)
        }
    }

    /**
     * The factories return the NavDirections interface rather than the concrete data classes, so
     * callers depend only on the action id and the arguments.
     */
    companion object {
        fun actionAddAssigneesToAssignAssigneesSearch(
            assignAssigneeList: Array<TeamMember>? = null,
            role: String? = null,
            assignAssigneeListComplete: Array<TeamMember>? = null): NavDirections =
            ActionAddAssigneesToAssignAssigneesSearch(assignAssigneeList,
                    role,
                    assignAssigneeListComplete)

        fun actionAddAssigneesToAddSupervisors(
            assignCourseList: Array<PublishedCourse>,
            assignUserMemberList: Array<User>): NavDirections =
            ActionAddAssigneesToAddSupervisors(assignCourseList, assignUserMemberList)

        /**
         * The default values let a caller pass just the courses and fill in only the member arrays
         * it actually has.
         */
        fun actionAddAssigneesToReviewCourse(
            assignCourseList: Array<PublishedCourse>,
            assignUserTeammemberList: Array<TeamMember>? = null,
            assignUserMemberList: Array<User>? = null,
            assignSupervisorMemberList: Array<User>? = null,
            assignUserTeammemberListComplete: Array<TeamMember>? = null):
            NavDirections =
            ActionAddAssigneesToReviewCourse(assignCourseList,
                    assignUserTeammemberList,
                    assignUserMemberList,
                    assignSupervisorMemberList,
                    assignUserTeammemberListComplete)
    }
}
