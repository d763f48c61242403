/*
 * Shows a confirmation dialog for a role switch, using the role-change argument received through
 * navigation. The argument's status picks the message, and only the positive button passes its new
 * role on to the view model; cancelling just closes the dialog.
 */
package com.dalnotix.android.axis

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.RoleChangeStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel

/**
 * A [DialogFragment] that asks the user to confirm a role change before handing the new role
 * to [ManageTeamViewModel]
 */
class RoleChangeDialogFragmentWithCancellation : DialogFragment() {

    /**
     * Scoped to the activity, so this dialog shares the view model instance with the activity's
     * other fragments.
     */
    private val manageTeamViewModel by activityViewModels<ManageTeamViewModel>()

    private val args: RoleChangeDialogFragmentWithCancellationArgs by navArgs()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = resources.getString(R.string.switch_role)

        val statusWithRole = args.roleStateChange
        // Any status other than the two changing cases leaves the message blank, so the dialog
        // shows only the title and buttons.
        val message = when (statusWithRole.roleChangeStatus) {
            RoleChangeStatus.CHANGING_MANAGER -> resources.getString(R.string.switch_manager_message)
            RoleChangeStatus.CHANGING_SUPERVISOR -> resources.getString(R.string.switch_supervisor_message)
            else -> ""
        }

        return AlertDialog.Builder(requireActivity()).run {
            setTitle(title)
            setMessage(message)

            setPositiveButton(R.string.role_change) { _, _ ->
                manageTeamViewModel.handleAuthorizedRoleChange(statusWithRole.newRole)
            }

            setNegativeButton(R.string.role_cancel, null)

            create()
        }
    }
}
