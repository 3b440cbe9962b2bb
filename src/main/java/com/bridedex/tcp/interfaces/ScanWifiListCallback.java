/*
 * Reports a Wi-Fi scan either as a list of ApWifiInfo or as an error code and message.
 */
package com.bridedex.tcp.interfaces;

import com.bridedex.tcp.tcp.entity.ApWifiInfo;

import java.util.List;

/**
 * 扫描wifi列表回调
 */
public interface ScanWifiListCallback {

    void scanWifiResult(List<ApWifiInfo> list);

    void scanWifiFailed(int errorCode, String message);

}
