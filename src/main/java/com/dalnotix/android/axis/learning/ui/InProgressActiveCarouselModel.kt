/*
 * Renders a horizontally scrolling row of in-progress course cards and reports how the user
 * interacts with it. The model binds a Carousel to a nested CarouselController, which turns a list
 * of course assignments into card models; clicking a card opens the course detail screen. Binding
 * also attaches one scroll listener per holder, which logs an analytics event when the user flings
 * the row. Snapping is customised through a factory that is installed globally.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.api.CourseAssignment

import viewholder.BaseViewHolder

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * A carousel is a RecyclerView with a [CarouselController] adapter and a custom snapping behavior.
 */
@EpoxyModelClass
abstract class InProgressActiveCarouselModel: EpoxyModelWithHolder<InProgressActiveCarouselModel.CarouselHolder>() {

    @EpoxyAttribute
    lateinit var controller: CarouselController

    override fun bind(holder: CarouselHolder) {
        // The controller is lateinit, so it must be set before bind runs; the carousel shows
        // whatever data that controller was last given.
        holder.carousel.setController(controller)

        // Show part of the next item in the list so it's visible there's more content
        holder.carousel.setNumViewsToShowOnScreen(2.2f)
        holder.carousel.setPaddingDp(0)

        val scrollListener = object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The event fires only when a fling starts settling while the list can still move
                // both left and right, so a fling at either end of the list is not logged.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING &&
                        recyclerView.canScrollHorizontally(1) &&
                        recyclerView.canScrollHorizontally(-1)) {
                    val dalnotixApplication = recyclerView.context.applicationContext as DalnotixApplication?
                    dalnotixApplication?.logAnalyticsEvent(EventTypes.MY_COURSES_EVENTS, MyCoursesEvents.SCROLL_IN_PROGRESS_COURSES.lookupKey)
                }
            }
        }
        // Views are recycled, so the holder may still carry the listener from a previous bind;
        // removing that listener first keeps exactly one event per fling.
        holder.scrollListener?.let { holder.carousel.removeOnScrollListener(it) }
        holder.scrollListener = scrollListener
        holder.carousel.addOnScrollListener(scrollListener)
    }

    override fun unbind(holder: CarouselHolder) {
        holder.carousel.clear()
    }


    /**
     * Lets Epoxy save and restore the carousel's view state, such as its scroll position, when the
     * row is recycled and bound again.
     */
    override fun shouldSaveViewState(): Boolean {
        return true
    }

    class CarouselController: TypedEpoxyController<List<CourseAssignment>?>() {

        /**
         * Determines how many steps are currently completed
         */
        fun courseProgressValue(courseAssignment: CourseAssignment) = courseAssignment.steps.sumBy {
            // A step counts as done exactly when it has a completion timestamp; with four steps of
            // which two are done, the result is 2 and courseStepCount returns 5.
            if (it.assigneeCompletionTimestamp == null) 0 else 1
        }

        /**
         * Determines how many steps are in this course; adds one step
         */
        fun courseStepCount(courseAssignment: CourseAssignment) = courseAssignment.steps.size + 1

        override fun buildModels(data: List<CourseAssignment>?) {

            // Sets a global default spacing, so it also affects other carousels that do not set
            // their own spacing.
            Carousel.setDefaultItemSpacingDp(16)

            data?.forEachIndexed { courseIndex, course ->

                inProgressActiveCourseView {
                    id("active_inprogress-" + course.assignedCourseId)
                    title(course.title)
                    progressValue(courseProgressValue(course))
                    progressMax(courseStepCount(course))
                    stepProgressText(R.string.course_progress_text,
                        course.steps.sumBy{ if (it.assigneeCompletionTimestamp == null) 0 else 1 },
                        (course.steps.size + 1))
                    // parseColor throws IllegalArgumentException for strings it cannot read, so
                    // coverColor must be in a form it accepts, such as #RRGGBB.
                    color(Color.parseColor(course.coverColor))
                    recentCourseClickListener(View.OnClickListener { view ->
                        val intent = Intent(view.context, CourseDetailActivity::class.java)
                        intent.putExtra(
                            "SELECTED_ASSIGNED_COURSE",
                            data[courseIndex]
                        )
                        ActivityCompat.startActivityForResult(view.context as Activity, intent,
                            CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE, null)

                        val dalnotixApplication = view.context.applicationContext as DalnotixApplication?
                        dalnotixApplication?.logAnalyticsEvent(EventTypes.MY_COURSES_EVENTS, MyCoursesEvents.SELECT_COURSE.lookupKey,
                            course.title, "In Progress")
                    })
                }
            }
        }
    }

    class CarouselHolder: BaseViewHolder() {
        val carousel: Carousel by bind(R.id.carousel)
        var scrollListener: RecyclerView.OnScrollListener? = null
    }

    //Snapping customization of RecyclerViews
    class CustomSnapHelperFactory : Carousel.SnapHelperFactory() {
        override fun buildSnapHelper(context: Context): SnapHelper {
            return CustomCarouselSnapHelper()
        }
    }

    class CustomCarouselSnapHelper : LinearSnapHelper() {
        override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
            val linearLayoutManager = (layoutManager as LinearLayoutManager)
            // Returning null means no snap. This happens when item 0 is fully visible or the last
            // item is (for example, index 9 of 10), so the row rests flush at its ends.
            return when {
                (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 ||
                        linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.itemCount - 1) -> null
                else -> super.findSnapView(layoutManager)
            }
        }

    }

    /**
     * Runs on every model construction and sets a process-wide default, so every Carousel created
     * afterwards uses this snapping, not only this row.
     */
    init{
        Carousel.setDefaultGlobalSnapHelperFactory(CustomSnapHelperFactory())
    }

}
