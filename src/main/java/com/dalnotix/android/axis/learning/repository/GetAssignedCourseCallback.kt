package com.dalnotix.android.axis.learning.repository

import app.library.util.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetAssignedCourseCallback(private var callback: ResultCallback<CourseAssignment>) :
    Callback<NodeResponse<CourseAssignment>> {

    override fun onFailure(
        call: Call<NodeResponse<CourseAssignment>>,
        t: Throwable
    ) {
        // A failure with a null message is reported with the exception's description.
        callback.onError(t.message ?: t.toString())
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        // A null body or null result is reported through onError.
        if (response.isSuccessful) {
            val result = response.body()?.result
            if (result != null) {
                callback.onSuccess(result)
            } else {
                callback.onError(response.code().toString())
            }
        } else {
            // Only the bare status code is reported, e.g. "404".
            callback.onError(response.code().toString())
        }
    }
}
