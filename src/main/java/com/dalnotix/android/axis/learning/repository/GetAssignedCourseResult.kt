package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.CourseAssignment

/**
 * Represents the sealed result of fetching an assigned course.
 */
sealed class GetAssignedCourseResult {
    data class Success(val courseAssignment: CourseAssignment) : GetAssignedCourseResult()
    /**
     * Failure keeps only a text message, not the underlying exception.
     */
    data class Error(val message: String) : GetAssignedCourseResult()
}
