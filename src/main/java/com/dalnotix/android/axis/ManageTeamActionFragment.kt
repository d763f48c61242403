/*
 * A bottom sheet that offers manage and remove actions for one team member, which it receives as a
 * navigation argument. Each button click hands that member to the activity-scoped
 * ManageTeamViewModel. The sheet then reacts to the view model's events. A deletion event either
 * dismisses the sheet or opens a deletion dialog with a cancel option. A manage event navigates to
 * the role-switching screen with MANAGE_ROLE. The member is read in onCreate, before onCreateView
 * installs the listeners that use it.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.library.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ui.binding.ManageTeamActionBinding
import com.dalnotix.android.axis.learning.utils.DeletionEventHandling
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel

class ManageTeamActionFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreate from the navigation arguments; the click listeners and the manage
     * navigation read it, so it must be set before onCreateView runs.
     */
    private lateinit var teamMember: DraftTeamMember
    private var _binding: ManageTeamActionBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so this sheet shares one view model instance with other fragments of
     * the same activity.
     */
    private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
    val args: ManageTeamActionFragmentArgs by navArgs()

    private fun setupNavigation() {
        // Observers are tied to viewLifecycleOwner, so they stop with the view and are registered
        // again on each onCreateView. DeletionEventHandling values other than the two below leave
        // the sheet open.
        manageTeamViewModel.deleteTeamMemberEvent.observe(viewLifecycleOwner, EventObserver { existedInDB ->
            when(existedInDB) {
                DeletionEventHandling.withoutAlert -> dismiss()
                // Passes the argument directly; it is the same value that onCreate stored in
                // teamMember.
                DeletionEventHandling.withAlert -> showAlertWithCancelOption(args.currentTeamMember)
                else -> {}
            }
        })

        manageTeamViewModel.manageTeamMemberEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(
                ManageTeamActionFragmentDirections
                    .actionManageTeamActionToSwitchRoleFragment(teamMember, ManageRoleStatus.MANAGE_ROLE)
            )
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        teamMember = args.currentTeamMember
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ManageTeamActionBinding.inflate(inflater, container, false)

        binding.manageButton.setOnClickListener {
            manageTeamViewModel.manageTeamMember(teamMember)
        }

        binding.removeButton.setOnClickListener {
            manageTeamViewModel.maybeDeleteTeamMember(teamMember)
        }

        setupNavigation()
        return binding.root
    }

    /**
     * Public helper that navigates to the deletion dialog variant with a cancel option, carrying
     * the given member.
     */
    fun showAlertWithCancelOption(teamMember: DraftTeamMember) {
        findNavController().navigate(
            ManageTeamActionFragmentDirections
                .actionManageTeamActionToUserDeletionDialogFragmentWithCancellation(teamMember)
        )
    }
}
