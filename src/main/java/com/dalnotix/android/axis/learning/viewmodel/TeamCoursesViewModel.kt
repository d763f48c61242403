/*
 * Exposes paged active and completed course lists for one selected team, keyed by a team id held
 * in SavedStateHandle. Writing that id makes each mapping ask the repository for a new result.
 * switchMap then forwards that result's paged list, network, refresh and empty streams. A
 * MediatorLiveData merges both empty states into a display toggle, and team updates go out as
 * OnceValue events.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.library.util.OnceValue
import com.dalnotix.android.axis.learning.DisplayToggle
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam

class TeamCoursesViewModel(
    private val repository: LearningRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel(), TeamManagerViewModelContract {

    companion object {
        const val SELECTED_TEAM_ID = "selectedTeamId"
    }

    /**
     * Both results read the same saved-state key, so one write to SELECTED_TEAM_ID rebuilds both
     * repository queries together.
     */
    private val _activeTeamCoursesResult = savedStateHandle.getLiveData<String>(
        SELECTED_TEAM_ID
    ).map {
        repository.getActiveTeamCourses(it)
    }

    private val _completedTeamCoursesResult = savedStateHandle.getLiveData<String>(
        SELECTED_TEAM_ID
    ).map {
        repository.getCompletedTeamCourses(it)
    }

    val activeTeamCoursesNetworkState = _activeTeamCoursesResult.switchMap { it.networkState }
    val activeTeamCoursesRefreshState = _activeTeamCoursesResult.switchMap { it.refreshState }
    val activeTeamCoursesEmptyState = _activeTeamCoursesResult.switchMap { it.isEmpty }
    override val activeTeamCourses = _activeTeamCoursesResult.switchMap { it.pagedList }
    /**
     * Fed only by the two empty-state sources added in init; distinctUntilChanged stops repeated
     * equal toggle values from reaching observers.
     */
    val displayTeamCoursesToggle = MediatorLiveData<DisplayToggle>()
    val toggleState = displayTeamCoursesToggle.distinctUntilChanged()

    val completedTeamCoursesNetworkState =
        _completedTeamCoursesResult.switchMap { it.networkState }

    val completedTeamCoursesRefreshState =
        _completedTeamCoursesResult.switchMap { it.refreshState }

    val completedTeamCoursesEmptyState =
        _completedTeamCoursesResult.switchMap { it.isEmpty }

    override val completedTeamCourses = _completedTeamCoursesResult.switchMap { it.pagedList }
    /**
     * A plain field, not saved state, so it resets when the view model is recreated.
     */
    var initialState = true

    init {
        if (!savedStateHandle.contains(SELECTED_TEAM_ID)) {
            // Reads the stored id's current value once instead of observing it, so later changes
            // to it do not reach this view model.
            val storedTeamId = repository.observeStoredTeamId().value ?: ""
            setSelectedTeamId(storedTeamId)
        }

        displayTeamCoursesToggle.addSource(activeTeamCoursesEmptyState) { activeCoursesLoaded ->
            val completedCoursesLoaded = completedTeamCoursesEmptyState.value ?: true
            displayTeamCoursesToggle.value =
                combineLoadedStatus(listOf(activeCoursesLoaded, completedCoursesLoaded))
        }

        displayTeamCoursesToggle.addSource(completedTeamCoursesEmptyState) { completedCoursesLoaded ->
            val activeCoursesLoaded = activeTeamCoursesEmptyState.value ?: true
            displayTeamCoursesToggle.value =
                combineLoadedStatus(listOf(activeCoursesLoaded, completedCoursesLoaded))
        }
    }

    // The toggle is enabled as soon as any of the course lists is not empty.
    fun combineLoadedStatus(isEmpty: List<Boolean>): DisplayToggle {
        return if (isEmpty.any { !it }) DisplayToggle.ENABLED else DisplayToggle.DISABLED
    }

    fun activeCoursesRefresh() {
        // Does nothing while no result exists, which is the case before any team id has been set.
        _activeTeamCoursesResult.value?.refresh?.invoke()
    }

    fun completedCoursesRefresh() {
        _completedTeamCoursesResult.value?.refresh?.invoke()
    }

    private val _handleTeamUpdateEvent = MutableLiveData<OnceValue<AlertTypeWithTeam>>()
    val handleTeamUpdateEvent: LiveData<OnceValue<AlertTypeWithTeam>>
        get() = _handleTeamUpdateEvent

    fun handleTeamUpdate(roleWithTeam: AlertTypeWithTeam) {
        // Each call wraps the value in a new OnceValue, so repeated identical updates are still
        // delivered.
        _handleTeamUpdateEvent.value = OnceValue(roleWithTeam)
    }

    /**
     * Only the first call writes the id; later calls are ignored until initialState is reset.
     */
    fun setInitialTeamId(teamId: String) {
        if (initialState) {
            savedStateHandle.set(SELECTED_TEAM_ID, teamId)
            initialState = false
        }
    }

    fun setSelectedTeamId(teamId: String) {
        savedStateHandle.set(SELECTED_TEAM_ID, teamId)
    }

    fun showTeamCourses(teamId: String): Boolean {
        // Returns false with no writes when the team is already selected; otherwise it updates
        // saved state and the repository, then returns true.
        return if (savedStateHandle.get<String>(SELECTED_TEAM_ID) == teamId) {
            false
        } else {
            setSelectedTeamId(teamId)
            repository.setTeamId(teamId)
            true
        }
    }
}
