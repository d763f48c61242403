/*
 * Holds one assigned course with its ordered steps and its completion and sign-off state, as a
 * data class whose fields map to JSON keys through Gson and which can be passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed sequence, and
 * CREATOR.createFromParcel reads them back in exactly that sequence, so the two methods must
 * always change together. Nullable Int and Long fields travel as a 0/1 presence flag followed by
 * the value only when present. Nullable strings rely on Parcel's own null handling. Steps are
 * written as a count followed by each step's own parcel record.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CourseAssignment(
    @SerializedName("publishedCourseId")
    val publishedCourseId: String,
    @SerializedName("version")
    val version: Int? = null,
    @SerializedName("assigneeId")
    val assigneeId: String,
    @SerializedName("supervisorIds")
    val supervisorIds: List<String>,
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @SerializedName("assignedBy")
    val assignedBy: String,
    @SerializedName("organizationId")
    val organizationId: String,
    @SerializedName("createdAt")
    val createdAt: Long,
    @SerializedName("updatedAt")
    val updatedAt: Long,

    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("coverImageId")
    val coverImageId: String? = null,
    @SerializedName("authoredCourseId")
    val authoredCourseId: String,
    @SerializedName("steps")
    val steps: List<CourseAssignmentStep>,
    @SerializedName("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long? = null,
    @SerializedName("trainerSignOffTimestamp")
    val trainerSignOffTimestamp: Long? = null,
    @SerializedName("signOffTrainerName")
    val signOffTrainerName: String? = null,
    @SerializedName("signOffTrainerUsername")
    val signOffTrainerUsername: String? = null,
    @SerializedName("requiresOrderedCompletion")
    val requiresOrderedCompletion: Boolean,
    @SerializedName("courseLevelSignOffRequired")
    val courseLevelSignOffRequired: Boolean,
    @SerializedName("coverColor")
    val coverColor: String,
) : Parcelable {
    // The sequence of writes here defines the parcel layout; for example version = 3 writes the
    // ints 1 then 3, while a null version writes only 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(publishedCourseId)

        // A primitive int slot cannot hold null, so a flag is written first to tell the reader
        // whether a value follows.
        if (version != null) {
            parcel.writeInt(1)
            parcel.writeInt(version)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(assigneeId)
        // Paired with createStringArrayList on the read side.
        parcel.writeStringList(supervisorIds)
        parcel.writeString(assignedCourseId)
        parcel.writeString(assignedBy)
        parcel.writeString(organizationId)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
        parcel.writeString(title)
        // These two may be null; writeString accepts null and readString returns it unchanged.
        parcel.writeString(description)
        parcel.writeString(coverImageId)
        parcel.writeString(authoredCourseId)

        // The count goes first so the reader knows how many step records follow; an empty list
        // writes 0 and nothing else, while two steps write 2 followed by two step records.
        parcel.writeInt(steps.size)
        steps.forEach {
            // Each step appends its own fields in place, so the step layout sits inside this one.
            it.writeToParcel(parcel, 0)
        }

        // Same flag-then-value scheme as version, but the value is a Long.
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

        parcel.writeString(signOffTrainerName)
        parcel.writeString(signOffTrainerUsername)
        // Booleans are stored as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (requiresOrderedCompletion) 1 else 0)
        parcel.writeInt(if (courseLevelSignOffRequired) 1 else 0)
        parcel.writeString(coverColor)
    }

    // Returns 0 to report that no special contents such as file descriptors are in the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR makes it appear as the static CREATOR field that the Parcelable
    // contract looks up.
    companion object CREATOR : Parcelable.Creator<CourseAssignment> {
        /**
         * Reads mirror writeToParcel one for one; a single misplaced read shifts every later field
         * and yields wrong values or a failed read.
         */
        override fun createFromParcel(parcel: Parcel): CourseAssignment {
            val publishedCourseId          = parcel.readString()
            val versionHasValue            = parcel.readInt() // boolean encoded as aint
            val version = if(versionHasValue != 0) {
                parcel.readInt()
            } else {
                null
            }
            // The !! turns a null where a required string was expected into a NullPointerException
            // instead of a half-built object.
            val assigneeId                 = parcel.readString()!!
            val supervisorIds              = parcel.createStringArrayList()!!
            val assignedCourseId           = parcel.readString()!!
            val assignedBy                 = parcel.readString()!!
            val organizationId             = parcel.readString()!!
            val createdAt                  = parcel.readLong()
            val updatedAt                  = parcel.readLong()

            val title                      = parcel.readString()!!
            val description                          = parcel.readString()
            val coverImageId                          = parcel.readString()
            val authoredCourseId                     = parcel.readString()!!

            val stepCount = parcel.readInt()
            // Each createFromParcel call consumes one step record and advances the parcel
            // position, so the records must be read in sequence; a stepCount of 0 gives an empty
            // list.
            val steps = (0 until stepCount).map {
                CourseAssignmentStep.CREATOR.createFromParcel(parcel)
            }

            val assigneeCompletionTimestampHasValue          = parcel.readInt() // boolean encoded as aint
            // A flag of zero means no Long was written, so nothing is read; version uses the same
            // rule with the test written as != 0.
            val assigneeCompletionTimestamp = if(assigneeCompletionTimestampHasValue == 0) {
                null
            } else {
                parcel.readLong()
            }

            val trainerSignOffTimestampHasValue             = parcel.readInt() // boolean encoded as aint
            val trainerSignOffTimestamp = if(trainerSignOffTimestampHasValue == 0) {
                null
            } else {
                parcel.readLong()
            }

            val signOffTrainerName                   = parcel.readString()
            val signOffTrainerUsername              = parcel.readString()
            // Any nonzero int decodes as true, matching the 1/0 written above.
            val requiresOrderedCompletion  = parcel.readInt() != 0
            val courseLevelSignOffRequired = parcel.readInt() != 0
            val coverColor                 = parcel.readString()!!

            // publishedCourseId is read as nullable and checked with !! only here, so a missing
            // value fails at construction.
            return CourseAssignment(
                publishedCourseId          = publishedCourseId!!,
                version                    = version,
                assigneeId                 = assigneeId,
                supervisorIds              = supervisorIds,
                assignedCourseId           = assignedCourseId,
                assignedBy                 = assignedBy,
                organizationId             = organizationId,
                createdAt                  = createdAt,
                updatedAt                  = updatedAt,

                title                      = title,
                description                = description,
                coverImageId               = coverImageId,
                authoredCourseId           = authoredCourseId,
                steps                      = steps,
                assigneeCompletionTimestamp      = assigneeCompletionTimestamp,
                trainerSignOffTimestamp          = trainerSignOffTimestamp,
                signOffTrainerName         = signOffTrainerName,
                signOffTrainerUsername    = signOffTrainerUsername,
                requiresOrderedCompletion  = requiresOrderedCompletion,
                courseLevelSignOffRequired = courseLevelSignOffRequired,
                coverColor                 = coverColor,
            )
        }

        /**
         * Supplies typed arrays of nulls for Parcel code that reads arrays of this type.
         */
        override fun newArray(size: Int): Array<CourseAssignment?> {
            return arrayOfNulls(size)
        }
    }
}
