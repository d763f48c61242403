/*
 * Holds the two required arguments of the SwitchRoleFragment destination and converts them to and
 * from a Bundle under the keys "currentTeamMember" and "manageRoleStatus". toBundle picks
 * putParcelable or putSerializable for each type by a reflection check, and fromBundle reads each
 * value back with get and a cast. Both directions throw UnsupportedOperationException when a type
 * is neither Parcelable nor Serializable. fromBundle also throws IllegalArgumentException when a
 * key is missing or its value is null. The navArgs delegate in SwitchRoleFragment builds its
 * instance from the fragment's arguments through fromBundle.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

/**
 * Both properties are non-null and have no defaults, so both keys must be present in any bundle
 * read back.
 */
data class SwitchRoleFragmentArgs(
    val currentTeamMember: DraftTeamMember,
    val manageRoleStatus: ManageRoleStatus
) : NavArgs {
    /**
     * Silences the compiler's never-succeeds warning on the casts below; the isAssignableFrom
     * checks decide at runtime which cast runs.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
            result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
            result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
            throw UnsupportedOperationException(DraftTeamMember::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // If ManageRoleStatus is an enum, it is Serializable and takes the putSerializable branch.
        if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
            result.putParcelable("manageRoleStatus", this.manageRoleStatus as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
            result.putSerializable("manageRoleStatus", this.manageRoleStatus as Serializable)
        } else {
            throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SwitchRoleFragmentArgs {
            // Set before any get so that unparcelling can load this app's classes.
            bundle.setClassLoader(SwitchRoleFragmentArgs::class.java.classLoader)
            val __currentTeamMember : DraftTeamMember?
            if (bundle.containsKey("currentTeamMember")) {
                // Same type test as toBundle; either interface allows a plain get followed by a
                // cast.
                if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
                        Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
                    // Casting to a nullable type lets null through; the check below turns it into
                    // IllegalArgumentException.
                    __currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
                    if (__currentTeamMember == null) {
                        throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(DraftTeamMember::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key and a null value are reported separately, though both throw
                // IllegalArgumentException.
                throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
            }
            val __manageRoleStatus : ManageRoleStatus?
            if (bundle.containsKey("manageRoleStatus")) {
                if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java) ||
                        Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
                    __manageRoleStatus = bundle.get("manageRoleStatus") as ManageRoleStatus?
                    if (__manageRoleStatus == null) {
                        throw IllegalArgumentException("Argument \"manageRoleStatus\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"manageRoleStatus\" is missing and does not have an android:defaultValue")
            }
            // Reached only when both values passed every check, so the constructor receives
            // non-null values.
            return SwitchRoleFragmentArgs(__currentTeamMember, __manageRoleStatus)
        }
    }
}
