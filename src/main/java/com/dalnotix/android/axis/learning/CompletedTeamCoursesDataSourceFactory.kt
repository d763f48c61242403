/*
 * Builds paging data sources of completed team courses for one teamId and publishes each one
 * through LiveData. The paging library calls create for every new generation, so observers of
 * teamCoursesLiveDataSource always see the newest instance.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.api.v1.ApiClient
import com.dalnotix.android.axis.learning.ui.TeamCourse
import java.util.concurrent.Executor

class CompletedTeamCoursesDataSourceFactory(
        private val apiService: ApiClient,
        private val retryExecutor: Executor,
        private val teamId: String?
) : DataSource.Factory<String, TeamCourse>() {
    val teamCoursesLiveDataSource = MutableLiveData<CompletedTeamCoursesDataSource> ()

    override fun create(): DataSource<String, TeamCourse> {
        val dataSource = CompletedTeamCoursesDataSource(
                apiService = apiService,
                retryExecutor = retryExecutor,
                teamId = teamId
        )
        // postValue can run from a background thread and delivers the source on the main thread,
        // possibly after create has returned.
        teamCoursesLiveDataSource.postValue(dataSource)
        return dataSource
    }
}
