/*
 * Callback interface that receives a device id with a string-keyed map of TSAttribute values.
 */
package com.bridedex.device.observer

import com.bridedex.core.entity.TSAttribute

/**
 * @Description 设备上报数据观察者
 */
interface TSPointDataObserver {
    fun responsePointData(deviceId: String, map: Map<String, TSAttribute>)
}
