/*
 * Searches for users by name through the API client and publishes the request state and the
 * matching users as LiveData. Construction starts a search at once, and fetchMemberByName can be
 * called again for later searches. Each call posts LOADING, then the Retrofit callback posts
 * LOADED with the list, or an error plus a stored lambda that repeats the same search.
 */
package com.dalnotix.android.axis.learning

import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.Response
import com.dalnotix.s9object.User
import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response as RetrofitResponse

class UserWithUserNameDataSource(
    private val apiService: ApiClient,
    memberName: String
) {

    val networkState = MutableLiveData<NetworkState>()
    val searchMemberList = MutableLiveData<List<User>>()

    //Retry function for the last failed fetch
    private var retry: (() -> Any)? = null

    /**
     * The search starts during construction, so networkState is already LOADING before any caller
     * can observe it.
     */
    init {
        this.fetchMemberByName(memberName)
    }

    fun fetchMemberByName(name: String) {
        networkState.postValue(NetworkState.LOADING)
        apiService.apiService.searchUsersByName(name, "false")
            .enqueue(
                object : Callback<Response<List<User>>> {
                    override fun onFailure(call: Call<Response<List<User>>>, t: Throwable) {
                        retry = { fetchMemberByName(name) }
                        // A throwable with no message still yields an error state, with "unknown
                        // err" as its text.
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                    }

                    override fun onResponse(
                        call: Call<Response<List<User>>>,
                        response: RetrofitResponse<Response<List<User>>>
                    ) {
                        if (response.isSuccessful) {
                            // A successful response with a null body posts nothing, so
                            // networkState stays LOADING.
                            if (response.body() != null) {
                                val s = response.body()
                                retry = null
                                networkState.postValue(NetworkState.LOADED)
                                // A null result posts an empty list, so observers never receive
                                // null here.
                                searchMemberList.postValue(s?.result?.map { it } ?: emptyList())
                            }

                        } else {
                            retry = { fetchMemberByName(name) }
                            networkState.postValue(
                                NetworkState.error(
                                    response.message() ?: "unknown error"
                                )
                            )
                        }
                    }
                }
            )
    }
}
