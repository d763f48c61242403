/*
 * Two event kinds, carried by name as the eventType of AddTeamMember through a parcel.
 */
package com.dalnotix.android.axis.learning.utils

enum class AddMemberEventStatus {
    existingTeamMember, newTeamMember
}
