/*
 * Gson-mapped learner record holding an id plus first and last names.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class LearnerInfo(
        @SerializedName("id")
        val id: String,

        @SerializedName("firstName")
        val firstName: String,

        @SerializedName("lastName")
        val lastName: String
)
