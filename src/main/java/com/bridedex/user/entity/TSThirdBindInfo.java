/*
 * Holds a third-party name and a boolean outcome, flattened to and rebuilt from an Android Parcel
 * in the order name, then flag.
 */
package com.bridedex.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSThirdBindInfo implements Parcelable {
    private String thirdName;
    private boolean result;

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thirdName);
        // Parcel has no boolean write here, so the flag goes out as one byte, 1 for true and 0 for
        // false.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        this.thirdName = source.readString();
        // Any nonzero byte reads back as true, so the 1 or 0 written by writeToParcel round-trips
        // to the same value.
        this.result = source.readByte() != 0;
    }

    public TSThirdBindInfo() {
    }

    /**
     * Used by CREATOR; it reads the two values in writeToParcel's order, name before flag.
     */
    protected TSThirdBindInfo(Parcel in) {
        this.thirdName = in.readString();
        this.result = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TSThirdBindInfo> CREATOR = new Parcelable.Creator<TSThirdBindInfo>() {
        @Override
        public TSThirdBindInfo createFromParcel(Parcel source) {
            return new TSThirdBindInfo(source);
        }

        @Override
        public TSThirdBindInfo[] newArray(int size) {
            return new TSThirdBindInfo[size];
        }
    };
}
