/*
 * Forwards the reply to a course-step completion request to a ResultCallback, handing over the
 * whole NodeResponse rather than only its result.
 */
package com.dalnotix.android.axis.learning.repository

import app.library.util.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//Callback for Completing Course Steps
class CompleteCourseStepCallback(private var callback: ResultCallback<NodeResponse<CourseAssignment>>) :
    Callback<NodeResponse<CourseAssignment>> {

    override fun onFailure(
        call: Call<NodeResponse<CourseAssignment>>,
        t: Throwable
    ) {
        // A null exception message falls back to a fixed text.
        callback.onError(t.message ?: "Course step completion Status Failed ")
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful) {
            response.body()?.let {
                // A null body reports nothing to the callback.
                callback.onSuccess(it)
            }
        } else {
            callback.onError("error code: ${response.code()}")
        }
    }
}
