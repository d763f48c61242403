/*
 * Pairs a Rustici course id with its title, mapped from JSON by Gson and Parcelable so it can pass
 * between Android components. Both strings are written and read in the same order, id then title.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Scorm(
    @SerializedName("rusticiCourseId") val rusticiCourseId: String,
    @SerializedName("rusticiTitle") val rusticiTitle: String
) : Parcelable {
    /**
     * Both values are read with !!, so a null in the parcel throws NullPointerException.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rusticiCourseId)
        parcel.writeString(rusticiTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Scorm> {
        override fun createFromParcel(parcel: Parcel): Scorm {
            return Scorm(parcel)
        }

        override fun newArray(size: Int): Array<Scorm?> {
            return arrayOfNulls(size)
        }
    }
}
