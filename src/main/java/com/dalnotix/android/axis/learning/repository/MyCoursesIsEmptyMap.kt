/*
 * An androidx Function that returns the isEmpty Boolean LiveData of a MyCoursesDataSource, for
 * callers that work through the Function interface.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.MyCoursesDataSource

class MyCoursesIsEmptyMap : Function<MyCoursesDataSource, LiveData<Boolean>> {

    override fun apply(input: MyCoursesDataSource): LiveData<Boolean> {
        return input.isEmpty
    }
}
