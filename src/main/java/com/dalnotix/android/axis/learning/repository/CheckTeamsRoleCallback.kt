/*
 * Turns a reply that lists teams into a TeamsFeatureRole and posts it into the given LiveData as
 * Resource.Success, or as Resource.Error on a transport or HTTP failure.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckTeamsRoleCallback(private var data: MutableLiveData<Resource<TeamsFeatureRole>>) :
    Callback<NodeResponse<List<Team>>> {

    override fun onFailure(
        call: Call<NodeResponse<List<Team>>>,
        t: Throwable
    ) {
        data.value = Resource.Error(t.message ?: "Error getting TeamsFeatureRole")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<Team>>>,
        response: Response<NodeResponse<List<Team>>>
    ) {
        when {
            response.isSuccessful -> {
                // A null body or result posts nothing; a non-empty list is kept inside
                // ManagerOrSupervisor, while an empty list maps to ManagerOrSupervisorNoTeams.
                response.body()?.result?.let { result ->
                    data.value = Resource.Success(
                        if (result.isNotEmpty())
                            TeamsFeatureRole.ManagerOrSupervisor(
                                result
                            )
                        else
                            TeamsFeatureRole.ManagerOrSupervisorNoTeams()
                    )
                }
            }
            else -> {
                // The error text is only the status code, such as "500".
                data.value = Resource.Error(response.code().toString())
            }
        }
    }
}
