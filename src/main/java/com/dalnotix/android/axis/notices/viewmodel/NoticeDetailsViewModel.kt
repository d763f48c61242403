/*
 * Holds the notice detail screen's state as LiveData: the chosen notice's download status, its
 * table of contents, exhibit info, three prompt flags and a cover bitmap. setSingleNotice must run
 * first, because downloadContent, getExhibit and getJustToc read the lateinit selectedNotice, and
 * Kotlin throws if it is read before being set. downloadContent turns the repository's status into
 * one of the three prompt flags or, for any other status, loads the table of contents. getExhibit
 * then uses that table to find the exhibit and whether it is downloaded.
 */
package com.dalnotix.android.axis.notices.viewmodel

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.book.navigation.BookNavigator
import app.library.util.ImageLoader
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository.ContentStatus
import com.dalnotix.android.axis.notices.repository.NoticesRepository
import com.dalnotix.api.Notice

class NoticeDetailsViewModel(
    private val noticesRepository: NoticesRepository,
    private val contentStatusRepository: LibraryContentRepository
) : ViewModel() {

    /**Object properties**/
    private lateinit var selectedNotice: Notice
    /**
     * Stays at INKDOC_DOWNLOAD_REQUIRED until getNoticeContentStatus replaces it.
     */
    private val _isDownloaded =
        MutableLiveData<ContentStatus>(ContentStatus.INKDOC_DOWNLOAD_REQUIRED)
    val isDownloaded: MutableLiveData<ContentStatus> = _isDownloaded

    /**Notice downloading related properties*/
    private val _noticeToc = MutableLiveData<BookNavigator>()
    val noticeToc: MutableLiveData<BookNavigator> = _noticeToc

    private val _noticeExhibitDownload = MutableLiveData<Boolean>()
    val noticeExhibitDownload: MutableLiveData<Boolean> = _noticeExhibitDownload

    private var _noticeExhibitId = MutableLiveData<BookNavigator.ExhibitItem>()
    val noticeExhibitId = _noticeExhibitId

    //user has yet to fetch the notice title
    private val _noticeFetchTitle = MutableLiveData<Boolean>(false)
    val noticeFetchTitle: MutableLiveData<Boolean> = _noticeFetchTitle
    //opts user to download update to latest version
    private val _noticeUpdateBundle = MutableLiveData<Boolean>(false)
    val noticeUpdateBundle: MutableLiveData<Boolean> = _noticeUpdateBundle
    //performs a check up to see if user has lastest
    private val _noticeCheckForLatest = MutableLiveData<Boolean>(false)
    val noticeCheckForLatest: MutableLiveData<Boolean> = _noticeCheckForLatest

    /**Notice bitmap related properties*/
    private val _noticeBitmap = MutableLiveData<Bitmap?>(null)
    val noticeBitmap: MutableLiveData<Bitmap?> = _noticeBitmap


    /**
     * Notice title that the user interacted with will be assigned to [selectedNotice]
     */
    fun setSingleNotice(notice: Notice) {
        // Clears the three prompt flags and the exhibit so that values left from an earlier notice
        // are not shown for the new one.
        selectedNotice = notice
        _noticeFetchTitle.value = false
        _noticeUpdateBundle.value = false
        _noticeCheckForLatest.value = false
        _noticeExhibitId.value = null
    }

    fun downloadContent() {
        // Only FETCH_DATA, UPDATE_NEEDED and CHECK_FOR_LATEST raise a flag. Any other status goes
        // to the else branch, which posts the table of contents and needs bundleHistoryId to be
        // non-null, or the !! throws.
        when (contentStatusRepository.commenceDownload(selectedNotice)) {
            ContentStatus.FETCH_DATA -> _noticeFetchTitle.value = true
            ContentStatus.UPDATE_NEEDED -> _noticeUpdateBundle.value = true
            ContentStatus.CHECK_FOR_LATEST -> _noticeCheckForLatest.value = true
            else -> {
                //user has already downloaded Notice and now notice's Toc is reassigned to live data
                _noticeToc.postValue(contentStatusRepository.getToc(selectedNotice.bundleHistoryId!!))
            }
        }
    }

    fun getNoticeContentStatus(selectedNotice: Notice) {
        _isDownloaded.value = contentStatusRepository.getNoticeContentStatus(selectedNotice)
    }

    fun getExhibit(toc: BookNavigator){
        _noticeExhibitId.value = contentStatusRepository.getExhibit(toc, selectedNotice)
        // Reads the exhibit set on the line above, so these two assignments must stay in this
        // order.
        _noticeExhibitDownload.value = contentStatusRepository.isExhibitDownloaded(toc, _noticeExhibitId.value, selectedNotice.bundleHistoryId!!)
    }

    fun getFirstExhibitId(bundleHistoryId: String) = contentStatusRepository.getFirstExhibitId(bundleHistoryId)

    fun getNoticeBitmap(s9ImageId: String?, width:Int, height:Int) {
        // The callbacks use setValue, which LiveData allows only on the main thread. On failure
        // the bitmap is set to null so an earlier image does not stay on screen.
        noticesRepository.getNoticeBitmap(s9ImageId, width, height, object: ImageLoader.BitmapListener {
            override fun onBitmap(bitmap: Bitmap) {
                _noticeBitmap.value = bitmap
            }

            override fun onFailure() {
                _noticeBitmap.value = null
                Log.e(TAG, "requested Bitmap: $s9ImageId failed to load")
            }
        })
    }

    fun getJustToc() {
        // Unlike the else branch of downloadContent, this sets the value at once instead of
        // posting it.
        _noticeToc.value = contentStatusRepository.getToc(selectedNotice.bundleHistoryId!!)
    }

    fun resetNoticeBitmap(){
        _noticeBitmap.value = null
    }

    companion object {
        const val TAG = "NoticeDetailsViewModel"
    }
}
