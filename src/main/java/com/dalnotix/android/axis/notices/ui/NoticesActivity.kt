/*
 * Hosts the notices master/detail navigation flow and implements NoticesHelper so its fragments
 * can drive the shared toolbar and log analytics. onCreate inflates the binding and creates the
 * shared ViewModel. It then starts the connection observer, which needs the ViewModel. Only after
 * that does it set the nav graph and attach the toolbar. The toolbar menu is rebuilt on tablets
 * when the detail destination is shown, and fragments toggle its download/open items through the
 * helper methods.
 */
package com.dalnotix.android.axis.notices.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.NoticesEvents
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModel
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModelFactory
import app.ui.binding.NoticesActivityBinding as ActivityNoticesBinding
import app.library.util.ScreenUtils

class NoticesActivity : LoggedInActivity(), NoticesHelper {

    override val detailToolbar: Toolbar
        get() = toolbar

    private lateinit var binding: ActivityNoticesBinding
    private lateinit var model: NoticesViewModel
    private lateinit var navController: NavController
    lateinit var toolbar: Toolbar

    /**
     * Forwards every connectivity change to the ViewModel and shows the no-internet banner while
     * offline; it must run after model and binding are assigned.
     */
    private fun checkConnection() {
        val connectionLiveData = ConnectionStateMonitor(this)
        connectionLiveData.observe(this, Observer { isConnected ->
            model.setInternetConnection(isConnected)
            if (isConnected) {
                binding.noInternetNotices.visibility = View.GONE
            } else {
                binding.noInternetNotices.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Looks up the event definition for the NOTICES_EVENTS type from bundled assets, passing the
     * extra values through, and logs it via the application instance.
     */
    override fun logAnalyticsNoticesEvents(eventName: String, vararg valueParams: String) {
        val instance = DalnotixApplication.getInstance(this)
        instance.logFirebaseEventWithParams(
            AnalyticsDataSource.getInstance(assets).getFirebaseAnalyticsEventWithParams(
                EventTypes.NOTICES_EVENTS, eventName, *valueParams
            )
        )
    }

    /**
     * The screen-name event is logged again whenever a launched activity returns a result.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logAnalyticsNoticesEvents(NoticesEvents.SCREEN_NAME.lookupKey)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun isTablet() = ScreenUtils.isLargeScreen(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The orientation lock applies only where the portrait_only resource is true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        binding = ActivityNoticesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // get the shared ViewModel that persists across the entire Notices Master/Detail Flow
        val factory = NoticesViewModelFactory()
        // The ViewModel is scoped to this activity, so every fragment in the flow gets the same
        // instance.
        model = ViewModelProvider(this, factory).get(NoticesViewModel::class.java)

        checkConnection()

        //Get the book id from Alert Notification in Notice Detail
        var bookId = intent.getStringExtra("objectId")
        // A missing "objectId" extra becomes an empty string, which is passed as the start
        // argument of the list fragment.
        bookId = bookId ?: EMPTY_STRING

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        // If navigateUp finds nothing to pop, the fallback listener calls this activity's
        // onNavigateUp.
        val appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                onNavigateUp()
            }
            .build()
        // The screen event is logged only on first creation.
        if (savedInstanceState == null) {
            logAnalyticsNoticesEvents(NoticesEvents.SCREEN_NAME.lookupKey)
        }
        // set the graph with the list fragment as the initial fragment. Set on every creation:
        // after recreation the NavController restores its saved back stack onto this graph.
        navController.setGraph(R.navigation.notices_nav_graph, NoticesListFragmentArgs(
                bookId
            , fromAlert = false).toBundle())
        toolbar = findViewById(R.id.notices_toolbar)
        // The destination listener is registered only on large screens, so on phones the menu is
        // not rebuilt on navigation.
        if (isTablet()) {
            navController.addOnDestinationChangedListener { _, destination, _ ->
                if (destination.id == R.id.NoticeDetail) {
                    toolbar.menu.clear()
                    toolbar.inflateMenu(R.menu.notices_download)
                } else {
                    toolbar.menu.clear()
                }
            }
        }
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration )
    }

    /**
     * If the NavController has nothing left to pop, the activity finishes; the superclass result
     * is returned in both cases.
     */
    override fun onNavigateUp(): Boolean {
        if (!navController.navigateUp()) {
            finish()
        }

        return super.onNavigateUp()
    }

    override fun updateToolBar(drawable: Drawable, title : String?) {
        binding.noticesToolbar.navigationIcon = drawable
        if(title != null) {
            binding.noticesToolbar.title = title
        }
    }

    /**
     * The download item is changed only while the open item is hidden, so once open is showing
     * this call has no effect.
     */
    override fun setActionDownloadVisibility(hidden: Boolean) {
        val menuItem = toolbar.menu.findItem(R.id.item_open)
        if(!menuItem.isVisible) {
            toolbar.menu.findItem(R.id.item_download).isVisible = !hidden
        }
    }
    /**
     * Reinflating the menu first guarantees both items exist; exactly one of download and open is
     * left visible.
     */
    override fun setDownloadButtonVisibility(visible: Boolean) {
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.notices_download)
        toolbar.menu.findItem(R.id.item_download).isVisible = visible
        toolbar.menu.findItem(R.id.item_open).isVisible = !visible
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val navGraph = navController.graph
        // The value saved under CURRENT_DESTINATION is the graph's start destination id, not the
        // currently shown destination.
        outState.putInt(CURRENT_DESTINATION, navGraph.startDestination)
    }

    companion object {
        const val EMPTY_STRING = ""
        const val CURRENT_DESTINATION = "current_fragment_value"
        const val OPEN_NEW_ACTIVITY = 12345
    }
}
