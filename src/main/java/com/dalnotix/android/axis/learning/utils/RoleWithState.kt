/*
 * Pairs a Role with the chosen key; isSelected is true when the two keys match.
 */
package com.dalnotix.android.axis.learning.utils

data class RoleWithState(val role: Role, val selectedRole: String){
    val isSelected = (role.role == selectedRole)
}
