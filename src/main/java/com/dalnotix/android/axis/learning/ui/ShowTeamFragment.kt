/*
 * Shows a team's members in a dialog without a title: the Team travels in the arguments, and
 * onViewCreated asks the activity-scoped LearningViewModel for its members. Each grouped list the
 * view model emits goes, with the Team, to a ShowTeamController driving the recycler, while an
 * offline banner follows the view model's connection state.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ShowTeamController
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import app.ui.binding.FragmentShowTeamBinding
import com.dalnotix.api.Team

class ShowTeamFragment : AppCompatDialogFragment() {
    private var _binding: FragmentShowTeamBinding? = null
    /**
     * Throws if read before onCreateView assigns the binding.
     */
    private val binding
        get() = _binding!!

    private lateinit var controller: ShowTeamController

    private val learningViewModel: LearningViewModel by activityViewModels()

    private lateinit var team:Team

    companion object {
        const val CURRENT_TEAM = "currentTeam"
        /**
         * Stores the Team as a parcelable under CURRENT_TEAM so onViewCreated can read it back,
         * also after the fragment is recreated.
         */
        fun newInstance(team: Team) = ShowTeamFragment().apply {
            arguments = Bundle(1).apply {
                putParcelable(CURRENT_TEAM, team)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShowTeamBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener {
            dismiss()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a Team in the arguments the whole block is skipped, leaving team and controller
        // uninitialized and the list empty.
        arguments?.getParcelable<Team>(CURRENT_TEAM)?.let {
            team = it
            controller = ShowTeamController()
            learningViewModel.teamMembersList(team.teamId)
            binding.teamRecycler.setController(controller)
            learningViewModel.groupedTeamMemberList.observe(viewLifecycleOwner) {
                controller.setData(team, it)
            }

            with(binding.noInternetShowTeam.offlineText) {
                text = this@ShowTeamFragment.resources.getString(R.string.device_is_offline)
            }
            // Only true hides the banner; false or null shows it. LiveData hands its current value
            // to a new observer, so if the connection is already up, the member list is requested
            // a second time.
            learningViewModel.internetConnection.observe(viewLifecycleOwner) {
                binding.noInternetShowTeam.apply {
                    if (it == true) {
                        root.isGone = true
                        learningViewModel.teamMembersList(team.teamId)
                    } else {
                        root.isVisible = true
                    }
                }
            }
        }
    }
}
