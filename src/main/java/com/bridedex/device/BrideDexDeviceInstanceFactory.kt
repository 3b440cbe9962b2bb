package com.bridedex.device

/**
 * Each invoke builds a new BrideDexDevice; nothing is cached.
 */
private object BrideDexDeviceInstanceFactory: () -> BrideDexDevice {
    override fun invoke(): BrideDexDevice {
        return BrideDexDevice()
    }
}
