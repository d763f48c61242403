/*
 * Mutable holder for five status values of a user; equality compares their current values.
 */
package com.dalnotix.android.axis.learning

data class LearningUserContext(
        var teamStatus : TeamsFeatureStatus,
        var adminStatus : TeamsFeatureAdminStatus,
        var teamsFeatureRole : TeamsFeatureRole,
        var userHasCoursesToAssign : UserHasCoursesToAssign,
        var supervisorOrManagerStatus: SupervisorOrManagerStatus
)
