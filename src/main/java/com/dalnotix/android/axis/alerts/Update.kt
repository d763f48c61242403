/*
 * Turns one activity-stream record into the text and read-state values that an alert list shows.
 * getMessage and getHighlight both choose, by NotificationType, between getSelfMessage and
 * getTeamMessage. Those methods branch on the activity's verb and fill a string resource chosen
 * through the event's getResourceId(withHighlight). getHighlight passes true and parses the result
 * as HTML into a Spanned, while getMessage returns the plain String. Team strings use plural forms
 * driven by the aggregation count in the activity's custom properties, and self feedback alerts
 * ask the view model for a title.
 */
package com.dalnotix.android.axis.alerts

import android.content.res.Resources
import android.text.Spanned
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.text.HtmlCompat
import com.dalnotix.android.R
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.learning.utils.RoleLookUpMap
import java.util.Date

/**
 * As a data class, equality and copies cover all six properties; read alone decides both
 * readStateVisibility and readStatus.
 */
data class Update(
    val id: String,
    val read: Boolean,
    val seen: Boolean,
    val group: String,
    val date: Date,
    val activity: StreamActivity
) : UpdateItem {

    override fun getItemId(): String = this.id

    override fun getTimeStamp(): Long = this.date.time

    override fun getRelativeTime(): String = super.getRelativeTime()

    /**
     * Unread updates show the read-state indicator, while read ones hide it but keep its layout
     * space, because INVISIBLE is used rather than GONE.
     */
    override fun readStateVisibility(): Int {
        return when (read) {
            true -> ConstraintSet.INVISIBLE
            false -> ConstraintSet.VISIBLE
        }
    }

    /**
     * A count of exactly 1 gives the actor's name, or null if the actor, its data or its name is
     * missing; any other count, for example 3, becomes the text "3". The result is the second
     * format argument of the team course strings.
     */
    private fun getAggregationString(aggregationCount: Int, actor: EnrichedActor?): String? {
        return when (aggregationCount) {
            1 -> actor?.data?.name
            else -> aggregationCount.toString()
        }
    }

    private fun getSelfMessage(
        resources: Resources,
        viewModel: AlertsViewModel,
        withHighlight: Boolean = false
    ): String {
        // Verbs other than the two handled below leave the message empty.
        var selfMessage = ""
        when (activity.verb) {
            MyStreamEvent.COURSE_ASSIGNED.verb -> {
                selfMessage = resources.getString(
                    MyStreamEvent.COURSE_ASSIGNED.getResourceId(withHighlight),
                    activity.enrichedObject?.data?.name
                ) ?: ""
            }
            MyStreamEvent.FEEDBACK_RESOLVED.verb -> {
                // A missing dalnotix, extra or bundleHistoryId throws NullPointerException at the
                // !! below.
                var bundleHistoryId = activity.dalnotix?.extra?.bundleHistoryId
                // When the view model has no title for this bundle history id, the generic
                // feedback string without arguments replaces the formatted one.
                selfMessage = viewModel.getFeedbackTitle(bundleHistoryId!!)?.let {
                    resources.getString(
                        MyStreamEvent.FEEDBACK_RESOLVED.getResourceId(withHighlight),
                        it
                    )
                } ?: resources.getString(R.string.feedback_generic_alert)
            }
        }
        return selfMessage
    }

    /**
     * The count picks the plural form, and the arguments are the course name and then the actor
     * name or count, so a count of 1 names the single actor.
     */
    private fun getTeamCourseAssignedMessage(
        resources: Resources,
        aggregationCount: Int,
        enrichedObject: EnrichedObject?,
        actor: EnrichedActor?,
        withHighlight: Boolean = false
    ): String =
        resources.getQuantityString(
            TeamStreamEvent.COURSE_ASSIGNED.getResourceId(withHighlight),
            aggregationCount,
            enrichedObject?.data?.name,
            getAggregationString(aggregationCount, actor)
        )

    /**
     * Same shape as getTeamCourseAssignedMessage, using the COURSE_COMPLETED resource instead.
     */
    private fun getTeamCourseCompletedMessage(
        resources: Resources,
        aggregationCount: Int,
        enrichedObject: EnrichedObject?,
        actor: EnrichedActor?,
        withHighlight: Boolean = false
    ): String =
        resources.getQuantityString(
            TeamStreamEvent.COURSE_COMPLETED.getResourceId(withHighlight),
            aggregationCount,
            enrichedObject?.data?.name,
            getAggregationString(aggregationCount, actor)
        )

    /**
     * The count both picks the plural form and is the only format argument, so 4 added members
     * give the plural form filled with 4.
     */
    private fun getTeamMemberAddedMessage(
        resources: Resources,
        aggregationCount: Int,
        withHighlight: Boolean = false
    ): String =
        resources.getQuantityString(
            TeamStreamEvent.TEAM_MEMBER_ADDED.getResourceId(withHighlight),
            aggregationCount,
            aggregationCount
        )

    /**
     * Mirrors getTeamMemberAddedMessage with the TEAM_MEMBER_REMOVED resource.
     */
    private fun getTeamMemberRemovedMessage(
        resources: Resources,
        aggregationCount: Int,
        withHighlight: Boolean = false
    ): String =
        resources.getQuantityString(
            TeamStreamEvent.TEAM_MEMBER_REMOVED.getResourceId(withHighlight),
            aggregationCount,
            aggregationCount
        )

    /**
     * Only a single change can name the new role, and a RoleLookUpMap hit ignores withHighlight.
     * Any count other than 1 uses the generic plural string, which gets no format arguments.
     */
    private fun getTeamMemberRoleChangedMessage(
        resources: Resources,
        aggregationCount: Int,
        extra: Extra?,
        withHighlight: Boolean = false
    ) = when (aggregationCount) {
        1 -> extra?.newRole?.let {
            // Look up the role's name in our static mapping
            val roleNameResId = RoleLookUpMap[it]

            if (roleNameResId != null) {
                resources.getString(roleNameResId)
                // If we don't have a mapping - default to old string
            } else {
                resources.getQuantityString(
                    TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.getResourceId(withHighlight),
                    aggregationCount
                )
            }
        }

            // Without a new role, fall back to the generic role-changed string
            ?: resources.getQuantityString(
                TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.getResourceId(withHighlight),
                aggregationCount
            )
        else -> resources.getQuantityString(
            TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.getResourceId(withHighlight),
            aggregationCount
        )
    }

    private fun getTeamMessage(resources: Resources, withHighlight: Boolean = false) =
        activity.let {
            // Positional destructuring ties these names to the order of StreamActivity's
            // components, so reordering that declaration would silently swap values here.
            var (
                _,
                actor,
                enrichedObject,
                verb,
                _,
                _,
                customProperties
            ) = it
            // A null customProperties throws here, and a null aggregationCount throws for every
            // verb except TEAM_NAME_CHANGED and unrecognised verbs.
            var (
                extra,
                aggregationCount
            ) = customProperties!!

            // Unrecognised verbs give an empty message rather than failing.
            when (verb) {
                TeamStreamEvent.COURSE_ASSIGNED.verb ->
                    getTeamCourseAssignedMessage(
                        resources,
                        aggregationCount!!,
                        enrichedObject,
                        actor,
                        withHighlight
                    )
                TeamStreamEvent.COURSE_COMPLETED.verb ->
                    getTeamCourseCompletedMessage(
                        resources,
                        aggregationCount!!,
                        enrichedObject,
                        actor,
                        withHighlight
                    )
                TeamStreamEvent.TEAM_MEMBER_REMOVED.verb ->
                    getTeamMemberRemovedMessage(resources, aggregationCount!!, withHighlight)
                TeamStreamEvent.TEAM_MEMBER_ADDED.verb ->
                    getTeamMemberAddedMessage(resources, aggregationCount!!, withHighlight)
                TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.verb ->
                    getTeamMemberRoleChangedMessage(
                        resources,
                        aggregationCount!!,
                        extra,
                        withHighlight
                    )
                TeamStreamEvent.TEAM_NAME_CHANGED.verb ->
                    getTeamNameChangedMessage(resources, extra, withHighlight)
                else -> ""
            }
        }

    /**
     * The old and new names fill the resource in that order, and both are null when extra is
     * absent.
     */
    private fun getTeamNameChangedMessage(
        resources: Resources,
        extra: Extra?,
        withHighlight: Boolean = false
    ): String {
        return resources.getString(
            TeamStreamEvent.TEAM_NAME_CHANGED.getResourceId(withHighlight),
            extra?.oldName,
            extra?.newName
        )
    }

    /**
     * With showHeader true, the header is the read-status label, for example ReadStatus.NEW's
     * string for an unread update; otherwise it is empty.
     */
    fun getHeader(showHeader: Boolean, resources: Resources): String {
        return when (showHeader) {
            true -> resources.getString(this.readStatus().stringId)
            false -> ""
        }
    }

    /**
     * Legacy HTML mode turns markup in the highlighted resource variants into spans, which
     * getMessage's plain String does not have.
     */
    fun getHighlight(
        type: NotificationType,
        viewModel: AlertsViewModel,
        resources: Resources
    ): Spanned {

        val message = when (type) {
            NotificationType.TEAM -> getTeamMessage(resources, true)
            NotificationType.SELF -> getSelfMessage(resources, viewModel, true)
        }

        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun getMessage(type: NotificationType, viewModel: AlertsViewModel, resources: Resources) =
        when (type) {
            NotificationType.TEAM -> getTeamMessage(resources)
            NotificationType.SELF -> getSelfMessage(resources, viewModel)
        }

    fun readStatus() = if (this.read) ReadStatus.READ else ReadStatus.NEW

}
