/*
 * Holds the notice list screen's state: the list and its network state, a summary, the connection
 * status, and one-shot selection and marked-read events. The private lists urgent, normal and read
 * are shared state. sortList fills them when the list loads, and updateList rearranges them when a
 * notice is marked read. noticesSummary reads them each time a list is emitted. noticesRefresh
 * clears them before reloading, so each reload starts from empty lists. The list can also be set
 * from a JSON string for offline use, which leaves the three lists untouched.
 */
package com.dalnotix.android.axis.notices.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import app.library.util.DebugLog
import app.library.util.ImageLoader
import app.library.util.OnceValue
import app.library.util.ResultCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.NoticeUpdateSelected
import com.dalnotix.android.axis.alerts.toNoticeUpdateItem
import com.dalnotix.android.axis.notices.NoticesSummary
import com.dalnotix.android.axis.notices.NoticesUtils
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notices.repository.NoticesRepository
import com.dalnotix.api.Notice

class NoticesViewModel(
    private val noticesRepository: NoticesRepository,
    private val contentStatusRepository: LibraryContentRepository
) : ViewModel() {

    /**InternetConnection properties*/
    private val _internetConnection = MutableLiveData<Boolean>(true) //should be true by default
    val internetConnection: MutableLiveData<Boolean> = _internetConnection

    private val urgent = arrayListOf<Notice>() //List of Urgent Notices
    private val normal = arrayListOf<Notice>() //List of Normal Notices
    private val read = arrayListOf<Notice>() //List of Read Notices

    /**Notice List related data*/
    private val _noticesList = MutableLiveData<List<Notice>>()
    val noticesList: MutableLiveData<List<Notice>> = _noticesList

    internal val noticeSelectionEvent: MutableLiveData<OnceValue<NoticeUpdateSelected>> =
        MutableLiveData()

    /**
     * The counts come from normal and urgent, not from the emitted list, so those lists must be
     * filled before _noticesList is set. With 5 normal notices, unreadCount is 5 and unreadHighlights holds
     * the first 2.
     */
    val noticesSummary: LiveData<NoticesSummary> = noticesList.map { noticesList ->
        NoticesSummary(
            unreadCount = normal.size,
            alertCount = noticesList.size,
            unreadHighlights = normal.take(2).map { it.toNoticeUpdateItem() },
            urgentNotices = urgent.map { it.toNoticeUpdateItem() }
        )
    }

    /**Network status of noticesList*/
    private val _noticesNetworkState = MutableLiveData<NetworkState>()
    val noticesNetworkState: MutableLiveData<NetworkState> = _noticesNetworkState

    val noticesMarkedReadNetworkState: MutableLiveData<OnceValue<Pair<NetworkState, Notice>>> =
        MutableLiveData()

    /**
     * load is only read and written through getLoad and setLoad; nothing else in this class
     * changes it.
     */
    private var load = true

    fun onNoticeClicked(item: Notice) {
        noticeSelectionEvent.value = OnceValue(NoticeUpdateSelected(item))
    }

    fun getNoticeSelectionEvent(): LiveData<OnceValue<NoticeUpdateSelected>> = noticeSelectionEvent

    fun getLoad() = load

    fun setLoad(value: Boolean) { load = value }

    fun setInternetConnection(status: Boolean) {
        _internetConnection.value = status
    }

    fun setOfflineNoticesList(noticesListOffline: String?){
        // A null string leaves the current list as it is. The parsed list is emitted without
        // filling urgent, normal or read, so noticesSummary reports an unreadCount of 0 and no
        // urgent notices unless those lists were filled earlier.
        if (noticesListOffline != null) {
            _noticesList.value =
                Gson().fromJson(noticesListOffline, object : TypeToken<List<Notice>>() {}.type) as List<Notice>
        }
    }

    fun loadNoticesList() {
        // LOADING is set at once, before the request is made. Errors are posted, while success
        // uses setValue.
        _noticesNetworkState.value = NetworkState.LOADING
        noticesRepository.getNoticeList(LOAD_SIZE, null, callback = object : ResultCallback<List<Notice>> {
            override fun onError(error: String) {
                _noticesNetworkState.postValue(NetworkState.error(error))
            }

            override fun onSuccess(retrievedNotices: List<Notice>) {
                _noticesNetworkState.value = NetworkState.LOADED
                // sortList receives the three lists and returns the list to emit. Setting
                // _noticesList triggers noticesSummary, which reads normal and urgent as they
                // stand at that moment.
                _noticesList.value = NoticesUtils().sortList(
                    retrievedNotices,
                    urgent,
                    normal,
                    read
                )
            }
        })
    }

    fun noticesRefresh() {
        //clear the local lists
        urgent.clear()
        normal.clear()
        read.clear()
        //trigger a request for the latest notices
        loadNoticesList()
    }

    fun getNoticeThumbId(selectedNotice: Notice): String? {
        return contentStatusRepository.getNoticeThumbId(selectedNotice)
    }

    fun getNoticeThumbnailBitmap(s9ImageId: String, width: Int, height: Int, onFetch: ImageLoader.BitmapListener) {
        noticesRepository.getNoticeBitmap(s9ImageId, width, height, onFetch)
    }

    fun readNotice(notice: Notice) {
        // On error the list and the three lists stay unchanged; only a log line is written, and no
        // marked-read event is sent.
        noticesRepository.markAsRead(notice.noticeId, object : ResultCallback<Int> {
            override fun onSuccess(data: Int) {//notice marked as read
                val updatedNoticesList: List<Notice> = NoticesUtils().run {
                    updateList(
                        urgent,
                        normal,
                        read,
                        notice
                    )
                }
                // Emitting the updated list recomputes noticesSummary from the rearranged lists
                // before the LOADED event for this notice fires.
                _noticesList.value = updatedNoticesList
                noticesMarkedReadNetworkState.value =
                    OnceValue(NetworkState.LOADED to notice)
            }

            override fun onError(error: String) {
                DebugLog.logError(TAG, "Error Marking Notice Read: $error")
            }
        })
    }

    companion object{
        const val TAG = "NoticeViewModel"
        const val PRIORITY_URGENT = "urgent"
        const val LOAD_SIZE: Int = 100
    }
}
