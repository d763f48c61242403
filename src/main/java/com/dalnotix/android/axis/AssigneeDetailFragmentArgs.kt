/*
 * Passes one required TeamCourseAssignee navigation argument between screens by writing it into a
 * Bundle and reading it back. toBundle stores it under the "teamCourseAssignee" key as either a
 * Parcelable or a Serializable, depending on which interface the type implements. fromBundle
 * reverses this and throws if the key is absent or holds null.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import java.io.Serializable

data class AssigneeDetailFragmentArgs(
        val teamCourseAssignee: TeamCourseAssignee
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as a
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
      result.putParcelable("teamCourseAssignee", this.teamCourseAssignee as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
      result.putSerializable("teamCourseAssignee", this.teamCourseAssignee as Serializable)
    } else {
      throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AssigneeDetailFragmentArgs {
      // Uses this class's loader, so the stored object's class can be found when the bundle
      // unpacks it.
      bundle.classLoader = AssigneeDetailFragmentArgs::class.java.classLoader
      val __teamCourseAssignee : TeamCourseAssignee?
      if (bundle.containsKey("teamCourseAssignee")) {
        if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java) ||
            Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
          // The untyped get reads the value back whichever way toBundle stored it.
          __teamCourseAssignee = bundle.get("teamCourseAssignee") as TeamCourseAssignee?
        } else {
          throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected, because the property cannot be null.
        if (__teamCourseAssignee == null) {
          throw IllegalArgumentException("Argument \"teamCourseAssignee\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamCourseAssignee\" is missing and does not have an android:defaultValue")
      }
      return AssigneeDetailFragmentArgs(__teamCourseAssignee)
    }
  }
}
