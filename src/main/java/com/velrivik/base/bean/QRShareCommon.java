/*
 * Parcelable header of a share code. writeToParcel writes companyId and then type, and the Parcel
 * constructor reads them back in that same order, which must stay matched.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * companyId of the app that made the code; type 1 adds a device, 2 signs in a TV, 3 joins a
 * family, 4 loads a product's devices.
 */
public class QRShareCommon implements Parcelable {
    private String companyId;
    /**
     * When unset this is 0, which is none of the listed uses.
     */
    private int type;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public QRShareCommon() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so an unset companyId
        // survives the round trip.
        dest.writeString(this.companyId);
        dest.writeInt(this.type);
    }

    protected QRShareCommon(Parcel in) {
        this.companyId = in.readString();
        // A new field has to go in at the same position in both writeToParcel and this
        // constructor.
        this.type = in.readInt();
    }

    public static final Creator<QRShareCommon> CREATOR = new Creator<QRShareCommon>() {
        @Override
        public QRShareCommon createFromParcel(Parcel source) {
            return new QRShareCommon(source);
        }

        @Override
        public QRShareCommon[] newArray(int size) {
            return new QRShareCommon[size];
        }
    };
}
