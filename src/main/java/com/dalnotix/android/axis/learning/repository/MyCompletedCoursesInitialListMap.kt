package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSource

/**
 * Maps a completed-courses data source to its initial paged list. The cast narrows the element
 * type of the returned LiveData.
 */
class MyCompletedCoursesInitialListMap : Function<MyCompletedCoursesDataSource, LiveData<PagedList<CompletedCourseData>>> {

    override fun apply(input: MyCompletedCoursesDataSource): LiveData<PagedList<CompletedCourseData>> {
        return input.getInitialList() as LiveData<PagedList<CompletedCourseData>>
    }
}
