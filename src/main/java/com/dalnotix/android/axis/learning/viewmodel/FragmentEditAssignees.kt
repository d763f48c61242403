/*
 * Lets the user review and change the assignees picked for a course assignment, in one of two
 * modes chosen in onCreateView: team-member mode when the navigation args carry the complete
 * team-member list, and plain user mode otherwise. In both modes the selection lives in an
 * activity-scoped shared view model whose LiveData feeds the edit controller, the count label and
 * the view visibility. A swipe removes an assignee, the search button opens the search screen to
 * add more, and save navigates to the review screen with the updated list. Local list copies
 * mirror the shared list so that swipe positions can be mapped to items, and onDestroyView clears
 * the binding and the shared transient selections.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignAssigneesEditController
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import app.ui.binding.EditAssigneesBinding as FragmentEditAssigneesBinding
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * Screen for editing the assignees selected for a course assignment.
 */
class FragmentEditAssignees : Fragment() {

    /**
     * Scoped to the activity, so the selection survives the trip to the search screen and back and
     * is seen by the other fragments of the assignment flow.
     */
    internal val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    private var _binding: FragmentEditAssigneesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null there.
     */
    internal val binding get() = _binding!!
    /**
     * Created in onCreateView before either setup method runs, since both call setData on it from
     * their observers.
     */
    private lateinit var assigneesEditController: AssignAssigneesEditController
    /**
     * Taken from the RecyclerView in onCreateView and used only to scroll to a newly added
     * assignee.
     */
    internal lateinit var manager: LinearLayoutManager
    val args: FragmentEditAssigneesArgs by navArgs()
    /**
     * Local copy of the team-member selection, refreshed on each LiveData update and shrunk on
     * swipe so that its indices follow the adapter positions.
     */
    private var assigneesTeamMember: MutableList<TeamMember> = mutableListOf()
    /**
     * Local copy of the user selection; the user-mode swipe handler reads the swiped user from it
     * by adapter position.
     */
    private var assigneesUserList: MutableList<User> = mutableListOf()

    /**
     * Decides whether setupTeamFlagIsOff seeds the edit list; the result depends only on the
     * checked user list, so a null list counts as empty.
     */
    private fun isLoadedFromListSaved(): Boolean {
        // Return true if there are no assignee already selected
        return modelShared.checkedAssigneesUserList.isNullOrEmpty()
    }

    /**
     * Writes null only when a value is set, because each LiveData write notifies the highlight
     * observer, which rebuilds the list.
     */
    private fun maybeDisableHighlight() {
        if (modelShared.highlightedTeamMember.value != null) {
            modelShared.highlightedTeamMember.value = null
        }
    }

    /**
     * User mode: shows the selected users, lets a swipe remove one, adds the users picked in
     * search and saves to the review screen.
     */
    private fun setupTeamFlagIsOff() {
        updateAssigneesListVisibility(
            isListEmpty = modelShared.selectedUserAssigneesList.value.isNullOrEmpty()
        )

        // Seed the edit list with the current selection when nothing has been checked yet
        if (isLoadedFromListSaved()) {
            // The !! means selectedUserAssigneesList must already hold a list when this screen
            // opens in user mode.
            modelShared.updateEditAssignUserList(modelShared.selectedUserAssigneesList.value!!.toMutableList())
        }

        modelShared.selectedUserAssigneesList.observe(viewLifecycleOwner) { updatedAssigneesList ->
            if (updatedAssigneesList.isNullOrEmpty()) {
                binding.assigneesSelected.text = getString(
                    R.string.assign_course_count_add_checked,
                    0
                )
                updateAssigneesListVisibility(
                    isListEmpty = modelShared.selectedUserAssigneesList.value.isNullOrEmpty()
                )
            } else {
                assigneesUserList = updatedAssigneesList.toMutableList()
                // The team-member list is passed empty, so in user mode the controller builds rows
                // only from users.
                assigneesEditController.setData(
                    emptyList(),
                    updatedAssigneesList.toMutableList()
                )
                binding.assigneesSelected.text = getString(
                    R.string.assign_course_count_add_checked,
                    assigneesUserList.size
                )
                updateAssigneesListVisibility(
                    isListEmpty = modelShared.selectedUserAssigneesList.value.isNullOrEmpty()
                )
            }
        }

        val touchHelper = object :
            LearningPathwaysItemTouchHelperCallback(
                context = context
            ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Drag reordering is turned off: returning false means no move is ever applied,
                // and only swipes act.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The edit list is reset from the current selection before the removal, then the
                // user is read by adapter position before removeAt. Reversing those last two steps
                // would remove the wrong entry or read past the end of the list.
                modelShared.updateEditAssignUserList(
                    list = modelShared.selectedUserAssigneesList.value!!.toMutableList()
                )
                modelShared.removeAssigneeUserFromMarkList(
                    user = assigneesUserList[viewHolder.adapterPosition]
                )
                assigneesUserList.removeAt(index = viewHolder.adapterPosition)
                modelShared.setListEditState(isEditState = true)
                updateAssigneesListVisibility(
                    modelShared.selectedUserAssigneesList.value.isNullOrEmpty()
                )
            }
        }

        val itemTouchHelper = ItemTouchHelper(touchHelper)
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewAddAssignees)

        // The shared member selection is cleared first so that a stale pick does not fire the
        // selectedUserAssignee observer again on return; the search gets no preset list, only the
        // member role.
        binding.contentBannerSearch.searchButton.setOnClickListener {
            modelShared.cleanMemberUserShared()
            val navigationDirection = FragmentEditAssigneesDirections
                .actionEditAssigneesToAssignAssigneesSearch(
                    assignAssigneeList = null,
                    role = SearchAssigneesAdapter.MEMBER_ROLE
                )
            findNavController().navigate(navigationDirection)
        }

        // A user picked in search arrives here and is added to the mark list, and the screen is
        // put into edit state so that save becomes visible.
        modelShared.selectedUserAssignee.observe(viewLifecycleOwner) {
            if (it != null) {
                modelShared.setListEditState(isEditState = true)
                modelShared.addAssigneeUserToMarkList(user = it)
            }
        }

        // The local copy and the shared pick are cleared before navigating. Only the user list is
        // taken from the view model; the other lists pass through from the incoming args
        // unchanged.
        binding.saveEditAssignees.setOnClickListener {
            assigneesUserList.clear()
            modelShared.cleanMemberUserShared()
            modelShared.isReadFromEditAssignees(isRead = true)
            modelShared.setListEditState(isEditState = false)
            // Forward the updated list to ReviewCourse
            val navigationDirection = FragmentEditAssigneesDirections
                .actionEditAssigneesToReviewCourse(
                    assignCourseList = args.assignCourseList,
                    assignUserTeammemberList = args.assignUserTeammemberList,
                    assignUserMemberList = modelShared.selectedUserAssigneesList.value!!.toTypedArray(),
                    assignSupervisorMemberList = args.assignSupervisorMemberList
                )
            findNavController().navigate(navigationDirection)
        }
    }

    /**
     * Team-member mode: like the user mode, but it also highlights duplicates, logs analytics
     * events and scrolls to a newly added member.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTeamFlagIsOn() {

        updateAssigneesListVisibility(
            isListEmpty = modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
        )

        modelShared.selectedTeamMemberAssigneesList.observe(viewLifecycleOwner) { updatedAssigneesList ->
            if (updatedAssigneesList.isNullOrEmpty()) {
                binding.assigneesSelected.text = getString(
                    R.string.assign_course_count_add_checked,
                    0
                )
                updateAssigneesListVisibility(
                    modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
                )
            } else {
                assigneesTeamMember = updatedAssigneesList.toMutableList()
                // The helper list keeps a full copy of the selection. The swipe handler indexes
                // into it, and the highlight observer rebuilds the list from it.
                modelShared.helperTeamMemberListComplete.value = updatedAssigneesList.toMutableList()
                assigneesEditController.setData(
                    updatedAssigneesList.toMutableList(),
                    emptyList()
                )
                binding.assigneesSelected.text = getString(
                    R.string.assign_course_count_add_checked,
                    assigneesTeamMember.size
                )
                updateAssigneesListVisibility(
                    isListEmpty = modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
                )
            }
        }

        val touchHelper = object :
            LearningPathwaysItemTouchHelperCallback(
                context = context
            ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.DELETE_ASSIGNEE.lookupKey
                )
                // The member is looked up by adapter position in the helper list and then removed
                // at the same index from the local copy, so both lists must stay the same order as
                // the adapter.
                modelShared.removeAssigneeFromMarkList(
                    modelShared.helperTeamMemberListComplete.value!![viewHolder.adapterPosition]
                )
                assigneesTeamMember.removeAt(viewHolder.adapterPosition)
                modelShared.setListEditState(isEditState = true)
                updateAssigneesListVisibility(
                    isListEmpty = modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
                )
            }
        }

        val itemTouchHelper = ItemTouchHelper(touchHelper)
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewAddAssignees)

        binding.contentBannerSearch.searchButton.setOnClickListener {
            // This flag stops onCreateView from logging the screen-name event again when the
            // screen comes back from search.
            modelShared.addAssigneesSearchOpened = true
            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.SEARCH_BAR_ADD_ASSIGNEES_TAPPED.lookupKey
            )
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            val filteredTeamMembers = ArrayList<TeamMember>()
            // This mode runs only when this arg is non-null, so the !! holds here. The search gets
            // the complete list minus the members already checked; for example, complete [A, B, C]
            // with checked [B] sends [A, C].
            for (teamMember in args.assignUserTeammemberListComplete!!) {
                if (!modelShared.checkedAssigneesTeamMemberList.contains(teamMember)) {
                    filteredTeamMembers.add(teamMember)
                }
            }
            val navigationDirection = FragmentEditAssigneesDirections
                .actionEditAssigneesToAssignAssigneesSearch(
                    assignAssigneeList = filteredTeamMembers.toTypedArray(),
                    role = null,
                    assignAssigneeListComplete = modelShared.helperTeamMemberListComplete.value!!
                        .toTypedArray()
                )
            findNavController().navigate(navigationDirection)
        }

        modelShared.selectedTeamMemberAssignee.observe(viewLifecycleOwner) {
            if (it != null) {
                // A member who is already selected is highlighted instead of being added twice;
                // only a new member is logged and added to the mark list.
                if (modelShared.selectedTeamMemberAssigneesList.value!!.contains(it)) {
                    modelShared.highlightedTeamMember.value = it
                } else {
                    // Log event when selecting Assignee and add it to the Mark list
                    (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.ADD_ASSIGNEE.lookupKey
                    )
                    modelShared.setListEditState(isEditState = true)
                    modelShared.addAssigneeToMarkList(
                        teamMember = it
                    )
                }
            }
        }

        // Rebuild the edit list whenever the highlighted member changes
        modelShared.highlightedTeamMember.observe(this.viewLifecycleOwner) {
            // Both branches rebuild from the helper list. The only case skipped is a non-null
            // highlight while the selection is empty.
            if (it != null) {
                if (modelShared.selectedTeamMemberAssigneesList.value!!.isNotEmpty()) {
                    assigneesEditController.setData(
                        modelShared.helperTeamMemberListComplete.value!!,
                        emptyList()
                    )
                }
            } else {
                assigneesEditController.setData(
                    modelShared.helperTeamMemberListComplete.value!!,
                    emptyList()
                )
            }
        }

        // This clears the local copy, the shared pick and any highlight, then sends the edited
        // team-member list. The user and supervisor lists and the complete list pass through from
        // the args.
        binding.saveEditAssignees.setOnClickListener {
            assigneesTeamMember.clear()
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            modelShared.isReadFromEditAssignees(isRead = true)
            modelShared.setListEditState(isEditState = false)
            // Forward the updated list to ReviewCourse
            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.SAVE_EDIT_ASSIGNEE_BUTTON.lookupKey
            )
            val navigationDirection = FragmentEditAssigneesDirections
                .actionEditAssigneesToReviewCourse(
                    assignCourseList = args.assignCourseList,
                    assignUserTeammemberList = modelShared.selectedTeamMemberAssigneesList.value!!
                        .toTypedArray(),
                    assignUserMemberList = args.assignUserMemberList,
                    assignSupervisorMemberList = args.assignSupervisorMemberList,
                    assignUserTeammemberListComplete = args.assignUserTeammemberListComplete
                )
            findNavController().navigate(navigationDirection)
        }
        // Returning false lets the RecyclerView still handle scrolling and swipes after the
        // highlight is cleared.
        binding.recyclerViewAddAssignees.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false
        }
        // Returning true consumes touches on the background once any highlight has been cleared.
        binding.root.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            true
        }

        // Scroll to the newly selected assignee once the list has been rebuilt
        assigneesEditController.addModelBuildListener {
            // Each model build sends its changes to this callback. Only insertions act: they
            // scroll to the index of the freshly picked assignee, with an offset read from
            // resources.
            it.dispatchTo(
                object : ListUpdateCallback {
                    override fun onInserted(position: Int, count: Int) {
                        // The user pick is checked before the team-member pick. For example, if
                        // the pick sits at index 3 in its list, the view scrolls to position 3; an
                        // index of -1 means it is not there, and nothing scrolls.
                        if (modelShared.selectedUserAssignee.value != null) {
                            modelShared.selectedUserAssigneesList.value!!.toList().indexOf(
                                modelShared.selectedUserAssignee.value!!
                            ).let { rawPosition ->
                                if (rawPosition != -1) {
                                    manager.scrollToPositionWithOffset(
                                        /* position = */ rawPosition,
                                        /* offset = */ resources.getInteger(R.integer.scroll_offset)
                                    )
                                }
                            }
                        } else if (modelShared.selectedTeamMemberAssignee.value != null) {
                            modelShared.selectedTeamMemberAssigneesList.value!!.toList()
                                .indexOf(
                                    modelShared.selectedTeamMemberAssignee.value!!
                                ).let { rawPosition ->
                                    if (rawPosition != -1) {
                                        manager.scrollToPositionWithOffset(
                                            /* position = */ rawPosition,
                                            /* offset = */ resources.getInteger(R.integer.scroll_offset)
                                        )
                                    }
                                }
                        }
                    }

                    override fun onChanged(position: Int, count: Int, payload: Any?) {
                    }

                    override fun onMoved(fromPosition: Int, toPosition: Int) {
                    }

                    override fun onRemoved(position: Int, count: Int) {
                    }
                }
            )
        }
    }

    /**
     * With an empty list, the placeholder shows and both the list and the save button are hidden.
     * Otherwise the list shows, and save appears only once an edit has happened.
     */
    private fun updateAssigneesListVisibility(isListEmpty: Boolean) {
        if (isListEmpty) {
            binding.contentNoSelected.visibility = View.VISIBLE
            binding.saveEditAssignees.visibility = View.GONE
            binding.recyclerViewAddAssignees.visibility = View.INVISIBLE
        } else {
            binding.contentNoSelected.visibility = View.GONE
            binding.recyclerViewAddAssignees.visibility = View.VISIBLE

            // The !! requires isListEdited to hold a value before the first visibility update.
            if (modelShared.isListEdited.value!!) {
                binding.saveEditAssignees.visibility = View.VISIBLE
                binding.recyclerViewAddAssignees.visibility = View.VISIBLE
            } else {
                binding.saveEditAssignees.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        /** layout inflater **/
        inflater: LayoutInflater,
        /** view group **/
        container: ViewGroup?,
        /** bundle **/
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentEditAssigneesBinding.inflate(
            /* inflater = */ inflater,
            /* parent = */ container,
            /* attachToParent = */ false
        )

        // The step indicator in the search banner is hidden on this screen.
        binding.contentBannerSearch.contentSteps.visibility = View.GONE
        // The cast requires this fragment to be hosted by AssignCourseActivity; any other host
        // throws here.
        assigneesEditController = AssignAssigneesEditController(activity as AssignCourseActivity)
        binding.recyclerViewAddAssignees.adapter = assigneesEditController.adapter

        // The cast assumes the layout gives the RecyclerView a LinearLayoutManager; without one,
        // or with another type, this line throws.
        manager = binding.recyclerViewAddAssignees.layoutManager as LinearLayoutManager

        // The presence of the complete team-member list in the args is what selects the mode.
        if (args.assignUserTeammemberListComplete != null) {
            // The screen-name event is logged only on a fresh creation that is not a return from
            // search.
            if (savedInstanceState == null && !modelShared
                .addAssigneesSearchOpened
            ) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.EDIT_ASSIGNEE_SCREEN_NAME.lookupKey
                )
            }

            setupTeamFlagIsOn()
        } else {
            setupTeamFlagIsOff()
        }

        // Handle the back press
        activity?.let { hostActivity ->
            hostActivity.onBackPressedDispatcher
                ?.addCallback(
                    viewLifecycleOwner,
                    object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            // Both paths pop the back stack. The early return skips only the
                            // cancel event, which happens when no complete list was passed, save
                            // is hidden and the team-member selection is non-empty.
                            if (args.assignUserTeammemberListComplete == null &&
                                binding.saveEditAssignees.visibility != View.VISIBLE &&
                                !modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
                            ) {
                                findNavController().popBackStack()
                                return
                            }
                            (activity as AssignCourseActivity?)
                                ?.logAnalyticsAssignCourseEvents(
                                    AssignCourseEvents.CANCEL_EDIT_ASSIGNEE_BUTTON.lookupKey
                                )
                            findNavController().popBackStack()
                        }
                    }
                )
        }
        return binding.root
    }

    /**
     * super runs first, and the RecyclerView is reached through the binding before _binding is
     * nulled; after that line, binding throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter lets the RecyclerView release its view holders along with the
        // destroyed view.
        binding.recyclerViewAddAssignees.adapter = null
        _binding = null
        // The shared picks and the highlight are reset so that a later visit does not replay a
        // stale selection through the observers.
        modelShared.cleanTeamMemberShared()
        modelShared.cleanMemberUserShared()
        assigneesTeamMember.clear()
        assigneesUserList.clear()
        modelShared.highlightedTeamMember.value = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onCreateView tests only whether the restored bundle is null, to skip the screen-name
        // event after recreation; this key itself is not read in this class.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }
}
