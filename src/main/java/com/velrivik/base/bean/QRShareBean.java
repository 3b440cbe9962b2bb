/*
 * Parcelable holder for a decoded share code, passed between screens as two nested Parcelables.
 * writeToParcel and the Parcel constructor must keep the same order, common then payload, because
 * a Parcel is read back in the order it was written.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of a share QR code (Base64 of its JSON): common says what it is for, payload carries
 * the data for that use.
 */
public class QRShareBean implements Parcelable {
    private QRShareCommon common;
    private QRSharePayload payload;

    public QRShareCommon getCommon() {
        return common;
    }

    public void setCommon(QRShareCommon common) {
        this.common = common;
    }

    public QRSharePayload getPayload() {
        return payload;
    }

    public void setPayload(QRSharePayload payload) {
        this.payload = payload;
    }

    public QRShareBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.common, flags);
        dest.writeParcelable(this.payload, flags);
    }

    protected QRShareBean(Parcel in) {
        // Each nested read uses that class's own loader. A field written as null reads back as
        // null.
        this.common = in.readParcelable(QRShareCommon.class.getClassLoader());
        this.payload = in.readParcelable(QRSharePayload.class.getClassLoader());
    }

    /**
     * Parcel readers such as getParcelableExtra use this to rebuild the object.
     */
    public static final Creator<QRShareBean> CREATOR = new Creator<QRShareBean>() {
        @Override
        public QRShareBean createFromParcel(Parcel source) {
            return new QRShareBean(source);
        }

        @Override
        public QRShareBean[] newArray(int size) {
            return new QRShareBean[size];
        }
    };
}
