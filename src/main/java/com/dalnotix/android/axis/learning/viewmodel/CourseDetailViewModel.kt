/*
 * Holds one course assignment in LiveData and derives display fields from its steps: completion
 * percentage, total duration, start and end dates, and the assigner's name. It also runs
 * repository calls to complete a step, complete the course, register for SCORM content and read
 * SCORM progress. Each call sets LOADING on its own NetworkState LiveData. The callback then sets
 * either an error state, or the result followed by LOADED. Step and course completion replace the
 * held course, but derived fields change only when setUpCourseAssignmentDetails runs again. Two
 * contract interfaces see the same state through read-only LiveData getters.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.library.util.OnceValue
import app.library.util.ResultCallback

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormContentStatus
import com.dalnotix.api.ScormCourseLaunchLink
import com.dalnotix.api.ScormProgress
import com.dalnotix.api.SignoffParams
import com.dalnotix.s9object.User

class CourseDetailViewModel(
    course: CourseAssignment,
    private val repository: LearningRepository
) : ViewModel(), StepViewModelContract, CourseSignOffViewModelContract {

    var userCompletedCourse:Boolean =false
    private val _selectedCourseAssignment: MutableLiveData<CourseAssignment> = MutableLiveData()
    val selectedCourseAssignment: MutableLiveData<CourseAssignment> = _selectedCourseAssignment

    /**
     * Holds the converted total of all step estimates; only setUpCourseAssignmentDetails sets it.
     */
    val duration: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    /**
     * Starts at 0, but init recomputes it at once from the constructor course.
     */
    val percentage: MutableLiveData<Int> = MutableLiveData(0)
    val startedAt: MutableLiveData<String?> = MutableLiveData(null)
    val endDate: MutableLiveData<String?> = MutableLiveData(null)
    val startDate: MutableLiveData<String?> = MutableLiveData(null)
    val assignedBy: MutableLiveData<String?> = MutableLiveData(null)

    private val _detailsNetworkState: MutableLiveData<NetworkState> = MutableLiveData()
    val detailsNetworkState: MutableLiveData<NetworkState> = _detailsNetworkState

    var naviagtingFromCourseDetailsToTrainerSignOff = false

    private val _handleReturnNavigationEvent: MutableLiveData<OnceValue<CourseAssignmentStep>> =
        MutableLiveData()
    val handleReturnNavigationEvent: LiveData<OnceValue<CourseAssignmentStep>> =
        _handleReturnNavigationEvent

    private val _courseCompletionState: MutableLiveData<NetworkState> = MutableLiveData()


    /**
     * Stays true until setInternetConnection reports otherwise.
     */
    private val _internetConnection: MutableLiveData<Boolean> = MutableLiveData(true)
    val internetConnection: MutableLiveData<Boolean> = _internetConnection

    private val _activityStepCompletionState: MutableLiveData<NetworkState> = MutableLiveData()

    private val _registrationCompletionState: MutableLiveData<NetworkState> = MutableLiveData()

    private val _scormLink: MutableLiveData<ScormCourseLaunchLink> = MutableLiveData()

    private val _scormRegistrationCompletion: MutableLiveData<ScormContentStatus> = MutableLiveData()

    private val _scormProgressState: MutableLiveData<NetworkState> = MutableLiveData()
    init {
        // The course must be stored before calculatePercentage, which reads it back with !!.
        _selectedCourseAssignment.value = course
        calculatePercentage()
    }

    private fun calculatePercentage() {
        // Counts steps that have a completion timestamp. For example, four steps with three
        // completed pass (3, 5) to getCompletedPercentage.
        val totalCompletedSteps = _selectedCourseAssignment.value!!.steps.fold(0) { acc, item ->
            acc + if (item.assigneeCompletionTimestamp != null) 1 else 0
        }
        // the total is the number of steps plus one

        percentage.value = CourseDetailsUtils().getCompletedPercentage(
            totalCompletedSteps, _selectedCourseAssignment.value!!.steps.size + 1
        )
    }

    private fun getAssignedByName() {
        // The lookup runs only while assignedBy is null, so later setUpCourseAssignmentDetails
        // calls do not fetch the name again once it is known. The !! throws if the course has no
        // assignedBy.
        if (assignedBy.value == null) {
            _detailsNetworkState.postValue(NetworkState.LOADING)
            repository.fetchUserWithUserIdCall(
                _selectedCourseAssignment.value?.assignedBy!!,
                "",
                object : ResultCallback<User> {
                    override fun onError(error: String) {
                        _detailsNetworkState.postValue(
                            NetworkState.error(
                                error
                            )
                        )
                    }

                    override fun onSuccess(value: User) {
                        _detailsNetworkState.postValue(NetworkState.LOADED)
                        // The displayed name is the first and last name joined by one space.
                        assignedBy.value = "${value.firstName} ${value.lastName}"
                    }
                })
        }
    }

    // Course Completion
    override fun completeCourse(signOffParameters: SignoffParams) {
        // This method and its callbacks use setValue, which LiveData accepts only on the main
        // thread.
        _courseCompletionState.value = NetworkState.LOADING
        repository.completeCourse(_selectedCourseAssignment.value!!.assignedCourseId,signOffParameters,object :ResultCallback<CourseAssignment>{
            override fun onError(error: String) {
                _courseCompletionState.value = NetworkState.error(error)
            }

            override fun onSuccess(value: CourseAssignment) {
                // The course is set, so it reaches observers before the LOADED state set on the
                // next line.
                _selectedCourseAssignment.value = value
                _courseCompletionState.value = NetworkState.LOADED
            }
        })
    }

    /**
     * Read-only view of the same LiveData that every completion call updates.
     */
    override val courseAssignment: LiveData<CourseAssignment> get() {
        return _selectedCourseAssignment
    }

    override fun getCourseCompletionState(): LiveData<NetworkState> {
        return _courseCompletionState
    }

    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    // Course Steps Details API

    fun updateBackNavigationState(step: CourseAssignmentStep) {
        // Each call wraps the step in a new OnceValue and replaces the previous event.
        _handleReturnNavigationEvent.value = OnceValue(step)
    }

    override fun completeStep(
        assignedCourseId: String,
        assignedCourseStepId: String,
        trainerInitials: HashMap<String, String>,
    ) {
        // Values are posted, so this may run off the main thread. The returned course replaces the
        // held one, but percentage and dates keep their old values until
        // setUpCourseAssignmentDetails runs.
        _activityStepCompletionState.postValue(NetworkState.LOADING)
        repository.completeCourseStep(
            assignedCourseId, assignedCourseStepId, trainerInitials,
            object : ResultCallback<NodeResponse<CourseAssignment>> {
                override fun onError(error: String) {
                    _activityStepCompletionState.postValue(NetworkState.error(error))
                }

                override fun onSuccess(value: NodeResponse<CourseAssignment>) {
                    // The new course is posted before LOADED, and posted values reach the main
                    // thread in that order.
                    _selectedCourseAssignment.postValue(value.result)
                    _activityStepCompletionState.postValue(NetworkState.LOADED)
                }
            })

    }

    /**
     * Recomputes every derived display field from the current course, which must be non-null.
     */
    fun setUpCourseAssignmentDetails() {
        // Sums each step's estimated minutes after toInt (for example, 30 and 45 give 75) and
        // stores the converted pair.
        duration.value = CourseDetailsUtils().convertMinutesToHours(
            _selectedCourseAssignment.value!!.steps.fold(
                initial = 0,
                operation = { acc, step -> acc + step.estimatedTimeInMinutes.toInt() })
        )
        calculatePercentage()

        // Only completed steps are kept, so the earliest completion timestamp is passed, or null
        // when no step is complete.
        startedAt.value = CourseDetailsUtils().convertToDate(
            _selectedCourseAssignment.value?.steps?.filter { step ->
                step.assigneeCompletionTimestamp != null
            }?.minOfOrNull { it.assigneeCompletionTimestamp ?: 0L })

        getAssignedByName()
        // endDate is set only when the course itself has a completion timestamp; otherwise it
        // keeps its previous value.
        _selectedCourseAssignment.value!!.assigneeCompletionTimestamp?.let {
            endDate.value = CourseDetailsUtils().getJustDate(it)
        }

        // Uses the same earliest step completion as startedAt, formatted with getJustDate instead
        // of convertToDate.
        startDate.value = CourseDetailsUtils().getJustDate(
            _selectedCourseAssignment.value?.steps?.filter { step ->
                step.assigneeCompletionTimestamp != null
            }?.minOfOrNull {
                it.assigneeCompletionTimestamp ?: 0L
            }
        )

    }

    //SCORM course Helper Methods*****************************************
    //Rustici scorm course helper
    // For rustici course- getScormCourseLaunchLink is used
    override val scormCourseLaunchLink: LiveData<ScormCourseLaunchLink> get() {
        return _scormLink
    }

    override fun getScormProgress(userId: String, courseStepId: String, rusticiCourseId: String) {
        // The loading state and the registration completion live in separate LiveData; on success,
        // LOADED is posted first and then the result's registrationCompletion.
        _scormProgressState.postValue(NetworkState.LOADING)
        repository.getScormProgress(userId, courseStepId, rusticiCourseId,
            object : ResultCallback<NodeResponse<ScormProgress>> {
                override fun onError(error: String) {
                    _scormProgressState.postValue(NetworkState.error(error))
                }

                override fun onSuccess(value: NodeResponse<ScormProgress>) {
                    _scormProgressState.postValue(NetworkState.LOADED)
                    _scormRegistrationCompletion.postValue(value.result.registrationCompletion)
                }
            })

    }

    override val scormProgressState: LiveData<NetworkState> get() {
        return _scormProgressState
    }

    override val scormRegistrationCompletion: LiveData<ScormContentStatus> get() {
        return _scormRegistrationCompletion
    }

    override val scormRegistrationState: LiveData<NetworkState> get() {
        return _registrationCompletionState
    }

    override val stepCompletionState: LiveData<NetworkState> get() {
        return _activityStepCompletionState
    }

    override fun registerToScormCourse(registrationInfo: RegistrationInfo) {
        // On success, the launch link from the response result is posted after LOADED; an error
        // leaves any earlier link in place.
        _registrationCompletionState.postValue(NetworkState.LOADING)
        repository.registerToScormCourse(registrationInfo,object :ResultCallback<NodeResponse<ScormCourseLaunchLink>>{
            override fun onError(error: String) {
                _registrationCompletionState.postValue(NetworkState.error(error))
            }

            override fun onSuccess(value: NodeResponse<ScormCourseLaunchLink>) {
                _registrationCompletionState.postValue(NetworkState.LOADED)
                _scormLink.postValue(value.result)
            }
        })

    }
}
