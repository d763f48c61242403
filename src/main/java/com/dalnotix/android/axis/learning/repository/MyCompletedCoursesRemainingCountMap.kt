/*
 * An androidx Function that returns the remainingCount LiveData of a MyCompletedCoursesDataSource,
 * so the source's Int count can be observed through the Function interface.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSource

class MyCompletedCoursesRemainingCountMap : Function<MyCompletedCoursesDataSource, LiveData<Int>> {

    override fun apply(input: MyCompletedCoursesDataSource): LiveData<Int> {
        return input.remainingCount
    }
}
