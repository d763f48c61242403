package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.CourseAssignment
import com.dalnotix.s9object.User

/**
 * Wrapper class for a user who was assigned a course, the details of the
 * assigner and the [CourseAssignment].
 */
data class TeamCourseAssignee(
    val userDetails: User,
    val assignerDetails: User,
    val courseAssignment: CourseAssignment
) : Parcelable, Comparable<TeamCourseAssignee> {

    // Ranks in-progress assignments before not-started ones, and those before completed ones.
    override fun compareTo(other: TeamCourseAssignee): Int = rank().compareTo(other.rank())

    private fun rank(): Int = when {
        // A completed assignment ranks last.
        courseAssignment.assigneeCompletionTimestamp != null -> 2
        // Any step with a completion timestamp makes this assignment count as in progress.
        courseAssignment.steps.any { it.assigneeCompletionTimestamp != null } -> 0
        // This is reached only when this assignment has no completion timestamp and no completed
        // step.
        else -> 1
    }

    /**
     * The CREATOR reads these three in the same order, and a null read throws there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userDetails, flags)
        parcel.writeParcelable(assignerDetails, flags)
        parcel.writeParcelable(courseAssignment, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamCourseAssignee> {
        override fun createFromParcel(parcel: Parcel): TeamCourseAssignee = parcel.run {
            TeamCourseAssignee(
                readParcelable<User>(TeamCourseAssignee::class.java.classLoader)!!,
                readParcelable<User>(TeamCourseAssignee::class.java.classLoader)!!,
                readParcelable<CourseAssignment>(TeamCourseAssignee::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<TeamCourseAssignee?> {
            return arrayOfNulls(size)
        }
    }
}
