/*
 * Shows the last review step of the assign-course flow, with counts of the chosen courses,
 * assignees and supervisors, and sends the assignment when the assign button is tapped. Courses
 * come from the shared courses view model, while people come from the navigation arguments. The
 * teams flag LiveData picks one of two setups: team members only in three steps, or users plus
 * supervisors in four steps. Three activity-scoped view models carry state to and from the edit
 * screens, and their "edited" flags decide whether this screen refills the edit lists. The binding
 * is valid only between onCreateView and onDestroyView.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.R
import app.ui.binding.ReviewCourseBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.api.PublishedCourse

class FragmentReviewCourse : Fragment() {

    /**
     * Activity-scoped, so every fragment of the flow reads and writes the same instance;
     * assignment requests, teamsFlag and internetConnection all come from here.
     */
    private val model: AssignCourseViewModel by activityViewModels()
    private val modelSharedAssignees: SharedAssignAssigneesViewModel by activityViewModels()
    private val modelSharedCourses: SharedSearchCoursesViewModel by activityViewModels()
    val args: FragmentReviewCourseArgs by navArgs()

    private var _binding: ReviewCourseBinding? = null
    /**
     * Throws once _binding has been cleared in onDestroyView. Observers are tied to
     * viewLifecycleOwner, so they stop before that happens.
     */
    private val binding: ReviewCourseBinding get() = _binding!!

    /**
     * Set in onCreateView from the checked-courses LiveData, or an empty array if it holds null.
     * The same array goes to every edit action and to both assign calls.
     */
    private lateinit var coursesList: Array<PublishedCourse>

    /**
     * Reset in onCreateView, so a recreated view registers its own observer; the old one is
     * removed along with the previous viewLifecycleOwner.
     */
    private var isNetworkStateObserved = false

    /**
     * The observer is registered once per view, on the first assign tap. LOADED closes the activity with RESULT_OK,
     * LOADING shows progress, and any other state hides progress and shows a generic error toast.
     */
    private fun assignCourseNetworkState() {
        // Without this guard, each extra tap would add another observer, and every state change
        // would be handled once per tap.
        if (isNetworkStateObserved) return
        isNetworkStateObserved = true
        model.assignCourseNetworkState.observe(viewLifecycleOwner, Observer { networkState ->
            when (networkState) {
                NetworkState.LOADING -> {
                    binding.progressAssignment.isVisible = true
                }
                NetworkState.LOADED -> {
                    // Requires teamsFlag to already hold a value; the analytics events are logged
                    // only for the teams flow.
                    if(model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled)
                    {
                        (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.ASSIGN_COURSE_BUTTON.lookupKey);
                        // Conversion event.
                        DalnotixApplication.getInstance(requireContext()).logAnalyticsEvent(EventTypes.CONVERSION_EVENT, ConversionEvents.COURSE_ASSIGNMENT_COMPLETE.lookupKey);
                    }
                    binding.progressAssignment.isVisible = false
                    // The result is set before finish so the caller of AssignCourseActivity
                    // receives RESULT_OK.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
                else -> {
                    binding.progressAssignment.isVisible = false
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * The two branches cover true and false, so the button is always either fully opaque and
     * enabled or dimmed to half alpha and disabled.
     */
    private fun enableButton(isButtonEnabled: Boolean) {
        if (isButtonEnabled == true) {
            binding.assignCourse.apply {
                alpha = 1f
                isEnabled = true
            }
        } else if (isButtonEnabled == false) {
            binding.assignCourse.apply {
                alpha = 0.5f
                isEnabled = false
            }
        }
    }

    /**
     * Returns false only when coming back from the edit-assignees screen with no edits; the edit
     * list then keeps its current contents instead of being refilled from args. For example,
     * readFrom=true and edited=false gives false, while readFrom=false gives true whatever the
     * edited flag says.
     */
    private fun isAssigneeListUpdate(): Boolean {
        if (modelSharedAssignees.readFromEditAssignees.value!!) {
            if (!modelSharedAssignees.isListEdited.value!!) return false
        }
        return true
    }

    /**
     * Same rule as isAssigneeListUpdate, applied to the courses view model's flags; both values
     * must be non-null.
     */
    private fun isCourseListUpdate(): Boolean {
        if (modelSharedCourses.isReadFromEditCourses.value!!) {
            if (!modelSharedCourses.isListEdited.value!!) return false
        }
        return true
    }

    /**
     * Same rule for supervisors, using the separate supervisor edited flag so assignee and
     * supervisor edits are tracked independently.
     */
    private fun isSupervisorListUpdate(): Boolean {
        if (modelSharedAssignees.readFromEditSupervisor.value!!) {
            if (!modelSharedAssignees.isSupervisorListEdited.value!!) return false
        }
        return true
    }

    /**
     * All three rows navigate with the same five values, so the edit screens can rebuild the full
     * flow state. Only the course and assignee rows log analytics, and only when teams is enabled.
     */
    private fun setReviewContentOnClickListeners() {
        binding.coursesContainer.setOnClickListener {
            if(model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled)
            {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.EDIT_COURSE.lookupKey);
            }
            val action =
                FragmentReviewCourseDirections.actionReviewCourseToEditCourses(
                    coursesList,
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete
                )
            findNavController().navigate(action)
        }
        binding.assigneesContainer.setOnClickListener {
            if(model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled)
            {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.EDIT_ASSIGNEE.lookupKey);
            }
            val action =
                FragmentReviewCourseDirections.actionReviewCourseToEditAssignees(
                    coursesList,
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete
                )
            findNavController().navigate(action)
        }
        binding.reviewContentSupervisor.setOnClickListener {
            val action =
                FragmentReviewCourseDirections.actionReviewCourseToEditSupervisors(
                    coursesList,
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete
                )
            findNavController().navigate(action)
        }
    }

    /**
     * Four-step flow: step four is shown and tinted, and the supervisor count is displayed. Both
     * member lists from args must be non-null.
     */
    private fun setupTeamFlagIsOff(courseListSize: Int) {
        val stepProgress = getString(R.string.assign_course_step_progress, 4, 4)
        binding.contentBannerSearch.apply {
            stepFour.isVisible = true
            stepFour.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.step_progress_light_green
                )
            )
        }

        binding.reviewCourseItems.text = courseListSize.toString()
        binding.reviewAssigneesItems.text = args.assignUserMemberList!!.size.toString()
        binding.reviewSupervisorItems.text = args.assignSupervisorMemberList!!.size.toString()
        binding.contentBannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(stepProgress)
        // Back jumps to the addSupervisors destination and keeps it on the stack, skipping the
        // edit screens in between.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            findNavController().popBackStack(R.id.addSupervisors, false)
        }
        binding.assignCourse.setOnClickListener {
            // Disables the review content while the request runs. Nothing here re-enables it after
            // an error.
            binding.reviewCourseContent.isEnabled = false
            model.assignCoursesTeamsOff(coursesList, args.assignUserMemberList!!, args.assignSupervisorMemberList!!)
            assignCourseNetworkState()
        }
    }

    /**
     * Three-step flow: supervisors play no part, so their row is hidden and only team members are
     * counted and sent.
     */
    private fun setupTeamFlagIsOn(courseListSize: Int) {
        val stepProgress = getString(R.string.assign_course_step_progress, 3, 3)

        binding.reviewContentSupervisor.isVisible = false
        binding.reviewCourseItems.text = courseListSize.toString()
        binding.reviewAssigneesItems.text = args.assignUserTeammemberList!!.size.toString()
        binding.reviewContentSupervisor.isVisible = false
        binding.contentBannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(stepProgress)

        // Back returns to addAssignees, the last input step of this flow, and keeps it on the
        // stack.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            findNavController().popBackStack(R.id.addAssignees, false)
        }
        binding.assignCourse.setOnClickListener {
            binding.reviewCourseContent.isEnabled = false
            model.assignCoursesTeamsOn(coursesList, args.assignUserTeammemberList!!)
            assignCourseNetworkState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // root itself.
        _binding = ReviewCourseBinding.inflate(inflater, container, false)
        isNetworkStateObserved = false

        coursesList =
            modelSharedCourses.helperCheckedCoursesListLiveData.value?.toTypedArray()
                ?: arrayOf()

        val courseListSize: Int = coursesList.size
        binding.contentBannerSearch.searchBanner.isVisible = false
        binding.contentBannerSearch.stepTwo.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.step_progress_light_green
                )
            )
        binding.contentBannerSearch.stepThree.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.step_progress_light_green
                )
            )

        // Fills the edit-course list from the current selection unless this is a return from edit
        // courses with no edits, then clears the flag. postValue applies the change asynchronously
        // on the main thread.
        if (isCourseListUpdate()) {
            modelSharedCourses.updateEditCourseList(coursesList.toMutableList())
            modelSharedCourses.isListEdited.postValue(false)

        }

        // Runs the matching setup on every emission of teamsFlag while the view exists. A status
        // that is neither Enabled nor Disabled sets nothing up, so the assign button gets no
        // listener.
        model.teamsFlag.observe(viewLifecycleOwner, Observer { teamsFlag ->

            if(teamsFlag.data is TeamsFeatureStatus.Enabled)
            {
                // savedInstanceState is null only on first creation, so the review screen event is
                // logged once and not again after recreation. The counts fall back to 0 when the
                // team-member list is null.
                if (savedInstanceState == null) {
                    (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.REVIEW_ASSIGN_SCREEN_NAME.lookupKey,String.format(resources.getString(R.string.analytics_review_courses), courseListSize),String.format(resources.getString(R.string.analytics_review_assignees), args.assignUserTeammemberList?.size ?: 0));
                }
                if (isAssigneeListUpdate()) {
                    modelSharedAssignees.updateEditAssignTeamMemberList(args.assignUserTeammemberList!!.toMutableList())
                    modelSharedAssignees.isListEdited.postValue(false)
                }
                setupTeamFlagIsOn(courseListSize)
            }
            else if (teamsFlag.data is TeamsFeatureStatus.Disabled) {

                // Disabled flow: the assignee and supervisor edit lists are refilled separately,
                // each following its own edited flag.
                if (isAssigneeListUpdate()) {
                    modelSharedAssignees.updateEditAssignUserList(args.assignUserMemberList!!.toMutableList())
                    modelSharedAssignees.isListEdited.postValue(false)
                }
                if (isSupervisorListUpdate()) {
                    modelSharedAssignees.updateEditSupervisorList(args.assignSupervisorMemberList!!.toMutableList())
                    modelSharedAssignees.isSupervisorListEdited.postValue(false)
                }
                setupTeamFlagIsOff(courseListSize)
            }
        })

        setReviewContentOnClickListeners()

        // A null connection value matches neither branch, which leaves the button in its current
        // state.
        model.internetConnection.observe(viewLifecycleOwner, Observer {
            when {
                it == true -> {
                    enableButton(true)
                }
                it == false -> {
                    enableButton(false)
                }
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the binding is not held beyond the view's lifetime; later
        // binding access throws.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores an entry so the restored bundle is non-null; that is what stops the first-show
        // analytics event from firing again after recreation.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }


}
