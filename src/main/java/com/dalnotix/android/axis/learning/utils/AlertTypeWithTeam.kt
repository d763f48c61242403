/*
 * Parcelable pair of a CelebrationAlertType and a TeamWithDraftTeamMemberList. The alert type
 * travels as its name string, and the team list is written right after it by its own
 * writeToParcel.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class AlertTypeWithTeam(
    val alertType: CelebrationAlertType,
    val teamWithMembers: TeamWithDraftTeamMemberList
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(alertType.name)
        teamWithMembers.writeToParcel(parcel,0)
    }

    companion object CREATOR : Parcelable.Creator<AlertTypeWithTeam> {
        override fun createFromParcel(parcel: Parcel): AlertTypeWithTeam {
            val alertType = CelebrationAlertType.valueOf(parcel.readString()!!)
            // The team list is read through the kotlinx parcelize creator lookup, so the parcel
            // must hold exactly what that type's writeToParcel produced, right after the alert
            // name.
            val draftTeamWithMembers = parcelableCreator<TeamWithDraftTeamMemberList>().createFromParcel(parcel)
            return AlertTypeWithTeam(alertType, draftTeamWithMembers)
        }

        override fun newArray(size: Int): Array<AlertTypeWithTeam?> {
            return arrayOfNulls(size)
        }
    }


}
