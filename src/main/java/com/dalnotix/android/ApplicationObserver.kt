package com.dalnotix.android

import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.library.util.Flavor
import com.dalnotix.android.axis.analytics.AppEvents
import com.dalnotix.android.axis.analytics.EventTypes

class ApplicationObserver(

    private val app: DalnotixApplication
): DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Update checks run only for the public flavor, but onStop cancels the update timer for
        // every flavor.
        if (Flavor.isPublicFlavor()) {
            app.axisAppUpdateManager.checkForUpdate()
        }
        if (app.isOperational) {
            // send a local broadcast to any observers that the application came to the foreground
            val localBroadcastIntent = Intent("application_foregrounded")
            LocalBroadcastManager.getInstance(app).sendBroadcast(localBroadcastIntent)
            // A null apiClient counts as having no token, so the foreground event and content
            // updates are skipped until signed in.
            if (app.apiClient?.hasAccessToken() == true) {
                app.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.FOREGROUNDED.lookupKey)
                app.scheduleContentUpdates()
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Re-enabled on every stop, before the BACKGROUNDED event below is logged.
        app.setAnalyticsEnabled(true)
        if (app.isOperational && app.apiClient?.hasAccessToken() == true) {
            app.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.BACKGROUNDED.lookupKey)
        }
        if (app.isOperational && app.apiClient?.hasAccessToken() == true) app.scheduleContentUpdates()
        app.axisAppUpdateManager.timer.cancel()
    }

}
