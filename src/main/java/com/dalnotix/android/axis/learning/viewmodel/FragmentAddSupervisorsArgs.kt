/*
 * Carries the two required parcelable arrays into the supervisors screen, writing them to a Bundle
 * under fixed keys and reading them back. fromBundle throws IllegalArgumentException when either
 * key is missing or holds null, so a parsed instance holds both arrays.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.s9object.User

data class FragmentAddSupervisorsArgs(
  val assignCourseList: Array<PublishedCourse?>,
  val assignUserMemberList: Array<User?>,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // These keys must match the ones read in fromBundle.
    result.putParcelableArray("assign_course_list", this.assignCourseList)
    result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentAddSupervisorsArgs {
      // Sets the class loader so the Bundle can unparcel the PublishedCourse and User types.
      bundle.setClassLoader(FragmentAddSupervisorsArgs::class.java.classLoader)
      val __assignCourseList : Array<PublishedCourse?>?
      if (bundle.containsKey("assign_course_list")) {
        @Suppress("UNCHECKED_CAST")
        __assignCourseList = bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignUserMemberList : Array<User?>?
      if (bundle.containsKey("assign_user_member_list")) {
        @Suppress("UNCHECKED_CAST")
        __assignUserMemberList = bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
        if (__assignUserMemberList == null) {
          throw IllegalArgumentException("Argument \"assign_user_member_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_user_member_list\" is missing and does not have an android:defaultValue")
      }
      return FragmentAddSupervisorsArgs(__assignCourseList, __assignUserMemberList)
    }
  }
}
