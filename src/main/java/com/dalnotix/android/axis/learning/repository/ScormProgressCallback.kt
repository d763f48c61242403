/*
 * Adapts a Retrofit Callback for a ScormProgress request onto a ResultCallback. Transport failures
 * and non-2xx codes become onError, and a successful body becomes onSuccess.
 */
package com.dalnotix.android.axis.learning.repository

import app.library.util.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.ScormProgress
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScormProgressCallback(
        private val callback: ResultCallback<NodeResponse<ScormProgress>>
) : Callback<NodeResponse<ScormProgress>> {

    override fun onFailure(call: Call<NodeResponse<ScormProgress>>, t: Throwable) {
        // Falls back to a fixed text when the throwable has no message.
        callback.onError(t.message ?: "Getting scorm progress Failed ")
    }

    override fun onResponse(
            call: Call<NodeResponse<ScormProgress>>,
            response: Response<NodeResponse<ScormProgress>>
    ) {
        when {
            response.isSuccessful -> {

                // A 2xx response with a null body reports nothing to the callback.
                response.body()?.let {

                    callback.onSuccess(it)
                }

            }
            else -> callback.onError("error code: ${response.code()}")

        }
    }
}
