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
        // A failure with a null message is dropped, so the callback is never told.
        t.message?.let { callback.onError(it) }
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        // A null body or null result calls neither onSuccess nor onError.
        if (response.isSuccessful) {
            response.body()?.let {
                it.result?.let { result ->
                    callback.onSuccess(result)
                }
            }
        } else {
            // Only the bare status code is reported, e.g. "404".
            callback.onError(response.code().toString())
        }
    }
}
