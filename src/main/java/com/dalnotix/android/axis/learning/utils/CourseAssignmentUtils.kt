/*
 * Look up course assignments in a nullable list by matching assigneeId against the given id; a
 * null list gives false or null.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.api.CourseAssignment

fun containsCourseWithId(courses: List<CourseAssignment>?,
                         courseAssignmentId: String): Boolean {
    return courses?.any { it -> it.assigneeId == courseAssignmentId } ?: false
}

fun getCourseWithId(courses: List<CourseAssignment>?,
                    courseAssignmentId: String): CourseAssignment? {
    return courses?.find { it -> it.assigneeId == courseAssignmentId }
}
