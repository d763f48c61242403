/*
 * Builds a LearningViewModel for each request, passing it the repository given at construction and
 * the SavedStateHandle that AbstractSavedStateViewModelFactory creates from the owner and
 * defaultArgs.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.repository.LearningRepository

/**
 * ViewModelProviderFactory for Learning.
 *
 */

class LearningViewModelProviderFactory(
    private val repository: LearningRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    private val coursesRepository: LearningRepository = repository

    public override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // modelClass is not consulted, so this factory serves only LearningViewModel requests.
        return LearningViewModel(coursesRepository, handle) as T
    }
}
