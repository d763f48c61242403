package com.dalnotix.android.axis.learning.fragments

import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.s9object.User

/**
 * Positional arguments: keep this order in step with DraftTeamMember's constructor.
 */
fun User.toDraftTeamMember(): DraftTeamMember {
    return DraftTeamMember(userId, username, firstName, lastName)
}
