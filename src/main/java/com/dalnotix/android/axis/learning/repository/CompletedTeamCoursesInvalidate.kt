/*
 * Invalidates the data source the factory currently holds, and does nothing while that LiveData
 * has no value.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSourceFactory

class CompletedTeamCoursesInvalidate(private var sourceFactory: CompletedTeamCoursesDataSourceFactory) :
    () -> Unit {

    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.invalidate()
    }
}
