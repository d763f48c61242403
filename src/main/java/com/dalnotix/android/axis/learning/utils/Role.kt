/*
 * Pairs each role's string key with a string resource id for its title.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.android.R

enum class Role(val role: String, val title: Int) {
    MANAGER("manager", R.string.manager_role),
    SUPERVISOR("supervisor",  R.string.supervisor_role),
    MEMBER("member",  R.string.member_role)
}
