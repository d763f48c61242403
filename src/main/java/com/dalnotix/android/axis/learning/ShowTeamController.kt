/*
 * Builds the Epoxy list for one team's roster. It starts with a header showing the team name.
 * Then, for each role in the map, it adds a role header with that role's member count, followed by
 * one row per member in list order. The role-to-members map matches the shape that
 * TeamMembersDataSource.groupedTeamMembers produces.
 */
package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountViewModel_
import com.dalnotix.android.axis.learning.ui.TeamMemberHeaderViewModel_
import com.dalnotix.android.axis.learning.ui.TeamMemberViewModel_
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember

class ShowTeamController : Typed2EpoxyController<Team?, Map<Role, List<TeamMember>>?>() {
    override fun buildModels(data1: Team?, members: Map<Role, List<TeamMember>>?) {
        // The team header is always added. A null team shows an empty title, and the header still
        // appears when members is null.
        TeamMemberHeaderViewModel_()
                .id("teamName")
                .title(data1?.name ?: "")
                .addTo(this)

        members?.entries?.forEach { member ->
            RoleHeaderWithCountViewModel_()
                    .id("group-${member.key.role}")
                    .roleText(member.key.role)
                    .roleCount(member.value.size.toString())
                    .addTo(this)

            // Every row in a role group shows dividers except the last. With 3 members, indices 0
            // and 1 get dividers and index 2 does not.
            member.value.mapIndexed { i, teamMember ->
                TeamMemberViewModel_()
                        .id("member-${teamMember.teamMembershipId}")
                        .teamMemberName("${teamMember.firstName} ${teamMember.lastName}".trim())
                        .userName(teamMember.username)
                        .showDividers(member.value.size - 1 != i)
            }.forEach { it.addTo(this) }
        }
    }
}
