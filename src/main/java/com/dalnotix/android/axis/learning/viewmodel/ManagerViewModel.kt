/*
 * Holds a manager's view of one team course. It loads the course through the repository, builds a
 * manager data source for it, and relays that source's assignee list (reordered by progress) and
 * network state through mediator LiveData. getTeamCourse runs from init and must succeed before
 * any method that uses managerDataSource or indexes into the assignee list. Removing an assignee
 * asks the repository to delete it, trims the local list and raises refresh flags for the active
 * and completed course lists.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import app.library.util.OnceValue
import app.library.util.ResultCallback
import app.library.util.DebugLog.logError

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ManagerDataSource
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.CourseAssignment

import java.util.ArrayList

class ManagerViewModel(
    private val repository: LearningRepository,
    private val teamCourseData: TeamCourseData,
    private val userTeamRole: String?,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        const val SELECTED_TEAM_COURSE_ASSIGNEE = "selectedTeamCourseAssignee"
    }

    /**
     * Assigned only in getTeamCourse's success callback; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var managerDataSource: ManagerDataSource

    val tag = ManagerViewModel::class.simpleName.toString()

    internal val teamCourse = MutableLiveData<TeamCourse>()

    /**
     * Holds no value until the course loads; after that every list from the data source passes
     * through orderList before it is posted.
     */
    internal val teamCourseAssigneesData = MediatorLiveData<MutableList<TeamCourseAssignee>>()
    val teamCourseAssignees = teamCourseAssigneesData

    internal val managerNetworkStateData = MediatorLiveData<NetworkState>()
    val managerNetWorkState = managerNetworkStateData

    /**
     * Raised when changes to the assignees may alter the active-courses list; the completed flag
     * below does the same for completed courses.
     */
    private val _shouldRefreshActiveCourses = MutableLiveData<Boolean>(false)
    val shouldRefreshActiveCourses = _shouldRefreshActiveCourses

    private val _shouldRefreshCompletedCourses = MutableLiveData<Boolean>(false)
    val shouldRefreshCompletedCourses = _shouldRefreshCompletedCourses

    val internetConnection = MutableLiveData(false)

    internal val teamCourseNetworkData = MutableLiveData<NetworkState>()
    val teamCourseNetwork = teamCourseNetworkData

    /**
     * Emits the removed assignee only after the repository reports the deletion succeeded.
     */
    internal val handleAssignmentDeletedEvent = MutableLiveData<OnceValue<TeamCourseAssignee>>()
    val handleTeamUpdateEvent: LiveData<OnceValue<TeamCourseAssignee>> = handleAssignmentDeletedEvent

    init {
        getTeamCourse()
    }

    /**
     * Given a list of assignments assigned to one course, this function
     * will return if all the assignments were completed since the course assignment is completed only
     * if all its assignment are completed
     */
    private fun checkIfTeamCourseIsCompleted(teamCourseAssignees: List<TeamCourseAssignee>): Boolean =
        teamCourseAssignees.groupBy { courseAssignment ->
            courseAssignment.courseAssignment.assigneeCompletionTimestamp != null
        }.run {
            // Grouping by "has a completion timestamp" gives one key per state present, so the
            // result is true only when true is the sole key. Example: three assignees with two
            // completed give keys {true, false}, size 2, so false; an empty list has no keys and
            // is also false.
            containsKey(true) && size == 1
        }

    /**
     * Counts the steps of the assignment that the assignee has already completed.
     **/
    private fun maybeInProgress(courseAssignment: CourseAssignment): Int =
        courseAssignment.steps.sumOf { courseStepAssignment ->
            if (courseStepAssignment.assigneeCompletionTimestamp != null) 1 else 0
        }

    fun getSelectedTeamCourseAssignee(): TeamCourseAssignee? =
        savedStateHandle[SELECTED_TEAM_COURSE_ASSIGNEE]

    fun getTeamCourse() {
        // Set before the request so observers show loading until one of the callbacks replaces it.
        teamCourseNetworkData.value = NetworkState.LOADING

        repository.getTeamCourse(teamCourseData, object : ResultCallback<TeamCourse> {
            override fun onError(message: String) {
                teamCourseNetworkData.value = NetworkState.error(message)
            }

            override fun onSuccess(obj: TeamCourse) {
                teamCourseNetworkData.value = NetworkState.LOADED

                teamCourse.value = obj

                // The data source is built from the loaded course, so it can only be created here,
                // once the course is known.
                managerDataSource = repository.getManagerDataSource(teamCourse.value!!)

                teamCourseAssigneesData.addSource(managerDataSource.teamCourseAssigneeList) {
                    teamCourseAssigneesData.postValue(orderList(it))
                }

                managerNetworkStateData.addSource(managerDataSource.networkState) {
                    managerNetworkStateData.postValue(it)
                }
            }
        })
    }

    /**
     * The index refers to the ordered list in teamCourseAssignees, which must already be loaded.
     */
    fun isCourseAssignmentCompleted(index: Int): Boolean {
        val courseAssignment = teamCourseAssignees.value!![index].courseAssignment
        return courseAssignment.assigneeCompletionTimestamp != null
    }

    /**
     * True when the current user is among this assignment's supervisors, or when the constructor's
     * team role equals the supervisor role whatever the assignment.
     */
    fun isCurrentUserSupervisor(index: Int): Boolean =
        teamCourseAssignees.value!![index].courseAssignment.supervisorIds.contains(
            repository.currentUserId()
        ) || userTeamRole == Role.SUPERVISOR.role

    /**
     * Sorts assignees in one pass into three buckets and joins them as not started, in progress,
     * completed, keeping input order inside each bucket. Example: [A completed, B with 2 of 5
     * steps done, C with none] becomes [C, B, A].
     */
    internal fun orderList(list: List<TeamCourseAssignee>): MutableList<TeamCourseAssignee> {
        val listNotStarted = ArrayList<TeamCourseAssignee>()
        val listInProgress = ArrayList<TeamCourseAssignee>()
        val listCompleted = ArrayList<TeamCourseAssignee>()
        for (teamCourseAssignee in list) {
            when {
                // Completion of the whole assignment is checked first, so a completed assignee
                // never lands in the in-progress bucket.
                teamCourseAssignee.courseAssignment.assigneeCompletionTimestamp != null -> {
                    listCompleted.add(teamCourseAssignee)
                }

                maybeInProgress(teamCourseAssignee.courseAssignment) > 0 -> {
                    listInProgress.add(teamCourseAssignee)
                }

                else -> {
                    listNotStarted.add(teamCourseAssignee)
                }
            }
        }
        return ArrayList<TeamCourseAssignee>().also {
            it.addAll(listNotStarted)
            it.addAll(listInProgress)
            it.addAll(listCompleted)
        }
    }

    /**
     * Flags both course lists because a change among the assignees can move the course between
     * active and completed.
     */
    fun refreshAssigneesList() {
        managerDataSource.refreshTeamCourseAssignees()
        _shouldRefreshActiveCourses.postValue(true)
        _shouldRefreshCompletedCourses.postValue(true)
    }
    /**
     * The local removal does not wait for the deletion callback: the item at index leaves the
     * current list at once, in place and without a new value being posted.
     */
    fun removeAssigneeAtIndex(index: Int, teamCourseAssigneeToRemove: TeamCourseAssignee) {
        teamCourse.value?.let { teamCourse ->
            repository.deleteTeamAssignedCourseCall(
                assignedCourseId = teamCourseAssigneeToRemove.courseAssignment.assignedCourseId,
                teamId = teamCourse.teamId,
                object : ResultCallback<String> {
                    override fun onError(error: String) {
                        logError(tag, error)
                        // Refetching after a failed delete brings back the assignee that was
                        // already removed locally.
                        managerDataSource.refreshTeamCourseAssignees()
                    }
                    override fun onSuccess(result: String) {
                        handleAssignmentDeletedEvent.value = OnceValue(teamCourseAssigneeToRemove)
                    }
                }
            )

        }
        teamCourseAssignees.value?.let {
            // If every assignee was already completed, the course counts as completed, so only
            // that list is flagged. Otherwise the active list is flagged, and the check repeats
            // after removal. Example: [completed, not started] minus index 1 leaves [completed],
            // so the completed list is flagged as well.
            if (checkIfTeamCourseIsCompleted(it)) {
                _shouldRefreshCompletedCourses.postValue(true)
                it.removeAt(index)
            } else {
                _shouldRefreshActiveCourses.postValue(true)
                it.removeAt(index)
                if (checkIfTeamCourseIsCompleted(it)) {
                    _shouldRefreshCompletedCourses.postValue(true)
                }
            }
        }
    }

    fun setSelectedTeamCourseAssignee(teamCourseAssignee: TeamCourseAssignee?) {
        savedStateHandle.set(SELECTED_TEAM_COURSE_ASSIGNEE, teamCourseAssignee)
    }
}
