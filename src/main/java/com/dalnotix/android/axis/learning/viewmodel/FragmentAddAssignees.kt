/*
 * Lets the user pick assignees for a course assignment in one of two modes, chosen when the teams
 * flag from the fragment-scoped model is observed in onCreateView. A plain user list is shown when
 * the flag is disabled, or when it is enabled but no team argument was passed; a team-member list
 * is shown when it is enabled and a team is passed. Selection state lives in the activity-scoped
 * SharedAssignAssigneesViewModel, so the search screen reached from here sees and changes the same
 * lists. Both modes hand their list to AssignAssigneesController through setData, and observers on
 * shared LiveData redraw it and call handleContinueButton so the counter, the select-all label and
 * the continue button follow the selection. onDestroyView clears the shared single selections and
 * the binding.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignAssigneesController
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import app.ui.binding.AddAssigneesBinding

class FragmentAddAssignees : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter below throws
     * outside that window.
     */
    private var _binding: AddAssigneesBinding? = null
    /**
     * Created in onCreateView with AssignAssigneesViewModelFactory and scoped to this fragment; it
     * supplies teamsFlag, fetchTeamMembers and teamMemberList.
     */
    private lateinit var model: AssignAssigneesViewModel
    /**
     * Activity-scoped, so every fragment of the same activity gets this instance and its selection
     * lists.
     */
    private val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    /**
     * Activity-scoped; its internetConnection is read with !! in handleContinueButton, so it must
     * hold a value before that method runs.
     */
    private val viewModel: AssignCourseViewModel by activityViewModels()
    private lateinit var controller: AssignAssigneesController
    private val binding get() = _binding!!
    private lateinit var manager: LinearLayoutManager
    private val args: FragmentAddAssigneesArgs by navArgs()
    /**
     * Never reassigned here, so every setData call passes false.
     */
    private var isSupervisor = false
    /**
     * Set from args.team in setupTeamFlagIsOn; the pull-to-refresh listener reads it, so refresh
     * depends on that setup having run.
     */
    private lateinit var teamObject: Team
    /**
     * Raised when a member arrives from search; the next onChanged diff callback scrolls to the
     * changed row once and lowers it again.
     */
    private var flagCenter = false

    /**
     * Writes null only when a highlight exists, because every write fires the
     * highlightedTeamMember observer, which redraws the whole list.
     */
    private fun maybeDisableHighlight() {
        if (modelShared.highlightedTeamMember.value != null) {
            modelShared.highlightedTeamMember.value = null
        }
    }

    /**
     * The resource formats the pair, for example 3 selected of 10 total, and AssignStepsUtils
     * styles the result.
     */
    private fun setTextMembers(selected: Int, total: Int) {
        binding.teamMembers.text = AssignStepsUtils.styleText(
            getString(
                R.string.assign_assignee_member_selected,
                selected,
                total
            )
        )
    }

    /**
     * User-list mode: the progress reads step 2 of 4, the step-four marker is visible, the team
     * block is hidden and pull-to-refresh is off.
     */
    internal fun setupTeamFlagIsOff() {
        binding.contentBannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(
            getString(
                R.string.assign_course_step_progress,
                2,
                4
            )
        )
        binding.contentBannerSearch.stepFour.visibility = View.VISIBLE
        binding.contentTeam.visibility = View.GONE
        binding.recyclerViewAddAssigneesRefresh.isEnabled = false
        // The clone keeps every existing constraint of the layout, and only the list's top is
        // re-anchored to the bottom of the label.
        val constraintList = ConstraintSet()
        constraintList.clone(binding.assignAssignees)
        constraintList.connect(
            binding.recyclerViewAddAssignees.id,
            ConstraintSet.TOP,
            binding.labelAddAssignees.id,
            ConstraintSet.BOTTOM
        )
        constraintList.applyTo(binding.assignAssignees)
        // Opens search with no preset list and the member role, after clearing the shared user
        // selection state.
        binding.contentBannerSearch.addAssigneesButton.setOnClickListener {
            modelShared.cleanMemberUserShared()
            val action =
                FragmentAddAssigneesDirections.actionAddAssigneesToAssignAssigneesSearch(
                    assignAssigneeList = null,
                    role = SearchAssigneesAdapter.MEMBER_ROLE
                )
            findNavController().navigate(action)
        }
        // Moves to the supervisors step with the course list and the checked users as an array.
        binding.continueButton.setOnClickListener {
            modelShared.cleanMemberUserShared()
            val action = FragmentAddAssigneesDirections.actionAddAssigneesToAddSupervisors(
                args.assignCourseList,
                modelShared.checkedAssigneesUserList.toTypedArray()
            )
            findNavController().navigate(action)
        }
        binding.recyclerViewAddAssignees.adapter = controller.adapter
        // When a selected list already exists, each user is both marked and added to the displayed
        // list, and then the read-from-edit flag is set to false.
        if (modelShared.selectedUserAssigneesList.value != null) {
            modelShared.selectedUserAssigneesList.value!!.forEach {
                modelShared.addAssigneeUserToMarkList(it)
                modelShared.addToUserList(it)
            }
            modelShared.isReadFromEditAssignees(false)
        }
        // Draws the current list right away instead of waiting for an observer to fire.
        updateUserList(modelShared.assigneeUserList.toList())
        // A non-null single pick is appended, marked and redrawn; null only posts false to
        // reloadList.
        modelShared.selectedUserAssignee.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                modelShared.addToUserList(it)
                modelShared.addAssigneeUserToMarkList(it)
                updateUserList(modelShared.assigneeUserList.toList())
            } else {
                modelShared.reloadList.postValue(false)
            }
        })
        // The button ends up enabled only when the list is non-empty and the device is online.
        modelShared.selectedUserAssigneesList.observe(viewLifecycleOwner, Observer {
            handleContinueButton(false, it.size)
        })
        // Online re-checks the button against the selection, or disables it when there is none;
        // offline disables it; a null value changes nothing.
        viewModel.internetConnection.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                if (modelShared.selectedUserAssigneesList.value != null) {
                    handleContinueButton(false, modelShared.selectedUserAssigneesList.value!!.size)
                } else {
                    binding.continueButton.enableButton(false)
                }
            } else if (it == false) {
                binding.continueButton.enableButton(false)
            }
        })
    }

    /**
     * Team-member mode, which requires a non-null args.team. The first fetch result fills
     * helperTeamMemberListComplete, and the handlers below read it with !!, so they assume that
     * result has arrived.
     */
    @SuppressLint("ClickableViewAccessibility")
    internal fun setupTeamFlagIsOn() {
        // Pull-to-refresh is allowed only while the shared model reports a connection.
        modelShared.internetConnection.observe(viewLifecycleOwner) {
            binding.recyclerViewAddAssigneesRefresh.isEnabled = it
        }
        binding.contentBannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(
            getString(
                R.string.assign_course_step_progress,
                2,
                3
            )
        )
        binding.labelAddAssignees.visibility = View.GONE
        teamObject = args.team!!
        binding.teamName.text = teamObject.name
        model.fetchTeamMembers(teamId = teamObject.teamId)
        // Each result becomes the complete list and stops the spinner. The selected list is copied
        // into a mutable set, so duplicates collapse, and then the list is redrawn.
        model.teamMemberList.observe(viewLifecycleOwner) {
            modelShared.helperTeamMemberListComplete.value = it
            binding.recyclerViewAddAssigneesRefresh.isRefreshing = false
            val helperList = modelShared.selectedTeamMemberAssigneesList.value
            if (helperList != null) {
                modelShared.checkedAssigneesTeamMemberList = helperList.toMutableSet()
            }
            updateTeamMemberList(it)
        }
        binding.recyclerViewAddAssignees.adapter = controller.adapter
        // Setting addAssigneesSearchOpened keeps onCreateView from logging the screen event again
        // on return. The shared single selection and the highlight are cleared before navigating
        // with the searchable and complete lists.
        binding.contentBannerSearch.addAssigneesButton.setOnClickListener {
            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.SEARCH_BAR_ADD_ASSIGNEES_TAPPED.lookupKey
            )
            modelShared.addAssigneesSearchOpened = true
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            val action =
                FragmentAddAssigneesDirections.actionAddAssigneesToAssignAssigneesSearch(
                    assignAssigneeList = modelShared.teamListToSearch.value!!.toTypedArray(),
                    role = null,
                    assignAssigneeListComplete = modelShared.helperTeamMemberListComplete.value!!.toTypedArray()
                )
            findNavController().navigate(action)
        }
        // Recounts against the full team size and redraws whenever the selection changes, as long
        // as the team list is non-empty.
        modelShared.selectedTeamMemberAssigneesList.observe(viewLifecycleOwner) {
            handleContinueButton(
                true,
                it.size,
                modelShared.helperTeamMemberListComplete.value!!.size
            )
            if (!modelShared.helperTeamMemberListComplete.value.isNullOrEmpty()) {
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            }
        }
        // A member picked in search is highlighted if it is already selected, and marked
        // otherwise; either way flagCenter asks for a scroll to its row.
        modelShared.selectedTeamMemberAssignee.observe(viewLifecycleOwner) {
            if (it != null) {
                if (modelShared.selectedTeamMemberAssigneesList.value!!.contains(it)) {
                    modelShared.highlightedTeamMember.value = it
                } else {
                    modelShared.addAssigneeToMarkList(it)
                }
                flagCenter = true
            } else {
                modelShared.reloadList.postValue(false)
            }
        }
        // Clearing the highlight redraws the list so the highlighted row returns to normal.
        modelShared.highlightedTeamMember.observe(viewLifecycleOwner) {
            if (it == null && modelShared.helperTeamMemberListComplete.value!!.isNotEmpty()) {
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            }
        }
        // Logs the selected and total counts, resets the search flag, clears the selection and
        // highlight, then goes to review with the checked set and the complete list.
        binding.continueButton.setOnClickListener {
            (context as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.CONTINUE_BUTTON_ADD_ASSIGNEES.lookupKey,
                String.format(
                    resources.getString(R.string.analytics_assignees_count),
                    modelShared.selectedTeamMemberAssigneesList.value!!.size,
                    modelShared.helperTeamMemberListComplete.value!!.size
                )
            )
            modelShared.addAssigneesSearchOpened = false
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            val action = FragmentAddAssigneesDirections.actionAddAssigneesToReviewCourse(
                args.assignCourseList,
                modelShared.checkedAssigneesTeamMemberList.toTypedArray(),
                null,
                null,
                assignUserTeammemberListComplete = modelShared.helperTeamMemberListComplete.value!!.toTypedArray()
            )
            findNavController().navigate(action)
        }
        // After each diff: keep the continue button in sync and scroll to a newly highlighted member
        controller.addModelBuildListener {
            it.dispatchTo(object :
                ListUpdateCallback {
                // New rows change the total, so the counter and button are recomputed.
                override fun onInserted(position: Int, itemCount: Int) {
                    handleContinueButton(
                        true,
                        modelShared.selectedTeamMemberAssigneesList.value!!.size,
                        modelShared.helperTeamMemberListComplete.value!!.size
                    )
                }

                // After rows are removed, for example after a refresh drops a member, any selected
                // member missing from the complete list is unmarked before recounting.
                override fun onRemoved(position: Int, itemCount: Int) {
                    modelShared.selectedTeamMemberAssigneesList.value!!.forEach {
                        if (!modelShared.helperTeamMemberListComplete.value!!.contains(it)) {
                            modelShared.removeAssigneeFromMarkList(it)
                        }
                    }
                    handleContinueButton(
                        true,
                        modelShared.selectedTeamMemberAssigneesList.value!!.size,
                        modelShared.helperTeamMemberListComplete.value!!.size
                    )
                }

                // Scrolls to the changed row only when a search pick requested it, using the
                // offset from resources, and then drops the request.
                override fun onChanged(position: Int, itemCount: Int, payload: Any?) {
                    if (flagCenter) {
                        manager.scrollToPositionWithOffset(
                            position,
                            resources.getInteger(R.integer.scroll_offset)
                        )
                        flagCenter = false
                    }
                }

                // Moves change neither counts nor selection, so nothing is done.
                override fun onMoved(fromPosition: Int, toPosition: Int) {
                }
            })
        }
        // Toggles between all and none. With 10 of 10 checked, every member is unmarked and
        // returned to the search pool, and the analytics value at index 1 is sent. With 9 of 10
        // checked, all members are marked and removed from the pool, and index 0 is sent.
        binding.selectAllMembers.setOnClickListener {
            var selectDeselectAnalyticsString =
                resources.getStringArray(R.array.analytics_select_deselect_values)[0]
            maybeDisableHighlight()
            if (modelShared.checkedAssigneesTeamMemberList.size == modelShared.helperTeamMemberListComplete.value!!.size) {
                selectDeselectAnalyticsString =
                    resources.getStringArray(R.array.analytics_select_deselect_values)[1]
                modelShared.helperTeamMemberListComplete.value!!.forEach() {
                    modelShared.removeAssigneeFromMarkList(it)
                    modelShared.addToSearch(it)
                }
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            } else {
                modelShared.helperTeamMemberListComplete.value!!.forEach() {
                    modelShared.addAssigneeToMarkList(it)
                    modelShared.removeFromSearch(it)
                }
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            }
            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.SELECT_DESELECT_BUTTON.lookupKey,
                selectDeselectAnalyticsString
            )
        }
        // Same rule as user mode, but the counts are taken against the team size.
        viewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it == true) {
                if (modelShared.selectedTeamMemberAssigneesList.value != null) {
                    handleContinueButton(
                        true,
                        modelShared.selectedTeamMemberAssigneesList.value!!.size,
                        modelShared.helperTeamMemberListComplete.value!!.size
                    )
                } else {
                    binding.continueButton.enableButton(false)
                }
            } else if (it == false) {
                binding.continueButton.enableButton(false)
            }
        }

        // Refetches the team; the result arrives through the teamMemberList observer.
        binding.recyclerViewAddAssigneesRefresh.setOnRefreshListener {
            model.fetchTeamMembers(teamId = teamObject.teamId)
        }

        // Returning false leaves the touch to the list, so it still scrolls after the highlight is
        // cleared.
        binding.recyclerViewAddAssignees.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false
        }
        // Returning true consumes touches on the root after clearing the highlight.
        binding.root.setOnTouchListener { v, event ->
            maybeDisableHighlight()
            true
        }
    }

    /**
     * Team-mode render: members go in the first argument and item stays null.
     */
    private fun updateTeamMemberList(teamMemberList: List<TeamMember>) {
        controller.setData(
            teamMemberList,
            item = null,
            isSupervisor = isSupervisor
        )
    }

    /**
     * User-mode render: the team argument is null and users go in item.
     */
    private fun updateUserList(userList: List<User>) {
        controller.setData(
            model = null,
            item = userList,
            isSupervisor = isSupervisor
        )
    }

    /**
     * In team mode a non-zero size enables the button only when online, and never disables it when
     * offline; the connection observers handle that case. The label reads deselect only when every
     * member is selected and the team is non-empty, so 0 of 0 still shows select all.
     */
    internal fun handleContinueButton(
        teamsEnabled: Boolean,
        size: Int,
        teamMembersSize: Int = 0
    ) {
        if (teamsEnabled) {
            if (size != 0) {
                if (viewModel.internetConnection.value!!) {
                    binding.continueButton.enableButton(true)
                }
                setTextMembers(size, teamMembersSize)
            } else {
                setTextMembers(0, teamMembersSize)
                binding.continueButton.enableButton(false)
                binding.selectAllMembers.text = getString(R.string.assign_course_select_all)
            }
            if (size == teamMembersSize && teamMembersSize != 0) {
                binding.selectAllMembers.text = getString(R.string.assign_course_deselect_all)
            } else {
                binding.selectAllMembers.text = getString(R.string.assign_course_select_all)
            }
        } else {
            // In user mode the button is enabled exactly when the size is non-zero and
            // internetConnection, read with !!, is true.
            binding.continueButton.enableButton(size != 0 && viewModel.internetConnection.value!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment manager adds the returned root.
        _binding = AddAssigneesBinding.inflate(inflater, container, false)
        // Tints the step-two marker light green.
        binding.contentBannerSearch.stepTwo.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                requireContext(),
                R.color.step_progress_light_green
            )
        )
        val factory = AssignAssigneesViewModelFactory()
        // Scoped to this fragment, unlike modelShared and viewModel.
        model = ViewModelProvider(this, factory).get(AssignAssigneesViewModel::class.java)
        manager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recyclerViewAddAssignees.layoutManager = manager
        // Requires the host to be an AssignCourseActivity, since the cast fails otherwise.
        controller = AssignAssigneesController(requireActivity() as AssignCourseActivity)
        // Enabled without a team, or Disabled, gives user mode; Enabled with a team gives team
        // mode; any other state does nothing.
        model.teamsFlag.observe(viewLifecycleOwner) {
            when (it.data) {
                is TeamsFeatureStatus.Enabled -> {
                    if (args.team == null) {
                        setupTeamFlagIsOff()
                    } else {
                        // The screen event is logged only on a fresh creation that is not a return
                        // from search.
                        if (savedInstanceState == null && !modelShared.addAssigneesSearchOpened) {
                            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                                AssignCourseEvents.ADD_ASSIGNEES_SCREEN_NAME.lookupKey
                            )
                        }
                        binding.recyclerViewAddAssignees.addOnScrollListener(object :
                            RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                // Logs a scroll only when a fling is settling while the list can
                                // still move both up and down, that is, away from both ends.
                                if (newState == RecyclerView.SCROLL_STATE_SETTLING &&
                                    recyclerView.canScrollVertically(1) &&
                                    recyclerView.canScrollVertically(-1)
                                ) {
                                    (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                                        AssignCourseEvents.SCROLL_ASSIGNEE_LIST.lookupKey
                                    )
                                }
                            }
                        })
                        setupTeamFlagIsOn()
                    }
                }
                is TeamsFeatureStatus.Disabled -> setupTeamFlagIsOff()
                else -> {}
            }


        }
        return binding.root
    }

    /**
     * Detaching the adapter drops the list's hold on views that are being destroyed. The shared
     * single selections are cleared before the binding is released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.recyclerViewAddAssignees.adapter = null
        modelShared.cleanTeamMemberShared()
        modelShared.cleanMemberUserShared()
        _binding = null
    }

    /**
     * Writes a marker entry; onCreateView only checks whether the restored bundle is null, not
     * this key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }
}
