/*
 * Receives the TBLocalDevice when its connection status changes.
 */
package com.bridedex.tcp.interfaces;

import com.bridedex.tcp.tcp.entity.TBLocalDevice;

/**
 * 连接状态
 */
public interface DeviceLocalConnectCallback {

    void onStatusChanged(TBLocalDevice tcpDevice);

}
