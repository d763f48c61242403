/*
 * Shows one SCORM course step and drives its launch and completion through a view model scoped to
 * this fragment, while copying results into a view model shared with the activity. The step
 * arrives as a navigation argument. The flow is register, then receive a launch link, then open
 * the web view activity. Marking complete first queries SCORM progress, and only a COMPLETED
 * status triggers step completion and a return to the previous screen. Any other outcome of
 * registration, progress or completion is answered with a dialog or a toast. The observers watch
 * the view lifecycle, and the binding is released when the view is destroyed.
 */
package com.dalnotix.android.axis

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.login.AppContainer as InklingContext
import app.ui.binding.FragmentScormStepBinding
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.fragments.ScormWebViewActivity
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.LearnerInfo
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormContentStatus

/**
 * Expects to be hosted by CourseDetailActivity, whose toolbar, step count and analytics it calls
 * through safe casts, so those calls are skipped when the host is a different activity.
 */
class SCORMStepFragment : Fragment() {
    companion object {
        /**
         * Sent as the redirect target inside every RegistrationInfo this fragment builds.
         */
        const val redirectLocation = "https://learning.example"
        /**
         * Intent extra keys that ScormWebViewActivity reads for the launch URL and the title it
         * displays.
         */
        const val scormLink = "scorm_link_to_open"
        const val scormTitle = "scorm_title_to_display"
    }

    /**
     * Shared with the host activity and its other fragments; it supplies the selected course
     * assignment and connectivity, and it receives back-navigation updates.
     */
    private val model: CourseDetailViewModel by activityViewModels()
    var factory: CourseDetailViewModelProviderFactory? = null
    private var _binding: FragmentScormStepBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    val args: SCORMStepFragmentArgs by navArgs()
    /**
     * A separate CourseDetailViewModel instance owned by this fragment, so its network states do
     * not leak into the activity-scoped model.
     */
    lateinit var viewModelContract: StepViewModelContract
    lateinit var step: CourseAssignmentStep

    private fun displayData() {
        // The step must carry a non-null description or this throws while the view is being built.
        binding.stepTitlePart.description.text = FormatHtmlString.fromHtml(step.description!!)

        val time = CourseDetailsUtils().convertMinutesToHours(step.estimatedTimeInMinutes.toInt())
        binding.stepTitlePart.duration.setCustomView(
            true, time, R.plurals.steps_durationInHours, R.plurals.steps_durationInMinutesFull
        )

        binding.stepTitlePart.stepsCount.text =
            (activity as CourseDetailActivity?)?.getStepCount(step)
        // A completion timestamp means the step is already done, so the completed badge replaces
        // the mark-complete button.
        when (step.assigneeCompletionTimestamp) {
            null -> {
                binding.stepCompletedBadge.root.visibility = View.GONE
                binding.markCompleteButtonLayout.root.visibility = View.VISIBLE
            }
            else -> {
                binding.stepCompletedBadge.root.visibility = View.VISIBLE
                binding.markCompleteButtonLayout.root.visibility = View.GONE
            }
        }
        binding.linkLayout.linkText.text = step.scorm?.rusticiTitle
        binding.linkLayout.linkButton.setOnClickListener {
            registerToScormCourse()
        }
        handleScormStep()
        // Keeps the activity-scoped selection in sync whenever this fragment's model refreshes the
        // assignment.
        viewModelContract.courseAssignment.observe(viewLifecycleOwner) {
            model.selectedCourseAssignment.value = it
        }
        // Tapping the button does not complete the step directly; it asks for SCORM progress, and
        // the completion observer below decides what happens next.
        binding.markCompleteButtonLayout.markCompleteButton.setOnClickListener {
            viewModelContract.getScormProgress(
                InklingContext.getInstance().apiContext.account.s9id,
                step.assignedCourseStepId, step.scorm!!.rusticiCourseId
            )
        }
        // Any state other than LOADING or LOADED, such as a failure, is treated as unfinished
        // content and shows the prompt to open the step.
        viewModelContract.scormProgressState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> binding.progressBar.visibility = View.VISIBLE
                NetworkState.LOADED -> binding.progressBar.visibility = View.GONE
                else -> {
                    binding.progressBar.visibility = View.GONE
                    displayFinishCourseMessage()
                }
            }
        }
        // Only COMPLETED posts step completion, with an empty extra-data map; every other status
        // prompts the learner to finish the content first.
        viewModelContract.scormRegistrationCompletion.observe(viewLifecycleOwner) {
            when (it) {
                ScormContentStatus.COMPLETED -> {
                    viewModelContract.completeStep(
                        step.assignedCourseId, step.assignedCourseStepId, hashMapOf()
                    )
                }

                else -> {
                    displayFinishCourseMessage()
                }
            }
        }
    }

    /**
     * The positive button reruns registration, which leads to a new launch link and so reopens the
     * content in the web view.
     */
    private fun displayFinishCourseMessage() {
        AlertDialog.Builder(requireContext()).let {
            it.setTitle(resources.getString(R.string.incomplete_content))
            it.setMessage(resources.getString(R.string.incomplete_content_description))
            it.setPositiveButton(resources.getString(R.string.open_step)) { _, _ ->
                registerToScormCourse()
            }
            it.setNegativeButton(
                resources.getString(R.string.alert_cancel)
            ) { dialog, _ ->
                dialog?.dismiss()
            }

            (it.create()).apply {
                // The dialog must be shown before its buttons are tinted, because getButton
                // returns null until the dialog has been shown.
                show()
                getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    resources.getColor(R.color.dalnotix_1_warm_blue, activity?.theme)
                )
                getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    resources.getColor(R.color.dalnotix_1_warm_blue, activity?.theme)
                )
            }
        }
    }


    private fun handleScormStep() {
        // Logs an analytics event for the open button only once registration has loaded; a failure
        // instead offers a reload dialog.
        viewModelContract.scormRegistrationState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> binding.progressBar.visibility = View.VISIBLE
                NetworkState.LOADED -> {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.OPEN_BUTTON.lookupKey
                    )
                    binding.progressBar.visibility = View.GONE
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    showErrorToReload()
                }
            }
        }
        viewModelContract.scormCourseLaunchLink.observe(viewLifecycleOwner) {
            // A null value or a missing launch link is ignored, so the web view starts only when
            // the server returns a usable URL.
            if (it?.launchLink != null) {
                val intent = Intent(activity, ScormWebViewActivity::class.java)
                intent.putExtra(scormLink, it.launchLink)
                intent.putExtra(scormTitle, step.scorm?.rusticiTitle)
                activity?.startActivity(intent)
            }
        }
        viewModelContract.stepCompletionState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                NetworkState.LOADED -> {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                    )
                    binding.progressBar.visibility = View.GONE
                    // Records the finished step in the shared model before popping, so the
                    // previous screen can react to the completion.
                    model.updateBackNavigationState(args.scormStep)
                    findNavController().popBackStack()
                }
                else -> {
                    // A failed completion leaves the user on this screen with a short error toast,
                    // so the action can be retried.
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(
                        context, resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Builds the learner from the logged-in account and pairs it with this step's assigned id and
     * SCORM course id; a step without SCORM data throws here.
     */
    private fun registerToScormCourse() {
        val learnerInfo = LearnerInfo(
            InklingContext.getInstance().apiContext.account.s9id,
            InklingContext.getInstance().apiContext.account.firstName,
            InklingContext.getInstance().apiContext.account.lastName
        )
        val registrationInfo = RegistrationInfo(
            redirectLocation, learnerInfo, step.assignedCourseStepId, step.scorm!!.rusticiCourseId
        )
        viewModelContract.registerToScormCourse(registrationInfo)
    }

    /**
     * The only way out of this dialog is its reload button, which retries registration.
     */
    private fun showErrorToReload() {
        AlertDialog.Builder(requireContext()).let {
            it.setMessage(resources.getString(R.string.common_error_message))
            it.setNeutralButton(resources.getString(R.string.reload)) { _, _ ->
                registerToScormCourse()
            }

            (it.create()).apply {
                show()
                getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                    resources.getColor(R.color.dalnotix_1_warm_blue, activity?.theme)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Ordering matters: step, the factory and viewModelContract must all be set before
        // displayData, which reads them.
        _binding = FragmentScormStepBinding.inflate(inflater, container, false)
        step = args.scormStep
        // Requires the shared model to already hold a selected course assignment; otherwise view
        // creation throws.
        factory = CourseDetailViewModelProviderFactory(
            model.selectedCourseAssignment.value!!, ServiceLocator.instance()
                .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        )
        viewModelContract = ViewModelProvider(
            this,
            factory!!
        )[CourseDetailViewModel::class.java]
        (activity as CourseDetailActivity?)?.updateToolBar(title = step.title)
        activity?.actionBar
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            EventTypes.STEP_DETAILS_EVENT, StepDetailsEvents.SCREEN_NAME.lookupKey
        )

        displayData()
        // A null connectivity value leaves both buttons in their current state; only an explicit
        // true or false toggles them.
        model.internetConnection.observe(viewLifecycleOwner) {
            if (it == true) {
                binding.markCompleteButtonLayout.markCompleteButton.enableButton(true)
                binding.linkLayout.linkButton.enableButton(true)
            } else if (it == false) {
                binding.markCompleteButtonLayout.markCompleteButton.enableButton(false)
                binding.linkLayout.linkButton.enableButton(false)
            }
        }

        activity?.let {
            val dispatcher = it.onBackPressedDispatcher
            // Bound to viewLifecycleOwner, so the callback is removed with the view and cannot pop
            // the back stack after this screen is gone.
            dispatcher.addCallback(
                viewLifecycleOwner, object : OnBackPressedCallback(true) {
                    // Logs the exit with the step title and its step-count text, then pops this
                    // fragment.
                    override fun handleOnBackPressed() {
                        (activity as CourseDetailActivity?)?.let { courseActivity ->
                            courseActivity.logAnalyticsCourseEvents(
                                EventTypes.STEP_DETAILS_EVENT,
                                StepDetailsEvents.EXIT_STEP.lookupKey, step.title,
                                (activity as CourseDetailActivity?)?.getStepCount(step).toString()
                            )

                        }
                        findNavController().popBackStack()
                    }
                }
            )
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be collected while the fragment instance
        // lives on the back stack.
        _binding = null
    }
}
