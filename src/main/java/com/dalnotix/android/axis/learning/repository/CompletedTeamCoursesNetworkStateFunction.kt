package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSource

/**
 * Return the data network state from the completed team courses data source.
 */
class CompletedTeamCoursesNetworkStateFunction : Function<CompletedTeamCoursesDataSource, LiveData<NetworkState>> {
    /**
     * Selects the ongoing network state of the given source, not its initial-load state.
     */
    override fun apply(t: CompletedTeamCoursesDataSource): LiveData<NetworkState> = t.networkState
}
