package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A value of TSDataPointDetail's point map. Nothing reads its fields, so it parcels as empty.
 */
public class TSDataPoint implements Parcelable {

    public TSDataPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<TSDataPoint> CREATOR = new Creator<TSDataPoint>() {
        @Override
        public TSDataPoint createFromParcel(Parcel source) {
            return new TSDataPoint();
        }

        @Override
        public TSDataPoint[] newArray(int size) {
            return new TSDataPoint[size];
        }
    };
}
