/*
 * Runs the organization lookup screen. getSiteInfo turns the typed slug into a SiteDataSource
 * request and relays its network state and site into this ViewModel's LiveData, while one-shot
 * alert events report errors. A fetched site is stored through SiteRepository.setSite before it is
 * published, so observers of site only see sites the repository accepted. The other methods pass
 * session, profile and endpoint changes on to the repository.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.library.util.OnceValue
import com.dalnotix.android.R
import com.dalnotix.android.axis.SiteResponseState
import com.dalnotix.android.axis.SiteResponseStatus
import com.dalnotix.android.axis.login.repository.SiteRepository
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Site
import java.util.Locale

class OrganizationViewModel(private val repository: SiteRepository) :
    ViewModel() {

    private val _devModeEnabled = MutableLiveData(repository.isDevModeEnabled())
    val devModeEnabled: LiveData<Boolean> = _devModeEnabled

    /**
     * Read once at construction and never set again here.
     */
    private val _isOperational = MutableLiveData(repository.isOperational())
    val isOperational : LiveData<Boolean> = _isOperational

    private val _updateSiteResponseState = MediatorLiveData<SiteResponseState>()
    val updateSiteResponseState: MediatorLiveData<SiteResponseState> = _updateSiteResponseState

    private val _site = MediatorLiveData<Site>()
    val site: MediatorLiveData<Site> = _site

    private val _handleAlertEvent = MutableLiveData<OnceValue<SiteResponseState>>()
    val handleAlertEvent: LiveData<OnceValue<SiteResponseState>> = _handleAlertEvent

    private val _handleNotOperationalEvent = MutableLiveData<OnceValue<Unit>>()
    val handleNotOperationalEvent : LiveData<OnceValue<Unit>> = _handleNotOperationalEvent

    fun getSiteInfo(originalInput: String) {
        // Lowercased independent of the device locale, then trimmed, e.g. "  MySite " becomes "mysite".
        val formattedSlug = originalInput.lowercase(Locale.ROOT).trim()

        // Set before the request so the screen shows loading at once, and the data source then
        // sends its own LOADING as well.
        _updateSiteResponseState.value = SiteResponseState.LOADING

        val siteResult = repository.getSiteDataSource(formattedSlug)
        _site.addSource(siteResult.site) {
            // If the repository refuses the site, site keeps its old value and an alert with the
            // configuration error is raised instead.
            if (repository.setSite(it)) {
                _site.value = it
            } else {
                _handleAlertEvent.value =
                    OnceValue(SiteResponseState.error(R.string.organization_configuration_error))
            }
            //Remove source
            _site.removeSource(siteResult.site)
        }

        _updateSiteResponseState.addSource(siteResult.networkState) {
            _updateSiteResponseState.value = it
            // ERROR and SUCCESS detach the source, and any other status keeps it attached for
            // later updates.
            when (it.status) {
                SiteResponseStatus.ERROR -> {
                    _handleAlertEvent.value = OnceValue(it)
                    //Remove source
                    _updateSiteResponseState.removeSource(siteResult.networkState)
                }
                SiteResponseStatus.SUCCESS -> {
                    //Remove source
                    _updateSiteResponseState.removeSource(siteResult.networkState)
                }
                else -> {
                    //do nothing
                }
            }
        }
    }

    fun resetAuthSessionAndSite() = repository.resetAuthSessionAndSite()

    /**
     * Once the profile is cleared, a not-operational event is fired for the screen.
     */
    fun resetUserProfile() {
        repository.resetUserProfile()
        _handleNotOperationalEvent.value = OnceValue(Unit)
    }

    fun switchEndpoint(endpoint: Endpoint) = repository.switchEndpoint(endpoint)
}
