/*
 * Wraps the learning and teams REST endpoints behind a repository that hands results back in three
 * ways: ResultCallback for one-shot actions, LiveData of Resource for the user-context checks, and
 * Paging-backed Listing or SegmentedListing for course lists. fetchLearningUserContext starts five
 * checks and feeds each one into a caller-supplied MediatorLiveData. Each time one of them lands,
 * combineLearningUserContextData folds their current values into one Resource. Team edits run as
 * two chained requests: first the team is created or renamed, then its memberships are replaced.
 * The caller's callback fires only at the end of that chain or on the first failure. The selected
 * team id lives in TeamAlertPreferences and is mirrored into storedTeamId once getTeamId has
 * attached it.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.toLiveData

import app.login.AppContainer
import app.api.v1.ApiClient
import app.userdata.TeamAlertPreferences
import app.library.util.ResultCallback

import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.Listing
import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSourceFactory
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSourceFactory
import com.dalnotix.android.axis.learning.CreateAssignCourseDataSource
import com.dalnotix.android.axis.learning.LearningUserContext
import com.dalnotix.android.axis.learning.ManagerDataSource
import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSourceFactory
import com.dalnotix.android.axis.learning.MyCoursesDataSourceFactory
import com.dalnotix.android.axis.learning.SegmentedListing
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.android.axis.learning.TeamMembersDataSource
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign
import com.dalnotix.android.axis.learning.UserWithUserNameDataSource
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.android.axis.learning.utils.toDraftMemberList
import com.dalnotix.api.ApiContext
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CreateTeamParam
import com.dalnotix.api.CreateTeamUpdateParam
import com.dalnotix.api.Membership
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormCourseLaunchLink
import com.dalnotix.api.ScormProgress
import com.dalnotix.api.SignoffParams
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import com.dalnotix.api.TeamUser
import com.dalnotix.axis.CreateCourseAssignmentParams
import com.dalnotix.axis.PermissionsToCheck
import com.dalnotix.s9object.Account
import com.dalnotix.s9object.User

import retrofit2.Call
import retrofit2.Response

import java.net.HttpURLConnection
import java.util.concurrent.Executor

/**
 * Holds no state of its own beyond storedTeamId. Each constructor value has one narrow use.
 * apiContext is read only for the teams feature flag. account is used only for the current user's
 * id and the draft-manager fields. sharedPreferenceStorage is used only for the selected team id.
 * networkExecutor serves only as the fetch executor and factory argument of the four paged
 * listings.
 */
class LearningRepository(val apiService: ApiClient, val networkExecutor: Executor, val apiContext: ApiContext, val account: Account, val sharedPreferenceStorage: TeamAlertPreferences) : DalnotixRepository {
    private val TAG: String = "LearningRepository"

    /**
     * Mirrors the selected team id held in sharedPreferenceStorage. It stays empty until getTeamId
     * attaches the preference LiveData as a source. Like any MediatorLiveData, it pulls from that
     * source only while it has an active observer, so callers of observeStoredTeamId must observe
     * it for updates to flow.
     */
    private val storedTeamId = MediatorLiveData<String>()

    /**
     * Reads .value from each of the five context LiveData and does not subscribe to any of them.
     * Each call gives a snapshot of whatever has arrived so far, so it has to be re-run whenever
     * one of them changes, as the observers in fetchLearningUserContext do.
     */
    fun combineLearningUserContextData(userHasCoursesToAssignLiveData: LiveData<Resource<UserHasCoursesToAssign>>,
                                       supervisorOrManagerStatusLiveData: LiveData<Resource<SupervisorOrManagerStatus>>,
                                       teamsFeatureRoleLiveData: LiveData<Resource<TeamsFeatureRole>>,
                                       teamsFeatureAdminStatusLiveData: LiveData<Resource<TeamsFeatureAdminStatus>>,
                                       teamsFeatureStatusLiveData: LiveData<Resource<TeamsFeatureStatus>>): Resource<LearningUserContext> {
        val userHasCoursesToAssignData = userHasCoursesToAssignLiveData.value
        val supervisorOrManagerStatusData = supervisorOrManagerStatusLiveData.value
        val teamsFeatureRoleData = teamsFeatureRoleLiveData.value
        val teamsFeatureAdminStatusData = teamsFeatureAdminStatusLiveData.value
        val teamsFeatureStatusData = teamsFeatureStatusLiveData.value

        // The null check runs before the Error check, so a missing value wins. For example, if the
        // admin check has already failed but the role check has not answered, the result is
        // Loading. It becomes Error only once all five hold a value. toSet only drops duplicates
        // and does not change what any finds.
        return if (arrayOf(teamsFeatureAdminStatusData,
                        teamsFeatureRoleData, teamsFeatureStatusData,
                        userHasCoursesToAssignData, supervisorOrManagerStatusData).toSet().any { it == null }) {
            Resource.Loading(null)
        } else if (arrayOf(teamsFeatureAdminStatusData,
                        teamsFeatureRoleData, teamsFeatureStatusData,
                        userHasCoursesToAssignData, supervisorOrManagerStatusData).toSet().any { it is Resource.Error }) {
            // A single Error among the five makes the whole context an Error, and the individual
            // messages are not carried over into this one.
            Resource.Error("Unable to get Learning User Context", null)
        } else {
            // Reached only when all five values are non-null and none is an Error. Each value's
            // data is then unwrapped with !!, so every value reaching this branch must carry
            // non-null data or construction throws.
            val networkResult = Resource.Success(
                    LearningUserContext(
                            teamsFeatureStatusData!!.data!!,
                            teamsFeatureAdminStatusData!!.data!!,
                            teamsFeatureRoleData!!.data!!,
                            userHasCoursesToAssignData!!.data!!,
                            supervisorOrManagerStatusData!!.data!!
                    )
            )
            networkResult
        }
    }
    /**
     * Replaces the team's membership with the full draft list in one request; each draft becomes a
     * TeamUser built from its userId, role and active flag. On success the callback receives the
     * team object passed in, paired with the member list the server returned, converted back to
     * drafts by toDraftMemberList. A failed transport, a non-2xx code or a missing result all end
     * in onError. This is the second step of updateTeamNameAndMemberships.
     */
    private fun updateMemberships(team: Team,
                                  memberList: List<DraftTeamMember>,
                                  callback: ResultCallback<TeamWithDraftTeamMemberList>){

        apiService
                .getTeamsService()
                .updateTeamMemberships(team.teamId,
                        Membership(ArrayList(memberList.map{TeamUser(it.userId, it.role, it.active)})))
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<TeamMember>>> {
                            override fun onFailure(call: Call<NodeResponse<List<TeamMember>>>, t: Throwable) {
                                callback.onError(t.message ?: "Update Memberships failed")
                            }

                            override fun onResponse(call: Call<NodeResponse<List<TeamMember>>>, response: Response<NodeResponse<List<TeamMember>>>) {
                                // Reading result through a safe call lets a successful response
                                // with no body fall to the error branch instead of throwing.
                                val teamMembers = response.body()?.result
                                if (response.isSuccessful && teamMembers != null) {
                                    callback.onSuccess(TeamWithDraftTeamMemberList(team, teamMembers.toDraftMemberList()))
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Sends the same membership request and reports in the same way as updateMemberships. It is
     * the second step of createTeamAndUpdateMemberships and receives the team the create call
     * returned, so team.teamId is the id the server just assigned.
     */
    private fun updateMembershipsForNewTeam(team: Team,
                                  memberList: List<DraftTeamMember>,
                                  callback: ResultCallback<TeamWithDraftTeamMemberList>){

        apiService
                .getTeamsService()
                .updateTeamMemberships(team.teamId,
                        Membership(ArrayList(memberList.map{TeamUser(it.userId, it.role, it.active)})))
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<TeamMember>>> {
                            override fun onFailure(call: Call<NodeResponse<List<TeamMember>>>, t: Throwable) {
                                callback.onError(t.message ?: "Update Memberships failed")
                            }

                            override fun onResponse(call: Call<NodeResponse<List<TeamMember>>>, response: Response<NodeResponse<List<TeamMember>>>) {
                                val teamMembers = response.body()?.result
                                if (response.isSuccessful && teamMembers != null) {
                                    callback.onSuccess(TeamWithDraftTeamMemberList(team, teamMembers.toDraftMemberList()))
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Posts the query body to the batch user endpoint. The outcome is only printed to standard
     * output, so the caller receives neither the users nor any failure.
     */
    fun batchFetchUsers(mMultiGetQuery: MultiGetQuery) {
        apiService
                .getApiService()
                .batchGetUsers(mMultiGetQuery.body)
                .enqueue(
                        object : retrofit2.Callback<Map<String, Any>> {
                            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                                println("FAILED" + t)
                            }

                            override fun onResponse(call: Call<Map<String, Any>>, response: Response<Map<String, Any>>) {
                                if (response.isSuccessful) {
                                    println("SUCCESS")
                                } else {
                                    println("NOT SUCCESS")
                                }
                            }
                        }
                )
    }

    /**
     * Asks the server which of the listed permissions the user holds. The user is Admin only if
     * "team-admin" appears in the returned list. An empty list means NonAdmin, not an error.
     */
    fun checkAdminStatus(): LiveData<Resource<TeamsFeatureAdminStatus>> {
        // Created empty and returned at once. It gets its single value later, when the Retrofit
        // callback runs. Until then observers see null, which combineLearningUserContextData reads
        // as not yet answered.
        val responseData = MutableLiveData<Resource<TeamsFeatureAdminStatus>>()
        apiService
                .getTeamsService()
                .checkTeamPermissions(PermissionsToCheck(listOf("team-admin")))
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<String>>> {
                            override fun onFailure(call: Call<NodeResponse<List<String>>>, t: Throwable) {
                                // Setting value directly relies on Retrofit delivering its Android
                                // callbacks on the main thread, since LiveData.setValue must run
                                // there.
                                responseData.value = Resource.Error(t.message ?: "unknown error", null)
                            }

                            override fun onResponse(call: Call<NodeResponse<List<String>>>, response: Response<NodeResponse<List<String>>>) {
                                val permissions = response.body()?.result
                                // A 2xx response whose result is missing is reported as an Error,
                                // not as NonAdmin.
                                if (response.isSuccessful && permissions != null) {
                                    responseData.value = Resource.Success(
                                            if (permissions.contains("team-admin")) TeamsFeatureAdminStatus.Admin()
                                            else TeamsFeatureAdminStatus.NonAdmin())
                                } else {
                                    responseData.value = Resource.Error("error code: ${response.code()}", null)
                                }
                            }
                        }
                )

        return responseData
    }

    /**
     * Answers from the organization feature flags already held in apiContext, with no request. The
     * value is set before the LiveData is returned, so the first observer receives it at once.
     * This check never yields Error or Loading.
     */
    fun checkTeamsFeatureStatus(): LiveData<Resource<TeamsFeatureStatus>> {
        val responseData = MutableLiveData<Resource<TeamsFeatureStatus>>()

        // A null orgFeatures and a lookup that is not exactly true both fall to Disabled through
        // the == true comparison.
        return if (apiContext.orgFeatures?.isFeaturedEnabled("enableTeamsPhase1") == true) {
            responseData.value = Resource.Success(TeamsFeatureStatus.Enabled())
            responseData
        } else {
            responseData.value = Resource.Success(TeamsFeatureStatus.Disabled())
            responseData
        }

    }

    /**
     * Asks for the user's teams filtered to the manager and supervisor roles. Any team returned
     * means ManagerOrSupervisor, and an empty list means ManagerOrSupervisorNoTeams. This request goes through the
     * AppContainer singleton rather than the injected apiService.
     */
    fun checkTeamsRole(): LiveData<Resource<TeamsFeatureRole>> {
        // Like the other checks, this stays empty until the response arrives.
        val responseData = MutableLiveData<Resource<TeamsFeatureRole>>()
        AppContainer
                .getInstance()
                .apiClient
                .teamsService
                .getUserTeams(account.s9id, listOf("manager", "supervisor"),
                        null, null)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<Team>>> {
                            override fun onFailure(call: Call<NodeResponse<List<Team>>>, t: Throwable) {
                                responseData.value = Resource.Error(t.message ?: "unknown error", null)
                            }

                            override fun onResponse(call: Call<NodeResponse<List<Team>>>, response: Response<NodeResponse<List<Team>>>) {
                                val teams = response.body()?.result
                                // A missing result on a 2xx response becomes Error, not
                                // ManagerOrSupervisorNoTeams. The returned teams are carried
                                // inside ManagerOrSupervisor.
                                if (response.isSuccessful && teams != null) {
                                    responseData.value = Resource.Success(
                                            if (teams.isNotEmpty()) TeamsFeatureRole.ManagerOrSupervisor(teams)
                                            else TeamsFeatureRole.ManagerOrSupervisorNoTeams())
                                } else {
                                    responseData.value = Resource.Error("error code: ${response.code()}", null)
                                }
                            }
                        }
                )

        return responseData
    }

    /**
     * Only asks whether at least one published course exists. It requests a page of size 1; the
     * same position holds 100 in fetchPublishedCourses. Any non-empty result means HasCourses, and
     * an empty list means NoCourses.
     */
    fun checkUserHasCoursesToAssign(): LiveData<Resource<UserHasCoursesToAssign>> {
        val call = apiService.coursesService.getPublishedCourses(
                null,
                1,
                null)
        val responseData = MutableLiveData<Resource<UserHasCoursesToAssign>>()

        call.enqueue(
                object : retrofit2.Callback<NodeResponse<List<PublishedCourse>>> {
                    override fun onFailure(call: Call<NodeResponse<List<PublishedCourse>>>, t: Throwable) {
                        responseData.value = Resource.Error(t.message ?: "unknown error", null)
                    }

                    override fun onResponse(call: Call<NodeResponse<List<PublishedCourse>>>, response: Response<NodeResponse<List<PublishedCourse>>>) {
                        val courses = response.body()?.result
                        if (response.isSuccessful && courses != null) {
                            responseData.value = Resource.Success(
                                    if (courses.isNotEmpty()) UserHasCoursesToAssign.HasCourses()
                                    else UserHasCoursesToAssign.NoCourses())
                        } else {
                            responseData.value = Resource.Error("error code: ${response.code()}", null)
                        }
                    }
                }
        )

        return responseData
    }

    /**
     * Probes the user's course assignments with a page size of 1 and no status filter. Any
     * assignment at all makes the status ManagerOrSupervisor, and an empty list gives
     * NotManagerOrSupervisor. A missing result on a 2xx response is an Error.
     */
    fun checkUserIsCourseSupervisorOrManager(): LiveData<Resource<SupervisorOrManagerStatus>> {
        val call =
                apiService.coursesService.fetchCourses(
                        null,
                        1,
                        null)
        val responseData = MutableLiveData<Resource<SupervisorOrManagerStatus>>()

        call.enqueue(
                object : retrofit2.Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                        responseData.value = Resource.Error(t.message ?: "unknown error", null)
                    }

                    override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                        val courseAssignments = response.body()?.result
                        if (response.isSuccessful && courseAssignments != null) {
                            responseData.value = Resource.Success(
                                    if (courseAssignments.isNotEmpty()) SupervisorOrManagerStatus.ManagerOrSupervisor()
                                    else SupervisorOrManagerStatus.NotManagerOrSupervisor())
                        } else {
                            responseData.value = Resource.Error("error code: ${response.code()}", null)
                        }
                    }
                }
        )

        return responseData
    }

    /**
     * Signs off the whole assignment with the given parameters. On success the callback gets only
     * the updated CourseAssignment taken from result, whereas completeCourseStep hands back the
     * whole NodeResponse.
     */
    fun completeCourse(
            assignedCourseId: String
            , signOffParameters: SignoffParams
            , callback: ResultCallback<CourseAssignment>){

        apiService
                .getCoursesService()
                .completeCourse(assignedCourseId
                        , signOffParameters)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<CourseAssignment>> {
                            override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<CourseAssignment>>, response: Response<NodeResponse<CourseAssignment>>) {
                                val nodeResponse = response.body()
                                if (response.isSuccessful && nodeResponse != null) {
                                    callback.onSuccess(nodeResponse.result)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Completes one step of an assignment, passing trainerInitials along with the two ids. The
     * callback receives the full NodeResponse rather than its result, so callers unwrap result
     * themselves. A missing body on a 2xx response is reported as an error carrying that code.
     */
    fun completeCourseStep(
            assignedCourseId: String
            , assignedCourseStepId: String
            , trainerInitials: HashMap<String, String>
            , callback: ResultCallback<NodeResponse<CourseAssignment>>) {

        apiService
                .getCoursesService()
                .completeCourseStep(assignedCourseId
                        , assignedCourseStepId
                        , trainerInitials)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<CourseAssignment>> {
                            override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<CourseAssignment>>, response: Response<NodeResponse<CourseAssignment>>) {
                                val nodeResponse = response.body()
                                if (response.isSuccessful && nodeResponse != null) {
                                    callback.onSuccess(nodeResponse)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )

    }

    /**
     * Builds a fresh CreateAssignCourseDataSource around the shared apiService and the given
     * assignment parameters. No request is made in this method.
     */
    fun createAssignedCourseCall(createCourseAssignmentList: List<CreateCourseAssignmentParams>): CreateAssignCourseDataSource {
        return CreateAssignCourseDataSource(apiService = apiService, createCourseAssignmentList = createCourseAssignmentList)
    }

    /**
     * Runs two chained requests. First it creates a team named teamName with the current user as
     * manager. Then it passes the server's new team and the draft list to
     * updateMembershipsForNewTeam. The callback fires once, with either the final team and members
     * or the first error. If creation fails, memberships are never sent. If creation succeeds but
     * the membership step fails, the team already exists on the server while the callback reports
     * an error.
     */
    fun createTeamAndUpdateMemberships(teamName: String,
                         memberList: List<DraftTeamMember>,
                         callback: ResultCallback<TeamWithDraftTeamMemberList>) {

        apiService
                .getTeamsService()
                .createTeam(CreateTeamParam(name = teamName, managerId = currentUserId()))
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<Team>> {
                            override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {

                                callback.onError(t.message ?: "Create Team failed")

                            }

                            override fun onResponse(call: Call<NodeResponse<Team>>, response: Response<NodeResponse<Team>>) {

                                // Only HTTP 201 counts as created; a 200 or any other 2xx goes to
                                // onError, so a 200 response yields "error code: 200". After the
                                // check the body is unwrapped with !!, so a 201 with no body
                                // throws inside this callback.
                                if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_CREATED) {

                                    val createdTeam = response.body()!!.result
                                    updateMembershipsForNewTeam(createdTeam, memberList, callback)

                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * The signed-in account's s9id; createTeamAndUpdateMemberships uses it as the new team's
     * managerId.
     */
    fun currentUserId(): String {
        return account.s9id
    }

    /**
     * Deletes one assigned course, passing the optional teamId through unchanged. The response has
     * no body, so any 2xx counts as success. The callback then receives the assignedCourseId that
     * was passed in, which tells the caller which item went away.
     */
    fun deleteTeamAssignedCourseCall(assignedCourseId: String, teamId: String?, callback: ResultCallback<String>){
        apiService
                .getCoursesService()
                .deleteAssignedCourse(assignedCourseId, teamId)
                .enqueue(
                        object : retrofit2.Callback<Void> {
                            override fun onFailure(call: Call<Void>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                                if (response.isSuccessful) {
                                    callback.onSuccess(assignedCourseId)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Starts all five checks at once and merges them into the caller's MediatorLiveData. Each
     * source's observer recomputes the combined value from all five current values and then
     * detaches its source, since each check LiveData is written only once. result stays Loading
     * until the last check arrives, which turns it into Success or Error. Sources deliver only
     * while result has an active observer. Every call creates five new sources, so calling this
     * twice on the same result attaches a second set alongside the first.
     */
    fun fetchLearningUserContext(result: MediatorLiveData<Resource<LearningUserContext>>) {

        // checking to see whether the user is an admin
        val teamsFeatureAdminStatusLiveData: LiveData<Resource<TeamsFeatureAdminStatus>> = checkAdminStatus()

        // checking to see whether the user is a manager or a supervisor for their team
        val teamsFeatureRoleLiveData: LiveData<Resource<TeamsFeatureRole>> = checkTeamsRole()

        // checking to see whether the user is a manager or a supervisor
        val supervisorOrManagerStatusLiveData: LiveData<Resource<SupervisorOrManagerStatus>> = checkUserIsCourseSupervisorOrManager()

        // checking whether the user has published courses to assign
        val userHasCoursesToAssignLiveData = checkUserHasCoursesToAssign()

        // checking whether teams feature is enabled
        val teamsFeatureStatusLiveData = checkTeamsFeatureStatus()

        // merging the result of LiveData from different network calls
        result
                .addSource(userHasCoursesToAssignLiveData,
                        object:  androidx.lifecycle.Observer<Resource<UserHasCoursesToAssign>?>{
                            override fun onChanged(t: Resource<UserHasCoursesToAssign>?) {
                                // The observer's own argument t goes unused.
                                // combineLearningUserContextData reads every source's current
                                // value instead, so whichever source fires last sees all five
                                // answers.
                                result.value = combineLearningUserContextData(userHasCoursesToAssignLiveData,
                                        supervisorOrManagerStatusLiveData,
                                        teamsFeatureRoleLiveData,
                                        teamsFeatureAdminStatusLiveData,
                                        teamsFeatureStatusLiveData)
                                // Detaching after the first value loses nothing, because this
                                // source is never written again after its single answer.
                                result.removeSource(userHasCoursesToAssignLiveData)
                            }
                        }
                )

        result
                .addSource(supervisorOrManagerStatusLiveData,
                        object:  androidx.lifecycle.Observer<Resource<SupervisorOrManagerStatus>?>{
                            override fun onChanged(t: Resource<SupervisorOrManagerStatus>?) {
                                result.value = combineLearningUserContextData(userHasCoursesToAssignLiveData,
                                        supervisorOrManagerStatusLiveData,
                                        teamsFeatureRoleLiveData,
                                        teamsFeatureAdminStatusLiveData,
                                        teamsFeatureStatusLiveData)
                                result.removeSource(supervisorOrManagerStatusLiveData)
                            }
                        }
                )
        result
                .addSource(teamsFeatureRoleLiveData,
                        object:  androidx.lifecycle.Observer<Resource<TeamsFeatureRole>?>{
                            override fun onChanged(t: Resource<TeamsFeatureRole>?) {
                                result.value = combineLearningUserContextData(userHasCoursesToAssignLiveData,
                                        supervisorOrManagerStatusLiveData,
                                        teamsFeatureRoleLiveData,
                                        teamsFeatureAdminStatusLiveData,
                                        teamsFeatureStatusLiveData)
                                result.removeSource(teamsFeatureRoleLiveData)

                            }
                        })

        // The feature-status LiveData already holds its value when it is added. Its observer can
        // therefore fire as soon as result becomes active, usually before any network check has
        // answered, and the first combined value is then Loading.
        result
                .addSource(teamsFeatureStatusLiveData,
                        object:  androidx.lifecycle.Observer<Resource<TeamsFeatureStatus>?>{
                            override fun onChanged(t: Resource<TeamsFeatureStatus>?) {
                                result.value = combineLearningUserContextData(userHasCoursesToAssignLiveData,
                                        supervisorOrManagerStatusLiveData,
                                        teamsFeatureRoleLiveData,
                                        teamsFeatureAdminStatusLiveData,
                                        teamsFeatureStatusLiveData)
                                result.removeSource(teamsFeatureStatusLiveData)

                            }
                        })

        // The five observers can fire in any order. Suppose feature status fires first, then
        // courses, supervisor and role: result reads Loading four times. The admin answer,
        // arriving last, then turns it into Success, or into Error if any of the five failed.
        result
                .addSource(teamsFeatureAdminStatusLiveData,
                        object:  androidx.lifecycle.Observer<Resource<TeamsFeatureAdminStatus>?>{
                            override fun onChanged(t: Resource<TeamsFeatureAdminStatus>?) {
                                result.value = combineLearningUserContextData(userHasCoursesToAssignLiveData,
                                        supervisorOrManagerStatusLiveData,
                                        teamsFeatureRoleLiveData,
                                        teamsFeatureAdminStatusLiveData,
                                        teamsFeatureStatusLiveData)
                                result.removeSource(teamsFeatureAdminStatusLiveData)

                            }
                        })
    }

    /**
     * Collects every published course by following the server's paging cursor. Each response
     * appends its page to completeListPublishedCourses; while paging.next is set, this method
     * calls itself with that cursor and the same list. For example, 250 courses arrive in three
     * requests of 100, 100 and 50. Only the third, which has no next, calls onSuccess with all
     * 250. A list passed in by the caller is appended to, and that same instance is handed to
     * onSuccess.
     */
    fun fetchPublishedCourses(nextPage: String?,
                              completeListPublishedCourses: ArrayList<PublishedCourse> = arrayListOf(),
                              callback: ResultCallback<List<PublishedCourse>>) {


        apiService
                .coursesService
                .getPublishedCourses(nextPage, 100, null)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<PublishedCourse>>> {
                            override fun onFailure(call: Call<NodeResponse<List<PublishedCourse>>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown err")

                            }

                            override fun onResponse(call: Call<NodeResponse<List<PublishedCourse>>>, response: Response<NodeResponse<List<PublishedCourse>>>) {
                                // A failure on any page ends the chain with onError, and the pages
                                // gathered before it are not delivered.
                                if (response.isSuccessful) {

                                    val nodeResponse = response.body()
                                    // A 2xx response without a body adds nothing. With paging then
                                    // null, it ends the chain and delivers whatever was collected
                                    // so far.
                                    val courseList = nodeResponse?.result.orEmpty()
                                    val paging = nodeResponse?.paging
                                    //TODO(avoid modifying this value)
                                    completeListPublishedCourses.addAll(courseList)

                                    if(paging?.next != null) {
                                        // paging.next is re-read with !! after the null check
                                        // because it is a property of another object, where Kotlin
                                        // does not smart-cast.
                                        fetchPublishedCourses(paging.next!!, completeListPublishedCourses, callback)
                                    } else {
                                        callback.onSuccess(completeListPublishedCourses)
                                    }

                                } else {
                                    // Unlike the other methods, this one reports the HTTP reason
                                    // phrase from response.message(), not the status code.
                                    callback.onError(response.message() ?: "unknown error")
                                }
                            }
                        }
                )
    }

    /**
     * Loads one user by id, passing showFull through as a string. The body type is the project's
     * com.dalnotix.api.Response wrapper, not retrofit2.Response. A missing body or result on a 2xx
     * response becomes an error carrying the code.
     */
    fun fetchUserWithUserIdCall(userId: String, showFull: String, callback: ResultCallback<User>) {
        apiService
                .getApiService()
                .getUser(userId, showFull)
                .enqueue(
                        object : retrofit2.Callback<com.dalnotix.api.Response<User>> {
                            override fun onFailure(call: Call<com.dalnotix.api.Response<User>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<com.dalnotix.api.Response<User>>, response: Response<com.dalnotix.api.Response<User>>) {
                                val user = response.body()?.result
                                if (response.isSuccessful && user != null) {
                                    callback.onSuccess(user)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Builds a paged list of the team's active courses, 60 items per page, and passes teamId to
     * the factory even when null. toLiveData wraps the factory in a LivePagedList whose loads run
     * on networkExecutor. Each invalidate makes Paging ask the factory for a fresh data source.
     */
    fun getActiveTeamCourses(teamId: String?): Listing<TeamCourse> {
        val activeTeamCoursesDataSourceFactory = ActiveTeamCoursesDataSourceFactory(apiService, networkExecutor, teamId)

        val teamCourseLiveData = activeTeamCoursesDataSourceFactory.toLiveData(
                pageSize = 60,
                fetchExecutor = networkExecutor
        )

        // retry and refresh act on whichever data source teamCoursesLiveDataSource currently
        // holds, and do nothing while it holds none. refresh invalidates that source so that
        // Paging builds a new one from the factory.
        return Listing(
                pagedList = teamCourseLiveData,
                networkState = activeTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.switchMap {
                    it.networkState
                },
                refreshState = activeTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.switchMap {
                    it.initialLoad
                },
                isEmpty = activeTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.switchMap {
                    it.isEmpty
                },
                retry = {
                    activeTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.value?.retryAllFailed()
                },
                refresh = {
                    activeTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.value?.invalidate()
                }
        )
    }

    /**
     * Returns a new TeamMembersDataSource on each call. No request is made here.
     */
    fun getActiveTeamMembersList(): TeamMembersDataSource {
        return TeamMembersDataSource(apiService)
    }

    /**
     * Fetches one assignment by id, with null as the second argument. The callback receives the
     * CourseAssignment taken from result.
     */
    fun getAssignedCourse(assignedCourseId: String,
                          callback: ResultCallback<CourseAssignment>) {
        apiService.getCoursesService().getCourseAssignment(assignedCourseId, null)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<CourseAssignment>> {
                            override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<CourseAssignment>>, response: Response<NodeResponse<CourseAssignment>>) {
                                val nodeResponse = response.body()
                                if (response.isSuccessful && nodeResponse != null) {
                                    callback.onSuccess(nodeResponse.result)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Walks every page of the user's assignments with the given status. Results are only printed
     * to standard output. Each page that carries a paging.next cursor triggers another call with
     * that cursor. Every later page is requested with a count of 10, whatever count the first call
     * used.
     */
    fun getAssignedCourses(status: String, count: Int, start: String?) {
        apiService
                .getCoursesService()
                .fetchCourses(status, count, start)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<CourseAssignment>>> {
                            override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                                if (response.isSuccessful) {
                                    val courseAssignmentNodeResponse = response.body()

                                    if (courseAssignmentNodeResponse != null) {
                                        // Reads the body again with !!; it is already known to be
                                        // non-null from the check just above.
                                        println("SUCCESS" + response.body()!!.result.size)
                                        val next = courseAssignmentNodeResponse.paging.next
                                        if (next != null) {
                                            getAssignedCourses(status,10, next)
                                        }
                                    }
                                } else {
                                    println("NOT SUCCESS")
                                }
                            }

                            override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                                println("FAILED" + t)
                            }
                        }
                )
    }

    /**
     * Walks every page of assignees of one authored course within a team, reusing count for each
     * later page and following paging.next each time. A null pagingStart is sent as an empty
     * string. Outcomes are only printed, and nothing reaches the caller.
     */
    fun getAuthoredCourseAssigneesCall(authoredCourseId: String, teamId: String, count: Int?, pagingStart: String?) {
        apiService
                .getCoursesService()
                .getAuthoredCourseAssignees(authoredCourseId, teamId, count, pagingStart ?: "")
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<AuthoredTeamCourseAssignee>>> {
                            override fun onResponse(call: Call<NodeResponse<List<AuthoredTeamCourseAssignee>>>, response: Response<NodeResponse<List<AuthoredTeamCourseAssignee>>>) {
                                if (response.isSuccessful) {
                                    val courseAssignmentNodeResponse = response.body()

                                    if (courseAssignmentNodeResponse != null) {
                                        println("SUCCESS4")
                                        val next = response.body()!!.paging.next
                                        if (next != null) {
                                            getAuthoredCourseAssigneesCall(
                                                authoredCourseId,
                                                teamId,
                                                count,
                                                next
                                            )
                                        }
                                    }
                                } else {
                                    println("NOT SUCCESS4")
                                }
                            }

                            override fun onFailure(call: Call<NodeResponse<List<AuthoredTeamCourseAssignee>>>, t: Throwable) {
                                println("FAILED4" + t)
                            }
                        }
                )
    }

    /**
     * Built the same way as getActiveTeamCourses, but from CompletedTeamCoursesDataSourceFactory,
     * again 60 per page. Its states, retry and refresh all follow whichever data source that
     * factory currently exposes.
     */
    fun getCompletedTeamCourses(teamId: String?): Listing<TeamCourse> {
        val completedTeamCoursesDataSourceFactory = CompletedTeamCoursesDataSourceFactory(apiService, networkExecutor, teamId)

        val teamCourseLiveData = completedTeamCoursesDataSourceFactory.toLiveData(
                pageSize = 60,
                fetchExecutor = networkExecutor
        )

        return Listing(
                pagedList = teamCourseLiveData,
                networkState = completedTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.switchMap {
                    it.networkState
                },
                refreshState = completedTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.switchMap {
                    it.initialLoad
                },
                isEmpty = completedTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.switchMap {
                    it.isEmpty
                },
                retry = {
                    completedTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.value?.retryAllFailed()
                },
                refresh = {
                    completedTeamCoursesDataSourceFactory.teamCoursesLiveDataSource.value?.invalidate()
                }
        )
    }

    /**
     * Returns a new ManagerDataSource for the given team course. No request is made here.
     */
    fun getManagerDataSource(teamCourse: TeamCourse): ManagerDataSource {
        return ManagerDataSource(apiService, teamCourse)
    }

    /**
     * Uses 20 items per page.
     */
    fun getMyCompletedCourses(): SegmentedListing<CourseAssignment> {
        val myCompletedCoursesDataSourceFactory = MyCompletedCoursesDataSourceFactory(apiService, networkExecutor)

        val myCompletedCoursesLiveData = myCompletedCoursesDataSourceFactory.toLiveData(
                pageSize = 20,
                fetchExecutor = networkExecutor
        )

        // Besides the fields Listing also has, this carries remainingItemCount and initialList.
        // Both are switched to the current data source like the other states, so they follow the
        // new source after refresh invalidates the old one.
        return SegmentedListing(
                pagedList = myCompletedCoursesLiveData,
                networkState = myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.switchMap {
                    it.networkState
                },
                refreshState = myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.switchMap {
                    it.initialLoad
                },
                refresh = {
                    myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.value?.invalidate()
                },
                isEmpty = myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.switchMap {
                    it.isEmpty
                },
                remainingItemCount = myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.switchMap {
                    it.remainingCount
                },
                retry = {
                    myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.value?.retryAllFailed()
                },
                initialList = myCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource.switchMap {
                    it.initialList
                }

        )
    }

    /**
     * state is handed to the data source factory unchanged and decides which assignments are
     * listed. The page size is 20, mapped as in getMyCompletedCourses.
     */
    fun getMyCourses(state: String): SegmentedListing<CourseAssignment>  {
        // Each call builds a new factory and so a separate paged list; two calls with the same
        // state do not share pages.
        val myCoursesDataSourceFactory = MyCoursesDataSourceFactory(apiService, networkExecutor, state)

        val myCourseLiveData = myCoursesDataSourceFactory.toLiveData(
                pageSize = 20,
                fetchExecutor = networkExecutor
        )

        return SegmentedListing(
                pagedList = myCourseLiveData,
                networkState = myCoursesDataSourceFactory.myCoursesLiveDataSource.switchMap {
                    it.networkState
                },
                refreshState = myCoursesDataSourceFactory.myCoursesLiveDataSource.switchMap {
                    it.initialLoad
                },
                refresh = {
                    myCoursesDataSourceFactory.myCoursesLiveDataSource.value?.invalidate()
                },
                isEmpty = myCoursesDataSourceFactory.myCoursesLiveDataSource.switchMap {
                    it.isEmpty
                },
                remainingItemCount = myCoursesDataSourceFactory.myCoursesLiveDataSource.switchMap {
                    it.remainingCount
                },
                retry = {
                    myCoursesDataSourceFactory.myCoursesLiveDataSource.value?.retryAllFailed()
                },
                initialList = myCoursesDataSourceFactory.myCoursesLiveDataSource.switchMap {
                    it.initialList
                }
        )
    }

    /**
     * Reads SCORM progress for one user and course step, also keyed by rusticiCourseId. The
     * callback receives the whole NodeResponse. A 2xx response without a body is an error carrying
     * that code.
     */
    fun getScormProgress(userId: String, courseStepId: String, rusticiCourseId: String,  callback: ResultCallback<NodeResponse<ScormProgress>>){
        apiService
                .getCoursesService()
                .getScormProgress(userId, courseStepId, rusticiCourseId)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<ScormProgress>> {
                            override fun onFailure(call: Call<NodeResponse<ScormProgress>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<ScormProgress>>, response: Response<NodeResponse<ScormProgress>>) {
                                val nodeResponse = response.body()
                                if (response.isSuccessful && nodeResponse != null) {
                                    callback.onSuccess(nodeResponse)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Loads up to 100 assignments of the authored course for the team and state in teamCourseData,
     * in one request with no further paging. Success needs at least one returned assignment whose
     * publishedCourseId equals teamCourseData.publishedCourseId. The whole returned list, matching
     * or not, is then wrapped into the TeamCourse.
     */
    fun getTeamCourse(teamCourseData: TeamCourseData, callback: ResultCallback<TeamCourse>) {
        apiService
                .coursesService
                .getCourseAssignments(teamCourseData.authoredCourseId, teamCourseData.state, teamCourseData.teamId, 100, null)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<CourseAssignment>>> {
                            override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                                val courseAssignments = response.body()?.result
                                if (response.isSuccessful && courseAssignments != null &&
                                        courseAssignments.any { it.publishedCourseId == teamCourseData.publishedCourseId }) {
                                    callback.onSuccess(TeamCourse(teamCourseData, courseAssignments))
                                } else {
                                    // Also reached when the request succeeded but no assignment
                                    // matched, so the message can read "error code: 200".
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Wires the preference's selected-team LiveData into storedTeamId. Each call creates a new
     * observer object. If observeSelectedTeamId returns the same LiveData each time, a second call
     * makes MediatorLiveData.addSource throw, because that source would already be attached with a
     * different observer.
     */
    fun getTeamId(){
        storedTeamId.addSource(sharedPreferenceStorage.observeSelectedTeamId(), object : androidx.lifecycle.Observer<String?>{
            override fun onChanged(t: String?) {
                // postValue hands the value to the main thread, so this write works from any
                // thread. storedTeamId updates slightly after its source does.
                storedTeamId.postValue(t)
            }
        })
    }

    /**
     * Fetches the team's members and hands the raw TeamMember list to the callback, without
     * converting it to drafts.
     */
    fun getTeamMembers(teamId: String, callback: ResultCallback<List<TeamMember>>) {
        apiService
                .getTeamsService()
                .getTeamMemberships(teamId)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<List<TeamMember>>> {
                            override fun onFailure(call: Call<NodeResponse<List<TeamMember>>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<List<TeamMember>>>, response: Response<NodeResponse<List<TeamMember>>>) {
                                val teamMembers = response.body()?.result
                                if (response.isSuccessful && teamMembers != null) {
                                    callback.onSuccess(teamMembers)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Loads one team by id within the optional org context. It only prints the outcome; the Team
     * is not passed on.
     */
    fun getTeams(teamId: String, orgContext: String?) {
        apiService
            .teamsService
            .getTeam(teamId, orgContext)
            .enqueue(
                    object : retrofit2.Callback<NodeResponse<Team>> {
                        override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {
                            println("FAILED" + t)
                        }

                        override fun onResponse(call: Call<NodeResponse<Team>>, response: Response<NodeResponse<Team>>) {
                            if (response.isSuccessful) {
                                println("SUCCESS")
                            } else {
                                println("NOT SUCCESS")
                            }
                        }
                    }
            )
    }

    /**
     * Returns a new UserWithUserNameDataSource for the given name. No request is made here.
     */
    fun getUserWithUserName(name: String): UserWithUserNameDataSource {
        return UserWithUserNameDataSource(apiService, name)
    }

    /**
     * Returns the mediator itself, typed as MediatorLiveData, so holders can also add sources to
     * it or set its value.
     */
    fun observeStoredTeamId() : MediatorLiveData<String> {
        return storedTeamId
    }

    /**
     * Registers for a SCORM course and returns the whole NodeResponse, whose result is the launch
     * link. Failures and 2xx responses without a body go to onError.
     */
    fun registerToScormCourse(registrationInfo: RegistrationInfo, callback: ResultCallback<NodeResponse<ScormCourseLaunchLink>>){
        apiService
                .coursesService
                .registerToScormCourse(registrationInfo)
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<ScormCourseLaunchLink>> {
                            override fun onFailure(call: Call<NodeResponse<ScormCourseLaunchLink>>, t: Throwable) {
                                callback.onError(t.message ?: "unknown error")
                            }

                            override fun onResponse(call: Call<NodeResponse<ScormCourseLaunchLink>>, response: Response<NodeResponse<ScormCourseLaunchLink>>) {
                                val nodeResponse = response.body()
                                if (response.isSuccessful && nodeResponse != null) {
                                    callback.onSuccess(nodeResponse)
                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Writes only the preference. storedTeamId can reflect the change only through the source that
     * getTeamId attached.
     */
    fun setTeamId(teamId: String?){
        sharedPreferenceStorage.setSelectedTeamId(teamId)
    }

    /**
     * A member extension, so it can be called only with this repository in scope. Builds a draft
     * from the account's id and names, with the MANAGER role string and active set to true.
     */
    fun Account.toDraftTeamManager(): DraftTeamMember {
        return DraftTeamMember(
                userId = this.s9id,
                username = this.username,
                firstName = this.firstName,
                lastName = this.lastName,
                role = Role.MANAGER.role,
                active = true)
    }

    /**
     * Runs two chained requests: it renames the team, then replaces the team's memberships through
     * updateMemberships, using the team the server returned. team.teamId and team.name must be
     * non-null. The !! on either throws before any request is sent.
     */
    fun updateTeamNameAndMemberships(team: DraftTeam,
                       memberList: List<DraftTeamMember>,
                       callback: ResultCallback<TeamWithDraftTeamMemberList>) {

        apiService
                .getTeamsService()
                .updateTeam(team.teamId!!, CreateTeamUpdateParam(name= team.name!!))
                .enqueue(
                        object : retrofit2.Callback<NodeResponse<Team>> {
                            override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {

                                callback.onError(t.message ?: "Update Team Name failed")

                            }

                            override fun onResponse(call: Call<NodeResponse<Team>>, response: Response<NodeResponse<Team>>) {

                                // Only HTTP 200 is accepted here, unlike the 201 that
                                // createTeamAndUpdateMemberships expects. Any other 2xx goes to
                                // onError. A 200 with no body throws at the !! below and never
                                // reaches updateMemberships.
                                if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {

                                    val updatedTeam = response.body()!!.result
                                    updateMemberships(updatedTeam, memberList, callback)

                                } else {
                                    callback.onError("error code: ${response.code()}")
                                }
                            }
                        }
                )
    }

    /**
     * Returns the current account as an active MANAGER draft, built through toDraftTeamManager.
     */
    fun userAsDraftTeamManager(): DraftTeamMember {
        return account.toDraftTeamManager()
    }
}
