/*
 * Moves the role-change argument that the confirmation dialog needs between a Bundle and a typed
 * object, under the key "roleStateChange". fromBundle reads and checks the value, and toBundle
 * writes it back. Both require the argument type to be Parcelable or Serializable.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import java.io.Serializable

data class RoleChangeDialogFragmentWithCancellationArgs(
    val roleStateChange: RoleChangeStatusWithNewRole
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RoleChangeDialogFragmentWithCancellationArgs {
            // Set before reading so that a stored Parcelable or Serializable value can be rebuilt
            // with this app's classes.
            bundle.classLoader = RoleChangeDialogFragmentWithCancellationArgs::class.java.classLoader
            val __roleStateChange : RoleChangeStatusWithNewRole?
            if (bundle.containsKey("roleStateChange")) {
                // The check runs at runtime on the class itself, so a type that is neither kind
                // fails with UnsupportedOperationException even when the key is present.
                if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java) ||
                    Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
                    __roleStateChange = bundle.get("roleStateChange") as RoleChangeStatusWithNewRole?
                } else {
                    throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
                          " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected like a missing key, which keeps
                // roleStateChange non-null.
                if (__roleStateChange == null) {
                    throw IllegalArgumentException("Argument \"roleStateChange\" is marked as non-null but was passed a null value.")
                }
            } else {
              throw IllegalArgumentException("Required argument \"roleStateChange\" is missing and does not have an android:defaultValue")
            }
            return RoleChangeDialogFragmentWithCancellationArgs(__roleStateChange)
        }
    }

    fun toBundle(): Bundle {
        val __result = Bundle()
        // Parcelable is tried first, so a type that implements both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
            __result.putParcelable("roleStateChange", this.roleStateChange as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
            __result.putSerializable("roleStateChange", this.roleStateChange as Serializable)
        } else {
            throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }
}
