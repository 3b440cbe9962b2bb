/*
 * Holds a room's id, name, image, device count and a selected flag, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, because a Parcel is read back by position, not by name. A setter on roomName, image
 * or selected changes the copy that is written next.
 */
package com.bridedex.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A room of a family, from /family/roomList.
 */
public class TSFamilyRoom implements Parcelable {

    private String id;
    private String roomName;
    private String image;
    private int deviceNum;
    /**
     * roomName, image and selected have setters, while id and deviceNum are set here only by the
     * Parcel constructor.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TSFamilyRoom() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.roomName);
        dest.writeString(this.image);
        dest.writeInt(this.deviceNum);
        // The flag is written as a single byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected TSFamilyRoom(Parcel in) {
        this.id = in.readString();
        this.roomName = in.readString();
        this.image = in.readString();
        this.deviceNum = in.readInt();
        this.selected = in.readByte() != 0;
    }

    public static final Creator<TSFamilyRoom> CREATOR = new Creator<TSFamilyRoom>() {
        @Override
        public TSFamilyRoom createFromParcel(Parcel source) {
            return new TSFamilyRoom(source);
        }

        @Override
        public TSFamilyRoom[] newArray(int size) {
            return new TSFamilyRoom[size];
        }
    };
}
