/*
 * Runs the course-assignment screen flow. It reads a Team from the launching intent and passes it
 * to the navigation graph as the start arguments. It then adjusts the toolbar for each
 * destination. It creates three activity-scoped view models and serves as the adapters' check-list
 * listener, forwarding checked, highlighted and mark-list queries and changes to the shared
 * assignees and courses models. A connectivity monitor pushes the online state into all three
 * models and shows or hides an offline banner. In onCreate, navController, toolbar and the models
 * must be assigned before setupToolbarStyle registers listeners that read them.
 */
package com.dalnotix.android.axis

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration

import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.AssigneesHelperToCheckListListener
import com.dalnotix.android.axis.learning.viewmodel.CoursesHelperToCheckListListener
import com.dalnotix.android.axis.learning.viewmodel.SharedAssignAssigneesViewModel
import com.dalnotix.android.axis.learning.viewmodel.SharedSearchCoursesViewModel
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

import androidx.navigation.ui.NavigationUI

class AssignCourseActivity : LoggedInActivity(),
    AssigneesHelperToCheckListListener,
    CoursesHelperToCheckListListener  {

    // TODO: Fix all deprecations

    private lateinit var model: AssignCourseViewModel
    /**
     * Obtained from ViewModelProvider(this), so it is scoped to this activity; it holds the
     * checked users, supervisors and team members and the search list that the listener methods
     * below read and change.
     */
    private lateinit var modelSharedAssignees: SharedAssignAssigneesViewModel
    private lateinit var modelSharedCourses: SharedSearchCoursesViewModel

    private lateinit var navController: NavController
    lateinit var toolbar: Toolbar
    /**
     * Assigned in onCreate just before its only use, which relies on it being non-null there.
     */
    private var factory: AssignCourseViewModelProviderFactory? = null

    /**
     * Clearing first matters because inflateMenu appends items, so each destination change would
     * otherwise add another cancel item.
     */
    private fun displayToolbarWithCancelIcon() {
        toolbar.visibility = View.VISIBLE
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.assign_course_cancel)
    }

    /**
     * Builds an ASSIGN_COURSE_EVENT from the asset-backed analytics source, with eventName plus
     * any extra values spread as parameters, and logs it through the application instance.
     */
    fun logAnalyticsAssignCourseEvents(eventName: String, vararg valueParams: String) {

        // firebase logs - assign_course_event
        val instance = DalnotixApplication.getInstance(this)
        instance.logFirebaseEventWithParams(
            AnalyticsDataSource.getInstance(this.assets)
                .getFirebaseAnalyticsEventWithParams(
                    EventTypes.ASSIGN_COURSE_EVENT,
                    eventName,
                    *valueParams
                )
        )
    }

    /**
     * Registers a destination listener, a cancel-item handler and a navigation-icon handler; it
     * must run after toolbar, navController and model are assigned.
     */
    private fun setupToolbarStyle() {
        // Toolbar listener to destinations
        navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                // Each destination picks its toolbar state: the cancel icon, hidden, or visible
                // with an empty menu.
                when (destination.id) {
                    R.id.addAssignees,
                    R.id.addSupervisors,
                    R.id.reviewCourse -> {
                        displayToolbarWithCancelIcon()
                    }

                    // Search screens hide the toolbar with GONE, so it also gives up its layout
                    // space.
                    R.id.assignAssigneesSearch,
                    R.id.assignCourseSearch -> {
                        toolbar.visibility = View.GONE
                    }

                    // The assignment start screen keeps the cancel item but has no navigation
                    // icon; this listener is registered after setupWithNavController's, so its
                    // null is set after that one runs.
                    R.id.assignCourseFragment -> {
                        displayToolbarWithCancelIcon()
                        toolbar.navigationIcon = null
                    }

                    else -> {
                        // Any other destination shows the toolbar with no menu items, so there is
                        // no cancel action there.
                        toolbar.visibility = View.VISIBLE
                        toolbar.menu.clear()
                    }
                }
            }
        })

        // Toolbar x icon listener
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            // Every menu item click ends the whole flow. It needs teamsFlag to already hold a
            // value, and the exit event is logged only when the teams feature is Enabled.
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled) {
                    logAnalyticsAssignCourseEvents(AssignCourseEvents.EXIT_ASSIGN_COURSE_FLOW.lookupKey)
                }
                finish()
                return true
            }
        })

        // Toolbar back button listener
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // On these three destinations, the back arrow goes through onBackPressed so the
                // activity's back handling runs instead of a graph pop; everywhere else it pops
                // the graph with navigateUp.
                if (navController.currentDestination?.id == R.id.editCourses || navController.currentDestination?.id == R.id.editAssignees || navController.currentDestination?.id == R.id.assignCourseFragment) {
                    onBackPressed()
                } else {
                    navController.navigateUp()
                }
            }
        })
    }


    companion object {
        /**
         * Used both as the intent extra key and as the argument key in the navigation graph's
         * start bundle.
         */
        const val ASSIGN_COURSE_TEAM = "ASSIGN_COURSE_TEAM"
        const val ASSIGN_COURSE_ACTIVITY_CODE = 1066
    }


    /**
     * Override communications between adapters and activity
     */
    override fun isDoubleCourseSelected(course: PublishedCourse): Boolean {
        // Compares with the currently highlighted course; when nothing is highlighted, the result
        // is false.
        return modelSharedCourses.highlightedCourse.value ==
            course
    }

    // For removal course to the list
    override fun removeCourseFromCheckList(course: PublishedCourse) {
        modelSharedCourses.removeCourseFromMarkList(course)
    }

    // For showing which course is checked in the search
    override fun searchCheckCourse(course: PublishedCourse): Boolean {
        return modelSharedCourses.checkedCoursesList.contains(course)
    }

    // For showing which learner is checked in the search
    override fun searchCheckUser(user: User): Boolean {
        return modelSharedAssignees.checkedAssigneesUserList.contains(user)
    }

    // For showing which supervisor is checked in the search
    override fun searchCheckUserSupervisor(supervisorUser: User): Boolean {
        return modelSharedAssignees.checkedSupervisorList.contains(supervisorUser)
    }

    // For showing which learner is checked in the search
    override fun searchAssigneesChecked(teamMember: TeamMember): Boolean {
        // This query has a side effect: a checked member is taken out of the search list and the
        // result is true; an unchecked member is put into it and the result is false.
        return if (modelSharedAssignees.checkedAssigneesTeamMemberList.contains(teamMember)) {
            modelSharedAssignees.removeFromSearch(teamMember)
            true
        } else {
            modelSharedAssignees.addToSearch(teamMember)
            false
        }
    }

    // For addition learner to the list
    override fun addAssigneeUserToMarkList(user: User) {
        modelSharedAssignees.addAssigneeUserToMarkList(user)
    }

    // For removal learner to the list
    override fun removeAssigneeUserFromMarkList(user: User) {
        modelSharedAssignees.removeAssigneeUserFromMarkList(user)
    }

    // For addition supervisor to the list
    override fun addSupervisorToMarkList(user: User) {
        modelSharedAssignees.addSupervisorToMarkList(user)
    }

    // For removal supervisor to the list
    override fun removeSupervisorFromMarkList(user: User) {
        modelSharedAssignees.removeSupervisorFromMarkList(user)
    }

    // For addition members to the checked list
    override fun addToCheckList(teamMember: TeamMember) {
        // Checking moves the member from the search list to the mark list; removeFromCheckedList
        // below does the reverse.
        modelSharedAssignees.addAssigneeToMarkList(teamMember)
        modelSharedAssignees.removeFromSearch(teamMember)
    }

    // For removal team members from the checked list
    override fun removeFromCheckedList(teamMember: TeamMember) {
        modelSharedAssignees.removeAssigneeFromMarkList(teamMember)
        modelSharedAssignees.addToSearch(teamMember)
    }

    // For addition courses to the checked list
    override fun addToCheckList(course: PublishedCourse) {
        modelSharedCourses.addCourseToMarkList(course)
    }

    // For showing which team member is highlighted in the search
    override fun isDoubleSelected(teamMember: TeamMember): Boolean {
        return modelSharedAssignees.highlightedTeamMember.value ==
            teamMember
    }

    // Checks all team members the first time the list is loaded
    override fun checkAllTeamMembersFirstTime(teamList: List<TeamMember>) {
        // Marks all members only when nothing is checked yet and reloadList is true. For example,
        // on a first load of 3 members, all 3 become checked and reloadList is set to false, so a
        // later reload does not re-check members the user cleared.
        if (modelSharedAssignees.checkedAssigneesTeamMemberList.isEmpty()) {
            // Requires reloadList to hold a value already.
            if (modelSharedAssignees.reloadList.value!!) {
                for (teamMember in teamList) {
                    modelSharedAssignees.addAssigneeToMarkList(teamMember)
                }
                // postValue applies later on the main thread; until then, the non-empty checked
                // list above already blocks a repeat.
                modelSharedAssignees.reloadList.postValue(false)
            }
        }
    }


    /**
     * Set locked orientation depending on device
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.assign_course_activity)

        // The host is a FragmentContainerView, whose NavController the fragment itself holds.
        navController = (supportFragmentManager.findFragmentById(R.id.assign_course_nav_host_fragment) as androidx.navigation.fragment.NavHostFragment).navController
        // This is null when the extra is absent, and it is passed on unchanged.
        val team = this.intent.getParcelableExtra<Team>(ASSIGN_COURSE_TEAM)

        val bundle = Bundle()
        bundle.putParcelable(ASSIGN_COURSE_TEAM, team)

        // Supplying the bundle here gives the start destination the team as its argument.
        navController.setGraph(R.navigation.assign_course_nav_graph, bundle)

        // A per-configuration resource decides whether the device is locked to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // When navigateUp cannot go higher in the graph, it falls back to the activity's
        // onNavigateUp.
        val appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                onNavigateUp()
            }
            .build()
        // Adds back button with destinations
        toolbar = findViewById(R.id.assign_course_toolbar)
        // This adds NavigationUI's own destination listener, which sets the title and up icon,
        // before setupToolbarStyle adds the custom one.
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration)

        // ViewModel creation
        val axisRepository = ServiceLocator
            .instance().getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        // The factory supplies the learning repository, which AssignCourseViewModel needs in its
        // constructor.
        factory = AssignCourseViewModelProviderFactory(axisRepository)

        model = ViewModelProvider(
            this,
            factory!!
        ).get(AssignCourseViewModel::class.java)

        // The shared models use the default factory, so they need no constructor arguments.
        modelSharedAssignees = ViewModelProvider(this)
            .get(SharedAssignAssigneesViewModel::class.java)
        modelSharedCourses = ViewModelProvider(this)
            .get(SharedSearchCoursesViewModel::class.java)

        // Customise toolbar depending on current navbar view
        setupToolbarStyle()

        // Network observation section
        val offlineText = findViewById<TextView>(R.id.offline_text)
        offlineText.text = resources.getString(R.string.device_is_offline)

        val noInternetBanner = findViewById<ConstraintLayout>(R.id.no_internet_course_detail)

        // Observe changes in network connectivity
        ConnectionStateMonitor(this).observe(
            this,
            Observer<Boolean> {
                // Each connectivity change reaches all three models, so fragments reading any of
                // them see the same state.
                model.setInternetConnection(it)
                modelSharedAssignees.internetConnection.value = it
                modelSharedCourses.internetConnection.value = it

                // The banner changes only for an explicit true or false; any other value leaves it
                // as it is.
                if (it == true) {
                    noInternetBanner.visibility = View.GONE
                } else if (it == false) {
                    noInternetBanner.visibility = View.VISIBLE
                }
            }
        )
    }
}
