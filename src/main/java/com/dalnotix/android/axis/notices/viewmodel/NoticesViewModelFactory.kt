/*
 * Builds the notices view models from two repositories that are fetched from the ServiceLocator
 * when the factory is constructed, so every view model this factory creates shares those same
 * repository objects. create returns a NoticesViewModel only for that exact class; any other
 * requested class gets a NoticeDetailsViewModel. The repositories are cast to their concrete
 * types, which throws ClassCastException if the locator returns a different type.
 */
package com.dalnotix.android.axis.notices.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notices.repository.NoticesRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class NoticesViewModelFactory: ViewModelProvider.Factory {
    private val noticesRepo = ServiceLocator.instance().getRepository(DalnotixRepository.Type.NOTICES)
    private val libraryContentStatusRepo = ServiceLocator.instance().getRepository(DalnotixRepository.Type.CONTENT_STATUS)
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return (
                if (modelClass == NoticesViewModel::class.java){
                    NoticesViewModel(
                        noticesRepo as NoticesRepository,
                        libraryContentStatusRepo as LibraryContentRepository
                    )
                }else {
                    NoticeDetailsViewModel(
                        noticesRepo as NoticesRepository,
                        libraryContentStatusRepo as LibraryContentRepository
                    )
                }
                ) as T
    }
}
