/*
 * Shows the courses chosen for assignment as an editable list. The user can swipe courses away or
 * open a search to add more, then Save navigates to the review screen with the final list. Shared
 * state lives in two activity-scoped view models: AssignCourseViewModel loads the published
 * catalog and the teams flag, while SharedSearchCoursesViewModel holds the checked list, the
 * course returned from search, the highlighted course and the edited flag. onCreateView dims the
 * controls, wires swipe, touch and back handling, then calls handleData and handleClicks, and
 * onDestroyView clears the binding and the transient shared state.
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
import com.dalnotix.android.axis.learning.AssignCourseEditController
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import app.ui.binding.EditCoursesBinding
import com.dalnotix.api.PublishedCourse

class FragmentEditCourses : Fragment() {
    /**
     * Taken from the RecyclerView's layout manager in onCreateView and used to scroll to a newly
     * added course.
     */
    internal lateinit var manager: LinearLayoutManager
    internal val model: AssignCourseViewModel by activityViewModels()

    internal val modelShared: SharedSearchCoursesViewModel by activityViewModels()
    /**
     * Local copy of the checked list, replaced by the observer in handleData. A swipe removes
     * items from it by adapter position, so its order must match what the adapter shows.
     */
    internal var coursesList: MutableList<PublishedCourse> = mutableListOf()
    val args: FragmentEditCoursesArgs by navArgs()

    private var _binding: EditCoursesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    internal val binding get() = _binding!!

    private lateinit var coursesEditController: AssignCourseEditController
    /**
     * Computed once in onCreateView; every analytics call in this class is skipped while it is
     * false.
     */
    internal var isTeamsEnabled: Boolean = false

    private fun handleClicks() {
        binding.saveEditCourse.setOnClickListener {
            // Clears the local copy, the returned course and the highlight so none of them carries
            // over, clears the edited flag, then saves the list before navigating.
            coursesList.clear()
            modelShared.cleanCourseShared()
            maybeDisableHighlight()
            modelShared.isReadFromEditCourses.value = true
            modelShared.setListEditState(false)
            modelShared.saveCoursesList(true)

            if (isTeamsEnabled) {
                val act = activity as AssignCourseActivity?
                act?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.SAVE_EDIT_COURSE_BUTTON.lookupKey)
            }

            // Review gets the shared checked list, not coursesList, which was just cleared; the
            // member lists are forwarded unchanged from this screen's nav args.
            val actionEditToReview = FragmentEditCoursesDirections.actionEditCoursesToReviewCourse(
                    modelShared.checkedCoursesListLiveData.value!!.toTypedArray(),
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete
            )

            findNavController().navigate(actionEditToReview)
        }

        binding.contentBannerSearch.searchBanner.setOnClickListener {
            if (isTeamsEnabled) {
                val act = activity as AssignCourseActivity?
                act?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.SEARCH_BAR_ADD_COURSE_TAPPED.lookupKey)
            }
            // Clearing the returned course first means the courseShared observer only reacts to a
            // course picked in the search. addCourseSearchOpened stops the screen-name event from
            // being logged again on return.
            modelShared.cleanCourseShared()
            modelShared.addCourseSearchOpened = true
            maybeDisableHighlight()
            // helperCourseCompleteList is set only by the publishedCourses observer, and the !!
            // throws without it, which is why the banner stays disabled until the catalog arrives.
            val actionEditToSearch = FragmentEditCoursesDirections.actionEditCoursesToAssignCourseSearch(
                    modelShared.checkedCoursesListLiveData.value!!.toTypedArray(),
                    modelShared.helperCourseCompleteList.value!!.toTypedArray()
            )

            findNavController().navigate(actionEditToSearch)
        }
    }

    /**
     * Returns true when checkedCoursesList is null or empty.
     */
    private fun isLoadedFromListSaved(): Boolean {
        return modelShared.checkedCoursesList.isNullOrEmpty()
    }

    private fun handleData() {
        // When the catalog arrives, it is stored as the complete list, and the controls that
        // onCreateView disabled and set to half alpha are restored.
        model.publishedCourses.observe(viewLifecycleOwner) { listPublishedCourse ->
            listPublishedCourse?.let { items ->
                modelShared.helperCourseCompleteList.value = items
                binding.progressAssignCourses.visibility = View.GONE
                binding.contentBannerSearch.searchBanner.isEnabled = true
                binding.recyclerViewEditCourses.alpha = 1F
                binding.saveEditCourse.isEnabled = true
                binding.contentBannerSearch.searchBanner.alpha = 1F
                binding.saveEditCourse.alpha = 1F
            }
        }

        // Sets the initial visibility before the observer first fires.
        updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
        modelShared.checkedCoursesListLiveData.observe(viewLifecycleOwner) { listCourses ->
            if (!listCourses.isNullOrEmpty()) {
                // A new list, so swipe removals on coursesList do not change the list held by the
                // LiveData.
                coursesList = mutableListOf<PublishedCourse>().apply {
                    addAll(listCourses)
                }
                coursesEditController.setData(listCourses.toMutableList())
                binding.coursesSelected.text = getString(
                        R.string.assign_course_count_add_checked, coursesList.size)
                // For example, three checked courses show a count of 3 and the list; the empty
                // branch shows 0 and the empty-state panel.
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            } else {
                binding.coursesSelected.text = getString(R.string.assign_course_count_add_checked, 0)
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            }
        }

        // A course returned from search that is already checked is only highlighted. Otherwise it
        // is appended and the list is marked edited, so Save becomes visible.
        modelShared.courseShared.observe(viewLifecycleOwner) { course ->
            course?.run {
                val contains = modelShared.checkedCoursesListLiveData.value!!.contains(course)
                if (contains) {
                    modelShared.highlightedCourse.value = this
                } else {
                    if (isTeamsEnabled) {
                        val act = activity as AssignCourseActivity?
                        act?.logAnalyticsAssignCourseEvents(
                                AssignCourseEvents.ADD_COURSE.lookupKey)
                    }
                    modelShared.addCourseToMarkList(this, false)
                    modelShared.setListEditState(true)
                }
                // The size is read after the add, so two checked courses plus a new one show 3.
                val size: Int = modelShared.checkedCoursesListLiveData.value!!.size
                coursesEditController.setData(modelShared.checkedCoursesListLiveData.value!!.toMutableList())
                binding.coursesSelected.text = getString(R.string.assign_course_count_add_checked, size)
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            }
        }
    }

    /**
     * Writes only when a highlight is set, so touches do not make the highlight observer rebuild
     * the list each time.
     */
    private fun maybeDisableHighlight() {
        if (modelShared.highlightedCourse.value != null) {
            modelShared.highlightedCourse.value = null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = EditCoursesBinding.inflate(inflater, container, false)

        // teamsFlag must already hold a value here, or the !! throws.
        isTeamsEnabled = model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled
        // The bundle is null only on first creation. onSaveInstanceState always writes a key, so
        // after recreation the bundle is non-null and the screen event is not logged twice.
        if (savedInstanceState == null) {
            if (!modelShared.addCourseSearchOpened && isTeamsEnabled) {
                val act = activity as AssignCourseActivity?
                act?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.EDIT_COURSE_SCREEN_NAME.lookupKey)
            }
        }

        // Controls start disabled at half alpha until the publishedCourses observer enables them.
        binding.contentBannerSearch.contentSteps.visibility = ViewGroup.GONE
        binding.contentBannerSearch.searchBanner.isEnabled = false
        binding.contentBannerSearch.searchBanner.alpha = .5F
        binding.recyclerViewEditCourses.alpha = .5F
        binding.saveEditCourse.alpha = .5F
        binding.saveEditCourse.isEnabled = false

        coursesEditController = AssignCourseEditController(requireActivity() as AssignCourseActivity)

        binding.recyclerViewEditCourses.adapter = coursesEditController.adapter
        manager = binding.recyclerViewEditCourses.layoutManager as LinearLayoutManager

        // When isLoadedFromListSaved is true, the LiveData's current list is pushed into the edit
        // list with the edited flag false.
        if (isLoadedFromListSaved()) {
            modelShared.updateEditCourseList(modelShared.checkedCoursesListLiveData.value!!.toList(), false)
        }

        // Load the courses only when none have been published yet
        if (model.publishedCourses.value.isNullOrEmpty()) {
            model.getCoursesList()
        }

        // A swipe removes the row at its adapter position from coursesList, pushes the remaining
        // list to the shared model and marks it edited. onMove returning false means rows cannot
        // be dragged.
        val itemTouchHelperCallback: ItemTouchHelper.Callback = object : LearningPathwaysItemTouchHelperCallback(context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (isTeamsEnabled) {
                    val act = activity as AssignCourseActivity?
                    act?.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.DELETE_COURSE.lookupKey)
                }
                coursesList.removeAt(viewHolder.adapterPosition)
                modelShared.updateEditCourseList(coursesList, false)
                modelShared.setListEditState(true)
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }
        }

        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(binding.recyclerViewEditCourses)

        // A non-null highlight rebuilds the rows only when the list is non-empty; a cleared
        // highlight always rebuilds so the highlight is removed.
        modelShared.highlightedCourse.observe(viewLifecycleOwner) { highlightedCourse ->
            highlightedCourse?.run {
                if (modelShared.checkedCoursesListLiveData.value!!.isNotEmpty()) {
                    coursesEditController.setData(modelShared.checkedCoursesListLiveData.value!!.toList())
                }
            } ?: run {
                coursesEditController.setData(modelShared.checkedCoursesListLiveData.value!!.toList())
            }
        }

        // Returns false so scrolling and swipe gestures still reach the list after the highlight
        // is cleared.
        binding.recyclerViewEditCourses.setOnTouchListener { _, _ ->
            maybeDisableHighlight()

            false
        }

        // Returns true, so touches that reach the root are consumed there.
        binding.root.setOnTouchListener { _, _ ->
            maybeDisableHighlight()

            true
        }


        // autoscrolls to check course just added
        coursesEditController.addModelBuildListener {
            // After each model build, an insertion scrolls to the course returned from search. For
            // example, if it sits at index 4, the list scrolls to 4 with the resource offset;
            // indexOf gives -1 when it is absent, and then nothing scrolls.
            it.dispatchTo(object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) {
                    modelShared.courseShared.value?.run {
                        val positionOfCurrentCourse = modelShared.checkedCoursesListLiveData.value!!.toList().indexOf(modelShared.courseShared.value!!)
                        if (positionOfCurrentCourse != -1)
                            manager.scrollToPositionWithOffset(positionOfCurrentCourse, resources.getInteger(R.integer.scroll_offset))
                    }
                }

                override fun onChanged(position: Int, count: Int, payload: Any?) {}

                override fun onMoved(fromPosition: Int, toPosition: Int) {}

                override fun onRemoved(position: Int, count: Int) {}
            })
        }

        // Must run after the controller is created, because these observers call setData on it.
        handleData()
        handleClicks()

        // Tied to the view lifecycle, so the callback is removed with the view. The cancel event
        // is logged only when Save is visible or the list is empty.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.saveEditCourse.visibility == View.VISIBLE || modelShared.checkedCoursesListLiveData.value.isNullOrEmpty()) {
                    if (isTeamsEnabled) {
                        val act = activity as AssignCourseActivity?
                        act?.logAnalyticsAssignCourseEvents(
                                AssignCourseEvents.CANCEL_EDIT_COURSE_BUTTON.lookupKey)
                    }
                    findNavController().navigateUp()
                } else {
                    findNavController().navigateUp()
                }
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped. The returned course and highlight
        // are cleared so the observers do not replay them when the view is created again.
        binding.recyclerViewEditCourses.adapter = null
        _binding = null
        modelShared.cleanCourseShared()
        coursesList.clear()
        modelShared.highlightedCourse.value = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }

    /**
     * An empty list shows the empty-state panel and hides Save, and the list goes INVISIBLE,
     * keeping its layout space. A non-empty list shows Save only when isListEdited is true, and
     * that LiveData must hold a value, or the !! throws.
     */
    internal fun updateCoursesListVisibility(isListEmpty: Boolean) {
        if (isListEmpty) {
            binding.contentNoSelected.visibility = ViewGroup.VISIBLE
            binding.saveEditCourse.visibility = ViewGroup.GONE
            binding.recyclerViewEditCourses.visibility = View.INVISIBLE
        } else {
            binding.contentNoSelected.visibility = ViewGroup.GONE
            binding.recyclerViewEditCourses.visibility = ViewGroup.VISIBLE
            if (modelShared.isListEdited.value!!) {
                binding.saveEditCourse.visibility = ViewGroup.VISIBLE
                binding.recyclerViewEditCourses.visibility = ViewGroup.VISIBLE
            } else {
                binding.saveEditCourse.visibility = ViewGroup.GONE
            }
        }
    }
}
