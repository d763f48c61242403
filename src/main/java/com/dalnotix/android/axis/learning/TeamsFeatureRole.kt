/*
 * A manager or supervisor state, either carrying their teams or having none.
 */
package com.dalnotix.android.axis.learning

import com.dalnotix.api.Team

sealed class TeamsFeatureRole {
    class ManagerOrSupervisor(val teams: List<Team>) : TeamsFeatureRole()
    class ManagerOrSupervisorNoTeams : TeamsFeatureRole()
}
