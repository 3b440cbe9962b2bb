package com.soldaren.blelib.listener

fun interface BleConnectChangeCallback {
    /**
     * Called on the main thread with 1 (connected), 0 (disconnected) or 2 (timed out) and the
     * address handed to BleManager.connect.
     */
    fun onConnectChange(state: Int, addr: String)
}
