package com.dalnotix.android.axis.learning.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.api.CourseAssignmentStep

/**
 * Adapter used to bind the data of steps of a course to the [RecyclerView]
 * found in the Assignment Details screen
 */
class AssigneeDetailCourseStepAdapter(
        val courseSteps: List<CourseAssignmentStep>
) : RecyclerView.Adapter<AssigneeDetailCourseStepViewHolder>() {

    override fun getItemCount(): Int {
        return courseSteps.size
    }

    override fun onBindViewHolder(holder: AssigneeDetailCourseStepViewHolder, position: Int) {
        // Marks the final step so the view holder can hide that row's divider on large screens.
        holder.bindCourseAssignmentStep(courseSteps[position], position == courseSteps.size - 1)
    }

    /**
     * Every row uses the same view type, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssigneeDetailCourseStepViewHolder {
        return AssigneeDetailCourseStepViewHolder.from(parent)
    }
}
