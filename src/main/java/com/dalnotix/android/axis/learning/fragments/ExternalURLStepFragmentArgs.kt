/*
 * Carries the single required navigation argument, the course step, to and from a Bundle under the
 * key "linkStep". The type of CourseAssignmentStep decides how it is stored. toBundle writes it as
 * Parcelable if possible, else Serializable, else it fails. fromBundle checks presence, type
 * support and non-null before building the args.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

data class ExternalURLStepFragmentArgs(
        val linkStep: CourseAssignmentStep
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that is both Parcelable and Serializable is
        // always stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putParcelable("linkStep", this.linkStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putSerializable("linkStep", this.linkStep as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignmentStep::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }


        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExternalURLStepFragmentArgs {
            // Sets the app's class loader so that the custom step class can be unmarshalled from
            // the bundle.
            bundle.classLoader = ExternalURLStepFragmentArgs::class.java.classLoader
            val __linkStep : CourseAssignmentStep?
            if (bundle.containsKey("linkStep")) {
                if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) || Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
                    // The untyped get works for both storage forms, and the cast restores the step
                    // type.
                    __linkStep = bundle.get("linkStep") as CourseAssignmentStep?
                } else {
                    throw UnsupportedOperationException(CourseAssignmentStep::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, because the argument is
                // non-nullable.
                if (__linkStep == null) {
                    throw IllegalArgumentException("Argument \"linkStep\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key is an error, since this argument has no default value.
                throw IllegalArgumentException("Required argument \"linkStep\" is missing and does not have an android:defaultValue")
            }
            return ExternalURLStepFragmentArgs(__linkStep)
        }
    }
}
