/*
 * Hosts the alerts navigation graph for a logged-in user and returns the alert the user picks to
 * the calling screen as an activity result. onCreate builds both view models, requires intent
 * extras and passes them to the graph, then watches connectivity so that each reconnect retries
 * loads that are neither finished nor running. Selection events end the activity through
 * handleActivitySelection, while read-marked events go back to AlertsViewModel. The NoticesHelper
 * overrides let notice screens share one toolbar, whose download and open items change with the
 * destination (tablet only) and with setDownloadButtonVisibility.
 */
package com.dalnotix.android.axis.alerts.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.library.util.EventObserver
import app.library.util.ScreenUtils
import app.ui.binding.AlertsBinding as ActivityAlertsBinding
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.ActivityNavigationDestination
import com.dalnotix.android.axis.alerts.ActivitySelected
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModelProviderFactory
import com.dalnotix.android.axis.notices.ui.NoticesHelper
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModel
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModelFactory
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.Team

class AlertsActivity : LoggedInActivity(), NoticesHelper {

    /**
     * Resolved on first use, which has to come after setContentView so that the host fragment view
     * exists.
     */
    private val navController by lazy { Navigation.findNavController(this, R.id.alerts_host_fragment) }

    private lateinit var binding: ActivityAlertsBinding
    private lateinit var alertsViewModel: AlertsViewModel
    private lateinit var noticesViewModel: NoticesViewModel

    lateinit var toolbar: Toolbar

    /**
     * Taken from the NOTICES_ENABLED extra; while false, the connection observer never loads
     * notices.
     */
    private var noticesEnabled: Boolean = false

    companion object {
        const val CURRENT_DESTINATION = "current_fragment_value"
        const val EMPTY_STRING = ""
        const val NOTICES_ENABLED = "noticesEnabled"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the resource flag is set, the screen is held in portrait, either way up by the
        // sensor.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        binding = ActivityAlertsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val alertsViewModelFactory = AlertsViewModelProviderFactory()
        alertsViewModel =
            ViewModelProvider(this, alertsViewModelFactory).get(AlertsViewModel::class.java)
        val noticesViewModelFactory = NoticesViewModelFactory()
        noticesViewModel =
            ViewModelProvider(this, noticesViewModelFactory).get(NoticesViewModel::class.java)

        // The extras become the graph's start arguments, so a missing bundle fails here before the
        // graph is set.
        if (intent.extras==null) {
            throw IllegalArgumentException("Expected extras not passed to AlertsActivity")
        }

        noticesEnabled = intent.getBooleanExtra(NOTICES_ENABLED, false)
        // Set on every creation. After recreation the NavController restores its saved back
        // stack onto this graph instead of resetting the user to the start destination.
        navController.setGraph(
                R.navigation.alerts_nav_graph,
                intent.extras
            )

        checkConnection()
        // Fall back to the activity's own up navigation
        val appBarConfiguration =
                AppBarConfiguration.Builder()
                    .setFallbackOnNavigateUpListener { onNavigateUp() }
                    .build()

        // Assigned before the destination listener can fire, because that listener edits this
        // toolbar's menu.
        toolbar = findViewById(R.id.notices_toolbar) as Toolbar

        if (isTablet()) {
            setupDownloadButtonOnToolbar()
        }
        // Binds title and up arrow to the current destination; an up with nothing to pop falls
        // through to onNavigateUp.
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration)

        alertsViewModel.activitySelectionEvent.observe(this, EventObserver{ handleActivitySelection(it)})
        // When alerts of a type are reported read, the view model is told to drop its stored read
        // ids for that type; SELF is handled the same way.
        alertsViewModel.teamAlertsMarkedReadEvent.observe(this, EventObserver{ alertsViewModel.removeStoredReadIds(NotificationType.TEAM, it)})
        alertsViewModel.selfAlertsMarkedReadEvent.observe(this, EventObserver{ alertsViewModel.removeStoredReadIds(NotificationType.SELF, it)})
    }

    /**
     * Each connectivity change goes to both view models first, then the no-internet banner is
     * toggled. On connect, alerts are fetched unless already LOADED or LOADING, so a failed or
     * unstarted load is retried while a running or finished one is left alone. Notices follow the
     * same rule, but only when enabled.
     */
    private fun checkConnection() {
        val connectionStateMonitor = ConnectionStateMonitor(this)
        connectionStateMonitor.observe(this, { connected ->
            alertsViewModel.setInternetConnection(connected)
            noticesViewModel.setInternetConnection(connected)

            if (connected) {
                binding.noInternetAlerts.root.isVisible = false

                // This one alertsLoaded check gates both the personal and the team fetch.
                if (alertsViewModel.alertsLoaded.value != NetworkState.LOADED
                    && alertsViewModel.alertsLoaded.value != NetworkState.LOADING
                ) {
                    alertsViewModel.fetchAllMyNotification()
                    alertsViewModel.fetchAllTeamNotification()
                }

                if (noticesEnabled && noticesViewModel.noticesNetworkState.value != NetworkState.LOADED
                    && noticesViewModel.noticesNetworkState.value != NetworkState.LOADING
                ) {
                    noticesViewModel.loadNoticesList()
                }
            } else {
                binding.noInternetAlerts.root.isVisible = true
            }
        })
    }

    /**
     * The caller does the actual navigation from the result intent. Detail is cast to the type its
     * destination carries (CourseAssignment, Team or a book String), and a detail of another type
     * throws ClassCastException. TEAM_COURSES and MY_COURSES both send the training tab value.
     */
    private fun handleActivitySelection(activitySelection: ActivitySelected) {
        val resultItent = Intent()
        when (activitySelection.destinationType) {
            ActivityNavigationDestination.ASSIGNED_COURSE -> {
                resultItent.putExtra(
                    "com.dalnotix.android.axis.COURSE_ASSIGNMENT_DETAIL",
                    activitySelection.detail as CourseAssignment
                )
            }
            ActivityNavigationDestination.SHOW_TEAM -> {
                resultItent.putExtra(
                    "com.dalnotix.android.axis.TEAM_COURSE_DETAIL",
                    activitySelection.detail as Team
                )
            }
            ActivityNavigationDestination.TEAM_COURSES -> resultItent.putExtra(
                "com.dalnotix.android.axis.TRAINING_TAB_DESTINATION",
                "training_tab"
            )
            ActivityNavigationDestination.MY_COURSES -> resultItent.putExtra(
                "com.dalnotix.android.axis.TRAINING_TAB_DESTINATION",
                "training_tab"
            )
            ActivityNavigationDestination.LIBRARY ->
                resultItent.putExtra(
                    "com.dalnotix.android.axis.TRAINING_TAB_DESTINATION",
                    "library_tab"
                )

            ActivityNavigationDestination.BOOK -> {
                resultItent.putExtra(
                    "com.dalnotix.android.axis.BOOK_DETAIL",
                    activitySelection.detail as String
                )
            }
        }
        // Every destination reports RESULT_OK before finishing.
        setResult(RESULT_OK, resultItent)
        finish()
    }

    /**
     * Reading this before onCreate assigns toolbar throws, since the field is lateinit.
     */
    override val detailToolbar: Toolbar
        get() = toolbar

    /**
     * Only NoticeDetail gets the download menu, and every other destination clears it. Clearing
     * first keeps a return to NoticeDetail from appending a second copy of the items.
     */
    private fun setupDownloadButtonOnToolbar() {
        navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                when (destination.id) {
                    R.id.NoticeDetail -> {
                        toolbar.menu.clear()
                        toolbar.inflateMenu(R.menu.notices_download)
                    }
                    else -> {
                        toolbar.menu.clear()
                    }
                }
            }
        })
    }

    override fun logAnalyticsNoticesEvents(eventName: String, vararg valueParams: String) {
    }

    override fun isTablet() = ScreenUtils.isLargeScreen(this)

    /**
     * Pops the back stack; when nothing is left to pop, the activity finishes instead.
     */
    override fun onNavigateUp(): Boolean {
        if (!navController.navigateUp())
            finish()
        return super.onNavigateUp()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val currentNavFragment = navController.graph
        outState.putInt(CURRENT_DESTINATION, currentNavFragment.startDestination)
    }

    /**
     * Download changes only while open is hidden, so after setDownloadButtonVisibility(false) this
     * call has no effect. Both items must already be inflated.
     */
    override fun setActionDownloadVisibility(hidden: Boolean) {
        val menuItemOpen = toolbar.menu.findItem(R.id.item_open)
        if (!menuItemOpen.isVisible) {
            val menuItemDownload = toolbar.menu.findItem(R.id.item_download)
            menuItemDownload.isVisible = !hidden
        }
    }

    /**
     * Inflates the menu on demand, which covers phones, where no destination listener adds it.
     * Download and open always end opposite: true shows download and hides open.
     */
    override fun setDownloadButtonVisibility(visible: Boolean) {
        if (toolbar.menu.findItem(R.id.item_download) == null) toolbar.inflateMenu(R.menu.notices_download)
        val menuItemDownload = toolbar.menu.findItem(R.id.item_download)
        menuItemDownload.isVisible = visible
        val menuItemOpen = toolbar.menu.findItem(R.id.item_open)
        menuItemOpen.isVisible = !visible
    }

    /**
     * A null title keeps the current title; the icon is always replaced.
     */
    override fun updateToolBar(drawable: Drawable, title: String?) {
        binding.noticesToolbar.navigationIcon = drawable
        title?.let { binding.noticesToolbar.title = title }
    }

}
