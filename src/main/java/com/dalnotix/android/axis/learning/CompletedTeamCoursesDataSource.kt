/*
 * Pages a team's completed courses into a Paging list. Each page first fetches a batch of authored
 * assigned courses, then sends one assignment request per course and keeps only the
 * published-course groups in which every assignee has a completion timestamp. Initial loads run
 * loadInitial, fetchAuthoredAssignedCourses, getInitialCompletedItems; appends run loadAfter,
 * fetchMoreAuthoredAssignedCourses, getMoreCompletedItems; both paths end in
 * completedTeamCoursesWithAssignees and shouldFetchMoreItems. Shared counters track arriving
 * assignment responses so the page is delivered after the batch's last course answers, and flags
 * keep fan-out errors to one post per load. Failures store a retry lambda that retryAllFailed runs
 * on retryExecutor.
 */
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
 * teamId is passed unchanged to both the course-batch and the assignment requests, including when
 * it is null.
 */
class CompletedTeamCoursesDataSource(
    private val apiService: ApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : PageKeyedDataSource<String, TeamCourse>() {

    /**
     * Set by every failure path to a lambda that restarts the whole load, and cleared whenever a
     * page is delivered, so retryAllFailed does nothing after a success.
     */
    internal var retry: (() -> Any?)? = null
    /**
     * Counts successful assignment responses in the current append batch and is compared with the
     * batch size to spot the last response; failed responses never increment it.
     */
    internal var loadMoreCompletionCount = 0
    /**
     * Same as loadMoreCompletionCount for the initial batch; reset at each load start and before
     * each refetch so counts from an earlier batch never carry over.
     */
    internal var loadInitialCompletionCount = 0
    /**
     * Ensures that when several assignment requests of one initial load fail, only the first
     * failure posts an error and sets retry.
     */
    internal var loadInitialErrorPosted = false
    internal var loadMoreErrorPosted = false

    /**
     * Whether no team course items have been loaded.
     */
    val isEmpty = MutableLiveData<Boolean>(true)

    /**
     * State of the API calls.
     *
     * If the api call is loading new api pages, this field allows a user-facing
     * indication of the loading progress.
     */
    val networkState = MutableLiveData<NetworkState>()

    /**
     * Represent the current state of initial page load.
     *
     * In order to show error/success message at the initial load.
     */
    val initialLoad = MutableLiveData<NetworkState>()

    /**
     * LOAD_SIZE is the batch size only for initial requests; appends use the requestedLoadSize
     * from the Paging config instead. MAX_ASSIGNED_COURSES_COUNT is the size argument of each
     * per-course assignment request.
     */
    object LoadingConstants {
        const val LOAD_SIZE = 60
        const val MAX_ASSIGNED_COURSES_COUNT = 100
    }

    /**
     * Load data around [params.key] using [params.requestedLoadSize] elements.
     *
     * @see PageKeyedDataSource.loadAfter
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>) {
        // Reset before the fan-out starts so an error or partial count left by an earlier append
        // cannot block or misreport this one.
        loadMoreCompletionCount = 0
        loadMoreErrorPosted = false
        networkState.postValue(NetworkState.LOADING)
        // params.key is the next key that an earlier onResult call handed to the Paging library.
        fetchMoreAuthoredAssignedCourses(params, callback, params.key)
    }

    /**
     * Load initial data.
     *
     * @see PageKeyedDataSource.loadInitial
     */
    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, TeamCourse>) {
        // update network states.
        networkState.postValue(NetworkState.LOADING)
        // Only the initial path touches initialLoad, so an append in progress never changes the
        // initial-load indicator.
        initialLoad.postValue(NetworkState.LOADING)
        loadInitialCompletionCount = 0
        loadInitialErrorPosted = false
        // A null key requests the first batch.
        fetchAuthoredAssignedCourses(params, callback, null)
    }

    /**
     * Retry data loading, if previously failed.
     */
    fun retryAllFailed() {
        // The lambda is copied and cleared before it runs, so calling retryAllFailed twice in a
        // row schedules it only once, and a retry that fails again can install a fresh lambda.
        val copy = retry
        retry = null
        copy?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

    /**
     * Nothing is ever loaded before the first page; the list only grows forward through loadAfter.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>) {
        // no-op
    }

    /**
     * Fetch the actual page of courses corresponding to [params], but reloading the data
     * set from scratch.
     *
     * @param nextPage the next key for continuous paging
     * @see PageKeyedDataSource.loadInitial
     */
    internal fun fetchAuthoredAssignedCourses(params: LoadInitialParams<String>,
                                              callback: LoadInitialCallback<String, TeamCourse>,
                                              nextPage: String?) {

        // nextPage is null on the first call and paging.next when a batch with no completed
        // courses triggers a refetch.
        apiService.coursesService.getAuthoredAssignedCourses(
            teamId,
            LoadingConstants.LOAD_SIZE,
            nextPage
        ).enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
            override fun onFailure(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, t: Throwable) {
                // The retry calls loadInitial, which starts again from the first batch, not from
                // the key where a refetch chain failed.
                retry = {
                    loadInitialCompletionCount = 0
                    loadInitial(params, callback)
                }

                // Falls back to a fixed text when the throwable carries no message.
                val error = NetworkState.error(t.message ?: "unknown err")
                networkState.postValue(error)
                initialLoad.postValue(error)
            }

            override fun onResponse(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                                    response: Response<NodeResponse<List<AuthoredAssignedCourse>>>) {
                if (response.isSuccessful) {
                    // A null body gives a null course list, which getInitialCompletedItems treats
                    // as an empty batch.
                    val authoredCourses = response.body()?.result
                    val paging = response.body()?.paging

                    // paging is forwarded so that the completion step can pick the page keys or
                    // decide to refetch.
                    getInitialCompletedItems(
                        authoredCourses, teamId,
                        callback, params, paging
                    )

                } else {
                    retry = {
                        loadInitialCompletionCount = 0
                        loadInitial(params, callback)
                    }

                    // The initial path reports the HTTP message, while the append path reports the
                    // status code.
                    val error = NetworkState.error(response.message() ?: "unknown error")
                    networkState.postValue(error)
                    initialLoad.postValue(error)
                }
            }
        })
    }

    /**
     * Fetch the next page of courses corresponding to [params].
     *
     * The resulting courses will be appended to the existing data set.
     * @param nextPage the next key for continuous paging
     * @see PageKeyedDataSource.loadAfter
     */
    internal fun fetchMoreAuthoredAssignedCourses(params: LoadParams<String>,
                                                  callback: LoadCallback<String, TeamCourse>,
                                                  nextPage: String?) {

        // Uses requestedLoadSize from the Paging config, not LOAD_SIZE.
        apiService.coursesService.getAuthoredAssignedCourses(
            teamId,
            params.requestedLoadSize,
            nextPage
        ).enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
            override fun onFailure(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, t: Throwable) {
                // Re-runs loadAfter with the original params, so the retry resumes at params.key
                // even if a refetch chain had moved past it.
                retry = {
                    loadMoreCompletionCount = 0
                    loadAfter(params, callback)
                }

                networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
            }

            override fun onResponse(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                                    response: Response<NodeResponse<List<AuthoredAssignedCourse>>>) {
                if (response.isSuccessful) {
                    val authoredCourses = response.body()?.result
                    val paging = response.body()?.paging

                    getMoreCompletedItems(
                        authoredCourses, teamId,
                        callback, params, paging
                    )

                } else {
                    retry = {
                        loadMoreCompletionCount = 0
                        loadAfter(params, callback)
                    }

                    // Reports only the HTTP status code, such as "error code: 500".
                    val error = NetworkState.error("error code: ${response.code()}")
                    networkState.postValue(error)
                }
            }
        })
    }

    /**
     * Requests the assignments of every authored course and delivers the completed
     * team courses once all responses have arrived.
     */
    internal fun getInitialCompletedItems(authoredCourses: List<AuthoredAssignedCourse>?,
                                          teamId: String?,
                                          callback: LoadInitialCallback<String, TeamCourse>,
                                          params: LoadInitialParams<String>,
                                          paging: Paging?) {
        // An empty batch delivers an empty page with null previous and next keys, which ends
        // paging; isEmpty keeps its previous value here.
        if (authoredCourses == null || authoredCourses.isEmpty()) {
            retry = null
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            callback.onResult(listOf(), null, null)
            return
        }

        // Shared by every callback of this batch; each success appends its course's completed
        // groups, so the page order follows response arrival, not batch order.
        val completedTeamsCoursesWithAssignees = mutableListOf<TeamCourse>()

        // Each iteration enqueues one request, so a batch of N courses has N assignment requests
        // in flight at once.
        for (authoredAssignedCourse in authoredCourses.map { it }) {

            apiService.coursesService.getCourseAssignments(
                authoredAssignedCourse.authoredCourseId,
                null,
                teamId,
                LoadingConstants.MAX_ASSIGNED_COURSES_COUNT,
                ""
            ).enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                    // Later failures from the same batch are ignored so the user sees one error
                    // and one retry.
                    if (!loadInitialErrorPosted) {
                        retry = {
                            loadInitialCompletionCount = 0
                            loadInitial(params, callback)
                        }
                        val error = NetworkState.error(t.message ?: "unknown err")
                        networkState.postValue(error)
                        initialLoad.postValue(error)
                        loadInitialErrorPosted = true
                    }
                }

                override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>,
                                        response: Response<NodeResponse<List<CourseAssignment>>>) {
                    if (response.isSuccessful) {
                        // Only successes count: with 3 courses answering success, failure,
                        // success, the count stops at 2, never reaches 3, and the page stays
                        // pending until retry.
                        loadInitialCompletionCount++

                        val courseAssignments = response.body()!!.result

                        // The course object captured by this callback is the one the request was
                        // made for, so each assignment list pairs with its own course.
                        val completedTeamsCourseWithAssignees = completedTeamCoursesWithAssignees(
                            courseAssignments, authoredAssignedCourse, teamId)

                        completedTeamsCoursesWithAssignees.addAll(completedTeamsCourseWithAssignees)

                        // With a batch of 3 courses, the third successful response makes the count
                        // 3 and triggers delivery or a refetch.
                        if (loadInitialCompletionCount == authoredCourses.size) {
                            // Reset before a possible refetch so the next batch counts from zero.
                            loadInitialCompletionCount = 0

                            // For example, an empty result with paging.next "k2" refetches from
                            // "k2" with the same callback, so onResult is still called once; an
                            // empty result with no next key delivers an empty page instead.
                            val shouldFetchMore = shouldFetchMoreItems(completedTeamsCoursesWithAssignees, paging)

                            if (shouldFetchMore) {
                                // No completed team course for this batch. Fetch the next one
                                fetchAuthoredAssignedCourses(params, callback, paging?.next)
                            } else {
                                // Cleared so that an earlier failure's lambda cannot restart a
                                // load that has since succeeded.
                                retry = null
                                // isEmpty is only updated by a successful initial load; appends
                                // never change it.
                                isEmpty.postValue(completedTeamsCoursesWithAssignees.isEmpty())
                                networkState.postValue(NetworkState.LOADED)
                                initialLoad.postValue(NetworkState.LOADED)
                                // paging.start becomes the previous key and paging.next the next
                                // key, though loadBefore ignores the previous key.
                                callback.onResult(completedTeamsCoursesWithAssignees, paging?.start, paging?.next)
                            }
                        }
                    } else {
                        if (!loadInitialErrorPosted) {
                            retry = {
                                loadInitialCompletionCount = 0
                                loadInitial(params, callback)
                            }
                            val error = NetworkState.error(response.message() ?: "unknown error")
                            networkState.postValue(error)
                            initialLoad.postValue(error)

                            loadInitialErrorPosted = true
                        }
                    }
                }
            })
        }
    }

    /**
     * Requests the assignments of every authored course and appends the completed
     * team courses once all responses have arrived.
     */
    internal fun getMoreCompletedItems(authoredCourses: List<AuthoredAssignedCourse>?,
                                       teamId: String?,
                                       callback: LoadCallback<String, TeamCourse>,
                                       params: LoadParams<String>,
                                       paging: Paging?) {
        // An empty append batch delivers no items with a null next key, which stops further
        // appends.
        if (authoredCourses == null || authoredCourses.isEmpty()) {
            retry = null
            networkState.postValue(NetworkState.LOADED)
            callback.onResult(listOf(), null)
            return
        }

        // Collects this append batch's completed groups from all callbacks in arrival order.
        val completedTeamsCoursesWithAssignees = mutableListOf<TeamCourse>()

        for (authoredAssignedCourse in authoredCourses.map { it }) {

            apiService.coursesService.getCourseAssignments(
                authoredAssignedCourse.authoredCourseId,
                null,
                teamId,
                LoadingConstants.MAX_ASSIGNED_COURSES_COUNT,
                ""
            ).enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                    // First failure of the batch posts the error; later ones only leave the
                    // counter short of the batch size.
                    if (!loadMoreErrorPosted) {
                        retry = {
                            loadMoreCompletionCount = 0
                            loadAfter(params, callback)
                        }
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                        loadMoreErrorPosted = true
                    }
                }

                override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>,
                                        response: Response<NodeResponse<List<CourseAssignment>>>) {
                    if (response.isSuccessful) {
                        // Counted only on success, so a batch with any failed request never
                        // reaches delivery.
                        loadMoreCompletionCount++

                        val courseAssignments = response.body()!!.result
                        val authoredAssignedTeamsCourseWithAssignees = completedTeamCoursesWithAssignees(
                            courseAssignments, authoredAssignedCourse, teamId)

                        completedTeamsCoursesWithAssignees.addAll(authoredAssignedTeamsCourseWithAssignees)

                        // The last successful response of the batch triggers delivery or a refetch
                        // from paging.next.
                        if (loadMoreCompletionCount == authoredCourses.size) {
                            loadMoreCompletionCount = 0
                            val shouldFetchMore = shouldFetchMoreItems(completedTeamsCoursesWithAssignees, paging)

                            if (shouldFetchMore) {
                                // No completed team course for this batch. Fetch the next one
                                fetchMoreAuthoredAssignedCourses(params, callback, paging?.next)
                            } else {
                                // Cleared so that an earlier failure's lambda cannot restart a
                                // load that has since succeeded.
                                retry = null
                                networkState.postValue(NetworkState.LOADED)
                                // Delivers the appended items with paging.next, where null ends
                                // paging.
                                callback.onResult(completedTeamsCoursesWithAssignees, paging?.next)
                            }
                        }

                    } else {
                        if (!loadMoreErrorPosted) {
                            retry = {
                                loadMoreCompletionCount = 0
                                loadAfter(params, callback)
                            }
                            val error = NetworkState.error(response.message() ?: "unknown error")
                            networkState.postValue(error)

                            loadMoreErrorPosted = true
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns one TeamCourse per published course whose assignments are all completed; an empty
     * assignment list gives an empty result.
     */
    internal fun completedTeamCoursesWithAssignees(
                               courseAssignments: List<CourseAssignment>,
                               authoredAssignedCourse: AuthoredAssignedCourse,
                               teamId: String?
    ): List<TeamCourse> {
        val completedTeamCourses = mutableListOf<TeamCourse>()

        // groupBy keeps both the first-appearance order of keys and the response order within each
        // group.
        val groupedCompletedCourseAssignmentsBy = courseAssignments.groupBy {
            it.publishedCourseId
        }

        // For example, published course A with one completed and one uncompleted assignment is
        // dropped, while B with two completed assignments is kept.
        val completedEntries = groupedCompletedCourseAssignmentsBy.filter { entry ->
            entry.value.all {
                it.assigneeCompletionTimestamp != null
            } // Filter the courses that are completed (everyone has completed them)
        }.entries

        for (completedEntry in completedEntries) {
            // Every assignee of a kept group is listed, each with a completion timestamp that the
            // filter above proved non-null.
            val assignees = completedEntry.value.map { courseAssignment ->
                AuthoredTeamCourseAssignee(
                    assigneeId = courseAssignment.assigneeId,
                    createdAt = courseAssignment.createdAt,
                    assigneeCompletionTimestamp = courseAssignment.assigneeCompletionTimestamp
                )
            }

            // Groups from groupBy are never empty, so last() does not throw; the last assignment
            // in response order supplies title, cover color and version.
            val latestCourseAssignment = completedEntry.value.last()
            val authoredCourse = AssignedAuthoredCourse(
                authoredCourseId = authoredAssignedCourse.authoredCourseId,
                title = latestCourseAssignment.title,
                coverColor = latestCourseAssignment.coverColor
            )


            // The course id comes from the authored course, while the published id and version
            // come from the group.
            val teamCourse = TeamCourse(
                teamId = teamId,
                assignedAuthoredCourse = authoredCourse,
                assignees = assignees,
                publishedCourseId = completedEntry.key,
                version = latestCourseAssignment.version,
                courseAssignments = completedEntry.value
            )

            completedTeamCourses.add(teamCourse)
        }

        return completedTeamCourses
    }

    /**
     * @param items the fetched items from the current page of either initial or fetchMore method.
     *
     * @return true if we have to refetch new page, false if the current page has any completed value.
     */
    internal fun shouldFetchMoreItems(items: List<TeamCourse>, paging: Paging?): Boolean {
        // fetch more items only if the current page has no completed items
        // and there is a next page to fetch.

        return items.isEmpty() && paging?.next != null
    }

}
