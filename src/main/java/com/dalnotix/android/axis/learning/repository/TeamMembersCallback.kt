/*
 * Passes the untyped result of a successful NodeResponse straight to a ResultCallback of Any?.
 * Transport failures and non-2xx responses go to onError, which uses the HTTP reason message.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.NodeResponse
import app.library.util.ResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMembersCallback(
        private val callback: ResultCallback<Any?>
) : Callback<NodeResponse<*>> {

    override fun onFailure(call: Call<NodeResponse<*>>, t: Throwable) {
        callback.onError(t.message ?: "unknown err")
    }

    override fun onResponse(call: Call<NodeResponse<*>>, response: Response<NodeResponse<*>>) {
        when {
            response.isSuccessful -> {
                // A successful response must carry a body, because a null body throws at the
                // non-null assertion.
                val result = response.body()!!.result

                callback.onSuccess(result)

            }
            else -> callback.onError(response.message() ?: "unknown err")
        }
    }
}
