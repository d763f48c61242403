/*
 * Carries three optional navigation arguments between a Bundle and a typed value: two TeamMember
 * arrays and a role string. toBundle writes each field under a fixed key, and fromBundle reads it
 * back under the same key, so the key strings in both methods must stay identical. A key missing
 * from the bundle gives a null field.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import com.dalnotix.api.TeamMember
import androidx.navigation.NavArgs

data class FragmentSearchAssigneesArgs(
    val assignAssigneeList: Array<TeamMember>? = null,
    val role: String? = null,
    val assignAssigneeListComplete: Array<TeamMember>? = null
) : NavArgs {
    @Suppress("UNCHECKED_CAST")
	fun toBundle(): Bundle {
        val result = Bundle()
        // A null field is still stored under its key, so fromBundle finds the key and maps it back
        // to null.
        result.putParcelableArray("assign_assignee_list", this.assignAssigneeList)
        result.putString("role", this.role)
        result.putParcelableArray("assign_assignee_list_complete", this.assignAssigneeListComplete)
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun fromBundle(`bundle`: Bundle): FragmentSearchAssigneesArgs {
            // Points unparcelling at this class's loader so stored TeamMember parcelables can be
            // rebuilt.
            bundle.classLoader = FragmentSearchAssigneesArgs::class.java.classLoader
            val __assignAssigneeList : Array<TeamMember>?
            if (bundle.containsKey("assign_assignee_list")) {
                // Every element is cast to TeamMember, so a foreign Parcelable in the array throws
                // ClassCastException, while a stored null array stays null.
                __assignAssigneeList = bundle.getParcelableArray("assign_assignee_list")?.map {
                    it as TeamMember
                }?.toTypedArray()

            } else {
                __assignAssigneeList = null
            }
            val __role : String?
            if (bundle.containsKey("role")) {
                __role = bundle.getString("role")
            } else {
                __role = null
            }
            val __assignAssigneeListComplete : Array<TeamMember>?
            if (bundle.containsKey("assign_assignee_list_complete")) {
                __assignAssigneeListComplete = bundle.getParcelableArray("assign_assignee_list_complete")?.map {
                    it as TeamMember
                }?.toTypedArray()

            } else {
                __assignAssigneeListComplete = null
            }
            return FragmentSearchAssigneesArgs(__assignAssigneeList, __role, __assignAssigneeListComplete)
        }
    }
}
