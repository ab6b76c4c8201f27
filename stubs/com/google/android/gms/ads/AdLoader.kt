/*
 * Stand-in for the loading part of Google Mobile Ads. There is no ad server here: a request
 * fills when the device reports a connected network and fails with ERROR_CODE_NETWORK_ERROR
 * otherwise, as the real SDK does offline. Results arrive later on the main thread.
 */
package com.google.android.gms.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

internal object AdLoader {
    const val ERROR_CODE_NETWORK_ERROR = 2

    @Suppress("DEPRECATION")
    fun load(context: Context, loaded: () -> Unit, failed: (Int) -> Unit) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo?.isConnected == true
        Handler(Looper.getMainLooper()).post { if (online) loaded() else failed(ERROR_CODE_NETWORK_ERROR) }
    }
}
