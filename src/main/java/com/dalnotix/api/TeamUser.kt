package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * One entry of a team membership update (PUT teams/{id}/memberships).
 */
data class TeamUser(
    @SerializedName("userId") val userId: String,
    @SerializedName("role") val role: String,
    @SerializedName("active") val active: Boolean
)
