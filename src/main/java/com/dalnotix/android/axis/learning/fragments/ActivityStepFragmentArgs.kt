/*
 * Moves one required CourseAssignmentStep into and out of a Bundle under the key "activityStep".
 * toBundle writes it as a Parcelable or a Serializable, and fromBundle reads that same key back,
 * so the two methods must keep the key in step.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class ActivityStepFragmentArgs(
  val activityStep: CourseAssignmentStep
) : NavArgs {
  fun toBundle(): Bundle {
    val __result = Bundle()
    // The check tests the class, not the instance, so every call takes the same branch. If the
    // type implements both interfaces, Parcelable wins.
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putParcelable("activityStep", this.activityStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putSerializable("activityStep", this.activityStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ActivityStepFragmentArgs {
      // Setting the class loader lets the Bundle create the app's own classes when it unpacks the
      // stored step.
      bundle.classLoader = ActivityStepFragmentArgs::class.java.classLoader
      val __activityStep : CourseAssignmentStep?
      if (bundle.containsKey("activityStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __activityStep = bundle.get("activityStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null fails here, and an absent key fails in the else
        // branch below. Both cases throw IllegalArgumentException, so a null step is never
        // returned.
        if (__activityStep == null) {
          throw IllegalArgumentException("Argument \"activityStep\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"activityStep\" is missing and does not have an android:defaultValue")
      }
      return ActivityStepFragmentArgs(__activityStep)
    }
  }
}
