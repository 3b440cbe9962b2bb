/*
 * Runs a Bluetooth LE scan and collects the devices it sees, one entry per MAC address, for the
 * BleManager that owns it. The constructor picks a platform callback by SDK level. start launches
 * the scan on a worker thread and posts a timeout to the manager's handler, and stopScan, called
 * by that timeout or directly, ends it. Each advertisement passes through doFilter, and if the
 * optional BleFilter accepts it, setScanResult stores it and reports it to the manager. The
 * isScaning flag shared by start and stopScan keeps a second scan from starting while one runs.
 */
package com.soldaren.blelib.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.ble.util.BleBaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanner {
    /**
     * Keyed by MAC, so a repeat advertisement replaces the earlier entry with its newer RSSI and
     * scan record.
     */
    private Map<String, BleDevice> mDeviceMap = new HashMap<>(0);
    private List<BleDevice> mDeviceList = new ArrayList<>();
    private BluetoothAdapter bleAdapter;
    private Context context;
    private BleFilter mBleFilter;
    private BleManager mBleManager;
    /**
     * Holds a BluetoothAdapter.LeScanCallback below API 21 and a ScanCallback from 21 on; start
     * and stopScan cast it by the same SDK test, so the three places must stay in step.
     */
    private Object leScanCallback;
    private boolean isScaning;

    BleScanner(Context context, BleManager mBleManager) {
        this.context = context;
        this.mBleManager = mBleManager;
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter is not rejected here; start reports it as a scan error.
        bleAdapter = bluetoothManager.getAdapter();
        getScanCallback();
    }

    void setUuidFilter(BleFilter bleFilter) {
        this.mBleFilter = bleFilter;
    }

    private void getScanCallback() {
        //5.0之前
        if (Build.VERSION.SDK_INT < 21) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    doFilter(device, rssi, scanRecord);
                }
            };
        } else {
            leScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    Log.i("BleAddScanLog", "onScanResult ");
                    if (result.getScanRecord() == null) {
                        // A missing scan record becomes an empty array so doFilter always parses a
                        // non-null byte array.
                        doFilter(result.getDevice(), result.getRssi(), new byte[0]);
                    } else {
                        doFilter(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.i("BleAddScanLog", "onScanFailed " + errorCode);
                    mBleManager.onScanError("onScanFailed:" + errorCode);
                }
            };
        }
    }

    /**
     * With no filter every device is kept; with one, the name and advertised UUIDs must pass all
     * four checks. Any exception, from parsing or from a check, is printed and that advertisement
     * is dropped.
     */
    private void doFilter(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            ParsedUuid parsedUuid = BleBaseUtil.parseData(scanRecord);
            if (mBleFilter == null) {
                setScanResult(device, rssi, scanRecord);
            } else if (mBleFilter.isContainName(device.getName())
                    && mBleFilter.isContainUuid(parsedUuid.uuids)
                    && mBleFilter.startWith(device.getName())
                    && mBleFilter.endWith(device.getName())) {
                setScanResult(device, rssi, scanRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopScan() {
        Log.i("BLE", "stopScan");
        // Removing the timeout first means a manual stop leaves no pending callback that would cut
        // a later scan short.
        mBleManager.getHandler().removeCallbacks(timeoutRunnable);
        if (isScaning) {
            if (bleAdapter != null && leScanCallback != null) {
                if (Build.VERSION.SDK_INT < 21) {
                    bleAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                } else {
                    BluetoothLeScanner mBluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
                    if (mBluetoothLeScanner != null) {
                        Log.i("BleAddScanLog", "mBluetoothLeScanner.stopScan");
                        mBluetoothLeScanner.stopScan((ScanCallback) leScanCallback);
                    }
                    mBleManager.onScanFinsh();
                }
            }
            isScaning = false;
        }
    }

    public void start(int secondTimeout) {
        if (isScaning) {
            Log.i("BleAddScanLog", "isScaning");
            return;
        }
        // Results of the previous scan are discarded before a new one begins.
        mDeviceMap.clear();
        mDeviceList.clear();
        // Set before the worker thread starts so a second start call made meanwhile returns at the
        // guard above.
        isScaning = true;
        if (bleAdapter == null || bleAdapter.isDiscovering() || leScanCallback == null) {
            isScaning = false;
            mBleManager.onScanError("onScanFailed:BleAdapter error");
        } else {
            new Thread() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < 21) {
                        bleAdapter.startLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                        // The delay is in milliseconds: secondTimeout 10 gives 10000.
                        mBleManager.getHandler().postDelayed(timeoutRunnable, secondTimeout * 1000);
                    } else {
                        BluetoothLeScanner mBluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
                        if (mBluetoothLeScanner == null) {
                            // Reset so a later start is not rejected as already scanning.
                            isScaning = false;
                            mBleManager.onScanError("onScanFailed:mBluetoothLeScanner null");
                            return;
                        }
                        Log.i("BleAddScanLog", "mBluetoothLeScanner.startScan");
                        mBluetoothLeScanner.startScan((ScanCallback) leScanCallback);
                        mBleManager.getHandler().postDelayed(timeoutRunnable, secondTimeout * 1000);
                    }
                }
            }.start();
        }
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("BLE", "timeoutRunnable");
            stopScan();
        }
    };

    private void setScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        final BleDevice mBleDevice = new BleDevice(device, rssi, scanRecord);
        mDeviceMap.put(mBleDevice.getMac(), mBleDevice);
        // Rebuilt from the map on every result so the list holds exactly one BleDevice per MAC, in
        // HashMap order rather than arrival order.
        mDeviceList.clear();
        mDeviceList.addAll(mDeviceMap.values());
        mBleManager.onScanResult(mBleDevice);
    }

    List<BleDevice> getScanDevices() {
        // Returns the live list, which later results clear and refill.
        return mDeviceList;
    }

    public boolean isScaning() {
        return isScaning;
    }
}
