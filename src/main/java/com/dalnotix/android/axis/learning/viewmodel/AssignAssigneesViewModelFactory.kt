/*
 * Builds AssignAssigneesViewModel with the learning repository that the ServiceLocator returns
 * when the factory is constructed. create ignores modelClass and casts both the repository and its
 * result without checks.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class AssignAssigneesViewModelFactory : ViewModelProvider.Factory {

    private val learningRepo = ServiceLocator.instance()
        .getRepository(DalnotixRepository.Type.LEARNING)

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AssignAssigneesViewModel(learningRepo as LearningRepository) as T
    }
}
