/*
 * Wraps the API client for the organization screen. It builds a SiteDataSource for each slug
 * lookup. It also reaches the application object through the client's context store to change the
 * stored site, brand, endpoint and session.
 */
package com.dalnotix.android.axis.login.repository

import app.api.v1.ApiClient
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Brand
import com.dalnotix.axis.Site

class SiteRepository(
    private val apiService: ApiClient,
    private val devModeEnabled: Boolean
) :
    DalnotixRepository {

    private val TAG = "SiteRepository"

    /**
     * Each call builds a new SiteDataSource, which starts its own network request when
     * constructed.
     */
    fun getSiteDataSource(slug: String) = SiteDataSource(apiService.coreApi, slug)

    fun isDevModeEnabled() = devModeEnabled

    /**
     * Is service in operational state?
     */
    fun isOperational() = apiService.isOperational

    /**
     * Clears the current site and the session.
     */
    fun resetAuthSessionAndSite() {
        // The context store must be the DalnotixApplication, or this cast throws.
        val dalnotixApplication = apiService.apiContextStore as DalnotixApplication

        dalnotixApplication.axisManager.setSite(dalnotixApplication, null, null)
        dalnotixApplication.clearSession()
    }

    /**
     * Resets any existing user profile.
     */
    fun resetUserProfile() {
        val dalnotixApplication = apiService.apiContextStore as DalnotixApplication
        dalnotixApplication.loadUserProfile(null, false)
    }

    fun setSite(site: Site): Boolean {
        val dalnotixApplication = apiService.apiContextStore as DalnotixApplication
        // The Boolean from AxisManager.setSite is returned unchanged, and OrganizationViewModel
        // shows a configuration error when it is false. The Brand is built from the site's own
        // brandInfo.
        return dalnotixApplication.axisManager.setSite(dalnotixApplication, site, Brand(site.brandInfo))
    }

    fun switchEndpoint(endpoint: Endpoint) {
        (apiService.apiContextStore as DalnotixApplication).apply {
            setEndpoint(endpoint)
            clearSession()
        }
    }
}
