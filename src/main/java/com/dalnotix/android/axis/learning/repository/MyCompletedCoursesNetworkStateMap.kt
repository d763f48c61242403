/*
 * An androidx Function that selects the networkState LiveData of a MyCompletedCoursesDataSource,
 * so a caller can observe that source's NetworkState through the Function interface.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.MyCompletedCoursesDataSource

class MyCompletedCoursesNetworkStateMap : Function<MyCompletedCoursesDataSource, LiveData<NetworkState>> {

    override fun apply(input: MyCompletedCoursesDataSource): LiveData<NetworkState> {
        return input.networkState
    }
}
