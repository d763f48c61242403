/*
 * Turns a reply that lists role strings into a TeamsFeatureAdminStatus and posts it into the
 * LiveData passed in, wrapped as Resource.Success or as Resource.Error.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckAdminStatusCallback(private var data: MutableLiveData<Resource<TeamsFeatureAdminStatus>>) :
    Callback<NodeResponse<List<String>>> {

    override fun onFailure(
        call: Call<NodeResponse<List<String>>>,
        t: Throwable
    ) {
        // When the throwable has no message, the error falls back to a fixed description.
        data.value = Resource.Error(t.message ?: "Error getting TeamsFeatureAdminStatus")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<String>>>,
        response: Response<NodeResponse<List<String>>>
    ) {
        when {
            response.isSuccessful -> {
                // A successful reply with a null body or null result posts nothing, so observers
                // keep the previous value; a result of ["team-admin"] gives Admin, and ["member"]
                // gives NonAdmin.
                response.body()?.result?.let { result ->
                    data.value = Resource.Success(
                        if (result.contains("team-admin"))
                            TeamsFeatureAdminStatus.Admin()
                        else
                            TeamsFeatureAdminStatus.NonAdmin()
                    )
                }
            }
            else -> {
                // An HTTP failure posts the bare status code as text, such as "403".
                data.value = Resource.Error(response.code().toString())
            }
        }
    }
}
