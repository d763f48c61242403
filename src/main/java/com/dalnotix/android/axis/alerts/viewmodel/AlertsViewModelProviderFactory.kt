/*
 * Builds AlertsViewModel instances for a ViewModelProvider, giving each one the alerts repository
 * that the ServiceLocator returned when this factory was created.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class AlertsViewModelProviderFactory : ViewModelProvider.Factory {

    val alertsRepository: DalnotixRepository? = ServiceLocator.instance().getRepository(
        DalnotixRepository.Type.ALERTS)

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked. If the locator returned another repository type or null, this
        // cast throws.
        return AlertsViewModel(alertsRepository as AlertsRepository) as T
    }
}
