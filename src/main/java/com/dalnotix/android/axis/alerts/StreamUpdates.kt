/*
 * Turns enabled alert features into the stream event verbs to request. Each feature maps to its
 * events per notification type, and getRelevantVerbs picks the map by type, keeps the enabled
 * features' entries and flattens their events into verbs. The extensions decide from organization
 * features whether self or team alerts are on.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.axis.OrgFeatures

const val STREAM_COURSE_OBJECT = "SO:course"
const val STREAM_FEEDBACK_OBJECT = "SO:feedback"
const val STREAM_TEAM_OBJECT = "SO:team"
const val STREAM_USER = "SU"

val teamStreamEventMap = TeamStreamEvent.values().associateBy { it.verb }
val myStreamEventMap = MyStreamEvent.values().associateBy { it.verb }

val FeatureMyStreamEventMap: Map<AlertFeatures, List<MyStreamEvent>> = mapOf(
    Pair(AlertFeatures.FEEDBACK, listOf(MyStreamEvent.FEEDBACK_RESOLVED)),
    Pair(AlertFeatures.LP_ALERTS, listOf(MyStreamEvent.COURSE_ASSIGNED))
)
val FeatureTeamStreamEventMap: Map<AlertFeatures, List<TeamStreamEvent>> = mapOf(
    Pair(AlertFeatures.LP_ALERTS, listOf(
        TeamStreamEvent.COURSE_COMPLETED,
        TeamStreamEvent.COURSE_ASSIGNED,
        TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED,
        TeamStreamEvent.TEAM_NAME_CHANGED,
        TeamStreamEvent.TEAM_MEMBER_ADDED,
        TeamStreamEvent.TEAM_MEMBER_REMOVED
    ))
)

fun getRelevantVerbs(
    notificationType: NotificationType,
    enabledAlertFeatures: List<AlertFeatures>
): List<String> {
    return when (notificationType) {
        NotificationType.SELF -> {
            // filterKeys keeps the map's order, not the list's, so repeated features add no verbs.
            // A feature with no entry, such as FEEDBACK for TEAM, adds nothing.
            FeatureMyStreamEventMap.filterKeys { enabledAlertFeatures.any { feature -> it == feature } }
                .flatMap { it.value.map { event -> event.verb } }
        }
        NotificationType.TEAM -> {
            // With LP_ALERTS enabled, this returns six verbs in the listed order, from
            // course:completed to team:member-removed.
            FeatureTeamStreamEventMap.filterKeys { enabledAlertFeatures.any { feature -> it == feature } }
                .flatMap { it.value.map { event -> event.verb } }
        }
    }
}

/**
 * Checks the same two features that key FeatureMyStreamEventMap.
 */
fun OrgFeatures.selfAlertsEnabled() =
    this.isFeaturedEnabled(AlertFeatures.LP_ALERTS.featureName) || this.isFeaturedEnabled(AlertFeatures.FEEDBACK.featureName)

fun OrgFeatures.teamAlertsEnabled() = this.isFeaturedEnabled(AlertFeatures.LP_ALERTS.featureName)
