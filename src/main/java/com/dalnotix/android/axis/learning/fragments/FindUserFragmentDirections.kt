/*
 * Builds the navigation action from the member search screen to the role screen, carrying the
 * chosen draft member and a role status as arguments. Callers go through the companion factory,
 * which returns a NavDirections; the navigation controller then reads the action id and builds the
 * argument bundle from it.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

class FindUserFragmentDirections private constructor() {
  /**
   * Kept private and returned only as NavDirections; being a data class, two instances with equal
   * arguments compare equal.
   */
  private data class ActionMemberSearchFragmentToSwitchRoleFragment(
    public val currentTeamMember: DraftTeamMember,
    public val manageRoleStatus: ManageRoleStatus
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_memberSearchFragment_to_switchRoleFragment
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
      val result = Bundle()
      // Each argument is stored under its own key, as Parcelable if its type implements it and
      // otherwise as Serializable. A type that is neither throws when the bundle is built at
      // navigation time, not when the directions object is created.
      if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
        result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
        result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
      } else {
        throw UnsupportedOperationException(DraftTeamMember::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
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
  }

  public companion object {
    public fun actionMemberSearchFragmentToSwitchRoleFragment(currentTeamMember: DraftTeamMember,
        manageRoleStatus: ManageRoleStatus): NavDirections =
        ActionMemberSearchFragmentToSwitchRoleFragment(currentTeamMember, manageRoleStatus)
  }
}
