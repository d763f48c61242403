/*
 * Keeps a team chosen but not yet applied in SavedStateHandle, so the choice survives recreation,
 * and keeps a connectivity flag that starts as connected.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.dalnotix.api.Team

class SwitchTeamViewModel(private val state: SavedStateHandle) : ViewModel() {

    companion object {
        const val PENDING_SWITCH_TEAM_ID = "pendingSwitchTeamId"
    }

    /**
     * Bound to the same key that cachePendingTeamSelection writes, so caching a team pushes its id
     * to observers here; it is null until a team is cached.
     */
    val pendingTeamSelection: MutableLiveData<String> = state.getLiveData<String>(PENDING_SWITCH_TEAM_ID)

    fun cachePendingTeamSelection(team: Team) :Unit {
        state[PENDING_SWITCH_TEAM_ID] = team.teamId
    }

    private val _internetConnection = MutableLiveData(true)
    val internetConnection: MutableLiveData<Boolean> = _internetConnection

    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }
}
