/*
 * Shows a team member's name and a role list, lets the user pick a role and saves it through the
 * activity-scoped ManageTeamViewModel. Each pick goes to maybeStoreRole, and the view model's
 * selection event either updates the save controls or opens a confirmation dialog for supervisor
 * and manager changes. The draftRole observer keeps the adapter's highlighted role in step, and
 * the save event pops back to manage_team_fragment. On large screens the save, apply and update
 * controls live in ManageTeamActivity's toolbar, whose click listener is set in onStart and
 * cleared in onStop; other screens use the layout's own save button.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.library.util.EventObserver
import app.library.util.ScreenUtils
import app.ui.binding.SwitchRoleFragmentBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.RoleChangeStatus
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel

class SwitchRoleFragment : Fragment(), RoleAdapter.RoleSelectionInterface {

    private var _binding: SwitchRoleFragmentBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    /**
     * Reset from ScreenUtils.isLargeScreen in onCreateView, so the default only applies before
     * that runs.
     */
    private var isTablet = true
    private lateinit var viewAdapter: RoleAdapter
    /**
     * Shared with other fragments of the same activity, so the draft member and role outlive this
     * fragment.
     */
    private val manageTeamViewModel : ManageTeamViewModel by activityViewModels()
    val args: SwitchRoleFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SwitchRoleFragmentBinding.inflate(inflater, container, false)

        // Requires draftTeamMember to hold a value; the !! throws otherwise.
        binding.memberName.text = manageTeamViewModel.draftTeamMember.value!!.firstName + " " + manageTeamViewModel.draftTeamMember.value!!.lastName

        isTablet = ScreenUtils.isLargeScreen(requireContext())

        if (isTablet) {
            (activity as ManageTeamActivity).showSaveButton(false)
        }

        // Copies the mode from the navigation args into the view model, which feeds the roleStatus
        // observer below.
        manageTeamViewModel.setRoleStatus(args.manageRoleStatus)

        viewAdapter = RoleAdapter(this)

        binding.switchRoleList.apply {
            setHasFixedSize(true)
            adapter = viewAdapter
        }

        manageTeamViewModel.handleRoleSaveEvent.observe(viewLifecycleOwner, EventObserver {
            // Returns to manage_team_fragment; false keeps that destination itself on the stack.
            findNavController().popBackStack(R.id.manage_team_fragment, false)
        })

        manageTeamViewModel.handleRoleSelectionEvent.observe(viewLifecycleOwner, EventObserver {
            // HANDLED only adjusts the save controls, supervisor and manager changes need
            // confirmation first, and other statuses are ignored.
            when(it.roleChangeStatus) {
                RoleChangeStatus.HANDLED -> {
                    maybeShowSaveButton(it)
                }
                RoleChangeStatus.CHANGING_SUPERVISOR -> {
                    showAlertWithCancelOption(it)
                }
                RoleChangeStatus.CHANGING_MANAGER -> {
                    showAlertWithCancelOption(it)
                }
                else -> {}
            }
        })

        manageTeamViewModel.draftRole.observe(viewLifecycleOwner , Observer {
            // Reads the LiveData's current value instead of the observer argument; both hold the
            // draft role.
            viewAdapter.setSelected(manageTeamViewModel.draftRole.value!!)
        })

        manageTeamViewModel.roleStatus.observe(viewLifecycleOwner, Observer {
            when (it) {
               // Only SELECT_ROLE rearranges the views; other modes keep the layout as inflated.
               ManageRoleStatus.SELECT_ROLE -> {
                   setupSelectViews()
               }
               else -> {}
           }
        })

        // On large screens any toolbar menu item click saves (see onStart); otherwise the save
        // button in the layout does.
        if (!isTablet) {
            binding.saveButton.setOnClickListener {
                manageTeamViewModel.saveMemberRole()
            }
        }

        return binding.root
    }

    private fun maybeShowSaveButton(it : RoleChangeStatusWithNewRole) {
        // True when the chosen role differs from the member's stored role.
        val changedRole = manageTeamViewModel.draftTeamMember.value!!.role != it.newRole
        val selectRole = manageTeamViewModel.roleStatus.value == ManageRoleStatus.SELECT_ROLE
        if (isTablet) {
            // On large screens only MANAGE_ROLE toggles the toolbar update button; in SELECT_ROLE
            // the apply button from setupSelectViews stays.
            if (manageTeamViewModel.roleStatus.value == ManageRoleStatus.MANAGE_ROLE) {
                (activity as ManageTeamActivity).showUpdateButton(changedRole)
            }
        } else {
            // Example: in SELECT_ROLE mode, picking the member's current role again gives
            // changedRole false, but selectRole keeps the button visible.
            binding.saveButton.visibility = if (changedRole || selectRole) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Puts the screen in apply mode: large screens show the activity's apply button, others
     * relabel and show the layout button and change the title.
     */
    private fun setupSelectViews() {
        if (isTablet) {
            (activity as ManageTeamActivity).showApplyButton(true)
        } else {
            binding.saveButton.visibility = View.VISIBLE
            binding.saveButton.text = resources.getString(R.string.apply_role)
            (activity as ManageTeamActivity).setupTitle(resources.getString(R.string.select_role))
        }
    }

    override fun onRoleSelected(role: Role) {
        // Hands only the role value to the view model; this fragment changes its UI only from the
        // view model's LiveData and events.
        manageTeamViewModel.maybeStoreRole(role.role)
    }

    private fun showAlertWithCancelOption(it : RoleChangeStatusWithNewRole) {
        // The whole status-plus-new-role object goes to the dialog as a navigation argument.
        val action = SwitchRoleFragmentDirections.actionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(it)
        findNavController().navigate(action)
    }

    override fun onStart() {
        super.onStart()
        // Any toolbar menu item saves; isTablet is already set because onCreateView runs before
        // onStart.
        if (isTablet) {
            (activity as ManageTeamActivity).toolbar.setOnMenuItemClickListener {
                manageTeamViewModel.saveMemberRole()
                true
            }
        }
    }

    // Cleared in onStop, not onDestroyView: on a pop the screen below builds its view, and may
    // set its own toolbar listener, before this view is destroyed.
    override fun onStop() {
        // The as? and ?. calls skip clearing instead of throwing when the activity is another type
        // or has no toolbar.
        if (isTablet) {
            (activity as? ManageTeamActivity)?.toolbar?.setOnMenuItemClickListener(null)
        }
        super.onStop()
    }

}
