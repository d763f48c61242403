/*
 * Holds a progress record that Gson reads from JSON, binding each field to the same-named key;
 * completion maps onto ScormContentStatus and learner onto LearnerInfo.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any receive whatever Gson builds for the JSON value: maps, lists, strings or
 * numbers.
 */
data class ScormProgress(
    @SerializedName("id") val id: String?,
    @SerializedName("registrationCompletion") val registrationCompletion: ScormContentStatus?,
    @SerializedName("registrationSuccess") val registrationSuccess: String?,
    @SerializedName("score") val score: Any,
    @SerializedName("totalSecondsTracked") val totalSecondsTracked: Int?,
    @SerializedName("firstAccessDate") val firstAccessDate: String?,
    @SerializedName("lastAccessDate") val lastAccessDate: String?,
    @SerializedName("completedDate") val completedDate: String?,
    @SerializedName("course") val course: Any?,
    @SerializedName("learner") val learner: LearnerInfo?,
    @SerializedName("activityDetails") val activityDetails: Any?,
    @SerializedName("registrationCompletionAmount") val registrationCompletionAmount: Int?
)
