/*
 * Holds one family as the app receives it: name, flag, user type, invitation sender and id,
 * coordinates and room count. It is Parcelable so it can pass between components. writeToParcel
 * and the Parcel constructor handle all nine fields in one fixed order, so a new field must be
 * added to both at the same position. flag, sender and inviteId have getters but no setters, so
 * within this class only the Parcel constructor assigns them.
 */
package com.bridedex.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family from /family/list. flag 2 marks an invitation not yet accepted; sender and inviteId
 * describe that invitation.
 */
public class TSFamily implements Parcelable {

    /**
     * Starts non-null on an instance made with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever was written, which may be null.
     */
    private String id = "";
    private String familyName;
    private int flag;
    private int userType;
    private String sender;
    private String inviteId;
    /**
     * Coordinates are kept as text, so callers must parse them before doing any arithmetic.
     */
    private String longitude;
    private String latitude;
    private int roomNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getFlag() {
        return flag;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getSender() {
        return sender;
    }

    public String getInviteId() {
        return inviteId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public TSFamily() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings use writeString and ints use writeInt; the Parcel constructor must mirror both
        // the order and the type of each write.
        dest.writeString(this.id);
        dest.writeString(this.familyName);
        dest.writeInt(this.flag);
        dest.writeInt(this.userType);
        dest.writeString(this.sender);
        dest.writeString(this.inviteId);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeInt(this.roomNum);
    }

    protected TSFamily(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them; reading an int where a string
        // was written would shift every later field.
        this.id = in.readString();
        this.familyName = in.readString();
        this.flag = in.readInt();
        this.userType = in.readInt();
        this.sender = in.readString();
        this.inviteId = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.roomNum = in.readInt();
    }

    /**
     * Android uses this to rebuild a TSFamily from a Parcel, for example when one is passed
     * through an Intent or a Bundle.
     */
    public static final Creator<TSFamily> CREATOR = new Creator<TSFamily>() {
        @Override
        public TSFamily createFromParcel(Parcel source) {
            return new TSFamily(source);
        }

        @Override
        public TSFamily[] newArray(int size) {
            return new TSFamily[size];
        }
    };
}
