/*
 * Creates AssignCourseViewModel around the repository passed in. create ignores modelClass and
 * returns that view model for every request.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.repository.LearningRepository

/**
 *  Creates an instance of AssignCourseViewModel.
 */
class AssignCourseViewModelProviderFactory(
    private val repository: LearningRepository
) : ViewModelProvider.Factory {
    private val coursesRepository = repository

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // T is erased, so as? T performs no real type check and never yields null here; the !!
        // only guards null.
        @Suppress("UNCHECKED_CAST")
        return (AssignCourseViewModel(coursesRepository) as? T)!!
    }
}
