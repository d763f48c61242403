/*
 * Carries the edit-assignees screen's arguments and converts them to and from a Bundle under the
 * same five keys that ActionAddSupervisorsToReviewCourse writes. toBundle writes every field,
 * nulls included. fromBundle reads them back and throws IllegalArgumentException if the course
 * list is absent or null. The other four fields fall back to null when their key is missing.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import kotlin.jvm.JvmStatic

/**
 * Field names, types and defaults mirror ActionAddSupervisorsToReviewCourse, so one set of values
 * can pass through either class.
 */
data class FragmentEditAssigneesArgs(
  val assignCourseList: Array<PublishedCourse>,
  val assignUserTeammemberList: Array<TeamMember>? = null,
  val assignUserMemberList: Array<User>? = null,
  val assignSupervisorMemberList: Array<User>? = null,
  val assignUserTeammemberListComplete: Array<TeamMember>? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("assign_course_list", this.assignCourseList)
    result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList as
            Array<TeamMember>?)
    result.putParcelableArray("assign_user_member_list", this.assignUserMemberList as Array<User>?)
    result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList as
            Array<User>?)
    result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete as Array<TeamMember>?)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentEditAssigneesArgs {
      // The class loader is set before any read so that PublishedCourse, TeamMember and User
      // parcelables are unmarshalled with the app's classes.
      bundle.classLoader = FragmentEditAssigneesArgs::class.java.classLoader
      val __assignCourseList : Array<PublishedCourse>?
      if (bundle.containsKey("assign_course_list")) {
        // getParcelableArray returns Array<Parcelable>, so each element is cast and copied into a
        // new typed array; an element of another type throws ClassCastException.
        @Suppress("UNCHECKED_CAST")
__assignCourseList =
            bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse
                }?.toTypedArray()
        // If the key is present but stored as null, the read also fails, because the field is
        // non-null.
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        // If the key is missing, the read fails, because this argument has no default to fall back
        // on.
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignUserTeammemberList : Array<TeamMember>?
      if (bundle.containsKey("assign_user_teammember_list")) {
        @Suppress("UNCHECKED_CAST")
__assignUserTeammemberList =
            bundle.getParcelableArray("assign_user_teammember_list")?.map { it as TeamMember
                }?.toTypedArray()
      } else {
        __assignUserTeammemberList = null
      }
      val __assignUserMemberList : Array<User>?
      if (bundle.containsKey("assign_user_member_list")) {
        @Suppress("UNCHECKED_CAST")
__assignUserMemberList =
            bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
      } else {
        __assignUserMemberList = null
      }
      val __assignSupervisorMemberList : Array<User>?
      if (bundle.containsKey("assign_supervisor_member_list")) {
        @Suppress("UNCHECKED_CAST")
__assignSupervisorMemberList =
            bundle.getParcelableArray("assign_supervisor_member_list")?.map { it as User
                }?.toTypedArray()
      } else {
        __assignSupervisorMemberList = null
      }
      val __assignUserTeammemberListComplete : Array<TeamMember>?
      if (bundle.containsKey("assign_user_teammember_list_complete")) {
        @Suppress("UNCHECKED_CAST")
__assignUserTeammemberListComplete =
            bundle.getParcelableArray("assign_user_teammember_list_complete")?.map { it as
                TeamMember }?.toTypedArray()
      } else {
        __assignUserTeammemberListComplete = null
      }
      // The arguments are passed in constructor order, which also matches the keys read above.
      return FragmentEditAssigneesArgs(__assignCourseList, __assignUserTeammemberList,
          __assignUserMemberList, __assignSupervisorMemberList,
          __assignUserTeammemberListComplete)
    }
  }
}
