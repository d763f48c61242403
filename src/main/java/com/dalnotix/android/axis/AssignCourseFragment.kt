/*
 * Shows the first step of a course-assignment flow: a vertical list of published courses the user
 * checks, a search banner that opens a search screen, and a continue button that passes the team
 * and the checked courses on to the assignees screen. Data comes from two activity-scoped view
 * models: AssignCourseViewModel (course list, load state, connectivity, teams flag) and
 * SharedSearchCoursesViewModel (checked set, course picked in search, highlighted course). Because
 * they are activity-scoped, the search screen works on the same state. Observers push course lists
 * into AssignCourseController, whose adapter backs the RecyclerView. The teams flag, combined with
 * a non-null team, switches the step label, pull-to-refresh and analytics logging.
 */
package com.dalnotix.android.axis

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignCourseController
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.SharedSearchCoursesViewModel
import app.ui.binding.AssignCourseFragmentBinding
import com.dalnotix.api.Team

class AssignCourseFragment : Fragment() {

    /**
     * Built in onCreateView from the hosting activity, which must be an AssignCourseActivity or
     * the cast throws.
     */
    lateinit var controller: AssignCourseController
    private var _binding: AssignCourseFragmentBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroyView clears it; observers
     * use viewLifecycleOwner, so they stop before the view is gone.
     */
    private val binding get() = _binding!!
    private val model: AssignCourseViewModel by activityViewModels()
    private val modelShared: SharedSearchCoursesViewModel by activityViewModels()
    private lateinit var manager: LinearLayoutManager

    /**
     * Set true only when the feature is enabled and a team was passed. It gates analytics, the
     * scroll listener's logging and pull-to-refresh.
     */
    internal var teamFlagEnabled = false
    /**
     * Set once a search result is applied, and consumed by the next onChanged dispatch, which
     * scrolls to that row and clears it.
     */
    var flagCenter = false
    var team: Team? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = AssignCourseFragmentBinding.inflate(inflater, container, false)

        // A null team makes the screen behave as if the feature were off, even when the flag
        // reports Enabled.
        team = requireArguments().getParcelable("ASSIGN_COURSE_TEAM")

        manager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        controller =
            AssignCourseController(requireActivity() as AssignCourseActivity)
        // The load starts before the observers below are registered; LiveData hands the latest
        // value to a new observer, so an early result is not lost.
        model.getCoursesList()

        model.teamsFlag.observe(viewLifecycleOwner, { resource ->
            when (resource.data) {
                is TeamsFeatureStatus.Enabled -> {
                    if (team == null) {
                        setupTeamFlagIsOff()
                    } else {
                        teamFlagEnabled = true
                        // The screen-name event is logged only on a fresh creation, not a restore,
                        // and not when coming back from search; the search banner sets
                        // addCourseSearchOpened and continue clears it.
                        if (savedInstanceState == null && !modelShared.addCourseSearchOpened) {
                            (activity as AssignCourseActivity?)
                                ?.logAnalyticsAssignCourseEvents(AssignCourseEvents.ADD_COURSE_SCREEN_NAME.lookupKey)
                        }
                        setupTeamFlagIsOn()
                    }
                }
                is TeamsFeatureStatus.Disabled -> {
                    setupTeamFlagIsOff()
                }
                // No flag data yet, so the layout is left unchanged.
                null -> {}
            }
        })

        handleRecyclerview()
        handleClicks()
        handleData()

        model.internetConnection.observe(viewLifecycleOwner, {
            // For example, when online with the team flag off, refresh stays disabled.
            binding.recyclerViewAddCoursesRefresh.isEnabled = it == true && teamFlagEnabled
            if (it == true) {
                // When online, the button follows the checked count; with no checked list at all
                // it stays disabled.
                modelShared.checkedCoursesListLiveData.value?.let { checkedList ->
                    continueButtonState(checkedList.size)
                } ?:  binding.apply {
                    continueButton.enableButton(false)
                }
            } else if(it == false) {
                binding.continueButton.enableButton(false)
                binding.progressAssignCourses.visibility = View.GONE
            }
        })

        return binding.root
    }

    private fun continueButtonState(checkedList: Int) {
        // With 2 checked and online, the button is enabled and the label is formatted with 2; with
        // 0 checked or offline, the label is emptied and the button disabled.
        if (checkedList == 0 || !model.internetConnection.value!!) {
           binding.apply {
               coursesSelected.text = ""
               continueButton.enableButton(false)
           }
        } else {
            binding.apply {
                continueButton.enableButton(true)
                coursesSelected.text = getString(R.string.assign_course_count_add_checked, checkedList)
            }
        }
    }

    private fun handleClicks() {

        binding.contentBannerSearch.searchBanner.apply {
            // Starts disabled; the publishedCourses observer enables it only when a checked list
            // exists.
            isEnabled = false
            setOnClickListener {
                modelShared.addCourseSearchOpened = true
                if (teamFlagEnabled)
                    (activity as AssignCourseActivity?)
                        ?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SEARCH_BAR_ADD_COURSE_TAPPED.lookupKey)

                // Resets the shared pick and highlight before leaving, so they are not reapplied
                // on return.
                modelShared.cleanCourseShared()
                maybeDisableHighlight()
                // Passes the checked courses and the full course list as arrays; when no checked
                // list exists, the branch below sends an empty array instead.
                val action =
                    modelShared.checkedCoursesListLiveData.value?.let { list ->
                        AssignCourseFragmentDirections.actionAssignCourseFragmentToAssignCourseSearch(
                            list.toTypedArray(),
                            modelShared.helperCourseCompleteList.value!!.toTypedArray()
                        )
                    }

                action?.let { findNavController().navigate(it) } ?:
                run {
                    val emptyAction = AssignCourseFragmentDirections.actionAssignCourseFragmentToAssignCourseSearch(arrayOf(), modelShared.helperCourseCompleteList.value!!.toTypedArray())
                    findNavController().navigate(emptyAction)
                }
            }
        }

        // Back finishes the whole activity instead of popping this destination; tying the callback
        // to viewLifecycleOwner removes it with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (teamFlagEnabled)
                    (activity as AssignCourseActivity?)
                        ?.logAnalyticsAssignCourseEvents(AssignCourseEvents.EXIT_ASSIGN_COURSE_FLOW.lookupKey)
                activity?.finish()
            }
        })

        binding.continueButton.setOnClickListener {
            if (teamFlagEnabled)
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.CONTINUE_BUTTON_ADD_COURSE.lookupKey,
                    String.format(
                        resources.getString(R.string.analytics_count),
                        modelShared.checkedCoursesListLiveData.value!!.size
                    )
                )

            modelShared.cleanCourseShared()
            maybeDisableHighlight()
            modelShared.addCourseSearchOpened = false
            // The analytics count uses the LiveData list size, while the navigation arguments come
            // from the checkedCoursesList set.
            val action = AssignCourseFragmentDirections.actionAssignCourseFragmentToAddAssignees(team, modelShared.checkedCoursesList.toTypedArray())
            findNavController().navigate(action)
        }
    }

    private fun handleData() {
        modelShared.checkedCoursesListLiveData.observe(viewLifecycleOwner) { checkedList ->
            continueButtonState(checkedList.size)
        }

        // Once the highlight is cleared, the full list is pushed again so the highlighted row
        // redraws; an empty list is skipped.
        modelShared.highlightedCourse.observe(viewLifecycleOwner) {
            if (it == null && modelShared.helperCourseCompleteList.value!!.isNotEmpty()) {
                controller.setData(modelShared.helperCourseCompleteList.value!!)
            }
        }

        // A course picked in search becomes highlighted if it is already checked, and is checked
        // otherwise. Either way it is selected in the controller and queued for centering.
        modelShared.courseShared.observe(viewLifecycleOwner, {
            if (it != null) {
                if (modelShared.checkedCoursesListLiveData.value!!.contains(it)) {
                    modelShared.highlightedCourse.value = it
                    modelShared.cleanCourseShared()
                } else {
                    modelShared.addCourseToMarkList(it)
                }
                controller.setSelectedCourseSearchResult(it)
                flagCenter = true
            }
        })

        // Each new list is kept as the full list and stops the refresh spinner. If a checked list
        // exists, it is copied into the set, the list is rebuilt, every checked course is marked
        // again and search is enabled.
        model.publishedCourses.observe(viewLifecycleOwner) { it ->
            modelShared.helperCourseCompleteList.value = it
            binding.recyclerViewAddCoursesRefresh.isRefreshing = false
            modelShared.checkedCoursesListLiveData.value?.let { list ->
                modelShared.checkedCoursesList = list.toMutableSet()
                controller.setData(it)
                list.forEach { modelShared.addCourseToMarkList(it) }
                binding.contentBannerSearch.searchBanner.isEnabled = true
            } ?: run {
                controller.setData(it)
            }
        }

        model.publishedCoursesNetworkState.observe(viewLifecycleOwner, { state ->
            if (state == NetworkState.LOADED) {
                binding.progressAssignCourses.visibility = View.GONE
            } else if (state == NetworkState.error(state.msg)) {
                binding.progressAssignCourses.visibility = View.GONE
                //TODO what if device is offline and server error
                if (model.internetConnection.value == true)
                    // The error toast appears only while online; offline failures just hide the
                    // progress bar.
                    Toast.makeText(context, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleRecyclerview() {
        // A touch on the root clears the highlight and consumes the event, while the list's
        // listener returns false so scrolling and clicks still reach it.
        binding.root.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            true
        }

        val recyclerView = binding.recyclerViewAddCourses

        recyclerView.apply {
            layoutManager = manager
            adapter = controller.adapter
            setOnTouchListener { _, _ ->
                maybeDisableHighlight()
                false
            }
        }

        // Always added; reads the flag when a fling starts, so a later update from the teamsFlag
        // observer still applies.
        run {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // A fling is logged only when the list can still move both up and down, so
                    // flings that start at the top or the bottom are not counted.
                    if (teamFlagEnabled && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        if (recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
                            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                                AssignCourseEvents.SCROLL_COURSES_LIST.lookupKey
                            )
                        }
                    }
                }
            })
        }

        // After each model build, scroll to the course picked from search
        controller.addModelBuildListener {
            it.dispatchTo(object : ListUpdateCallback {
                override fun onChanged(position: Int, count: Int, payload: Any?) {
                    if (flagCenter) {
                        // Only the first change after a search pick scrolls; the resource offset
                        // keeps the row away from the top edge.
                        manager.scrollToPositionWithOffset(position, resources.getInteger(R.integer.scroll_offset))
                        flagCenter = false
                    }
                }

                override fun onInserted(position: Int, count: Int) {
                    // Inserted rows bring the controller's selected course into view.
                    manager.scrollToPosition(controller.getSelectedCoursePosition())
                }

                override fun onMoved(fromPosition: Int, toPosition: Int) {
                }

                override fun onRemoved(position: Int, count: Int) {
                }
            })
        }
    }

    /**
     * Writing only when a value exists avoids waking the highlightedCourse observer, which would
     * otherwise push the full list again.
     */
    private fun maybeDisableHighlight() {
        if (modelShared.highlightedCourse.value != null) {
            modelShared.highlightedCourse.value = null
        }
    }

    private fun setupTeamFlagIsOff() {
        binding.apply {
           // The step label is formatted with 1 and 4, and the fourth step indicator is shown.
           contentBannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(getString(R.string.assign_course_step_progress, 1, 4))
            contentBannerSearch.stepFour.visibility = View.VISIBLE
            binding.recyclerViewAddCoursesRefresh.isEnabled = false
        }
    }

    private fun setupTeamFlagIsOn() {
       binding.apply {
           // The step label is formatted with 1 and 3, and the fourth step indicator is hidden.
           contentBannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(getString(R.string.assign_course_step_progress, 1, 3))
           contentBannerSearch.stepFour.visibility = View.GONE
           recyclerViewAddCoursesRefresh.isEnabled = model.internetConnection.value == true

           // Refresh reloads the courses; the publishedCourses observer stops the spinner when the
           // new list arrives.
           recyclerViewAddCoursesRefresh.setOnRefreshListener {
               model.getCoursesList()
           }
       }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter before the binding is dropped, so the RecyclerView stops referring
        // to the controller's adapter once the view is gone.
        binding.recyclerViewAddCourses.adapter = null
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Puts at least one entry in the saved state; on recreation the non-null
        // savedInstanceState suppresses the screen-name event.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }

}
