/*
 * Creates CourseDetailViewModel from one fixed course and repository, passing the same two objects
 * on every create call whatever class is requested.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.api.CourseAssignment

class CourseDetailViewModelProviderFactory(
    private val course: CourseAssignment,
   private val repository: LearningRepository
) :
    ViewModelProvider.Factory {
    private val coursesRepository=repository
    private val courseAssignment =course

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The new view model is cast to T without a check.
        return CourseDetailViewModel(courseAssignment, coursesRepository) as T
    }
}
