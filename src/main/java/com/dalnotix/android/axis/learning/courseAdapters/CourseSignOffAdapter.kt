/*
 * Shows sign-off steps in a RecyclerView. ListAdapter diffs each submitted list with
 * SignOffStepsDiffCallBack, from creates every row holder, and each row is bound to the SortedStep
 * at its position.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import android.view.ViewGroup
import com.dalnotix.api.SortedStep
import androidx.recyclerview.widget.ListAdapter

class CourseSignOffAdapter :
    ListAdapter<SortedStep, SignOffStepsViewHolder>(SignOffStepsDiffCallBack()) {

    override fun onBindViewHolder(holder: SignOffStepsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignOffStepsViewHolder {
        return SignOffStepsViewHolder.from(parent)
    }
}
