/*
 * Gson-mapped payload linking learner details to a course step and a Rustici course id, with
 * redirectOnExitUrl declared nullable.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class RegistrationInfo(
    @SerializedName("redirectOnExitUrl") val redirectOnExitUrl: String?,
    @SerializedName("learnerInfo") val learnerInfo: LearnerInfo,
    @SerializedName("courseStepId") val courseStepId: String,
    @SerializedName("rusticiCourseId") val rusticiCourseId: String
)
