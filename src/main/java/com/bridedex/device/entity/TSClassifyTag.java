/*
 * Holds a tag's name, description and sequence string, and carries them across Android Parcels.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSClassifyTag implements Parcelable{

    private String tagName;
    private String tagDesc;
    private String sequence;

    /**
     * Fields are read in the same order that writeToParcel writes them; changing either order
     * alone would put values into the wrong field.
     */
    protected TSClassifyTag(Parcel in) {
        tagName= in.readString();
        tagDesc= in.readString();
        sequence= in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
        dest.writeString(tagDesc);
        dest.writeString(sequence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TSClassifyTag> CREATOR = new Creator<TSClassifyTag>() {
        @Override
        public TSClassifyTag createFromParcel(Parcel in) {
            return new TSClassifyTag(in);
        }

        @Override
        public TSClassifyTag[] newArray(int size) {
            return new TSClassifyTag[size];
        }
    };
}
