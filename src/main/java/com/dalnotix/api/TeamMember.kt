package com.dalnotix.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A member of a team (GET teams/{id}/memberships). Parcelable so member lists can be passed as
 * navigation arguments.
 */
@Parcelize
data class TeamMember(
    @SerializedName("teamMembershipId") val teamMembershipId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("username") val username: String,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("role") val role: String,
    @SerializedName("active") val active: Boolean
) : Parcelable
