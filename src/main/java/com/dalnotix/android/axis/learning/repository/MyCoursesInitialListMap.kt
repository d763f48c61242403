/*
 * An androidx Function that returns the initialList of a MyCoursesDataSource as LiveData of a
 * PagedList of CourseAssignment.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dalnotix.api.CourseAssignment
import com.dalnotix.android.axis.learning.MyCoursesDataSource

class MyCoursesInitialListMap : Function<MyCoursesDataSource, LiveData<PagedList<CourseAssignment>>> {

    override fun apply(input: MyCoursesDataSource): LiveData<PagedList<CourseAssignment>> {
        // Only the LiveData class is checked at runtime, because the type arguments are erased.
        return input.initialList as LiveData<PagedList<CourseAssignment>>
    }
}
