/*
 * Holds one action of a linkage: its id, owning linkage id, uid, target device id and extAddr, the
 * command, an optional delay and a sort position. It is a Parcelable, and writeToParcel and the
 * Parcel constructor keep the same eight-field order.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action of a linkage, parcelled inside TSLinkage's action list.
 */
public class TSLinkageAction implements Parcelable {

    private String id;
    private String linkageId;
    private String uid;
    private String deviceId;
    private String extAddr;
    private String command;
    /**
     * Integer rather than int, so a missing delay stays null instead of becoming 0.
     */
    private Integer delay;
    private int sort;

    public String getId() {
        return id;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public String getUid() {
        return uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public String getCommand() {
        return command;
    }

    public Integer getDelay() {
        return delay;
    }

    public int getSort() {
        return sort;
    }

    public TSLinkageAction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.linkageId);
        dest.writeString(this.uid);
        dest.writeString(this.deviceId);
        dest.writeString(this.extAddr);
        dest.writeString(this.command);
        // writeValue records a type tag along with the value, so a null delay is written as null
        // and read back as null, which writeInt could not express.
        dest.writeValue(this.delay);
        dest.writeInt(this.sort);
    }

    protected TSLinkageAction(Parcel in) {
        this.id = in.readString();
        this.linkageId = in.readString();
        this.uid = in.readString();
        this.deviceId = in.readString();
        this.extAddr = in.readString();
        this.command = in.readString();
        // The cast holds because readValue returns what writeValue stored here, an Integer or
        // null.
        this.delay = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sort = in.readInt();
    }

    public static final Creator<TSLinkageAction> CREATOR = new Creator<TSLinkageAction>() {
        @Override
        public TSLinkageAction createFromParcel(Parcel source) {
            return new TSLinkageAction(source);
        }

        @Override
        public TSLinkageAction[] newArray(int size) {
            return new TSLinkageAction[size];
        }
    };
}
