package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSource

/**
 * Return the data empty state from the active team courses data source.
 */
class ActiveTeamCoursesEmptyFunction : Function<ActiveTeamCoursesDataSource, LiveData<Boolean>> {
    /**
     * Selects the source's empty flag. The function keeps no state of its own.
     */
    override fun apply(t: ActiveTeamCoursesDataSource): LiveData<Boolean> = t.isEmpty
}
