/*
 * Holds a device group's id, name, on/off state, mesh identifiers, an abstract id and an int
 * supportGroup value, and carries them across Android Parcels. Its only constructor reads from a
 * Parcel, so new instances come from CREATOR, while the setters change fields afterwards. The
 * constructor and writeToParcel keep the same seven-field order.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSDeviceGroup implements Parcelable {
    private String id;
    private String groupName;
    /**
     * Stored in a parcel as a single byte, because this class writes booleans through writeByte.
     */
    private boolean onoff;
    private String meshId;
    private String meshGroupAddr;
    private String abstractId;
    private int supportGroup;

    protected TSDeviceGroup(Parcel in) {
        id = in.readString();
        groupName = in.readString();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 0 or 1.
        onoff = in.readByte() != 0;
        meshId = in.readString();
        meshGroupAddr = in.readString();
        abstractId = in.readString();
        supportGroup = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(groupName);
        // true becomes 1 and false becomes 0, which matches the nonzero check in the constructor.
        dest.writeByte((byte) (onoff ? 1 : 0));
        dest.writeString(meshId);
        dest.writeString(meshGroupAddr);
        dest.writeString(abstractId);
        // supportGroup is the last field written, so new fields must be added after it on both the
        // write side and the read side to keep the order aligned.
        dest.writeInt(supportGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TSDeviceGroup> CREATOR = new Creator<TSDeviceGroup>() {
        @Override
        public TSDeviceGroup createFromParcel(Parcel in) {
            return new TSDeviceGroup(in);
        }

        @Override
        public TSDeviceGroup[] newArray(int size) {
            return new TSDeviceGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isOnoff() {
        return onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getMeshGroupAddr() {
        return meshGroupAddr;
    }

    public void setMeshGroupAddr(String meshGroupAddr) {
        this.meshGroupAddr = meshGroupAddr;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    public int getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(int supportGroup) {
        this.supportGroup = supportGroup;
    }
}
