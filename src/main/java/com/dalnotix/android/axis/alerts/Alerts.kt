/*
 * Helpers for comparing calendar days and for wrapping a Notice as a NoticeUpdateItem.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.api.Notice
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Matches year, month and day of year, so the time of day is ignored.
 */
internal fun LocalDate.isSameDay(otherTime: LocalDateTime):Boolean{
    return otherTime.dayOfYear == this.dayOfYear && otherTime.month == this.month && otherTime.year == this.year
}

/**
 * convert notice to a notice update
 */
internal fun Notice.toNoticeUpdateItem():NoticeUpdateItem = NoticeUpdateItem(this)
