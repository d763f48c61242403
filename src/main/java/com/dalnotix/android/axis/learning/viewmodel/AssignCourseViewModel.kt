package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.library.util.OnceValue
import app.library.util.ResultCallback
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.CourseSearchState
import com.dalnotix.android.axis.learning.CreateAssignCourseDataSource
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.repository.Resource
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.axis.CreateCourseAssignmentParams
import com.dalnotix.s9object.User

class AssignCourseViewModel(private val repository: LearningRepository) : ViewModel() {
    val teamsFlag: LiveData<Resource<TeamsFeatureStatus>> = repository.checkTeamsFeatureStatus()
    /**
     * Set only by createCourseAssignment. Reading it before an assign call throws, and each assign
     * call replaces it, so observe it after assigning.
     */
    lateinit var assignCourseNetworkState: MutableLiveData<NetworkState>

    // store list of course that are not yet selected by user
    var unselectedCoursesList: List<PublishedCourse> = emptyList()

    // list of all course
    var allCoursesList: List<PublishedCourse> = emptyList()

    /**
     * Starts as Empty so the first observer gets a state before any filter text arrives.
     */
    private val _handleSearchEvent: MutableLiveData<OnceValue<CourseSearchState>> =
        MutableLiveData(OnceValue(CourseSearchState.Empty()))
    val handleSearchEvent: LiveData<OnceValue<CourseSearchState>> = _handleSearchEvent


    private val _publishedCoursesNetworkState = MutableLiveData<NetworkState>()
    val publishedCoursesNetworkState = _publishedCoursesNetworkState

    private val _publishedCourses = MutableLiveData<List<PublishedCourse>>()
    val publishedCourses = _publishedCourses

    private val _internetConnection: MutableLiveData<Boolean> = MutableLiveData(true)
    val internetConnection = _internetConnection

    lateinit var assignmentCall: CreateAssignCourseDataSource

    private fun createCourseAssignment(createCourseAssignmentList: List<CreateCourseAssignmentParams>) {
        assignmentCall = repository.createAssignedCourseCall(createCourseAssignmentList)
        assignCourseNetworkState = assignmentCall.networkState
    }

    /**
     * take courseList <PublishedCourse>
     * and assigneesList <User>
     * course assignmentCall with - each user of assignment list will be assigned with all course.
     * The ids of supervisorsList are passed along with each assignment.
     */
    fun assignCoursesTeamsOff(
        courseList: Array<PublishedCourse>,
        assigneesList: Array<User>,
        supervisorsList: Array<User>
    ) {
        // Builds one entry per assignee and course pair. For example, 3 assignees and 2 courses
        // give 6 entries, each with the same supervisor id list. If either array is empty, an
        // empty list is still passed on.
        val createCourseAssignmentList: MutableList<CreateCourseAssignmentParams> =
            ArrayList()
        // Ids may be null because userId is nullable here.
        val selectedSupervisorsIdsList: MutableList<String> = ArrayList()
        if (supervisorsList.isNotEmpty()) {
            for (selectedSupervisor in supervisorsList) {
                selectedSupervisorsIdsList.add(selectedSupervisor.userId)
            }
        }

        for (user in assigneesList) {
            for (oneCourse in courseList) {
                createCourseAssignmentList.add(
                    CreateCourseAssignmentParams(
                        oneCourse.publishedCourseId,
                        user.userId,
                        selectedSupervisorsIdsList
                    )
                )
            }
        }
        createCourseAssignment(createCourseAssignmentList)
    }

    /**
     * course assignmentCall with - each user of assignment list will be assigned with all course.
     * courseList is the course list whose course assign to users.
     * assigneesList is the selected assignee list.
     */
    fun assignCoursesTeamsOn(
        courseList: Array<PublishedCourse>, assigneesList: Array<TeamMember>
    ) {

        // Same assignee by course product as the teams-off variant, but no supervisor ids are
        // sent.
        val createCourseAssignmentList: MutableList<CreateCourseAssignmentParams> =
            ArrayList()

        for (member in assigneesList) {
            for (oneCourse in courseList) {
                createCourseAssignmentList.add(
                    CreateCourseAssignmentParams(
                        oneCourse.publishedCourseId, member.userId
                    )
                )
            }
        }

        createCourseAssignment(createCourseAssignmentList)
    }

    /**
     * Publishes the courses before LOADED, so observers of the state see the list already set. An
     * error keeps the last course list.
     */
    fun getCoursesList() {
        repository.fetchPublishedCourses(null, callback = object : ResultCallback<List<PublishedCourse>> {
            override fun onSuccess(obj: List<PublishedCourse>) {
                _publishedCourses.value = obj
                _publishedCoursesNetworkState.value = NetworkState.LOADED
            }

            override fun onError(obj: String) {
                _publishedCoursesNetworkState.value = NetworkState.error(obj)
            }

        })
    }

    /**
     * Only an exact empty string shows all courses; whitespace-only text is searched like any
     * other. Title matching ignores case.
     */
    fun handleFilterText(filterText: String) {

        // if filter text is blank show all courses.
        if (filterText == "") {
            _handleSearchEvent.value = OnceValue(CourseSearchState.AllCourses(unselectedCoursesList))

        } else {
            val listOfCoursesThatMatchesSearch = mutableListOf<PublishedCourse>()

            // search in all unselected course which matches search string.
            listOfCoursesThatMatchesSearch.addAll(
                unselectedCoursesList.filter { foundCourse ->
                    foundCourse.title.contains(filterText, true)
                }
            )

            // if the list is empty even after search in all unselected list then search for search string in all course list.
            if (listOfCoursesThatMatchesSearch.isEmpty() && unselectedCoursesList != allCoursesList) {

                listOfCoursesThatMatchesSearch.addAll(
                    allCoursesList.filter { foundCourse ->
                        foundCourse.title.contains(filterText, true)
                    }
                )
            }

            // if search did not match anywhere then post the without-results state
            if (listOfCoursesThatMatchesSearch.isEmpty()) {
                _handleSearchEvent.value = OnceValue(CourseSearchState.WithoutResults(filterText))
            }
            // show the search results
            else {
                _handleSearchEvent.value =
                    OnceValue(CourseSearchState.FilteredCourses(listOfCoursesThatMatchesSearch))
            }
        }
    }

    /**
     * Must run before handleFilterText. Until then both lists are empty, and every non-empty
     * search gives WithoutResults.
     */
    fun setCourseFilterData(selectedCourseList: List<PublishedCourse>, allCoursesList: List<PublishedCourse>) {
        // if user has not selected any course yet
        if (selectedCourseList.isEmpty()) {
            unselectedCoursesList = allCoursesList
        } else {
            // List subtraction drops every course equal to a selected one, including duplicates.
            unselectedCoursesList = allCoursesList - selectedCourseList
        }

        this.allCoursesList = allCoursesList
    }

    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }
}
