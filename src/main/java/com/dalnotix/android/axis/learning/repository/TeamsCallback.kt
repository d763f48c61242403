/*
 * Prints the outcome of a Team request to standard output instead of passing it on. It prints the
 * throwable on failure, the result on a 2xx response with a body, and a fixed text for other
 * codes.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamsCallback : Callback<NodeResponse<Team>?> {

    override fun onFailure(call: Call<NodeResponse<Team>?>, t: Throwable) {
        println("FAILED" + t)
    }

    override fun onResponse(call: Call<NodeResponse<Team>?>, response: Response<NodeResponse<Team>?>) {
        when {
            response.isSuccessful  -> response.body()?.let { println("SUCCESS" + it.result.toString()) }
            else -> println("NOT SUCCESS")

        }
    }
}
