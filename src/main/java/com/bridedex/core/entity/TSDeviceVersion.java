/*
 * Holds version details for one device record: identifiers for the record, device, gateway and
 * product, a type code, software and hardware versions each as text plus an integer form, and a
 * class type code. Plain getters and setters hold the data. The Parcelable members copy every
 * field into and out of an Android Parcel, so the object can cross process or component
 * boundaries. The write order and both read paths must stay identical, field for field.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSDeviceVersion implements Parcelable {

    private String id;
    private String deviceId;
    private String gatewayUid;
    private String productId;
    private int type;
    private String softwareVersion;
    /**
     * Integer form kept beside the softwareVersion text; the two are set independently and nothing
     * here keeps them in step.
     */
    private int softwareVersionNum;
    private String hardwareVersion;
    /**
     * Same pairing as softwareVersionNum, applied to the hardware version text.
     */
    private int hardwareVersionNum;
    private int classType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getSoftwareVersionNum() {
        return softwareVersionNum;
    }

    public void setSoftwareVersionNum(int softwareVersionNum) {
        this.softwareVersionNum = softwareVersionNum;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getHardwareVersionNum() {
        return hardwareVersionNum;
    }

    public void setHardwareVersionNum(int hardwareVersionNum) {
        this.hardwareVersionNum = hardwareVersionNum;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed sequence of strings and ints. A Parcel stores no field names,
        // so readFromParcel and the Parcel constructor must read them back in exactly this order
        // and with matching types, or every later field gets a shifted value.
        dest.writeString(this.id);
        dest.writeString(this.deviceId);
        dest.writeString(this.gatewayUid);
        dest.writeString(this.productId);
        dest.writeInt(this.type);
        dest.writeString(this.softwareVersion);
        dest.writeInt(this.softwareVersionNum);
        dest.writeString(this.hardwareVersion);
        dest.writeInt(this.hardwareVersionNum);
        dest.writeInt(this.classType);
    }

    /**
     * Refills an existing instance in place from data written by writeToParcel, reading in the
     * same order.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.deviceId = source.readString();
        this.gatewayUid = source.readString();
        this.productId = source.readString();
        this.type = source.readInt();
        this.softwareVersion = source.readString();
        this.softwareVersionNum = source.readInt();
        this.hardwareVersion = source.readString();
        this.hardwareVersionNum = source.readInt();
        this.classType = source.readInt();
    }

    public TSDeviceVersion() {
    }

    /**
     * Called by CREATOR; it repeats the read order of readFromParcel, so any field change must be
     * made in all three places.
     */
    protected TSDeviceVersion(Parcel in) {
        this.id = in.readString();
        this.deviceId = in.readString();
        this.gatewayUid = in.readString();
        this.productId = in.readString();
        this.type = in.readInt();
        this.softwareVersion = in.readString();
        this.softwareVersionNum = in.readInt();
        this.hardwareVersion = in.readString();
        this.hardwareVersionNum = in.readInt();
        this.classType = in.readInt();
    }

    /**
     * Entry point Android uses to rebuild instances, and typed arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<TSDeviceVersion> CREATOR = new Parcelable.Creator<TSDeviceVersion>() {
        @Override
        public TSDeviceVersion createFromParcel(Parcel source) {
            return new TSDeviceVersion(source);
        }

        @Override
        public TSDeviceVersion[] newArray(int size) {
            return new TSDeviceVersion[size];
        }
    };
}
