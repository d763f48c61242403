/*
 * Three alert choices as a Parcelable enum; a parcel holds only the constant name, and reading an
 * unknown or null string throws.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

enum class CelebrationAlertType: Parcelable {
    SHOW_MANAGER_ALERT,
    SHOW_SUPERVISOR_ALERT,
    NO_ALERT;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CelebrationAlertType> {
        override fun createFromParcel(parcel: Parcel): CelebrationAlertType {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CelebrationAlertType?> {
            return arrayOfNulls(size)
        }
    }
}
