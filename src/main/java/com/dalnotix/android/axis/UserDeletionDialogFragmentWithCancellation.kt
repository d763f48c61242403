/*
 * Asks for confirmation before removing a team member. The member comes from the navigation
 * arguments, and the deletion goes to the ManageTeamViewModel held at activity scope.
 */
package com.dalnotix.android.axis

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel

class UserDeletionDialogFragmentWithCancellation : DialogFragment() {

  /**
   * Activity scope gives this dialog the same view model instance as other fragments in that
   * activity, so the deletion is not lost in a dialog-only instance.
   */
  private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
  /**
   * navArgs parses lazily, so a missing member argument throws only when the delete button first
   * reads it.
   */
  private val args: UserDeletionDialogFragmentWithCancellationArgs by navArgs()

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val title = resources.getString(R.string.delete_user)
    val message = resources.getString(R.string.remove_user_warning)

    return AlertDialog.Builder(requireActivity()).apply {
      setTitle(title)
      setMessage(message)
      setPositiveButton(R.string.delete_user) { _, _ ->
        manageTeamViewModel.deleteTeamMember(args.currentTeamMember)
      }
      setNegativeButton(R.string.role_cancel) { _, _ ->
        dismiss()
      }
    }.create()
  }
}
