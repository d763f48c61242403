/*
 * Parcelable two-state flag: creating a team or managing one.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class ManageTeamStatus : Parcelable{
    CREATE,
    MANAGE
}
