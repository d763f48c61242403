/*
 * Adapts a Retrofit Callback for a ScormCourseLaunchLink request onto a ResultCallback. Transport
 * failures and non-2xx codes go to onError, and a successful body goes to onSuccess.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.NodeResponse
import com.dalnotix.api.ScormCourseLaunchLink
import app.library.util.ResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScormCourseRegistrationCallback(
        private val callback: ResultCallback<NodeResponse<ScormCourseLaunchLink>>
) : Callback<NodeResponse<ScormCourseLaunchLink>> {

    override fun onFailure(call: Call<NodeResponse<ScormCourseLaunchLink>>, t: Throwable) {
        // Uses the throwable's message, or a fixed text when that message is null.
        callback.onError(t.message ?: "Registering to scorm course Failed ")
    }

    override fun onResponse(
            call: Call<NodeResponse<ScormCourseLaunchLink>>,
            response: Response<NodeResponse<ScormCourseLaunchLink>>
    ) {
        when {
            response.isSuccessful -> {

                // If a successful response has a null body, neither onSuccess nor onError is
                // called, so the caller receives no result.
                response.body()?.let {

                    callback.onSuccess(it)
                }

            }
            else -> callback.onError("error code: ${response.code()}")

        }
    }
}
