package com.bridedex.tcp.tcp.entity;

import com.bridedex.core.entity.TSAttribute;

import java.util.List;
import java.util.Observable;

/**
 * A device on the LAN, at its local ip and port. Its observers get each list of points it reports.
 */
public class TBLocalDevice extends Observable {

    private String localIp;
    private int localPort;
    private String uid;
    private String productId;
    private boolean connect;
    private boolean autoConnect = true;

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    /**
     * True until disconnectDevice clears it; a dropped connection is then tried again.
     */
    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void notifyDataPointUpdate(List<TSAttribute> attributes) {
        setChanged();
        notifyObservers(attributes);
    }
}
