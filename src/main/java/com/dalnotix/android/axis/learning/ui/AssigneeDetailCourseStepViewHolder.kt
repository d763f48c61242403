package com.dalnotix.android.axis.learning.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.library.util.ScreenUtils
import app.ui.binding.CourseStepItemBinding
import com.dalnotix.android.R
import com.dalnotix.api.CourseAssignmentStep
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * A [ViewHolder] in association with [AssigneeDetailCourseStepAdapter] that binds
 * data to each item of the [RecyclerView] in the Assignment Details screen
 */
class AssigneeDetailCourseStepViewHolder(
        var binding: CourseStepItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bindCourseAssignmentStep(
            item: CourseAssignmentStep,
            isLastItem: Boolean) {

        // Binding data to step information that is always visible
        binding.apply {

            // The check icon shows only for steps that have a completion timestamp.
            completedCheckIcon.visibility = if (item.assigneeCompletionTimestamp != null) {
                View.VISIBLE
            } else {
                View.GONE
            }

            stepTitle.text = item.title

            if (item.assigneeCompletionTimestamp != null) {
                completionStatus.text = root.context.resources.getString(R.string
                        .assignee_detail_step_progress_completed_text)
                stepCompletionDate.visibility = View.VISIBLE
                stepCompletionDate.text = item.assigneeCompletionTimestamp!!.run {
                    // The timestamp is epoch milliseconds, shown in the device's time zone with a
                    // medium date and a short time in the device locale.
                    val localDate = this.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it),
                            ZoneId.systemDefault()) }
                        val formatter = DateTimeFormatter.ofLocalizedDateTime(
                                FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(Locale.getDefault())
                    return@run localDate.format(formatter)
                    }
            } else {
                completionStatus.text = root.context.resources.getString(R.string
                        .assignee_detail_step_progress_not_completed_text)
                // A step with no completion timestamp has no date to show, so the date view is
                // hidden.
                stepCompletionDate.visibility = View.GONE
                }

            }

            // Binding data to step information that is dependant on whether or not [item]
            // is a training item
            if (item.trainerSignOffRequired!!) {
                // The warning appears only when a step that needs trainer sign-off is completed
                // but has no trainer initials.
                if (item.trainerInitials.isNullOrEmpty() && item.assigneeCompletionTimestamp != null) {
                    binding.missingTrainingInitialsWarningText.visibility = View.VISIBLE
                } else {
                    binding.missingTrainingInitialsWarningText.visibility = View.GONE
                }
            } else {
                binding.missingTrainingInitialsWarningText.visibility = View.GONE
            }

        // On a large screen, the last item does not display its divider line
        if (ScreenUtils.isLargeScreen(binding.root.context) && isLastItem) {
            // Only the last row on large screens hides its divider. Every other row shows the
            // divider.
            binding.dividerItem?.visibility = View.GONE
        } else {
            binding.dividerItem?.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Create a new [AssigneeDetailCourseStepViewHolder]. This will inflate
         * a [ course_step_item] that is intended to display a step of a course.
         */
        fun from(parent: ViewGroup): AssigneeDetailCourseStepViewHolder {
            // attachToParent is false because RecyclerView attaches the item view itself.
            val binding = CourseStepItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
            return AssigneeDetailCourseStepViewHolder(binding)
        }
    }
}
