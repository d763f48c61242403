/*
 * A no-argument action that calls retryAllFailed on the factory's current
 * myCompletedCoursesLiveDataSource value, and skips the call when that value is null.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSourceFactory

class MyCompletedCoursesRetryAction(private val sourceFactory: MyCompletedCoursesDataSourceFactory) : () -> Unit {

    override fun invoke() {
        sourceFactory.myCompletedCoursesLiveDataSource.value?.retryAllFailed()
    }
}
