/*
 * Delivers a single User from a wrapped reply to a ResultCallback, turning transport failures,
 * HTTP errors and missing users into onError messages.
 */
package com.dalnotix.android.axis.learning.repository

import app.library.util.ResultCallback
import com.dalnotix.api.Response
import com.dalnotix.s9object.User
import retrofit2.Call
import retrofit2.Callback

class FetchUserWithUserIdCallback(private var callback: ResultCallback<User>) : Callback<Response<User>> {
    override fun onFailure(
        call: Call<Response<User>>,
        throwable: Throwable
    ) {
        callback.onError(throwable.message ?: "Fetch User With UserId Failed ")
    }

    /**
     * The API's own Response type is the body wrapper, so Retrofit's Response is written fully
     * qualified here to avoid the name clash.
     */
    override fun onResponse(
        call: Call<Response<User>>,
        response: retrofit2.Response<Response<User>>
    ) {
        // The reply is doubly wrapped. A null outer body or a null inner result reports an error.
        if (response.isSuccessful) {
            val user = response.body()?.result
            if (user != null) {
                callback.onSuccess(user)
            } else {
                callback.onError("Fetch User With UserId Failed ")
            }
        } else {
            // For example, a 404 reply reports "error code: 404".
            callback.onError("error code: ${response.code()}")
        }
    }
}
