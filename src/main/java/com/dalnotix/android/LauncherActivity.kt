/*
 * Sends the user to the screen chosen by LauncherViewModel and then closes itself. The view model
 * is built through a factory that supplies the application's axisManager. The activity observes
 * its launch event, maps the LaunchDestination to an activity class, replaces its own intent
 * property with the target intent, starts it, and finishes. For the main screen, a voice-search
 * launch also logs a conversion event and passes the spoken query on.
 */
package com.dalnotix.android

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.library.util.EventObserver
import app.library.util.Flavor
import com.dalnotix.android.axis.OrganizationActivity
import com.dalnotix.android.axis.WelcomeActivity
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.login.repository.LaunchDestination
import com.dalnotix.android.axis.login.viewmodel.LauncherViewModel
import com.dalnotix.android.axis.login.viewmodel.LauncherViewModelProviderFactory

class LauncherActivity : BaseActivity() {

    lateinit var model: LauncherViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = DalnotixApplication.getInstance(this)
        val axisManager = application.axisManager
        val providerFactory = LauncherViewModelProviderFactory(axisManager)
        // ViewModelProvider keeps the same model for this activity across configuration changes,
        // and the factory is what passes axisManager into it.
        model = ViewModelProvider(this, providerFactory).get(LauncherViewModel::class.java)

        model.handleLaunchEvent.observe(
            this,
            EventObserver {
                when (it) {
                    LaunchDestination.LOGIN -> intent = Intent(this, LoginActivity::class.java)
                    LaunchDestination.MAIN_ACTIVITY -> {
                        // Cache reference to intent in case this was a voice search launch and we
                        // need to read the search query prior to replacing the intent.
                        val workingActivityIntent: Intent? = intent
                        // From here on, intent refers to the MainActivity intent, so the cached
                        // reference is the only way to read the original launch action and query.
                        intent = Intent(this, MainActivity::class.java)

                        // Analytics for voice search launches
                        if (workingActivityIntent != null
                            && "com.google.android.gms.actions.SEARCH_ACTION" == workingActivityIntent.action
                            && Flavor.isPublicFlavor()
                        ) {
                            // The query is null if the launch intent had no QUERY extra, and that
                            // null is forwarded as is under search_query.
                            val query = workingActivityIntent.getStringExtra(SearchManager.QUERY)
                            application.logAnalyticsEvent(EventTypes.CONVERSION_EVENT, ConversionEvents.VOICE_ENABLED_SEARCH.lookupKey)
                            intent.putExtra("search_query", query)
                        }
                    }
                    LaunchDestination.ORGANIZATION -> intent = Intent(this, OrganizationActivity::class.java)
                    LaunchDestination.WELCOME -> intent = Intent(this, WelcomeActivity::class.java)
                    LaunchDestination.CURIOSITY -> intent = Intent(this, CuriosityActivity::class.java)
                    else -> {
                        /* Does Nothing */
                    }
                }
                // Starts the activity's intent property, which each named branch has just replaced
                // with its target intent.
                startActivity(intent)
                // Finishing removes the launcher from the back stack, so pressing back on the
                // target screen does not return here.
                finish()
            }
        )
    }
}
