/*
 * Creates ManagerViewModel instances for a SavedStateRegistryOwner, passing each one the
 * SavedStateHandle supplied by the saved-state factory base class along with the course data and
 * team role given to the factory.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

@Suppress("UNCHECKED_CAST")
class ManagerViewModelProviderFactory(
    private val teamCourseData: TeamCourseData,
    private val teamRole: String?,
    owner: SavedStateRegistryOwner
) : AbstractSavedStateViewModelFactory(owner, null) {

    /**
     * Looked up once per factory. create casts it to LearningRepository, so the locator must
     * return that type for LEARNING.
     */
    private val coursesRepository =
        ServiceLocator.instance().getRepository(DalnotixRepository.Type.LEARNING)

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = ManagerViewModel(
        coursesRepository as LearningRepository,
        teamCourseData,
        teamRole,
        handle
    ) as T
}
