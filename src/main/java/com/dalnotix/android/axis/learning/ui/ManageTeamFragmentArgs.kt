/*
 * Holds the two required arguments of the manage-team screen and converts them to and from a
 * Bundle under the keys "currentTeam" and "manageTeamStatus". toBundle checks at runtime, by
 * reflection, whether each argument type is Parcelable or Serializable and stores it that way.
 * fromBundle reads each value back untyped and casts it, rejecting missing or null entries.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import java.io.Serializable

data class ManageTeamFragmentArgs(
    val currentTeam: DraftTeam,
    val manageTeamStatus: ManageTeamStatus,
) : NavArgs {
    /**
     * The compiler cannot see that DraftTeam or ManageTeamStatus implements Parcelable, so the
     * cast warning is suppressed. The reflective check before each cast decides the branch.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(DraftTeam::class.java)) {
            result.putParcelable("currentTeam", this.currentTeam as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeam::class.java)) {
            result.putSerializable("currentTeam", this.currentTeam as Serializable)
        } else {
            // A type that implements neither interface cannot be put into a Bundle, so the
            // conversion fails at runtime rather than silently dropping the argument.
            throw UnsupportedOperationException(DraftTeam::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
            result.putParcelable("manageTeamStatus", this.manageTeamStatus as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
            result.putSerializable("manageTeamStatus", this.manageTeamStatus as Serializable)
        } else {
            throw UnsupportedOperationException(ManageTeamStatus::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ManageTeamFragmentArgs {
            // The class loader is set so that the app's own Parcelable classes can be unmarshalled
            // when the bundle is read.
            bundle.classLoader = ManageTeamFragmentArgs::class.java.classLoader
            val __currentTeam : DraftTeam?
            if (bundle.containsKey("currentTeam")) {
                if (Parcelable::class.java.isAssignableFrom(DraftTeam::class.java) ||
                        Serializable::class.java.isAssignableFrom(DraftTeam::class.java)) {
                    // get returns whatever was stored under the key. A value of another type fails
                    // this cast with a ClassCastException.
                    __currentTeam = bundle.get("currentTeam") as DraftTeam?
                } else {
                    throw UnsupportedOperationException(DraftTeam::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // An explicitly stored null gives a different error message from a missing key.
                if (__currentTeam == null) {
                    throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
            }
            val __manageTeamStatus : ManageTeamStatus?
            if (bundle.containsKey("manageTeamStatus")) {
                if (Parcelable::class.java.isAssignableFrom(ManageTeamStatus::class.java) ||
                        Serializable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
                    __manageTeamStatus = bundle.get("manageTeamStatus") as ManageTeamStatus?
                } else {
                    throw UnsupportedOperationException(ManageTeamStatus::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__manageTeamStatus == null) {
                    throw IllegalArgumentException("Argument \"manageTeamStatus\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"manageTeamStatus\" is missing and does not have an android:defaultValue")
            }
            // Both locals have been checked for null above, so they are smart-cast to non-null
            // types here.
            return ManageTeamFragmentArgs(__currentTeam, __manageTeamStatus)
        }
    }
}
