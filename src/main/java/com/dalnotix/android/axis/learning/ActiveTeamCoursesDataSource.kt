package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ui.AssignedAuthoredCourse
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.api.AuthoredAssignedCourse
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.Executor

/**
 * Data source supplying processed data for "Active" team courses.
 *
 * Active is defined as any course where the created authored-import has at least one assignee
 * who has not yet completed.
 *
 * This data source performs several requests to accumulate all data for a single page. First it
 * paginates over a list of authored assigned courses. Processing is then delegated to additional nested requests
 * which, for each course, retrieve the relevant course assignments and turn that course into multiple
 * TeamCourses, one for each distinct published course. Active TeamCourses are then kept based on the assignment data.
 *
 */
class ActiveTeamCoursesDataSource(
    private val apiService: ApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : PageKeyedDataSource<String, TeamCourse>() {

    /**
     * Starts as true and is only updated when an initial load finishes successfully.
     */
    val isEmpty = MutableLiveData(true)

    /**
     * Tracks state of each individual network request.
     */
    val networkState = MutableLiveData<NetworkState>()

    /**
     * Tracks state of the initial load.
     */
    val initialLoad = MutableLiveData<NetworkState>()

    /**
     * Invoked by the UI to retry failed network requests.
     *
     * In the event that multiple requests fail, the UI will only directly expose one of those failures
     * to the one shot retry capability, and this is done as requests are made in parallel.
     */
    internal var retry: (() -> Any)? = null

    /* The counts track the number of successful nested responses received for the current page. This
       lets us know when all nested responses have completed. The flags make sure only the first nested
       failure is posted. */
    internal var loadMoreActiveCount = 0
    internal var loadInitialActiveCount = 0
    internal var loadMoreErrorPosted = false
    internal var loadInitialErrorPosted = false

    /**
     * Gets the course assignments for the next page of authored assigned courses from the api and passes
     * the active team courses as a callback result.
     */
    internal fun getMoreActiveItems(
            data: List<AuthoredAssignedCourse>?,
            teamId: String?,
            callback: LoadCallback<String, TeamCourse>,
            params: LoadParams<String>,
            paging: Paging?
    ) {
        // A null or empty page starts no nested requests, so the success counter could never reach
        // data.size. The page is completed here with no next key, which ends paging.
        if (data?.isEmpty() != false) {
            retry = null
            networkState.postValue(NetworkState.LOADED)
            callback.onResult(emptyList(), null)
            return
        }
        val teamCoursesWithAssignees = ArrayList<TeamCourse>()
        val results = data.toList()
        results.forEach { authoredAssignedCourse ->
            // Here we need to get course assignments for each course id
            val assignmentsCall = apiService.coursesService
                    .getCourseAssignments(authoredAssignedCourse.authoredCourseId,
                            TeamManagerFilterState.Active().type,
                            teamId,
                            LoadingConstants.MAX_ASSIGNED_COURSES_COUNT,
                            "")

            assignmentsCall.enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {

                override fun onResponse(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        response: Response<NodeResponse<List<CourseAssignment>>>) {

                    if (response.isSuccessful) {
                        // Only successes are counted. After any failure the count can never equal
                        // data.size, so this page completes only through retry, which resets the
                        // counter and reloads the whole page.
                        loadMoreActiveCount++
                        // Here we can add the number of assignees to our list of completed
                        val response = response.body()!!
                        val courseAssignments = response.result

                        // Create Team Course for each assignment
                        val assigneeTeamCourseList = activeTeamCoursesWithAssignees(courseAssignments, authoredAssignedCourse, teamId)

                        // Items are appended in the order responses arrive, not in the order of
                        // the authored courses.
                        teamCoursesWithAssignees.addAll(assigneeTeamCourseList)

                        // Once we got the last assignment for the last course, set the updated list
                        if (loadMoreActiveCount == data.size) {
                            // Reset before a possible follow-up fetch, whose nested responses
                            // count from zero again.
                            loadMoreActiveCount = 0
                            // When every course on this page has no active assignments and a next
                            // cursor exists, the next page is fetched with the same callback
                            // instead of delivering an empty page.
                            val hasMorePages = shouldFetchMoreItems(teamCoursesWithAssignees, paging)

                            if (hasMorePages) {
                                // If we don't have enough items to fill a page, fetch more
                                fetchMoreAuthoredAssignedCourses(params, callback, paging?.next)
                            } else {
                                retry = null
                                // setValue has to run on the main thread. This relies on Retrofit
                                // delivering enqueue callbacks there on Android, unlike the
                                // postValue calls elsewhere.
                                networkState.setValue(NetworkState.LOADED)
                                callback.onResult(teamCoursesWithAssignees, paging?.next)
                            }
                        }
                    } else {
                        // Nested requests run in parallel, so several may fail. Only the first one
                        // posts an error and sets retry.
                        if (!loadMoreErrorPosted) {
                            loadMoreErrorPosted = true
                            // Retry restarts the whole page through loadAfter, which also clears
                            // the error flag and the counter.
                            retry = {
                                loadMoreActiveCount = 0
                                loadAfter(params, callback)
                            }

                            val error = NetworkState.error(response.message()
                                    ?: "unknown error")
                            networkState.postValue(error)
                        }
                    }
                }

                override fun onFailure(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        t: Throwable) {
                    if (!loadMoreErrorPosted) {
                        loadMoreErrorPosted = true
                        retry = {
                            loadMoreActiveCount = 0
                            loadAfter(params, callback)
                        }
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                    }
                }
            })

        }
    }

    /**
     * Gets the assignments for the first team courses' information from the api and passes them as a callback result.
     *
     * @param data the authored assigned courses of the current page
     * @param teamId the team ID we are fetching for
     * @param callback of initial load
     */
    internal fun getInitialTeamItems(
            data: List<AuthoredAssignedCourse>?,
            teamId: String?,
            callback: LoadInitialCallback<String, TeamCourse>,
            params: LoadInitialParams<String>,
            paging: Paging?) {

        // Null data (for example a missing response body) is treated like an empty first page: the
        // UI gets an empty list with no keys.
        if (data?.isEmpty() != false) {
            retry = null
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            callback.onResult(emptyList(), null, null)
            return
        }
        val teamCoursesWithAssignees = ArrayList<TeamCourse>()
        val results = data.toList()
        results.forEach { authoredAssignedCourse ->
            // Here we need to get course assignments for each course id
            val assignmentsCall = apiService.coursesService
                    .getCourseAssignments(authoredAssignedCourse.authoredCourseId,
                            TeamManagerFilterState.Active().type,
                            teamId,
                            LoadingConstants.MAX_ASSIGNED_COURSES_COUNT,
                            "")

            assignmentsCall.enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                override fun onResponse(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        response: Response<NodeResponse<List<CourseAssignment>>>) {

                    if (response.isSuccessful) {
                        loadInitialActiveCount++
                        // Here we can add the number of assignees to our list of completed
                        val response = response.body()!!
                        val courseAssignments = response.result

                        // Create Team Course for each assignment
                        val assigneeTeamCourseList = activeTeamCoursesWithAssignees(courseAssignments, authoredAssignedCourse, teamId)

                        teamCoursesWithAssignees.addAll(assigneeTeamCourseList)

                        // Once we got the last assignment for the last course, set the updated list
                        if (loadInitialActiveCount == data.size) {
                            // Reset before a possible refetch, which sends a fresh batch of nested
                            // requests for the next cursor.
                            loadInitialActiveCount = 0
                            val hasMorePages = shouldFetchMoreItems(teamCoursesWithAssignees, paging)

                            // The initial callback is still pending while pages are skipped, so it
                            // is invoked once, with the first page that has active items or with
                            // the last page.
                            if (hasMorePages) {
                                // If we don't have enough items to fill a page, fetch more
                                fetchAuthoredAssignedCourses(params, callback, paging?.next)
                            } else {
                                retry = null
                                // isEmpty is only updated on the initial load, so later pages
                                // never change it.
                                isEmpty.postValue(teamCoursesWithAssignees.isEmpty())
                                networkState.postValue(NetworkState.LOADED)
                                initialLoad.postValue(NetworkState.LOADED)
                                // paging.start becomes the previous key and paging.next the next
                                // key. A null next key tells the pager there are no more pages.
                                callback.onResult(teamCoursesWithAssignees, paging?.start, paging?.next)
                            }
                        }

                    } else {
                        // Same first-failure-only rule as loadAfter, using the initial-load flag
                        // and counter.
                        if (!loadInitialErrorPosted) {
                            loadInitialErrorPosted = true
                            retry = {
                                loadInitialActiveCount = 0
                                loadInitial(params, callback)
                            }
                            val state = NetworkState.error(response.message() ?: "unknown error")
                            networkState.postValue(state)
                            initialLoad.postValue(state)
                        }
                    }
                }

                override fun onFailure(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        t: Throwable) {
                    if (!loadInitialErrorPosted) {
                        retry = {
                            loadInitialActiveCount = 0
                            loadInitial(params, callback)
                        }
                        loadInitialErrorPosted = true
                        val state = NetworkState.error(t.message ?: "unknown err")
                        networkState.postValue(state)
                        initialLoad.postValue(state)
                    }
                }

            })

        }
    }

    /**
     * This returns a [TeamCourse] list that has at least one uncompleted team assignment
     *
     * Team is active if it has at least one assignment that is not yet completed.
     *
     * @param courseAssignments the list of assignments as [CourseAssignment] obtained from the api
     * @param authoredAssignedCourse - the original authored assigned course this is being generated for
     * @param teamId - The team ID we are fetching for
     * @return the list of [TeamCourse] in active state
     */
    internal fun activeTeamCoursesWithAssignees(
            courseAssignments: List<com.dalnotix.api.CourseAssignment>,
            authoredAssignedCourse: AuthoredAssignedCourse,
            teamId: String?
    ) : List<TeamCourse> {
        // Assignments are grouped by published course, so one authored course can yield several
        // TeamCourses. Example: A(pub1, completed), B(pub1, not completed), C(pub2, completed)
        // gives one TeamCourse for pub1 with assignees A and B. pub2 is dropped because all of its
        // assignees have completed.
        return courseAssignments.groupBy {
            it.publishedCourseId
        }.filter { entry ->
            val allAssignees = entry.value
            // A group is active when at least one assignee has a null completion timestamp.
            allAssignees.any { it.assigneeCompletionTimestamp == null }
        }.map { assignments ->
            val completion = assignments.value.map {
                AuthoredTeamCourseAssignee(it.assigneeId, it.createdAt, it.assigneeCompletionTimestamp)
            }

            // groupBy never produces an empty group, so last() cannot throw. Title, cover color
            // and version come from the last assignment in each group.
            val authoredCourse = assignments.value.last()!!
            val assignedCourse =
                AssignedAuthoredCourse(authoredAssignedCourse.authoredCourseId, authoredCourse.title, coverColor = authoredCourse.coverColor)
            TeamCourse(teamId, assignedCourse, completion, assignments.key, authoredCourse.version, assignments.value)
        }

    }

    /**
     * Fetches the assigned authored courses for the user's team.
     *
     * @param callback - [PageKeyedDataSource.LoadInitialCallback] passed in via [PageKeyedDataSource.loadInitial()]
     * @param cursor - paginated page marker for the current page from the last page fetched (null on first)
     */
    internal fun fetchAuthoredAssignedCourses(
            params: LoadInitialParams<String>,
            callback: LoadInitialCallback<String, TeamCourse>,
            cursor: String?) {

        // The first page always requests LOAD_SIZE authored courses. Later pages use the pager's
        // requestedLoadSize instead.
        apiService.coursesService.getAuthoredAssignedCourses(teamId, LoadingConstants.LOAD_SIZE, cursor)
                .enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
                    /**
                     * Passes the courses and paging of the authored assigned course endpoint response
                     * to [getInitialTeamItems], or posts an error state.
                     */
                    override fun onResponse(
                            call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                            response: Response<NodeResponse<List<AuthoredAssignedCourse>>>) {
                        if (response.isSuccessful) {
                            // A successful response with no body passes null data on, which ends
                            // the load as an empty page.
                            val nodeResponse = response.body()
                            val result = nodeResponse?.result
                            val paging = nodeResponse?.paging
                            getInitialTeamItems(result, teamId, callback, params, paging)
                        } else {
                            // This is a single request, so no first-error flag is needed. Retry
                            // restarts the initial load from the first cursor.
                            retry = {
                                loadInitialActiveCount = 0
                                loadInitial(params, callback)
                            }
                            val error = response.message() ?: "unknown error"
                            val state = NetworkState.error(error)
                            networkState.postValue(state)
                            initialLoad.postValue(state)
                        }
                    }

                    /**
                     * Handles the request failing for some reason and posts an error state.
                     */
                    override fun onFailure(
                            call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, t: Throwable) {
                        retry = {
                            loadInitialActiveCount = 0
                            loadInitial(params, callback)
                        }
                        val state = NetworkState.error(t.message ?: "unknown err")
                        networkState.postValue(state)
                        initialLoad.postValue(state)
                    }
                })
    }

    /**
     * Fetches the assigned authored course for the user's team.
     *
     * @param callback - [PageKeyedDataSource.LoadCallback] passed in via [PageKeyedDataSource.loadAfter()]
     * @param cursor - paginated page marker for the current page from the last page fetched
     */
    internal fun fetchMoreAuthoredAssignedCourses(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>, cursor: String?) {

        // Each authored course on this page triggers one nested assignment request, so the page
        // size also sets how many requests run in parallel.
        apiService.coursesService.getAuthoredAssignedCourses(teamId, params.requestedLoadSize, cursor)
                .enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {

                    override fun onResponse(
                            call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                            response: Response<NodeResponse<List<AuthoredAssignedCourse>>>) {
                        if (response.isSuccessful) {
                            val nodeResponse = response.body()
                            val result = nodeResponse?.result
                            val paging = nodeResponse?.paging
                            getMoreActiveItems(result, teamId, callback, params, paging)
                        } else {
                            retry = {
                                loadAfter(params, callback)
                            }
                            // This error text carries the HTTP status code, not the response
                            // message.
                            networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                        }
                    }

                    override fun onFailure(
                            call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, t: Throwable) {
                        retry = {
                            loadAfter(params, callback)
                        }
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                    }
                })
    }

    /* Page size of the initial authored assigned course requests, and the limit of course assignments
    * requested for each of those courses. */
    object LoadingConstants {
        const val LOAD_SIZE = 60
        /**
         * At most this many assignments are requested for each authored course.
         */
        const val MAX_ASSIGNED_COURSES_COUNT = 100
    }

    /**
     * Loads the next page of active team courses.
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>) {
        // Clear the state left by the previous page before starting this one. Otherwise an old
        // error flag would hide new failures, and an old count would end the page too early.
        loadMoreErrorPosted = false
        loadMoreActiveCount = 0

        networkState.postValue(NetworkState.LOADING)

        fetchMoreAuthoredAssignedCourses(params, callback, params.key)
    }

    /** Loading before the initial page is not supported.
     *
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>) {

    }

    /** Not currently using custom team params, just loads the first set of team_course
     *
     * @param callback - [PageKeyedDataSource.LoadInitialCallback] allows us to set initial data
     */
    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, TeamCourse>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        // Reset before the first request, so a refresh or retry counts nested responses from zero.
        loadInitialActiveCount = 0
        loadInitialErrorPosted = false

        fetchAuthoredAssignedCourses(params, callback, null)
    }

    fun retryAllFailed() {
        // Retry is cleared before it runs, so each stored retry runs at most once. A failure
        // during that run can store a new one.
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            // The retry runs on retryExecutor, not on the calling thread.
            retryExecutor.execute { it.invoke() }
        }
    }

    /**
     * If no items exist to paint to the UI and the network request sees more data after the current
     * page of data, we should fetch more using the paging value to get all the items.
     */
    internal fun shouldFetchMoreItems(items: List<TeamCourse>, paging: Paging?): Boolean {
        // This is true only when the whole batch produced no active items and the server reports a
        // next cursor. A small but non-empty batch is delivered as it is.
        return items.isEmpty() && paging?.next != null
    }
}
