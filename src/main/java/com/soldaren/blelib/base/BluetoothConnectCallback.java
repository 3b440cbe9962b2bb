/*
 * Turns GATT events into calls on BleManager. A new connection first requests the MTU. The MTU
 * callback then starts service discovery, and only a successful discovery reports the link as
 * connected. A disconnect closes the manager and reports the link as down. Reads and notifications
 * with a non-empty value are wrapped in BleData and forwarded, and each write completion posts
 * message 7 to the manager's handler.
 */
package com.soldaren.blelib.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class BluetoothConnectCallback extends BluetoothGattCallback {
    private BleManager mBleManager;
    private final String LOG = "BLE";

    public BluetoothConnectCallback(BleManager mBleManager) {
        this.mBleManager = mBleManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Stored on every state change, before the branches, so the manager holds the current
        // handle for close and later writes.
        mBleManager.setGatt(gatt);
        Log.i("BLELog", "BLE onConnectionStateChange " + status + " " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
            //先设置MTU，服务发现在onMtuChanged中进行
            gatt.requestMtu(BleManager.mtu);
            Log.i("BLELog", "BLE onConnectionStateChange STATE_CONNECTED");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//已断开
            Log.i("BLELog", "BLE onConnectionStateChange STATE_DISCONNECTED");
            // Closed before listeners hear of the disconnect.
            mBleManager.close();
            mBleManager.connectStatusChange(false);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("BLELog", "BLE onServicesDiscovered GATT_SUCCESS");
            mBleManager.setGatt(gatt);
            mBleManager.connectStatusChange(true);
        } else {
            Log.i("BLELog", "BLE onServicesDiscovered GATT_Fail：" + status);
            mBleManager.connectStatusChange(false);
            // Any failure code forces a disconnect, so the link does not stay up once reported
            // as disconnected.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mBleManager.disconnect();
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i("BLELog", "onCharacteristicRead");
        if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue().length > 0) {
            BleData bleData = new BleData();
            bleData.setUuidCharacteristic(characteristic.getUuid());
            bleData.setUuidServices(characteristic.getService().getUuid());
            bleData.setData(characteristic.getValue());
            // The read flag separates a reply to readCharacteristic from a notification, which
            // onCharacteristicChanged forwards through the same method with the flag false.
            bleData.setRead(true);
            mBleManager.onCharacteristicRead(bleData);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i("BLESendLog", "onCharacteristicWrite== " + status);
        // Posted whatever the status, so the handler learns of every completion, failed or not.
        BleManager.instance().getHandler().sendEmptyMessage(7);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        if (characteristic.getValue().length > 0) {
            BleData bleData = new BleData();
            bleData.setRead(false);
            bleData.setUuidCharacteristic(characteristic.getUuid());
            bleData.setUuidServices(characteristic.getService().getUuid());
            bleData.setData(characteristic.getValue());
            mBleManager.onCharacteristicRead(bleData);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.i("BLELog", "onMtuChanged");
        // Discovery runs whatever the MTU status, so a failed MTU request does not stall the
        // connection.
        gatt.discoverServices();
    }
}
