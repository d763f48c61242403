/*
 * Carries one feedback submission, with an optional selected range, across Android Parcels. A
 * Parcel is read back positionally, so writeToParcel and Creator.createFromParcel must handle the
 * fields in the same order. Each nullable Double is preceded by an int flag saying whether a value
 * follows.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

data class FeedbackData(
    val bundleHistoryId: String,
    val projectRevision: String,
    val exhibitId: String,
    val message: String,
    val userId: String,
    val selection: String?,
    val startElementId: String?,
    val startIndex: Double?,
    val endElementId: String?,
    val endIndex: Double?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Strings are written as is, nullable ones included. The five non-null fields come first,
     * matching the reader's order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bundleHistoryId)
        parcel.writeString(projectRevision)
        parcel.writeString(exhibitId)
        parcel.writeString(message)
        parcel.writeString(userId)
        parcel.writeString(selection)
        parcel.writeString(startElementId)
        // For startIndex = 3.5 this writes 1 then 3.5. For null only 0 is written, so the reader
        // must not read a double after a 0.
        if (startIndex != null) {
            parcel.writeInt(1)
            parcel.writeDouble(startIndex)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(endElementId)
        if (endIndex != null) {
            parcel.writeInt(1)
            parcel.writeDouble(endIndex)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<FeedbackData> {
        override fun createFromParcel(`in`: Parcel): FeedbackData {
            return FeedbackData(
                bundleHistoryId = `in`.readString()!!,
                projectRevision = `in`.readString()!!,
                exhibitId = `in`.readString()!!,
                message = `in`.readString()!!,
                userId = `in`.readString()!!,
                selection = `in`.readString(),
                startElementId = `in`.readString(),
                startIndex = if (`in`.readInt() != 0) `in`.readDouble() else null,
                endElementId = `in`.readString(),
                endIndex = if (`in`.readInt() != 0) `in`.readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<FeedbackData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackData> = Creator()
    }
}
