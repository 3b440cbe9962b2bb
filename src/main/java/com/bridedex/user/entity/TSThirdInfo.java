/*
 * Stores a third-party account's id, nickname and integer type, and moves them through an Android
 * Parcel. All three are written and read back in the fixed order id, name, type. writeToParcel,
 * readFromParcel and the Parcel constructor must keep that order together, or values land in the
 * wrong fields.
 */
package com.bridedex.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSThirdInfo implements Parcelable {
    //第三方id
    private String thirdId;
    //第三方昵称
    private String thirdName;
    //第三方类型
    private int type;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public int getType() {
        return type;
    }

    /**
     * An instance never given a type keeps the int default 0, and that 0 is what writeToParcel
     * sends.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thirdId);
        dest.writeString(this.thirdName);
        dest.writeInt(this.type);
    }

    public void readFromParcel(Parcel source) {
        this.thirdId = source.readString();
        this.thirdName = source.readString();
        this.type = source.readInt();
    }

    public TSThirdInfo() {
    }

    protected TSThirdInfo(Parcel in) {
        this.thirdId = in.readString();
        this.thirdName = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor
     * and to allocate typed arrays of the requested size.
     */
    public static final Parcelable.Creator<TSThirdInfo> CREATOR = new Parcelable.Creator<TSThirdInfo>() {
        @Override
        public TSThirdInfo createFromParcel(Parcel source) {
            return new TSThirdInfo(source);
        }

        @Override
        public TSThirdInfo[] newArray(int size) {
            return new TSThirdInfo[size];
        }
    };
}
