package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSource

/**
 * Return the data network state from the active team courses data source.
 */
class ActiveTeamCoursesNetworkStateFunction :
    Function<ActiveTeamCoursesDataSource, LiveData<NetworkState>> {
    /**
     * Selects the source's ongoing network state, not the initial-load state.
     */
    override fun apply(t: ActiveTeamCoursesDataSource): LiveData<NetworkState> = t.networkState
}
