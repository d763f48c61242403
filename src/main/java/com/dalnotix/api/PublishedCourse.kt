/*
 * Holds a published course decoded from JSON through Gson's @SerializedName keys, and lets it
 * travel between Android components as a Parcelable. writeToParcel emits every field in
 * declaration order, with booleans as 1 or 0 and the steps list as a count followed by each step's
 * own parcel form. The private Parcel constructor reads them back in that same sequence. The two
 * must change together, since a field added, removed or reordered on one side shifts every later
 * read.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PublishedCourse(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("coverImageId") val coverImageId: String? = null,
    @SerializedName("coverColor") val coverColor: String? = null,
    @SerializedName("requiresOrderedCompletion") val requiresOrderedCompletion: Boolean,
    @SerializedName("audienceId") val audienceId: String,
    @SerializedName("courseLevelSignOffRequired") val courseLevelSignOffRequired: Boolean,
    @SerializedName("isDeleted") val isDeleted: Boolean,
    @SerializedName("isRevoked") val isRevoked: Boolean,
    @SerializedName("draft") val draft: Boolean,
    @SerializedName("steps") val steps: List<CourseAssignmentStep>,
    @SerializedName("publishedCourseId") val publishedCourseId: String,
    @SerializedName("authoredCourseId") val authoredCourseId: String,
    @SerializedName("version") val version: Int,
    @SerializedName("organizationId") val organizationId: String,
    @SerializedName("createdAt") val createdAt: Long,
    @SerializedName("updatedAt") val updatedAt: Long,
    @SerializedName("publishedBy") val publishedBy: String
) : Parcelable {
    /**
     * Reading is positional, so each call consumes the next value that writeToParcel wrote.
     * Non-null fields use !!, so a null in one of those slots throws NullPointerException.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        mutableListOf<CourseAssignmentStep>().apply {
            // A stored count of 2 reads two steps through CourseAssignmentStep.CREATOR, and a
            // count of 0 yields an empty list.
            repeat(parcel.readInt()) {
                add(CourseAssignmentStep.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Nullable strings are written as they are, and readString hands a null back.
        parcel.writeString(description)
        parcel.writeString(coverImageId)
        parcel.writeString(coverColor)
        parcel.writeInt(if (requiresOrderedCompletion) 1 else 0)
        parcel.writeString(audienceId)
        parcel.writeInt(if (courseLevelSignOffRequired) 1 else 0)
        parcel.writeInt(if (isDeleted) 1 else 0)
        parcel.writeInt(if (isRevoked) 1 else 0)
        parcel.writeInt(if (draft) 1 else 0)
        // The size prefix tells the reader how many step entries follow.
        parcel.writeInt(steps.size)
        steps.forEach {
            // Flags 0 is passed to each step whatever flags this method received.
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(publishedCourseId)
        parcel.writeString(authoredCourseId)
        parcel.writeInt(version)
        parcel.writeString(organizationId)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
        parcel.writeString(publishedBy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PublishedCourse> {
        override fun createFromParcel(parcel: Parcel): PublishedCourse {
            return PublishedCourse(parcel)
        }

        override fun newArray(size: Int): Array<PublishedCourse?> {
            return arrayOfNulls(size)
        }
    }
}
