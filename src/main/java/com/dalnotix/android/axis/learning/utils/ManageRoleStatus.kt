/*
 * Parcelable two-state flag: selecting a role or managing one.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class ManageRoleStatus : Parcelable{
    SELECT_ROLE,
    MANAGE_ROLE
}
