/*
 * Writes one BleData to its GATT characteristic on whatever thread runs it. It looks up the
 * characteristic through the BleManager singleton and rejects empty data or a lost connection. It
 * then writes and sleeps for the manager's send delay. Failures are posted to the manager's
 * handler as MSG_SEND with the BleData attached, and a successful write can be followed by a read
 * of the same characteristic.
 */
package com.soldaren.blelib.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.ble.util.BleBaseUtil;

public class SendRunnable implements Runnable {
    private BleData order;
    private BleManager mService;
    private final String LOG = "BLE";

    SendRunnable(BleData order, final BleManager mService) {
        this.order = order;
        this.mService = mService;
    }

    @Override
    public void run() {
        Log.i("BLESendLog", "发送 " + BleBaseUtil.bytes2HexString(order.getData()));
        BluetoothGattCharacteristic characteristic = BleManager.instance().
                getGattCharacteristic(order.getUuidServices(), order.getUuidCharacteristic());
        // An unknown service or characteristic ends the run without posting any result.
        if (characteristic == null)
            return;
        Log.i("BLEData", BleBaseUtil.bytes2HexString(order.getData()) + " --->");
        characteristic.setValue(order.getData());
        if (order.isEmpty()) {
            Log.i("BLESendLog", "Fail data null");
            order.setSendResult(false);
            order.setErrorDes("data null");
            sendResult();
            Log.i(LOG, "write Characteristic error: data null");
        } else if (!mService.isConnected()) {
            Log.i("BLESendLog", "write failure disconnected");
            order.setSendResult(false);
            order.setErrorDes("write failure disconnected");
            sendResult();
            Log.i(LOG, "write Characteristic error:disconnected");
        } else {
            boolean orderResult = mService.getGatt().writeCharacteristic(characteristic);
            if (!orderResult) {
                Log.i("BLESendLog", "write Characteristic error");
                order.setErrorDes("write Characteristic error");
                order.setSendResult(false);
                Log.i(LOG, "write Characteristic error:writeCharacteristic return false");
            } else {
                order.setSendResult(true);
                Log.i(LOG, "write Characteristic success");
            }
            try {
                // Blocks this thread for the send delay after each write, spacing consecutive
                // writes.
                Thread.sleep(mService.getSendDelay());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only failures are posted from this point.
            if (!order.getSendResult()) {
                sendResult();
            }
            Log.i("BLESendLog", "SendResult == " + order.getSendResult());
            boolean needReadCharacteristic = order.getSendResult() && order.isNeedReadCharacteristic();
            Log.i(LOG, "write Characteristic needReadCharacteristic:" + needReadCharacteristic);
            if (needReadCharacteristic) {
                // The read's value comes back through the GATT callback's onCharacteristicRead.
                BleManager.instance().readCharacteristic(characteristic);
            }
        }
    }

    private void sendResult() {
        // The message carries the BleData itself, so the handler sees the result flag and error
        // text set above.
        Message message = mService.getHandler().obtainMessage(BleManager.MSG_SEND);
        message.obj = order;
        mService.getHandler().sendMessage(message);
    }
}
