/*
 * Builds an Epoxy list from a map of roles to draft team members: for each role a header showing
 * its member count, then one edit row per member. Rows consult the listener for their highlight,
 * passing the member id and its index within that role's list, and gray or ellipsis rows report
 * taps with the member and the clicked view. A manager who is the only member of its group gets a
 * locked gray row with no tap handler.
 */
package com.dalnotix.android.axis.learning

import android.annotation.SuppressLint
import android.view.View
import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.roleHeaderWithCountView
import com.dalnotix.android.axis.learning.ui.teamMemberEditView
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.Role

class ManageTeamController(private val selectTeamMemberInterface : OnTeamMemberSelectedListener) : Typed2EpoxyController<String, Map<Role, List<DraftTeamMember>>>(
){
    /**
     * Implemented by the host; position is the index inside one role's list, not the overall list
     * position.
     */
    interface OnTeamMemberSelectedListener {
        fun teamMemberSelected(teamMemberSelected: DraftTeamMember, clickedView: View)
        fun isTeamMemberDoubleSelected(userId: String?, position: Int) : Boolean
    }

    @SuppressLint("ResourceAsColor")
    override fun buildModels(userId : String, teamMembers : Map<Role, List<DraftTeamMember>>?) {
        // A null map builds nothing; headers follow the map's own entry order.
        teamMembers?.entries?.forEach { map ->
            roleHeaderWithCountView {
                // Header ids use the role text and row ids use only userId, so a userId appearing
                // under two roles yields the same row id.
                id("group-${map.key.role}")
                roleText(map.key.role)
                roleCount(map.value.size.toString())
            }
            map.value.forEachIndexed { index, teamMember ->
                if (teamMember.role == Role.MANAGER.role && map.value.size == 1){
                    teamMemberEditView {
                        id("member-${teamMember.userId}")
                        teamMemberName("${teamMember.firstName} ${teamMember.lastName}".trim())
                        userName(teamMember.username)
                        icon(R.drawable.icon_lock)
                        highlighted(selectTeamMemberInterface.isTeamMemberDoubleSelected(teamMember.userId, index))
                        tint(R.color.accent_gray)
                        // Hides the divider on the last row of each group, e.g. index 2 when the
                        // group has 3 members.
                        hideDividerLine(map.value.size-1 == index)
                    }
                }
                else {
                    teamMemberEditView {
                        id("member-${teamMember.userId}")
                        teamMemberName("${teamMember.firstName} ${teamMember.lastName}".trim())
                        userName(teamMember.username)
                        icon(R.drawable.icon_ellipses)
                        highlighted(selectTeamMemberInterface.isTeamMemberDoubleSelected(teamMember.userId, index))
                        tint(R.color.storm_grey)
                        // Only this branch sets a listener, so the locked manager row never calls
                        // teamMemberSelected.
                        listener { _, _, clickedView, _ ->
                            selectTeamMemberInterface.teamMemberSelected(teamMember, clickedView)
                        }
                        hideDividerLine(map.value.size-1 == index)
                    }
                }
            }
        }
    }
}
