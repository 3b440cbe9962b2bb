/*
 * Singleton that owns one GATT connection: it scans through a BleScanner, connects with a timeout,
 * and pushes outgoing BleData through a queue one item at a time. Writes run on a single-thread
 * executor via SendRunnable. Results, received data, scan events and connection changes come back
 * as messages to a main-looper Handler, which calls the registered callbacks on the main thread
 * and advances or retries the queue. The queue, the in-flight item and the connection flags are
 * shared across those threads. init must run before send or connect, and release ends the instance
 * so that the next instance() builds a new one.
 */
package com.soldaren.blelib.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleDevice;
import com.soldaren.blelib.listener.BleConnectChangeCallback;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager {

    /**
     * 发送结果消息
     */
    public static final int MSG_SEND = 4;
    /**
     * 接收数据消息
     */
    public static final int MSG_REC = 5;
    /**
     * 设备连接状态变化消息
     */
    public static final int MSG_CONNECT = 3;
    /**
     * 扫描错误消息
     */
    public static final int MSG_SCAN_ERROR = 2;
    /**
     * 扫描到新设备消息
     */
    public static final int MSG_SCAN = 1;
    /**
     * Message codes handled by mHandler. A successful write uses the bare code 7, which has no
     * constant here.
     */
    public static final int MSG_SCAN_FINISH = 6;
    /**
     * Static, so it is shared by every instance. send cuts payloads into packets of mtu minus 4
     * bytes, which is 246 with the default.
     */
    public static int mtu = 250;//最大传输单元
    private final String LOG = "BLE";
    //单例
    private static volatile BleManager sBleManager;
    /**
     * Pending packets in order. It is a Vector, so the Handler thread and callers can add and
     * remove items through its synchronized methods.
     */
    private Vector<BleData> mSendDataList = new Vector<>();
    private BluetoothDevice bluetoothDevice;
    /**
     * Set by the connect timeout and reset only at the end of a connect call that obtained a gatt.
     * While it is true, MSG_CONNECT reports state 2.
     */
    private boolean isTimeOut;
    private BluetoothGatt gatt;
    /**
     * The packet now being written or retried. Null means nothing is in flight, and send uses that
     * to decide whether it must start the queue.
     */
    private BleData currentSend;//当前发送数据
    private boolean connected;
    private boolean isConnecting;
    private BluetoothAdapter bleAdapter;
    /**
     * 蓝牙设备连接回调
     */
    private BluetoothConnectCallback mConnectCallback;
    /**
     * 蓝牙设备数据接收回调
     */
    private BleReceiveDataCallback mBleReceiveDataCallback;
    /**
     * 蓝牙连接状态改变回调
     */
    private BleConnectChangeCallback mBleConnectChangeCallback;
    private BleScanner mBleScanner;
    private BleScanCallback mBleScanCallback;
    private Context mContext;
    //延迟发送
    private long sendDelay = 20;

    private boolean init;

    /**
     * A label given to connect and echoed in every connection-change report. It is separate from
     * the MAC address used to look up the device.
     */
    private String connectAddr = "";

    //线程池
    private ExecutorService threadExecutor;

    /**
     * Runs on the main looper, so every callback below is delivered on the UI thread, whichever
     * thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    if (mBleConnectChangeCallback != null) {
                        // Reported state codes are 2 for timeout, 1 for connected and 0 for
                        // disconnected. Timeout is checked first, so it wins while isTimeOut is
                        // still set.
                        if (isTimeOut) {
                            mBleConnectChangeCallback.onConnectChange(2, connectAddr);
                        } else if (connected) {
                            // A new connection starts with an empty queue and no in-flight packet,
                            // so writes queued before it are dropped.
                            mSendDataList.clear();
                            currentSend = null;
                            mBleConnectChangeCallback.onConnectChange(1, connectAddr);
                        } else {
                            mBleConnectChangeCallback.onConnectChange(0, connectAddr);
                        }
                    }
                    break;
                case MSG_SCAN_ERROR:
                    if (mBleScanCallback != null) {
                        mBleScanCallback.onBleScanError(msg.obj.toString());
                    }
                    break;
                case MSG_SCAN:
                    if (mBleScanCallback != null && msg.obj instanceof BleDevice) {
                        mBleScanCallback.onBleScan((BleDevice) msg.obj);
                    }
                    break;
                case MSG_REC:
                    if (mBleReceiveDataCallback != null) {
                        mBleReceiveDataCallback.onBleReceive((BleData) msg.obj);
                    }
                    break;
                case MSG_SEND: {

                    Log.i("BLESendLog", "发送失败");
                    // The item's own callback sees each write result, including the result of
                    // every retry.
                    if (msg.obj instanceof BleData) {

                        BleData data = (BleData) msg.obj;
                        BleSendDataCallback callback = data.getCallback();
                        if (callback != null) {
                            callback.onBleSendData((BleData) msg.obj);
                        }
                    }

                    // The counter lives on the in-flight item. Below 3, the same item is sent
                    // again; at 3, it is dropped and the queue moves on, so one item gets at most
                    // four attempts.
                    if (currentSend.getResendTime() < 3 ){
                        //重发，最多三次
                        Log.i("BLESendLog", "重发");
                        currentSend.resend();
                        // disconnect shuts the executor down and nulls it, so a retry after that
                        // needs a new one.
                        if (threadExecutor == null || threadExecutor.isShutdown()) {
                            threadExecutor = Executors.newSingleThreadExecutor();
                        }
                        threadExecutor.execute(new SendRunnable(currentSend, sBleManager));
                    } else { //重发次数达到3，直接发送下一条
                        Log.i("BLESendLog", "重发超过3次，发送下一条");
                        currentSend = null;
                        sendNext();
                    }
                    break;
                }
                case MSG_SCAN_FINISH:
                    if (mBleScanCallback != null) {
                        mBleScanCallback.onBleScanFinish();
                    }
                    break;
                // Clearing currentSend before sendNext lets the next packet start. With an empty
                // queue, the manager goes idle.
                case 7:
                    Log.i("BLESendLog", "发送成功");
                    currentSend = null;
                    sendNext();
                    break;
            }
        }
    };

    /**
     * connect posts this for the given number of seconds. If the link is still connecting when it
     * fires, it tears the attempt down and reports a timeout.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //断开当前任务
            if (isConnecting) {
                isConnecting = false;
                mHandler.removeCallbacks(timeoutRunnable);
                gatt.disconnect();
                // Must be set before connectStatusChange, so the MSG_CONNECT handler sees it and
                // reports state 2.
                isTimeOut = true;
                connected = false;
                connectStatusChange(false);
            }
        }
    };

    /**
     * 连接超时
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnecting) {
                isConnecting = false;
            }
        }
    };

    /**
     * Double-checked locking on the volatile field: the unlocked read covers the common case, and
     * the locked re-read keeps two threads from both creating an instance.
     */
    public static BleManager instance() {
        BleManager local = sBleManager;
        if (local == null) {
            synchronized (BleManager.class) {
                local = sBleManager;
                if (local == null) {
                    local = new BleManager();
                    sBleManager = local;
                }
            }
        }
        return local;
    }

    private BleManager() {
    }

    /**
     * 获取上次连接设备
     *
     * @return 设备
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    //获取发送队列
    Vector<BleData> getSendList() {
        // Returns the live queue itself, not a copy.
        return mSendDataList;
    }

    /**
     * 蓝牙扫描回调
     *
     * @param BleScanCallback
     */
    public void setBleScanCallback(BleScanCallback BleScanCallback) {
        mBleScanCallback = BleScanCallback;
    }

    /**
     * 蓝牙连接状态改变回调
     *
     * @param BleConnectChangeCallback
     */
    public void setBleConnectChangeCallback(BleConnectChangeCallback BleConnectChangeCallback) {
        mBleConnectChangeCallback = BleConnectChangeCallback;
    }

    /**
     * 设置蓝牙回调
     *
     * @param BleReceiveDataCallback
     */
    public void setBleReceiveDataCallback(BleReceiveDataCallback BleReceiveDataCallback) {
        mBleReceiveDataCallback = BleReceiveDataCallback;
    }

    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        // Runs once; later calls are ignored, even with another context, until release resets
        // init. The adapter comes from the application context's BluetoothManager.
        if (!init) {
            init = true;
            mContext = context;
            mBleScanner = new BleScanner(context, this);
            BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();
            mConnectCallback = new BluetoothConnectCallback(this);
        }
    }

    /**
     * 释放 只能释放一次 不会再允许此对象连接
     */
    public void release() {
        if (init) {
            // Pending messages and runnables are dropped first, then the link is disconnected and
            // closed and scanning stops. Clearing sBleManager makes instance() build a new
            // manager, and this object rejects send and connect until init runs again.
            mHandler.removeCallbacksAndMessages(null);
            mContext = null;
            disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            if (mBleScanner != null) {
                mBleScanner.stopScan();
            }
            sBleManager = null;
            init = false;
        }
    }

    /**
     * 获取设备BLE服务
     * @return
     */
    public List<BluetoothGattService> getServices() {
        // Needs a non-null gatt, which is null before connect and after close or release.
        return gatt.getServices();
    }

    /**
     * 获取BLE特征值
     * @param serviceUuid
     * @return
     */
    public List<BluetoothGattCharacteristic> getCharacteristics(UUID serviceUuid) {
        // Also needs the service to exist on the device, because getService returns null for an
        // unknown UUID.
        return gatt.getService(serviceUuid).getCharacteristics();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 获取蓝牙开关状态
     * @return
     */
    public boolean getBleSwitch() {
        return bleAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     * @param context
     */
    public void openBluetooth(Context context) {
        // Below Android 12 no runtime permission is checked. From Android 12 on, without
        // BLUETOOTH_CONNECT the call does nothing and gives no error.
        if (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            bleAdapter.enable();
        }

    }

    /**
     * 设置特征值通知
     *
     * @param characteristic 特征值
     * @param enabled        是否打开通知
     * @param isNeedEmitter  是否写入描述符
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic
                                                      characteristic, boolean enabled, boolean isNeedEmitter) {
        // Returns quietly if init has not run, no gatt exists, or the characteristic is null.
        if (bleAdapter == null || gatt == null || characteristic == null) {
            Log.w(LOG, "BluetoothAdapter not initialized");
            return;
        }
        // The client configuration descriptor is written only when enabling notification on the
        // characteristic succeeded and isNeedEmitter is set. Notify is preferred over indicate; if
        // the characteristic supports neither, the descriptor is written with its current value.
        if (gatt.setCharacteristicNotification(characteristic, enabled) && isNeedEmitter) {
            for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                if (descriptor != null
                        && UUID.fromString("00002902-0000-1000-8000-00805f9b34fb").equals(descriptor.getUuid())) {

                    int prop = characteristic.getProperties();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    if (gatt != null)
                        gatt.writeDescriptor(descriptor);

                }
            }
        }
    }

    public boolean isScaning() {
        // False while init has not yet created the scanner.
        if (mBleScanner != null) return mBleScanner.isScaning();
        return false;
    }

    /**
     * 扫描BLE设备 需要过滤UUID
     * @param uuidFilter uuid过滤
     * @param timeOut 超时时间
     */
    public void startScan(BleFilter uuidFilter, int timeOut) {
        if (mBleScanner != null) {
            // The filter is set before every start, and the other overload sets null, so a plain
            // scan never keeps an earlier filter.
            mBleScanner.setUuidFilter(uuidFilter);
            mBleScanner.start(timeOut);
        }
    }

    //扫描设备
    public void startScan(int timeout) {
        if (mBleScanner != null) {
            Log.i("BleAddScanLog", "startScan");
            mBleScanner.setUuidFilter(null);
            mBleScanner.start(timeout);
        }
    }

    //停止扫描
    public void stopScan() {
        if (mBleScanner != null) {
            mBleScanner.stopScan();
        }
    }

    //断开连接
    public void disconnect() {
        Log.i("BLELog", "disconnect");
        // Cancels the pending connect timeout, drops queued packets and interrupts any running
        // write through shutdownNow, then asks the stack to disconnect. The gatt object stays open
        // for close or a later connect.
        mHandler.removeCallbacks(connectTimeoutRunnable);
        mSendDataList.clear();
        if (threadExecutor != null) {
            threadExecutor.shutdownNow();
            threadExecutor = null;
        }
        if (gatt != null) {
            gatt.disconnect();
        }
        connected = false;
    }

    //根据UUID获取特征值
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuid,
                                                             UUID characteristicUuid) {
        // Returns null when there is no gatt or the service is absent, so callers must check the
        // result.
        if (gatt == null || gatt.getService(serviceUuid) == null) {
            if (gatt == null) {
                Log.i("onConnectionStateChange", "gatt == null");
            } else {
                Log.i("onConnectionStateChange", "gatt.getService(serviceUuids) != null");
            }
            return null;
        }
        Log.i(LOG, "getGattCharacteristic");
        return gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
    }

    //根据UUID设置特征值写类型
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuid,
                                                             UUID characteristicUuid, int writeType) {
        if (gatt == null || gatt.getService(serviceUuid) == null) {
            return null;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).
                getCharacteristic(characteristicUuid);
        if (characteristic != null) {
            // Sets the write type, for example WRITE_TYPE_NO_RESPONSE, before returning. A missing
            // characteristic yields null.
            characteristic.setWriteType(writeType);
        }
        Log.i(LOG, "getGattCharacteristic");
        return characteristic;
    }

    /**
     * 发送数据
     *
     * @param data 数据
     */
    public void send(BleData data) {
        // Passes tag true, so the item is always queued even while another send is in progress.
        send(data, true);
    }

    //发送数据 会拆包
    public void send(BleData data, Boolean tag) {
        if (!init) {
            Log.e(LOG, "Please init first");
            return;
        }
        // cuDataNull ends up true only when nothing is queued and nothing is in flight. In that
        // case this call must start the queue itself; otherwise the chain of results already
        // running reaches the new packets.
        boolean cuDataNull = true;
        //当前发送数据不为空，不重复发送
        if (mSendDataList.size() == 0 && currentSend == null) {
            cuDataNull = true;
        } else {
            cuDataNull = false;
        }

        // With tag false, a busy manager ignores the data entirely instead of queueing it.
        if (cuDataNull == false && tag == false) {
            return;
        }

        int dataLength = data.getData().length;//数据长度
        // Example with mtu 250: packets hold 246 bytes, so 600 bytes become 600/246 = 2 full
        // packets plus a 108-byte remainder, queued as three entries in order.
        int dataSize = mtu - 4;//每包发送长度
        if (dataLength > dataSize) {
            int dataSendNum = dataLength / dataSize;
            for (int i = 0; i < dataSendNum; i++) {
                byte[] b = new byte[dataSize];
                System.arraycopy(data.getData(), i * dataSize, b, 0, dataSize);
                // Split packets copy only the UUIDs and the bytes. The caller's callback and flags
                // stay on the original object, which is not queued.
                BleData SendData = new BleData();
                SendData.setUuidServices(data.getUuidServices());
                SendData.setUuidCharacteristic(data.getUuidCharacteristic());
                SendData.setData(b);
                mSendDataList.add(SendData);
            }
            //有余数
            if (dataLength % dataSize != 0) {
                int lastDataLength = dataLength % dataSize;
                byte[] b = new byte[lastDataLength];
                System.arraycopy(data.getData(), dataSendNum * dataSize, b, 0, lastDataLength);
                BleData SendData = new BleData();
                SendData.setUuidServices(data.getUuidServices());
                SendData.setUuidCharacteristic(data.getUuidCharacteristic());
                SendData.setData(b);
                mSendDataList.add(SendData);
            }
        } else {
            // Payloads of up to 246 bytes, including empty ones, are queued as the caller's own
            // object, callback included.
            mSendDataList.add(data);
        }
        //判断队列已经有消息或者已经发送，避免重复发
        if (cuDataNull) {
            Log.i("BLESendLog", "send 里面立刻发送");

            sendNext();
        } else {
            Log.i("BLESendLog", "send 有消息未发，排队");
        }
    }

    //连接
    public synchronized void connect(boolean autoConnect, String address, String connectAddr, int timeout) {
        Log.i("BLELog", "connect" + autoConnect + " " + address);
        if (!init) {
            Log.e(LOG, "Please init first");
            return;
        }
        // A null address returns at once. An attempt already under way also returns, but first
        // arms timeoutRunnable to clear isConnecting after 10 s.
        if (address == null || isConnecting) {

            if (isConnecting) {
                mHandler.postDelayed(timeoutRunnable, 10000);
            }
            return;
        }
        isConnecting = true;

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        bluetoothDevice = bleAdapter.getRemoteDevice(address);
        this.connectAddr = connectAddr;
        if (bluetoothDevice == null) {
            Log.w(LOG, "Device not found.  Unable to connect.");
            connected = false;
            connectStatusChange(false);
            return;
        }
        // The previous gatt is closed before it is replaced by a new connection.
        if (gatt != null) {
            gatt.close();
        }
        // From Android 6 on, the LE transport is requested explicitly, so dual-mode devices are
        // not opened over classic Bluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 优先使用LE连接
            gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect
                    , mConnectCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect
                    , mConnectCallback);
        }

        Log.i(LOG, bluetoothDevice.getName() + "==BLE connect==" + gatt);
        if (gatt == null) {
            Log.w(LOG, "connectGatt.  Unable to connect.");
            connected = false;
            connectStatusChange(false);
            return;
        }
        // The timeout is in seconds; for example, 10 arms connectTimeoutRunnable for 10000 ms.
        // isTimeOut is cleared only here, once a gatt has been obtained.
        mHandler.postDelayed(connectTimeoutRunnable, timeout * 1000);
        isTimeOut = false;
    }

    //获取Handler
    public Handler getHandler() {
        return mHandler;
    }

    //发送下一条命令
    public void sendNext() {
        // Takes the queue head as currentSend. With an empty queue it returns and leaves
        // currentSend as it was.
        Log.i("BLESendLog", "sendNext");
        if (!init) {
            return;
        }
        if (mSendDataList.isEmpty()) {
            return;
        }
        currentSend = mSendDataList.remove(0);
        // When disconnected, the packet is marked failed with "Ble disconnect" and goes through
        // MSG_SEND, so it is retried like a failed write.
        if (!isConnected()) {
            currentSend.setSendResult(false);
            currentSend.setErrorDes("Ble disconnect");
            Message message = mHandler.obtainMessage(MSG_SEND);
            message.obj = currentSend;
            mHandler.sendMessage(message);
        } else {
            // A single thread keeps writes strictly one after another. It is created lazily, and
            // again after disconnect has shut it down.
            if (threadExecutor == null || threadExecutor.isShutdown()) {
                threadExecutor = Executors.newSingleThreadExecutor();
            }

            threadExecutor.execute(new SendRunnable(currentSend, this));

        }

    }

    public boolean isConnecting() {
        return isConnecting;
    }

    void connectStatusChange(boolean connected) {
        // Ignored before init. Otherwise it clears the in-progress flag and both timeout
        // runnables, stores the new state, and posts MSG_CONNECT so the callback fires on the main
        // thread.
        if (!init) {
            return;
        }
        if (isConnecting) {
            isConnecting = false;
            mHandler.removeCallbacks(timeoutRunnable);
        }
        this.connected = connected;
        mHandler.sendEmptyMessage(MSG_CONNECT);
        mHandler.removeCallbacks(connectTimeoutRunnable);
    }

    //关闭连接
    public void close() {
        // The cache refresh runs before the gatt is closed. Nulling gatt afterwards keeps connect
        // and release from closing it a second time.
        refreshDeviceCache();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }

    }

    //通过反射刷新缓存
    private boolean refreshDeviceCache() {
        if (gatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = gatt;
                // Uses reflection because refresh is not public API. Any failure to find or invoke
                // it is printed and yields false.
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    return (Boolean) localMethod.invoke(localBluetoothGatt);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }

    void onCharacteristicRead(BleData data) {
        // Received data is handed to the main thread as MSG_REC. It is dropped before init or
        // after release.
        if (init) {
            Message message = mHandler.obtainMessage(MSG_REC);
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }

    //发送结果
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean result) {
        // Needs currentSend to be set. It fills the in-flight item from the characteristic's value
        // and the result, then posts it as MSG_SEND for the callback and retry handling.
        if (init) {
            currentSend.setUuidServices(characteristic.getUuid());
            currentSend.setUuidCharacteristic(characteristic.getUuid());
            currentSend.setData(characteristic.getValue());
            currentSend.setSendResult(result);
            Message message = mHandler.obtainMessage(MSG_SEND);
            message.obj = currentSend;
            mHandler.sendMessage(message);
        }

    }

    //扫描错误
    void onScanError(String error) {
        if (init) {
            Message message = mHandler.obtainMessage(MSG_SCAN_ERROR);
            message.obj = error;
            mHandler.sendMessage(message);
        }
    }

    void onScanFinsh() {
        // Posts MSG_SCAN_FINISH. Ignored before init or after release.
        if (init) {
            Message message = mHandler.obtainMessage(MSG_SCAN_FINISH);
            mHandler.sendMessage(message);
        }
    }

    //在扫描到新设备时发送消息
    void onScanResult(BleDevice result) {
        if (init) {
            Message message = mHandler.obtainMessage(MSG_SCAN);
            message.obj = result;
            mHandler.sendMessage(message);
        }
    }

    public long getSendDelay() {
        return sendDelay;
    }

    public void setSendDelay(long sendDelay) {
        this.sendDelay = sendDelay;
        // Clamped to at least 10 ms: setSendDelay(5) stores 10, while setSendDelay(30) stores 30.
        // The default is 20.
        if (this.sendDelay < 10) {
            this.sendDelay = 10;
        }
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Returns false without a gatt or a characteristic; otherwise returns the stack's result
        // for starting the read.
        if (this.gatt != null && characteristic != null) {
            Log.i(LOG, "readCharacteristic");
            return this.gatt.readCharacteristic(characteristic);
        }
        return false;
    }

    public List<BleDevice> getScanDevices() {
        // Null before init; otherwise the list the scanner returns.
        return mBleScanner == null ? null : mBleScanner.getScanDevices();
    }
}
