/*
 * Receives incoming BleData, delivered on the main thread by the manager's Handler.
 */
package com.soldaren.blelib.base;

/**
 * 蓝牙数据接收回调
 */
public interface BleReceiveDataCallback {
    void onBleReceive(BleData data);
}
