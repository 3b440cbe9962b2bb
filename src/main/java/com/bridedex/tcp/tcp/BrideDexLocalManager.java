/*
 * Manages local-network TCP sessions with devices. It builds JSON commands, submits them through
 * CommandFactory's command manager, and keeps devices that logged in successfully in a map keyed
 * by uid. Incoming data arrives through onServerReceiveData and is routed to the Wi-Fi list cache,
 * to device data-point listeners or to pipe callbacks. init must run first: every send is refused
 * while the init flag is false. When a TCP link drops, onTcpDisConnect finds the matching devices
 * and schedules a reconnect through mHandler. release clears the shared state and drops the
 * singleton.
 */
package com.bridedex.tcp.tcp;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.Base64Util;
import com.velrivik.lib.itv.ITVTools;
import com.bridedex.core.entity.TSAttribute;
import com.velrivik.lib.itv.Tools;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.bridedex.core.BrideDexEnvironment;
import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.tcp.interfaces.CommandCallback;
import com.bridedex.tcp.interfaces.DeviceLocalConnectCallback;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.interfaces.ICommandReceive;
import com.bridedex.tcp.interfaces.ITSmartLocalManager;
import com.bridedex.tcp.interfaces.PipeDataCallback;
import com.bridedex.tcp.interfaces.ScanWifiListCallback;
import com.bridedex.tcp.interfaces.ServerDataCallback;
import com.bridedex.tcp.tcp.entity.ApWifiInfo;
import com.bridedex.tcp.tcp.entity.Command;
import com.bridedex.tcp.tcp.entity.CommandReceive;
import com.bridedex.tcp.tcp.entity.RequestConfig;
import com.bridedex.tcp.tcp.entity.TBLocalDevice;
import com.bridedex.tcp.tcp.receive.WifiScanResultReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plays three roles: the public local-manager API, the receiver of data pushed by the command
 * manager, and the TCP connect/disconnect listener for each address passed to connectLocalDevice.
 */
public class BrideDexLocalManager implements ITSmartLocalManager, ServerDataCallback, TcpConnectCallback {
    /**
     * Created lazily by instance() and set back to null by release, so the next instance() call
     * after a release builds a fresh object.
     */
    private static BrideDexLocalManager manager;
    private WifiScanResultReceiver mReceiver;

    /**
     * 扫描到的wifi列表
     */
    private Map<String, ApWifiInfo> wifiInfos = new HashMap<>(0);
    /**
     * 扫描到WiFi列表后的回调
     */
    private ScanWifiListCallback scanWifiListCallback;
    private Gson gson = new Gson();
    private List<PipeDataCallback> pipeDataCallbacks = new ArrayList<>();
    /**
     * Filled only by a successful login reply (command 13) and keyed by the uid in that reply, so
     * a later login with the same uid replaces the entry. Entries are removed by disconnectDevice
     * and cleared by release; autoLocalConnect scans the values by ip and port.
     */
    private Map<String, TBLocalDevice> mDeviceMap = new HashMap<>(0);
    private DeviceLocalConnectCallback mConnectCallback;
    private Context mContext;
    /**
     * Gates every send and every reply handler. It is set by init and cleared by release, so
     * callbacks that arrive after release are ignored.
     */
    private boolean init;
    /**
     * Runs on the main looper. Message 1 carries the IP in obj and the port in arg1, and
     * reconnects that address with no caller callback. Pending message 1 entries for the same
     * address object are removed first, so other addresses keep their reconnects.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.i("local", "cmd localLogin");
                mHandler.removeMessages(1, msg.obj);
                connectLocalDevice(msg.obj.toString(), msg.arg1,null);
            }
        }
    };

    /**
     * The null check is repeated inside the class lock so that two threads racing on the first
     * call still create only one instance.
     */
    public static ITSmartLocalManager instance() {
        if (manager == null) {
            synchronized (BrideDexLocalManager.class) {
                if (manager == null) {
                    manager = new BrideDexLocalManager();
                }
            }
        }
        return manager;
    }

    @Override
    public void init(Context context) {
        // The context is replaced on every call, but the data callback is registered only on the
        // first call after construction or release.
        mContext = context;
        if (!init) {
            init = true;
            CommandFactory.getCommandManager().addDataCallback(this);
        }
    }

    @Override
    public void release() {
        if(init){
            init = false;
            // Pending reconnect messages are dropped before the handler is discarded, so no
            // reconnect fires after release.
            mHandler.removeCallbacksAndMessages(null);
            stopScanWifi();
            stopScanWifi2();
        }
        mDeviceMap.clear();
        pipeDataCallbacks.clear();
        // With the handler gone, the loop in autoLocalConnect stops at once for this object.
        mHandler = null;
        manager = null;
    }

    /**
     * 清空wifi热点列表缓存
     */
    @Override
    public void clearWifiInfos() {
        wifiInfos.clear();
    }

    /**
     * 设置扫描到Wifi列表的回调
     *
     * @param scanWifiListCallback
     */
    @Override
    public void setScanWifiListCallback(ScanWifiListCallback scanWifiListCallback) {
        this.scanWifiListCallback = scanWifiListCallback;
    }

    /**
     * 连接数智设备
     *
     * @param ip,port
     * @param callback
     */
    @Override
    public void connectLocalDevice(String ip,final int port,final DeviceLocalConnectCallback callback) {
        // Registering this object for the address means a later drop of that link reaches
        // onTcpDisConnect and can schedule a reconnect. Command 13 goes out with an empty payload
        // and gets the 50000 ms timeout in sendLocalCommand; before init nothing is sent and the
        // callback never fires.
        CommandFactory.getCommandManager().setTcpConnectCallback(ip,port ,this);
        Map<String, Object> map = new HashMap<>(0);
        sendLocalCommand(map, 13, ip, port, new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive iCommandReceive) {
                if (!init) return;
                // A fresh device object is built for each reply, so on success it replaces any
                // existing map entry with the same uid. On failure it is not stored and carries
                // only the ip and port.
                TBLocalDevice device = new TBLocalDevice();
                device.setLocalPort(port);
                device.setLocalIp(ip);
                if (iCommandReceive.getResult() == TSErrorCode.SUCCESS.getCode()) {
                    String uid = iCommandReceive.getJsonObject().optString("uid");
                    String productId = iCommandReceive.getJsonObject().optString("productId");
                    device.setUid(uid);
                    device.setProductId(productId);
                    device.setConnect(true);
                    mDeviceMap.put(uid, device);
                    // Heartbeats are tracked per uid, so they start only once the reply has
                    // supplied one.
                    CommandFactory.getHeartbeatManager().start(uid);
                } else {
                    device.setConnect(false);
                }
                if (callback != null) callback.onStatusChanged(device);
            }
        });
    }

    /**
     * 断开数智设备
     *
     * @param device
     */
    @Override
    public void disconnectDevice(TBLocalDevice device) {
        if (init) {
            if (device == null) {
                return;
            }
            CommandFactory.getCommandManager().disconnect(device.getLocalIp(), device.getLocalPort());
            mDeviceMap.remove(device.getUid());
            device.setConnect(false);
            device.setAutoConnect(false);
        }
    }
    /**
     * 根据uid获取设备
     *
     * @param deviceUid
     */
    @Override
    public TBLocalDevice getDeviceByUid(String deviceUid) {
        return mDeviceMap.get(deviceUid);
    }

    /**
     * 启动扫描周边WiFi
     */
    @Override
    public void startScanWifiList(TBLocalDevice device, final ScanWifiListCallback callback) {
        // The callback is stored before the checks, so command 81 lists that arrive later still
        // reach it through onReceiveWifiList.
        setScanWifiListCallback(callback);
        if (device == null) {
            if (callback != null)
                callback.scanWifiFailed(TSErrorCode.MISSING_PARAMETER.getCode(), "");
            return;
        }
        if (!device.isConnect()) {
            if (callback != null)
                callback.scanWifiFailed(TSErrorCode.USER_NOT_LOGIN.getCode(), "");
            return;
        }
        // Command 80 only asks the device to scan: a successful reply just empties the cache, and
        // the access points arrive later as command 81. Before init, this overload reports
        // MISSING_PARAMETER and returns null.
        ICommand command = sendLocalCommand(device, new JSONObject(), 80, new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive iCommandReceive) {
                if (!init) return;
                if (iCommandReceive.getResult() == TSErrorCode.SUCCESS.getCode()) {
                    wifiInfos.clear();
                } else {
                    if (callback != null)
                        callback.scanWifiFailed(iCommandReceive.getResult(), "");
                }
            }
        });
        if (command != null) {
            // The longer 30000 ms timeout is set on the returned command's request config, so it
            // applies only when a command was actually built.
            command.getRequestConfig().setTimeoutTime(30000);
        }
    }

    @Override
    public void startScanWifiList2(ScanWifiListCallback callback ){
        // The receiver is reused across calls, but it is registered again on every call.
        if(mReceiver == null){
            mReceiver = new WifiScanResultReceiver();
        }
        mReceiver.setScanWifiListCallback(callback);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The phone scans by itself here; results go to the receiver's callback, and only a
        // refused start is reported from this method, as FAIL with "startFail".
        boolean success = wifiManager.startScan();
        if (!success && callback != null)
            callback.scanWifiFailed(TSErrorCode.FAIL.getCode(), "startFail");
    }

    /**
     * Shared by every startScan call and only ever decremented here. Each failure retries while
     * the count is zero or more, so starting from 5 a start is tried up to seven times, 500 ms
     * apart, before FAIL is reported.
     */
    private int retryTimes = 5;
    private void startScan(WifiManager wifiManager,final ScanWifiListCallback callback) {
        boolean success = wifiManager.startScan();
        if (!success) {
            if (retryTimes >= 0) {
                retryTimes--;
                // The no-argument Handler binds to the calling thread's looper, so the caller's
                // thread needs one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan(wifiManager,callback);
                    }
                }, 500);
            } else {
                if (callback != null)
                    callback.scanWifiFailed(TSErrorCode.FAIL.getCode(), "startFail");
            }
        }
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScanWifi() {
        // Only the cache is emptied; a command 80 already sent is not cancelled.
        clearWifiInfos();
    }

    @Override
    public void stopScanWifi2(){
        clearWifiInfos();
        if (mReceiver != null){
            // Unregistering only when a receiver exists, then nulling it, makes a second call
            // harmless and makes the next startScanWifiList2 create a new receiver.
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    /**
     * 局域网-数智设备配网
     *
     * @param tbDevice
     * @param apInfo
     */
    @Override
    public void startSetupNet(final TBLocalDevice tbDevice, ApWifiInfo apInfo, final CommandCallback callback) {
        // Null arguments are reported only when a callback is given. The not-connected branch
        // below calls the callback without a null check and adds the device's ip and port to the
        // reply.
        if (tbDevice == null || apInfo == null) {
            if (callback != null) {
                ICommandReceive receive = new CommandReceive();
                receive.setResult(TSErrorCode.MISSING_PARAMETER.getCode());
                callback.onProgressMessage(receive);
            }
            return;
        }
        if (!tbDevice.isConnect()) {
            ICommandReceive receive = new CommandReceive();
            receive.setIp(tbDevice.getLocalIp());
            receive.setPort(tbDevice.getLocalPort());
            receive.setResult(TSErrorCode.USER_NOT_LOGIN.getCode());
            callback.onProgressMessage(receive);
            return;
        }
        Map<String, Object> configMap = new HashMap<>(0);
        configMap.put("ssid", apInfo.getSsid());
        configMap.put("passwd", apInfo.getPwd());
        configMap.put("key_mgmt", apInfo.getAuth());
        configMap.put("domain_name", BrideDexEnvironment.Companion.getInstance().getMqttHost());
        // Seconds come from integer division, so for example 1500 ms becomes 1. The server host
        // comes from the environment's MQTT host setting.
        configMap.put("utc_time", System.currentTimeMillis() / 1000);
        configMap.put("timezone", AppTool.getTimeZone());
        sendLocalCommand(configMap, 82, tbDevice.getLocalIp(), tbDevice.getLocalPort(), new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive iCommandReceive) {
                //发生成功配网命令后，断开数智局域网的连接
                if (iCommandReceive.getResult() == TSErrorCode.SUCCESS.getCode()) {
                    // Once the device has the network settings, its local link is closed.
                    // disconnectDevice also takes it out of mDeviceMap and turns off auto-connect,
                    // so autoLocalConnect no longer finds it.
                    disconnectDevice(tbDevice);
                }
                if (callback != null) {
                    callback.onProgressMessage(iCommandReceive);
                }
            }
        });
        // The cache is cleared right after submission, without waiting for the reply.
        stopScanWifi();
    }

    /**
     * 获取WIFI热点列表集合
     *
     * @return
     */
    @Override
    public List<ApWifiInfo> getWifiInfos() {
        // A new list is returned, so callers cannot change the cache; its order follows the
        // HashMap and is not defined.
        return new ArrayList<>(wifiInfos.values());
    }

    /**
     * 服务器回调
     *
     * @param iCommandReceive
     */
    @Override
    public void onServerReceiveData(ICommandReceive iCommandReceive) {
        if (!init) return;
        // 81 carries a Wi-Fi list, 51 carries base64 data points and 52 carries hex data points.
        // Every other command's raw message goes to each registered pipe callback, skipping null
        // entries.
        switch (iCommandReceive.getCmd()) {
            case 81:
                onReceiveWifiList(iCommandReceive);
                break;
            case 51:
                updateDataPoint(iCommandReceive, false);
                break;
            case 52:
                updateDataPoint(iCommandReceive, true);
                break;
            default:
                for (PipeDataCallback callback :
                        pipeDataCallbacks) {
                    if (callback != null)
                        callback.onPipeData(iCommandReceive.getMessage());
                }
                break;
        }
    }

    /**
     * 更新局域网下的数据点
     *
     * @param receive 回复命令
     * @param ishex   是否为hex格式
     */
    private void updateDataPoint(ICommandReceive receive, boolean ishex) {
        // Only successful replies are used. A uid not in mDeviceMap, or an empty data field, drops
        // the update without notice.
        if (receive.getResult() == TSErrorCode.SUCCESS.getCode()) {
            String designatedUid = receive.getJsonObject().optString("uid");
            String data = receive.getJsonObject().optString("data");
            TBLocalDevice bridedexLocalDevice = getDeviceByUid(designatedUid);
            if (bridedexLocalDevice != null && !TextUtils.isEmpty(data)) {
                // The flag picks the decoder: hex text for command 52, base64 for command 51. Both
                // yield bytes that ITVTools turns into attributes.
                List<TSAttribute> attributeList = ishex ? ITVTools.getPoints(Tools.hexStringToBytes(data)) : ITVTools.getPoints(Base64Util.decode(data));
                bridedexLocalDevice.notifyDataPointUpdate(attributeList);
            }
        }
    }

    /**
     * wifi热点更新
     */
    private void onReceiveWifiList(ICommandReceive iCommandReceive) {
        if (iCommandReceive.getCmd() == 81) {

            String aplist = iCommandReceive.getJsonObject().optString("aplist");

            // A TypeToken keeps the generic element type, so Gson builds ApWifiInfo objects rather
            // than plain maps.
            Type type = new TypeToken<List<ApWifiInfo>>() {
            }.getType();
            List<ApWifiInfo> wifiInfoList = gson.fromJson(aplist, type);
            if (wifiInfoList == null) return;
            for (ApWifiInfo wifiInfo : wifiInfoList) {
                // Keying by SSID means duplicate SSIDs keep only the last entry in the cache,
                // while the callback below still gets the full parsed list, duplicates included.
                wifiInfos.put(wifiInfo.getSsid(), wifiInfo);
            }
            if (scanWifiListCallback != null) {
                scanWifiListCallback.scanWifiResult(wifiInfoList);
            }
        }
    }

    /**
     * hex下发数据
     */
    @Override
    public void sendDataPoint(TBLocalDevice device, List<TSAttribute> attributeList, boolean sendWithCallback, CommandCallback commandCallback) {
        if (sendPointCheckNull(device, attributeList, commandCallback)) return;
        // Command 60 carries data points encoded as hex text.
        int cmd = 60;
        sendDataPoint(device, cmd, sendWithCallback, commandCallback, ITVTools.parseHex(attributeList));
    }

    /**
     * base64下发数据
     */
    @Override
    public void sendBase64DataPoint(TBLocalDevice device, List<TSAttribute> attributeList, boolean sendWithCallback, CommandCallback commandCallback) {
        if (sendPointCheckNull(device, attributeList, commandCallback)) return;
        // Command 57 carries the same data points as base64 text.
        int cmd = 57;
        sendDataPoint(device, cmd, sendWithCallback, commandCallback, ITVTools.parseBase64(attributeList));
    }

    /**
     * 下发数据
     *
     * @param device
     * @param cmd
     * @param sendWithCallback
     * @param commandCallback
     * @param pointString8
     */
    private void sendDataPoint(TBLocalDevice device, int cmd, boolean sendWithCallback, CommandCallback commandCallback, String pointString8) {
        Map<String, Object> data = new HashMap<>(0);
        // The device's productId and uid go with the encoded points so the receiver can tell which
        // device they are for.
        data.put("data", pointString8);
        data.put("productId", device.getProductId());
        data.put("uid", device.getUid());
        // ackRequire is 1 when the caller wants a reply, 0 otherwise. A fire-and-forget send also
        // gets command type 1, so its send result is reported without waiting for a reply.
        data.put("ackRequire", sendWithCallback ? 1 : 0);
        ICommand command = sendLocalCommand(data, cmd, device.getLocalIp(), device.getLocalPort(), commandCallback);
        // Type 1 is set on the returned command only after sendLocalCommand has submitted it.
        if (!sendWithCallback && command != null) {
            command.setCmdType(1);
        }
    }

    /**
     * 空判断
     */
    private boolean sendPointCheckNull(TBLocalDevice device, List<TSAttribute> attributeList, CommandCallback commandCallback) {
        // Returns true once it has already reported the problem, so callers simply stop. The
        // callback is called without a null check, so it must not be null.
        if (!init || device == null || attributeList == null) {
            ICommandReceive iCommandReceive = new CommandReceive();
            iCommandReceive.setResult(TSErrorCode.MISSING_PARAMETER.getCode());
            commandCallback.onProgressMessage(iCommandReceive);
            return true;
        }
        if (!device.isConnect()) {
            ICommandReceive iCommandReceive = new CommandReceive();
            iCommandReceive.setResult(TSErrorCode.USER_NOT_LOGIN.getCode());
            commandCallback.onProgressMessage(iCommandReceive);
            return true;
        }
        return false;
    }

    /**
     * 组成数据发送给底层
     *
     * @param data
     * @param cmd
     * @param ip
     * @param port
     * @param callback
     */
    private ICommand sendLocalCommand(Map<String, Object> data, int cmd, String ip, int port, final CommandCallback callback) {
        // Before init this returns null and never calls the callback, unlike the JSONObject
        // overload, which reports MISSING_PARAMETER.
        if (!init) return null;
        JSONObject jsonObject = new JSONObject(data);
        ICommand command = new Command();
        command.setCmd(cmd);
        command.setJsonObject(jsonObject);
        command.setCmdType(0);
        // The local-only config is then pointed at the given address, so the command goes straight
        // to that device's TCP link.
        command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        command.getRequestConfig().setServerIp(ip);
        command.getRequestConfig().setServerPort(port);
        command.setPayloadCallback(callback);
        if (13 == cmd) {
            // Only the login command 13 gets the long 50000 ms timeout; other commands keep the
            // config's default.
            command.getRequestConfig().setTimeoutTime(50000);
        }
        Log.i("test", "session111");
        CommandFactory.getCommandManager().submitCommand(command);
        return command;
    }

    /**
     * 组成数据发送给底层
     *
     * @param device
     * @param data
     * @param cmd
     * @param callback
     */
    @Override
    public ICommand sendLocalCommand(TBLocalDevice device, Map<String, Object> data, int cmd, CommandCallback callback) {
        // The device is dereferenced at once, so it must not be null; null data fails when the
        // JSONObject is built.
        return sendLocalCommand(data, cmd, device.getLocalIp(), device.getLocalPort(), callback);
    }

    /**
     * 组成数据发送给底层
     *
     * @param device
     * @param jsonObj
     * @param cmd
     * @param callback
     */
    @Override
    public ICommand sendLocalCommand(TBLocalDevice device, JSONObject jsonObj, int cmd, CommandCallback callback) {
        // Missing input and not-initialised are both reported as MISSING_PARAMETER through the
        // callback, which must therefore be non-null.
        if (!init || device == null || jsonObj == null) {
            ICommandReceive iCommandReceive = new CommandReceive();
            iCommandReceive.setResult(TSErrorCode.MISSING_PARAMETER.getCode());
            callback.onProgressMessage(iCommandReceive);
            return null;
        }
        ICommand command = new Command();
        command.setCmd(cmd);
        command.setJsonObject(jsonObj);
        command.setCmdType(0);
        command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        command.getRequestConfig().setServerIp(device.getLocalIp());
        command.getRequestConfig().setServerPort(device.getLocalPort());
        command.setPayloadCallback(callback);
        if (13 == cmd) {
            command.getRequestConfig().setTimeoutTime(50000);
        }
        Log.i("test", "session333");
        CommandFactory.getCommandManager().submitCommand(command);
        return command;
    }

    /**
     * 连接断开回调
     *
     * @param ip
     * @param port
     */
    @Override
    public void onTcpDisConnect(String ip,int port) {
        Log.i("onTcpDisConnect", "onTcpDisConnect:"+ip);
        // Each drop on any registered address is passed on to the reconnect scan.
        autoLocalConnect(ip,port);
    }

    /**
     * 触发数智设备自动重连
     */
    private void autoLocalConnect(String ip,int port) {
        Collection<TBLocalDevice> devices = mDeviceMap.values();
        Iterator<TBLocalDevice> iterator = devices.iterator();

        while (iterator.hasNext() && (mHandler != null)){
            final TBLocalDevice device = iterator.next();
            // A device matches only when both the ip and the port match the dropped link.
            if(!ip.equals(device.getLocalIp()) || port != device.getLocalPort() )  {
                continue;
            }

            // Devices without auto-connect are left untouched and get no status callback.
            if (device.isAutoConnect()){
                device.setConnect(false);
                // 15秒定时连接
                Message msg = mHandler.obtainMessage(1);
                // Every device matched in this loop puts the same ip string object into its
                // message. When the first message fires, removeMessages(1, msg.obj) drops the
                // others, so one address gets one reconnect.
                msg.obj = ip;
                msg.arg1 = port;
                // The reconnect runs 15000 ms later on the main looper with a null callback. Its
                // result only refreshes mDeviceMap and starts heartbeats.
                mHandler.sendMessageDelayed(msg, 15000);

                // Listeners learn about the drop right away, before the delayed reconnect.
                doConnectCallback(device);
            }
        }
    }

    /**
     * 连接状态回调
     *
     * @param device
     */
    private void doConnectCallback(final TBLocalDevice device){
        if(mConnectCallback != null){
            // The call is posted to the main looper, and the callback is checked again when it
            // runs because it may have been cleared in between.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mConnectCallback != null){
                        mConnectCallback.onStatusChanged(device);
                    }
                }
            });
        }
    }

    /**
     * tcp连接成功回调
     *
     * @param ip
     */
    @Override
    public void onTcpConnect(String ip,int port) {
    }

    @Override
    public void setConnectCallback(DeviceLocalConnectCallback connectCallback) {
        // This listener gets only the reconnect notices from autoLocalConnect; connectLocalDevice
        // reports to its own callback argument.
        this.mConnectCallback = connectCallback;
    }

    @Override
    public void addPipeDataCallback(PipeDataCallback pipeDataCallback) {
        // The list allows duplicates, so a callback added twice gets each message twice, and one
        // remove call drops only one copy.
        pipeDataCallbacks.add(pipeDataCallback);
    }

    @Override
    public void removePipeDataCallback(PipeDataCallback pipeDataCallback) {
        pipeDataCallbacks.remove(pipeDataCallback);
    }
}
