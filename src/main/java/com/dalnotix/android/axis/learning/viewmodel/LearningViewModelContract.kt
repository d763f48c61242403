package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.CreateTeamsState
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.ui.LearningTabState

/**
 *  Anything that wants to observe the [LearningViewModel] should interface with it using this
 *  ViewModel Contract so we have a clear delineation on what is a viewed by the Outside world.
 *
 *  Observe the [learningTabState] for UI state changes.
 */
interface LearningViewModelContract {
    val learningTabState: LiveData<LearningTabState>
    /**
     * These two states are exposed as MutableLiveData, so observers can also set values on them.
     */
    val createTeamState: MutableLiveData<CreateTeamsState>
    val teamFilterState : MutableLiveData<TeamManagerFilterState>

    fun learningUserContextRefresh()
}
