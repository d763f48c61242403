/*
 * A no-argument action that invalidates the factory's current myCoursesLiveDataSource value, or
 * does nothing if that value is null.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.MyCoursesDataSourceFactory

class MyCoursesInvalidateAction(private val sourceFactory: MyCoursesDataSourceFactory) : () -> Unit {

    override fun invoke() {
        sourceFactory.myCoursesLiveDataSource.value?.invalidate()
    }
}
