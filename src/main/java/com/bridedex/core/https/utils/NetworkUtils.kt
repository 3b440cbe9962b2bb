/*
 * Reports whether the device has a usable network, and returns false when the context, the
 * connectivity service or the active network is missing.
 */
package com.bridedex.core.https.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * 网络工具类
 */
object NetworkUtils {
    /**
     * 网络是否已连接
     * @param context Context?
     * @return Boolean
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivity = if (connectivityManager is ConnectivityManager) {
            connectivityManager
        } else {
            null
        }
        return connectivity?.run {
            // From API 23 the active network must carry the validated capability; older releases
            // only check that the active network info is connected.
            if (Build.VERSION.SDK_INT >= 23) {
                getNetworkCapabilities(activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } else {
                activeNetworkInfo?.isConnected
            }
        } ?: false
    }
}
