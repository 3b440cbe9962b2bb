/*
 * Holds one enum entry of a product's data point: the point index, product id, entry name and
 * value, and a sort number. It carries these across Android Parcels, and writeToParcel,
 * readFromParcel and the Parcel constructor all use the same field order. TSDataPointDetail embeds
 * a list of these entries, which it reads back through this class's CREATOR.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSDataPointEnum implements Parcelable{
   private int pointIdx;
   private String productId;
   private String entryName;
   private String entryValue;
   private int sort;

    public int getPointIdx() {
        return pointIdx;
    }

    public void setPointIdx(int pointIdx) {
        this.pointIdx = pointIdx;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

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
        // Order is int, three strings, int; every reader must follow it exactly, because a Parcel
        // holds no field names.
        dest.writeInt(this.pointIdx);
        dest.writeString(this.productId);
        dest.writeString(this.entryName);
        dest.writeString(this.entryValue);
        dest.writeInt(this.sort);
    }

    /**
     * Refills an existing instance in place, unlike CREATOR, which always allocates a new one.
     */
    public void readFromParcel(Parcel source) {
        this.pointIdx = source.readInt();
        this.productId = source.readString();
        this.entryName = source.readString();
        this.entryValue = source.readString();
        this.sort = source.readInt();
    }

    public TSDataPointEnum() {
    }

    protected TSDataPointEnum(Parcel in) {
        this.pointIdx = in.readInt();
        this.productId = in.readString();
        this.entryName = in.readString();
        this.entryValue = in.readString();
        this.sort = in.readInt();
    }

    /**
     * Used by Parcel.createTypedArrayList to rebuild each element of a typed list.
     */
    public static final Parcelable.Creator<TSDataPointEnum> CREATOR = new Parcelable.Creator<TSDataPointEnum>() {
        @Override
        public TSDataPointEnum createFromParcel(Parcel source) {
            return new TSDataPointEnum(source);
        }

        @Override
        public TSDataPointEnum[] newArray(int size) {
            return new TSDataPointEnum[size];
        }
    };
}
