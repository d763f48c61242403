package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSource

/**
 * Return the data empty state from the completed courses data source.
 */
class MyCompletedCoursesEmptyFunction : Function<MyCompletedCoursesDataSource, LiveData<Boolean>> {
    /**
     * Selects the source's empty flag. The function keeps no state of its own.
     */
    override fun apply(t: MyCompletedCoursesDataSource): LiveData<Boolean> = t.isEmpty
}
