/*
 * Hosts the manager detail screens for one team course. It reads the selected course and the
 * user's role from the launching intent, builds a ManagerViewModel through its factory and
 * connects the navigation graph to the toolbar. LiveData from the view model then drives the
 * activity: network state shows or hides the progress bar, and an error toast appears only while
 * connected. Refresh flags are written into resultIntent and set as the activity result. A
 * connection monitor pushes connectivity into the view model and starts the course fetch once a
 * connection exists.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import app.ui.binding.ManagerActivityBinding as ActivityManagerBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModelProviderFactory

class ManagerActivity : LoggedInActivity() {
    /**
     * Both refresh observers write into this same intent, so if both flags fire, the caller
     * receives both extras in one RESULT_OK.
     */
    val resultIntent = Intent()
    private lateinit var binding: ActivityManagerBinding
    private lateinit var navController: NavController
    private lateinit var teamCourseData: TeamCourseData
    private lateinit var factory: ManagerViewModelProviderFactory
    private lateinit var managerModel: ManagerViewModel
    private var currentUserRole: String? = null

    companion object {
        const val REFRESH_ACTIVE_TEAM_COURSES = "REFRESH_ACTIVE_TEAM_COURSES"
        const val REFRESH_COMPLETED_TEAM_COURSES = "REFRESH_COMPLETED_TEAM_COURSES"
        const val TEAM_ROLE = "TEAM_ROLE"
        const val MANAGER_DETAIL_ACTIVITY_CODE = 20203
        const val SELECTED_TEAM_COURSE_DATA = "TEAM_COURSE_DATA"
        const val ASSIGNED_COURSE_COUNT = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen analytics event is logged only on a fresh start; a recreated activity has a
        // saved Bundle and skips it.
        when (savedInstanceState) {
            null -> {
                logManagerActivityAnalyticsEvent(
                    EventTypes.TRAINEE_DETAILS_EVENTS,
                    TraineeDetailsEvents.SCREEN_NAME.lookupKey
                )
            }
        }

        binding = ActivityManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The launching intent must carry the parcelable under SELECTED_TEAM_COURSE_DATA; if it is
        // absent, the !! throws.
        teamCourseData = intent.getParcelableExtra<TeamCourseData>(
            SELECTED_TEAM_COURSE_DATA
        )!!
        currentUserRole = intent.getStringExtra(TEAM_ROLE)
        // The host is a FragmentContainerView, whose NavController the fragment itself holds.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_manager_host_fragment) as androidx.navigation.fragment.NavHostFragment).navController
        // The graph must be set before the toolbar is wired and before the navigate call further
        // down.
        navController.setGraph(R.navigation.manager_detail_nav_graph)
        // When the current destination has no up target in the graph, pressing up falls back to
        // the activity's own onNavigateUp.
        val appBarConfiguration = AppBarConfiguration.Builder().setFallbackOnNavigateUpListener {
            onNavigateUp()
        }.build()
        binding.managerToolbar.setupWithNavController(navController, appBarConfiguration)
        factory = ManagerViewModelProviderFactory(teamCourseData, currentUserRole, this)
        // The factory passes the course, role and activity into the view model; ViewModelProvider
        // returns the same instance across recreation.
        managerModel = ViewModelProvider(this, factory).get(ManagerViewModel::class.java)
        managerModel.teamCourseNetwork.observe(this, Observer { networkState ->
            when (networkState) {
                NetworkState.LOADING -> {
                    binding.teamCoursesProgressBar.visibility = View.VISIBLE
                }
                NetworkState.LOADED -> {
                    binding.teamCoursesProgressBar.visibility = View.GONE
                }
                // This branch compares the state against an error value built from the incoming
                // state's own message.
                NetworkState.error(networkState.msg) -> {
                    binding.teamCoursesProgressBar.visibility = View.GONE
                    // A failure while offline is left silent, because the offline branch in
                    // checkConnection already hides the progress bar; the toast appears only when
                    // connected.
                    when (managerModel.internetConnection.value!!) {
                        true -> {
                            Toast.makeText(
                                this,
                                this.resources.getString(R.string.common_error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        false -> {}
                    }
                }
            }
        })

        managerModel.shouldRefreshActiveCourses.observe(this, Observer { it ->
            if (it) {
                resultIntent.putExtra(
                    REFRESH_ACTIVE_TEAM_COURSES,
                    true
                )
                // Setting the result here tells the launching screen to reload its active team
                // courses once this activity finishes.
                setResult(Activity.RESULT_OK, resultIntent)
            }
        })
        // This call comes after managerModel is assigned, because the connectivity observer reads
        // and writes the view model.
        checkConnection()

        managerModel.shouldRefreshCompletedCourses.observe(this, Observer {
            if (it) {
                resultIntent.putExtra(
                    REFRESH_COMPLETED_TEAM_COURSES,
                    true
                )
                setResult(Activity.RESULT_OK, resultIntent)
            }
        })

        // The situation where we are navigating to
        // AssigneeDetailFragment from ManagerDetailFragment.
        if (managerModel.getSelectedTeamCourseAssignee() != null) {
            val selectedTeamCourseAssignee = managerModel.getSelectedTeamCourseAssignee()!!
            val action = ManagerDetailFragmentDirections
                .actionManagerDetailToAssigneeDetail(selectedTeamCourseAssignee)
            navController.navigate(action)
        }
        // The portrait_only resource locks orientation to sensor portrait on configurations that
        // define it as true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * Default arguments are evaluated on each call. For example, styleToolbar() gives the course
     * title, a null background, soft_black text and the black back arrow.
     */
    fun styleToolbar(title: String = teamCourseData.courseTitle,
                     backGround: Drawable? = null, textColor: Int =
                         getResources().getColor(R.color.soft_black, theme),
                     navigationIcon: Drawable = resources.getDrawable(R.drawable.ic_arrow_back_black, theme)){
        binding.managerToolbar.apply {
            this.title=title
            this.background=backGround
            this.setTitleTextColor(textColor)
            this.navigationIcon=navigationIcon
        }
    }

    /**
     * The event is built from the asset-backed AnalyticsDataSource using the type, key and any
     * extra params, then logged through the application instance.
     */
    fun logManagerActivityAnalyticsEvent(
        eventType: EventTypes,
        lookupKey: String,
        vararg params: String
    ) {
        val app = DalnotixApplication.getInstance(this)
        app.logFirebaseEventWithParams(
            AnalyticsDataSource.getInstance(assets)
                .getFirebaseAnalyticsEventWithParams(eventType, lookupKey, *params)
        )
    }

    private fun checkConnection() {
        ConnectionStateMonitor(this).observe(this, Observer { isConnected ->
            managerModel.internetConnection.value = isConnected
            when (isConnected) {
                true -> {
                    // For example, regaining a connection after a failed load fetches again, while
                    // a LOADED or LOADING state causes no duplicate request.
                    if (!(managerModel.teamCourseNetwork.value == NetworkState.LOADED) &&
                        !(managerModel.teamCourseNetwork.value == NetworkState.LOADING)
                    ) {
                        // Only fetch the team course if it is not already loaded or loading.
                        managerModel.getTeamCourse()
                    }
                }
                false -> {
                    // When offline, the spinner is hidden so it does not keep spinning while no
                    // fetch can finish.
                    binding.teamCoursesProgressBar.visibility = View.GONE
                }
            }
        })
    }
}
