/*
 * Contract for completing a course with sign-off parameters and observing that request's network
 * state.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.SignoffParams

interface CourseSignOffViewModelContract {
    fun completeCourse(signOffParameters: SignoffParams)
    fun getCourseCompletionState() : LiveData<NetworkState>
}
