/*
 * Carries two image strings and two integer Y values, and lets Android pass them between
 * components as a Parcel. writeToParcel, readFromParcel and the Parcel constructor all use the
 * fixed order srcImage, markImage, locationY, milliY. A Parcel keeps no field names, so changing
 * that order in one of them and not the others makes reads pick up the wrong values.
 */
package com.bridedex.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSImageCode implements Parcelable {
    //匹配图像
    private String srcImage;
    //生成滑块
    private String markImage;

    //Y轴
    private int locationY;

    private int milliY;

    public String getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public String getMarkImage() {
        return markImage;
    }

    public void setMarkImage(String markImage) {
        this.markImage = markImage;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public int getMilliY() {
        return milliY;
    }

    public void setMilliY(int milliY) {
        this.milliY = milliY;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.srcImage);
        dest.writeString(this.markImage);
        dest.writeInt(this.locationY);
        dest.writeInt(this.milliY);
    }

    /**
     * Refills an existing instance rather than making a new one, reading in writeToParcel's order;
     * a null string written there comes back as null.
     */
    public void readFromParcel(Parcel source) {
        this.srcImage = source.readString();
        this.markImage = source.readString();
        this.locationY = source.readInt();
        this.milliY = source.readInt();
    }

    public TSImageCode() {
    }

    protected TSImageCode(Parcel in) {
        this.srcImage = in.readString();
        this.markImage = in.readString();
        this.locationY = in.readInt();
        this.milliY = in.readInt();
    }

    public static final Parcelable.Creator<TSImageCode> CREATOR = new Parcelable.Creator<TSImageCode>() {
        @Override
        public TSImageCode createFromParcel(Parcel source) {
            return new TSImageCode(source);
        }

        @Override
        public TSImageCode[] newArray(int size) {
            return new TSImageCode[size];
        }
    };
}
