/*
 * Holds the typed arguments for the edit-courses screen and converts them to and from a Bundle.
 * toBundle writes each array under its own key. fromBundle reads the arrays back, casts every
 * element to its declared type, and rebuilds typed arrays. The course list is required, while the
 * other four lists fall back to null when their key is absent or holds null.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import kotlin.jvm.JvmStatic

data class FragmentEditCoursesArgs(
  val assignCourseList: Array<PublishedCourse>,
  val assignUserTeammemberList: Array<TeamMember>? = null,
  val assignUserMemberList: Array<User>? = null,
  val assignSupervisorMemberList: Array<User>? = null,
  val assignUserTeammemberListComplete: Array<TeamMember>? = null
) : NavArgs {
  /**
   * The casts assume that PublishedCourse, TeamMember and User are all Parcelable at runtime.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("assign_course_list", this.assignCourseList as Array<out
        Parcelable>)
    result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList as
        Array<out Parcelable>?)
    result.putParcelableArray("assign_user_member_list", this.assignUserMemberList as Array<out
        Parcelable>?)
    result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList as
        Array<out Parcelable>?)
    result.putParcelableArray("assign_user_teammember_list_complete",
        this.assignUserTeammemberListComplete as Array<out Parcelable>?)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentEditCoursesArgs {
      // The class loader is set before any reads so the Bundle can unmarshal the app's own
      // Parcelable classes.
      bundle.classLoader = FragmentEditCoursesArgs::class.java.classLoader
      val __assignCourseList : Array<PublishedCourse>?
      if (bundle.containsKey("assign_course_list")) {
        // getParcelableArray returns Array<Parcelable>, so each element is cast and collected into
        // a new typed array. An element of the wrong type throws ClassCastException.
        __assignCourseList =
            bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse
                }?.toTypedArray()
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      // If the key is present but holds null, this check rejects it, even though the earlier
      // branch accepted the key.
      if (__assignCourseList == null) {
        throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
      }

      val __assignUserTeammemberList : Array<TeamMember>?
      if (bundle.containsKey("assign_user_teammember_list")) {
        // An absent key and a stored null both give null here, so a null list survives a round
        // trip through toBundle.
        __assignUserTeammemberList =
            bundle.getParcelableArray("assign_user_teammember_list")?.map { it as TeamMember
                }?.toTypedArray()
      } else {
        __assignUserTeammemberList = null
      }

      val __assignUserMemberList : Array<User>?
      if (bundle.containsKey("assign_user_member_list")) {
        __assignUserMemberList =
            bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
      } else {
        __assignUserMemberList = null
      }

      val __assignSupervisorMemberList : Array<User>?
      if (bundle.containsKey("assign_supervisor_member_list")) {
        __assignSupervisorMemberList =
            bundle.getParcelableArray("assign_supervisor_member_list")?.map { it as User
                }?.toTypedArray()
      } else {
        __assignSupervisorMemberList = null
      }

      val __assignUserTeammemberListComplete : Array<TeamMember>?
      if (bundle.containsKey("assign_user_teammember_list_complete")) {
        __assignUserTeammemberListComplete =
            bundle.getParcelableArray("assign_user_teammember_list_complete")?.map { it as TeamMember
                }?.toTypedArray()
      } else {
        __assignUserTeammemberListComplete = null
      }

      // For example, a Bundle that holds only assign_course_list with two courses yields a
      // two-course list and four null lists.
      return FragmentEditCoursesArgs(__assignCourseList, __assignUserTeammemberList,
          __assignUserMemberList, __assignSupervisorMemberList,
          __assignUserTeammemberListComplete)
    }
  }
}
