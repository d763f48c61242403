package com.dalnotix.android.axis.login.repository

import app.api.v1.ApiClient
import app.library.util.Flavor
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.api.ApiContext

/**
 * Picks the first screen on app start from the build flavor, the stored token and the current
 * site.
 */
class LauncherRepository(
    private val apiService: ApiClient,
    private val apiContext: ApiContext
) :
    DalnotixRepository {

    /**
     * @param axisManager the (possibly null) AxisManager
     * @return The onboarding destination
     */
    private fun handleAxisLaunch(axisManager: AxisManager?): LaunchDestination {
        //Without an access token container the login flow is always needed
        val shouldShowLoginFlow =
            if (apiContext.accessTokenContainer != null) shouldShowLoginFlowOnAxis() else true
        val shouldShowIntroFlow =
            !apiService.hasAccessToken() || shouldShowLoginFlow

        //User is not logged in yet, or still has to finish the login flow
        if (shouldShowIntroFlow) {
            val axis = axisManager?.axis
            val site = axis?.site
            //No branded, migrated site yet, prompt user for the organization
            if (axis?.brand == null || site == null || !site.isMigrated) {
                return LaunchDestination.ORGANIZATION
            }

            // A null or empty identity provider id sends the user straight to login, skipping the
            // Welcome page.
            val groupId = site.identityProviderId
            if (groupId.isNullOrEmpty()) {
                return LaunchDestination.LOGIN
            }

            //The site has an identity provider, continue on the Welcome page.
            return LaunchDestination.WELCOME
        }

        return LaunchDestination.MAIN_ACTIVITY
    }

    /**
     * @return The onboarding destination
     */
    private fun handleConsumerLaunch(): LaunchDestination {
        // A token with no Facebook access token counts as a restart; if there is one, the
        // curiosity flow is shown again.
        val appRestart =
            apiService.hasAccessToken() && apiContext.account?.facebookAccessToken == null

        return if (appRestart) LaunchDestination.MAIN_ACTIVITY else LaunchDestination.CURIOSITY
    }

    private fun shouldShowLoginFlowOnAxis(): Boolean {
        // Callers must ensure accessTokenContainer is non-null, or the !! throws. && binds tighter
        // than ||, so a null site alone does not force the login flow.
        return apiContext.accessTokenContainer!!.passwordResetNeeded || apiContext.accessTokenContainer!!.securityQuestionsNeeded || apiContext.orgFeatures == null || apiContext.site != null && !apiContext.site!!.isMigrated
    }

    /**
     * Picks where the app goes on launch, based on the build flavor.
     */
    fun launcherState(axisManager: AxisManager?): LaunchDestination {
        val flavorId = Flavor.getPublicFlavorId()
        // Any other flavor id throws, so a new flavor needs its own branch here.
        return when (flavorId) {
            //Consumer flavors
            1, 2 -> handleConsumerLaunch()
            //Axis flavor
            0 -> handleAxisLaunch(axisManager)
            else -> throw IllegalArgumentException("Unsupported flavor id: $flavorId")
        }
    }
}
