/*
 * Parcelable pairing of a Team with a list of DraftTeamMember entries.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import com.dalnotix.api.Team
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TeamWithDraftTeamMemberList(
    val team: Team,
    val draftMemberList: List<DraftTeamMember>
) : Parcelable
