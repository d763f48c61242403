/*
 * Parcelable pair of an AddMemberEventStatus and a DraftTeamMember, written and read by hand in a
 * fixed order: the status name string first, then the fields of the member.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

data class AddTeamMember (
    val eventType: AddMemberEventStatus,
    val draftTeamMember: DraftTeamMember
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventType.name)
        draftTeamMember.writeToParcel(parcel,0)
    }

    companion object CREATOR : Parcelable.Creator<AddTeamMember> {
        override fun createFromParcel(parcel: Parcel): AddTeamMember {
            // Reads in the same order writeToParcel wrote; valueOf throws on a string that is not
            // a constant name, and !! throws on a null string.
            val eventType = AddMemberEventStatus.valueOf(parcel.readString()!!)
            val draftTeamMember = DraftTeamMember.CREATOR.createFromParcel(parcel)
            return AddTeamMember(eventType, draftTeamMember)
        }

        override fun newArray(size: Int): Array<AddTeamMember?> {
            return arrayOfNulls(size)
        }

    }

}
