/*
 * Gson binds the JSON keys authoredCourseId, title and coverImageId to these three non-nullable
 * String properties.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class AuthoredAssignedCourse (
    @SerializedName("authoredCourseId")
    val authoredCourseId: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("coverImageId")
    val coverImageId: String
)
