/*
 * Carries a team's course identifiers, state and title as a Parcelable. writeToParcel writes the
 * five strings in constructor order, and createFromParcel reads them back in that same order, so
 * reordering one side breaks the other. Each field is non-null, and a null read back throws
 * through the !! operator.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable

data class TeamCourseData(
    val teamId: String,
    val authoredCourseId: String,
    val publishedCourseId: String,
    val state: String,
    val courseTitle: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run{
            writeString(teamId)
            writeString(authoredCourseId)
            writeString(publishedCourseId)
            writeString(state)
            writeString(courseTitle)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TeamCourseData> {
        override fun createFromParcel(parcel: Parcel): TeamCourseData  = parcel.run {
            TeamCourseData(
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!)
        }

        override fun newArray(size: Int): Array<TeamCourseData?> {
            return arrayOfNulls(size)
        }
    }
}
