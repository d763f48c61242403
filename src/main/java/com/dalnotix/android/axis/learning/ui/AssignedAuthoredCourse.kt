package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * Class used to communicate important information on the assigned course the learner
 * needs to continue the authored course the've been assigned to
 */
data class AssignedAuthoredCourse(
        val authoredCourseId: String,
        val title: String,
        val coverColor: String
): Parcelable {
    companion object CREATOR: Parcelable.Creator<AssignedAuthoredCourse> {
        override fun createFromParcel(parcel: Parcel): AssignedAuthoredCourse {
            return AssignedAuthoredCourse(parcel)
        }

        override fun newArray(size: Int): Array<AssignedAuthoredCourse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them. A null string in the
     * parcel throws here.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )


    /**
     * The write order must match the read order in the private constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authoredCourseId)
        parcel.writeString(title)
        parcel.writeString(coverColor)
    }

    override fun describeContents(): Int = 0
}
