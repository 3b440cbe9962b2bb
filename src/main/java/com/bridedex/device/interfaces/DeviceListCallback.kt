/*
 * Receives an updated device list, which may be null.
 */
package com.bridedex.device.interfaces

import com.bridedex.core.entity.TSDevice

interface DeviceListCallback {

    fun onDeviceList(deviceArrayList: List<TSDevice>?)

}
