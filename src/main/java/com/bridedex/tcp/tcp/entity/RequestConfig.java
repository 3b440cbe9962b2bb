package com.bridedex.tcp.tcp.entity;

import com.bridedex.tcp.tcp.send.IRequestConfig;

/**
 * Where a command goes and how it is retried.
 */
public class RequestConfig implements IRequestConfig {

    private int timeout;
    private String serverIp;
    private int serverPort;
    private int intervalTime;
    private int requestCount;
    private int type;

    /**
     * A fresh config for a device on the LAN: 10 s to answer, three tries one second apart; the
     * caller sets the device's ip and port.
     */
    public static IRequestConfig getOnlyLocalConfig() {
        RequestConfig config = new RequestConfig();
        config.timeout = 10000;
        config.intervalTime = 1000;
        config.requestCount = 3;
        return config;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeoutTime(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String getServerIp() {
        return serverIp;
    }

    @Override
    public void setServerIp(String serverIP) {
        this.serverIp = serverIP;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    @Override
    public void setServerPort(int port) {
        this.serverPort = port;
    }

    @Override
    public int getIntervalTime() {
        return intervalTime;
    }

    @Override
    public void setIntervalTime(int time) {
        this.intervalTime = time;
    }

    @Override
    public int getRequestCount() {
        return requestCount;
    }

    @Override
    public void setRequestCount(int count) {
        this.requestCount = count;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }
}
