/*
 * Shows a user's courses as two lists, active and completed, with a two-tab toggle that switches
 * between them; the selected tab is stored in an activity-scoped view model. onCreateView inflates
 * the binding and connects each RecyclerView to a controller's adapter. It then registers LiveData
 * observers that pass course lists, counts and refresh states to those controllers, and most
 * updates end with requestModelBuild. Every observer is bound to viewLifecycleOwner, and the
 * binding is cleared in onDestroyView, so views may only be touched between onCreateView and
 * onDestroyView.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import app.library.util.ScreenUtils
import app.ui.binding.FragmentMyCoursesBinding
import com.dalnotix.android.layout.GridSpan
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.axis.learning.DisplayToggle
import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.android.axis.learning.ui.ActiveCoursesController
import com.dalnotix.android.axis.learning.ui.CompletedCoursesController
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.MyCoursesViewModelContract

class MyCoursesFragment : Fragment() {

    /**
     * Scoped to the activity, so the stored filter selection and the tab-resize flag are shared
     * with the activity and outlive this fragment's view.
     */
    private val model: LearningViewModel by activityViewModels()
    private var _binding: FragmentMyCoursesBinding? = null
    /**
     * Throws if read before inflation or after onDestroyView, which is why every access sits
     * inside onCreateView, its observers or its listeners.
     */
    private val binding: FragmentMyCoursesBinding get() = _binding!!
    /**
     * Both controllers are lateinit. checkConnection in onViewCreated can use them because
     * onCreateView has already assigned them by then.
     */
    private lateinit var activeCoursesPagingController: ActiveCoursesController
    private lateinit var completedCoursesPagingController: CompletedCoursesController
    private lateinit var viewModelContract: MyCoursesViewModelContract

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The same model instance, read through the contract type for the course list streams.
        viewModelContract = model

        _binding = FragmentMyCoursesBinding.inflate(inflater, container, false)
        // Registered right after inflation because its observer reads binding. LiveData only
        // delivers once the view lifecycle is started, so the first callback runs after this
        // method has finished wiring everything.
        getCourseFilterState()

        // Clicks only store the new filter state; the observer in getCourseFilterState then
        // updates the tabs and the list visibility.
        binding.activeCompletedToggle.active.setOnClickListener {
            model.maybeStoreMyCoursesFilterState(MyCoursesFilterState.Active())
        }

        binding.activeCompletedToggle.completed.setOnClickListener {
            model.maybeStoreMyCoursesFilterState(MyCoursesFilterState.Completed())
        }

        completedCoursesPagingController = CompletedCoursesController(requireContext())
        binding.completedCoursesList.adapter = completedCoursesPagingController.adapter
        // Each data update is followed by requestModelBuild so the controller rebuilds its items
        // from the new data.
        viewModelContract.olderCompletedCourses.observe(viewLifecycleOwner) {
            completedCoursesPagingController.submitVerticalList(it)
            completedCoursesPagingController.requestModelBuild()
        }

        viewModelContract.latestCompletedCourses.observe(viewLifecycleOwner) {
            completedCoursesPagingController.updateRecentlyCompletedList(it)
            completedCoursesPagingController.requestModelBuild()
        }

        activeCoursesPagingController = ActiveCoursesController(requireContext())
        // The span count comes from GridSpan for this context. The controller's spanSizeLookup
        // then decides how many columns each item occupies.
        val spanCount = GridSpan.forContext(context, 2).spanCount
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = activeCoursesPagingController.spanSizeLookup

        // On large screens, set a white background behind the course list
        if (ScreenUtils.isLargeScreen(requireContext())) {
            binding.activeCoursesList.background = requireContext().getDrawable(R.color.white)
        }

        binding.activeCoursesList.layoutManager = layoutManager
        binding.activeCoursesList.adapter = activeCoursesPagingController.adapter
        binding.activeCoursesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs only when a fling is settling. If the list cannot scroll further in either
                // direction, for example at the very top where canScrollVertically(-1) is false,
                // nothing is logged. The event is therefore logged only for flings that settle
                // away from both edges.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!recyclerView.canScrollVertically(1) || !recyclerView.canScrollVertically(-1)) {
                        return
                    }
                    (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                        EventTypes.MY_COURSES_EVENTS,
                        MyCoursesEvents.SCROLL_NOT_STARTED_COURSES.lookupKey
                    )
                }
            }
        })

        //Get unstarted active courses and handle empty state
        viewModelContract.unstartedActiveCourses.observe(viewLifecycleOwner) {
            activeCoursesPagingController.submitVerticalList(it)
            // An empty unstarted list gets the same white background used on large screens.
            if (it.isEmpty()) {
                binding.activeCoursesList.background = requireContext().getDrawable(R.color.white)
            }
        }

        //Carousel and In Progress Courses
        viewModelContract.inProgressActiveCourses.observe(viewLifecycleOwner) {
            // The in-progress list supplies both the initial count and the carousel content.
            activeCoursesPagingController.updateInitialCount(it.size)
            activeCoursesPagingController.updateCarousel(it)
            activeCoursesPagingController.requestModelBuild()
        }

        viewModelContract.remainingActiveCourseCount.observe(viewLifecycleOwner) { remainingCount ->
            activeCoursesPagingController.updateRemainingCount(remainingCount)
            activeCoursesPagingController.requestModelBuild()
        }

        model.completedCoursesRefreshState.observe(viewLifecycleOwner) { networkState ->
            when (networkState) {
                // Loading and loaded only set flags. The error branch turns on the error message
                // and rebuilds, and it leaves the loading flag as it was.
                NetworkState.LOADING -> {
                    completedCoursesPagingController.setLoading(true)
                    completedCoursesPagingController.setDisplayApiErrorMessage(false)
                }
                NetworkState.LOADED -> {
                    completedCoursesPagingController.setLoading(false)
                    completedCoursesPagingController.setDisplayApiErrorMessage(false)
                }
                else -> {
                    completedCoursesPagingController.setDisplayApiErrorMessage(true)
                    completedCoursesPagingController.requestModelBuild()
                }
            }
        }

        model.activeCoursesRefreshState.observe(viewLifecycleOwner) { networkState ->
            when (networkState) {
                NetworkState.LOADING -> {
                    activeCoursesPagingController.setDisplayApiErrorMessage(false)
                    activeCoursesPagingController.setLoading(true)
                }
                NetworkState.LOADED -> {
                    activeCoursesPagingController.setDisplayApiErrorMessage(false)
                    activeCoursesPagingController.setLoading(false)
                }
                else -> {
                    activeCoursesPagingController.setDisplayApiErrorMessage(true)
                    activeCoursesPagingController.requestModelBuild()
                }
            }
        }

        // Adds a second set of observers on the same two refresh states; these drive the swipe
        // spinners.
        initSwipeToRefresh()

        // Called after all observers are registered, asking the active controller for a forced
        // build.
        activeCoursesPagingController.requestForcedModelBuild()

        // The toggle is shown only for ENABLED, and tab sizing is attempted each time it becomes
        // enabled.
        model.toggleState.observe(viewLifecycleOwner) { toggleState ->
            when (toggleState) {
                DisplayToggle.ENABLED -> {
                    binding.activeCompletedToggle.activeCompletedToggle.visibility = View.VISIBLE
                    setupActiveCompletedToggleLayout()
                }
                else -> binding.activeCompletedToggle.activeCompletedToggle.visibility = View.GONE
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references once the view is gone; the binding getter throws after this.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here rather than in onCreateView; both controllers already exist at this
        // point.
        checkConnection()
    }
    
    private fun checkConnection() {
        // On every connectivity change this shows or hides the offline banner, and pushes the flag
        // into both controllers and rebuilds them.
        model.internetConnection.observe(viewLifecycleOwner) { isConnected ->
            if (isConnected) {
                binding.deviceOfflineBanner.root.visibility = View.GONE
            } else {
                binding.deviceOfflineBanner.root.visibility = View.VISIBLE
            }
            activeCoursesPagingController.setDeviceConnectivity(isConnected)
            activeCoursesPagingController.requestModelBuild()
            completedCoursesPagingController.setDeviceConnectivity(isConnected)
            completedCoursesPagingController.requestModelBuild()
        }
    }

    private fun getCourseFilterState() {
        model.storeMyCoursesFilterState.observe(viewLifecycleOwner) { selectionState ->
            if (selectionState == MyCoursesFilterState.Completed().type) {
                setFilterState(MyCoursesFilterState.Completed())
            } else {
                setFilterState(MyCoursesFilterState.Active())
            }
            // The segment-change event is logged only while the toggle's root view is visible.
            if (binding.activeCompletedToggle.root.visibility == View.VISIBLE) {
                (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                    EventTypes.MY_COURSES_EVENTS,
                    MyCoursesEvents.MY_COURSES_SEGMENT_CHANGED.lookupKey,
                    selectionState
                )
            }
        }
    }

    private fun initSwipeToRefresh() {
        model.activeCoursesRefreshState.observe(viewLifecycleOwner) {
            // The spinner stays on exactly while the state equals LOADING; any other state clears
            // it.
            binding.swipeRefreshActive.isRefreshing = it == NetworkState.LOADING
        }
        model.completedCoursesRefreshState.observe(viewLifecycleOwner) {
            binding.swipeRefreshCompleted.isRefreshing = it == NetworkState.LOADING
        }
        binding.swipeRefreshActive.setOnRefreshListener {
            // Without a connection, a pull-to-refresh stops the spinner at once. With one, the
            // refresh starts and the observer above clears the spinner once the state leaves
            // LOADING.
            if (model.internetConnection.value!!) {
                model.activeCoursesRefresh()
            } else {
                binding.swipeRefreshActive.isRefreshing = false
            }
        }
        binding.swipeRefreshCompleted.setOnRefreshListener {
            if (model.internetConnection.value!!) {
                model.completedCoursesRefresh()
            } else {
                binding.swipeRefreshCompleted.isRefreshing = false
            }
        }
    }

    private fun setFilterState(selectionState: MyCoursesFilterState) {
        // The two tabs always receive opposite activated values, so exactly one appears selected.
        binding.activeCompletedToggle.active.isActivated = selectionState.state
        binding.activeCompletedToggle.completed.isActivated = !selectionState.state

        // Only one swipe container is visible at a time; the other is GONE.
        when (selectionState) {
            is MyCoursesFilterState.Active -> {
                binding.swipeRefreshActive.visibility = View.VISIBLE
                binding.swipeRefreshCompleted.visibility = View.GONE

            }
            is MyCoursesFilterState.Completed -> {
                binding.swipeRefreshActive.visibility = View.GONE
                binding.swipeRefreshCompleted.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sizes each toggle tab to at least the other's measured width once the root view has been laid out,
     * then clears the resize request.
     */
    private fun setupActiveCompletedToggleLayout() {
        // Runs only while the resize flag is true. Setting the flag to false afterwards stops
        // later toggle emissions from resizing again.
        if (model.resizeTabsMyCourses.value!!){
            binding.root.run {
                // If layout is complete with nothing pending, measured widths are valid now.
                // Otherwise the resize waits for the next layout pass.
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    // Setting minWidth does not change measuredWidth until the next measure, so
                    // both lines read the original widths. Example: active 120px and completed
                    // 180px give active minWidth 180 and completed minWidth 120, so after relayout
                    // both tabs are at least 180px wide.
                    binding.activeCompletedToggle.active.minWidth = binding.activeCompletedToggle.completed.measuredWidth
                    binding.activeCompletedToggle.completed.minWidth = binding.activeCompletedToggle.active.measuredWidth
                    model.resizeTabsMyCourses.value = false
                } else {
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removed first, so the resize runs on one layout pass only.
                            view.removeOnLayoutChangeListener(this)

                            binding.activeCompletedToggle.active.minWidth = binding.activeCompletedToggle.completed.measuredWidth
                            binding.activeCompletedToggle.completed.minWidth = binding.activeCompletedToggle.active.measuredWidth
                            model.resizeTabsMyCourses.value = false
                        }
                    })
                }
            }
        }
    }
}
