/*
 * Carries one area entry, made of an id, English and Chinese names and a code, all as strings. It
 * is passed between Android components as a Parcelable. writeToParcel, readFromParcel and the
 * Parcel constructor all use the order id, nameEn, nameZh, countyCode, and CREATOR rebuilds
 * instances through the constructor.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistryAreaInfo implements Parcelable {
    /**
     * id : 72c14e5d-7518-8546-24e3-5f1bf97fa095
     * nameEn : Beijing
     * nameZh : 北京
     * countyCode : 86
     */

    private String id;
    private String nameEn;
    private String nameZh;
    private String countyCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    @Override
    public String toString() {
        return "RegistryAreaInfo{" +
                "id='" + id + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", nameZh='" + nameZh + '\'' +
                ", countyCode='" + countyCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All four values are strings, so a changed order would still read without error but put
        // values in the wrong fields, such as nameEn landing in id.
        dest.writeString(this.id);
        dest.writeString(this.nameEn);
        dest.writeString(this.nameZh);
        dest.writeString(this.countyCode);
    }

    /**
     * Fills an existing object with the same reads as the Parcel constructor; both must stay in
     * step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.nameEn = source.readString();
        this.nameZh = source.readString();
        this.countyCode = source.readString();
    }

    public RegistryAreaInfo() {
    }

    protected RegistryAreaInfo(Parcel in) {
        this.id = in.readString();
        this.nameEn = in.readString();
        this.nameZh = in.readString();
        this.countyCode = in.readString();
    }

    public static final Parcelable.Creator<RegistryAreaInfo> CREATOR = new Parcelable.Creator<RegistryAreaInfo>() {
        @Override
        public RegistryAreaInfo createFromParcel(Parcel source) {
            return new RegistryAreaInfo(source);
        }

        @Override
        public RegistryAreaInfo[] newArray(int size) {
            return new RegistryAreaInfo[size];
        }
    };
}
