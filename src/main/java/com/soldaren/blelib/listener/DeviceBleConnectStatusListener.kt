/*
 * Callback receiving an integer connection state together with the address string it applies to.
 */
package com.soldaren.blelib.listener

interface DeviceBleConnectStatusListener {
    fun onStatusChange(state: Int,addr:String)
}
