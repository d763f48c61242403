/*
 * Feeds a two-column Epoxy list of the courses assigned to a team. A paged list of TeamCourse
 * arrives through setTeamCoursesList, and buildItemModel turns each item into a card. The team,
 * connectivity, error, selector and loading state are fields set by the caller and read when
 * models are built. addModels then puts at most one of an error banner, a team header or an empty
 * message above the cards. Tapping a card opens ManagerActivity for that course, and tapping the
 * team header hands the current team back through OnManageTeamListener.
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
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.api.Team
import viewholder.SpanSizeLookup

/**
 * PagedListEpoxyController based UI class to manage the various views for team course data.
 */
class ActiveTeamCoursesController(onManageTeamListener: OnManageTeamListener, val context: Context) : PagedListEpoxyController<TeamCourse>() {

    /**
     * Receives the current team when the header is tapped while the selector is enabled.
     */
    private val manageTeamInterface = onManageTeamListener

    interface OnManageTeamListener {
        fun manageTeam(team: Team)
    }

    private var currentTeam : Team? = null
    private var count: Int = 0
    private var isDeviceConnected = true
    private var teamSelectorEnabled = false

    fun updateTeam(team: Team?) {
        currentTeam = team
        // The header's member count comes from the team's active members, and is 0 when no team is
        // set.
        count = currentTeam?.activeMembers ?: 0
    }

    fun setDeviceConnectivity(deviceConnectionStatus: Boolean){
        isDeviceConnected = deviceConnectionStatus
    }
    private var displayErrorMessage = false

    fun setDisplayApiErrorMessage(errorLoadingActiveCourses : Boolean){
        displayErrorMessage = errorLoadingActiveCourses
    }

    fun setTeamCoursesList(teamCourses: PagedList<TeamCourse>?) {
        submitList(teamCourses)
    }

    fun setTeamSelectorEnabled(enabled: Boolean) {
        teamSelectorEnabled = enabled
    }

    /**
     * Rethrows errors Epoxy would otherwise swallow, such as duplicate model ids.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    override fun buildItemModel(currentPosition: Int, item: TeamCourse?): EpoxyModel<*> = when {

        // Unloaded positions get a placeholder card with a negative position-based id until the
        // item arrives.
        item == null -> {
            ActiveTeamCourseViewModel_()
                .id(-currentPosition)
                .title("loading " + currentPosition)
        }

        else -> {
            // The member count feeds both the plural choice and the format argument, so 1 assignee
            // picks the singular form showing "1". completionText counts assignees that have a
            // completion timestamp, and coverColor must parse as a colour string.
            ActiveTeamCourseViewModel_()
                .id("active-team-${item.publishedCourseId}")
                .title(item.assignedAuthoredCourse.title)
                .memberCountQuantityRes(R.plurals.team_course_member_count, memberCount(item.assignees), memberCount(item.assignees))
                .completionText(completedCount(item.assignees))
                .coverColor(Color.parseColor(item.assignedAuthoredCourse.coverColor))
                .listener(View.OnClickListener { v ->
                    val context = v.context
                    val intent = Intent(context, ManagerActivity::class.java)
                    // teamId must be non-null when the card is tapped, because it is asserted
                    // here; the course is passed with an "active" status label.
                    intent.putExtra(
                        "TEAM_COURSE_DATA", TeamCourseData
                            (
                            item.teamId!!,
                            item.assignedAuthoredCourse.authoredCourseId,
                            item.publishedCourseId,
                            "active",
                            item.assignedAuthoredCourse.title
                        )
                    )
                    // The role is read from the team held at tap time, so a later updateTeam
                    // changes what is sent.
                    intent.putExtra("TEAM_ROLE", currentTeam?.role)
                    // The view's context must be an Activity to start ManagerActivity for a
                    // result; the analytics event then goes through the controller's own
                    // application context.
                    ActivityCompat.startActivityForResult(v.context as Activity, intent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)
                    (this@ActiveTeamCoursesController.context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                        EventTypes.TEAM_COURSES_EVENT,
                        TeamCoursesEvents.SELECT_COURSE.lookupKey,
                        item.assignedAuthoredCourse.title,
                        "Current Courses"
                    )
                })
        }
    }

    override fun addModels(models: List<EpoxyModel<*>>) {

        // While loading, nothing is added, not even the paged cards, so the list stays blank until
        // setLoading(false) and a rebuild.
        if (!loading) {
            // Only the first matching branch runs. When the error banner shows, neither the team
            // header nor the empty message appears; for example, an error plus a connection plus a
            // team yields only the banner above the cards.
            when {
                displayErrorMessage && isDeviceConnected -> {
                    ApiErrorMessageModel_()
                        .id("apiErrorMessage")
                        .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                        .also { add(it) }
                }
                // The header is told whether the course list is empty so it can show its own empty
                // state.
                currentTeam != null -> {
                    // add Team header data once current team is loaded
                    TeamSelectorViewModel_()
                        .id("teamHeader")
                        .teamTitle(currentTeam?.name ?: "")
                        .teamCountQuantityRes(R.plurals.team_course_member_count, count, count)
                        .maybeDisplayEmptyList(models.isEmpty())
                        .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                        .listener(View.OnClickListener {
                            // Taps are ignored unless the selector is enabled, and the team is
                            // read at tap time, so it must still be set.
                            if (teamSelectorEnabled) {
                                manageTeamInterface.manageTeam(currentTeam!!)
                            }
                        })
                        .also { add(it) }
                }
                // Reached only when there is no team and no error banner.
                models.isEmpty() -> {
                    // no team and no courses, so display the empty course message
                    EmptyCoursesListModel_()
                        .emptyMessage(context.resources.getString(R.string.empty_active_team_course_list_message))
                        .id("emptyCourseList")
                        .spanSizeOverride(SpanSizeLookup.factory.create(context, SPAN_COUNT_ON_PHONE))
                        .also { add(it) }
                }
            }

            super.addModels(models)
        }
    }

    companion object {
        /**
         * The span used for banners and headers; ActiveCoursesController also uses it for its
         * error banner.
         */
        val SPAN_COUNT_ON_PHONE = 2

    }

    // used to differentiate between loading and no items loaded
    private var loading = true

    /**
     * Does not rebuild by itself; the next build reads the new value.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

}
