/*
 * Carries a team name and manager id, serialized by Gson.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class CreateTeamParam (
    @SerializedName("name") val name: String,
    @SerializedName("managerId") val managerId: String,
)
