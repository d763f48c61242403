/*
 * Holds a Gson-parsed assignee record and makes it Parcelable with a hand-written writeToParcel
 * and a nested Creator. writeToParcel writes assigneeId, then createdAt, then an int flag followed
 * by the optional timestamp, and createFromParcel must read them back in exactly that order. The
 * companion's CREATOR field is how the framework rebuilds instances.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AuthoredTeamCourseAssignee (
        @SerializedName("assigneeId")
        val assigneeId: String,
        @SerializedName("createdAt")
        val createdAt: Long,
        @SerializedName("assigneeCompletionTimestamp")
        val assigneeCompletionTimestamp: Long?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(assigneeId)
        dest.writeLong(createdAt)

        // assigneeCompletionTimestamp is nullable, so a presence flag is written before it.
        if (assigneeCompletionTimestamp != null) {
            dest.writeInt(1) // 1 indicates that assigneeCompletionTimestamp is not null
            dest.writeLong(assigneeCompletionTimestamp)
        } else {
            dest.writeInt(0) // 0 indicates that assigneeCompletionTimestamp is null
        }
    }

    class Creator : Parcelable.Creator<AuthoredTeamCourseAssignee> {

        override fun createFromParcel(parcel: Parcel): AuthoredTeamCourseAssignee {
            val assigneeId = parcel.readString()!!
            val createdAt = parcel.readLong()
            // A non-zero flag means a long follows; after a 0 flag no long was written, so reading
            // one would consume the next value in the parcel.
            val assigneeCompletionTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null

            // Use the parsed values for creating the Assignee object
            return AuthoredTeamCourseAssignee(assigneeId, createdAt, assigneeCompletionTimestamp)
        }

        override fun newArray(size: Int): Array<AuthoredTeamCourseAssignee?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<AuthoredTeamCourseAssignee> = Creator()

    }

}
