/*
 * Holds one required CourseAssignmentStep and converts it to and from a Bundle under the key
 * "inkDocStep". toBundle writes it as Parcelable or Serializable, and fromBundle reads it back.
 * fromBundle throws when the key is missing, the value is null, or the type supports neither form.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

data class InkdocStepFragmentArgs(
    val inkDocStep: CourseAssignmentStep,
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both is stored with putParcelable;
        // if it implements neither, no bundle is built and the call throws.
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putParcelable("inkDocStep", this.inkDocStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putSerializable("inkDocStep", this.inkDocStep as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): InkdocStepFragmentArgs {
            // The class loader is set before any read so that the bundle can unmarshal the stored
            // step using this app's classes.
            bundle.classLoader = InkdocStepFragmentArgs::class.java.classLoader
            val __inkDocStep : CourseAssignmentStep?
            if (bundle.containsKey("inkDocStep")) {
                if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
                    // bundle.get returns an untyped value, and the nullable cast keeps a stored
                    // null so the next check can report it separately from a missing key.
                    __inkDocStep = bundle.get("inkDocStep") as CourseAssignmentStep?
                    if (__inkDocStep == null) {
                        throw IllegalArgumentException("Argument \"inkDocStep\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // An absent key fails here because there is no default value to fall back on.
                throw IllegalArgumentException("Required argument \"inkDocStep\" is missing and does not have an android:defaultValue")
            }
            return InkdocStepFragmentArgs(__inkDocStep)
        }
    }
}
