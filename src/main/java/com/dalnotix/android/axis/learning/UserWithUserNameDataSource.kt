package com.dalnotix.android.axis.learning

import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.Response
import com.dalnotix.s9object.User
import app.livedata.c0
import n.d
import n.f
import n.s

class UserWithUserNameDataSource(
    private val apiService: ApiClient,
    memberName: String
) {

    val networkState = c0<NetworkState>()
    val searchMemberList = c0<List<User>>()

    //Retry function for the last failed fetch
    private var retry: (() -> Any)? = null

    /**
     * The search starts on construction, so networkState reads LOADING before any caller asks for
     * data.
     */
    init {
        this.fetchMemberByName(memberName)
    }

    fun fetchMemberByName(name: String) {
        networkState.postValue(NetworkState.LOADING)
        apiService.apiService.searchUsersByName(name, "false")
            .W(
                object : f<Response<List<User>>> {
                    override fun onFailure(call: d<Response<List<User>>>, t: Throwable) {
                        // A failed call stores a closure that repeats the same name; a successful
                        // body clears it.
                        retry = { fetchMemberByName(name) }
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                    }

                    override fun onResponse(
                        call: d<Response<List<User>>>,
                        response: s<Response<List<User>>>
                    ) {
                        if (response.d()) {
                            // A successful response with a null body posts nothing, so
                            // networkState stays LOADING.
                            if (response.a() != null) {
                                val s = response.a()
                                retry = null
                                networkState.postValue(NetworkState.LOADED)
                                // A null result posts an empty list instead of keeping the
                                // previous list.
                                searchMemberList.postValue(s?.result?.map { it } ?: emptyList())
                            }

                        } else {
                            retry = { fetchMemberByName(name) }
                            networkState.postValue(
                                NetworkState.error(
                                    response.e() ?: "unknown error"
                                )
                            )
                        }
                    }
                }
            )
    }
}
