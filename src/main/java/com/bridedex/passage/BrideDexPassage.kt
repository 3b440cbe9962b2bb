/*
 * Holds one lazily created MQTT and one Wi-Fi implementation and forwards init and release to
 * both, MQTT first.
 */
package com.bridedex.passage

import android.content.Context
import com.bridedex.passage.mqtt.ITSmartAppMqtt
import com.bridedex.passage.wifi.ITSmartAppWifi
import com.bridedex.passage.mqtt.impl.BrideDexAppMqtt
import com.bridedex.passage.wifi.impl.BrideDexAppWifi

object BrideDexPassage {

    /**
     * The lazy delegate creates the instance on first access and is thread-safe by default, so
     * init and the getters share the same object.
     */
    private val mqtt: ITSmartAppMqtt by lazy { BrideDexAppMqtt() }

    private val wifi: ITSmartAppWifi by lazy { BrideDexAppWifi() }

    fun init(context: Context) {
        mqtt.init(context)

        wifi.init(context)
    }

    fun release() {
        mqtt.release()

        wifi.release()
    }

    /**
     * Calling this before init() creates the instance without initialising it.
     */
    fun getBrideDexAppMqtt(): ITSmartAppMqtt = mqtt

    val brideDexAppWifi: ITSmartAppWifi
        get() = wifi
}
