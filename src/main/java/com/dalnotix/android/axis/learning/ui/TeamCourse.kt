/*
 * Holds one published course of a team, with its authored course, assignees, version and raw
 * assignments, and passes it between Android components as a Parcelable. The public secondary
 * constructor keeps only the assignments whose publishedCourseId matches the team course data. The
 * private constructor then takes the title, cover colour and version from the first of those and
 * builds one assignee per assignment. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment

data class TeamCourse(
    val teamId: String?,
    val assignedAuthoredCourse: AssignedAuthoredCourse,
    val assignees: List<AuthoredTeamCourseAssignee>,
    val publishedCourseId: String,
    val version: Int?,
    val courseAssignments: List<CourseAssignment>
) : Parcelable, Comparable<TeamCourse>{

    /**
     * Builds the team course of teamCourseData's published course from the team's assignments of
     * the authored course: title, cover colour and version come from the first matching assignment.
     */
    constructor(teamCourseData: TeamCourseData, courseAssignments: List<CourseAssignment>) :
        this(teamCourseData, courseAssignments.filter { it.publishedCourseId == teamCourseData.publishedCourseId }, Unit)

    /**
     * Precondition: assignments must not be empty, or first() throws NoSuchElementException. The
     * Unit parameter only sets this signature apart from the public constructor, which has the
     * same first two parameter types.
     */
    private constructor(teamCourseData: TeamCourseData, assignments: List<CourseAssignment>, @Suppress("UNUSED_PARAMETER") filtered: Unit) : this(
        teamCourseData.teamId,
        AssignedAuthoredCourse(teamCourseData.authoredCourseId, assignments.first().title, assignments.first().coverColor),
        assignments.map { AuthoredTeamCourseAssignee(it.assigneeId, it.createdAt, it.assigneeCompletionTimestamp) },
        teamCourseData.publishedCourseId,
        assignments.first().version,
        assignments
    )

    /**
     * Uses String ordering, so "c10" sorts before "c9".
     */
    override fun compareTo(other: TeamCourse): Int =
        publishedCourseId.compareTo(other.publishedCourseId)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(teamId)
            // Written inline without a class header, so createFromParcel must read it straight
            // through AssignedAuthoredCourse.CREATOR at the same position.
            assignedAuthoredCourse.writeToParcel(parcel, 0)
            // The count comes first so the reader knows how many elements to loop over. An empty
            // list writes 0 and reads back empty.
            writeInt(assignees.size)
            assignees.forEach { writeParcelable(it, flags) }
            writeString(publishedCourseId)
            // The nullable Int is stored as a presence flag followed by the value. Version 3
            // writes 1 then 3, and null writes only 0.
            if (version != null) {
                writeInt(1)
                writeInt(version)
            }else{
                writeInt(0)
            }
            writeInt(courseAssignments.size)
            courseAssignments.forEach { writeParcelable(it, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamCourse> {
        override fun createFromParcel(parcel: Parcel): TeamCourse = parcel.run {
            val teamId = readString()
            val assignedAuthoredCourse = AssignedAuthoredCourse.CREATOR.createFromParcel(this)
            val assigneesCount = readInt()
            val assignees = arrayListOf<AuthoredTeamCourseAssignee>().apply {
                for (i in 0 until assigneesCount) {
                    // Throws if a null element is read back.
                    add(readParcelable(TeamCourse::class.java.classLoader)!!)
                }
            }
            val publishedCourseId = readString()!!
            // Mirrors the presence flag written in writeToParcel and reads the value only when the
            // flag is non-zero.
            val version = if (readInt() != 0) readInt() else null
            val courseAssignmentCount = readInt()
            val courseAssignments = arrayListOf<CourseAssignment>().apply {
                for (i in 0 until courseAssignmentCount) {
                    add(readParcelable(TeamCourse::class.java.classLoader)!!)}
            }
            TeamCourse(
                teamId,
                assignedAuthoredCourse,
                assignees,
                publishedCourseId,
                version,
                courseAssignments
            )
        }

        override fun newArray(size: Int): Array<TeamCourse?> {
            return arrayOfNulls(size)
        }
    }
}
