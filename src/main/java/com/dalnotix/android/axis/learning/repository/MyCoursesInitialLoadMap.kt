/*
 * An androidx Function that returns the initialLoad LiveData of a MyCoursesDataSource, which is a
 * NetworkState stream separate from that source's networkState.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.MyCoursesDataSource

class MyCoursesInitialLoadMap : Function<MyCoursesDataSource, LiveData<NetworkState>> {

    override fun apply(input: MyCoursesDataSource): LiveData<NetworkState> {
        return input.initialLoad
    }
}
