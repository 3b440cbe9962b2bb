/*
 * Carries a device's int status code and its device id through Android Parcels. The int is written
 * first and the string second, and both readers follow that order. Changing the order in one place
 * but not the others would make readInt consume string data and shift every value after it.
 */
package com.bridedex.passage.mqtt.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 设备上下线通知
 */
public class DeviceOnlineStatus implements Parcelable{

    private int status;
    private String deviceId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.deviceId);
    }

    public void readFromParcel(Parcel in) {
        this.status = in.readInt();
        this.deviceId = in.readString();
    }

    public DeviceOnlineStatus() {
    }

    /**
     * Called by CREATOR.createFromParcel; its reads must stay identical to readFromParcel and to
     * the writes in writeToParcel.
     */
    protected DeviceOnlineStatus(Parcel in) {
        this.status = in.readInt();
        this.deviceId = in.readString();
    }

    /**
     * newArray only allocates an array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<DeviceOnlineStatus> CREATOR = new Parcelable.Creator<DeviceOnlineStatus>() {
        @Override
        public DeviceOnlineStatus createFromParcel(Parcel source) {
            return new DeviceOnlineStatus(source);
        }

        @Override
        public DeviceOnlineStatus[] newArray(int size) {
            return new DeviceOnlineStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
