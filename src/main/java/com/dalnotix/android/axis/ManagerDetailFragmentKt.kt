/*
 * Derives a course assignment's step progress and three-way completion status, and maps each
 * status to the fixed label sent to analytics.
 */
@file:JvmName("ManagerDetailFragmentKt")

package com.dalnotix.android.axis

import com.dalnotix.android.axis.learning.ui.CourseCompletionStatus
import com.dalnotix.api.CourseAssignment

const val ANALYTICS_SELECT_TRAINEE_COURSE_IN_PROGRESS = "In Progress"

const val ANALYTICS_SELECT_TRAINEE_COURSE_NOT_STARTED = "Not Started"

const val ANALYTICS_SELECT_TRAINEE_COURSE_COMPLETED = "Completed"

/**
 * Counts the steps that have a non-null assignee completion timestamp. For example, 5 steps with 2
 * timestamps gives 2, and an assignment with no steps gives 0.
 */
fun CourseAssignment.courseProgressValue(): Int {
    var count = 0
    for (step in this.steps) {
        step.assigneeCompletionTimestamp?.let { count++ }
    }
    return count
}

val CourseAssignment.completionStatus: CourseCompletionStatus
    get() {
        // The course-level timestamp takes priority: an assignment with that timestamp is Complete
        // even if no step has one. Otherwise, one or more completed steps make it InProgress.
        return if (this.assigneeCompletionTimestamp != null) CourseCompletionStatus.Complete()
        else if (this.courseProgressValue() > 0) CourseCompletionStatus.InProgress()
        else CourseCompletionStatus.NotStarted()
    }

/**
 * Transforms [completionStatus] into the general string values expected for analytics
 */
val CourseAssignment.courseCompletionStatusForAnalytics: String
    get() = this.completionStatus.run {
        // Lists all three statuses and no else branch.
        when (this) {
            is CourseCompletionStatus.Complete -> ANALYTICS_SELECT_TRAINEE_COURSE_COMPLETED
            is CourseCompletionStatus.InProgress -> ANALYTICS_SELECT_TRAINEE_COURSE_IN_PROGRESS
            is CourseCompletionStatus.NotStarted -> ANALYTICS_SELECT_TRAINEE_COURSE_NOT_STARTED
        }
    }
