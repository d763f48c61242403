/*
 * Holds one step of an assigned course, read from JSON through Gson keys and passed between
 * Android components as a Parcelable. writeToParcel flattens the fields in constructor order, and
 * CREATOR.createFromParcel reads them back in exactly that order, so the two must always change
 * together. Nullable strings go straight through writeString, while nullable objects, Booleans and
 * Longs are each preceded by an int presence flag. The nested InkDoc and Scorm values are written
 * and read by their own parcel code.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * The inkDoc property binds to the lowercase JSON key inkdoc, not to its property name.
 */
data class CourseAssignmentStep (
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("externalUrl")
    val externalUrl: String? = null,
    @SerializedName("inkdoc")
    val inkDoc: InkDoc? = null,
    @SerializedName("scorm")
    val scorm: Scorm? = null,
    @SerializedName("estimatedTimeInMinutes")
    val estimatedTimeInMinutes: Long,
    @SerializedName("trainerSignOffRequired")
    val trainerSignOffRequired: Boolean? = null,
    @SerializedName("assignedCourseStepId")
    val assignedCourseStepId: String,
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long? = null,
    @SerializedName("trainerSignOffTimestamp")
    val trainerSignOffTimestamp: Long? = null,
    @SerializedName("trainerInitials")
    val trainerInitials: String? = null,
    @SerializedName("createdAt")
    val createdAt: Long,
    @SerializedName("updatedAt")
    val updatedAt: Long,
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(externalUrl)
        // Writes flag 1 followed by the InkDoc's own fields, or only flag 0; the reader checks
        // this flag before calling the InkDoc creator.
        if (inkDoc != null) {
            parcel.writeInt(1)
            inkDoc.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (scorm != null) {
            parcel.writeInt(1)
            scorm.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeLong(estimatedTimeInMinutes)

        // A non-null Boolean takes two ints: false writes 1 then 0, true writes 1 then 1, and null
        // writes a single 0.
        if (trainerSignOffRequired != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (trainerSignOffRequired) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(assignedCourseStepId)
        parcel.writeString(assignedCourseId)
        parcel.writeString(type)

        // Each timestamp uses the same flag-then-long layout, which keeps null distinct from 0L.
        if (assigneeCompletionTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(assigneeCompletionTimestamp)
        } else {
            parcel.writeInt(0)
        }

        if (trainerSignOffTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(trainerSignOffTimestamp)
        } else {
            parcel.writeInt(0)
        }
        // No flag is needed here because writeString records a null and readString returns it.
        parcel.writeString(trainerInitials)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
    }

    /**
     * 0 declares that no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseAssignmentStep> {
        /**
         * Arguments follow constructor position and mirror the write sequence. The !! reads
         * require title, assignedCourseStepId, assignedCourseId and type to be non-null, and throw
         * if a null was written.
         */
        override fun createFromParcel(parcel: Parcel): CourseAssignmentStep {
            return CourseAssignmentStep(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcelableCreator<InkDoc>().createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Scorm.CREATOR.createFromParcel(parcel) else null,
                parcel.readLong(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong()
            )
        }
        /**
         * Allocates arrays of this type for the platform; every slot starts as null.
         */
        override fun newArray(size: Int): Array<CourseAssignmentStep?> {
            return arrayOfNulls(size)
        }
    }
}
