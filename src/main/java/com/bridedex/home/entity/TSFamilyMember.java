/*
 * Holds one family member: user and family ids, user type, in-family nickname, user name, contact
 * fields and avatar URL. It is Parcelable so a member can pass between components. Every field has
 * a getter and none has a setter, so within this class only the Parcel constructor assigns them.
 * writeToParcel and the Parcel constructor must keep the same order of the eight fields.
 */
package com.bridedex.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a family, from /family/memberList.
 */
public class TSFamilyMember implements Parcelable {

    private String userId;
    private String familyId;
    /**
     * The only int field; it is written with writeInt and read with readInt at the third position.
     */
    private int userType;
    private String nickNameInFamily;
    private String userName;
    private String phone;
    private String email;
    private String headImgUrl;

    public String getUserId() {
        return userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public int getUserType() {
        return userType;
    }

    public String getNickNameInFamily() {
        return nickNameInFamily;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public TSFamilyMember() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and the single int are written in this order; the Parcel constructor must read
        // them back identically.
        dest.writeString(this.userId);
        dest.writeString(this.familyId);
        dest.writeInt(this.userType);
        dest.writeString(this.nickNameInFamily);
        dest.writeString(this.userName);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.headImgUrl);
    }

    protected TSFamilyMember(Parcel in) {
        // Mirrors writeToParcel; changing the order or a read type would shift every later field.
        this.userId = in.readString();
        this.familyId = in.readString();
        this.userType = in.readInt();
        this.nickNameInFamily = in.readString();
        this.userName = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.headImgUrl = in.readString();
    }

    /**
     * Android uses this to rebuild a member from a Parcel and newArray to create arrays of
     * members.
     */
    public static final Creator<TSFamilyMember> CREATOR = new Creator<TSFamilyMember>() {
        @Override
        public TSFamilyMember createFromParcel(Parcel source) {
            return new TSFamilyMember(source);
        }

        @Override
        public TSFamilyMember[] newArray(int size) {
            return new TSFamilyMember[size];
        }
    };
}
