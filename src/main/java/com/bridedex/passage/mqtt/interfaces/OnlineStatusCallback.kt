/*
 * Functional interface, so a lambda can receive device online status lists.
 */
package com.bridedex.passage.mqtt.interfaces

import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus

/**
 * 在线状态的回调监听
 *
 */
fun interface OnlineStatusCallback {
    fun onlineStatus(list: List<DeviceOnlineStatus>)
}
