package com.dalnotix.android.axis.learning.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.ui.binding.SwitchTeamBinding
import app.library.util.ScreenUtils
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.SwitchTeamController
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.SwitchTeamViewModel
import com.dalnotix.api.Team
import java.util.ArrayList

/**
 * Dialog that lists the user's teams and lets them pick a team to switch to.
 */
class SwitchTeamFragment: AppCompatDialogFragment() {
    private var _binding: SwitchTeamBinding? = null
    /**
     * Valid only between onCreateView and the view's teardown; reading it while _binding is null
     * throws.
     */
    private val binding get() = _binding!!

    /**
     * Shared with the hosting activity, so a pending team selection outlives this dialog and is
     * restored when it reopens.
     */
    private val switchTeamViewModel: SwitchTeamViewModel by activityViewModels()
    private val learningViewModel: LearningViewModel by activityViewModels()

    private lateinit var controller: SwitchTeamController
    private lateinit var teams: List<Team>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheet = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before the dialog's content is set, so this stays in
        // onCreateDialog.
        bottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return bottomSheet
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SwitchTeamBinding.inflate(inflater, container, false)

        binding.switchTeamToolbar.setNavigationOnClickListener {
            // Back arrow was clicked
            // Clear out any team selection and dismiss the fragment
            switchTeamViewModel.pendingTeamSelection.postValue(null)
            dismiss()
        }

        // Tablets save from the toolbar menu item; other screens use the separate save button.
        val isTablet = ScreenUtils.isLargeScreen(requireContext())

        binding.noInternetSwitchTeam.offlineText.text = resources.getString(R.string.device_is_offline)

        // Disable save buttons if offline
        learningViewModel.internetConnection.observe(viewLifecycleOwner, Observer {
            // A null connection state is treated as offline.
            if (it == true) {
                // Device is online
                binding.noInternetSwitchTeam.root.visibility = View.GONE

                // Enable save button
                if (isTablet) {
                    // The menu is inflated in onViewCreated; observers are only called once the
                    // view lifecycle is started, which comes after that.
                    binding.switchTeamToolbar.menu.findItem(R.id.menu_item_save).isEnabled = true
                } else {
                    binding.saveButton.isClickable = true
                    binding.saveButton.alpha = 1.0f
                }
            } else {
                // Device is offline
                binding.noInternetSwitchTeam.root.visibility = View.VISIBLE

                // Disable save button
                if (isTablet) {
                    binding.switchTeamToolbar.menu.findItem(R.id.menu_item_save).isEnabled = false
                } else {
                    binding.saveButton.isClickable = false
                    // The dimmed alpha is the only visual sign that saving is unavailable.
                    binding.saveButton.alpha = 0.3f
                }
            }
        })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Supplied by newInstance. If absent, nothing below runs and teams and controller stay
        // uninitialized.
        val teamsList = arguments?.getParcelableArrayList<Team>(SWITCH_TEAMS_LIST)
        teamsList?.let {
            binding.switchTeamToolbar.inflateMenu(R.menu.team_detail_toolbar)

            teams = it

            val isTablet = ScreenUtils.isLargeScreen(requireContext())

            val pendingTeamId = switchTeamViewModel.pendingTeamSelection.value
            // first throws when no team matches, including when no selection is pending, so that
            // case becomes null.
            val pendingTeam = try {
                teams.first { team -> team.teamId == pendingTeamId }
            } catch (nsee: NoSuchElementException) {
                null
            }

            // The hosting activity receives team selections from the list
            val activity = requireActivity()
            // The host activity must implement OnTeamSelectedListener, or this cast throws.
            val onTeamSelectedListener = activity as SwitchTeamController.OnTeamSelectedListener
            controller = SwitchTeamController(onTeamSelectedListener)
            // Passing the pending team lets the list show a selection still held by the shared
            // view model.
            controller.setData(teams, pendingTeam)
            binding.teamsList.setController(controller)

            // Show/hide the save action based on whether a team selection is pending.
            switchTeamViewModel.pendingTeamSelection.observe(viewLifecycleOwner, { selectedTeamId ->
                // On tablets, if a team is selected, show the save menu item
                if (isTablet) {
                    // The save action is visible only while a team id is pending.
                    binding.switchTeamToolbar.menu.findItem(R.id.menu_item_save).isVisible = selectedTeamId != null
                } else {
                    // On small screens, show the save button only while a team is selected.
                    binding.saveButton.visibility = if (selectedTeamId == null) View.GONE else View.VISIBLE
                }
            })

            if (isTablet) {
                // On tablets, saving is done from the toolbar menu
                binding.switchTeamToolbar.setOnMenuItemClickListener saveClick@{
                    // Read the pending team selection (which might be null)
                    val updatedTeamSelection = switchTeamViewModel.pendingTeamSelection.value
                    updatedTeamSelection?.let { teamId ->
                        // Fragment is hosted in a parent activity
                        val parentActivity = view.context as OnTeamSwitchedListener
                        parentActivity.teamSelected(teamId)
                    }
                    // Clear out pending team selection
                    switchTeamViewModel.pendingTeamSelection.postValue(null)
                    // Every menu item click is reported as handled.
                    return@saveClick true
                }
            } else {
                binding.saveButton.setOnClickListener {
                    // Read the pending team selection (which might be null)
                    val updatedTeamSelection = switchTeamViewModel.pendingTeamSelection.value
                    updatedTeamSelection?.let { teamId ->
                        // Fragment is hosted in a parent activity
                        val parentActivity = view.context as OnTeamSwitchedListener
                        parentActivity.teamSelected(teamId)
                    }

                    // Clear out pending team selection
                    switchTeamViewModel.pendingTeamSelection.postValue(null)
                }
            }
        }
    }

    interface OnTeamSwitchedListener {
        /**
         * The save handlers only call this with a non-null id.
         */
        fun teamSelected(teamId: String?)
    }

    companion object {

        /* Argument key for the list of teams passed to the fragment */
        internal const val SWITCH_TEAMS_LIST = "SWITCH_TEAMS_LIST"


        fun newInstance(teams: List<Team>): SwitchTeamFragment {
            return SwitchTeamFragment().apply {

                arguments = Bundle(1).apply {
                    // A Bundle stores parcelable lists only as ArrayList, so the list is copied
                    // into one.
                    putParcelableArrayList(SWITCH_TEAMS_LIST, ArrayList(teams))
                }
            }
        }
    }
}
