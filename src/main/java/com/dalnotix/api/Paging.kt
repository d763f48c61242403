/*
 * Gson-mapped paging metadata: nullable start and next markers plus non-null count and remaining
 * integers.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class Paging(
        @SerializedName("start")
        val start: String?,

        @SerializedName("next")
        val next: String?,

        @SerializedName("count")
        val count: Int,

        @SerializedName("remaining")
        val remaining: Int
)
