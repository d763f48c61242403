/*
 * Receives the reply to a batch user fetch and prints a fixed marker to standard output for either
 * failure or success, without reading the returned users.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.MultiGetResponse
import com.dalnotix.s9object.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//Callback for batch fetching users
class BatchFetchUsersCallback : Callback<MultiGetResponse<User>> {
    override fun onFailure(
        call: Call<MultiGetResponse<User>>,
        throwable: Throwable
    ) {
        println("FAILED9")
    }

    override fun onResponse(
        call: Call<MultiGetResponse<User>>,
        response: Response<MultiGetResponse<User>>
    ) {
        println("SUCCESS9")
    }
}
