/*
 * An androidx Function that returns the networkState LiveData of a MyCoursesDataSource.
 * MyCoursesInitialLoadMap selects the same source's initialLoad instead.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.MyCoursesDataSource

class MyCoursesNetworkStateMap : Function<MyCoursesDataSource, LiveData<NetworkState>> {

    override fun apply(input: MyCoursesDataSource): LiveData<NetworkState> {
        return input.networkState
    }
}
