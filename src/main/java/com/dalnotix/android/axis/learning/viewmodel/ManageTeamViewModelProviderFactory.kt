/*
 * Builds a ManageTeamViewModel for each request. It pairs the SavedStateHandle from
 * AbstractSavedStateViewModelFactory with a LearningRepository fetched from the ServiceLocator
 * when the factory is constructed.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

/**
 * ViewModelProviderFactory for ManageTeam.
 *
 */

class ManageTeamViewModelProviderFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Looked up once per factory instance; the cast assumes the LEARNING entry is a
     * LearningRepository and throws ClassCastException otherwise.
     */
    private val learningRepository = ServiceLocator.instance().getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository

    public override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        return ManageTeamViewModel(learningRepository, handle) as T
    }

}
