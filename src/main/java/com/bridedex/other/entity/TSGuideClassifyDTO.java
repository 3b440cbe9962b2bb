/*
 * Holds a help category's id and display name, and parcels both strings with id first so the
 * category can be placed in a Parcel.
 */
package com.bridedex.other.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user-help category from /guide/my/userHelp.
 */
public class TSGuideClassifyDTO implements Parcelable {

    private String id;
    private String classifyName;

    public String getId() {
        return id;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public TSGuideClassifyDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.classifyName);
    }

    /**
     * Reads in the order writeToParcel wrote, id and then classifyName. Either one comes back null
     * if it was null when written.
     */
    protected TSGuideClassifyDTO(Parcel in) {
        this.id = in.readString();
        this.classifyName = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild this class from a Parcel. newArray
     * makes typed arrays of the requested size.
     */
    public static final Creator<TSGuideClassifyDTO> CREATOR = new Creator<TSGuideClassifyDTO>() {
        @Override
        public TSGuideClassifyDTO createFromParcel(Parcel source) {
            return new TSGuideClassifyDTO(source);
        }

        @Override
        public TSGuideClassifyDTO[] newArray(int size) {
            return new TSGuideClassifyDTO[size];
        }
    };
}
