/*
 * Navigation arguments for adding assignees, converting an optional Team and a required
 * PublishedCourse array to and from a Bundle under the keys "team" and "assign_course_list".
 * toBundle stores the team as Parcelable or Serializable, depending on which interface the Team
 * class implements. fromBundle reads the values back with casts and throws
 * IllegalArgumentException when the course list key is absent or holds null.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team

import java.io.Serializable

data class FragmentAddAssigneesArgs(
  val team: Team? = null,
  val assignCourseList: Array<PublishedCourse>
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check looks at the Team class, not the instance, so every call takes the same branch; a
    // null team is still written under the key.
    if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
      result.putParcelable("team", this.team as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
      result.putSerializable("team", this.team as Serializable?)
    }
    result.putParcelableArray("assign_course_list", this.assignCourseList)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentAddAssigneesArgs {
      // Setting the class loader lets parcelled values be read back as this app's classes.
      bundle.classLoader = FragmentAddAssigneesArgs::class.java.classLoader
      val __team : Team?
      if (bundle.containsKey("team")) {
        if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
            Serializable::class.java.isAssignableFrom(Team::class.java)) {
          __team = bundle.get("team") as Team?
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __team = null
      }
      if (!bundle.containsKey("assign_course_list")) {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignCourseList : Array<PublishedCourse>?
      if (bundle.getParcelableArray("assign_course_list") != null) {
        // Each element is cast separately because getParcelableArray returns Parcelable elements;
        // an element of another type throws ClassCastException.
        __assignCourseList = bundle.getParcelableArray("assign_course_list")?.map{ it as PublishedCourse}?.toTypedArray()
      } else {
        __assignCourseList = null
      }
      if (__assignCourseList == null) {
        throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
      }
      return FragmentAddAssigneesArgs(__team, __assignCourseList)
    }
  }
}
