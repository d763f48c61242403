/*
 * Builds paging data sources of active team courses for one teamId and publishes each new source
 * through LiveData. The paging library calls create for each new generation, and observers of
 * teamCoursesLiveDataSource receive the latest instance.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.api.v1.ApiClient
import com.dalnotix.android.axis.learning.ui.TeamCourse
import java.util.concurrent.Executor

class ActiveTeamCoursesDataSourceFactory(
        private val apiService: ApiClient,
        private val retryExecutor: Executor,
        private val teamId: String?
) : DataSource.Factory<String, TeamCourse>() {
    val teamCoursesLiveDataSource = MutableLiveData<ActiveTeamCoursesDataSource> ()

    override fun create(): DataSource<String, TeamCourse> {
        val dataSource = ActiveTeamCoursesDataSource(
                apiService = apiService,
                retryExecutor = retryExecutor,
                teamId = teamId
        )
        // postValue works from any thread, because create may run off the main thread. Observers
        // get the new source later, on the main thread.
        teamCoursesLiveDataSource.postValue(dataSource)
        return dataSource
    }
}
