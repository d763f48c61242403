/*
 * Tells ListAdapter how to diff lists of course steps and section headers: items match by the
 * step's assignedCourseStepId, and only equal objects skip rebinding.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import androidx.recyclerview.widget.DiffUtil

class StepsDiffCallBack : DiffUtil.ItemCallback<CourseDetailStepOrSectionHeader>(){
    override fun areContentsTheSame(
        oldItem: CourseDetailStepOrSectionHeader,
        newItem: CourseDetailStepOrSectionHeader
    ): Boolean = oldItem == newItem

    override fun areItemsTheSame(
        oldItem: CourseDetailStepOrSectionHeader,
        newItem: CourseDetailStepOrSectionHeader
    ): Boolean {
        // Items without a step compare null with null, so any two of them count as the same item.
        return oldItem.step?.assignedCourseStepId == newItem.step?.assignedCourseStepId
    }
}
