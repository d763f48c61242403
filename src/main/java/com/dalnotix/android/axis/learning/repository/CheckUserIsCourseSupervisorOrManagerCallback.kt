/*
 * Maps a reply of string entries to SupervisorOrManagerStatus in the given LiveData: any entry
 * means ManagerOrSupervisor, none means NotManagerOrSupervisor, and failures become
 * Resource.Error.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckUserIsCourseSupervisorOrManagerCallback(private var data: MutableLiveData<Resource<SupervisorOrManagerStatus>>) :
    Callback<NodeResponse<List<String>>> {

    override fun onFailure(
        call: Call<NodeResponse<List<String>>>,
        t: Throwable
    ) {
        // Without an exception message, the error uses a fixed description.
        data.value = Resource.Error(t.message ?: "Error getting SupervisorOrManagerStatus")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<String>>>,
        response: Response<NodeResponse<List<String>>>
    ) {
        when {
            response.isSuccessful -> {
                // A successful reply with a null body or null result leaves the LiveData
                // unchanged.
                response.body()?.result?.let { result ->
                    data.value = Resource.Success(
                        if (result.isNotEmpty())
                            SupervisorOrManagerStatus.ManagerOrSupervisor()
                        else
                            SupervisorOrManagerStatus.NotManagerOrSupervisor()
                    )
                }
            }
            else -> {
                // An HTTP failure posts the status code as text, such as "401".
                data.value = Resource.Error(response.code().toString())
            }
        }
    }
}
