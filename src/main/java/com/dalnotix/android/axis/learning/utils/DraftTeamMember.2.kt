package com.dalnotix.android.axis.learning.utils

import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember

/**
 * Converts a list of [TeamMember] into a list of [DraftTeamMember]
 * */
fun List<TeamMember>.toDraftMemberList()= map{ it.toDraftTeamMember()}

/**
 * Converts a Map of [TeamMember] into a Map of [DraftTeamMember]
 * */
fun Map<String,TeamMember>.toDraftMemberMap() = mapValues { it.value.toDraftTeamMember() }

/**
 * Converts a [Team] into a [DraftTeam]
 * */
fun Team.toDraftTeam() = DraftTeam(
        teamId = teamId,
        name = name,
        role = role,
        activeMembers = activeMembers
)

/**
 * Converts a [TeamMember] into a [DraftTeamMember]
 * */
fun TeamMember.toDraftTeamMember() = DraftTeamMember(
        userId = userId,
        username = username,
        firstName = firstName,
        lastName = lastName,
        role = role,
        active = active
)
