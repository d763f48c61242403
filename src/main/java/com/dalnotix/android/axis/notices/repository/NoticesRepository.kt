/*
 * Wraps the notice API service and an image loader for notice screens. `markAsRead` and
 * `getNoticeList` enqueue Retrofit calls and report through a `ResultCallback` when they complete.
 * `getNoticeList` follows paging tokens by calling itself with a list that grows on each page, and
 * delivers the whole list once no next token remains. Bitmap requests go straight to the image
 * loader, with null URLs skipped.
 */
package com.dalnotix.android.axis.notices.repository

import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Notice
import app.library.util.ImageLoader
import app.library.util.ResultCallback
import app.api.v1.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class NoticesRepository(
    private val apiService: ApiClient,
    private val bitmapFetcher: ImageLoader
) : DalnotixRepository {

    /**
     * With a null url the listener is never called.
     */
    fun getNoticeBitmap(url: String?, width: Int, height: Int, onFetch: ImageLoader.BitmapListener) {
        if (url != null) {
            bitmapFetcher.loadImage(url, width, height,onFetch)
        }
    }

    /**
     * Success is reported only for 204; any other 2xx code calls neither onSuccess nor onError.
     */
    fun markAsRead(
        noticeId: String,
        callback: ResultCallback<Int>
    ) {
        val call =
            apiService.getNoticeService().markRead(noticeId, "")
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                when {
                    response.isSuccessful -> {
                        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                            callback.onSuccess(response.code())
                        }
                    }
                    else -> {
                        callback.onError("error code: ${response.code()}")
                    }
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // Reports the throwable's message, or a fixed text when the message is null.
                callback.onError(t?.message ?: "Notice Read Status Failed ")
            }
        })
    }

    /**
     * The notices list gathers results across the recursive page requests, and the default gives
     * each top-level call a new list. For example, pages of 20, 20 and 5 with next tokens a, b and
     * null make three requests and one onSuccess call with 45 notices. An error on any page calls
     * onError and drops the pages already gathered.
     */
    fun getNoticeList(
        loadSize: Int,
        pagingToken: String?,
        notices: ArrayList<Notice> = ArrayList(),
        callback: ResultCallback<List<Notice>>
    ) {
        val call =
            apiService.getNoticeService().getNotices(loadSize, pagingToken)
        call.enqueue(object : Callback<NodeResponse<List<Notice>>> {
            override fun onResponse(call: Call<NodeResponse<List<Notice>>>, response: Response<NodeResponse<List<Notice>>>) {
                when {
                    response.isSuccessful -> {
                        // A missing body or paging block also yields null here, which ends the
                        // paging.
                        val next: String? = response.body()?.paging?.next
                        val result: List<Notice>? =
                            response.body()?.result
                        notices.addAll(result!!)
                        if (next != null)
                            // Each page reuses the same loadSize, list and callback.
                            getNoticeList(loadSize, next,notices, callback)
                        else
                            callback.onSuccess(notices)
                    }
                    else -> {
                        callback.onError("error code: ${response.code()}")
                    }
                }
            }

            override fun onFailure(call: Call<NodeResponse<List<Notice>>>, t: Throwable) {
                callback.onError(t?.message ?: "Loading Notices Failed")
            }

        })
    }

}
