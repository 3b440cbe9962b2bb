package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gateway a device hangs under, as the cloud nests it in TSDevice. No caller reads a field of
 * it yet, so it carries none.
 */
public class TSDeviceGateway implements Parcelable {

    public TSDeviceGateway() {
    }

    protected TSDeviceGateway(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<TSDeviceGateway> CREATOR = new Creator<TSDeviceGateway>() {
        @Override
        public TSDeviceGateway createFromParcel(Parcel source) {
            return new TSDeviceGateway(source);
        }

        @Override
        public TSDeviceGateway[] newArray(int size) {
            return new TSDeviceGateway[size];
        }
    };
}
