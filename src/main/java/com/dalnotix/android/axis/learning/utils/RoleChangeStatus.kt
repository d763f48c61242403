package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Whether the current status is changing the role to manager or supervisor, or the change is handled.
 * */
@Parcelize
enum class RoleChangeStatus : Parcelable{
    /**
     * Only manager and supervisor changes have an in-progress state; member has none.
     */
    CHANGING_MANAGER,
    CHANGING_SUPERVISOR,
    HANDLED
}
