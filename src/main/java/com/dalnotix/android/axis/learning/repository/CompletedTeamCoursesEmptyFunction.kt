package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSource

/**
 * Return the data empty state from the completed team courses data source.
 */
class CompletedTeamCoursesEmptyFunction : Function<CompletedTeamCoursesDataSource, LiveData<Boolean>> {
    /**
     * Selects the source's empty flag. The function keeps no state of its own.
     */
    override fun apply(t: CompletedTeamCoursesDataSource): LiveData<Boolean>  = t.isEmpty
}
