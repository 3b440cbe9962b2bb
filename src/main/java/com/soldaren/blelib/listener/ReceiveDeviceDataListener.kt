/*
 * Callback through which a received BlePackage is handed to whoever implements it.
 */
package com.soldaren.blelib.listener

import com.soldaren.blelib.BlePackage

interface ReceiveDeviceDataListener {
    fun onDataReceive(dataArray: BlePackage)
}
