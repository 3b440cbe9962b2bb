/*
 * Contract for a Wi-Fi component that is initialized with Context and released.
 */
package com.bridedex.passage.wifi

import android.content.Context

/**
 * BrideDexAppWifi implements this.
 */
interface ITSmartAppWifi {
    fun init(context: Context)
    fun release()
}
