/*
 * Supplies view models built on a saved state for the team-courses screen. The base factory makes
 * the SavedStateHandle from the owner and the default arguments, then create joins that handle to
 * the learning repository.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.dalnotix.android.axis.learning.repository.LearningRepository

@Suppress("UNCHECKED_CAST")
class TeamCourseViewModelProviderFactory(
    private val repository: LearningRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    private val coursesRepository = repository

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The key and modelClass are not used: every request builds a TeamCoursesViewModel, and
        // the unchecked cast to T is only correct when that class is the one asked for.
        return TeamCoursesViewModel(savedStateHandle = handle, repository = coursesRepository) as T
    }
}
