/*
 * Renders one notice row in a RecyclerView list: a section header and a divider worked out from
 * the neighbouring notices' read state and priority, plus the title, formatted date, badge and
 * thumbnail. bind fills the row. When no thumbnail id is available yet, bind registers a
 * LibraryObserver with the LibraryManager. When a library update finishes, that observer retries
 * through updateNoticeThumbnail and unregisters itself. The holder keeps at most one observer in
 * libraryObserver, and bind removes the old one before adding another.
 */
package com.dalnotix.android.axis.notices

import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NoticeListItemBinding
import app.library.util.ImageLoader
import com.dalnotix.android.R
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.api.Notice

/**
 * Built only through from, so every holder gets a freshly inflated binding.
 */
class NoticesViewHolder private constructor(
    var binding: NoticeListItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    @JvmField
    val TAG = NoticesViewHolder::class.java.simpleName

    /**
     * Observer registered for the notice this row currently shows, or null when the thumbnail id
     * was found at bind time.
     */
    private var libraryObserver: LibraryObserver? = null

    companion object {
        fun from(parent: ViewGroup): NoticesViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself.
            val binding = NoticeListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return NoticesViewHolder(binding)
        }
    }

    fun bind(
        item: Notice,
        previousNotice: Notice?,
        nextNotice: Notice?,
        updateNoticeInterface: NoticesAdapter.NoticeFlowInterface,
        bitmapFetcher: ImageLoader,
        libraryManager: LibraryManager
    ) {

        // A header starts a new section: first item, read after unread, or a priority change among unread items
        if (previousNotice == null || previousNotice.lastReadAt == null && item.lastReadAt != null
                || previousNotice.priority != item.priority && item.lastReadAt == null && previousNotice.lastReadAt == null) {
            // Example: the previous notice is unread and urgent, and this one is unread with
            // another priority, so the third clause holds and the "new" title is shown.
            binding.noticeHeader.visibility = View.VISIBLE
            binding.noticeHeader.text = getPriorityHeader(item)
        } else {
            binding.noticeHeader.visibility = View.GONE
        }

        binding.noticeListItemTitle.text = item.title
        binding.noticeItemDate.text = NoticesUtils().convertToFormattedDate(item.createdAt)
        setUpItemBadge(item)

        // Example: the item is unread and nextNotice is null, so the second clause holds and the
        // last unread row gets a divider.
        if (isNextNoticeHeader(item, nextNotice)) {
            binding.noticeListSectionDivider.visibility = View.VISIBLE
        } else {
            binding.noticeListSectionDivider.visibility = View.GONE
        }

        binding.contentLayout.setOnClickListener {
            updateNoticeInterface.noticeClicked(item)
        }

        // Holders are recycled, so the listener from an earlier bind must be dropped. Otherwise it
        // would later write that earlier notice's thumbnail into this row.
        libraryObserver?.let { libraryManager.removeLibraryUpdateListener(it) }
        libraryObserver = null

        val noticeThumbId: String? = updateNoticeInterface.getNoticeThumbId(item)

        // With no id yet, a placeholder is shown and the observer retries once a library update
        // finishes.
        if(noticeThumbId == null) {
            binding.thumbnailNotice.setImageDrawable(binding.root.resources.getDrawable(R.drawable.ic_notices_no_image, null))
            val observer = LibraryObserver(item, updateNoticeInterface, bitmapFetcher, libraryManager)
            libraryObserver = observer
            libraryManager.addLibraryUpdateListener(observer)
        } else {
            // Both sizes read the same dimension, so the requested thumbnail is square.
            val width = binding.root.context.resources.getDimensionPixelSize(R.dimen.thumbnail_notice)
            val height = binding.root.context.resources.getDimensionPixelSize(R.dimen.thumbnail_notice)
            updateNoticeInterface.getNoticeThumbBitmap(noticeThumbId, width, height, object : ImageLoader.BitmapListener {
                override fun onBitmap(b: Bitmap) {
                    // post queues the image change on the view's UI thread, whatever thread
                    // delivers the bitmap.
                    binding.thumbnailNotice.post {
                        binding.thumbnailNotice.setImageBitmap(b)
                    }
                }

                override fun onFailure() {
                    // A failure is only logged, and the image view is left as it was.
                    Log.e(TAG, "requested Bitmap: $noticeThumbId failed to load")
                }
            })
        }

    }

    /**
     * Mirrors the header test from the next notice's side. It is true when this is the last unread
     * item before read ones, or when two unread neighbours differ in priority.
     */
    private fun isNextNoticeHeader(item: Notice, nextNotice: Notice?): Boolean {
        return item.lastReadAt == null && nextNotice?.lastReadAt != null
                || item.priority != nextNotice?.priority && item.lastReadAt == null && nextNotice?.lastReadAt == null
    }

    /**
     * Read state is checked first, so a read urgent notice still gets the read title. Priority is
     * matched against the exact string "urgent".
     */
    private fun getPriorityHeader(item: Notice) : String {
        return if(item.lastReadAt != null) {
            binding.root.context.resources.getString(R.string.notice_title_read)
        } else if(item.priority == "urgent") {
            binding.root.context.resources.getString(R.string.notice_title_urgent)
        } else {
            binding.root.context.resources.getString(R.string.notice_title_new)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the circle and label slots in the layout, so titles stay
     * aligned across rows.
     */
    private fun setUpItemBadge(item: Notice) {
        when(item.getBadgeState()) {
            NoticeBadgeState.UNREAD_URGENT -> {
                binding.icCircle.visibility = View.VISIBLE
                binding.urgentLabel.visibility = View.INVISIBLE
                binding.icCircle.background = binding.root.context.getDrawable(R.drawable.circle_urgent_notices)
            }
            NoticeBadgeState.UNREAD -> {
                binding.icCircle.visibility = View.VISIBLE
                binding.urgentLabel.visibility = View.INVISIBLE
                binding.icCircle.background = binding.root.context.getDrawable(R.drawable.circle_notices)
            }
            NoticeBadgeState.READ_URGENT -> {
                binding.icCircle.visibility = View.INVISIBLE
                binding.urgentLabel.visibility = View.VISIBLE
            }
            NoticeBadgeState.READ -> {
                binding.icCircle.visibility = View.INVISIBLE
                binding.urgentLabel.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The order of checks matters: an unread urgent notice matches the first branch before the
     * plain unread test. A read notice falls through to the urgency check.
     */
    fun Notice.getBadgeState(): NoticeBadgeState {
        return if(lastReadAt == null && priority == "urgent") {
            NoticeBadgeState.UNREAD_URGENT
        } else if(lastReadAt == null) {
            NoticeBadgeState.UNREAD
        } else if(priority == "urgent") {
            NoticeBadgeState.READ_URGENT
        } else {
            NoticeBadgeState.READ
        }
    }

    /**
     * Uses the same lookup as bind but registers no observer, so an id that is still missing only
     * leaves the placeholder.
     */
    fun updateNoticeThumbnail(notice: Notice, updateNoticeInterface: NoticesAdapter.NoticeFlowInterface) {
        val noticeThumbId: String? = updateNoticeInterface.getNoticeThumbId(notice)

        if(noticeThumbId == null) {
            binding.thumbnailNotice.setImageDrawable(binding.root.resources.getDrawable(R.drawable.ic_notices_no_image, null))
        } else {
            val width = binding.root.context.resources.getDimensionPixelSize(R.dimen.thumbnail_notice)
            val height = binding.root.context.resources.getDimensionPixelSize(R.dimen.thumbnail_notice)
            updateNoticeInterface.getNoticeThumbBitmap(noticeThumbId, width, height, object : ImageLoader.BitmapListener {
                override fun onBitmap(b: Bitmap) {
                    binding.thumbnailNotice.post {
                        binding.thumbnailNotice.setImageBitmap(b)
                    }
                }

                override fun onFailure() {
                    Log.e(TAG, "requested Bitmap: $noticeThumbId failed to load")
                }
            })
        }
    }

    /**
     * An inner class, so its callbacks update the binding of the holder that created it.
     */
    inner class LibraryObserver(
        private val currentNotice: Notice,
        private val updateNoticeInterface: NoticesAdapter.NoticeFlowInterface,
        private val bitmapFetcher: ImageLoader,
        private val libraryManager: LibraryManager
    ): LibraryManager.LibraryUpdateListener {
        override fun onLibraryUpdateStarted() {
        }

        override fun onLibraryUpdated() {
        }

        /**
         * A failed update unregisters the observer without retrying, so the placeholder stays.
         */
        override fun onLibraryUpdateFailed(e: LibraryManager.LibraryUpdateException) {
            libraryManager.removeLibraryUpdateListener(this)
        }

        /**
         * Each observer acts once: it refreshes the thumbnail, then removes itself from the
         * manager.
         */
        override fun onLibraryUpdateFinished() {
            updateNoticeThumbnail(currentNotice, updateNoticeInterface)
            libraryManager.removeLibraryUpdateListener(this)
        }
    }
}
