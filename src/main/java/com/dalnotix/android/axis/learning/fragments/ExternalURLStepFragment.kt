/*
 * Shows one course step that points to an external web address, with its description, duration,
 * step count and completion badge, and lets the user open the link or mark the step complete. The
 * step comes from the navigation arguments, and the current assignment comes from the
 * activity-scoped view model. A second, fragment-scoped view model is built from that assignment
 * and a learning repository, and it sends the completion request. Its results are observed to show
 * progress, update the shared model and navigate back. All view work runs between onCreateView and
 * onDestroyView, while the binding is set.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.library.util.DebugLog
import app.ui.binding.FragmentExternalUrlStepBinding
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

/**
 * View external URLs from this fragment.
 */
class ExternalURLStepFragment : Fragment() {

    /**
     * Backing field for the view binding; it is non-null only from onCreateView until
     * onDestroyView.
     */
    private var _binding: FragmentExternalUrlStepBinding? = null
    /**
     * Shared with the activity, so the selected assignment, connectivity and back-navigation state
     * are seen by the other step screens.
     */
    private val model: CourseDetailViewModel by activityViewModels()
    val args: ExternalURLStepFragmentArgs by navArgs()
    private lateinit var linkStep: CourseAssignmentStep
    private var factory: CourseDetailViewModelProviderFactory? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so listeners and observers must
     * be tied to viewLifecycleOwner.
     */
    private val binding: FragmentExternalUrlStepBinding get() = _binding!!
    /**
     * A separate view-model instance scoped to this fragment, not the activity-scoped model above;
     * completion requests and their state live here.
     */
    private lateinit var viewModelContract: StepViewModelContract


    companion object {
        const val TAG = "ExternalURLStepFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExternalUrlStepBinding.inflate(inflater, container, false)
        linkStep = args.linkStep
        // Precondition: the activity must have set a selected assignment before this view is
        // created, otherwise this throws.
        val assignment = model.selectedCourseAssignment.value!!
        val repository = ServiceLocator.instance()
                .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository

        factory = CourseDetailViewModelProviderFactory(assignment, repository)
        // Because the owner is this fragment, the instance is created once per fragment and
        // survives view recreation, so the factory's assignment is the one read on first creation.
        viewModelContract = ViewModelProvider(this, factory!!)
                .get(CourseDetailViewModel::class.java)
        (activity as CourseDetailActivity?)?.updateToolBar(
                title = linkStep.title
        )
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                EventTypes.STEP_DETAILS_EVENT,
                StepDetailsEvents.SCREEN_NAME.lookupKey
        )
        // Must run after viewModelContract is assigned, since displayData observes and calls it.
        displayData()
        // A null value leaves both buttons in their current state; only true or false changes
        // them.
        model.internetConnection.observe(viewLifecycleOwner) { hasInternetConnection: Boolean? ->
            if (hasInternetConnection == true) {
                binding.markCompleteButtonLayout.markCompleteButton.enableButton(true)
                binding.linkLayout.linkButton.enableButton(true)
            } else if (hasInternetConnection == false) {
                binding.markCompleteButtonLayout.markCompleteButton.enableButton(false)
                binding.linkLayout.linkButton.enableButton(false)
            }
        }
        // Registered with the view lifecycle, so the callback is removed when the view is
        // destroyed and cannot touch a released binding.
        activity?.onBackPressedDispatcher?.addCallback(
                (viewLifecycleOwner),
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                                EventTypes.STEP_DETAILS_EVENT,
                                StepDetailsEvents.EXIT_STEP.lookupKey,
                                linkStep.title,
                                (activity as CourseDetailActivity?)?.getStepCount(linkStep).toString()
                        )
                        findNavController().navigateUp()
                    }

                })

        return binding.root
    }

    private fun disableButton() {
        binding.markCompleteButtonLayout.root.visibility = View.GONE
    }

    private fun displayData() {
        // Precondition: the step must carry a description, because a null value throws here.
        binding.stepTitlePart.description.text = FormatHtmlString.fromHtml(linkStep.description!!)
        val durations = CourseDetailsUtils().convertMinutesToHours(linkStep.estimatedTimeInMinutes.toInt())
        binding.stepTitlePart.durationView.setCustomView(
                true,
                durations,
                R.plurals.steps_durationInHours,
                R.plurals.steps_durationInMinutesFull
        )
        binding.stepTitlePart.stepsCount.text = (activity as CourseDetailActivity?)?.getStepCount(linkStep)
        // A completion timestamp marks the step as already done, so the badge is shown and the
        // mark-complete area is hidden entirely.
        if (linkStep.assigneeCompletionTimestamp != null) {
            binding.stepCompletedBadge.root.visibility = View.VISIBLE
            disableButton()

        } else {
            binding.stepCompletedBadge.root.visibility = View.GONE
            binding.markCompleteButtonLayout.root.visibility = View.VISIBLE
        }
        linkStep.externalUrl
        binding.linkLayout.linkText.text = linkStep.externalUrl

        binding.linkLayout.linkButton.setOnClickListener {
            (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.STEP_DETAILS_EVENT,
                    StepDetailsEvents.OPEN_BUTTON.lookupKey
            )
            val url = linkStep.externalUrl
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // When no installed app can handle the address, the tap is only logged and the user
            // sees nothing.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                activity?.startActivity(intent)
            } else {
                DebugLog.logVerbose(TAG, "No Intent available to handle action")
            }

        }
        // LOADING shows the spinner and LOADED leaves the screen. Every other state, errors
        // included, hides the spinner and shows a generic error toast. The spinner is not hidden
        // on LOADED because the fragment navigates away.
        viewModelContract.stepCompletionState.observe(viewLifecycleOwner, { state: NetworkState ->
            if (state == NetworkState.LOADING) {
                binding.progressBar.visibility = View.VISIBLE
            } else if (state == NetworkState.LOADED) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                )
                // Passes the original navigation argument to the shared model, not an updated copy
                // of the step.
                model.updateBackNavigationState(args.linkStep)
                findNavController().navigateUp()
            } else {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(context, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
            }
        })

        // Copies each assignment the fragment-scoped model emits into the shared model, so the
        // other screens see the step's new completion.
        viewModelContract.courseAssignment.observe(viewLifecycleOwner) { courseAssignment: CourseAssignment? ->
            model.selectedCourseAssignment.value = courseAssignment
        }
        binding.markCompleteButtonLayout.markCompleteButton.setOnClickListener {
            // The completion request is sent with no extra metadata.
            val metaData = HashMap<String, String>()
            viewModelContract.completeStep(linkStep.assignedCourseId,
                    linkStep.assignedCourseStepId,
                    metaData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment holds no views after its view is gone.
        _binding = null
    }
}
