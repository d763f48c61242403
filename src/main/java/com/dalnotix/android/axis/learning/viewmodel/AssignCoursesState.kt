/*
 * Outcomes for whether courses can be assigned; only the with-teams case carries a Team.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.Team

sealed class AssignCoursesState {
    class CanAssignWithTeams(val team: Team) : AssignCoursesState()
    class CanAssignWithoutTeams : AssignCoursesState()
    class CannotAssign : AssignCoursesState()
}
