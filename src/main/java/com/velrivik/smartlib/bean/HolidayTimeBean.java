/*
 * Carries four int times, a morning start and end and an afternoon start and end, and passes them
 * through a Parcel. writeToParcel and the Parcel constructor must handle the four values in the
 * same order.
 */
package com.velrivik.smartlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HolidayTimeBean implements Parcelable {
    private int amStartTime;
    private int amEndTime;
    private int pmStartTime;
    private int pmEndTime;

    public HolidayTimeBean() {
    }

    /**
     * Reads in the same order writeToParcel writes. Reordering either side silently swaps values
     * between fields.
     */
    protected HolidayTimeBean(Parcel in) {
        amStartTime = in.readInt();
        amEndTime = in.readInt();
        pmStartTime = in.readInt();
        pmEndTime = in.readInt();
    }

    public int getAmStartTime() {
        return amStartTime;
    }

    public void setAmStartTime(int amStartTime) {
        this.amStartTime = amStartTime;
    }

    public int getAmEndTime() {
        return amEndTime;
    }

    public void setAmEndTime(int amEndTime) {
        this.amEndTime = amEndTime;
    }

    public int getPmStartTime() {
        return pmStartTime;
    }

    public void setPmStartTime(int pmStartTime) {
        this.pmStartTime = pmStartTime;
    }

    public int getPmEndTime() {
        return pmEndTime;
    }

    public void setPmEndTime(int pmEndTime) {
        this.pmEndTime = pmEndTime;
    }

    /**
     * Android finds this factory through the public static field named CREATOR when it rebuilds
     * the object, so the name must not change.
     */
    public static final Creator<HolidayTimeBean> CREATOR = new Creator<HolidayTimeBean>() {
        @Override
        public HolidayTimeBean createFromParcel(Parcel in) {
            return new HolidayTimeBean(in);
        }

        @Override
        public HolidayTimeBean[] newArray(int size) {
            return new HolidayTimeBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(amStartTime);
        parcel.writeInt(amEndTime);
        parcel.writeInt(pmStartTime);
        parcel.writeInt(pmEndTime);
    }
}
