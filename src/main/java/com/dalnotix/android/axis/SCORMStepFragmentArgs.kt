/*
 * Converts the course step that a SCORM screen needs to and from a navigation Bundle under the key
 * "scormStep". fromBundle rejects a missing value, a null value and a step type that is neither
 * Parcelable nor Serializable. toBundle writes the step with whichever of the two interfaces the
 * type has, checking Parcelable first.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

data class SCORMStepFragmentArgs(
  val scormStep: CourseAssignmentStep
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SCORMStepFragmentArgs {
      // Set before reading so that the Bundle can rebuild a stored CourseAssignmentStep with this
      // app's classes.
      bundle.classLoader = SCORMStepFragmentArgs::class.java.classLoader
      val __scormStep : CourseAssignmentStep?
      if (bundle.containsKey("scormStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __scormStep = bundle.get("scormStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A stored null passes the cast to the nullable type, so this check is what keeps
        // scormStep non-null.
        if (__scormStep == null) {
          throw IllegalArgumentException("Argument \"scormStep\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"scormStep\" is missing and does not have an android:defaultValue")
      }
      return SCORMStepFragmentArgs(__scormStep)
    }
  }

  fun toBundle(): Bundle {
    val __result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putParcelable("scormStep", this.scormStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putSerializable("scormStep", this.scormStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }
}
