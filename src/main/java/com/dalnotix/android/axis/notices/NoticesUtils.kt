package com.dalnotix.android.axis.notices

import com.dalnotix.api.Notice

import app.content.download.DownloadStatus2

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class NoticesUtils {

    /**
     * The instant is taken in the device's default zone, the time of day is dropped, and the date
     * is formatted in the long style of the default locale.
     */
    fun convertToFormattedDate(timeStamp: Long): String {
        val localDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault()).toLocalDate()
        return localDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.getDefault()))
    }

    fun downloadIsForExpectedChapterId(
        info: DownloadStatus2,
        chapterId: String?
    ): Boolean {
        // A null chapterId never matches, even a download whose chapterId is also null.
        return chapterId != null &&
                info.chapterId == chapterId
    }

    /**
     * Order is unread urgent, then unread normal, then read, with input order kept within each
     * group. The buckets are filled in place, so lists passed in can be reused for updateList.
     */
    fun sortList(
        noticesList: List<Notice>,
        urgentList: ArrayList<Notice> = ArrayList(),
        normalList: ArrayList<Notice> = ArrayList(),
        readList: ArrayList<Notice> = ArrayList()
    ): List<Notice> {
        val list = arrayListOf<Notice>()

        for (item in noticesList) {
            when {
                item.lastReadAt != null -> readList.add(item)
                (item.lastReadAt == null && item.priority == "urgent") -> urgentList.add(item)
                else -> normalList.add(item)
            }
        }

        list.addAll(urgentList)
        list.addAll(normalList)
        list.addAll(readList)

        return list
    }

    fun updateList(
        urgentList: ArrayList<Notice>,
        normalList: ArrayList<Notice>,
        readList: ArrayList<Notice>,
        oldItem: Notice
    ): List<Notice> {
        val sortedList = arrayListOf<Notice>()

        if (oldItem.priority == "urgent") {
            urgentList.remove(oldItem)
        } else {
            normalList.remove(oldItem)
        }

        // Marks the caller's notice object read with the current time.
        oldItem.lastReadAt = Date().time

        if (readList.isEmpty()) {
            // For the first item read
            readList.add(oldItem)
        } else {
            // For when the readList has items
            run loop@ {
                // Keeps readList newest first. The notice is inserted before the first item with
                // an older createdAt, or appended if none is older. For example, createdAt 5,3,1
                // plus 2 gives 5,3,2,1. Returning right after each add stops the iteration over
                // the changed list.
                readList.forEach { item ->
                    if (item.createdAt < oldItem.createdAt) {
                        val index = readList.indexOf(item)
                        readList.add(index, oldItem)
                        return@loop
                    } else {
                        val index = readList.indexOf(item)
                        if (index == readList.lastIndex) {
                            readList.add(oldItem)
                            return@loop
                        }
                    }
                }
            }
        }

        sortedList.addAll(urgentList)
        sortedList.addAll(normalList)
        sortedList.addAll(readList)

        return sortedList
    }

}
