/*
 * Shows one course assignment from the activity-scoped CourseDetailViewModel: its title, version,
 * a description that can be expanded, a progress or completion section, trainer sign-off details
 * and a list of steps with section headers. onCreateView reads the selected assignment from the
 * model and asks the model to set up the details. setValuesToViews then fills the views and
 * registers LiveData observers bound to the view lifecycle. While the fragment is resumed, app bar
 * offset changes switch the steps label between a plain step count and styled progress text.
 * Returning from a step scrolls to that step, or to the first header that is not completed, once
 * layout allows it.
 */
package com.dalnotix.android.axis.learning.fragments

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import app.login.AppContainer
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.CourseDetailsEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.courseAdapters.CourseStepsAdapter
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import app.ui.binding.CelebrationBoxBinding
import app.ui.binding.FragmentCourseDetailBinding
import app.library.util.EventObserver
import app.library.util.ScreenUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

import java.util.Locale

import kotlin.math.abs

/**
 * Registers itself as the app bar offset listener in onResume and removes itself in onPause, so
 * onOffsetChanged runs only while the fragment is resumed.
 */
class CourseDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if it is read outside that
     * window.
     */
    private var _binding: FragmentCourseDetailBinding? = null

    private val binding get() = _binding!!
    /**
     * The view model belongs to the activity, so flags such as userCompletedCourse and
     * naviagtingFromCourseDetailsToTrainerSignOff outlive this fragment's view and can be read
     * after navigation.
     */
    internal val model by activityViewModels<CourseDetailViewModel>()
    /**
     * Assigned in onCreateView before setValuesToViews runs; each helper that reads it depends on
     * that order.
     */
    private lateinit var coursesAssignment: CourseAssignment
    /**
     * Index into the adapter list of the item to scroll to; -1 means nothing is pending, and
     * maybeScrollToStep resets it to -1 after scrolling.
     */
    internal var scrollIndex: Int = -1

    companion object {
        const val DESCRIPTION_MAX_LINES = 2
        const val COMPLETED_PERCENTAGE = 100
    }

    /**
     * Builds the collapsed-bar label. The progress numbers come from step completion timestamps
     * unless the whole course is complete, which reports total over total. Example: 4 steps with 2
     * done gives (2, 5); a completed course gives (5, 5). The styled template then has its "%s"
     * replaced by that progress text.
     */
    private fun getCompletedStepsString(steps: List<CourseAssignmentStep>): CharSequence {
        val progressString = if (coursesAssignment.assigneeCompletionTimestamp == null) {
            val progressText = resources.getString(R.string.course_progress_text)
            val completedStepsCount = steps.count { it.assigneeCompletionTimestamp != null }
            // Add one to the step count
            val totalSteps = steps.size + 1
            String.format(progressText, completedStepsCount, totalSteps)
        } else {
            val progressText = resources.getString(R.string.course_progress_text)
            val totalSteps = steps.size + 1
            String.format(progressText, totalSteps, totalSteps)
        }
        // getText keeps the resource's annotation markup as Annotation spans, which the loop below
        // reads.
        val stepsString =
            resources.getText(R.string.course_course_steps_display) as SpannedString

        val spannable = SpannableString(stepsString)
        // Spans are added to this copy, while their start and end positions are read from the
        // unchanged original.
        val editableSpannable = SpannableString(spannable)
        // Only the annotation key is checked, so every "style" annotation gets bold and colour,
        // whatever its value.
        val boldAnnotations = spannable.getSpans(0, spannable.length, Annotation::class.java)
            .filter { annotation -> annotation.key == "style" }

        for (annotation in boldAnnotations) {
            editableSpannable.setSpan(
                StyleSpan(Typeface.BOLD),
                spannable.getSpanStart(annotation),
                spannable.getSpanEnd(annotation),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            editableSpannable.setSpan(
                ForegroundColorSpan(
                    resources.getColor(
                        R.color.dalnotix_4_viridian,
                        activity?.theme
                    )
                ),
                spannable.getSpanStart(annotation),
                spannable.getSpanEnd(annotation),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // TextUtils.replace returns a new CharSequence with "%s" swapped for the progress text and
        // keeps the bold and colour spans on the text around it.
        return TextUtils.replace(
            editableSpannable,
            arrayOf("%s"),
            arrayOf<CharSequence>(progressString)
        )
    }

    /**
     * Collapsing gives a negative offset, so its absolute value is divided by the toolbar height.
     * Example: height 200 and offset -190 gives 0.95, which takes the collapsed branch. An offset
     * of 0 with a height of 0 gives NaN, which fails the test and takes the expanded branch.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (abs(verticalOffset.toDouble()) / binding.collapsingToolbar.height > 0.9) {
            binding.appbar.elevation = resources.getDimension(R.dimen.margin_4dp)

            // Make text uppercase
            binding.courseStepsTitle.isAllCaps = true
            // Both update helpers compare text before setting it, so repeated offset callbacks
            // during a drag do not reset the label each time.
            maybeUpdateCourseStepsProgress()
        } else {
            binding.appbar.elevation = 0f

            // Make text not uppercase
            binding.courseStepsTitle.isAllCaps = false
            maybeUpdateCourseStepsCount()
        }
    }

    /**
     * With 4 steps this asks for the plural form for 5 and formats 5 into it.
     */
    private fun maybeUpdateCourseStepsCount() {
        // Add one to the step count
        val quantityString = resources.getQuantityString(
            R.plurals.steps_count,
            coursesAssignment.steps.size + 1,
            coursesAssignment.steps.size + 1
        )
        if (binding.courseStepsNumbers.text.toString() != quantityString) {
            binding.courseStepsNumbers.text = quantityString
        }
    }

    private fun maybeUpdateCourseStepsProgress() {
        val completedStepsString = getCompletedStepsString(coursesAssignment.steps)
        val completedStepsStringValue = completedStepsString.toString()
        // Only plain characters are compared, so a label with the same text but different spans is
        // left as it is.
        if (binding.courseStepsNumbers.text.toString() != completedStepsStringValue) {
            binding.courseStepsNumbers.text = completedStepsString
        }
    }

    /**
     * Fills every static view, chooses the progress or completion section, builds the steps list
     * and wires the buttons. Its observers use viewLifecycleOwner, so they stop when the view is
     * destroyed.
     */
    private fun setValuesToViews() {
        binding.titleSection.title.text = coursesAssignment.title
        binding.titleSection.version.text =
            String.format(resources.getString(R.string.version_symbol), coursesAssignment.version)

        // Add one to the step count
        val stepsNumbers = resources.getQuantityString(
            R.plurals.steps_count,
            coursesAssignment.steps.size + 1,
            coursesAssignment.steps.size + 1
        )
        binding.courseStepsNumbers.text = stepsNumbers

        // A null or empty description hides the view; otherwise the HTML is converted for display.
        if (coursesAssignment.description.isNullOrEmpty()) {
            binding.titleSection.description.visibility = View.GONE
        } else {
            binding.titleSection.description.visibility = View.VISIBLE
            binding.titleSection.description.text =
                FormatHtmlString.fromHtml(coursesAssignment.description!!)
        }

        // lineCount is only known after layout, so this check runs once just before the next draw.
        // More than DESCRIPTION_MAX_LINES lines clamps the text and shows the toggle.
        binding.titleSection.description.doOnPreDraw {
            if (binding.titleSection.description.lineCount > DESCRIPTION_MAX_LINES) {
                binding.titleSection.description.maxLines = DESCRIPTION_MAX_LINES
                binding.titleSection.showFulltext.visibility = View.VISIBLE
            } else {
                binding.titleSection.showFulltext.visibility = View.GONE
            }
        }

        binding.titleSection.showFulltext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toggle reads its own label to learn its state: "more" means collapsed.
                // Expanding lifts the line limit to Int.MAX_VALUE; the other branch returns to
                // DESCRIPTION_MAX_LINES. Each branch logs its own analytics event.
                if (binding.titleSection.showFulltext.text == resources.getString(R.string.more)) {
                    binding.titleSection.description.maxLines = Int.MAX_VALUE
                    binding.titleSection.showFulltext.text = resources.getString(R.string.less)

                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.COURSE_DETAILS_EVENTS,
                        CourseDetailsEvents.EXPAND_COURSE_DESCRIPTION.lookupKey
                    )
                } else {
                    binding.titleSection.description.maxLines = DESCRIPTION_MAX_LINES
                    binding.titleSection.showFulltext.text = resources.getString(R.string.more)
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.COURSE_DETAILS_EVENTS,
                        CourseDetailsEvents.COLLAPSE_COURSE_DESCRIPTION.lookupKey
                    )

                }
            }
        })

        // Passes the model's duration to the custom view with the hour and minute plural
        // resources.
        model.duration.observe(viewLifecycleOwner) {
            binding.titleSection.duration.setCustomView(
                false,
                it,
                R.plurals.steps_durationInHours,
                R.plurals.steps_durationInMinutes
            )
        }

        // A course completion timestamp selects the completed section; otherwise the in-progress
        // section with the percentage bar is shown.
        if (coursesAssignment.assigneeCompletionTimestamp != null) {
            displayCompletedProgressSection()
        } else {
            displayProgressSection()
        }

        displayInitials()

        // The full-screen progress view shows only while details load; a state that matches none
        // of these branches leaves its visibility unchanged.
        model.detailsNetworkState.observe(viewLifecycleOwner) { state ->
            when {
                state == NetworkState.LOADING -> {
                    binding.detailsFullProgress.visibility = View.VISIBLE
                }
                state == NetworkState.LOADED -> {
                    binding.detailsFullProgress.visibility = View.GONE
                }
                state == NetworkState.error(state.msg) -> {
                    binding.detailsFullProgress.visibility = View.GONE
                }
            }
        }

        // This same list is given to the adapter and searched for scroll targets, so an index
        // found in it is also the item's adapter position.
        val courseDetailsUtils = CourseDetailsUtils()
        val adapterData =
            courseDetailsUtils.getCourseDetailsStepsWithHeaders(coursesAssignment.steps)
        val courseStepsAdapter =
            CourseStepsAdapter(coursesAssignment.requiresOrderedCompletion)
        courseStepsAdapter.submitList(adapterData)

        // onLayoutCompleted runs after each layout pass, when child views exist. It takes any
        // pending return-from-step event from the model and recomputes scrollIndex. If no event is
        // pending, it retries a scroll that was left pending earlier.
        val linearLayoutManager = object : LinearLayoutManager(requireContext()) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                val completedStep = model.handleReturnNavigationEvent.value?.take()
                if (completedStep != null) {
                    // indexOfFirst returns -1 when nothing matches, which maybeScrollToStep treats
                    // as no scroll.
                    scrollIndex = adapterData.indexOfFirst {
                        indexOfStepsRemainingHeaderOrCompletedStep(it, completedStep)
                    }
                }
                maybeScrollToStep()
            }
        }

        // Covers an event that arrives after layout has finished. It uses the same predicate as
        // onLayoutCompleted, so both paths target the same item.
        model.handleReturnNavigationEvent.observe(viewLifecycleOwner, EventObserver { step ->
            scrollIndex = adapterData.indexOfFirst { indexOfStepsRemainingHeaderOrCompletedStep(it, step) }
            maybeScrollToStep()
        })

        binding.stepsRecyclerview.adapter = courseStepsAdapter
        binding.stepsRecyclerview.layoutManager = linearLayoutManager
        // Course-level sign-off uses the trainer label; otherwise the sign-off label is
        // upper-cased with Locale.ROOT, so the casing does not change with the device locale.
        if (coursesAssignment.courseLevelSignOffRequired) {
            binding.courseSignOffButton.text =
                resources.getString(R.string.trainer_course_signOff)
        } else {
            binding.courseSignOffButton.text =
                resources.getString(R.string.course_signOff).uppercase(Locale.ROOT)
        }
        binding.courseSignOffButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The analytics event is chosen by comparing the button label with the trainer
                // sign-off string set above.
                if (binding.courseSignOffButton.text == resources.getString(R.string.trainer_course_signOff)) {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.COURSE_DETAILS_EVENTS,
                        CourseDetailsEvents.TRAINER_SIGN_OFF_BUTTON.lookupKey
                    )
                } else {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.COURSE_DETAILS_EVENTS,
                        CourseDetailsEvents.COURSE_SIGN_OFF_BUTTON.lookupKey
                    )
                }

                // The flag is set on the shared model before navigating, so it is already set when
                // the sign-off destination opens.
                model.naviagtingFromCourseDetailsToTrainerSignOff = true
                val action = CourseDetailFragmentDirections.courseDetailToCourseSignOff()
                this@CourseDetailFragment.findNavController().navigate(action)
            }
        })
        // The completion popup shows only while the model flag is set;
        // displayCourseCompletionPopup clears it.
        if (model.userCompletedCourse) {
            displayCourseCompletionPopup()
        }
    }

    /**
     * True for any header that is not completed, or for a step item whose step id matches.
     * indexOfFirst therefore stops at whichever comes first. Example: in [completed header, A,
     * open header, B], returning from B yields 2 and returning from A yields 1. Step items must
     * carry a non-null step.
     */
    internal fun indexOfStepsRemainingHeaderOrCompletedStep(
        adapterItem: CourseDetailStepOrSectionHeader,
        it: CourseAssignmentStep
    ) = if (adapterItem.isHeader && !adapterItem.isCompleted) {
        true
    } else if (!adapterItem.isHeader && adapterItem.step!!.assignedCourseStepId == it.assignedCourseStepId) {
        true
    } else {
        false
    }

    /**
     * Scrolls only when a target is set, the container is laid out and the RecyclerView has a
     * child at that index. If any check fails, scrollIndex stays set and the next
     * onLayoutCompleted tries again.
     */
    internal fun maybeScrollToStep() {
        if (scrollIndex != -1 && binding.nestedContainer.isLaidOut &&
            binding.stepsRecyclerview.getChildAt(scrollIndex) != null
        ) {
            // Collapsing the app bar also fires onOffsetChanged while resumed, so the label
            // switches to progress text.
            binding.appbar.setExpanded(false)
            val view = binding.stepsRecyclerview.getChildAt(scrollIndex)
            val top = view.top
            // The child's top, measured within the RecyclerView, is used as the container's
            // vertical scroll position.
            binding.nestedContainer.scrollTo(0, top)
            scrollIndex = -1
        }
    }

    /**
     * Shows the completion badge, hides the in-progress section and binds the assigned-by name and
     * the start and end dates from the model.
     */
    private fun displayCompletedProgressSection() {
        binding.completedProgressSection.root.visibility = View.VISIBLE
        binding.completedProgressSection.stepCompletedBadge.completedText.text = resources.getString(
            R.string.course_completed
        )
        binding.progressSection.root.visibility = View.GONE

        model.assignedBy.observe(viewLifecycleOwner) { assignedByText ->
            binding.completedProgressSection.assignedByName.text = assignedByText
        }
        model.startDate.observe(viewLifecycleOwner) { startDate ->
            binding.completedProgressSection.startedDate.text = startDate
        }
        model.endDate.observe(viewLifecycleOwner) { endDate ->
            binding.completedProgressSection.endDate.text = endDate
        }
    }

    /**
     * Hides the sign-off button for a completed course. The trainer box shows only when
     * course-level sign-off is required and the trainer has signed off. On large screens the
     * second field shows the completion time, and that branch expects the completion timestamp to
     * be set; other screens show the trainer username.
     */
    private fun displayInitials() {
        val displaySignOffBy = ScreenUtils.isLargeScreen(context)
        if (coursesAssignment.assigneeCompletionTimestamp != null) {
            binding.courseSignOffButton.visibility = View.GONE
        }
        if (coursesAssignment.courseLevelSignOffRequired) {
            if (coursesAssignment.trainerSignOffTimestamp != null) {
                binding.displayInitials.root.visibility = View.VISIBLE
                binding.displayInitials.trainerName.text = coursesAssignment.signOffTrainerName

                binding.displayInitials.trainerEmail.text = if (displaySignOffBy) {
                    CourseDetailsUtils().getTimeToDisplayOnCourseCompletion(
                        coursesAssignment.assigneeCompletionTimestamp!!
                    )
                } else {
                    coursesAssignment.signOffTrainerUsername
                }

            } else {
                binding.displayInitials.root.visibility = View.GONE
            }

        } else {
            binding.displayInitials.root.visibility = View.GONE
        }
    }

    /**
     * Shows the in-progress section. Each percentage update refreshes the text and bar and
     * re-checks the sign-off button against the assignment read in onCreateView.
     */
    private fun displayProgressSection() {
        binding.completedProgressSection.root.visibility = View.GONE
        binding.progressSection.root.visibility = View.VISIBLE

        model.percentage.observe(viewLifecycleOwner) { percentage ->
            binding.progressSection.startedProgressSection.progressText.text =
                String.format(
                    resources.getString(R.string.course_deatils_progress_bar),
                    percentage
                )
            binding.progressSection.startedProgressSection.progressBarDetails.progress = percentage
            // Show the sign-off button once every step is done but the course is not completed
            val completedStepsCount =
                coursesAssignment.steps.count { it.assigneeCompletionTimestamp != null }
            // Example: 3 steps, all with timestamps, and no course timestamp makes the button
            // visible. With no steps, 0 equals 0, so the button is also shown.
            if (completedStepsCount == coursesAssignment.steps.size &&
                coursesAssignment.assigneeCompletionTimestamp == null
            ) {
                binding.courseSignOffButton.visibility = View.VISIBLE
            } else {
                binding.courseSignOffButton.visibility = View.GONE
            }
        }

        // A null or empty start date hides the started sub-section and clears the assigned-by
        // margins so no gap is left.
        model.startedAt.observe(viewLifecycleOwner) { startedAt ->
            if (startedAt.isNullOrEmpty()) {
                binding.progressSection.startedProgressSection.root.visibility = View.GONE
                setMargin()
            } else {
                binding.progressSection.startedProgressSection.root.visibility = View.VISIBLE
                binding.progressSection.startedProgressSection.startedDate.text = startedAt
            }
        }

        model.assignedBy.observe(viewLifecycleOwner) { assignedBy ->
            binding.progressSection.assignedByName.text = assignedBy
        }
    }

    // Clears the margins of "assignedByText" when no start date is shown.
    private fun setMargin() {

        // The new params copy the view's existing params, constraints included, and then
        // replace them.
        val layoutParams = ConstraintLayout.LayoutParams(
            binding.progressSection.assignedByText.layoutParams as ConstraintLayout.LayoutParams
        )
        layoutParams.setMargins(
            0,
            0,
            0,
            0
        )
        // Assigning new params makes the view lay out again; changing the margins without
        // assigning them would not trigger this.
        binding.progressSection.assignedByText.layoutParams = layoutParams
    }

    /**
     * Shows a celebration dialog with the user's name, the course title and start and end times,
     * then clears the model flag. The dialog expects at least one completed step and a course
     * completion timestamp, because both are unwrapped with !!.
     */
    private fun displayCourseCompletionPopup() {
        AlertDialog.Builder(requireContext()).apply {
            val dialogView = CelebrationBoxBinding.inflate(layoutInflater)
            setView(dialogView.root)
            val dalnotixContext = AppContainer.getInstance()
            // The display name is the account's first and last names joined by a space.
            val userName = dalnotixContext.apiContext.account.let {
                "${it.firstName} ${it.lastName}"
            }
            dialogView.user.text = userName
            dialogView.courseName.text = coursesAssignment.title


            // The start is the earliest step completion. Example: steps completed at 100 and 50
            // give 50.
            val time = coursesAssignment.steps.mapNotNull { it.assigneeCompletionTimestamp }.minOrNull()!!
            val date = CourseDetailsUtils().getDateToDisplayOnCourseCompletion(time)
            val timeToDisplayOnCompletion =
                CourseDetailsUtils().getTimeToDisplayOnCourseCompletion(time)
            val startTime = resources.getString(
                R.string.display_date_and_time,
                date, timeToDisplayOnCompletion
            )
            dialogView.startTime.text = startTime


            // The end is the course's own completion timestamp, formatted the same way as the
            // start.
            val date1 = CourseDetailsUtils().getDateToDisplayOnCourseCompletion(
                coursesAssignment.assigneeCompletionTimestamp!!
            )
            val timeToDisplayOnCompletion1 = CourseDetailsUtils().getTimeToDisplayOnCourseCompletion(
                coursesAssignment.assigneeCompletionTimestamp!!
            )

            val endTime = resources.getString(
                R.string.display_date_and_time,
                date1, timeToDisplayOnCompletion1
            )
            dialogView.endTime.text = endTime

            // Closing the dialog finishes the whole activity, not just this fragment.
            setOnDismissListener {
                activity?.finish()
            }
            create()
            show()
        }
        // Cleared at once, so a recreated view does not show the popup again.
        model.userCompletedCourse = false
    }

    /**
     * The order matters: the binding is inflated first, then the selected assignment is read (it
     * must be non-null), then the model is set up and the views are filled, and only then are the
     * observers and the back handler added.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCourseDetailBinding.inflate(inflater, container, false)
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            EventTypes.COURSE_DETAILS_EVENTS, CourseDetailsEvents.SCREEN_NAME.lookupKey
        )
        coursesAssignment = model.selectedCourseAssignment.value!!
        model.setUpCourseAssignmentDetails()

        setValuesToViews()

        (activity as CourseDetailActivity?)?.updateToolBar()
        // true enables the sign-off button and false dims it to half opacity and disables it; a
        // null value changes nothing.
        model.internetConnection.observe(viewLifecycleOwner) { networkAvailability ->
            if (networkAvailability == true) {
                binding.courseSignOffButton.alpha = 1f
                binding.courseSignOffButton.isEnabled = true
            } else if (networkAvailability == false) {
                binding.courseSignOffButton.alpha = 0.5f
                binding.courseSignOffButton.isEnabled = false
            }
        }

        // The callback is tied to the view lifecycle, so it is removed with the view. It logs the
        // course title and progress, which is 100 for a completed course or else the model's
        // current percentage, and then finishes the activity.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val assignment = model.selectedCourseAssignment.value!!
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.COURSE_DETAILS_EVENTS,
                        CourseDetailsEvents.EXIT_COURSE_DETAILS.lookupKey,
                        assignment.title,
                        String.format(
                            resources.getString(R.string.analytics_progress),
                            assignment.assigneeCompletionTimestamp?.let {
                                100
                            } ?: model.percentage.value
                        )
                    )

                    activity?.finish()
                }
            }
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references after the view is destroyed; binding must not be read after
        // this.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the fragment stays registered as an offset listener only while
        // resumed.
        binding.appbar.removeOnOffsetChangedListener(this)

    }

    override fun onResume() {
        super.onResume()
        binding.appbar.addOnOffsetChangedListener(this)
    }
}
