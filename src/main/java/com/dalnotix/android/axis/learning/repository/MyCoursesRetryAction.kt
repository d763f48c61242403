/*
 * A no-argument action that calls retryAllFailed on the factory's current myCoursesLiveDataSource
 * value, and skips the call when that value is null.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.MyCoursesDataSourceFactory

class MyCoursesRetryAction(private val sourceFactory: MyCoursesDataSourceFactory) : () -> Unit {

    override fun invoke() {
        sourceFactory.myCoursesLiveDataSource.value?.retryAllFailed()
    }
}
