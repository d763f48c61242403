/*
 * A dialog that shows the current team's name and active member count and offers switch, manage or
 * view actions for it. The team and the full team list arrive through the arguments bundle built
 * by newInstance. onCreateView inflates the binding and sizes the dialog window once the root view
 * has a layout. onViewCreated reads the team list before the team. The list decides whether
 * switching is offered and whether the manage option appears as a button or as text. The team then
 * decides whether that option views or manages. Every action opens another screen and then
 * dismisses the dialog.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.toDraftTeam
import com.dalnotix.api.Team
import app.library.util.ScreenUtils
import app.ui.binding.TeamActionDialogBinding

class ManageTeamDialogFragment : AppCompatDialogFragment() {

    companion object {
        const val TEAM_SELECTION_DIALOG_DATA = "TEAM_SELECTION_DIALOG_DATA"
        const val TEAM_SELECTION_TEAMS_LIST = "TEAM_SELECTION_TEAMS_LIST"

        const val TEAM_DIALOG_REQUEST_CODE = 20194

        /**
         * Use this factory method to create a new instance of [ManageTeamDialogFragment].
         *
         * @param team Current [Team] to be used in the dialog extras
         * @param teams List of Teams for [SwitchTeamFragment]
         * @return A new instance of [ManageTeamDialogFragment].
         */
        fun newInstance(team: Team, teams: List<Team>) =
            ManageTeamDialogFragment().apply {
                // Bundle(1) only sets the starting capacity; the bundle grows to hold both
                // entries.
                arguments = Bundle(1).apply {
                    putParcelable(
                        TEAM_SELECTION_DIALOG_DATA,
                        team
                    )
                    // putParcelableArrayList takes an ArrayList, so the incoming List is copied
                    // into one.
                    putParcelableArrayList(TEAM_SELECTION_TEAMS_LIST, ArrayList(teams))
                }
            }
    }

    private var _binding: TeamActionDialogBinding? = null

    /**
     * Throws while _binding is null, so it may only be read once onCreateView has assigned
     * _binding.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated only when the arguments hold the team, so the click handlers that
     * read it would throw UninitializedPropertyAccessException otherwise.
     */
    lateinit var team: Team
    /**
     * Assigned only when the arguments hold the team list; the switch button's listener reads this
     * field rather than the local list.
     */
    lateinit var teams: List<Team>

    /**
     * There is no option to switch team when user belongs to only one [Team]. So if
     * teams.size is 1, hide switch team option.
     */
    private fun maybeShowSwitchTeamOption() {
        // Switching needs at least two teams: one team gives false and three teams give true.
        val shouldShowSwitchButton = teams.isNotEmpty() && teams.size > 1
        binding.switchTeamButton.isVisible = shouldShowSwitchButton
        binding.learningContentsDivider.isVisible = shouldShowSwitchButton
        // Which form of the manage option is visible depends on whether the switch button is
        // visible.
        styleManageOptionAsButton(shouldShowSwitchButton)
    }

    /**
     * Show view team option if the user is a Supervisor or the team is only modifiable in Habitat;
     * otherwise show the manage team option.
     */
    private fun maybeShowViewTeamOption() {
        // The role is compared as the raw role value of Role.SUPERVISOR. The Habitat flag alone is
        // also enough to limit the user to viewing.
        if (team.role == Role.SUPERVISOR.role || team.onlyHabitatModifiable) {
            with(binding) {
                // Supervisors/Habitat authors can access View Team option
                manageTeamButton.text = requireContext().resources.getString(R.string.view_team)
                manageTeamAction.text = requireContext().resources.getString(R.string.view_team)
                manageTeamButton.setOnClickListener {
                    // Only the button path logs an analytics event; the text action at the line
                    // below navigates without logging.
                    showTeam(team)
                    (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                        EventTypes.TEAM_COURSES_EVENT,
                        TeamCoursesEvents.VIEW_TEAM_BUTTON.lookupKey
                    )
                }
                manageTeamAction.setOnClickListener { showTeam(team) }
            }
        } else {
            with(binding) {
                // The button text stays as the layout defines it here; only the view branch
                // changes both labels.
                manageTeamButton.setOnClickListener {
                    manageTeam(team)
                    (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                        EventTypes.TEAM_COURSES_EVENT,
                        TeamCoursesEvents.MANAGE_TEAM_BUTTON.lookupKey
                    )
                }
                manageTeamAction.setOnClickListener { manageTeam(team) }
            }
        }
    }

    /**
     * When both switch team and view team options need to be shown, view team needs to be
     * a [TextView] and not as a Button. Hence, the Button was made invisible and the TextView
     * was made visible to achieve this. Vice-versa also holds.
     */
    private fun styleManageOptionAsButton(showSwitchButton: Boolean) {
        // Exactly one of the two manage views is visible at any time.
        if (showSwitchButton) {
            binding.manageTeamAction.isVisible = false
            binding.manageTeamButton.isVisible = true
        } else {
            binding.manageTeamAction.isVisible = true
            binding.manageTeamButton.isVisible = false
        }
    }

    fun manageTeam(team: Team) {
        // Any IllegalStateException, for example from a detached fragment, is swallowed, and the
        // dialog stays open.
        try {
            val intent = Intent(context, ManageTeamActivity::class.java)
            // These extra keys match the ones ManageTeamFragmentArgs.fromBundle reads.
            intent.putExtra("currentTeam", team.toDraftTeam())
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra("manageTeamStatus", ManageTeamStatus.MANAGE as Parcelable)
            // The activity is started from the hosting activity, so the result is delivered to
            // that activity under MANAGE_TEAM_ACTIVITY_CODE and not to this fragment.
            ActivityCompat.startActivityForResult(
                context as Activity, intent,
                ManageTeamActivity.MANAGE_TEAM_ACTIVITY_CODE, null
            )

            dismiss()
        } catch (ex: IllegalStateException) {
            // Do Nothing
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A window feature has to be requested before content is set, which is why the title
            // is removed here during dialog creation.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TeamActionDialogBinding.inflate(inflater, container, false)
        val view = binding.root
        view.apply {
            // The root is normally not laid out yet straight after inflation, so the sizing
            // usually runs from the layout listener below. On large screens the window gets a
            // fixed width from a dimension resource and a rounded background. On other screens it
            // takes the full width. The height always wraps the content.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                // dialog!! throws if the fragment has no dialog, for example when it is shown as a
                // plain fragment.
                dialog!!.window.apply {
                    if (ScreenUtils.isLargeScreen(view.context)) {
                        this?.setLayout(this@ManageTeamDialogFragment.resources.getDimension(R.dimen.dialog_team_action_width).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        this?.setBackgroundDrawableResource(R.drawable.dialog_team_action_rounded)
                    } else {
                        this?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // The listener removes itself first, so the window is sized only once.
                        view.removeOnLayoutChangeListener(this)
                        dialog!!.window.apply {
                            if (ScreenUtils.isLargeScreen(view.context)) {
                                this?.setLayout(this@ManageTeamDialogFragment.resources.getDimension(R.dimen.dialog_team_action_width).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                                this?.setBackgroundDrawableResource(R.drawable.dialog_team_action_rounded)
                            } else {
                                this?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            }
                        }
                    }
                })
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Set list of teams for Switch Team functionality before executing maybeShowSwitchTeamOption()
        arguments?.getParcelableArrayList<Team>(TEAM_SELECTION_TEAMS_LIST)?.let {
            teams = it
            maybeShowSwitchTeamOption()
            binding.switchTeamButton.setOnClickListener {
                switchTeam(teams)
                (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                    EventTypes.TEAM_COURSES_EVENT,
                    TeamCoursesEvents.SWITCH_TEAM_BUTTON.lookupKey
                )
            }
        }

        // Set current team
        arguments?.getParcelable<Team>(TEAM_SELECTION_DIALOG_DATA)?.let {
            team = it
            binding.teamName.text = team.name
            // activeMembers is used both to pick the plural form and as the format argument; null
            // counts as 0. With no context the text becomes empty.
            binding.teamMemberCount.text = context?.resources?.getQuantityString(
                R.plurals.team_course_member_count, team.activeMembers ?: 0, team.activeMembers ?: 0
            ) ?: ""
            maybeShowViewTeamOption()
        }
    }

    fun showTeam(team: Team) {
        try {
            // ShowTeamFragment is added over the activity's content view and placed on the back
            // stack, so Back removes it. If commit throws because the state is already saved, the
            // exception is caught before dismiss runs and the dialog stays.
            val fragmentManager = requireActivity().supportFragmentManager
            val newFragment = ShowTeamFragment.newInstance(team)
            val transaction = fragmentManager.beginTransaction()

            // Add fragment, add to backstack and commit
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.add(android.R.id.content, newFragment as Fragment)
            transaction.addToBackStack(null)
            transaction.commit()

            dismiss()
        } catch (ex: IllegalStateException) {
            // Do Nothing
        }
    }

    fun switchTeam(teams: List<Team>) {
        try {
            val fragmentManager = requireActivity().supportFragmentManager
            // This follows the same pattern as showTeam, but opens SwitchTeamFragment with the
            // whole team list.
            val newFragment = SwitchTeamFragment.newInstance(teams)
            val transaction = fragmentManager.beginTransaction()

            // Add fragment, add to backstack and commit
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.add(android.R.id.content, newFragment as Fragment)
            transaction.addToBackStack(null)
            transaction.commit()

            dismiss()
        } catch (ex: IllegalStateException) {
            // Do Nothing
        }
    }
}
