/*
 * Feeds a two-column Epoxy list of a learner's course assignments. A paged list of not-started
 * courses arrives through submitVerticalList, and buildItemModel turns each item into a card;
 * in-progress courses go to a separate carousel controller through updateCarousel. On each build,
 * addModels places an optional API error banner, an empty-list message, the in-progress header and
 * carousel, and the not-started header ahead of the paged cards. The counts, loading, connectivity
 * and error flags are plain fields read during that build, and their setters do not request a
 * build, so callers must trigger one for a change to show.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.paging.PagedList
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.api.CourseAssignment
import viewholder.SpanSizeLookup

class ActiveCoursesController(val context: Context) : PagedListEpoxyController<CourseAssignment>() {



    /**
     * Shown in the in-progress header title, and used only from the next model build onward.
     */
    fun updateInitialCount(count : Int) {
        initialCount = count
    }
    private var initialCount = 0

    /**
     * Shown in the not-started header title.
     */
    fun updateRemainingCount(count: Int) {
        remainingCount = count
    }
    private var remainingCount = 0

    private var isDeviceConnected = true

    /**
     * The error banner appears only while this is true and the error flag is set, so no banner is
     * shown while offline.
     */
    fun setDeviceConnectivity(deviceConnectionStatus: Boolean){
        isDeviceConnected = deviceConnectionStatus
    }

    private var displayErrorMessage = false

    fun setDisplayApiErrorMessage(errorLoadingActiveCourses : Boolean){
        displayErrorMessage = errorLoadingActiveCourses
    }

    fun submitVerticalList(pagedList: PagedList<CourseAssignment>) {
        submitList(pagedList)
    }

    fun updateCarousel(list: List<CourseAssignment>) {
        carouselController.setData(list)
    }

    /**
     * Holds the in-progress data; whether its current data is empty decides whether the header and
     * carousel are added and whether the empty message is held back.
     */
    private val carouselController = InProgressActiveCarouselModel.CarouselController()

    // used to differentiate between loading and no items loaded
    private var loading = true

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Rethrows instead of letting Epoxy swallow model errors such as duplicate ids, so they
     * surface as crashes rather than passing silently.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    override fun buildItemModel(currentPosition: Int, assignment: CourseAssignment?): EpoxyModel<*> = when {

        // A null item is a page not yet loaded; a placeholder card with a negative position-based
        // id stands in for it until the real item arrives.
        assignment == null -> {
            UnstartedActiveCourseViewModel_()
                .id(-currentPosition)
                .title("loading " + currentPosition)
        }
        else -> {
            // Real cards are keyed by assignedCourseId. The cover colour goes through
            // Color.parseColor, which throws on a string it cannot parse.
            UnstartedActiveCourseViewModel_()
                .id("active_unstarted-${assignment.assignedCourseId}")
                .title(assignment.title)
                .color(Color.parseColor(assignment.coverColor))
                .duration(durationInMinutes(assignment))
                .stepCount(numberOfSteps(assignment))
                .listener(View.OnClickListener { v ->
                    val context = v.context
                    val intent = Intent(context, CourseDetailActivity::class.java)
                    intent.putExtra("SELECTED_ASSIGNED_COURSE", assignment)
                    // The clicked view's context must be an Activity, since it is cast to start
                    // CourseDetailActivity for a result; the analytics event is logged after the
                    // launch with the course title and a "Not Started" label.
                    ActivityCompat.startActivityForResult(v.context as Activity, intent, CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE, null)
                    (v.context.applicationContext as DalnotixApplication).logAnalyticsEvent(
                        EventTypes.MY_COURSES_EVENTS,
                        MyCoursesEvents.SELECT_COURSE.lookupKey,
                        assignment.title,
                        "Not Started"
                    )
                })
        }
    }

    /**
     * Adds each step's estimated minutes after toInt. For example, steps of 10 and 15 give "25",
     * and no steps give "0".
     */
    private fun durationInMinutes(courseAssignment: CourseAssignment): String {
        var result = 0

        courseAssignment.steps.forEach {
            result += (it.estimatedTimeInMinutes.toInt())
        }

        return result.toString()
    }

    /**
     * Reports one more than the size of the step list, so 3 steps show "4".
     */
    private fun numberOfSteps(courseAssignment: CourseAssignment) =
        (courseAssignment.steps.size + 1).toString()

    /**
     * The order of adds here is the display order, and all of these come before the paged cards
     * added by super.addModels.
     */
    override fun addModels(models: List<EpoxyModel<*>>) {

        if (displayErrorMessage && isDeviceConnected) {

            ApiErrorMessageModel_()
                .spanSizeOverride(SpanSizeLookup.factory.create(context, ActiveTeamCoursesController.SPAN_COUNT_ON_PHONE))
                .id("apiErrorMessage")
                .also { add(it) }
        }

        // The empty message needs three conditions: no paged cards, no carousel data, and loading
        // finished. A list that is still loading therefore shows nothing.
        if (models.isEmpty() && carouselController.currentData.isNullOrEmpty() && !loading) {
            EmptyCoursesListModel_()
                .emptyMessage(context.resources.getString(R.string.empty_active_my_course_list_message))
                .id("emptyCourseList")
                .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                .also { add(it) }
        }

        // The header and the carousel are added together, and only when the carousel holds data.
        if (!carouselController.currentData.isNullOrEmpty()) {

            CoursesSectionViewModel_()
                .title(R.string.in_progress_with_count, initialCount)
                .backgroundColor(context.getColor(R.color.white))
                .id("inProgressHeader")
                .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                .also { add(it) }

            InProgressActiveCarouselModel_()
                .id("carousel")
                .controller(carouselController)
                .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                .also { add(it) }

        }

        // The not-started header appears whenever at least one paged model exists, placeholders
        // included.
        if (models.isNotEmpty()) {

            CoursesSectionViewModel_()
                .title(R.string.not_started_with_count, remainingCount)
                .id("nonStartedHeader")
                .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                .also { add(it) }
        }

        super.addModels(models)
    }


    companion object {
        /**
         * Used as the span for the empty message, the headers and the carousel; the error banner
         * uses the team controller's constant, which has the same value.
         */
        const val SPAN_COUNT_ON_PHONE = 2
    }
}
