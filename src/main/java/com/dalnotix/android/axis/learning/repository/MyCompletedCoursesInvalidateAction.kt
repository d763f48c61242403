/*
 * A no-argument action that invalidates the data source the factory currently holds in
 * myCompletedCoursesLiveDataSource, and does nothing when that value is null.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSourceFactory

class MyCompletedCoursesInvalidateAction(private val sourceFactory: MyCompletedCoursesDataSourceFactory) : () -> Unit {

    override fun invoke() {
        sourceFactory.myCompletedCoursesLiveDataSource.value?.invalidate()
    }
}
