/*
 * Renders one SortedStep as a sign-off row through a view binding. from inflates the row layout,
 * and bind sets the check mark, then shows either the trainer initials views or a numbered step
 * title.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CourseSignoffStepsListBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.api.SortedStep
import java.util.Locale

class SignOffStepsViewHolder(
    var binding: CourseSignoffStepsListBinding
) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(
        item: SortedStep
    ) {
        // INVISIBLE rather than GONE keeps the check mark's space, whether or not initials are
        // missing.
        if (item.missingInitials) binding.checkMark.visibility = View.VISIBLE
        else binding.checkMark.visibility = View.INVISIBLE
        // Only the exact title "trainer initials" selects the initials views. Both branches set
        // every visibility because a recycled holder keeps the previous row's settings.
        if (item.stepTitle == "trainer initials") {
            binding.stepName.visibility = View.GONE
            binding.stepInitial.visibility = View.VISIBLE
            binding.trainerInitialImage.visibility = View.VISIBLE
        } else {
            binding.stepName.visibility = View.VISIBLE
            binding.stepInitial.visibility = View.GONE
            binding.trainerInitialImage.visibility = View.GONE
            // For step 3 this is the step_number string formatted with "3" and upper-cased in the
            // default locale, then a space and the title. The result is parsed as HTML.
            val stepText =
                "${
                    binding.root.resources.getString(
                        R.string.step_number, item.stepNumber.toString()
                    ).uppercase(
                        Locale.getDefault()
                    )
                } ${item.stepTitle}"
            @Suppress("DEPRECATION")
            binding.stepName.text = FormatHtmlString.fromHtml(stepText)
        }
    }

    companion object {
        fun from(parent: ViewGroup): SignOffStepsViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = CourseSignoffStepsListBinding.inflate(layoutInflater, parent, false)

            return SignOffStepsViewHolder(binding)
        }
    }
}
