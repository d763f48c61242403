/*
 * Builds a TeamCourse for one published course from the course assignments the server returns, and
 * hands it to a ResultCallback. The result is read as a list of CourseAssignment and filtered to
 * the published course id in teamCourseData. Each match becomes an assignee entry. The first match
 * supplies the title, cover color and version, while the ids come from teamCourseData. Transport
 * failures, non-2xx codes and an empty match list all end in onError.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.ui.AssignedAuthoredCourse
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import app.library.util.ResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamCourseCallback(
        private val callback: ResultCallback<TeamCourse>,
        private val teamCourseData: TeamCourseData
) : Callback<NodeResponse<*>> {

    override fun onFailure(call: Call<NodeResponse<*>>, t: Throwable) {
        callback.onError(t.message ?: "Get TeamCourse failed")
    }

    override fun onResponse(call: Call<NodeResponse<*>>, response: Response<NodeResponse<*>>) {
        when {
            response.isSuccessful -> {
                // A successful response must have a body, because a null body throws at the
                // non-null assertion. The cast checks only the List type, not the element type.
                val courseAssigmnetList = response.body()!!.result as List<CourseAssignment>
                // Keeps only assignments for this published course. For example, three assignments
                // with ids A, A and B and a published id of A leave two, which gives two
                // assignees.
                val teamCourseAssignment = courseAssigmnetList.filter { it.publishedCourseId == teamCourseData.publishedCourseId }

                //list of members assigned to the course
                val memberAssignmentList = teamCourseAssignment.map { assignment ->
                    AuthoredTeamCourseAssignee(
                            assignment.assigneeId,
                            assignment.createdAt,
                            assignment.assigneeCompletionTimestamp)
                }

                //get first element to get props of team course
                val firstValue = teamCourseAssignment.firstOrNull() ?: run {
                    // An empty filtered list stops here, so a TeamCourse is never built without a
                    // first assignment to read the title and version from.
                    callback.onError("No course assignment found for published course")
                    return
                }

                //authored team course
                val authoredTeamCourse = AssignedAuthoredCourse(
                        authoredCourseId = teamCourseData.authoredCourseId,
                        title = firstValue.title,
                        coverColor = firstValue.coverColor
                )

                //team course
                val teamCourse = TeamCourse(
                        teamId = teamCourseData.teamId,
                        assignedAuthoredCourse = authoredTeamCourse,
                        assignees = memberAssignmentList,
                        publishedCourseId = teamCourseData.publishedCourseId,
                        version = firstValue.version,
                        courseAssignments = teamCourseAssignment
                )

                callback.onSuccess(teamCourse)
            }
            else -> callback.onError("error code: ${response.code()}")

        }
    }
}
