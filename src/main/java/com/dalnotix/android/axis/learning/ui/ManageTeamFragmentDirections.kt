/*
 * Builds navigation directions for leaving the manage-team screen: each factory in the companion
 * object returns a NavDirections that pairs a navigation action id with a Bundle of arguments.
 * Actions that carry a DraftTeamMember are data classes, and the role-switch action also carries a
 * ManageRoleStatus. Their getArguments picks Parcelable or Serializable storage by a runtime class
 * check and throws if neither applies. The member search and pop actions carry no arguments.
 * Callers pass the returned value to a navigation controller, which reads the action id and
 * arguments from it.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

/**
 * The private constructor means no instance of the outer class exists; callers reach the
 * directions only through the companion factories.
 */
public class ManageTeamFragmentDirections private constructor() {
  /**
   * Equality and hashCode come from currentTeamMember, so two directions built for equal members
   * compare equal.
   */
  public data class ActionManageTeamFragmentToManageTeamAction(
    public val currentTeamMember: DraftTeamMember
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_manage_team_fragment_to_manageTeamAction

    /**
     * The cast warning is suppressed because each cast runs only in the branch where the class
     * check has already shown the type is assignable.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored with
        // putParcelable; currentTeamMember is the key the destination must read the value under.
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
          // Nothing is checked when the directions object is constructed; this failure appears
          // only when getArguments is called.
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Carries the same single argument under the same key as the manage-team action; only the action
   * id differs.
   */
  public data class ActionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation(
    public val currentTeamMember: DraftTeamMember
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_manage_team_fragment_to_userDeletionDialogFragmentWithCancellation

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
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
  }

  public data class ActionManageTeamFragmentToSwitchRoleFragment(
    public val currentTeamMember: DraftTeamMember,
    public val manageRoleStatus: ManageRoleStatus
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_manage_team_fragment_to_switchRoleFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The second argument is checked on its own after the first has been put; if this branch
        // throws, the partly filled Bundle is never returned.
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
    public fun actionManageTeamFragmentToManageTeamAction(currentTeamMember: DraftTeamMember):
        NavDirections = ActionManageTeamFragmentToManageTeamAction(currentTeamMember)

    /**
     * ActionOnlyNavDirections supplies just the action id, with an empty argument Bundle.
     */
    public fun actionManageTeamFragmentToMemberSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_manage_team_fragment_to_member_search_fragment)

    public fun actionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation(currentTeamMember:
        DraftTeamMember): NavDirections =
        ActionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation(currentTeamMember)

    public fun actionManageTeamFragmentToSwitchRoleFragment(currentTeamMember: DraftTeamMember,
        manageRoleStatus: ManageRoleStatus): NavDirections =
        ActionManageTeamFragmentToSwitchRoleFragment(currentTeamMember, manageRoleStatus)

    public fun actionManageTeamFragmentPop(): NavDirections =
        ActionOnlyNavDirections(R.id.action_manageTeamFragment_pop)
  }
}
