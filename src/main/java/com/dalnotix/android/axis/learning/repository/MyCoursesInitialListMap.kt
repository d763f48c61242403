package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dalnotix.android.axis.learning.MyCoursesDataSource

/**
 * Maps a courses data source to its initial paged list. The cast narrows the element type of the
 * LiveData.
 */
class MyCoursesInitialListMap : Function<MyCoursesDataSource, LiveData<PagedList<CourseData>>> {

    override fun apply(input: MyCoursesDataSource): LiveData<PagedList<CourseData>> {
        return input.getInitialList() as LiveData<PagedList<CourseData>>
    }
}
