/*
 * Holds three nullable strings that Gson reads from JSON keys of the same names.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class ScormCourseLaunchLink (
    @SerializedName("registrationId") val registrationId: String?,
    @SerializedName("launchLink") val launchLink: String?,
    @SerializedName("redirectOnExitUrl") val redirectOnExitUrl: String?
)
