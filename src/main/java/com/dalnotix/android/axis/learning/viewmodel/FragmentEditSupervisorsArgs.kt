/*
 * Carries the arguments for the edit-supervisors screen through navigation as a Bundle: toBundle
 * writes the five arrays under fixed string keys, and fromBundle reads those same keys back into a
 * new instance. The course array is required. The four user and team-member arrays are optional
 * and come back as null when their key is absent or holds null. The key strings in both methods
 * must stay identical, or values are silently lost.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import kotlin.jvm.JvmStatic

data class FragmentEditSupervisorsArgs(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
) : NavArgs {
    /**
     * Every key is written even when its value is null, so a round trip through fromBundle gives
     * null for those fields instead of reaching the missing-key branch.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete", this.assignUserTeammemberListComplete)
        return result
    }

    @SuppressWarnings("unchecked")
    companion object {
        @JvmStatic

        fun fromBundle(bundle: Bundle): FragmentEditSupervisorsArgs {
            // This is set before any read so that the Parcelable elements of the app's own classes
            // can be unmarshalled when the bundle came from a parcel.
            bundle.classLoader = FragmentEditSupervisorsArgs::class.java.classLoader
            val _assignCourseList : Array<PublishedCourse>?
            if (bundle.containsKey("assign_course_list")) {
                // The stored array is typed as Parcelable, so each element is cast. An element of
                // another type throws ClassCastException, and an empty array gives an empty,
                // non-null result.
                _assignCourseList = bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
                // A key that is present but holds null is rejected just like an absent key, so
                // every instance is built with a non-null course array.
                if (_assignCourseList == null) {
                    throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
                }
                } else {
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }
            val _assignUserTeammemberList : Array<TeamMember>?
            if (bundle.containsKey("assign_user_teammember_list")) {
                // For optional arrays, an absent key and a stored null both give null, so the
                // result cannot tell the two cases apart.
                _assignUserTeammemberList = bundle.getParcelableArray("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
            } else {
                _assignUserTeammemberList = null
            }
            val _assignUserMemberList : Array<User>?
            if (bundle.containsKey("assign_user_member_list")) {
                _assignUserMemberList = bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
            } else {
                _assignUserMemberList = null
            }
            val _assignSupervisorMemberList : Array<User>?
            if (bundle.containsKey("assign_supervisor_member_list")) {
                _assignSupervisorMemberList = bundle.getParcelableArray("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
            } else {
                _assignSupervisorMemberList = null
            }
            val _assignUserTeammemberListComplete : Array<TeamMember>?
            if (bundle.containsKey("assign_user_teammember_list_complete")) {
                _assignUserTeammemberListComplete = bundle.getParcelableArray("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
            } else {
                _assignUserTeammemberListComplete = null
            }
            return FragmentEditSupervisorsArgs(_assignCourseList, _assignUserTeammemberList, _assignUserMemberList, _assignSupervisorMemberList, _assignUserTeammemberListComplete)
        }
    }
}
