/*
 * Declares the identity, timestamp and read-indicator members that an alert list item supplies,
 * plus a default that turns the timestamp into display text.
 */
package com.dalnotix.android.axis.alerts

import android.text.format.DateUtils
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

interface UpdateItem {

    fun getItemId(): String

    fun readStateVisibility(): Int

    fun getTimeStamp(): Long

    // Returns human-friendly date or time stamp for today / yesterday
    fun getRelativeTime(): String {
        val timeStamp = getTimeStamp()

        val now = System.currentTimeMillis()
        // Both instants use the device's zone, so "today" and "yesterday" follow local calendar
        // days rather than 24-hour spans.
        val date =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
        val nowLocalDate =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault())
                .toLocalDate()
        val yesterday = nowLocalDate.minusDays(1)

        // Only today or yesterday gets a day-granularity relative span; older and future dates get
        // a long localized date.
        return when (nowLocalDate.isSameDay(date) || yesterday.isSameDay(date)) {
            true -> DateUtils.getRelativeTimeSpanString(timeStamp, now, DateUtils.DAY_IN_MILLIS)
                .toString()
            false -> date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))
        }
    }
}
