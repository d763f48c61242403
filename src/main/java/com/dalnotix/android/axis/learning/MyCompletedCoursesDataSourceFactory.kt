/*
 * Builds a new MyCompletedCoursesDataSource on every create call from the paging library and
 * publishes it, so observers can reach the current source's LiveData and retryAllFailed.
 */
package com.dalnotix.android.axis.learning

import app.api.v1.ApiClient
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.dalnotix.api.CourseAssignment
import java.util.concurrent.Executor

class MyCompletedCoursesDataSourceFactory(
        private val apiService: ApiClient,
    private val retryExecutor: Executor
)
    : DataSource.Factory<String, CourseAssignment>() {

    val myCompletedCoursesLiveDataSource = MutableLiveData<MyCompletedCoursesDataSource>()

    override fun create(): DataSource<String, CourseAssignment> {
        val dataSource = MyCompletedCoursesDataSource(apiService, retryExecutor)
        // postValue delivers later, so observers may see the new source only after create returns.
        myCompletedCoursesLiveDataSource.postValue(dataSource)
        return dataSource
    }
}
