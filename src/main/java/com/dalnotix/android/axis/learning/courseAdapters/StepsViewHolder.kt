/*
 * Renders one row of a course detail list in a RecyclerView, either a section header or a course
 * step. bind picks the row kind, and for a step it sets the title, the completion and time layout,
 * the gated colours, an expandable description, a trainer sign-off badge and a click listener.
 * Rows are recycled, so several steps reset values such as maxLines, the show-more label,
 * visibilities and the badge background before applying new ones. The click listener is replaced
 * on every bind, so it always captures the current item. On click it logs analytics through the
 * hosting CourseDetailActivity and navigates to a destination chosen by the step type.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.library.util.ScreenUtils
import app.ui.binding.CourseDetailsStepsListBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.analytics.CourseDetailsEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.fragments.CourseDetailFragmentDirections
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.api.CourseAssignmentStep

class StepsViewHolder(var binding: CourseDetailsStepsListBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * The type strings are matched against item.type, in handleItemClick to pick a destination and
     * in displayTrainerSignOffRequired, which shows the badge only for activity steps.
     */
    companion object {
        const val TYPE_ACTIVITY = "activity"
        const val TYPE_INK_DOC = "inkdoc"
        const val TYPE_EXTERNAL_URL = "externalUrl"
        const val TYPE_SCORM = "scorm"
        const val DESCRIPTION_MAX_LINES = 2
        /**
         * Analytics labels that handleItemClick sends with the step title, chosen by whether the
         * completion timestamp is set.
         */
        const val COMPLETED = "Completed"
        const val NOT_COMPLETED = "Not Completed"

        /**
         * Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
         */
        fun from(parent: ViewGroup): StepsViewHolder {
            val binding: CourseDetailsStepsListBinding =
                CourseDetailsStepsListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

            return StepsViewHolder(binding)
        }
    }

    /**
     * Captured once at construction, before any bind can replace it through setBackgroundColor.
     * This lets a tablet row restore the layout's original drawable after holding a coloured one.
     */
    private val defaultStepInitialBackground = binding.stepInitial.background

    /**
     * Header and step views are toggled together, so exactly one of them is visible per row.
     */
    private fun displayHeader() {
        binding.headerLayout.root.visibility = View.VISIBLE
        binding.step.visibility = View.GONE
    }

    private fun displayStep() {
        binding.headerLayout.root.visibility = View.GONE
        binding.step.visibility = View.VISIBLE
    }

    /**
     * The time pair counts as present when either component is non-zero; a step of 0 estimated
     * minutes takes the no-time branch.
     */
    private fun displayStepCompletionStatus(
        item: CourseAssignmentStep,
        isTablet: Boolean
    ) {
        val timeInMinutes = CourseDetailsUtils().convertMinutesToHours(item.estimatedTimeInMinutes.toInt())
        // The layout is made visible first because an earlier bind of this recycled row may have
        // hidden it.
        binding.notCompletedLayout.root.visibility = View.VISIBLE
        if (isCompleted(item)) {
            binding.imageView.visibility = View.VISIBLE
            if (timeInMinutes.first > 0 || timeInMinutes.second > 0) {
                binding.notCompletedLayout.timeOrNotCompleted.setCustomView(timeInMinutes)
                binding.notCompletedLayout.stepTime.visibility = View.GONE
            } else {
                // INVISIBLE keeps the layout's space on tablets, while GONE collapses it on
                // phones.
                binding.notCompletedLayout.root.visibility =
                    if (isTablet) View.INVISIBLE else View.GONE
            }
        } else {
            binding.imageView.visibility = View.GONE
            // For incomplete steps, tablets put the time in timeOrNotCompleted, while phones put
            // it in stepTime and pass null to the other view.
            if (isTablet) {
                if (timeInMinutes.first > 0 || timeInMinutes.second > 0) {
                    binding.notCompletedLayout.timeOrNotCompleted.setCustomView(timeInMinutes)
                    binding.notCompletedLayout.stepTime.setCustomView(null)
                } else {
                    binding.notCompletedLayout.timeOrNotCompleted.setCustomView(null)
                    binding.notCompletedLayout.stepTime.visibility = View.GONE
                }
            } else {
                binding.notCompletedLayout.timeOrNotCompleted.setCustomView(null)
                binding.notCompletedLayout.stepTime.setCustomView(timeInMinutes)
            }
        }
    }

    private fun displayStepsDescription(
        isTablet: Boolean,
        item: CourseAssignmentStep
    ) {
        // The line limit and label are reset so the pre-draw check measures the full text, not a
        // clamp left over from a previously bound step.
        binding.stepDescription.maxLines = Integer.MAX_VALUE
        binding.stepDescriptionShowMore.text =
            binding.root.resources.getString(R.string.show_more_text)
        // Registered before the text and visibility are set below, but it runs only before the
        // next draw, so it sees the final state. Example: a 5-line description is clamped to 2
        // lines and the toggle is shown, while a 2-line one hides the toggle.
        binding.stepDescription.doOnPreDraw {
            if (binding.stepDescription.visibility == View.VISIBLE &&
                binding.stepDescription.lineCount > DESCRIPTION_MAX_LINES
            ) {
                binding.stepDescription.maxLines = DESCRIPTION_MAX_LINES
                binding.stepDescriptionShowMore.visibility = View.VISIBLE
            } else {
                binding.stepDescriptionShowMore.visibility = View.GONE
            }
        }

        val description: String? = item.description
        if (description.isNullOrEmpty()) {
            binding.stepDescription.visibility = View.GONE
        } else {
            // On tablets, a completed step's description is hidden even when it has text.
            if (isTablet && isCompleted(item)) {
                binding.stepDescription.visibility = View.GONE
            } else {
                binding.stepDescription.text = FormatHtmlString.fromHtml(description)
                binding.stepDescription.visibility = View.VISIBLE
            }
        }

        // The current label text decides the direction. Show more expands to unlimited lines and
        // logs an expand event, and the other label collapses back to DESCRIPTION_MAX_LINES and
        // logs a collapse event.
        binding.stepDescriptionShowMore.setOnClickListener {
            if (binding.stepDescriptionShowMore.text == binding.root.resources.getString(R.string.show_more_text)) {
                binding.stepDescription.maxLines = Integer.MAX_VALUE
                binding.stepDescriptionShowMore.text =
                    binding.root.resources.getString(R.string.show_less_text)
                val courseDetailActivity: CourseDetailActivity? = it.context as CourseDetailActivity?
                courseDetailActivity?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.EXPAND_STEP_DESCRIPTION.lookupKey
                )
            } else {
                binding.stepDescription.maxLines = DESCRIPTION_MAX_LINES
                binding.stepDescriptionShowMore.text =
                    binding.root.resources.getString(R.string.show_more_text)
                val courseDetailActivity: CourseDetailActivity? = it.context as CourseDetailActivity?
                courseDetailActivity?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.COLLAPSE_STEP_DESCRIPTION.lookupKey
                )
            }
        }
    }

    /**
     * A null trainerSignOffRequired is treated as false. bind passes isEnabledGatedStep as
     * isFirstStepInSection.
     */
    private fun displayTrainerSignOffRequired(
        isTablet: Boolean,
        item: CourseAssignmentStep,
        isCourseGated: Boolean,
        isFirstStepInSection: Boolean
    ) {
        if (item.trainerSignOffRequired == true && item.type == TYPE_ACTIVITY) {
            binding.stepInitial.visibility = View.VISIBLE

            // Without initials there are three states. A locked step (gated, incomplete and not
            // enabled) is soft gray with no background colour, a completed step gets the
            // missing-initials orange, and a pending step gets warm blue.
            if (item.trainerInitials == null) {
                var textColor: Int? = null
                var colorFilter: Int? = null
                var background: Int? = null
                if (isCourseGated && !isCompleted(item) && !isFirstStepInSection) {
                    textColor = binding.root.context.getColor(R.color.soft_gray)
                    colorFilter = binding.root.context.getColor(R.color.soft_gray)
                } else {
                    if (isCompleted(item)) {
                        textColor = binding.root.context.getColor(R.color.missing_initials_orange)
                        colorFilter = binding.root.context.getColor(R.color.missing_initials_orange)
                        background =
                            binding.root.context.getColor(R.color.missing_initials_background)
                    } else {
                        textColor = binding.root.context.getColor(R.color.dalnotix_1_warm_blue)
                        colorFilter = binding.root.context.getColor(R.color.dalnotix_1_warm_blue)
                        background =
                            binding.root.context.getColor(R.color.required_initials_background)
                    }
                }

                binding.stepInitial.setTextColor(textColor)
                setInitialsDrawableColor(colorFilter)
                // Locked gated steps restore the layout's own background
                if (background != null) {
                    setStepInitialTabletBackground(isTablet, background)
                } else if (isTablet) {
                    binding.stepInitial.background = defaultStepInitialBackground
                }
                binding.stepInitial.text =
                    if (isCompleted(item))
                        binding.root.context.getString(R.string.missing_trainer_initial)
                    else
                        binding.root.context.getString(R.string.required_trainer_initials)
            } else {
                // When initials are present, they are formatted into the trainer_initialed string
                // with the initialed colours, whatever the completion state.
                binding.stepInitial.setTextColor(binding.root.context.getColor(R.color.trainer_initialed))
                setInitialsDrawableColor(binding.root.context.getColor(R.color.trainer_initialed))
                setStepInitialTabletBackground(
                    isTablet,
                    binding.root.context.getColor(R.color.initialed_background)
                )
                binding.stepInitial.text =
                    binding.root.context.getString(
                        R.string.trainer_initialed,
                        item.trainerInitials
                    )
            }
        } else {
            // Hidden for every non-activity step and for steps that need no sign-off, so a
            // recycled row never shows a stale badge.
            binding.stepInitial.visibility = View.GONE
        }
    }

    private fun handleItemClick(item: CourseAssignmentStep) {
        // The listener is replaced on each bind so it closes over this item rather than an earlier
        // one.
        binding.courseDetailsStepsItem.setOnClickListener {
            val action: NavDirections? = when (item.type) {
                TYPE_ACTIVITY -> {
                    CourseDetailFragmentDirections.courseDetailToActivityStep(item)
                }
                TYPE_INK_DOC -> {
                    CourseDetailFragmentDirections.courseDetailToInkdocStep(item)
                }
                TYPE_EXTERNAL_URL -> {
                    CourseDetailFragmentDirections.courseDetailToUrlStep(item)
                }
                TYPE_SCORM -> {
                    CourseDetailFragmentDirections.courseDetailToScormStep(item)
                }
                else -> {
                    // An unknown type yields no destination: the analytics below are still logged,
                    // but no navigation happens.
                    null
                }
            }

            val courseDetailActivity: CourseDetailActivity? = it.context as CourseDetailActivity?
            courseDetailActivity?.logAnalyticsCourseEvents(
                EventTypes.COURSE_DETAILS_EVENTS,
                CourseDetailsEvents.SELECT_COURSE_STEP.lookupKey,
                *arrayOf(
                    item.title,
                    if (item.assigneeCompletionTimestamp == null) NOT_COMPLETED else COMPLETED
                )
            )
            // Only incomplete steps also log a step-details event, which carries the title and the
            // count returned by getStepCount.
            if (item.assigneeCompletionTimestamp == null) {
                val stepSize = courseDetailActivity?.getStepCount(item)
                courseDetailActivity?.logAnalyticsCourseEvents(
                    EventTypes.STEP_DETAILS_EVENT,
                    StepDetailsEvents.STEP_TITLE.lookupKey,
                    *arrayOf(
                        item.title,
                        stepSize.toString(),
                    )
                )
            }
            if (action != null) {
                it.findNavController().navigate(action)
            }
        }
    }

    /**
     * Completion is defined only by a non-null assigneeCompletionTimestamp, and every branch in
     * this class relies on this single test.
     */
    private fun isCompleted(item: CourseAssignmentStep): Boolean =
        item.assigneeCompletionTimestamp != null

    private fun setInitialsDrawableColor(colorFilter: Int) {
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that share the same drawable resource. Index 0 is the start-side compound
        // drawable.
        binding.stepInitial.compoundDrawablesRelative.getOrNull(0)?.mutate()
        // API 29 and above use BlendModeColorFilter, and older versions use the PorterDuff
        // overload. SRC_IN paints the colour over the drawable's opaque pixels only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.stepInitial.compoundDrawablesRelative.getOrNull(0)?.colorFilter =
                BlendModeColorFilter(
                    colorFilter,
                    BlendMode.SRC_IN
                )
        } else {
            binding.stepInitial.compoundDrawablesRelative.getOrNull(0)
                ?.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun setStepInitialTabletBackground(
        isTablet: Boolean,
        background: Int
    ) {
        // Phones never get a background colour on the badge; only tablets do.
        if (isTablet) binding.stepInitial.setBackgroundColor(background)
    }

    fun bind(
        courseDetailStepOrSectionHeader: CourseDetailStepOrSectionHeader,
        stepsGated: Boolean,
        isEnabledGatedStep: Boolean
    ) {
        // Header text depends only on the header's own isCompleted flag.
        if (courseDetailStepOrSectionHeader.isHeader) {
            displayHeader()
            binding.headerLayout.header.text =
                if (courseDetailStepOrSectionHeader.isCompleted) {
                    binding.root.context.resources.getString(R.string.completed_course_selector_text)
                } else {
                    binding.root.context.resources.getString(R.string.course_details_steps_remaining)
                }
        } else {
            displayStep()
            // A non-header row must carry a step, or this throws.
            val item: CourseAssignmentStep = courseDetailStepOrSectionHeader.step!!
            val isTablet = ScreenUtils.isLargeScreen(binding.root.context)

            binding.stepTitle.text = item.title

            displayStepCompletionStatus(item, isTablet)

            // Gating colours are applied only when steps are gated. A completed step, or the
            // enabled gated step, stays clickable on a white background, and every other step is
            // disabled and grayed out.
            if (stepsGated) {
                if (isCompleted(item) || isEnabledGatedStep) {
                    binding.courseDetailsStepsItem.apply {
                        isClickable = true
                        isEnabled = true
                        setBackgroundColor(binding.root.context.getColor(R.color.white))
                    }
                    binding.stepTitle.setTextColor(binding.root.context.getColor(R.color.soft_black))
                    binding.stepDescription.setTextColor(binding.root.context.getColor(R.color.soft_black))
                    binding.stepDescriptionShowMore.setTextColor(binding.root.context.getColor(R.color.dalnotix_1_warm_blue))
                } else {
                    binding.courseDetailsStepsItem.apply {
                        isClickable = false
                        isEnabled = false
                        setBackgroundColor(binding.root.context.getColor(R.color.gated_background))
                    }
                    binding.stepTitle.setTextColor(binding.root.context.getColor(R.color.soft_gray))
                    binding.stepDescription.setTextColor(binding.root.context.getColor(R.color.soft_gray))
                    binding.stepDescriptionShowMore.setTextColor(binding.root.context.getColor(R.color.soft_gray))
                    binding.notCompletedLayout.timeOrNotCompleted.setTextColor(binding.root.context.getColor(R.color.soft_gray))
                    binding.notCompletedLayout.stepTime.setTextColor(binding.root.context.getColor(R.color.soft_gray))
                }
            }

            // The description is filled after the gating colours, which only change text colour
            // and so survive the new text.
            displayStepsDescription(isTablet, item)

            displayTrainerSignOffRequired(isTablet, item, stepsGated, isEnabledGatedStep)

            handleItemClick(item)
        }
    }
}
