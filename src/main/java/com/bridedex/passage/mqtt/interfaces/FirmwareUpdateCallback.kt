/*
 * Declares the callback that receives firmware update check results as lists.
 */
package com.bridedex.passage.mqtt.interfaces

import com.bridedex.passage.mqtt.entity.FirmwareUpdateResult

/**
 * 固件升级检测回调
 *
 */
interface FirmwareUpdateCallback {
    fun onFirmwareUpdate(list: List<FirmwareUpdateResult>)
}
