/*
 * Works out the launch destination once, when the ViewModel is created, and exposes it wrapped in
 * OnceValue. A ViewModel outlives configuration changes, so the repository is not asked again when
 * the activity is recreated.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.library.util.OnceValue
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.login.repository.LaunchDestination
import com.dalnotix.android.axis.login.repository.LauncherRepository

class LauncherViewModel(axisManager: AxisManager?, repository: LauncherRepository)
    : ViewModel() {

    private val _handleLaunchEvent = MutableLiveData<OnceValue<LaunchDestination>>()
    val handleLaunchEvent: LiveData<OnceValue<LaunchDestination>> = _handleLaunchEvent

    init {
        _handleLaunchEvent.value = OnceValue(repository.launcherState(axisManager))
    }
}
