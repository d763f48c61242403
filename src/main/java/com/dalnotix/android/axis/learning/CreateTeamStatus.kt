/*
 * Two-state sealed type whose states are distinct data-free classes.
 */
package com.dalnotix.android.axis.learning

sealed class CreateTeamStatus{
    class Enabled : CreateTeamStatus()
    class Disabled : CreateTeamStatus()
}
