/*
 * Parcelable pair of a role-change status and the new role string.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RoleChangeStatusWithNewRole(val roleChangeStatus: RoleChangeStatus, val newRole: String) : Parcelable
