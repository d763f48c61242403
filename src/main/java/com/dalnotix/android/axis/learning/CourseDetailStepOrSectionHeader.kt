package com.dalnotix.android.axis.learning

import com.dalnotix.api.CourseAssignmentStep

/**
 * One type holds both section headers and steps, told apart by isHeader.
 */
data class CourseDetailStepOrSectionHeader(
		val isCompleted: Boolean,
		val isHeader: Boolean,
		val step: CourseAssignmentStep?	// this is only populated if this instance represents a step
)
