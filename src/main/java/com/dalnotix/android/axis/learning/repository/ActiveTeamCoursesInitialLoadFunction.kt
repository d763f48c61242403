package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSource

/**
 * Return the initial load network state from the active team courses data source.
 */
class ActiveTeamCoursesInitialLoadFunction :
    Function<ActiveTeamCoursesDataSource, LiveData<NetworkState>> {
    /**
     * Selects the initial-load state of the given source. The function keeps no state, so one
     * instance serves any source.
     */
    override fun apply(t: ActiveTeamCoursesDataSource): LiveData<NetworkState> = t.initialLoad
}
