package com.dalnotix.android.axis

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 * Data class that is necessary for a UI to show a listing and interact w/ the rest of the system.
 */
data class Listing<T>(

    // the LiveData of paged lists for the UI to observe
    val pagedList: LiveData<PagedList<T>>,

    // represents whether the list is empty
    val isEmpty: LiveData<Boolean>,

    // represents the network request and pagination status
    val networkState: LiveData<NetworkState>,

    // represents the refresh status
    val refreshState: LiveData<NetworkState>,

    // refreshes the whole data and fetches it from scratch.
    val refresh: () -> Unit,

    // retries any failed requests.
    val retry: () -> Unit

)
