/*
 * Carries UpdateActivityFragment's single required notificationType argument to and from a Bundle.
 * toBundle chooses Parcelable or Serializable storage from the NotificationType class, and
 * fromBundle reverses it, rejecting a missing key, a null value or a type that is neither.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.alerts.NotificationType
import java.io.Serializable

data class UpdateActivityFragmentArgs(
    val notificationType: NotificationType
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check is on the class, not the value, so every call takes the same branch;
        // Parcelable is tried first.
        if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java)) {
            result.putParcelable("notificationType", this.notificationType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
            result.putSerializable("notificationType", this.notificationType as Serializable)
        } else {
            throw UnsupportedOperationException(NotificationType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UpdateActivityFragmentArgs {
            // Setting the class loader lets the Bundle find this app's classes when it unparcels
            // the stored value.
            bundle.setClassLoader(UpdateActivityFragmentArgs::class.java.classLoader)
            val __notificationType : NotificationType?
            if (bundle.containsKey("notificationType")) {
                if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java) ||
                        Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
                    // bundle.get returns whichever form was stored, so one cast covers both
                    // branches of toBundle.
                    __notificationType = bundle.get("notificationType") as NotificationType?
                } else {
                    throw UnsupportedOperationException(NotificationType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key that holds null still fails, because the argument is declared
                // non-null.
                if(__notificationType == null) {
                    throw IllegalArgumentException("Argument \"notificationType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"notificationType\" is missing and does not have an android:defaultValue")
            }
            return UpdateActivityFragmentArgs(__notificationType)
        }
    }
}
