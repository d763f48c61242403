/*
 * Builds the two navigation actions that leave the manage-team sheet, each as NavDirections. One
 * goes to the role-switching screen and carries a team member and a ManageRoleStatus. The other
 * goes to the deletion dialog with cancellation and carries only the member. The outer class has a
 * private constructor and the action classes are private, so callers get instances only through
 * the companion factory functions. Each action pairs a resource action id with a Bundle. The
 * member is stored under "currentTeamMember", the key name ManageTeamActionFragmentArgs also uses.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

class ManageTeamActionFragmentDirections private constructor() {
    /**
     * Being a data class, two actions with equal member and status compare equal.
     */
    private data class ActionManageTeamActionToSwitchRoleFragment(
        val currentTeamMember: DraftTeamMember,
        val manageRoleStatus: ManageRoleStatus
    ) : NavDirections {
        /**
         * NavController.navigate uses this id together with getArguments to perform the
         * transition.
         */
        override fun getActionId(): Int = R.id.action_manage_team_action_to_switchRoleFragment

        /**
         * A new Bundle is built on every call.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                // Parcelable is tested before Serializable, so a type implementing both goes in as
                // a Parcelable.
                if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
                    result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
                    result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
                } else {
                    throw UnsupportedOperationException(DraftTeamMember::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The status follows the same rule under "manageRoleStatus". If it implements
                // neither interface, the exception is thrown after the member was already added,
                // and the partly filled bundle is never returned.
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

    /**
     * Carries only the member, so the deletion dialog receives no ManageRoleStatus value.
     */
    private data class ActionManageTeamActionToUserDeletionDialogFragmentWithCancellation(
        val currentTeamMember: DraftTeamMember
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_manage_team_action_to_userDeletionDialogFragmentWithCancellation

        /**
         * Builds a fresh Bundle on each call, with the same Parcelable-first choice and the same
         * exception for a member type that implements neither interface.
         */
        override fun getArguments(): Bundle {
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

    companion object {
        /**
         * Used by ManageTeamActionFragment when the view model's manage event fires, always with
         * MANAGE_ROLE from that caller.
         */
        fun actionManageTeamActionToSwitchRoleFragment(
            currentTeamMember: DraftTeamMember,
            manageRoleStatus: ManageRoleStatus
        ): NavDirections = ActionManageTeamActionToSwitchRoleFragment(currentTeamMember, manageRoleStatus)

        /**
         * Used by showAlertWithCancelOption when a deletion event asks for an alert.
         */
        fun actionManageTeamActionToUserDeletionDialogFragmentWithCancellation(
            currentTeamMember: DraftTeamMember
        ): NavDirections =
                ActionManageTeamActionToUserDeletionDialogFragmentWithCancellation(currentTeamMember)
    }
}
