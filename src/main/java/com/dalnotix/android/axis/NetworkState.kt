package com.dalnotix.android.axis

/**
 * Its private constructor limits instances to the shared LOADED and LOADING values and to
 * error(...) results, which the fragment compares by value.
 */
data class NetworkState private constructor(val status: Status, val msg: String? = null) {

    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }

}
