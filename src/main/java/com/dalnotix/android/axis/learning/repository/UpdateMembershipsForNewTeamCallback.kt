/*
 * Turns the reply to a membership update into a TeamWithDraftTeamMemberList. This pairs the
 * constructor's team with draft members built by toDraftMemberList from the returned TeamMember
 * list. Success needs exactly 201 Created, so a 200 reply is reported to onError as "error code:
 * 200", and transport failures use the throwable's message or a fixed text.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.android.axis.learning.utils.toDraftMemberList
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import app.library.util.ResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class UpdateMembershipsForNewTeamCallback(
        private val callback: ResultCallback<TeamWithDraftTeamMemberList>,
        private val team: Team
) : Callback<NodeResponse<*>> {

    override fun onFailure(call: Call<NodeResponse<*>>, t: Throwable) {
        callback.onError(t.message ?: "Update Team Membership failed")
    }

    override fun onResponse(call: Call<NodeResponse<*>>, response: Response<NodeResponse<*>>) {
        when {
            response.isSuccessful && response.code() == HttpURLConnection.HTTP_CREATED -> {
                // A null body or result gives an empty list, so the team is still delivered with
                // no draft members. The cast checks only the List type.
                val teamMemberList = response.body()?.result as List<TeamMember>?
                                ?: listOf<TeamMember>()
                callback.onSuccess(
                        TeamWithDraftTeamMemberList(
                                team = team,
                                draftMemberList = teamMemberList.toDraftMemberList()
                        )
                )
            }
            else -> callback.onError("error code: ${response.code()}")

        }
    }
}
