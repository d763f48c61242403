/*
 * Loads the people assigned to one team course, paired with whoever assigned each of them, and
 * exposes the result and the request state as LiveData. On construction it takes the assignments
 * already held by the TeamCourse, requests every assignee and assignor profile in a single
 * multi-get, and matches each assignment to both users. A refresh first asks the courses service
 * for the team's assignments and then runs them through the same profile step. networkState is set
 * to LOADING when each request starts, and to LOADED or an error message when the profile step
 * ends.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.MultiGetResponse
import com.dalnotix.api.NodeResponse
import com.dalnotix.s9object.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManagerDataSource(private val apiService: ApiClient, private val teamCourse: TeamCourse) {
    val networkState = MutableLiveData<NetworkState>()

    /**
     * A MediatorLiveData, so that a refresh can attach the fetched assignments as a temporary
     * source.
     */
    val teamCourseAssigneeList: MediatorLiveData<List<TeamCourseAssignee>> = MediatorLiveData()

    init {
        fetchTeamCourseAssignees(teamCourse.courseAssignments)
    }

    /**
     * Returns an empty LiveData at once. It gets a value only when the request succeeds, so
     * callers must observe it rather than read it.
     */
    private fun fetchCourseAssignments(): MutableLiveData<List<CourseAssignment>> {
        // update network state to loading
        networkState.postValue(NetworkState.LOADING)

        val myCourseAssignmentsLive = MutableLiveData<List<CourseAssignment>>()

        apiService.getCoursesService().getCourseAssignments(
                teamCourse.assignedAuthoredCourse.authoredCourseId,
                null,
                teamCourse.teamId,
                null,
                null
        ).enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
            override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                // update network state to error
                networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
            }

            override fun onResponse(
                    call: Call<NodeResponse<List<CourseAssignment>>>,
                    response: Response<NodeResponse<List<CourseAssignment>>>
            ) {
                if (response.isSuccessful) {
                    // get the list of course assignments from node response
                    // groupBy publishedCourseId and pick out only course assignments
                    // this course is assigned to
                    val courseAssignments = response.body()?.result?.groupBy { it.publishedCourseId }?.get(teamCourse.publishedCourseId).orEmpty()


                    // setValue requires the main thread, which is where Retrofit delivers
                    // callbacks on Android. networkState stays LOADING here until the profile step
                    // finishes.
                    myCourseAssignmentsLive.setValue(courseAssignments)
                    return
                }

                // update network state to error
                networkState.postValue(NetworkState.error(response.message() ?: "unknown error"))
            }
        })

        return myCourseAssignmentsLive
    }

    private fun fetchTeamCourseAssignees(courseAssignments: List<CourseAssignment>) {
        // update network state to loading
        networkState.postValue(NetworkState.LOADING)

        // The groupBy keys remove duplicate ids. For example, (u1 by m1) and (u2 by m1) give
        // assignees [u1, u2] and assignors [m1], so the query asks for [u1, u2, m1].
        val assignees = (courseAssignments.groupBy { it.assigneeId }.keys).toList()
        val assignors = (courseAssignments.groupBy { it.assignedBy }.keys).toList()
        apiService.getApiService().multiGet(
                MultiGetQuery("profile", (listOf(assignees, assignors)).flatten(), null, null, mapOf("showFull" to "false")).body
        ).enqueue(object : Callback<MultiGetResponse<User>> {
            override fun onFailure(call: Call<MultiGetResponse<User>>, t: Throwable) {
                // update network state to error
                networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
            }

            override fun onResponse(call: Call<MultiGetResponse<User>>, response: Response<MultiGetResponse<User>>) {
                if (response.isSuccessful) {
                    // get map of user id to user object
                    val users = hashMapOf<String, User>()
                    // Builds a map from user id to user out of the "profile" section. This throws
                    // if the body or that section is missing.
                    response.body()!!.result["profile"]!!.values.forEach {
                        val user = it.result
                        users[user.userId] = user
                    }

                    val teamCourseAssignees = courseAssignments.map {
                        // Throws if the response left out the profile for any assignee or
                        // assignor.
                        val assignedTo = users[it.assigneeId]!!
                        val assignedBy = users[it.assignedBy]!!
                        TeamCourseAssignee(assignedTo, assignedBy, it)
                    }
                    // Reversed, so the last assignment comes first. postValue can be called from
                    // any thread.
                    teamCourseAssigneeList.postValue(teamCourseAssignees.reversed().toList())

                    // update network state to loaded
                    networkState.postValue(NetworkState.LOADED)
                    return
                }

                // update network state to error
                networkState.postValue(NetworkState.error(response.message() ?: "unknown error"))
            }
        })

    }

    fun refreshTeamCourseAssignees() {
        val courseAssignments = fetchCourseAssignments()
        // Each refresh adds a new one-shot source.
        teamCourseAssigneeList.addSource(courseAssignments, object : Observer<List<CourseAssignment>> {
            override fun onChanged(it: List<CourseAssignment>) {
                fetchTeamCourseAssignees(it)
                // Removing the source after its first value stops later emissions from starting
                // another profile request.
                teamCourseAssigneeList.removeSource(courseAssignments)
            }
        })
    }
}
