/*
 * Describes the navigation actions that leave the course detail screen. Each nested data class
 * pairs a fixed action id with a Bundle that holds one CourseAssignmentStep under its own key. The
 * companion factories wrap a step in the matching class and return it as NavDirections for a
 * NavController to follow. The sign-off action carries no argument, so it needs only its id. Each
 * key must match what the destination reads; "activityStep" is the key
 * ActivityStepFragmentArgs.fromBundle expects.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

class CourseDetailFragmentDirections {
  /**
   * As a data class, two instances holding equal steps compare equal and share a hash code.
   */
  data class CourseDetailToActivityStep(
    val activityStep: CourseAssignmentStep
  ) : NavDirections {
    /**
     * Builds a new Bundle on each call. When the step type implements both interfaces, the
     * Parcelable branch is used.
     */
    override fun getArguments(): Bundle {
      val __result = Bundle()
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

    override fun getActionId(): Int = R.id.course_detail_to_activity_step
  }

  data class CourseDetailToInkdocStep(
    val inkDocStep: CourseAssignmentStep
  ) : NavDirections {
    /**
     * Has the same shape as the activity action but stores the step under "inkDocStep", so the
     * receiving side must read that key and not "activityStep".
     */
    override fun getArguments(): Bundle {
      val __result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        __result.putParcelable("inkDocStep", this.inkDocStep as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        __result.putSerializable("inkDocStep", this.inkDocStep as Serializable)
      } else {
        throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return __result
    }

    override fun getActionId(): Int = R.id.course_detail_to_inkdoc_step
  }

  data class CourseDetailToScormStep(
    val scormStep: CourseAssignmentStep
  ) : NavDirections {
    /**
     * Stores the step under the key "scormStep". No null check is needed because the property type
     * is non-null.
     */
    override fun getArguments(): Bundle {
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

    override fun getActionId(): Int = R.id.course_detail_to_scorm_step
  }

  data class CourseDetailToUrlStep(
    val linkStep: CourseAssignmentStep
  ) : NavDirections {
    /**
     * The key "linkStep" goes with the url-step action id, so the key name and the action name
     * differ.
     */
    override fun getArguments(): Bundle {
      val __result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        __result.putParcelable("linkStep", this.linkStep as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        __result.putSerializable("linkStep", this.linkStep as Serializable)
      } else {
        throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return __result
    }

    override fun getActionId(): Int = R.id.course_detail_to_url_step
  }

  /**
   * Callers use these factories, and each one returns only the NavDirections interface, which
   * hides the nested class behind it.
   */
  companion object {
    fun courseDetailToActivityStep(activityStep: CourseAssignmentStep): NavDirections =
	CourseDetailToActivityStep(activityStep)

    /**
     * Following this action passes an empty argument Bundle.
     */
    fun courseDetailToCourseSignOff(): NavDirections =
	ActionOnlyNavDirections(R.id.course_detail_to_course_signOff)

    fun courseDetailToInkdocStep(inkDocStep: CourseAssignmentStep): NavDirections =
	CourseDetailToInkdocStep(inkDocStep)

    fun courseDetailToScormStep(scormStep: CourseAssignmentStep): NavDirections =
	CourseDetailToScormStep(scormStep)

    fun courseDetailToUrlStep(linkStep: CourseAssignmentStep): NavDirections =
	CourseDetailToUrlStep(linkStep)
  }
}
