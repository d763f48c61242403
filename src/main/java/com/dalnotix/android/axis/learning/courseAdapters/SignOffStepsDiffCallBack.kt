/*
 * Tells ListAdapter how to diff SortedStep lists: rows with the same stepNumber are the same item,
 * and only full equality skips rebinding.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import com.dalnotix.api.SortedStep
import androidx.recyclerview.widget.DiffUtil

class SignOffStepsDiffCallBack : DiffUtil.ItemCallback<SortedStep>() {
    override fun areContentsTheSame(oldItem: SortedStep, newItem: SortedStep): Boolean =
        oldItem == newItem

    override fun areItemsTheSame(oldItem: SortedStep, newItem: SortedStep): Boolean =
        oldItem.stepNumber == newItem.stepNumber
}
