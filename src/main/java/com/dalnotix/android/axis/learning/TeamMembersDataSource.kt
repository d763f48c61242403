/*
 * Loads a team's memberships through the API client and exposes them as LiveData. fetchTeamMembers
 * sets networkState to LOADING, then on success publishes the flat list, a userId-keyed map, and
 * LOADED. groupedTeamMembers follows teamMemberList, regrouping members by role each time a new
 * list is set. On failure or a non-success response, networkState carries an error and retry keeps
 * a call that repeats the same fetch.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.liveData
import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.TeamMember
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMembersDataSource(private val apiService: ApiClient) {

    /**
     * Set on any failure to refetch the same team, and cleared after a successful body is read.
     */
    private var retry: (() -> Any)? = null
    val networkState = MutableLiveData<NetworkState>()
    val teamMemberList = MutableLiveData<List<TeamMember>>()

    /**
     * Recomputed from scratch whenever teamMemberList receives a new value.
     */
    val groupedTeamMembers: LiveData<Map<Role, List<TeamMember>>> =
            teamMemberList.switchMap { data -> getGroupedMemberList(data) }
    var teamMembersMap = MutableLiveData<Map<String, TeamMember>>()

    private fun getGroupedMemberList(memberList: List<TeamMember>): LiveData<Map<Role, List<TeamMember>>> {
        return liveData {
            val result = mutableMapOf<Role, MutableList<TeamMember>>()
            // getOrPut creates a role's list on its first member, so members keep their input
            // order within each role. Roles with no members have no key.
            memberList.forEach { tm ->
                result.getOrPut(roleEnum(tm)) { mutableListOf() }.add(tm)
            }
            emit(result)
        }
    }

    fun fetchTeamMembers(teamId: String) {
        networkState.postValue(NetworkState.LOADING)
        apiService.teamsService.getTeamMemberships(teamId)
                .enqueue(object : Callback<NodeResponse<List<TeamMember>>> {
                    override fun onFailure(call: Call<NodeResponse<List<TeamMember>>>, t: Throwable) {
                        retry = { fetchTeamMembers(teamId) }
                        networkState.value = NetworkState.error(t.message ?: "unknown err")
                    }

                    override fun onResponse(
                            call: Call<NodeResponse<List<TeamMember>>>,
                            response: Response<NodeResponse<List<TeamMember>>>
                    ) {
                        if (response.isSuccessful) {
                            response.body()?.run {
                                // A null result gives an empty list, which is still published with
                                // LOADED.
                                val memberList = result?.map { it } ?: emptyList()
                                retry = null
                                networkState.value = NetworkState.LOADED
                                teamMemberList.value = memberList
                                // If two members share a userId, associate keeps the later one.
                                teamMembersMap.value = memberList.associate { tm -> tm.userId to tm }
                            }
                        } else {
                            retry = { fetchTeamMembers(teamId) }
                            // Falls back to a fixed text when the response message is null.
                            networkState.postValue(NetworkState.error(response.message()?.let { it } ?: "unknown error"))
                        }
                    }
                })
    }

    /**
     * Any role that is neither the member nor the manager string maps to SUPERVISOR. For example,
     * an unrecognized or null role becomes SUPERVISOR.
     */
    fun roleEnum(teamMember: TeamMember): Role {
        return when (teamMember.role) {
            Role.MEMBER.role -> Role.MEMBER
            Role.MANAGER.role -> Role.MANAGER
            else -> Role.SUPERVISOR
        }
    }
}
