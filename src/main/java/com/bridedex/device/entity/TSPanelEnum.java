/*
 * Holds one option of an enumerated point value, with a display name, the value string and a sort
 * number, as a Parcelable. TSPanelPoint writes lists of it with writeTypedList and rebuilds them
 * with createTypedArrayList and this class's CREATOR, so no class name is stored per element.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSPanelEnum implements Parcelable {

    /**
     * 枚举状态显示名
     */
    private String entryName;

    /**
     * 枚举状态的状态值
     */
    private String entryValue;

    /**
     * 排序
     */
    private int sort;

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(String entryValue) {
        this.entryValue = entryValue;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entryName);
        dest.writeString(this.entryValue);
        dest.writeInt(this.sort);
    }

    public void readFromParcel(Parcel source) {
        this.entryName = source.readString();
        this.entryValue = source.readString();
        this.sort = source.readInt();
    }

    public TSPanelEnum() {
    }

    protected TSPanelEnum(Parcel in) {
        this.entryName = in.readString();
        this.entryValue = in.readString();
        this.sort = in.readInt();
    }

    /**
     * Passed directly to createTypedArrayList by TSPanelPoint; newArray returns a null-filled
     * array.
     */
    public static final Parcelable.Creator<TSPanelEnum> CREATOR = new Parcelable.Creator<TSPanelEnum>() {
        @Override
        public TSPanelEnum createFromParcel(Parcel source) {
            return new TSPanelEnum(source);
        }

        @Override
        public TSPanelEnum[] newArray(int size) {
            return new TSPanelEnum[size];
        }
    };
}
