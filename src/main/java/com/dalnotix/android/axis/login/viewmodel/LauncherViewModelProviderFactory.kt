/*
 * Builds LauncherViewModel instances from the AxisManager passed in and from the launcher
 * repository, which is looked up once in the ServiceLocator when the factory is constructed.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.login.repository.LauncherRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class LauncherViewModelProviderFactory(val axis: AxisManager?)
    : ViewModelProvider.Factory {

    private val launcherRepository: LauncherRepository

    init {
        // The cast throws ClassCastException if the locator holds anything other than a
        // LauncherRepository for the LAUNCHER type.
        launcherRepository = ServiceLocator.instance()
            .getRepository(DalnotixRepository.Type.LAUNCHER) as LauncherRepository
    }

    private val axisManager = axis

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LauncherViewModel(axisManager, launcherRepository) as T
    }
}
