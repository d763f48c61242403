/*
 * Lists the team stream events an alert can show. Each has its verb, its stream actor and object
 * kinds, and a plain and an emphasized resource id, and getResourceId picks between the two ids.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.android.R

/**
 * verb is the key in teamStreamEventMap and what getRelevantVerbs returns for team alerts. actor
 * and eventObject hold the stream user and object kinds.
 */
enum class TeamStreamEvent(
        val verb: String,
        val actor: String,
        val eventObject: String,
        val messageId: Int,
        val highlightId: Int
) : StringResource {
    /**
     * Course events take a course object; the team events below take a team object.
     */
    COURSE_ASSIGNED("course:assigned", STREAM_USER, STREAM_COURSE_OBJECT,
            R.plurals.course_assigned_alert, R.plurals.course_assigned_alert_bold),
    COURSE_COMPLETED("course:completed", STREAM_USER, STREAM_COURSE_OBJECT,
            R.plurals.course_completed_alert, R.plurals.course_completed_alert_bold),
    TEAM_MEMBER_ADDED("team:member-added", STREAM_USER, STREAM_TEAM_OBJECT,
            R.plurals.team_member_added_alert, R.plurals.team_member_added_alert_bold),
    TEAM_MEMBER_REMOVED("team:member-removed", STREAM_USER, STREAM_TEAM_OBJECT,
        R.plurals.team_member_removed_alert, R.plurals.team_member_removed_alert_bold),
    TEAM_MEMBER_ROLE_CHANGED("team:member-role-changed", STREAM_USER, STREAM_TEAM_OBJECT,
        R.plurals.team_member_role_changed_alert, R.plurals.team_member_role_changed_alert),
    /**
     * Its ids are string resources, not plurals like the other entries' ids.
     */
    TEAM_NAME_CHANGED("team:name-changed", STREAM_USER, STREAM_TEAM_OBJECT,
        R.string.team_name_changed_alert, R.string.team_name_changed_alert_bold);

    /**
     * For example, COURSE_COMPLETED.getResourceId(true) returns course_completed_alert_bold, and
     * false returns course_completed_alert.
     */
    override fun getResourceId(withHighlight: Boolean) = if (withHighlight) highlightId else messageId
}
