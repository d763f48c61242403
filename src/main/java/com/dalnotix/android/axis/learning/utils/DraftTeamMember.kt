/*
 * Parcelable editable copy of a team member, plus extension functions that build DraftTeamMember
 * and DraftTeam values field by field from the API's TeamMember and Team types. The parcel layout
 * is five strings in declaration order followed by the active flag as an int. createFromParcel
 * must read them back in that same order.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember

/**
 * When not given, role defaults to the role string of Role.MEMBER and active defaults to true.
 */
data class DraftTeamMember(
    val userId: String,
    val username: String,
    val firstName: String?,
    val lastName: String?,
    val role: String = Role.MEMBER.role,
    val active: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(username)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(role)
        // The Boolean is stored as 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(if (active) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<DraftTeamMember> {
        override fun createFromParcel(parcel: Parcel): DraftTeamMember {
            // userId, username and role are non-null in the type, so !! throws if the parcel holds
            // null there; firstName and lastName may be null.
            return DraftTeamMember(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DraftTeamMember?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Converts a list of [TeamMember] into a list of [DraftTeamMember]
 * */
fun List<TeamMember>.toDraftMemberList()= map{ it.toDraftTeamMember()}

/**
 * Converts a Map of [TeamMember] into a Map of [DraftTeamMember]
 * */
fun Map<String,TeamMember>.toDraftMemberMap() = mapValues { it.value.toDraftTeamMember() }

/**
 * Converts a [Team] into a [DraftTeam]
 * */
fun Team.toDraftTeam() = DraftTeam(
        teamId = teamId,
        name = name,
        role = role,
        activeMembers = activeMembers
)

/**
 * Converts a [TeamMember] into a [DraftTeamMember]
 * */
fun TeamMember.toDraftTeamMember() = DraftTeamMember(
        userId = userId,
        username = username,
        firstName = firstName,
        lastName = lastName,
        role = role,
        active = active
)
