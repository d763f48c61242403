/*
 * Invalidates the data source the factory currently holds, and does nothing while that LiveData
 * has no value.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSourceFactory

class ActiveTeamCoursesInvalidate(private var sourceFactory: ActiveTeamCoursesDataSourceFactory) :
    () -> Unit {

    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.invalidate()
    }
}
