/*
 * Map from each RoleChange key, e.g. "manager", to its message resource id.
 */
package com.dalnotix.android.axis.learning.utils

val RoleLookUpMap = RoleChange.values().associate { it.role to it.message }
