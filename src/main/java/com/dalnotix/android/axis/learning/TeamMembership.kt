package com.dalnotix.android.axis.learning

/**
 * Represents whether you are or are not on a team
 */
sealed class TeamMembership {
    /**
     * These are objects because neither state carries data; compare them with ==.
     */
    object HasTeam : TeamMembership()
    object HasNoTeam : TeamMembership()
}
