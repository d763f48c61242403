/*
 * Builds a new MyCoursesDataSource for the same client, executor and filter state each time the
 * paging library asks for one, and publishes it so observers can reach that source.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.api.v1.ApiClient
import com.dalnotix.api.CourseAssignment
import java.util.concurrent.Executor

class MyCoursesDataSourceFactory(
  private val apiService: ApiClient,
  private val retryExecutor: Executor,
  private val state: String
) : DataSource.Factory<String, CourseAssignment>() {

  val myCoursesLiveDataSource = MutableLiveData<MyCoursesDataSource>()

  override fun create(): DataSource<String, CourseAssignment> {
    val source = MyCoursesDataSource(apiService, retryExecutor, state)
    // postValue hands the source to observers on the main thread later, possibly after create has
    // returned.
    myCoursesLiveDataSource.postValue(source)
    return source
  }
}
