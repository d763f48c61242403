/*
 * Carries a single name value, serialized by Gson under name.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class CreateTeamUpdateParam (
    @SerializedName("name") val name: String
)
