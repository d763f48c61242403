/*
 * Loads completed course assignments page by page and splits them in two. Items completed in the
 * last seven days go into initialList, and the rest feed the paged list. loadInitial resets the
 * shared state and calls makeInitialCall, which keeps fetching while each page ends on a recent
 * item and then hands the older remainder to the paging callback. loadAfter then appends further
 * pages by their next key. A failed load stores a closure in retry, which retryAllFailed runs on
 * retryExecutor. Progress and errors are posted to the LiveData fields.
 */
package com.dalnotix.android.axis.learning

import app.api.v1.ApiClient
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executor

class MyCompletedCoursesDataSource(private val apiService: ApiClient,
                                   private val retryExecutor: Executor)
    :
        PageKeyedDataSource<String, CourseAssignment>() {
    /**
     * Set after each successful initial response. It is true when the page was nonempty, had a
     * next key and ended on a recent item, which makes makeInitialCall fetch again.
     */
    var needMore: Boolean = false
    // keep a function reference for the retry event
    private var retry: (() -> Any)? = null
    /**
     * Tracks every load, initial or appended, while initialLoad tracks only the initial chain.
     */
    val networkState = MutableLiveData<NetworkState>()
    val isEmpty = MutableLiveData(true)
    val initialLoad = MutableLiveData<NetworkState>()
    val initialList = MutableLiveData<List<CourseAssignment>>()
    /**
     * Next-page key for the initial chain. Null requests the first page, and loadInitial resets
     * it.
     */
    var pageNext: String? = null
    /**
     * Recent items gathered across the initial chain, published through initialList once the chain
     * stops.
     */
    val localInitialList= mutableListOf<CourseAssignment>()
    var initialLoadSuccess: Boolean = true
    /**
     * Count of older items handed to the paged list plus the server's remaining count.
     */
    val remainingCount = MutableLiveData<Int>()

    object LoadingConstants {
        const val LOAD_SIZE = 20
        const val COMPLETED_STATE = "completed"

    }

    /**
     * The cutoff is now minus seven days, and timeStamp is read as epoch milliseconds, as Date
     * does. With now at day 10, a timestamp at day 5 gives true, day 2 gives false, and any future
     * time gives true.
     */
    private fun isInLastSevenDays(timeStamp: Long):Boolean{
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -7)

        val d = Date(timeStamp)

        // If cal is "before" d, it is in the last seven days.
        // If it is "after" d, it is not.
        return cal.time.compareTo(d) <= 0
    }

    override fun loadBefore(params: PageKeyedDataSource.LoadParams<String>,
                            callback: PageKeyedDataSource.LoadCallback<String, CourseAssignment>) {
        // ignored, since we only ever append to our initial load
    }

    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<String>,
                             callback: LoadInitialCallback<String, CourseAssignment>) {
        networkState.postValue(NetworkState.LOADING)

        // Empties the published recent list so a reload does not show the previous run's items
        // while fetching.
        initialList.postValue(listOf())
        localInitialList.clear()
        // Restarts the chain at the first page, so a retry does not continue from a stale key.
        pageNext = null

        makeInitialCall(params,callback)
    }

    fun makeInitialCall(params: PageKeyedDataSource.LoadInitialParams<String>,
                        callback: LoadInitialCallback<String, CourseAssignment>){
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)

        apiService.coursesService.fetchCourses(LoadingConstants.COMPLETED_STATE,
        LoadingConstants.LOAD_SIZE,pageNext).enqueue(
                object : Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                        // A retry restarts the whole initial load, which clears localInitialList,
                        // rather than repeating only the failed page.
                        retry = {
                            loadInitial(params, callback)
                        }
                        val error = NetworkState.error(t.message ?: "unknown err")
                        networkState.postValue(error)
                        initialLoad.postValue(error)
                    }
                    override fun onResponse(
                            call: Call<NodeResponse<List<CourseAssignment>>>,
                            response: Response<NodeResponse<List<CourseAssignment>>>) {
                        if (response.isSuccessful) {
                            val items = response.body()?.result?.map {
                                it
                            } ?: listOf()
                            // A successful body without paging makes !! throw here.
                            val paging = response.body()?.paging!!
                            pageNext = paging.next
                            initialLoadSuccess = true
                            // The check runs before this page is added. If the page ends on a
                            // recent item, the next page may hold more recent ones.
                            needMore = needMoreInitialItems(items,paging)

                            if (needMore) {
                                // The page counts as recent, judged by its last item, so it is
                                // kept locally and the chain recurses with the updated pageNext.
                                localInitialList.addAll(items)
                                makeInitialCall(params,callback)
                            } else {
                                if(initialLoadSuccess){
                                    retry = null
                                    // Splits the final page. Its leading recent items join
                                    // localInitialList, and the rest become the first page of the
                                    // paged list.
                                    val filteredItems  = postInitialList(localInitialList,items)
                                    // True only when the final page is empty, nothing remains on
                                    // the server and no recent items were gathered.
                                    isEmpty.postValue((items.isEmpty() &&
                                            paging.remaining == 0 &&
                                            localInitialList.size==0))
                                    networkState.postValue(NetworkState.LOADED)
                                    initialLoad.postValue(NetworkState.LOADED)
                                    // Example: a final page of 20 with 5 leading recent items and
                                    // paging.remaining of 40 gives 15 filtered items and a count
                                    // of 55.
                                    remainingCount.postValue(filteredItems.size + paging.remaining)
                                    // This is the three-argument overload, so paging.start goes in
                                    // as the previous-page key. loadBefore is empty, so that key
                                    // is never fetched, and pageNext becomes the key for the first
                                    // loadAfter.
                                    callback.onResult(filteredItems, paging.start, pageNext)
                                }
                                else{
                                    retry = {
                                        loadInitial(params, callback)
                                    }
                                    val error = NetworkState.error(response.message() ?: "unknown error")
                                    networkState.postValue(error)
                                    initialList.postValue(listOf())
                                    initialLoad.postValue(error)
                                }
                            }

                        } else {
                            retry = {
                                loadInitial(params, callback)
                            }
                            val error = NetworkState.error(response.message() ?: "unknown error")
                            networkState.postValue(error)
                            initialLoad.postValue(error)
                            // Clearing both flags marks the chain as stopped on this error.
                            needMore = false
                            initialLoadSuccess = false
                        }



                    }
                }
        )
    }

    /**
     * Returns false on an empty page or a missing next key, which ends the chain. Otherwise only
     * the last item's timestamp decides, and a null timestamp makes !! throw.
     */
    fun  needMoreInitialItems(items:List<CourseAssignment>,
                              paging: Paging?):Boolean{
        return if(items.isEmpty() ||
                paging?.next==null)
            false
        else{
            val last = items.last()
            isInLastSevenDays(last.assigneeCompletionTimestamp!!)
        }
    }

    /**
     * Walks items in order, moving each recent one into localInitialList until the first item
     * outside the window. That item and everything after it are returned, including any later
     * recent ones. If all items are recent, the returned list is empty.
     */
    internal fun postInitialList(localInitialList: MutableList<CourseAssignment>,
                               items: List<CourseAssignment>):List<CourseAssignment>{
        val filteredItems = mutableListOf<CourseAssignment>()
        for(item in items) {
            val isInLast7Days = isInLastSevenDays(item.assigneeCompletionTimestamp!!)
            if(!isInLast7Days) {
                filteredItems.addAll(
                        items.subList(items.indexOf(item), items.size))
                break
            }
            else
                localInitialList.add(item)
        }
        // Posts the list object itself, not a copy, so later changes to localInitialList reach the
        // same object.
        initialList.postValue(
                localInitialList
        )
        return filteredItems
    }

    override fun loadAfter(params: PageKeyedDataSource.LoadParams<String>,
                           callback: PageKeyedDataSource.LoadCallback<String, CourseAssignment>) {
        networkState.postValue(NetworkState.LOADING)

        // Later pages use the key supplied by the paging library, which is the next key passed to
        // an earlier onResult.
        apiService.coursesService.fetchCourses(LoadingConstants.COMPLETED_STATE,
                params.requestedLoadSize,params.key).enqueue(
                object : Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                        retry = {
                            loadAfter(params, callback)
                        }
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                    }

                    override fun onResponse(
                            call: Call<NodeResponse<List<CourseAssignment>>>,
                            response: Response<NodeResponse<List<CourseAssignment>>>) {
                        if (response.isSuccessful) {
                            val items = response.body()?.result?.map {
                                it
                            } ?: listOf()
                            val paging = response.body()?.paging
                            retry = null
                            // A null next key tells the paging library there is nothing more to
                            // append.
                            callback.onResult(items,paging?.next)
                            networkState.postValue(NetworkState.LOADED)
                        } else {
                            retry = {
                                loadAfter(params, callback)
                            }
                            networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                        }
                    }
                }
        )
    }

    /**
     * Retries load methods that have failed.
     */
    fun retryAllFailed() {
        // Retry is cleared before the old closure runs, so a second call cannot run it again. A
        // new failure stores a fresh closure.
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            // The closure runs on retryExecutor, not on the calling thread.
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

}
