/*
 * Builds the navigation requests that lead from the course-editing screen to two destinations.
 * Each nested data class pairs a fixed action id with the arrays it packs into a Bundle. The
 * companion functions create these classes but return them typed as NavDirections, so a caller
 * works only with getActionId and getArguments.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class FragmentEditCoursesDirections {
    data class ActionEditCoursesToAssignCourseSearch(val selectedCourseList:Array<PublishedCourse>, val assignCourseListComplete:Array<PublishedCourse>): NavDirections
	{
        override fun getActionId(): Int
		{
            return R.id.action_editCourses_to_assignCourseSearch
        }
        // Each call builds a new Bundle and stores both arrays as Parcelable arrays under fixed
        // string keys, so whatever reads them must use the same strings.
        override fun getArguments(): Bundle
		{
            val result = Bundle()
            result.putParcelableArray("selected_course_list", this.selectedCourseList)
            result.putParcelableArray("assign_course_list_complete", this.assignCourseListComplete)
            return result
        }
    }

    /**
     * Only the course list is required, and the four member arrays default to null.
     */
    data class ActionEditCoursesToReviewCourse(val assignCourseList:Array<PublishedCourse>, val assignUserTeammemberList:Array<TeamMember>? = null, val assignUserMemberList:Array<User>? = null, val assignSupervisorMemberList:Array<User>? = null, val assignUserTeammemberListComplete:Array<TeamMember>? = null): NavDirections
	{
        override fun getActionId(): Int
		{
            return R.id.action_editCourses_to_reviewCourse
        }
        // Null member arrays are still written, so all five keys are present in the Bundle, with
        // some of them holding null.
        override fun getArguments(): Bundle
		{
            val result = Bundle()
            result.putParcelableArray("assign_course_list", this.assignCourseList)
            result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
            result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
            result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
            result.putParcelableArray("assign_user_teammember_list_complete", this.assignUserTeammemberListComplete)
            return result
        }
    }

    companion object
	{
        fun actionEditCoursesToAssignCourseSearch(selectedCourseList:Array<PublishedCourse>, assignCourseListComplete:Array<PublishedCourse>): NavDirections = ActionEditCoursesToAssignCourseSearch(selectedCourseList, assignCourseListComplete)
        // The defaults match the constructor's, so callers can name only the arrays they have. For
        // example, actionEditCoursesToReviewCourse(courses) yields a Bundle whose four member keys
        // hold null.
        fun actionEditCoursesToReviewCourse(assignCourseList:Array<PublishedCourse>, assignUserTeammemberList:Array<TeamMember>? = null, assignUserMemberList:Array<User>? = null, assignSupervisorMemberList:Array<User>? = null, assignUserTeammemberListComplete:Array<TeamMember>? = null): NavDirections = ActionEditCoursesToReviewCourse(assignCourseList, assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)
    }
}
