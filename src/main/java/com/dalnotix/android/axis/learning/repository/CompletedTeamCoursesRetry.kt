/*
 * Asks the factory's current data source to retry all failed loads, and does nothing while none is
 * held.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSourceFactory

class CompletedTeamCoursesRetry(private var sourceFactory: CompletedTeamCoursesDataSourceFactory) :
    () -> Unit {

    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.retryAllFailed()
    }
}
