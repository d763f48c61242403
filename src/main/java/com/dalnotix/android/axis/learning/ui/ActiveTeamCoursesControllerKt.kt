@file:JvmName("ActiveTeamCoursesControllerKt")

package com.dalnotix.android.axis.learning.ui

import com.dalnotix.api.AuthoredTeamCourseAssignee

/**
 * Return the number of completions for the course.
 * @param assignees List<AuthoredTeamCourseAssignee>
 * @return amount of completions for the course.
 */
fun completedCount(assignees: List<AuthoredTeamCourseAssignee>): Int {
    // Counts assignees with a completion timestamp. For example, 5 assignees with 3 timestamps
    // give 3, and an empty list gives 0.
    return assignees.sumBy { if (it.assigneeCompletionTimestamp != null) 1 else 0 }
}

/**
 * Return the number of members in the course.
 * @param assignees List<AuthoredTeamCourseAssignee>
 * @return amount of members for the course.
 */
fun memberCount(assignees: List<AuthoredTeamCourseAssignee>) =
        assignees.size
