/*
 * Forwards the reply to a course-completion request to a ResultCallback, passing the body's result
 * on success and a message on failure.
 */
package com.dalnotix.android.axis.learning.repository

import app.library.util.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//Callback for Completing Course
class CompleteCourseCallback(private var callback: ResultCallback<Any>) : Callback<NodeResponse<CourseAssignment>> {

    override fun onFailure(
        call: Call<NodeResponse<CourseAssignment>>,
        t: Throwable
    ) {
        callback.onError(t.message ?: "Completing course Failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful) {
            // A successful reply with a null body calls neither onSuccess nor onError.
            response.body()?.let {
                callback.onSuccess(it.result)
            }
        } else {
            // For example, a 500 reply is reported as "error code: 500".
            callback.onError("error code: ${response.code()}")
        }
    }
}
