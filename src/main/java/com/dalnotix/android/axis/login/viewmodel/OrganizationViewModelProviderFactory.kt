/*
 * Creates any ViewModel class that has a public constructor taking only a SiteRepository. It
 * passes in the repository that the ServiceLocator returned when this factory was built.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.login.repository.SiteRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class OrganizationViewModelProviderFactory() : ViewModelProvider.Factory {

    private val siteRepository: SiteRepository = ServiceLocator.instance()
        .getRepository(DalnotixRepository.Type.SITE) as SiteRepository

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // getConstructor throws NoSuchMethodException when the requested class lacks that
        // constructor.
        return modelClass.getConstructor(SiteRepository::class.java).newInstance(siteRepository)
    }
}
