/*
 * Turns a list of team course assignees into an Epoxy list: a fixed heading row, then one row per
 * assignee showing name, username, course version, step progress, completion date and status.
 * Progress is measured against a step count one larger than the assignment's step list, and the
 * percent comes from that count by integer division. Tapping a row first hands the assignee to the
 * listener given at construction. It then logs a trainee-selection analytics event through the
 * hosting ManagerActivity.
 */
package com.dalnotix.android.axis.learning.ui

import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.R
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.courseProgressValue
import com.dalnotix.android.axis.completionStatus
import com.dalnotix.android.axis.courseCompletionStatusForAnalytics
import com.dalnotix.api.CourseAssignment
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

class ManagerDetailController(onDisplayAssigneeCourseReportListener: OnDisplayAssigneeCourseReportListener) :
    TypedEpoxyController<List<TeamCourseAssignee>>() {

    @JvmField
    val teamCourseAssigneeInterface: OnDisplayAssigneeCourseReportListener = onDisplayAssigneeCourseReportListener

    /**
     * Called once per row tap with the assignee behind that row, before the analytics event is
     * logged.
     */
    interface OnDisplayAssigneeCourseReportListener {
        fun displayTeamCourseAssigneeReport(teamCourseAssignee: TeamCourseAssignee)
    }

    /**
     * A listener is added to log the [TraineeDetailsEvents.SELECT_TRAINEE] event.
     */
    override fun buildModels(data: List<TeamCourseAssignee>?) {

        //Detail title
        TraineeDetailsHeadingViewModel_()
            .id("learnerDetailsHeader")
            .title(R.string.manager_detail_title)
            .addTo(this)

        // A null list builds only the heading row.
        data?.forEach { teamCourseAssignee ->
            ManagerDetailViewModel_().apply {
                // The assigned course id serves as the Epoxy model id, so each assignee row in one
                // list needs a distinct value for diffing.
                id(teamCourseAssignee.courseAssignment.assignedCourseId)
                name(teamCourseAssignee.userDetails.firstName + " " + teamCourseAssignee.userDetails.lastName)
                username(teamCourseAssignee.userDetails.username)
                version(
                    R.string.manager_detail_completed_version_number,
                    teamCourseAssignee.courseAssignment.version
                )
                progressValue(
                    teamCourseAssignee.courseAssignment.courseProgressValue()
                )
                progressMax(
                    teamCourseAssignee.courseAssignment.courseStepCount()
                )
                stepProgressText(
                    R.string.manager_detail_item_progress_text,
                    teamCourseAssignee.courseAssignment.courseProgressPercent()
                )
                completed(convertToDate(teamCourseAssignee.courseAssignment.assigneeCompletionTimestamp))
                completionStatus(teamCourseAssignee.courseAssignment.completionStatus)
                // The view's context must be a ManagerActivity, since the cast throws otherwise.
                listener { view ->
                    teamCourseAssigneeInterface.displayTeamCourseAssigneeReport(teamCourseAssignee)
                    (view.context as ManagerActivity).logManagerActivityAnalyticsEvent(
                        EventTypes.TRAINEE_DETAILS_EVENTS,
                        TraineeDetailsEvents.SELECT_TRAINEE.lookupKey,
                        teamCourseAssignee.userDetails.run { "$firstName $lastName" },
                        teamCourseAssignee.courseAssignment.courseCompletionStatusForAnalytics)
                }
                // Without this call the configured model is never registered with the controller
                // and the row does not appear.
                add(this)
            }
        }
    }

    /**
     * Rethrowing turns errors Epoxy would only report into a thrown exception instead of letting
     * them pass silently.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    /**
     * A null timestamp gives an empty string. Otherwise the epoch milliseconds are placed in the
     * device's default time zone and shown as a medium-length date in the default locale, with the
     * time of day dropped.
     */
    private fun convertToDate(timeStamp: Long?): String {
        var date = ""

        if (timeStamp != null) {
            date = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault()).toLocalDate().format(
                DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault()))
        }

        return date
    }

    /**
     * Integer division truncates: with progress value 3 and four steps, the count is 5 and the
     * result is 300 / 5 = 60; with progress 2 against a count of 3 it is 200 / 3 = 66.
     */
    private fun CourseAssignment.courseProgressPercent(): Int =
        courseProgressValue() * 100 / courseStepCount()

    /**
     * Adding one keeps the count at least 1, so the percent division never divides by zero, even
     * with an empty step list.
     */
    private fun CourseAssignment.courseStepCount(): Int = steps.size + 1
}
