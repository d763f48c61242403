/*
 * Publishes the device's connection state as a LiveData<Boolean>. It listens only while it has
 * active observers. On activation it posts the current state once, then registers a network
 * callback that posts true or false as networks come and go. It unregisters that callback when it
 * goes inactive.
 */
package com.dalnotix.android.axis

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

class ConnectionStateMonitor(val context: Context): LiveData<Boolean>() {

    /**
     * Resolved once, from the context given to the constructor.
     */
    private var connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var networkCallback: NetworkCallback = NetworkCallback(this)

    /**
     * The current state is posted before the callback is registered, so a new observer gets a
     * value even if no network event follows.
     */
    override fun onActive() {

        super.onActive()
        updateConnection()

        // From Android N onward the system default network is tracked. Older versions instead
        // match any network that has internet capability over cellular or Wi-Fi.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        }

    }

    override fun onInactive() {

        super.onInactive()
        // Must pair with each registration in onActive. Otherwise the callback keeps posting while
        // no one observes.
        connectivityManager.unregisterNetworkCallback(networkCallback)

    }

    /**
     * postValue is used because the result may be delivered off the main thread; a null
     * activeNetworkInfo counts as offline.
     */
    private fun updateConnection() {

        val networkInfo = connectivityManager.activeNetworkInfo
        postValue(networkInfo != null && networkInfo.isConnected)

    }

    /**
     * Network callbacks run on a system thread, which is why postValue is used here rather than
     * setValue.
     */
    class NetworkCallback(val liveData: ConnectionStateMonitor): ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            liveData.postValue(true)
        }

        override fun onLost(network: Network) {
            liveData.postValue(false)
        }

    }

}
