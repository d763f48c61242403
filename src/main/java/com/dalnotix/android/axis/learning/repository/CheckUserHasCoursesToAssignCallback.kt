/*
 * Reduces a reply of strings to whether the user has any courses to assign, and posts HasCourses,
 * NoCourses or an error into the given LiveData.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckUserHasCoursesToAssignCallback(private var data: MutableLiveData<Resource<UserHasCoursesToAssign>>) :
    Callback<NodeResponse<List<String>>> {

    override fun onFailure(
        call: Call<NodeResponse<List<String>>>,
        t: Throwable
    ) {
        data.value = Resource.Error(t.message ?: "Error getting UserHasCoursesToAssign")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<String>>>,
        response: Response<NodeResponse<List<String>>>
    ) {
        when {
            response.isSuccessful -> {
                // Only emptiness matters here: a list with one entry gives HasCourses, an empty
                // list gives NoCourses, and a null body or result posts nothing.
                response.body()?.result?.let { result ->
                    data.value = Resource.Success(
                        if (result.isNotEmpty())
                            UserHasCoursesToAssign.HasCourses()
                        else
                            UserHasCoursesToAssign.NoCourses()
                    )
                }
            }
            else -> {
                // A non-2xx reply posts its status code as text.
                data.value = Resource.Error(response.code().toString())
            }
        }
    }
}
