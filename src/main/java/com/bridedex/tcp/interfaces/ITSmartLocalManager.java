/*
 * Defines local-network control: Wi-Fi scanning with or without a target device, network setup,
 * connecting and disconnecting devices, sending data points or commands, lookup by uid and
 * pass-through data listeners. Results arrive through ScanWifiListCallback,
 * DeviceLocalConnectCallback, CommandCallback and PipeDataCallback; only the getters and
 * sendLocalCommand, which returns its ICommand, hand back values directly.
 */
package com.bridedex.tcp.interfaces;

import android.content.Context;

import com.bridedex.core.entity.TSAttribute;
import com.bridedex.tcp.tcp.entity.ApWifiInfo;
import com.bridedex.tcp.tcp.entity.TBLocalDevice;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 局域网控制
 */
public interface ITSmartLocalManager {

    /**
     * BrideDexTcp.init calls this with the application context.
     */
    void init(Context context);

    void startScanWifiList(TBLocalDevice localDevice, ScanWifiListCallback callback);

    void stopScanWifi();

    List<ApWifiInfo> getWifiInfos();

    void startScanWifiList2(ScanWifiListCallback callback);

    void stopScanWifi2();

    void setScanWifiListCallback(ScanWifiListCallback callback);

    void clearWifiInfos();

    void startSetupNet(TBLocalDevice localDevice, ApWifiInfo wifiInfo, CommandCallback callback);

    void connectLocalDevice(String uid, int port, DeviceLocalConnectCallback callback);

    void setConnectCallback(DeviceLocalConnectCallback callback);

    void disconnectDevice(TBLocalDevice localDevice);

    void sendDataPoint(TBLocalDevice localDevice, List<TSAttribute> attributes, boolean needResponse, CommandCallback callback);

    void sendBase64DataPoint(TBLocalDevice localDevice, List<TSAttribute> attributes, boolean needResponse, CommandCallback callback);

    /**
     * The two overloads take the payload either as a map or as a ready JSONObject, and both return
     * an ICommand.
     */
    ICommand sendLocalCommand(TBLocalDevice device, Map<String, Object> parameters, int cmd, CommandCallback callback);

    ICommand sendLocalCommand(TBLocalDevice device, JSONObject jsonObject, int cmd, CommandCallback callback);

    TBLocalDevice getDeviceByUid(String uid);

    /**
     * Listeners are added and removed by reference, so removePipeDataCallback needs the same
     * instance that was added.
     */
    void addPipeDataCallback(PipeDataCallback callback);

    void removePipeDataCallback(PipeDataCallback callback);

    /**
     * BrideDexTcp.release calls this.
     */
    void release();
}
