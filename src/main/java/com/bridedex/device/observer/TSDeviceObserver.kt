/*
 * Single-method callback interface through which a TSDevice object is delivered.
 */
package com.bridedex.device.observer

import com.bridedex.core.entity.TSDevice

/**
 * @Description 设备观察者
 */
interface TSDeviceObserver {
    fun responseDevice(device: TSDevice)
}
