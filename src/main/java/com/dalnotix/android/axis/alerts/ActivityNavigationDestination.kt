package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelled by constant name, so the declaration order can change freely, but renaming a constant
 * breaks reading any parcel written under the old name.
 */
enum class ActivityNavigationDestination: Parcelable {
    /**
     * Onclick event is an assigned course with no published latest revision. Show the course with Assignment tab open
     */
    ASSIGNED_COURSE,
    /**
     * Onclick event is an assigned course with a published latest revision. Show the course with Assignment tab open
     */
    SHOW_TEAM,

    /**
     * Onclick event is an course In a team workspace. Show the team workspace with courses tab selected
     */

    TEAM_COURSES,

    /**
     * Course is assigned and behaviour depends on who is viewing the alert
     */

    MY_COURSES,
    /**
     * Team Library or course should take you to the Library for more details
     */
    LIBRARY,
    /**
     * Book share notice
     */
    BOOK;

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityNavigationDestination> {
            // A null string throws NullPointerException, and an unknown name makes valueOf throw
            // IllegalArgumentException.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ActivityNavigationDestination>(size)
        }
    }
}
