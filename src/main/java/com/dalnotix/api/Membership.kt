/*
 * Wraps the JSON "memberships" array as a mutable list of TeamUser entries.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class Membership(
        @SerializedName("memberships")
        val membership: ArrayList<TeamUser>
)
