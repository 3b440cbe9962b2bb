package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement a scan kept: the advertiser's address and its raw scan record.
 */
public class BleDevice {
    private final String mac;
    private final byte[] scanRecord;

    /**
     * The signal strength is not kept: nothing reads it.
     */
    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.mac = device.getAddress();
        this.scanRecord = scanRecord;
    }

    /**
     * The Bluetooth address, "AA:BB:CC:DD:EE:FF", that BleManager.connect takes.
     */
    public String getMac() {
        return mac;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
