/*
 * Per-command settings the send runnables read: timeout, server address and port, attempt count,
 * and the pause between attempts in milliseconds.
 */
package com.bridedex.tcp.tcp.send;

public interface IRequestConfig {

    int getTimeout();

    void setTimeoutTime(int timeout);

    String getServerIp();

    void setServerIp(String serverIP);

    int getServerPort();

    void setServerPort(int port);

    int getIntervalTime();

    void setIntervalTime(int time);

    int getRequestCount();

    void setRequestCount(int count);

    void setType(int type);

}
