/*
 * Holds a service's id, name and an integer status code, and moves them through an Android Parcel.
 * All three parcel methods share the order serverId, serviceName, progressStatus.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSMarketOpen implements Parcelable {

    /**
     * 服务id
     */
    private String serverId;
    /**
     * 服务名称
     */
    private String serviceName;
    /**
     * 进程状态
     */
    private int progressStatus;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverId);
        dest.writeString(this.serviceName);
        dest.writeInt(this.progressStatus);
    }

    /**
     * Refills this instance from a parcel. The parcel must hold data in the form writeToParcel
     * produces, or the two strings and the int will not line up.
     */
    public void readFromParcel(Parcel source) {
        this.serverId = source.readString();
        this.serviceName = source.readString();
        this.progressStatus = source.readInt();
    }

    public TSMarketOpen() {
    }

    /**
     * Called by CREATOR to build a new instance; it reads the same three values in the same order
     * as readFromParcel.
     */
    protected TSMarketOpen(Parcel in) {
        this.serverId = in.readString();
        this.serviceName = in.readString();
        this.progressStatus = in.readInt();
    }

    public static final Parcelable.Creator<TSMarketOpen> CREATOR = new Parcelable.Creator<TSMarketOpen>() {
        @Override
        public TSMarketOpen createFromParcel(Parcel source) {
            return new TSMarketOpen(source);
        }

        @Override
        public TSMarketOpen[] newArray(int size) {
            return new TSMarketOpen[size];
        }
    };
}
