/*
 * Holds team-member data for choosing assignees. fetchTeamMembers fills teamMemberList from the
 * repository, and teamMemberSearch swaps memberName for the repository's search results. Both
 * report progress through the shared teamMemberNetworkState.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.library.util.ResultCallback
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.repository.Resource
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class AssignAssigneesViewModel(private val repository: LearningRepository) : ViewModel() {

    fun fetchTeamMembers(teamId: String) {
        repository.getTeamMembers(
            teamId,
            object : ResultCallback<List<TeamMember>> {
                override fun onSuccess(obj: List<TeamMember>) {
                    teamMemberList.setValue(obj)
                    // The list is set before LOADED, so an observer reacting to LOADED already
                    // sees the new members.
                    teamMemberNetworkState.setValue(NetworkState.LOADED)
                }

                override fun onError(obj: String) {
                    // On failure only the state changes, and teamMemberList keeps whatever it held
                    // before.
                    teamMemberNetworkState.setValue(NetworkState.error(obj))
                }
            }
        )
    }

    val teamsFlag: LiveData<Resource<TeamsFeatureStatus>> = repository.checkTeamsFeatureStatus()

    var memberName: MutableLiveData<List<User>> = MutableLiveData()
    var teamMemberList: MutableLiveData<List<TeamMember>> = MutableLiveData()
    val teamMemberNetworkState = MutableLiveData<NetworkState>()
    fun teamMemberSearch(name: String) {
        teamMemberNetworkState.value = NetworkState.LOADING
        // The field is replaced with the repository's LiveData rather than given a new value, and
        // the LOADING state set above is not changed here.
        memberName = repository.getUserWithUserName(name).searchMemberList
    }
}
