/*
 * Holds the single required argument of the manage-team sheet and converts it to and from a Bundle
 * under the key "currentTeamMember". toBundle picks putParcelable or putSerializable by checking,
 * via reflection, which interface DraftTeamMember implements. fromBundle reads the key back and
 * fails with an exception on a missing key, a null value, or a type that implements neither
 * interface.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import java.io.Serializable

data class ManageTeamActionFragmentArgs(
    val currentTeamMember: DraftTeamMember
) : NavArgs {
    /**
     * Parcelable is tested first, so a type implementing both interfaces is stored as a
     * Parcelable; implementing neither throws UnsupportedOperationException before anything is
     * returned.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
            result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
            result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
            throw UnsupportedOperationException(DraftTeamMember::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun fromBundle(bundle: Bundle): ManageTeamActionFragmentArgs {
            // Gives the bundle this class's loader so it can rebuild app classes such as
            // DraftTeamMember when it unpacks its contents.
            bundle.classLoader = ManageTeamActionFragmentArgs::class.java.classLoader
            if (bundle.containsKey("currentTeamMember")) {
                val currentTeamMember: DraftTeamMember?
                if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
                    Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
                    // bundle.get returns whatever is stored under the key; a non-null value of
                    // another type makes this cast throw ClassCastException.
                    currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
                } else {
                    throw UnsupportedOperationException("${DraftTeamMember::class.java.name} must" +
                            " implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected here, separately from the
                // missing-key case below.
                if (currentTeamMember == null) {
                    throw IllegalArgumentException(
                        "Argument \"currentTeamMember\" is marked as non-null but was passed a null value."
                    )
                }
                return ManageTeamActionFragmentArgs(currentTeamMember)
            } else {
                throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and" +
                        " does not have an android:defaultValue")
            }
        }
    }
}
