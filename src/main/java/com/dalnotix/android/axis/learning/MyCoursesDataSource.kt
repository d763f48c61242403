package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Pages course assignments for one filter state. For the active filter, the initial load chains
 * calls until the last item is not in progress, so the leading in-progress items go to initialList
 * and the rest to the paged list.
 */
class MyCoursesDataSource(
  private val apiService: ApiClient,
  private val retryExecutor: Executor,
  private val state: String
) : PageKeyedDataSource<String, CourseAssignment>() {


  private var retry: (() -> Any)? = null
  /**
   * Key of the next page. It carries over between chained initial calls, so each one fetches the
   * following page.
   */
  var pageNext: String? = null
  val networkState = MutableLiveData<NetworkState>()
  val isEmpty = MutableLiveData<Boolean>(true)
  val remainingCount = MutableLiveData<Int>()
  val initialList = MutableLiveData<List<CourseAssignment>>()
  val initialLoad = MutableLiveData<NetworkState>()
  var needMore = false

  // Items collected over the initial calls, so that enough pages are loaded on initial load.
  val localInitialList: MutableList<CourseAssignment> = mutableListOf()
  var initialLoadSuccess = true

  fun makeInitialCall(
    params: LoadInitialParams<String>,
    callback: LoadInitialCallback<String, CourseAssignment>
  ) {

    apiService.coursesService.fetchCourses(state, LoadingConstants.LOAD_SIZE, pageNext)
      .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
        override fun onFailure(
          call: Call<NodeResponse<List<CourseAssignment>>>,
          t: Throwable
        ) {

          retry = { loadInitial(params, callback) }
          val errorState = NetworkState.error(t.message ?: "unknown err")
          networkState.postValue(errorState)
          initialLoad.postValue(errorState)
        }

        override fun onResponse(
          call: Call<NodeResponse<List<CourseAssignment>>>,
          response: Response<NodeResponse<List<CourseAssignment>>>
        ) {

          val body = response.body()
          val retrievedList = body?.result?.let { ArrayList<CourseAssignment>(it) } ?: listOf()
          val paging = body?.paging

          if (response.isSuccessful) {
            pageNext = paging!!.next

            initialLoadSuccess = true
            needMore = needMoreInitialItems(retrievedList, paging, state)

            if (needMore) {
              localInitialList.addAll(retrievedList)
              // Each chained call fetches the page after the last. It stops once there is no next
              // page or the page's last item is not in progress.
              makeInitialCall(params, callback)
            } else {
              if (initialLoadSuccess) {
                retry = null
                // This block is run if needMore is false.
                val localList = postInitialList(localInitialList, retrievedList)

                // Empty only when this page is empty, nothing remains on the server, and earlier
                // chained calls collected nothing.
                isEmpty.postValue((retrievedList.size == 0 && paging.remaining == 0) && (localInitialList.size == 0))
                // Example: with 20 items, the first 5 in progress, and paging.remaining 40,
                // localList holds 15 and remainingCount becomes 55.
                networkState.postValue(NetworkState.LOADED)
                // The items that are left after the "In progress" ones are part of the count,
                // therefore, we have to add their size to paging.remaining.
                remainingCount.postValue(localList.size + paging.remaining)
                initialLoad.postValue(NetworkState.LOADED)
                // Only the items from the first one not in progress onward go to the paged list.
                // The leading in-progress items are delivered through initialList.
                callback.onResult(localList, paging.start, pageNext)
              } else {
                retry = { loadInitial(params, callback) }
                val errorState = NetworkState.error(response.message() ?: "unknown error")
                networkState.postValue(errorState)

                // post error state so that UI can display error
                initialList.postValue(listOf())
                initialLoad.postValue(errorState)
              }
            }
          } else {
            retry = { loadInitial(params, callback) }
            // post error state so that UI can show some error
            val errorState = NetworkState.error(response.message() ?: "unknown error")
            this@MyCoursesDataSource.networkState.postValue(errorState)
            initialLoad.postValue(errorState)
            needMore = false
            initialLoadSuccess = false
          }
        }
      })
  }

  // this overarching function checks if we should fetch more items in the initial load
  fun needMoreInitialItems(
    items: List<CourseAssignment>,
    paging: Paging?,
    status: String
  ): Boolean {
    // For the active filter, keep loading while there is a next page and the last item is still in progress.
    return (status == MyCoursesFilterState.Active().type) &&
      items.isNotEmpty() &&
      paging?.next != null && isInProgress(items.last())
  }

  // checks if this course is "In progress": it is not completed, but at least one of its steps is.
  fun isInProgress(course: CourseAssignment): Boolean {
    if (course.assigneeCompletionTimestamp != null) return false

    return course.steps.any { it.assigneeCompletionTimestamp != null }
  }

  // this adds the leading "In progress" items to the local list, posts it,
  // and returns everything from the first item that is not "In progress"
  internal fun postInitialList(
    localInitialList: MutableList<CourseAssignment>,
    items: List<CourseAssignment>
  ): List<CourseAssignment> {
    val localList = mutableListOf<CourseAssignment>()

    loop@ for (widget in items) {
      when (isInProgress(widget)) {
        false -> {
          // From the first item not in progress, that item and all after it go to localList.
          // In-progress items further on stay in the paged part.
          localList.addAll(items.subList(items.indexOf(widget), items.size))
          break@loop
        }
        else -> localInitialList.add(widget)
      }
    }
    // Posts everything gathered so far, including items from earlier chained pages.
    initialList.postValue(localInitialList)
    return localList
  }

  override fun loadBefore(
    params: LoadParams<String>,
    callback: LoadCallback<String, CourseAssignment>
  ) {
    // nothing is loaded before the initial page
  }

  override fun loadAfter(
    params: LoadParams<String>,
    callback: LoadCallback<String, CourseAssignment>
  ) {
    networkState.postValue(NetworkState.LOADING)
    apiService.coursesService.fetchCourses(
      state,
      params.requestedLoadSize,
      params.key
    )
      .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
        override fun onFailure(
          call: Call<NodeResponse<List<CourseAssignment>>>,
          t: Throwable
        ) {
          retry = {
            loadAfter(params, callback)
          }
          networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
        }

        override fun onResponse(
          call: Call<NodeResponse<List<CourseAssignment>>>,
          response: Response<NodeResponse<List<CourseAssignment>>>
        ) {
          if (response.isSuccessful) {
            val body = response.body()
            val retrievedList = body?.result?.let { ArrayList<CourseAssignment>(it) } ?: listOf()

            val paging = body?.paging
            retry = null
            // A null next key ends paging.
            callback.onResult(retrievedList, paging?.next)
            networkState.postValue(NetworkState.LOADED)
          } else {

            retry = {
              loadAfter(params, callback)
            }
            this@MyCoursesDataSource.networkState.postValue(NetworkState.error("error code: ${response.code()}"))
          }
        }
      })
  }

  override fun loadInitial(
    params: LoadInitialParams<String>,
    callback: LoadInitialCallback<String, CourseAssignment>
  ) {
    // We need to zero these values out every time this function is called,
    // else, they retain old state.
    networkState.postValue(NetworkState.LOADING)

    // This resets all of the state that we use to live-update UI.
    initialLoad.postValue(NetworkState.LOADING)
    // Cleared on every initial load so items from a previous load are not appended to again.
    initialList.postValue(listOf())
    localInitialList.clear()
    pageNext = null
    makeInitialCall(params, callback)
  }

  fun retryAllFailed() {
    // Cleared before running so repeated calls don't run the same retry twice. A retried call that
    // fails sets a new one.
    val prevRetry = retry
    retry = null
    prevRetry?.also {
      retryExecutor.execute {
        it.invoke()
      }
    }
  }

  object LoadingConstants {
    /**
     * Page size for the initial calls only; loadAfter uses the requested load size.
     */
    const val LOAD_SIZE = 20
  }
}
