/*
 * Shows the sign-off screen for the selected course: its steps in sorted order, an acknowledgement
 * message and one button. The fragment reads and writes state on the activity-scoped
 * CourseDetailViewModel, both directly and through CourseSignOffViewModelContract. When the course
 * needs trainer sign-off, the button opens the trainer sign-off screen and a back press logs an
 * exit event. Otherwise the button asks the view model to complete the course, and the
 * completion-state observer leaves the screen once the state is LOADED. The scroll container is
 * scrolled to its bottom after it has been laid out.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import app.library.util.ScreenUtils
import app.ui.binding.CourseSignOffBinding

import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TrainerSignOffEvents
import com.dalnotix.android.axis.learning.courseAdapters.CourseSignOffAdapter
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseSignOffViewModelContract
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.SignoffParams

class CourseSignOffFragment : Fragment() {

    private var _binding: CourseSignOffBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private lateinit var viewModelContract: CourseSignOffViewModelContract
    private val model: CourseDetailViewModel by activityViewModels()
    lateinit var course: CourseAssignment

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = CourseSignOffBinding.inflate(inflater, container, false)
        viewModelContract = model
        // The activity must set selectedCourseAssignment before this screen opens, because a null
        // value throws here.
        course = model.selectedCourseAssignment.value!!

        if (course.courseLevelSignOffRequired) {
            // The flag is cleared after logging, so the start events fire once per arrival from
            // course details and not again when the view is recreated.
            if (model.naviagtingFromCourseDetailsToTrainerSignOff) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.TRAINER_SIGN_OFF_EVENT, TrainerSignOffEvents.SCREEN_NAME.lookupKey)
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.TRAINER_SIGN_OFF_EVENT, TrainerSignOffEvents.START_TRAINER_SIGN_OFF.lookupKey, course.title)
                model.naviagtingFromCourseDetailsToTrainerSignOff = false
            }

            // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed;
            // courses without trainer sign-off keep the default back behaviour.
            activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.TRAINER_SIGN_OFF_EVENT, TrainerSignOffEvents.EXIT_TRAINER_SIGN_OFF.lookupKey, course.title)
                    findNavController().popBackStack()
                }
            })
        }
        setValuesToViews()
        return binding.root
    }

    private fun setValuesToViews() {

        binding.courseSignOff.initialsView.root.visibility = View.GONE
        binding.courseSignOff.button.text = resources.getString(R.string.acknowledge)

        // Large screens call updateToolBar with no arguments, while other screens pass a
        // back-arrow drawable and two colours resolved with the activity theme.
        if (ScreenUtils.isLargeScreen(requireContext())) {
            (activity as CourseDetailActivity?)?.updateToolBar()
        } else {
            activity?.let {
                (it as CourseDetailActivity?)?.let { courseDetailActivity ->
                    courseDetailActivity.updateToolBar(
                            resources.getDrawable(R.drawable.ic_arrow_back_black, courseDetailActivity.theme),
                            resources.getColor(R.color.canvas_grey, courseDetailActivity.theme),
                            resources.getColor(R.color.soft_black, courseDetailActivity.theme)
                    )
                }
            }
        }

        val signOffStepsAdapter = CourseSignOffAdapter()
        binding.courseSignOff.stepsRecyclerview.adapter = signOffStepsAdapter
        val sortedStepsList = CourseDetailsUtils().getSortedSteps(course.steps)
        signOffStepsAdapter.submitList(sortedStepsList)
        val acknowledgeMessage = resources.getString(R.string.acknowledge_message_for_trainee, course.title)
        binding.courseSignOff.message.text = FormatHtmlString.fromHtml(acknowledgeMessage)

        val scrollView = binding.courseSignOff.scrollContainer
        // Heights are only usable after layout, so the scroll happens now only if the view is laid
        // out with no layout pending; otherwise it waits for the next layout.
        if (ViewCompat.isLaidOut(scrollView) && !scrollView.isLayoutRequested) {
            scrollscrollView(scrollView, binding.courseSignOff.scrollContainer)
        } else {
            // Scroll once the first layout pass has finished
            scrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removing the listener first limits the scroll to one time, instead of
                    // repeating on every later layout change.
                    v.removeOnLayoutChangeListener(this)
                    scrollscrollView(binding.courseSignOff.scrollContainer, binding.courseSignOff.scrollContainer)
                }
            })
        }

        binding.courseSignOff.button.setOnClickListener {
            if (course.courseLevelSignOffRequired) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.TRAINER_SIGN_OFF_EVENT, TrainerSignOffEvents.ACKNOWLEDGE_BUTTON.lookupKey)
                val navigateToTrainer = CourseSignOffFragmentDirections.courseSignOffToTrainerSignOff()
                findNavController().navigate(navigateToTrainer)
            } else {
                // Completing without trainer sign-off sends SignoffParams with both values null.
                viewModelContract.completeCourse(SignoffParams(null, null))
            }

        }
        // Any state other than LOADING or LOADED hides the progress bar and shows a generic error
        // toast.
        viewModelContract.getCourseCompletionState().observe(
                viewLifecycleOwner, { networkState ->
            when (networkState) {
                NetworkState.LOADING -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                NetworkState.LOADED -> {
                    binding.progressBar.visibility = View.GONE
                    // Stored on the activity-scoped model, so the completion survives this view
                    // and is checked again when the view is recreated.
                    model.userCompletedCourse = true
                    findNavController().popBackStack()
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(
                            context,
                            resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        )

        // If the course was already completed earlier, the recreated view leaves the screen
        // immediately.
        if (model.userCompletedCourse)
            findNavController().popBackStack()

        // A null value matches neither branch and leaves the button unchanged.
        model.internetConnection.observe(viewLifecycleOwner, { isInternetOn ->
            when {
                isInternetOn == true -> {
                    binding.courseSignOff.button.enableButton(true)
                }
                isInternetOn == false -> {
                    binding.courseSignOff.button.enableButton(false)
                }
            }
        })
    }


    // Scrolls so that the bottom of the last child is in view
    private fun scrollscrollView(scrollView: NestedScrollView, container: FrameLayout) {
        // A height of 0 means the view has not been measured yet, so nothing is scrolled.
        if (container.height > 0) {
            val scrollMax = scrollView.getChildAt(scrollView.childCount - 1)
            // Both callers pass the scroll container as container. Example: last child bottom
            // 1500, padding bottom 20, height 800, scrollY 200 gives 1500 + 20 - 800 - 200 = 520
            // pixels to scroll.
            val belowTheFoldY =
                    scrollMax.bottom + scrollView.paddingBottom - container.height - scrollView.scrollY
            scrollView.smoothScrollBy(0, belowTheFoldY)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the binding does not outlive the destroyed view.
        _binding = null
    }

}
