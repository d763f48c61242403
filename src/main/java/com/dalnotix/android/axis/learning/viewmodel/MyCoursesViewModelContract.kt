/*
 * Declares the LiveData a my-courses screen observes. Active courses are split into paged
 * unstarted and plain-list in-progress, and completed courses into paged older and plain-list
 * latest. It also exposes a remaining active count and a filter state the view can write.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.api.CourseAssignment

interface MyCoursesViewModelContract {
    val unstartedActiveCourses: LiveData<PagedList<CourseAssignment>>
    val inProgressActiveCourses: LiveData<List<CourseAssignment>>
    val olderCompletedCourses: LiveData<PagedList<CourseAssignment>>
    val latestCompletedCourses: LiveData<List<CourseAssignment>>
    val remainingActiveCourseCount: LiveData<Int>
    val coursesFilterState: MutableLiveData<MyCoursesFilterState>
}
