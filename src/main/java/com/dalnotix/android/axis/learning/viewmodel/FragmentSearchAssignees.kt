/*
 * Lets the user search for assignees in one of two modes, chosen from the navigation args. When a
 * team member list is passed, that list is filtered locally on each keystroke, and a second,
 * complete list is used as a fallback when no team member matches. Otherwise a name search runs
 * through AssignAssigneesViewModel when the keyboard Search action fires. Results go to a
 * SearchAssigneesAdapter built on the activity-scoped SharedAssignAssigneesViewModel, and an
 * assignee update event from that shared model pops this screen. The binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import app.ui.binding.FragmentSearchCoursesBinding as FragmentSearchAssigneesBinding
import app.library.util.EventObserver
import com.dalnotix.api.TeamMember

class FragmentSearchAssignees : Fragment() {
    private var _binding: FragmentSearchAssigneesBinding? = null
    /**
     * Throws if read after onDestroyView has nulled _binding, so it may only be used while the
     * view exists.
     */
    private val binding get() = _binding!!
    /**
     * Built in onCreateView through its factory and scoped to this fragment, unlike the
     * activity-scoped models below.
     */
    private lateinit var model: AssignAssigneesViewModel
    /**
     * Assigned only in teamFlagIsOff; team mode keeps its adapter in a local instead, so this
     * stays uninitialized there.
     */
    private lateinit var adapterName: SearchAssigneesAdapter

    private val viewModel: AssignCourseViewModel by activityViewModels()
    private val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    private val args: FragmentSearchAssigneesArgs by navArgs()
    /**
     * Reused for every keystroke in team mode and cleared before each filter pass.
     */
    private var filterMemberList: ArrayList<TeamMember> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentSearchAssigneesBinding.inflate(inflater, container, false)
        val searchQueryArg = args.assignAssigneeList
        model = ViewModelProvider(this, AssignAssigneesViewModelFactory()).get(
            AssignAssigneesViewModel::class.java)

        // A non-null member list selects team mode; otherwise role must be present, or the !! on
        // it throws.
        if (searchQueryArg != null) {
            binding.searchCourseRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Logs only when a fling settles while the list can still scroll both ways,
                    // meaning it is neither at the top nor at the bottom.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING && recyclerView.canScrollVertically(
                            1) && recyclerView.canScrollVertically(-1)
                    ) {
                        val activity = activity as AssignCourseActivity?
                        activity?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SCROLL_ASSIGNEE_SEARCH_RESULT_LIST.lookupKey)
                    }
                }
            })
            // Members equal under TeamMember's equals collapse into one entry here.
            teamFlagIsOn(searchQueryArg.toSet())
        } else {
            teamFlagIsOff(args.role!!)
        }

        // Uses viewLifecycleOwner so the observer stops with the view; any assignee update returns
        // to the previous destination.
        modelShared.handleAssigneeUpdateEvent.observe(viewLifecycleOwner, EventObserver { event ->
            findNavController().popBackStack()
        })
        return binding.root
    }

    private fun teamFlagIsOff(role: String) {
        modelShared.setAdapterType(SearchAssigneesAdapter.SEARCH_MEMBER_BY_NAME, role)
        adapterName = SearchAssigneesAdapter(modelShared)

        // Resets name mode to an empty state; setting empty text also makes the text watcher hide
        // this cancel button.
        binding.searchCourseCancel.setOnClickListener {
            binding.searchCourseFilter.setText("")
            binding.searchNoResultFound.visibility = View.GONE
            binding.searchNoMembersResultFoundHeading.visibility = View.GONE
            adapterName.clearListMembersName()
        }

        binding.searchCourseFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The cancel button is visible only while the field holds text.
                if (s.toString() == "") {
                    binding.searchCourseCancel.visibility = View.GONE
                } else {
                    binding.searchCourseCancel.visibility = View.VISIBLE
                }
            }
        })

        binding.searchCourseFilter.setOnEditorActionListener { view, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                    // Requires internetConnection to already hold a value, since the !! throws on
                    // null.
                    val hasInternet = viewModel.internetConnection.value!!
                    if (hasInternet) {
                        binding.searchNoResultFound.visibility = View.GONE
                        binding.searchNoMembersResultFoundHeading.visibility = View.GONE
                        binding.searchAssignProgressLoader.visibility = View.VISIBLE
                        searchAssigneeByName(model) // search when Search keyboard button is clicked
                        // Returning true consumes the Search action; when offline, false is
                        // returned, no search starts and the event is left unhandled.
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }

    /**
     * Sends the current field text to the model, then observes memberName. A non-empty list
     * attaches the name adapter and fills it. An empty list shows the no-result views with the
     * query inserted in the subtext.
     */
    private fun searchAssigneeByName(model: AssignAssigneesViewModel) {
        model.teamMemberSearch(binding.searchCourseFilter.text.toString())
        model.memberName.observe(viewLifecycleOwner, { list ->
            if (list.isNotEmpty()) {
                binding.searchCourseRecycler.run {
                    adapter = adapterName
                    binding.searchAssignProgressLoader.visibility = View.GONE
                    adapterName.updateListMembersName(list)
                }
            } else {
                binding.searchNoResultFound.visibility = View.VISIBLE
                binding.searchNoMembersResultFoundHeading.visibility = View.VISIBLE
                binding.searchNoCourseResultFoundSubtext.text =
                    AssignStepsUtils.styleText(
                        getString(R.string.search_not_found_subtext, binding.searchCourseFilter.text.toString()))
                binding.searchAssignProgressLoader.visibility = View.GONE
                // The recycler has no adapter until a first non-empty result arrives, so clearing
                // is needed only once an earlier search has attached it.
                if (binding.searchCourseRecycler.adapter != null) {
                    adapterName.clearListMembersName()
                }
            }
        })
    }

    private fun teamFlagIsOn(memberList: Set<TeamMember>) {
        // Team mode passes an empty role to the shared model.
        modelShared.setAdapterType(SearchAssigneesAdapter.SEARCH_MEMBER_TEAM, "")
        val adapter = SearchAssigneesAdapter(modelShared)
        binding.searchCourseRecycler.adapter = adapter
        // Shows the whole team before anything is typed.
        adapter.updateListMembersTeam(memberList.toList())

        binding.searchCourseCancel.setOnClickListener {
            binding.searchCourseFilter.setText("")
            binding.searchCourseCancel.visibility = View.GONE
        }

        binding.searchCourseFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.searchNoResultFound.visibility = View.GONE
                binding.searchNoMembersResultFoundHeading.visibility = View.GONE
                // Each keystroke's query is mirrored into the shared model.
                modelShared.addAssigneesSearchQuery = s.toString()
                if (s.toString() == "") {
                    adapter.updateListMembersTeam(memberList.toList())
                    binding.searchCourseCancel.visibility = View.GONE
                } else {
                    // Matching is a case-insensitive substring check on first name, last name,
                    // username, then "first last". The when stops at the first hit, so a member is
                    // added at most once. For example, "n sm" matches neither "Ann" nor "Smith",
                    // but it matches "Ann Smith" through the last branch. A null firstName throws
                    // at the !!.
                    binding.searchCourseCancel.visibility = View.VISIBLE
                    filterMemberList.clear()
                    memberList.forEach {
                        val user_name = it.firstName + " " + it.lastName
                        when {
                            it.firstName!!.contains(s.toString(), true) -> {
                                filterMemberList.add(it)
                            }
                            it.lastName.contains(s.toString(), true) -> {
                                filterMemberList.add(it)
                            }
                            it.username.contains(s.toString(), true) -> {
                                filterMemberList.add(it)
                            }
                            user_name.contains(s.toString(), true) -> {
                                filterMemberList.add(it)
                            }
                        }
                    }

                    // The complete list is searched only when no team member matched, so team
                    // matches always take precedence over it.
                    if (filterMemberList.isEmpty()) {
                        val assignAssigneesList = args.assignAssigneeListComplete
                        if (assignAssigneesList != null) {
                            if (assignAssigneesList.isNotEmpty()) {
                                assignAssigneesList.asList().forEach {
                                    val user_name = it.firstName + " " + it.lastName
                                    when {
                                        it.firstName!!.contains(s.toString(), true) -> {
                                            filterMemberList.add(it)
                                        }
                                        it.lastName.contains(s.toString(), true) -> {
                                            filterMemberList.add(it)
                                        }
                                        it.username.contains(s.toString(), true) -> {
                                            filterMemberList.add(it)
                                        }
                                        user_name.contains(s.toString(), true) -> {
                                            filterMemberList.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    adapter.updateListMembersTeam(filterMemberList)
                    // The no-result views are hidden at the start of every keystroke and shown
                    // again only when the updated adapter reports zero items.
                    if (adapter.itemCount == 0) {
                        binding.searchNoResultFound.visibility = View.VISIBLE
                        binding.searchNoMembersResultFoundHeading.visibility = View.VISIBLE
                        binding.searchNoCourseResultFoundSubtext.text =
                            AssignStepsUtils.styleText(
                                getString(R.string.search_not_found_subtext, binding.searchCourseFilter.text.toString()))
                    }
                }
            }
        })
    }

    /**
     * Hides the keyboard for whichever view in the activity currently holds focus, so it does not
     * stay open after this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        val view = requireActivity().currentFocus
        if (view != null) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not retained by the fragment.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Posting defers focus and the keyboard request until the field is attached to the window;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        binding.searchCourseFilter.post {
            binding.searchCourseFilter.requestFocus()
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchCourseFilter, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
