/*
 * Shows a manager's or supervisor's team courses in two lists, active and completed, with a
 * segmented toggle, swipe-to-refresh, an offline banner and a "no teams" layout offering team
 * creation. All state comes from two activity-scoped view models and arrives through LiveData
 * observers tied to the view lifecycle; the fragment pushes it into two paging controllers and
 * asks them to rebuild. Toggle clicks and the create-team flag only write to LearningViewModel,
 * and the views change when the matching stored-state observer fires. onCreateView wires swipe
 * refresh, and onViewCreated registers everything else and assigns both controllers. Observers
 * registered before the controllers exist still work, because LiveData delivers only once the view
 * lifecycle is STARTED.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.util.EventObserver
import app.ui.binding.TeamManagerBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.CreateTeamStatus
import com.dalnotix.android.axis.learning.CreateTeamsState
import com.dalnotix.android.axis.learning.DisplayToggle
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.ui.ActiveTeamCoursesController
import com.dalnotix.android.axis.learning.ui.CompletedTeamCoursesController
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.ui.TeamCreatedCelebrationFragment
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam
import com.dalnotix.android.axis.learning.utils.CelebrationAlertType
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.TeamCoursesViewModel
import viewholder.SpanSizeLookup

class TeamManagerFragment : Fragment() {

    //Shared with the host activity
    private val teamCoursesViewModel: TeamCoursesViewModel by activityViewModels()
    /**
     * Activity-scoped, so the stored filter, stored team id, connectivity and FAB flags survive
     * this fragment's view being recreated.
     */
    internal val learningViewModel: LearningViewModel by activityViewModels()

    private var _binding: TeamManagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window fails on
     * the non-null assertion.
     */
    private val binding get() = _binding!!

    /**
     * Both controllers are assigned in onViewCreated; touching either before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pagingControllerActive: ActiveTeamCoursesController
    private lateinit var pagingControllerCompleted: CompletedTeamCoursesController

    //updates the offline banner, the create team button and the lists on connectivity changes
    private fun checkConnection() {
        // On each connectivity value, the banner and create-team button flip together, and both
        // controllers take the flag and rebuild so their items match.
        learningViewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it) {
                binding.deviceOfflineBanner.root.isVisible = false
                binding.noTeamsLayout.createTeamButton.enableButton(true)
            } else {
                binding.deviceOfflineBanner.root.isVisible = true
                binding.noTeamsLayout.createTeamButton.enableButton(false)
            }
            pagingControllerActive.setDeviceConnectivity(it)
            pagingControllerActive.requestModelBuild()
            pagingControllerCompleted.setDeviceConnectivity(it)
            pagingControllerCompleted.requestModelBuild()
        }
    }

    private fun initSwipeToRefresh() {
        teamCoursesViewModel.activeTeamCoursesRefreshState.observe(viewLifecycleOwner) {
            // The spinner shows only for LOADING; any other state, null included, hides it.
            binding.swipeRefreshActive.isRefreshing = it == NetworkState.LOADING
        }

        teamCoursesViewModel.completedTeamCoursesRefreshState.observe(viewLifecycleOwner) {
            binding.swipeRefreshCompleted.isRefreshing = it == NetworkState.LOADING
        }

        binding.swipeRefreshActive.setOnRefreshListener {
            // Reads the current connectivity value directly, which requires internetConnection to
            // already hold a value.
            if (learningViewModel.internetConnection.value!!) {
                teamCoursesViewModel.activeCoursesRefresh()
            } else {
                // When offline, no refresh is requested, so the spinner the gesture started is
                // cancelled here or it would spin forever.
                binding.swipeRefreshActive.isRefreshing = false
            }
        }

        binding.swipeRefreshCompleted.setOnRefreshListener {
            if (learningViewModel.internetConnection.value!!) {
                teamCoursesViewModel.completedCoursesRefresh()
            } else {
                binding.swipeRefreshCompleted.isRefreshing = false
            }
        }

    }

    //get the data from storeCreateTeamsState
    private fun getCreateTeamsState() {
        // The stored value is matched against the type of a fresh Enabled instance; any other
        // value, including null, maps to Disabled.
        learningViewModel.storeCreateTeamsState.observe(viewLifecycleOwner) {
            when (it) {
                CreateTeamsState.Enabled().type -> {
                    setCreateTeamState(CreateTeamsState.Enabled())
                }
                else -> {
                    setCreateTeamState(CreateTeamsState.Disabled())
                }
            }
        }
    }

    private fun setCreateTeamState(
        createTeamsState: CreateTeamsState
    ) {
        // Disabled leaves the toggle's visibility alone; the toggleState observer decides whether
        // it appears.
        when (createTeamsState) {
            is CreateTeamsState.Enabled -> {
                binding.noTeamsLayout.root.visibility = View.VISIBLE
                binding.activeCompletedToggle.activeCompletedToggle.visibility = View.GONE
                binding.teamCoursesListContainer.visibility = View.GONE
            }
            is CreateTeamsState.Disabled -> {
                binding.noTeamsLayout.root.visibility = View.GONE
                binding.teamCoursesListContainer.visibility = View.VISIBLE
            }
        }
    }

    //get the data from storeTeamManagerFilterState
    private fun getCourseFilterState() {
        // Any stored value other than the Completed type, null included, is treated as Active.
        learningViewModel.storeTeamManagerFilterState.observe(viewLifecycleOwner) {
            if (it == TeamManagerFilterState.Completed().type){
                setFilterState(TeamManagerFilterState.Completed())
            } else {
                setFilterState(TeamManagerFilterState.Active())
            }
            //log an analytics event when the filter state changes while the toggle is shown
            if(binding.activeCompletedToggle.root.isVisible){
                (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(EventTypes.TEAM_COURSES_EVENT, TeamCoursesEvents.TEAM_COURSES_SEGMENT_CHANGED.lookupKey, it)
            }
        }
    }

    //sets the layout based on if TeamManagerFilterState is active or completed
    private fun setFilterState(
        selectionState: TeamManagerFilterState
    ) {
        // The two segments always receive opposite activated flags, so exactly one is highlighted.
        binding.activeCompletedToggle.active.isActivated =
            selectionState.state
        binding.activeCompletedToggle.completed.isActivated =
            !selectionState.state
        // Only one swipe container is visible at a time, so each filter shows its own list and
        // spinner.
        when (selectionState) {
            is TeamManagerFilterState.Active -> {
                binding.swipeRefreshActive.isVisible = true
                binding.swipeRefreshCompleted.isVisible = false
            }
            is TeamManagerFilterState.Completed -> {
                binding.swipeRefreshActive.isVisible = false
                binding.swipeRefreshCompleted.isVisible = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // root.
        _binding = TeamManagerBinding.inflate(inflater, container, false)

        initSwipeToRefresh()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy isn't kept alive; observers on
        // viewLifecycleOwner are removed at this point too.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These three observers touch the controllers, but they are first notified only after the
        // view reaches STARTED, when both controllers are set.
        checkConnection()
        getCreateTeamsState()
        getCourseFilterState()

        /**
         * Since these views aren't part of the Epoxy model, any changes
         * to the model won't update these views post creation
         * So, we change the state of the views on click
         * as opposed to changing the model.
         */

        binding.activeCompletedToggle.active.setOnClickListener {
            // The click only stores the choice; setFilterState runs later from the
            // storeTeamManagerFilterState observer.
            learningViewModel.maybeStoreTeamManagerFilterState(TeamManagerFilterState.Active())
        }

        binding.activeCompletedToggle.completed.setOnClickListener {
            learningViewModel.maybeStoreTeamManagerFilterState(TeamManagerFilterState.Completed())
        }

        // Both FABs start extended each time the view is created; the scroll listeners below
        // update them afterwards.
        learningViewModel.completedFabExtended.value = true
        learningViewModel.activeFabExtended.value = true

        // Arms the one-time width equalisation done in setupActiveCompletedToggleLayout.
        learningViewModel.resizeTabsTeamCourses.value = true

        //Setup Completed Tab List
        pagingControllerCompleted = CompletedTeamCoursesController(requireContext())

        // This list keeps the layout manager from its layout, which the scroll listener below
        // requires to be a LinearLayoutManager or subclass.
        binding.completedTeamCoursesList.adapter = pagingControllerCompleted.adapter

        binding.completedTeamCoursesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // newState 0 is the idle scroll state, so the FAB is reported extendable only once
                // scrolling has stopped with the first item visible.
                learningViewModel.updateCompletedFabState(layoutManager.findFirstVisibleItemPosition() == 0 && newState == 0)
            }
        })

        //Setup Active Tab List
        pagingControllerActive = ActiveTeamCoursesController(parentFragment as ActiveTeamCoursesController.OnManageTeamListener, requireContext())

        // The span count comes from the SpanSizeLookup factory with the phone value as its base,
        // and the controller supplies each item's span size.
        val gridLayoutManager = GridLayoutManager(this.context, SpanSizeLookup.factory.create(context, ActiveTeamCoursesController.SPAN_COUNT_ON_PHONE).spanCount)

        gridLayoutManager.spanSizeLookup = pagingControllerActive.spanSizeLookup

        binding.activeTeamCoursesList.layoutManager = gridLayoutManager

        binding.activeTeamCoursesList.adapter = pagingControllerActive.adapter

        binding.activeTeamCoursesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                // Stricter than the completed list: the first item must be fully visible, not just
                // partly, with scrolling idle.
                learningViewModel.updateActiveFabState(layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && newState == 0)
            }
        })

        // When items are inserted at the head, for example into a list just cleared for a new
        // team, the grid jumps back to the top so they are seen.
        pagingControllerActive.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    gridLayoutManager.scrollToPosition(0)
                }
            }
        })

        teamCoursesViewModel.completedTeamCourses.observe(viewLifecycleOwner, Observer {
            // The completed list is paged through submitList, while the active controller takes
            // its list through setTeamCoursesList further down.
            pagingControllerCompleted.submitList(it)
        })

        teamCoursesViewModel.activeTeamCoursesNetworkState.observe(viewLifecycleOwner, Observer {

            // Any state other than LOADING or LOADED, null included, is handled as an error: the
            // FAB is hidden and the API error item is shown.
            if (it == NetworkState.LOADING) {
                pagingControllerActive.setDisplayApiErrorMessage(false)
                pagingControllerActive.setLoading(true)
            } else if (it == NetworkState.LOADED) {
                pagingControllerActive.setLoading(false)
                pagingControllerActive.setDisplayApiErrorMessage(false)
                pagingControllerActive.requestModelBuild()
            } else {
                learningViewModel.hideFab()
                pagingControllerActive.setLoading(false)
                pagingControllerActive.setDisplayApiErrorMessage(true)
                pagingControllerActive.requestModelBuild()
            }
        })

        teamCoursesViewModel.completedTeamCoursesNetworkState.observe(viewLifecycleOwner, Observer {

            // LOADING and LOADED only set flags without requesting a rebuild here; only the error
            // branch rebuilds at once.
            if (it == NetworkState.LOADING) {
                pagingControllerCompleted.loading = true
                pagingControllerCompleted.setDisplayApiErrorMessage(false)
            } else if (it == NetworkState.LOADED) {
                pagingControllerCompleted.loading = false
                pagingControllerCompleted.setDisplayApiErrorMessage(false)
            } else {
                pagingControllerCompleted.loading = false
                pagingControllerCompleted.setDisplayApiErrorMessage(true)
                pagingControllerCompleted.requestModelBuild()
            }
        })

        teamCoursesViewModel.activeTeamCourses.observe(viewLifecycleOwner, Observer {
            pagingControllerActive.setTeamCoursesList(it)
        })

        learningViewModel.managerOrSupervisorWithTeams.observe(viewLifecycleOwner, Observer {
            it?.let { role ->
                if (role is TeamsFeatureRole.ManagerOrSupervisor) {
                    // Keeps the stored team id only if one of the role's teams has it. For
                    // example, stored "t2" with teams [t1, t2] gives t2, while stored "t9" gives
                    // null and the first team, t1, is shown, so this path expects at least one
                    // team.
                    val storedTeamId = if(role.teams.filter { team ->
                            team.teamId == learningViewModel.storedTeamId.value
                        }.isNotEmpty()){
                        role.teams.filter { team ->
                            team.teamId == learningViewModel.storedTeamId.value
                        }[0].teamId}
                    else null

                    if (storedTeamId == null){
                        showTeamCoursesForTeamId(role.teams[0].teamId)
                    } else {
                        showTeamCoursesForTeamId(storedTeamId)
                    }
                }
            }
        })

        learningViewModel.managerCanCreateTeams.observe(viewLifecycleOwner, Observer {
            when (it) {
                is CreateTeamStatus.Enabled -> {
                    // The create-team click handler is attached only while creation is enabled.
                    binding.noTeamsLayout.createTeamButton.setOnClickListener {
                        createTeam()
                    }
                    learningViewModel.maybeStoreCreateTeamsState(CreateTeamsState.Enabled())
                }
                else -> {
                    // Disabled is stored only when the role has at least one team; otherwise the
                    // stored state is left as it was.
                    val teams = learningViewModel.managerOrSupervisorWithTeams.value
                    if (teams is TeamsFeatureRole.ManagerOrSupervisor && teams.teams.isNotEmpty()) {
                        learningViewModel.maybeStoreCreateTeamsState(CreateTeamsState.Disabled())
                    }
                }
            }
        })

        learningViewModel.isLearningUserContextLoading.observe(viewLifecycleOwner, Observer { learningUserContextLoading ->
            // prevent users from changing team selection while LearningUserContext
            // is reloading
            pagingControllerActive.setTeamSelectorEnabled(!learningUserContextLoading)
            // The selector flag is part of the controller's model, so a rebuild is needed for it
            // to show.
            pagingControllerActive.requestModelBuild()

            // show team-related courses loading indicator if LearningUserContext is
            // loading OR if team-related courses is loading
            binding.swipeRefreshActive.isRefreshing = learningUserContextLoading ||
                    teamCoursesViewModel.activeTeamCoursesNetworkState.value == NetworkState.LOADING
            binding.swipeRefreshCompleted.isRefreshing = learningUserContextLoading ||
                    teamCoursesViewModel.completedTeamCoursesNetworkState.value == NetworkState.LOADING
        })

        // Only the supervisor and manager alert types open the dialog, and the manager message is
        // shown only for the manager alert.
        teamCoursesViewModel.handleTeamUpdateEvent.observe(viewLifecycleOwner, EventObserver { alertTypeWithTeam: AlertTypeWithTeam ->

            when (alertTypeWithTeam.alertType) {
                CelebrationAlertType.NO_ALERT -> {
                }
                CelebrationAlertType.SHOW_SUPERVISOR_ALERT -> showTeamCreationDialog(alertTypeWithTeam.teamWithMembers.team.name, false)

                CelebrationAlertType.SHOW_MANAGER_ALERT -> showTeamCreationDialog(alertTypeWithTeam.teamWithMembers.team.name, true)
                else -> {
                }
            }

            //refresh the learning user context after a team update
            learningViewModel.learningUserContextRefresh()
        })

        teamCoursesViewModel.toggleState.observe(viewLifecycleOwner, Observer {
            // The toggle stays hidden while the no-teams layout is up, meaning the stored
            // create-teams state is Enabled, even if toggling is allowed.
            if (it != null && it == DisplayToggle.ENABLED) {
                if(learningViewModel.storeCreateTeamsState.value != CreateTeamsState.Enabled().type) {
                    binding.activeCompletedToggle.activeCompletedToggle.visibility = View.VISIBLE
                    setupActiveCompletedToggleLayout()
                }
            } else {
                binding.activeCompletedToggle.activeCompletedToggle.visibility = View.GONE
            }
        })
    }

    private fun setupActiveCompletedToggleLayout() {
        // Asserts a value is present; onViewCreated sets it to true before any toggle event can
        // arrive.
        if (learningViewModel.resizeTabsTeamCourses.value!!) {
            val view = binding.root
            // Measured widths are current only after a layout pass. For example, if active
            // measures 120 and completed 160, active's minWidth becomes 160 and completed's
            // becomes 120, so after relayout both are 160 wide.
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                binding.activeCompletedToggle.active.minWidth =
                    binding.activeCompletedToggle.completed.measuredWidth
                binding.activeCompletedToggle.completed.minWidth =
                    binding.activeCompletedToggle.active.measuredWidth
            } else {
                // Not laid out yet, so the same width swap is deferred to the next layout change.
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removes itself first so the swap runs on one layout change only.
                        v.removeOnLayoutChangeListener(this)
                        binding.activeCompletedToggle.active.minWidth =
                            binding.activeCompletedToggle.completed.measuredWidth
                        binding.activeCompletedToggle.completed.minWidth =
                            binding.activeCompletedToggle.active.measuredWidth
                    }
                })
            }
            // Cleared right away, before any deferred listener fires, so the resize happens once
            // per view creation.
            learningViewModel.resizeTabsTeamCourses.value = false
        }
    }

    private fun showTeamCoursesForTeamId(teamId: String?) {

        // A null team id is passed as an empty string; the scroll reset and list clearing happen
        // only when showTeamCourses returns true.
        if (teamCoursesViewModel.showTeamCourses(teamId ?: "")) {
            // reset the RecyclerViews' scroll positions
            binding.activeTeamCoursesList.scrollToPosition(0)
            binding.completedTeamCoursesList.scrollToPosition(0)

            // clear any old lists
            pagingControllerActive.submitList(null)
            pagingControllerCompleted.submitList(null)
        }

        // selectedTeam is null when the role isn't ManagerOrSupervisor or no team matches.
        // maybeShowFab runs whenever the cast succeeds, even if nothing matches.
        val selectedTeam = (learningViewModel.managerOrSupervisorWithTeams.value as? TeamsFeatureRole.ManagerOrSupervisor)?.teams?.filter {
            // find team with team ID that matches the given one
            it.teamId == teamId
        }?.let {
            learningViewModel.maybeShowFab()
            it.getOrNull(0)
        }
        pagingControllerActive.updateTeam(selectedTeam)
        // Both controllers get a forced rebuild so they pick up the team change even when their
        // data is unchanged.
        pagingControllerActive.requestForcedModelBuild()
        pagingControllerCompleted.requestForcedModelBuild()

        binding.activeTeamCoursesList.scrollToPosition(0)

    }

    private fun showTeamCreationDialog(teamName: String, showManagerMessage: Boolean) {
        //show the team created celebration dialog
        try {
            // requireActivity and showing the dialog after state is saved can throw
            // IllegalStateException; the catch just drops the dialog.
            val fm = requireActivity().supportFragmentManager
            TeamCreatedCelebrationFragment.newInstance(teamName, showManagerMessage)
                ?.show(fm.beginTransaction(), "teamCreatedDialog")
        } catch (ex: IllegalStateException) {
        }
    }

    //Opens ManageTeamActivity to create a new team
    fun createTeam() {
        try {
            // The flow is opened in create mode with a fresh DraftTeam, and the team name starts
            // empty.
            val intent = Intent(context, ManageTeamActivity::class.java)
            intent.putExtra("manageTeamStatus", ManageTeamStatus.CREATE as Parcelable)
            intent.putExtra("currentTeam", DraftTeam(null, "", "manager", 1))
            // Started with the context as the Activity, so the result goes to that activity's
            // onActivityResult under MANAGE_TEAM_ACTIVITY_CODE, not to this fragment.
            ActivityCompat.startActivityForResult(
                context as Activity,
                intent,
                ManageTeamActivity.MANAGE_TEAM_ACTIVITY_CODE,
                null
            )
        } catch (ex: IllegalStateException) {
        }
    }
}
