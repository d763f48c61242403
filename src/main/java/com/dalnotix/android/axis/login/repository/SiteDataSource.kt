/*
 * Fetches the site for a slug as soon as the object is built and reports the result through two
 * LiveData fields. networkState goes to LOADING, then to LOADED or to an error holding a string
 * resource, and site receives the one matching Site. Callers only observe the two fields, since
 * init starts the request.
 */
package com.dalnotix.android.axis.login.repository

import androidx.lifecycle.MutableLiveData
import app.api.v1.CoreApi
import com.dalnotix.android.R
import com.dalnotix.android.api.HttpException
import com.dalnotix.android.axis.SiteResponseState
import com.dalnotix.api.Response
import com.dalnotix.axis.Site
import retrofit2.Call
import retrofit2.Callback

class SiteDataSource(private val coreApi: CoreApi, slug: String) {

    val site = MutableLiveData<Site>()
    val networkState = MutableLiveData<SiteResponseState>()

    /**
     * This block runs after the two fields above are set up, because Kotlin runs property
     * initialisers and init blocks in the order they are declared. The LOADING write happens at
     * once, so moving this block above the fields would write to null.
     */
    init {
        fetchSiteWithSlug(slug)
    }

    private fun fetchSiteWithSlug(slug: String) {
        networkState.value = SiteResponseState.LOADING
        val callback: Callback<Response<Array<Site>>> =
            object : Callback<Response<Array<Site>>> {
                override fun onResponse(
                    call: Call<Response<Array<Site>>>,
                    response: retrofit2.Response<Response<Array<Site>>>
                ) {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val responseArray = response.body()?.result?.toList() ?: emptyList()
                            // Only exactly one match counts as a valid site. An empty array and
                            // two sites for the same slug both end up in the error branch.
                            if (responseArray.size == 1) {
                                //Successful API response and valid site data.
                                networkState.value = SiteResponseState.LOADED
                                // LOADED is published before site, so state observers see success
                                // before the Site arrives.
                                site.value = responseArray[0]
                            } else {
                                //Successful API response but invalid site data.
                                networkState.value = SiteResponseState.error(R.string.axis_organization_error)
                            }
                        } else {
                            //Successful API response but no body.
                            networkState.value = SiteResponseState.error(R.string.axis_organization_error)
                        }
                    }else {
                        //Invalid response.
                        networkState.value = SiteResponseState.error(R.string.axis_organization_error)
                    }
                }

                // An HttpException maps to the organization error message, and every other
                // Throwable maps to the no-internet message.
                override fun onFailure(call: Call<Response<Array<Site>>>, t: Throwable) {
                    //Request failed.
                    val errorMessage = if(t is HttpException) R.string.axis_organization_error else R.string.no_internet_connection
                    networkState.value =  SiteResponseState.error(errorMessage)
                }
            }

        coreApi.getSites(slug)
            .enqueue(callback)
    }

}
