/*
 * Shows a single course step received through navigation arguments and lets the user mark it
 * complete, adding trainer initials when the step requires a sign-off. onCreateView builds a
 * fragment-scoped view model from the assignment held by the activity-shared model. displayData
 * then fills the UI, observes completion results and assignment updates, and wires the button
 * through handleStepCompletion. A successful completion refreshes the shared model, and
 * updateButton then either relabels the button or hides it and navigates up. Connectivity from the
 * shared model enables or disables the button, and a back press logs an exit event before popping
 * the back stack.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.ui.binding.ActivityStepBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.util.HashMap

class ActivityStepFragment : Fragment() {
    companion object {
        const val trainer_initialsKey = "trainerInitials"
    }

    /**
     * Valid only between onCreateView and onDestroyView, because _binding is null outside that
     * window.
     */
    private val binding get() = _binding!!
    private var _binding: ActivityStepBinding?= null
    /**
     * Activity-scoped and shared with the host. It is a different instance from viewModelContract,
     * even though both use the same class.
     */
    private val model: CourseDetailViewModel by activityViewModels()
    private val args : ActivityStepFragmentArgs by navArgs()
    private lateinit var activityStep: CourseAssignmentStep
    private lateinit var viewModelContract : StepViewModelContract
    private lateinit var factory: CourseDetailViewModelProviderFactory
    /**
     * Initials typed on this screen. They are set on click when the edit box is non-empty, and
     * reused for the submit-initials path and to lock the box after success.
     */
    private var addedInitials: String? = null
    /**
     * Decides which analytics event a LOADED completion logs: mark-complete when true,
     * submit-initials when false.
     */
    private var isMarkCompleteButtonClicked: Boolean = true

    /**
     * Replaces the editable initials field with read-only text showing the given initials.
     */
    private fun disableEditBox(initials: String) {
        binding.trainerSignOffRequired.trainerEditText.visibility = View.GONE
        binding.trainerSignOffRequired.trainerTextView.visibility = View.VISIBLE
        binding.trainerSignOffRequired.trainerTextView.text = initials
    }

    private fun displayData(step: CourseAssignmentStep) {
        binding.stepTitlePart.description.text = FormatHtmlString.fromHtml(step.description!!)
        val duration: Pair<Int, Int> = CourseDetailsUtils().convertMinutesToHours(step.estimatedTimeInMinutes.toInt())
        binding.stepTitlePart.duration.setCustomView(showIcon = true, duration, R.plurals.steps_durationInHours, R.plurals.steps_durationInMinutesFull)
        binding.stepTitlePart.stepsCount.text = (activity as CourseDetailActivity?)?.getStepCount(step)

        //display/hide the trainer signOff ui and mark complete button ui
        if(step.trainerSignOffRequired == true) {
            binding.trainerSignOffRequired.root.visibility = View.VISIBLE
            // Initials are locked in only once a sign-off timestamp exists. A step that requires
            // sign-off but has none keeps the box editable.
            if (step.trainerSignOffTimestamp != null) {
                step.trainerInitials?.let { disableEditBox(it) }
            }
        }
        else {
            binding.trainerSignOffRequired.root.visibility = View.GONE
        }

        // For an already completed step, updateButton(false) either relabels the button as
        // submit-initials or hides it, but never navigates away.
        if(step.assigneeCompletionTimestamp != null){
            binding.stepCompletedBadge.root.visibility = View.VISIBLE
            updateButton(wasButtonClicked = false)
        }
        else{
            binding.stepCompletedBadge.root.visibility = View.GONE
            binding.markCompleteButtonLayout.root.visibility = View.VISIBLE
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        viewModelContract.stepCompletionState.observe(viewLifecycleOwner, Observer {
            when (it) {
                NetworkState.LOADING -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                NetworkState.LOADED -> {
                    if(isMarkCompleteButtonClicked){
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.STEP_DETAILS_EVENT, StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey)
                    }
                    else{
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.STEP_DETAILS_EVENT, StepDetailsEvents.SUBMIT_BUTTON.lookupKey)
                    }
                    binding.progressBar.visibility = View.GONE
                    // Passes the navigation-argument step to the shared model after a successful
                    // completion.
                    model.updateBackNavigationState(args.activityStep)
                    // With a sign-off step and no initials anywhere, the button stays and turns
                    // into submit-initials. Otherwise it is hidden and the screen navigates up.
                    // For example, a step that needs no sign-off returns to the previous screen
                    // right away.
                    updateButton(wasButtonClicked = true)
                    binding.stepCompletedBadge.root.visibility = View.VISIBLE
                    // Set only if the user typed initials before clicking, so initials that came
                    // from the server stay as shown.
                    addedInitials?.let { disableEditBox(it) }
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(context, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
                }
            }
        })

        viewModelContract.courseAssignment.observe(viewLifecycleOwner, Observer{
            // Forwards the refreshed assignment to the activity-shared model so other screens see
            // it.
            model.selectedCourseAssignment.value = it

            })
        handleStepCompletion(step)
    }

    private fun displaySubmitButton(): Boolean {
         // True only when sign-off is required and neither the step's own initials nor initials
         // typed here are present.
         return activityStep.trainerSignOffRequired == true && (activityStep.trainerInitials.isNullOrEmpty() && addedInitials.isNullOrEmpty())
    }

    private fun handleStepCompletion(step: CourseAssignmentStep) {
        binding.markCompleteButtonLayout.markCompleteButton.setOnClickListener {
            // Read at click time, so whatever is currently in the edit box is what gets sent.
            val trainerInitials  = binding.trainerSignOffRequired.trainerEditText.text?.toString()
            val stepCompletionAPIParams = HashMap<String, String>()
            // Empty input leaves the params empty and keeps any initials typed earlier in
            // addedInitials.
            if (!trainerInitials.isNullOrEmpty()) {
                stepCompletionAPIParams[trainer_initialsKey] = trainerInitials
                addedInitials = trainerInitials
                }
            // The path is chosen from the button's current label, which updateButton changes to
            // submit-initials when needed.
            if (binding.markCompleteButtonLayout.markCompleteButton.text == resources.getString(R.string.mark_complete)) {
                isMarkCompleteButtonClicked = true
                viewModelContract.completeStep(step.assignedCourseId, step.assignedCourseStepId, stepCompletionAPIParams)
            } else {
                isMarkCompleteButtonClicked = false
                // Copied to a local so the null check narrows its type. It holds the current input
                // or initials entered earlier.
                val savedInitials = addedInitials
                if (!savedInitials.isNullOrEmpty()) {
                    stepCompletionAPIParams[trainer_initialsKey] = savedInitials
                    viewModelContract.completeStep(step.assignedCourseId, step.assignedCourseStepId, stepCompletionAPIParams)
                } else {
                    // With no initials, no request is sent. The field gets focus and the soft
                    // keyboard is shown instead.
                    binding.trainerSignOffRequired.trainerEditText.requestFocus()
                    val imm: InputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(binding.trainerSignOffRequired.trainerEditText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }

    /**
     * wasButtonClicked is true only after a completion made on this screen, and only then may
     * hiding the button navigate up.
     */
    private fun updateButton(wasButtonClicked : Boolean) {
        //Check if step has trainer Signoff and Initials are not added yet.
        if (displaySubmitButton()) {
            binding.markCompleteButtonLayout.markCompleteButton.text = resources.getString(R.string.submit_initials)
            binding.markCompleteButtonLayout.markCompleteButton.setBackgroundBlue()
        } else {
            binding.markCompleteButtonLayout.root.visibility = View.GONE
            if(wasButtonClicked) {
                binding.root.findNavController().navigateUp()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{

        _binding = ActivityStepBinding.inflate(inflater, container, false)
        activityStep = args.activityStep
        // The shared model must already hold a selected assignment before this screen opens,
        // because the factory needs a non-null value.
        val selectedCourseAssignment: CourseAssignment? = model.selectedCourseAssignment.value

        //create the {@link viewModelFactory} and {@link viewModel}
        factory = CourseDetailViewModelProviderFactory(selectedCourseAssignment!!, ServiceLocator.instance().getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository)
        // Scoped to this fragment, so each fragment instance gets its own completion state and
        // assignment LiveData.
        viewModelContract = ViewModelProvider(this, factory).get(CourseDetailViewModel::class.java)

        //update toolbar
        (activity as CourseDetailActivity?)?.updateToolBar(title = activityStep.title)
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(EventTypes.STEP_DETAILS_EVENT, StepDetailsEvents.SCREEN_NAME.lookupKey)
        //display step  data
        displayData(activityStep)


        // Null values are ignored, leaving the button's enabled state unchanged.
        model.internetConnection.observe(viewLifecycleOwner, Observer{
            if(it == true){
                binding.markCompleteButtonLayout.markCompleteButton.enableButton(true)
            }else if( it == false){
                binding.markCompleteButtonLayout.markCompleteButton.enableButton(false)
            }
        })
        // Enabled from the start and tied to the view lifecycle, so it intercepts back presses
        // only while this view exists.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                (activity as CourseDetailActivity?)?.run { logAnalyticsCourseEvents(EventTypes.STEP_DETAILS_EVENT,StepDetailsEvents.EXIT_STEP.lookupKey , activityStep.title, (activity as CourseDetailActivity?)?.getStepCount(activityStep).toString()) }
                findNavController().popBackStack()
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment no longer references the destroyed views.
        _binding = null
    }
}
