package com.dalnotix.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A team as the teams service returns it; role is the current user's role in it.
 */
@Parcelize
data class Team(
    @SerializedName("teamId") val teamId: String,
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String?,
    @SerializedName("activeMembers") val activeMembers: Int?,
    @SerializedName("onlyHabitatModifiable") val onlyHabitatModifiable: Boolean = false
) : Parcelable
