package com.selsalix.motionvibe.utils

import android.content.Context

/**
 * Asks the platform's connectivity service whether a network is connected.
 */
class ConnectivityManager {
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // With no active network the value is null, which counts as unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
