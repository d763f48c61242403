/*
 * Shows a paged list of completed team courses. Each loaded TeamCourse becomes a card that opens
 * ManagerActivity for a result and logs an analytics event, and each slot whose page has not
 * loaded yet gets a placeholder card. Before the paged cards are added, addModels may place an
 * empty-list card and an API error card at the top. Which cards appear depends on the loading,
 * displayErrorMessage and isDeviceConnected flags. These flags are read only while models are
 * being built, so setting them does not redraw the list.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents

class CompletedTeamCoursesController(val context: Context) :
    PagedListEpoxyController<TeamCourse>() {

    /**
     * Starts true so the first build, before any page arrives, does not show the empty-list card.
     */
    var loading: Boolean = true
    var displayErrorMessage: Boolean = false
    var isDeviceConnected: Boolean = true

    override fun buildItemModel(currentPosition: Int, item: TeamCourse?): EpoxyModel<*> {
        // A null item is a slot whose page is not loaded yet. Its id comes from the slot position,
        // so slot 3 gets id -3.
        val model = if (item == null) {
            CompletedTeamCourseViewModel_()
                .id(-currentPosition)
                .title("loading $currentPosition")

        } else {
            CompletedTeamCourseViewModel_()
                .id("completed-${item.publishedCourseId}")
                .title(item.assignedAuthoredCourse.title)
                .coverColor(item.assignedAuthoredCourse.coverColor)
                .listener { view: View ->
                    val courseIntent = createCompletedCourseIntent(view, item)
                    // Requires view.context to be an Activity, otherwise the cast throws. The
                    // result comes back to that activity under MANAGER_DETAIL_ACTIVITY_CODE.
                    ActivityCompat.startActivityForResult(view.context as Activity, courseIntent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)

                    // Logging is skipped only when applicationContext is null. Any other
                    // non-DalnotixApplication type fails the cast.
                    val ctx = context.applicationContext as DalnotixApplication?
                    ctx?.logAnalyticsEvent(
                        EventTypes.TEAM_COURSES_EVENT,
                        TeamCoursesEvents.SELECT_COURSE.lookupKey,
                        item.assignedAuthoredCourse.title,
                        "default"
                    )
                }
        }

        return model
    }

    /**
     * Epoxy passes problems it would otherwise only report, such as duplicate model ids, to this
     * method. Throwing them here turns them into crashes.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        // Re-throw the exception instead of swallowing it
        throw exception
    }

    /**
     * Both extra cards are added before super.addModels, so they sit above the course cards.
     */
    override fun addModels(models: List<EpoxyModel<*>>) {
        // While loading is true, an empty list only means no data has arrived yet, so no
        // empty-list card is shown.
        if (models.isEmpty() && !loading) {
            EmptyCoursesListModel_()
                .id("emptyCourseList")
                .emptyMessage(
                    context.resources.getString(R.string.empty_completed_team_course_list_message)
                )
                .also { add(it) }
        }
        // The error card needs both flags. When the device is offline it is left out even if
        // loading failed.
        if (displayErrorMessage && isDeviceConnected) {
            // add completion error card to builder
            ApiErrorMessageModel_()
                .id("apiErrorMessage")
                .also { add(it) }
        }
        super.addModels(models)
    }

    private fun createCompletedCourseIntent(view: View, item: TeamCourse): Intent {
        val context = view.context
        return Intent(context, ManagerActivity::class.java).apply {
            // The !! throws a NullPointerException on a click if the course has no teamId.
            putExtra(
                "TEAM_COURSE_DATA",
                TeamCourseData(
                    item.teamId!!,
                    item.assignedAuthoredCourse.authoredCourseId,
                    item.publishedCourseId,
                    "completed",
                    item.assignedAuthoredCourse.title
                )
            )
        }
    }

    /**
     * Only stores the flag. It takes effect on the next model build.
     */
    fun setDeviceConnectivity(deviceStatus: Boolean) {
        isDeviceConnected = deviceStatus
    }

    /**
     * Only stores the flag, which addModels reads on the next build.
     */
    fun setDisplayApiErrorMessage(errorLoadingCompletedCourses: Boolean) {
        displayErrorMessage = errorLoadingCompletedCourses
    }
}
