/*
 * Carries one device's mesh network details as four Strings: mesh id, unicast address, device key
 * and UUID. They cross a Parcel in a fixed order, shared by writeToParcel, readFromParcel and the
 * Parcel constructor. TSDevice reads the unicast address from here as a hex string.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSDeviceMeshInfo implements Parcelable {
    private String meshId;
    /**
     * Kept as a hex string; TSDevice.getUnicastAddr parses it with radix 16 and falls back to 0
     * when it is null or invalid.
     */
    private String unicastAddr;
    private String deviceKey;
    private String deviceUuid;

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getUnicastAddr() {
        return unicastAddr;
    }

    public void setUnicastAddr(String unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is meshId, unicastAddr, deviceKey, deviceUuid. Both read paths below depend
        // on this sequence.
        dest.writeString(this.meshId);
        dest.writeString(this.unicastAddr);
        dest.writeString(this.deviceKey);
        dest.writeString(this.deviceUuid);
    }

    /**
     * Refills an existing object in the writeToParcel order. It repeats the Parcel constructor, so
     * both must change along with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.meshId = source.readString();
        this.unicastAddr = source.readString();
        this.deviceKey = source.readString();
        this.deviceUuid = source.readString();
    }

    public TSDeviceMeshInfo() {
    }

    protected TSDeviceMeshInfo(Parcel in) {
        this.meshId = in.readString();
        this.unicastAddr = in.readString();
        this.deviceKey = in.readString();
        this.deviceUuid = in.readString();
    }

    public static final Parcelable.Creator<TSDeviceMeshInfo> CREATOR = new Parcelable.Creator<TSDeviceMeshInfo>() {
        @Override
        public TSDeviceMeshInfo createFromParcel(Parcel source) {
            return new TSDeviceMeshInfo(source);
        }

        @Override
        public TSDeviceMeshInfo[] newArray(int size) {
            return new TSDeviceMeshInfo[size];
        }
    };
}
