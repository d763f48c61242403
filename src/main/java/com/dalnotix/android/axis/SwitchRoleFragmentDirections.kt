/*
 * Builds the navigation action that moves from the switch-role screen to the role-change dialog
 * and carries a RoleChangeStatusWithNewRole. The companion factory wraps the value in the data
 * class. Navigation then reads getActionId to pick the destination and getArguments to bundle the
 * value under "roleStateChange".
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import java.io.Serializable

class SwitchRoleFragmentDirections {
  data class ActionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(
    val roleStateChange: RoleChangeStatusWithNewRole
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_switchRoleFragment_to_roleChangeDialogFragmentWithCancellation

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried before Serializable, so a type implementing both is stored as
      // Parcelable. A type that is neither throws UnsupportedOperationException when the arguments
      // are read, not when the directions object is built.
      if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
        result.putParcelable("roleStateChange", this.roleStateChange as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
        result.putSerializable("roleStateChange", this.roleStateChange as Serializable)
      } else {
        throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(roleStateChange:
        RoleChangeStatusWithNewRole): NavDirections =
        ActionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(roleStateChange)
  }
}
