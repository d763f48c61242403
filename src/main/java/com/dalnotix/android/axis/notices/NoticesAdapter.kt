package com.dalnotix.android.axis.notices

import android.view.ViewGroup

import com.dalnotix.android.library.LibraryManager
import com.dalnotix.api.Notice

import androidx.recyclerview.widget.ListAdapter

import app.library.util.ImageLoader

class NoticesAdapter(
        val noticeFlowInterface: NoticeFlowInterface,
        val bitmapFetcher: ImageLoader,
        val libraryManager: LibraryManager
) : ListAdapter<Notice, NoticesViewHolder>(NoticesDiffCallBack()) {

    /**
     * Callback interface from NoticesAdapter
     */
    interface NoticeFlowInterface {
        fun getNoticeThumbId(notice: Notice): String?
        fun getNoticeThumbBitmap(id: String, reqWidth: Int, reqHeight: Int, listener: ImageLoader.BitmapListener)
        fun noticeClicked(notice: Notice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            NoticesViewHolder.from(parent)

    override fun onBindViewHolder(holder: NoticesViewHolder, position: Int) {
        // Record of the current Item
        val item = getItem(position)
        // Neighbours are null at either end of the list, so bind can tell the first and last rows
        // apart.
        val previousItem = if (position == 0) null else getItem(position - 1)
        val nextItem = if (position == itemCount - 1) null else getItem(position + 1)

        // A null item is skipped, so the holder keeps whatever it showed before.
        item?.let {
            holder.bind(item, previousItem, nextItem, noticeFlowInterface, bitmapFetcher, libraryManager)
        }
    }
}
