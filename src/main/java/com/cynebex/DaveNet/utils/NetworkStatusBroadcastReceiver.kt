/*
 * On each broadcast, asks ConnectivityManager for the active network and passes whether it is
 * connected to the optional onNetworkStatusChanged callback; with no callback set, the result is
 * dropped.
 */
package com.cynebex.DaveNet.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkStatusBroadcastReceiver : BroadcastReceiver() {
    var onNetworkStatusChanged: ((isAvailable: Boolean) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // With no active network, the status is reported as false.
        val isConnected = networkInfo != null && networkInfo.isConnected

        onNetworkStatusChanged?.invoke(isConnected)
    }
}
