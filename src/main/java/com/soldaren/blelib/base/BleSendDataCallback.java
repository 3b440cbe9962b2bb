/*
 * Listener handed the BleData of a send through onBleSendData.
 */
package com.soldaren.blelib.base;

public interface BleSendDataCallback {
    void onBleSendData(BleData bleData);
}
