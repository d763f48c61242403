/*
 * Carries a sign-off trainer's name and username, bound by Gson to same-named JSON keys.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class SignoffParams (
    @SerializedName("signOffTrainerName") val signOffTrainerName: String?,
    @SerializedName("signOffTrainerUsername") val signOffTrainerUsername: String?
)
