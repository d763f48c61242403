package com.dalnotix.android.axis

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import app.ui.binding.AssigneeDetailBinding
import com.google.android.material.appbar.AppBarLayout
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.AssigneeDetailCourseStepAdapter
import com.dalnotix.android.axis.learning.ui.CourseCompletionStatus
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.abs

class AssigneeDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {
    /**
     * Set in onCreateView. Reading binding while this is null throws.
     */
    private var _binding: AssigneeDetailBinding? = null

    /**
     *  Binding for accessing this fragment's views.
     * */
    private val binding get() = _binding!!

    /**
     * Navigation arguments carrying the TeamCourseAssignee with all details relating to the
     * assignee of interest and their course assignment.
     */
    private val navigationArgs: AssigneeDetailFragmentArgs by navArgs()
    private lateinit var assignee: TeamCourseAssignee

    /**
     * Returns /is not started/, /is in progress/ or /is complete/, based on the course assignment
     * completion and the completion of its steps.
     */
    private fun getCompletionStatus() : CourseCompletionStatus {
        // Course assignment complete
        return if (assignee.courseAssignment.assigneeCompletionTimestamp != null) {
            // A completion timestamp on the assignment wins over step state, so an assignment with
            // no finished steps still reports Complete.
            CourseCompletionStatus.Complete()
        } else {
            var courseStepsCompleted = 0
            assignee.courseAssignment.steps.forEach{
                // Course assignment in progress, one or more steps complete
                courseStepsCompleted += (if(it.assigneeCompletionTimestamp != null) 1 else 0)
            }
            // Any single finished step is enough for InProgress. NotStarted means no step has a
            // completion timestamp.
            if (courseStepsCompleted > 0)
                CourseCompletionStatus.InProgress()
            else // Course assignment not started, no steps started
                CourseCompletionStatus.NotStarted()
        }
    }

    /**
     * Returns the total course step completion count of completed steps and completed course assignment
     */
    private fun getCourseProgress() : Int {
        var courseStepsCompleted = 0
        return if (assignee.courseAssignment.assigneeCompletionTimestamp != null) {
            assignee.courseAssignment.steps.forEach{
                courseStepsCompleted += (if(it.assigneeCompletionTimestamp != null) 1 else 0)
            }
            // Completion of the assignment itself counts as one extra step. For example, 3
            // finished steps plus a completed assignment gives 4, which matches
            // getCourseStepCount() and shows 100%.
            courseStepsCompleted + 1 // Add completed course step
        } else {
            assignee.courseAssignment.steps.forEach{
                courseStepsCompleted += (if(it.assigneeCompletionTimestamp != null) 1 else 0)
            }
            courseStepsCompleted
        }
    }

    private fun getCourseProgressPercentage() : Int {
        // Integer division truncates toward zero. For example, 2 finished steps out of 4, with the
        // assignment itself not complete, gives (2 * 100) / 5 = 40.
        return (getCourseProgress() * 100) / getCourseStepCount()
    }

    /**
     * Returns the total course step count [assignment steps] + [the course assignment]
     */
    private fun getCourseStepCount() : Int {
        // The +1 keeps this at least 1, even with an empty steps list, so the percentage division
        // never divides by zero.
        return (assignee.courseAssignment.steps.size + 1) // Add completed course step
    }


    /**
     * Styles the course step header text (Course step) below the assignee header.
     * By default, the header is styled for the expanded state.
     * See [onOffsetChanged] for collapsed styling logic.
     * @param text The course step header string (default -> `assignee_detail_course_step_section_title`).
     * @param lineSpacing Extra line spacing of the header text.
     * @param typeface Text typeface, i.e bold or normal.
     * @param paddingLeft Padding start of the header text.
     * @param paddingRight Padding end of the header.
     * @param paddingBottom Padding below the header.
     */
    private fun styleCourseStepHeader(
        text: String = resources.getString(R.string.assignee_detail_course_step_section_title),
        // line spacing 6 sp
        lineSpacing: Float = resources.getDimension(R.dimen.assignee_detail_line_spacing_6sp),
        typeface: Typeface = Typeface.defaultFromStyle(Typeface.NORMAL),
        paddingLeft: Int = 0,
        paddingRight: Int = 0,
        paddingBottom: Int = 0
    ) {
        binding.courseStepsSectionTitle.text = text
        binding.courseStepsSectionTitle.typeface = typeface
        binding.courseStepsSectionTitle.setLineSpacing(lineSpacing, 1f)
        // The top padding is always the 25dp dimension, truncated to whole pixels. Only the start,
        // end and bottom padding vary with the collapse state.
        binding.courseStepsSectionHeaderContainer.setPadding(
            paddingLeft,
            resources.getDimension(R.dimen.assignee_detail_padding_25dp).toInt(),
            paddingRight,
            paddingBottom
        ) // Padding in Px

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AssigneeDetailBinding.inflate(inflater, container, false)
        // Everything below, including the status and progress helpers, reads the lateinit
        // assignee, so it has to be assigned before any of them run.
        assignee = navigationArgs.teamCourseAssignee
        // The host activity must be a ManagerActivity, because this cast throws for any other
        // host.
        activity?.let {
            (it as ManagerActivity).styleToolbar(
                resources.getString(
                    R.string.assignee_detail_name_text,
                    assignee.userDetails.firstName,
                    assignee.userDetails.lastName
                ),
                ColorDrawable(ContextCompat.getColor(requireContext(), R.color.soft_black)),
                resources.getColor(R.color.white, it.theme),
                resources.getDrawable(R.drawable.ic_arrow_back_white, it.theme)
            )
        }
        binding.run {
            assigneeDetailCourseTitle.text = assignee.courseAssignment.title
            assigneeDetailCourseVersion.text =
                resources.getString(
                    R.string.course_version,
                    assignee.courseAssignment.version
                )
            traineeFullName.text =
                resources.getString(
                    R.string.assignee_detail_name_text,
                    assignee.userDetails.firstName,
                    assignee.userDetails.lastName
                )
            traineeUsername.text = assignee.userDetails.username
            assignerFullName.text =
                resources.getString(
                    R.string.assignee_detail_name_text,
                    assignee.assignerDetails.firstName,
                    assignee.assignerDetails.lastName
                )
            // Set maximum course progress indicator steps to total course step count
            assigneeDetailCourseProgressBar.max = getCourseStepCount()
            assigneeDetailCourseProgressBar.progress = getCourseProgress()
            assigneeDetailCourseProgressText.text = resources.getString(R.string.manager_detail_item_progress_text, getCourseProgressPercentage())
            // INVISIBLE keeps the progress views' space in the layout, while the start details
            // section is removed entirely with GONE.
            if (getCompletionStatus() is CourseCompletionStatus.NotStarted) {
                assigneeDetailCourseProgressText.visibility = View.INVISIBLE
                assigneeDetailCourseProgressBar.visibility = View.INVISIBLE
                courseNotStartedWarning.visibility = View.VISIBLE
                courseStartDetailsSection.visibility = View.GONE
            } else { // Course has been started
                binding.assigneeDetailCourseProgressText.visibility = View.VISIBLE
                binding.assigneeDetailCourseProgressBar.visibility = View.VISIBLE
                binding.courseNotStartedWarning.visibility = View.INVISIBLE
                binding.courseStartDetailsSection.visibility = View.VISIBLE
            }
            // Collect the completion timestamps of the completed steps
            val completedSteps = assignee.courseAssignment.steps.mapNotNull{
                // Steps without a completion timestamp are dropped, so this list can be empty.
                val completion = it.assigneeCompletionTimestamp ?: return@mapNotNull null
                completion
            }

            // The start date is the earliest step completion. If no step is finished, startDate
            // keeps its layout value, even when the assignment itself is complete.
            val startTime = completedSteps.minOrNull()
            startTime?.let {
                val localTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault())
                startDate.text = localTime.format(
                    DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.MEDIUM,
                        FormatStyle.SHORT
                    ).withLocale(Locale.getDefault())
                )
            }

            // Grey marks zero progress. Any completed step or a completed assignment switches the
            // fraction to the accent colour.
            if (getCourseProgress() == 0) {
                courseStepsCompletedFraction.setTextColor(resources.getColor(R.color.storm_grey, activity?.theme))
            } else {
                courseStepsCompletedFraction.setTextColor(resources.getColor(R.color.dalnotix_4_viridian, activity?.theme))
            }

            // Set the completed fraction text to completed steps over total course step count
            courseStepsCompletedFraction.text = resources.getString(R.string.assignee_detail_course_progress_fraction_text, getCourseProgress(), getCourseStepCount())
            // The adapter receives every step, finished or not.
            courseStepsList.adapter = AssigneeDetailCourseStepAdapter(assignee.courseAssignment.steps)
            assignee.courseAssignment.assigneeCompletionTimestamp?.let {
                traineeName.text = assignee.userDetails.firstName
                // Only the clock time is shown, in the device time zone, without a date.
                traineeTime.text = LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("h:mm a").withLocale(Locale.getDefault()))
            }
            // Set sign off section visibility if sign off required
            if (assignee.courseAssignment.courseLevelSignOffRequired) {
                // Configure and populate trainer sign off section
                binding.trainerSignOffSection.visibility = View.VISIBLE
                // If course assignment has been trainer signed off, set name and time of sign off
                assignee.courseAssignment.trainerSignOffTimestamp?.let {
                    // The trainer name is filled only when a sign-off timestamp exists, so a
                    // required but pending sign-off leaves both fields at their layout values.
                    trainerName.text =
                        assignee.courseAssignment.signOffTrainerName
                    trainerTime.text = LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(it),
                        ZoneId.systemDefault()
                    )
                        .format(
                            DateTimeFormatter.ofPattern("h:mm a").withLocale(Locale.getDefault())
                        )
                }
            } else {
                binding.trainerSignOffSection.visibility = View.GONE
            }
        }
        return binding.root
    }

    /**
     * Handles nested scroll offset changes for styling the course step section header based on
     * AppBarLayout position offset.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses,
        // so abs() maps it to a 0..1 fraction of the toolbar height. If the height is 0, the
        // result is NaN (offset 0) or Infinity (any other offset).
        val percentage = abs(verticalOffset) / binding.assigneeDetailCollapsingToolbar.height.toDouble()
        // 90% collapse percentage threshold to restyle course step header.
        if (!(percentage > 0.9)) {
            binding.assigneeDetailAppBar.elevation = 0f
            styleCourseStepHeader()

        } else { // 90% collapsed threshold passed - course step header pinned below the app bar.
            // Raise the app bar above the content
            binding.assigneeDetailAppBar.elevation =
                resources.getDimension(R.dimen.assignee_detail_collapsed_header_elevation_margin)
            // Set custom bold header style for course step header mimic app bar header.
            val letterSpacing: Float =
                resources.getDimension(R.dimen.assignee_detail_line_spacing_2sp)
            // Locale.ROOT keeps the uppercase header the same whatever the device language is.
            // Turkish, for example, would otherwise map "i" to a dotted capital.
            styleCourseStepHeader(
                resources.getString(R.string.assignee_detail_course_step_section_title).uppercase(
                    Locale.ROOT
                ),
                letterSpacing,
                typeface = Typeface.defaultFromStyle(Typeface.BOLD),
                paddingBottom = resources.getDimension(R.dimen.assignee_detail_padding_25dp)
                    .toInt() // Strip decimal from pixel granularity
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume.
        binding.assigneeDetailAppBar.removeOnOffsetChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered on every resume and removed on every pause. This means
        // onOffsetChanged only runs while the fragment is resumed and is never registered twice.
        binding.assigneeDetailAppBar.addOnOffsetChangedListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
