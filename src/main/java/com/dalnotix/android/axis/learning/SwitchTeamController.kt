/*
 * Shows the teams the user can switch to, under a fixed header, and marks the row equal to the
 * current selection. Tapping a row reports that team to the listener. It then rebuilds with the
 * same list and the tapped team as the new selection, so only the highlight moves.
 */
package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.SwitchTeamHeaderViewModel_
import com.dalnotix.android.axis.learning.ui.SwitchTeamViewModel_
import com.dalnotix.api.Team

class SwitchTeamController(
        val selectTeamInterface: OnTeamSelectedListener
) : Typed2EpoxyController<List<Team>?, Team?>() {

    override fun buildModels(data1: List<Team>?, data2: Team?) {
        SwitchTeamHeaderViewModel_()
                .id("switchTeamHeaderView")
                .addTo(this)

        // A null list shows only the header. Selection is decided by equality with data2, so at
        // most the matching rows are highlighted.
        data1?.forEach { teamItem ->
            SwitchTeamViewModel_()
                    .id(teamItem.teamId)
                    .teamTitle(teamItem.name)
                    .isSelected(teamItem == data2)
                    .teamCountQuantityRes(
                            R.plurals.team_course_member_count,
                            teamItem.activeMembers ?: 0,
                            teamItem.activeMembers ?: 0
                    )
                    .listener {
                        // Highlight the team you selected
                        selectTeamInterface.teamHighlighted(teamItem)
                        // Only change the selected team
                        setData(data1, teamItem)
                    }
                    .addTo(this)
        }
    }

    interface OnTeamSelectedListener {
        fun teamHighlighted(team: Team)
    }
}
