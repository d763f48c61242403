/*
 * Pairs each role key with a string resource id for its role-change message; the keys match
 * Role's.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.android.R

enum class RoleChange(val role: String, val message: Int) {
    MANAGER("manager", R.string.team_member_role_manager_alert),
    SUPERVISOR("supervisor", R.string.team_member_role_supervisor_alert),
    MEMBER("member", R.string.team_member_role_learner_alert)
}
