package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/**
 * Told on the main thread of each advertisement a scan keeps, of a scan that failed, and of the
 * end of a scan.
 */
public interface BleScanCallback {
    void onBleScan(BleDevice device);

    void onBleScanError(String error);

    void onBleScanFinish();
}
