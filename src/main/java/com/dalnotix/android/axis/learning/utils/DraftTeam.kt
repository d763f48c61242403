/*
 * Parcelable team summary with all-nullable fields, written and read by hand in declaration order.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

data class DraftTeam(
    val teamId: String?,
    val name: String?,
    val role: String?,
    val activeMembers: Int?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(teamId)
        dest.writeString(name)
        dest.writeString(role)
        // A nullable Int goes out as a flag int (1 present, 0 absent), followed by the value only
        // when present, so both null and any real number survive the round trip.
        if (activeMembers != null) {
            dest.writeInt(1)
            dest.writeInt(activeMembers)
        }
        else
            dest.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<DraftTeam> {
        override fun createFromParcel(parcel: Parcel): DraftTeam {
            // Reads the three strings in write order, then the flag; the second readInt runs only
            // when the flag is non-zero, matching the writer's layout.
            return DraftTeam(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt()
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<DraftTeam?> {
            return arrayOfNulls(size)
        }
    }


}
