/*
 * An androidx Function that returns the remainingCount LiveData of a MyCoursesDataSource, so a
 * caller can observe that source's Int count through the Function interface.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.MyCoursesDataSource

class MyCoursesRemainingCountMap : Function<MyCoursesDataSource, LiveData<Int>> {

    override fun apply(input: MyCoursesDataSource): LiveData<Int> {
        return input.remainingCount
    }
}
