/*
 * Carries the arrays that a course-review screen receives through Android navigation, converting
 * them to a Bundle and back. toBundle writes each array under a fixed string key, and fromBundle
 * reads the same keys, so both methods must change together whenever a key is renamed or added.
 * The course array is required. The other four arrays may be absent or null and come back as null.
 * Elements are cast back to their declared types as they are copied out of the untyped parcelable
 * arrays.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * [NavArgs] to pass objects as parcelable
 *
 */
data class FragmentReviewCourseArgs(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
) : NavArgs {

    /**
     * Null optional arrays are still stored under their keys, so fromBundle finds the key, reads a
     * null value and returns null, just as it does for a missing key.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.putParcelableArray(
            "assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete
        )
        return result
    }


    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentReviewCourseArgs {
            // The bundle needs a class loader that can find the app's parcelable element classes
            // before any array is read back.
            bundle.classLoader = FragmentReviewCourseArgs::class.java.classLoader
            val __coursePath: Array<PublishedCourse?>?
            if (bundle.containsKey("assign_course_list")) {
                val coursePath = bundle.getParcelableArray("assign_course_list")
                __coursePath = if (coursePath != null) {
                    // Copies into a typed array, casting each element. A null element or one of
                    // another type makes the cast throw.
                    Array<PublishedCourse?>(coursePath.size) {
                        coursePath[it] as PublishedCourse
                    }
                } else null
                if (__coursePath == null) {
                    throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key and a null value are both rejected, and only the message tells
                // them apart.
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }

            // Whether the key is absent or holds null, the result is null. Example: toBundle with
            // a null team-member list gives null here.
            val __teamMemberList: Array<TeamMember?>? =
                if (bundle.containsKey("assign_user_teammember_list")) {
                    bundle.getParcelableArray("assign_user_teammember_list")
                        ?.let {
                            Array(it.size) { index -> it[index] as TeamMember }
                        }
                } else null

            val __memberList: Array<User?>? =
                if (bundle.containsKey("assign_user_member_list")) {
                    bundle.getParcelableArray("assign_user_member_list")?.let {
                        Array(it.size) {
                                index -> it[index] as User
                        }
                    }
                } else null

            val __supervisorList: Array<User?>? =
                if (bundle.containsKey("assign_supervisor_member_list")) {
                    bundle.getParcelableArray("assign_supervisor_member_list")?.let {
                        Array(it.size) {
                                index -> it[index] as User
                        }
                    }
                } else null

            // This key differs from the team-member key above only by its suffix, so the two lists
            // must not be swapped.
            val __teamMembers_Complete: Array<TeamMember?>? =
                if (bundle.containsKey("assign_user_teammember_list_complete")) {
                    bundle.getParcelableArray("assign_user_teammember_list_complete")?.let {
                        Array(it.size) { index -> it[index] as TeamMember }
                    }
                } else null

            // Every element was already cast one by one, so these array casts only drop the
            // element nullability.
            return FragmentReviewCourseArgs(
                assignCourseList = __coursePath as Array<PublishedCourse>,
                assignUserTeammemberList = __teamMemberList as Array<TeamMember>?,
                assignUserMemberList = __memberList as Array<User>?,
                assignSupervisorMemberList = __supervisorList as Array<User>?,
                assignUserTeammemberListComplete = __teamMembers_Complete as Array<TeamMember>?
            )
        }

    }
}
