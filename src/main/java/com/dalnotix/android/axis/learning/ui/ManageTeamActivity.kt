/*
 * Hosts the team-management flow: a navigation graph of fragments under one toolbar, backed by a
 * ManageTeamViewModel built from the launching intent's extras, which must be present or onCreate
 * throws. Fragments reach the toolbar through the ToolbarManageTeamHelper overrides, and member
 * clicks arrive through teamMemberSelected, which either opens an action popup on large screens or
 * navigates to an action fragment otherwise. Popup choices feed the view model, and a delete
 * request shows a confirmation dialog only when the view model answers with withAlert. When the
 * view model emits an updated team, the activity returns it with the user id as RESULT_OK and
 * finishes.
 */
package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu as AppCompatPopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import app.library.util.EventObserver
import app.library.util.ScreenUtils
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.learning.ManageTeamController
import com.dalnotix.android.axis.learning.utils.DeletionEventHandling
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModelProviderFactory

/**
 * This is the ManageTeam Screen Where User can:
 * - switch role
 * - delete team member
 * - search team member
 *
 * @see[ManageTeamViewModel]
 * @see[ToolbarManageTeamHelper]
 * @see[ManageTeamController]
 * */
class ManageTeamActivity : LoggedInActivity(), ManageTeamController.OnTeamMemberSelectedListener,
    ToolbarManageTeamHelper {

    /**
     * Set in onCreate before any toolbar helper override can run; calling those overrides earlier
     * would throw because the property is still uninitialized.
     */
    lateinit var toolbar: Toolbar
    private lateinit var manageTeamViewModel: ManageTeamViewModel

    /**
     * Lazy because the nav host fragment only exists after setContentView has inflated the layout,
     * so the first access must come after that call in onCreate.
     */
    private val navController: NavController by lazy {
        findNavController(R.id.manage_team_host_fragment)
    }

    /**
     * A request code and intent extra keys shared with callers that start this activity and read
     * its result.
     */
    companion object {
        const val MANAGE_TEAM_ACTIVITY_CODE = 20209
        const val MODIFIED_TEAM_DETAILS = "modifiedTeamDetails"
        const val CURRENT_TEAM = "currentTeam"
        const val CURRENT_USER = "currentUserId"
        const val MANAGE_TEAM_STATUS = "manageTeamStatus"
    }

    /**
     * Filled only when the view model reports an updated team, then handed to setResult just
     * before finishing.
     */
    val resultIntent = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_team)

        // The same extras serve as the start destination's arguments and as the view model's
        // input, so a missing bundle fails fast instead of leaving both without data.
        intent.extras?.let {
            navController.setGraph(R.navigation.manage_team_nav_graph, it)
        } ?: throw IllegalArgumentException("Expected extras not passed to ManageTeamActivity")

        // Safe to force-unwrap here because the previous statement has already thrown when extras
        // were null.
        intent.extras!!.let {
            val manageTeamViewModelProviderFactory = ManageTeamViewModelProviderFactory(this, it)
            manageTeamViewModel = ViewModelProvider(this,
                manageTeamViewModelProviderFactory)
                .get(ManageTeamViewModel::class.java)
        }

        // This is the only success path that sets a result; the toolbar menu listeners below also
        // finish the activity, but they do not call setResult.
        manageTeamViewModel.handleUpdateTeamEvent.observe(this, EventObserver {
            resultIntent.putExtra(MODIFIED_TEAM_DETAILS, it)
            resultIntent.putExtra(CURRENT_USER,
                manageTeamViewModel.userId())
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })

        // Built without top-level destinations, so the toolbar shows an up icon even on the start
        // destination; when the nav controller has nothing to pop, the fallback listener hands
        // control to the activity's own onNavigateUp.
        val appBarConfiguration = AppBarConfiguration.Builder().apply {
            setFallbackOnNavigateUpListener {
                onNavigateUp()
            }
        }.build()

        toolbar = findViewById(R.id.manage_team_toolbar)
        toolbar.setupWithNavController(navController, appBarConfiguration)

        // Tablets also get the team_detail_toolbar menu and per-destination button visibility,
        // while phones only swap the navigation icon.
        if (ScreenUtils.isLargeScreen(this)) {
            setupToolbarStyleForTablet()
        } else {
            setupToolbarStyle()
        }

        /*
        * Locking Screen Orientation to PORTRAIT
        * */
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        val noInternetManageTeamView = findViewById<ConstraintLayout>(R.id.no_internet_manage_team)
        findViewById<TextView>(R.id.offline_text).text =
            resources.getString(R.string.device_is_offline)
        val networkStateMonitor = ConnectionStateMonitor(this)
        // Each connectivity change is forwarded to the view model first, so fragments observing it
        // stay in step with the offline banner toggled here.
        networkStateMonitor.observe(this, {
            manageTeamViewModel.setInternetConnection(it)
            if (it) {
                noInternetManageTeamView.visibility = View.GONE
            } else {
                noInternetManageTeamView.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Function that sets up the Manage Team Toolbar and change style for
     * [navController] as per destination.
     * */
    private fun setupToolbarStyle() {
        // The close icon marks the root screen, where leaving ends the flow, while every deeper
        // destination gets a back arrow.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            toolbar.navigationIcon = when (destination.id) {
                R.id.manage_team_fragment -> {
                    resources.getDrawable(R.drawable.ic_close_black, theme)
                }
                else -> {
                    resources.getDrawable(R.drawable.ic_arrow_back_black,
                        theme)
                }
            }
        }

        // Any menu item finishes the activity, so which item was tapped is never checked.
        toolbar.setOnMenuItemClickListener {
            finish()
            return@setOnMenuItemClickListener true
        }
    }

    /**
     * Function that sets up the Manage Team Toolbar and change style for
     * [navController] as per destination.
     * */
    private fun setupToolbarStyleForTablet() {
        // Clearing first keeps the inflated items from being added twice to whatever the toolbar
        // already holds.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.team_detail_toolbar)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.manage_team_fragment -> {
                    toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_close_black,
                        theme)
                    showUpdateButton(false)
                    showApplyButton(false)
                }
                // Only the apply button is hidden here, and the navigation icon is not changed, so
                // it keeps whatever the previous destination set.
                R.id.member_search_fragment -> {
                    showApplyButton(false)
                }
                else -> {
                    toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_arrow_back_black,
                        theme)
                }
            }
        }

        toolbar.setOnMenuItemClickListener {
            finish()
            return@setOnMenuItemClickListener true
        }

    }

    /**
     * Function to handle team member actions from popup menu
     * @param [title] of the menu clicked by user
     *
     * @see[DeletionEventHandling]
     * */
    private fun handleActionsPopupMenu(
        title: String,
        teamMemberSelected: DraftTeamMember,
    ) {
        // Menu items are matched by their displayed title, so a title that matches neither string
        // does nothing.
        if (title == getString(R.string.manage_role)) {
            manageTeamViewModel.manageTeamMember(teamMemberSelected)
            navController.navigate(
                ManageTeamFragmentDirections
                    .actionManageTeamFragmentToSwitchRoleFragment(teamMemberSelected,
                        ManageRoleStatus.MANAGE_ROLE)
            )
        } else if (title == getString(R.string.delete_team_member)) {
            // Observers from an earlier delete request are removed first, so deleting several
            // members in a row does not stack observers that each open a dialog.
            manageTeamViewModel.deleteTeamMemberEvent.removeObservers(this@ManageTeamActivity)
            manageTeamViewModel.maybeDeleteTeamMember(teamMemberSelected)
            // Observing after maybeDeleteTeamMember still sees its answer, because LiveData
            // delivers its current value to a newly active observer.
            manageTeamViewModel.deleteTeamMemberEvent.observe(this@ManageTeamActivity,
                EventObserver { deleteTeamMember ->
                    /*
                    * @see[DeletionEventHandling] enum for more clarification
                    * */
                    when (deleteTeamMember) {
                        // Only withAlert opens the confirmation dialog; every other outcome is
                        // ignored here, and the actual deletion waits for the positive button.
                        DeletionEventHandling.withAlert -> {
                            AlertDialog.Builder(this@ManageTeamActivity).apply {
                                setTitle(resources.getString(R.string.delete_user))
                                setMessage(resources.getString(R.string.remove_user_warning))
                                setPositiveButton(R.string.delete_user) { _, _ ->
                                    manageTeamViewModel.deleteTeamMember(teamMemberSelected)
                                }
                                setNegativeButton(R.string.role_cancel) { _, _ -> }
                            }.create().show()
                        }
                        else -> {
                        }
                    }
                })
        }
    }

    /**
     * Function to set the Team Title on the toolbar
     * @param [title] for the Team
     * */
    override fun setupTitle(title: String) {
        toolbar.title = title
    }

    /**
     * Function to show/hide Save Button on toolbar based on flag passed as param
     * @param [visible] flag to indicate show or hide for Save Button
     * */
    override fun showSaveButton(visible: Boolean) {
        // The same lookup pattern is used by all four toolbar helpers, so each one depends on that
        // item id being in the toolbar's current menu.
        toolbar.menu.findItem(R.id.menu_item_save).isVisible = visible
    }

    /**
     * Function to show/hide Apply Button on toolbar based on flag passed as param
     * @param [visible] flag to indicate show or hide for Apply Button
     * */
    override fun showApplyButton(visible: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_apply).isVisible = visible
    }

    /**
     * Function to show/hide Update Button on toolbar based on flag passed as param
     * @param [visible] flag to indicate show or hide for Update Button
     * */
    override fun showUpdateButton(visible: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_update).isVisible = visible
    }

    /**
     * Function to enable or disable the Save Button on the toolbar
     * @param [enable] flag to enable or disable Save Button
     * */
    override fun enableSaveButton(enable: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_save).isEnabled = enable
    }

    /**
     * Reports whether the tapped member is the one already highlighted and, if so, records where
     * it sits. For example, with memberHighlight holding "u1", a call with "u1" and position 3
     * stores 3 in memberHighlightPosition and returns true, while "u2" changes nothing and returns
     * false. A null userId matches only when the highlight is also null.
     */
    override fun isTeamMemberDoubleSelected(userId: String?, position: Int): Boolean {
        return if (manageTeamViewModel.memberHighlight.value == userId) {
            manageTeamViewModel.memberHighlightPosition.value = position
            true
        } else {
            false
        }
    }

    /**
     * Called when a team member is selected in [ManageTeamController]
     *
     * @param teamMemberSelected the selected team member
     * @param clickedView the actual clicked view
     * */
    @SuppressLint("RestrictedApi")
    override fun teamMemberSelected(teamMemberSelected: DraftTeamMember, clickedView: View) {
        // Large screens act in place through a popup anchored to the tapped row, while other
        // screens move to a separate action destination.
        if (ScreenUtils.isLargeScreen(this)) {
            /*
            * Method to show icon on the Popup Menu
            * */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The platform PopupMenu gained setForceShowIcon in API 29, which is why this
                // branch is limited to Q and above.
                val menu = PopupMenu(this, clickedView)
                menu.inflate(R.menu.mange_team_action_menu)
                menu.setOnMenuItemClickListener {
                    handleActionsPopupMenu(it.title.toString(),
                        teamMemberSelected)
                    true
                }
                menu.setForceShowIcon(true)
                menu.show()
            } else {
                // Below Q the AppCompat popup only builds the menu and its click callback.
                // MenuPopupHelper, a restricted API and the reason for the SuppressLint, displays
                // that same menu with icons, so the listener set here still receives the choice.
                val popupMenu = AppCompatPopupMenu(this, clickedView)
                popupMenu.inflate(R.menu.mange_team_action_menu)
                popupMenu.setOnMenuItemClickListener {
                    handleActionsPopupMenu(it.title.toString(),
                        teamMemberSelected)
                    true
                }
                val menuHelper = MenuPopupHelper(this,
                    popupMenu.menu as MenuBuilder, clickedView)
                menuHelper.setForceShowIcon(true)
                menuHelper.show()
            }
        } else {
            navController.navigate(
                ManageTeamFragmentDirections.actionManageTeamFragmentToManageTeamAction(
                    teamMemberSelected
                )
            )
        }
    }

}
