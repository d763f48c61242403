/*
 * Bundles a paged list with what a screen needs beside it: emptiness, remaining count, the
 * separate initial list, the two load states, and refresh and retry actions.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dalnotix.android.axis.NetworkState

class SegmentedListing<T : Any>(
  val pagedList: LiveData<PagedList<T>>,
  val isEmpty: LiveData<Boolean>,
  val remainingItemCount: LiveData<Int>,
  val initialList: LiveData<List<T>>,
  val networkState: LiveData<NetworkState>,
  val refreshState: LiveData<NetworkState>,
  val refresh: () -> Unit,
  val retry: () -> Unit
)
