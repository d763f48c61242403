/*
 * Declares what a course-step view model must expose. Its methods start work on completing a step,
 * reading SCORM progress, or registering for a SCORM course. Each operation reports its progress
 * through a NetworkState LiveData, and its result arrives through a matching data LiveData.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormContentStatus
import com.dalnotix.api.ScormCourseLaunchLink

import java.util.HashMap

interface StepViewModelContract {
    val stepCompletionState: LiveData<NetworkState>

    val scormProgressState: LiveData<NetworkState>

    val scormRegistrationState: LiveData<NetworkState>

    val courseAssignment: LiveData<CourseAssignment>

    val scormCourseLaunchLink: LiveData<ScormCourseLaunchLink>

    /**
     * Progress of this call is reported through stepCompletionState.
     */
    fun completeStep(
        assignedCourseId: String,
        assignedCourseStepId: String,
        trainerInitials: HashMap<String, String>,
    )

    fun getScormProgress(
        userId: String,
        courseStepId: String,
        rusticiCourseId: String,
    )

    /**
     * Progress is reported through scormRegistrationState, and the outcome through
     * scormRegistrationCompletion.
     */
    fun registerToScormCourse(registrationInfo: RegistrationInfo)

    val scormRegistrationCompletion: LiveData<ScormContentStatus>
}
