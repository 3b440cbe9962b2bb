/*
 * Describes one domain entry with a type code, a country identifier and a flag string, and passes
 * it through an Android Parcel. writeToParcel, readFromParcel and the Parcel constructor all use
 * the order domain, type, countryId, flag; changing one without the others misreads every later
 * field.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSDomain implements Parcelable {

    private String domain;
    private int type;
    private String countryId;
    private String flag;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.domain);
        dest.writeInt(this.type);
        dest.writeString(this.countryId);
        dest.writeString(this.flag);
    }

    /**
     * Overwrites this instance's fields from a parcel, so an existing object can be refilled
     * instead of a new one being created.
     */
    public void readFromParcel(Parcel source) {
        this.domain = source.readString();
        this.type = source.readInt();
        this.countryId = source.readString();
        this.flag = source.readString();
    }

    public TSDomain() {
    }

    protected TSDomain(Parcel in) {
        this.domain = in.readString();
        this.type = in.readInt();
        this.countryId = in.readString();
        this.flag = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates the
     * array and leaves each slot null.
     */
    public static final Parcelable.Creator<TSDomain> CREATOR = new Parcelable.Creator<TSDomain>() {
        @Override
        public TSDomain createFromParcel(Parcel source) {
            return new TSDomain(source);
        }

        @Override
        public TSDomain[] newArray(int size) {
            return new TSDomain[size];
        }
    };
}
