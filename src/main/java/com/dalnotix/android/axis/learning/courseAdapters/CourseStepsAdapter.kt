package com.dalnotix.android.axis.learning.courseAdapters

import android.view.ViewGroup
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import androidx.recyclerview.widget.ListAdapter

class CourseStepsAdapter(private val stepsGated: Boolean) :
    ListAdapter<CourseDetailStepOrSectionHeader, StepsViewHolder>(StepsDiffCallBack()) {

    override fun onBindViewHolder(holder: StepsViewHolder, position: Int) {
        val item = getItem(position)

        // With gating off, every row gets false.
        val isThisStepReady = if (stepsGated) {
            if (position == 0) {
                //The first item is ready only if it is a step
                item.step != null
            } else {
                //If the step is already completed it should be ready irrespective of position.
                if (item.isCompleted) {
                    true
                } else {
                    //An incomplete step is ready if it directly follows an incomplete section header
                    getItem(position - 1).step == null && !getItem(position - 1).isCompleted
                }
            }
        } else {
            false
        }
        holder.bind(item, stepsGated, isThisStepReady)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsViewHolder {
        return StepsViewHolder.from(parent)
    }
}
