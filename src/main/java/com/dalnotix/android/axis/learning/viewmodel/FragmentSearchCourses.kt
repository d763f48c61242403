/*
 * Shows a searchable course list for assignment: typing in the filter field drives
 * AssignCourseViewModel, whose CourseSearchState events set the adapter's list and the cancel and
 * no-result views. Both view models are activity-scoped, so course data and the query in
 * addCourseSearchQuery are shared with the rest of the activity. onCreateView must give the model
 * its filter data from the nav args before the first handleFilterText call. Later publishedCourses
 * updates reset that data and rerun the current filter. A course update event from the shared
 * model closes the screen, and onResume focuses the field and raises the keyboard.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.CourseSearchState
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import app.ui.binding.FragmentSearchCoursesBinding
import app.library.util.EventObserver

class FragmentSearchCourses : Fragment() {

    private val modelShared: SharedSearchCoursesViewModel by activityViewModels()
    private val model: AssignCourseViewModel by activityViewModels()

    private val args: FragmentSearchCoursesArgs by navArgs()
    private var _binding: FragmentSearchCoursesBinding? = null
    private lateinit var adapter: SearchCoursesAdapter

    private fun addAnalyticsEvent() {
        // teamsFlag must already hold a value, or the !! throws; the flag is read once per view,
        // so a later change neither adds nor removes the listener.
        if (model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled) {
            binding.searchCourseRecycler.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // SETTLING follows a fling or smooth scroll, so a slow drag that stops by
                        // itself logs nothing.
                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            // Logged only while the list can still scroll in both directions.
                            if (recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(
                                    -1
                                )
                            ) {
                                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                                    AssignCourseEvents.SCROLL_COURSE_SEARCH_RESULT_LIST.lookupKey
                                )
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Throws if used before onCreateView or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchCoursesBinding.inflate(inflater, container, false)
        val view = binding.root
        // The adapter gets the teams flag as read at creation and does not follow later changes.
        adapter = SearchCoursesAdapter(modelShared, model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled)
        binding.searchCourseRecycler.adapter = adapter
        // The complete list from the args serves only until publishedCourses delivers one; the
        // selected list always comes from the args.
        model.setCourseFilterData(args.selectedCourseList.toList(), args.assignCourseListComplete.toList())
        // Asks the model for a first search state using whatever text the field holds now.
        model.handleFilterText(binding.searchCourseFilter.text.toString())

        binding.searchCourseCancel.setOnClickListener {
            // Clearing the text also fires afterTextChanged, which reruns the filter with "" and
            // resets the shared query.
            binding.searchCourseFilter.setText("")
            binding.searchCourseCancel.visibility = View.GONE
            binding.searchNoResultFound.visibility = View.GONE
            binding.searchNoCoursesResultFoundHeading.visibility = View.GONE
        }
        // Observed with viewLifecycleOwner, so the callbacks only run while the binding is set.
        model.handleSearchEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it) {
                    is CourseSearchState.WithoutResults -> {
                        // The filter text goes into the subtext, so for a filter "math" the
                        // not-found message names "math"; the cancel button stays visible so the
                        // user can clear it.
                        adapter.updateList(ArrayList())
                        binding.searchCourseCancel.visibility = View.VISIBLE
                        binding.searchNoResultFound.visibility = View.VISIBLE
                        binding.searchNoCoursesResultFoundHeading.visibility = View.VISIBLE
                        binding.searchNoCourseResultFoundSubtext.text = AssignStepsUtils.styleText(
                            getString(
                                R.string.search_not_found_subtext,
                                it.filterText
                            )
                        )
                    }
                    is CourseSearchState.Empty -> {
                        // Unlike the other states, Empty leaves the cancel button's visibility as
                        // it was.
                        adapter.updateList(ArrayList())
                        binding.searchNoCoursesResultFoundHeading.visibility = View.GONE
                        binding.searchNoResultFound.visibility = View.GONE
                    }
                    is CourseSearchState.AllCourses -> {
                        adapter.updateList(it.courses)
                        // AllCourses means no filter applies, so cancel is hidden, whereas
                        // FilteredCourses below shows it.
                        binding.searchCourseCancel.visibility = View.GONE
                        binding.searchNoCoursesResultFoundHeading.visibility = View.GONE
                        binding.searchNoResultFound.visibility = View.GONE
                    }
                    is CourseSearchState.FilteredCourses -> {
                        adapter.updateList(it.courses)
                        binding.searchCourseCancel.visibility = View.VISIBLE
                        binding.searchNoCoursesResultFoundHeading.visibility = View.GONE
                        binding.searchNoResultFound.visibility = View.GONE
                    }
                }
            }
        )
        binding.searchCourseFilter.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each edit reruns the filter and publishes the raw query to the shared model.
                    model.handleFilterText(s.toString())
                    modelShared.addCourseSearchQuery = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )
        model.publishedCourses.observe(
            viewLifecycleOwner
        ) {
            // The new course list replaces the complete list, and the current filter is rerun so
            // the visible results match it.
            model.setCourseFilterData(args.selectedCourseList.toList(), it)
            model.handleFilterText(binding.searchCourseFilter.text.toString())
        }
        modelShared.handleCourseUpdateEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                // A course update from the shared model ends the search by returning to the
                // previous destination.
                findNavController().navigateUp()
            }
        )
        addAnalyticsEvent()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to stop holding the
        // destroyed view hierarchy.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Posting defers focus and keyboard until the field has been attached and laid out.
        binding.searchCourseFilter.post {
            binding.searchCourseFilter.requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT marks the keyboard as not explicitly requested by the user.
            imm.showSoftInput(binding.searchCourseFilter, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
