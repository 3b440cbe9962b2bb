/*
 * Supplies the concrete ITSmartAppWifi type, overriding init with a Context and release.
 */
package com.bridedex.passage.wifi.impl

import android.content.Context
import com.bridedex.passage.wifi.ITSmartAppWifi

class BrideDexAppWifi : ITSmartAppWifi {
    override fun init(context: Context) {
    }

    override fun release() {
    }
}
