/*
 * Builds the learning screen's tabs from a stored tab state, filling a ViewPager2 through
 * LearningViewPagerAdapter and TabLayoutMediator, or shows a progress bar, an error or an offline
 * banner. It shares an activity-scoped LearningViewModel. Team id changes start the flow, and
 * connectivity from ConnectionStateMonitor decides between fetching and refreshing. Fab visibility
 * and extended state follow the selected tab and the view model's LiveData. Analytics for tab
 * screens are skipped once after an orientation change through hasOrientationChanged, which is
 * saved in onSaveInstanceState and restored in onCreateView.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.MainActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.AssignCourseFabState
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.ToolbarScrollState
import com.dalnotix.android.axis.learning.ui.ActiveTeamCoursesController
import com.dalnotix.android.axis.learning.ui.LearningTabState
import com.dalnotix.android.axis.learning.ui.LearningViewPagerAdapter
import com.dalnotix.android.axis.learning.ui.ManageTeamDialogFragment
import com.dalnotix.android.axis.learning.ui.TeamCreatedCelebrationFragment
import com.dalnotix.android.axis.learning.viewmodel.AssignCoursesState
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel.Companion.TAB_TAG_ARRAY
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModelContract
import com.dalnotix.api.Team
import app.library.util.EventObserver
import app.library.util.ScreenUtils
import app.ui.binding.LearningFragmentBinding

/**
 * Same text as the bundle key written in onSaveInstanceState and read in onCreateView.
 */
const val ORIENTATION_CHANGED = "orientationChanged"

/**
 * Analytics values for the expanded and collapsed states
 */
const val ANALYTICS_EXPANDED = "expanded"
const val ANALYTICS_COLLAPSED = "collapsed"

class LearningFragment :
    Fragment(),
    ActiveTeamCoursesController.OnManageTeamListener {

    /**
     * Non-null only from onCreateView to onDestroyView. The getter throws outside that span, so
     * observers must use viewLifecycleOwner.
     */
    private var _binding: LearningFragmentBinding? = null

    private val binding: LearningFragmentBinding
        get() = _binding!!

    /**
     * Replaced each time tabs are rebuilt; the previous instance is unregistered first so only one
     * stays on the pager.
     */
    private lateinit var viewPagerPageChangeListener: ViewPager2.OnPageChangeCallback
    private lateinit var viewPager: ViewPager2
    private lateinit var viewPagerAdapter: LearningViewPagerAdapter
    /**
     * True after a configuration-change recreation. Each logging path resets it to false instead
     * of logging, so it suppresses exactly one event.
     */
    internal var hasOrientationChanged = false
    var viewModelContract: LearningViewModelContract? = null
    private val model: LearningViewModel by activityViewModels()
    /**
     * Lazy, so onViewCreated and onDestroyView add and remove the same instance.
     */
    private val tabSelectedListener: TabLayout.OnTabSelectedListener by lazy { onTabSelectedListener() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = LearningFragmentBinding.inflate(inflater, container, false)
        // Restores the value written in onSaveInstanceState. A fresh start has no bundle and gives
        // false.
        hasOrientationChanged = savedInstanceState?.getBoolean("orientationChanged") ?: false
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModelContract = model
        handleFabButton()
        // A single monitor is created per view. It is observed only once storedTeamId emits.
        val connectionLiveData = ConnectionStateMonitor(requireContext())
        // Each emission of the stored team id runs the connection-driven setup again.
        model.storedTeamId.observe(viewLifecycleOwner) {
            setUpLearningFragmentWithUserContext(connectionLiveData)
        }
        // Initial states are not passed on for storing; every other tab state is.
        model.learningTabState.observe(viewLifecycleOwner) { tabState ->
            if (tabState !is LearningTabState.Initial) {
                model.storeLatestLearningTabState(tabState)
            }
        }
        observeAssignCoursesState()
        observeLearningTabState()

        // Lets the toolbar scroll while this view exists; onDestroyView pins it again.
        model.toolbarScrollState.value = ToolbarScrollState.Scroll

        model.handleTeamChangedEvent.observe(
            viewLifecycleOwner,
            EventObserver { managedTeamId ->
                model.storeTeamId(managedTeamId)
                model.learningUserContextRefresh()
                requireActivity().supportFragmentManager.popBackStackImmediate()
            },
        )
        binding.learningTabs.addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * The fab depends on the pager's page count. With one page it is always hidden. With two it
     * may show on position 0 and is hidden on position 1.
     */
    private fun onTabSelectedListener(): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tags are set as strings by the mediators in setTabsWithState, so the cast relies
                // on every tab being configured there.
                val tabTag = tab.tag as String
                model.storeCurrentTab(tabTag)
                when (viewPagerAdapter.itemCount) {
                    1 -> {
                        model.hideFab()
                    }
                    2 -> {
                        when (binding.learningTabs.selectedTabPosition) {
                            0 -> model.maybeShowFab()
                            1 -> model.hideFab()
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Not used
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Not used
            }
        }
    }

    private fun handleFabButton() {
        // Visible only for the Show state; any other state removes it from layout.
        model.showAssignCourseFab.observe(viewLifecycleOwner) { showFabState ->
            if (showFabState == AssignCourseFabState.Show) {
                binding.assignCourseFab.assignCourseFab.visibility = View.VISIBLE
            } else {
                binding.assignCourseFab.assignCourseFab.visibility = View.GONE
            }
        }

        model.assignCoursesState.observe(viewLifecycleOwner) { assignCourseState ->
            when (assignCourseState) {
                is AssignCoursesState.CanAssignWithTeams -> {
                    model.maybeStoreTeamId(assignCourseState.team.teamId)
                }

                is AssignCoursesState.CanAssignWithoutTeams -> {
                    model.maybeStoreTeamId("")
                }

                else -> {}
            }

            // The listener is reset on each state emission, so a click always uses the latest
            // state. The team extra is null unless the state carries a team.
            binding.assignCourseFab.assignCourseFab.setOnClickListener {
                val intent = Intent(activity, AssignCourseActivity::class.java)
                intent.putExtra(
                    "ASSIGN_COURSE_TEAM",
                    if (assignCourseState is AssignCoursesState.CanAssignWithTeams) {
                        assignCourseState.team
                    } else {
                        null
                    },
                )
                // Started for a result with the hosting activity's context, so the activity rather
                // than this fragment receives the result.
                ActivityCompat.startActivityForResult(
                    context as Activity,
                    intent,
                    AssignCourseActivity.ASSIGN_COURSE_ACTIVITY_CODE,
                    null,
                )

                (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                    EventTypes.TEAM_COURSES_EVENT,
                    TeamCoursesEvents.ASSIGN_COURSE_BUTTON.lookupKey,
                    if (binding.assignCourseFab.assignCourseFab.isExtended) "expanded" else "collapsed",
                )
            }
        }

        // Both the completed and active flags feed the same method. The FAB takes whichever
        // emitted last.
        model.completedFabExtended.observe(viewLifecycleOwner) { extend ->
            maybeSetFabState(extend)
        }

        model.activeFabExtended.observe(viewLifecycleOwner) { extend ->
            maybeSetFabState(extend)
        }

        model.storeTeamManagerFilterState.observe(viewLifecycleOwner) { data ->
            binding.assignCourseFab.assignCourseFab.apply {
                // The height is reapplied on every filter change before the extended state is set.
                height = this@LearningFragment.resources.getDimensionPixelSize(R.dimen.assign_course_fab_height)
            }
            // Picks the extended flag that matches the filter. Both LiveData must already hold a
            // value, or the non-null assertion throws.
            if (data == TeamManagerFilterState.Completed().type) {
                maybeSetFabState(model.completedFabExtended.value!!)
            } else {
                maybeSetFabState(model.activeFabExtended.value!!)
            }
        }
    }

    private fun maybeSetFabState(extend: Boolean) {
        // The state change is logged only when the requested state differs from the current one,
        // so repeated values log nothing.
        if (binding.assignCourseFab.assignCourseFab.isExtended != extend) {
            (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                EventTypes.TEAM_COURSES_EVENT,
                TeamCoursesEvents.ASSIGN_COURSE_BUTTON_STATE.lookupKey,
                if (extend) "expanded" else "collapsed",
            )
        }
        // Extend and shrink are each called only on a real change. For example, extend=true on an
        // already extended fab does nothing.
        if (extend && !binding.assignCourseFab.assignCourseFab.isExtended) {
            extendFab()
        } else if (!extend && binding.assignCourseFab.assignCourseFab.isExtended) {
            shrinkFab()
        }
    }

    /**
     * Re-checks whether the assign course fab may be shown
     * whenever the assign courses state changes
     */
    private fun observeAssignCoursesState() {
        // A second assignCoursesState observer; handleFabButton registers the first.
        model.assignCoursesState.observe(viewLifecycleOwner) {
            maybeShowFab()
        }
    }

    /**
     * Shows the tabs, the progress bar or the error message
     * for the stored learning tab state
     */
    private fun observeLearningTabState() {
        // Compares the stored string with each state's state value. A string that matches none
        // leaves the views as they are.
        model.storeLearningTabState.observe(viewLifecycleOwner) { tabStateString ->
            when {
                tabStateString == LearningTabState.NoTeamsTab().state -> {
                    setTabsWithState(LearningTabState.NoTeamsTab())
                }

                tabStateString == LearningTabState.DisplayTeamsTab().state -> {
                    setTabsWithState(LearningTabState.DisplayTeamsTab())
                }

                tabStateString == LearningTabState.Initial().state -> {
                    enableProgress()
                }

                tabStateString == LearningTabState.Error().state -> {
                    displayErrorMessage()
                }
            }
        }
    }

    /**
     * Hides the progress, pager and tabs so that only the error warning is left on screen.
     */
    private fun displayErrorMessage() {
        binding.learningProgressBar.visibility = View.GONE
        binding.learningViewPager.visibility = View.GONE
        binding.tabBarContainer.visibility = View.GONE
        binding.apiErrorWarning.root.visibility = View.VISIBLE
    }

    private fun enableProgress() {
        binding.learningProgressBar.visibility = View.VISIBLE
        binding.learningViewPager.visibility = View.GONE
        binding.tabBarContainer.visibility = View.GONE
    }

    private fun enableTabView() {
        binding.learningProgressBar.visibility = View.GONE
        binding.tabBarContainer.visibility = View.VISIBLE
        binding.learningViewPager.visibility = View.VISIBLE
    }

    /**
     * Retrieve Learning data when online
     */
    private fun setUpLearningFragmentWithUserContext(connectionLiveData: ConnectionStateMonitor) {
        // While the view model is in its initial state, being online hides the offline banner and
        // fetches the user context. Being offline hides the progress bar, pager and tabs and shows
        // the offline banner. Once past the initial state, any connection change triggers a
        // refresh.
        connectionLiveData.observe(viewLifecycleOwner) { isConnected ->
            if (isConnected && model.initialState) {
                binding.noInternetLearningFragment.visibility = View.GONE
                model.fetchLearningUserContext()
            } else if (model.initialState) {
                if (binding.learningProgressBar.visibility == View.VISIBLE) {
                    binding.learningProgressBar.visibility = View.GONE
                }
                binding.noInternetLearningFragment.visibility = View.VISIBLE
                binding.learningViewPager.visibility = View.GONE
                binding.tabBarContainer.visibility = View.GONE
            } else {
                model.learningUserContextRefresh()
            }
        }
        maybeShowFab()
    }

    fun maybeShowFab() {
        // Asks the view model only when the first of exactly two tabs is selected. In every other
        // case this leaves the fab unchanged.
        if (binding.learningTabs.selectedTabPosition == 0 && binding.learningTabs.tabCount == 2) {
            model.maybeShowFab()
        }
    }

    /**
     * Rebuilds the adapter and tabs from scratch each time a tab state arrives. The old page
     * callback is removed before a new one is made, because the field is overwritten.
     */
    private fun setTabsWithState(tabState: LearningTabState) {
        enableTabView()

        binding.learningContentsDivider.visibility = View.VISIBLE
        binding.tabContainer.visibility = View.VISIBLE
        binding.learningViewPager.visibility = View.VISIBLE

        viewPagerAdapter = LearningViewPagerAdapter(this, tabState)
        if (::viewPager.isInitialized) {
            viewPager.unregisterOnPageChangeCallback(viewPagerPageChangeListener)
        }
        addOnPageChangeCallbackToViewPager(tabState)

        val viewPager2 = binding.learningViewPager
        viewPager = viewPager2
        viewPager2.registerOnPageChangeCallback(viewPagerPageChangeListener)
        // Swiping is turned off, so pages change only through tab selection.
        viewPager2.isUserInputEnabled = false
        viewPager2.adapter = viewPagerAdapter

        if (tabState is LearningTabState.DisplayTeamsTab) {
            // Each tab gets its title and tag by position. Each configure call also moves the
            // pager to the initial tab without animation.
            TabLayoutMediator(binding.learningTabs, viewPager) { tab, position ->
                tab.text = resources.getStringArray(R.array.learning_fragment_tabs)[position]
                tab.tag = TAB_TAG_ARRAY[position]
                viewPager.setCurrentItem(setInitialSelectedTab(tabState), false)
            }.attach()

            binding.learningTabs.tabGravity = TabLayout.GRAVITY_FILL
            binding.learningTabs.tabMode = TabLayout.MODE_FIXED
            binding.learningTabs.setSelectedTabIndicatorColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.dalnotix_1_warm_blue,
                    null,
                ),
            )

            binding.learningTabs.selectTab(
                binding.learningTabs.getTabAt(setInitialSelectedTab(tabState)),
                false,
            )
        } else if (tabState is LearningTabState.NoTeamsTab) {
            // Every tab gets the title and tag at index 1. The indicator is hidden and the tab is
            // centered, since only that tab is shown.
            TabLayoutMediator(binding.learningTabs, viewPager) { tab, position ->
                // Without teams only the second tab is shown
                tab.text = resources.getStringArray(R.array.learning_fragment_tabs)[1]
                tab.tag = TAB_TAG_ARRAY[1]
                viewPager.setCurrentItem(setInitialSelectedTab(tabState), false)
            }.attach()

            binding.learningTabs.setSelectedTabIndicatorColor(Color.TRANSPARENT)
            binding.learningTabs.tabGravity = TabLayout.GRAVITY_CENTER
            binding.learningTabs.tabMode = TabLayout.MODE_SCROLLABLE

            binding.learningTabs.selectTab(
                binding.learningTabs.getTabAt(setInitialSelectedTab(tabState)),
                false,
            )

            // Logged directly here because no later page change follows for this single tab.
            logMyCoursesScreenNameAnalyticsEvent()
        }
        maybeShowFab()
    }

    /**
     * Either logs the screen event or consumes a pending orientation change, never both.
     */
    internal fun logMyCoursesScreenNameAnalyticsEvent() {
        if (!hasOrientationChanged) {
            (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                EventTypes.MY_COURSES_EVENTS,
                MyCoursesEvents.SCREEN_NAME.lookupKey,
            )
        } else {
            hasOrientationChanged = false
        }
    }

    /**
     * For example, with NoTeamsTab the result is always 0. It is 1 only when the stored selected
     * tab equals TAB_TAG_ARRAY[1] and teams are displayed.
     */
    fun setInitialSelectedTab(
        tabState: LearningTabState,
    ): Int {
        // Selects the second tab if it was stored as selected and the teams tab is displayed
        return if ((TAB_TAG_ARRAY[1] == model.storeSelectedTab.value) &&
            tabState is LearningTabState.DisplayTeamsTab
        ) {
            1
        } else {
            0
        }
    }

    private fun addOnPageChangeCallbackToViewPager(learningTabState: LearningTabState) {
        // Maps the page position to its tag. Only the two tags named below trigger tracking.
        viewPagerPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tab = TAB_TAG_ARRAY[position]
                when (tab) {
                    "MY_COURSES_TAB" -> {
                        logMyCoursesScreenNameAnalyticsEvent()
                    }
                    "TEAM_COURSES_TAB" -> {
                        // Skip tracking once after an orientation change or when teams are not displayed
                        if (hasOrientationChanged || learningTabState !is LearningTabState.DisplayTeamsTab) {
                            hasOrientationChanged = false
                        } else {
                            (requireActivity() as MainActivity).trackTeamCoursesScreen()
                        }
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only recreation caused by a configuration change marks the next view as
        // orientation-changed.
        outState.putBoolean("orientationChanged", requireActivity().isChangingConfigurations)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is activity-scoped, so the toolbar and fab are reset here so other
        // screens do not inherit this fragment's state.
        model.toolbarScrollState.value = ToolbarScrollState.Pin
        model.showAssignCourseFab.value = AssignCourseFabState.Hide
        // The tab listener is removed before the binding is cleared, since removing it needs the
        // binding.
        binding.learningTabs.removeOnTabSelectedListener(tabSelectedListener)
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::viewPager.isInitialized) {
            viewPager.unregisterOnPageChangeCallback(viewPagerPageChangeListener)
        }
    }

    /**
     * On large screens the extended fab drops its icon and is centered at the bottom.
     */
    private fun extendFab() {
        binding.assignCourseFab.assignCourseFab.extend()
        if (ScreenUtils.isLargeScreen(activity)) {
            val params = binding.assignCourseFab.assignCourseFab.layoutParams as CoordinatorLayout.LayoutParams
            binding.assignCourseFab.assignCourseFab.icon = null
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            binding.assignCourseFab.assignCourseFab.layoutParams = params
        }
    }

    /**
     * On large screens the icon is restored and the fab moves to the bottom end before it shrinks.
     */
    private fun shrinkFab() {
        if (ScreenUtils.isLargeScreen(activity)) {
            val params = binding.assignCourseFab.assignCourseFab.layoutParams as CoordinatorLayout.LayoutParams
            binding.assignCourseFab.assignCourseFab.icon =
                resources.getDrawable(R.drawable.fab_icon, activity?.theme)
            params.gravity = Gravity.BOTTOM or Gravity.END
            binding.assignCourseFab.assignCourseFab.layoutParams = params
        }
        binding.assignCourseFab.assignCourseFab.shrink()
    }

    override fun manageTeam(team: Team) {
        try {
            // The dialog gets the team plus the manager's teams when the role is
            // ManagerOrSupervisor, and an empty list otherwise.
            requireActivity().supportFragmentManager.let {
                ManageTeamDialogFragment.newInstance(
                    team,
                    (
                        if (model.managerOrSupervisorWithTeams.value is TeamsFeatureRole.ManagerOrSupervisor) {
                            (model.managerOrSupervisorWithTeams.value as TeamsFeatureRole.ManagerOrSupervisor).teams
                        } else {
                            emptyList()
                        }
                        ),
                )?.show(it.beginTransaction(), "manageTeamDialog")
            }
        } catch (e: IllegalStateException) {
            // The dialog cannot be shown in the current state
            return
        }
    }

    private fun showTeamCreationDialog(teamName: String, showManagerMessage: Boolean) {
        try {
            requireActivity().supportFragmentManager.let {
                // Shown through a new transaction on the activity's fragment manager, under the
                // tag teamCreatedDialog.
                TeamCreatedCelebrationFragment.newInstance(teamName, showManagerMessage)
                    ?.show(it.beginTransaction(), "teamCreatedDialog")
            }
        } catch (e: IllegalStateException) {
            // The dialog cannot be shown in the current state
            return
        }
    }
}
