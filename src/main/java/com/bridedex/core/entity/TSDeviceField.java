/*
 * Small Parcelable value object for a device's status data: online and reset flags, signal,
 * location, electricity and Wi-Fi name. TSDevice.setOnline writes into it. Its seven fields cross
 * a Parcel in the fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

//数据域就是装载数据的容器
public class TSDeviceField implements Parcelable {
    private int online;
    private int resetFlag;
    private int signal;
    private double longitude;
    private double latitude;
    private String electricity;
    private String wifiName;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getResetFlag() {
        return resetFlag;
    }

    public void setResetFlag(int resetFlag) {
        this.resetFlag = resetFlag;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * This integer overload widens the value to double, so setLongitude(116) stores 116.0. The
     * double overload further down keeps fractional degrees.
     */
    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    /**
     * A call with a double argument resolves to this overload, while an int argument picks the one
     * above; both set the same field.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is online, resetFlag, signal, longitude, latitude, electricity, wifiName.
        // The Parcel constructor reads in exactly this sequence, so both must change together.
        dest.writeInt(this.online);
        dest.writeInt(this.resetFlag);
        dest.writeInt(this.signal);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.electricity);
        dest.writeString(this.wifiName);
    }

    public TSDeviceField() {
    }

    protected TSDeviceField(Parcel in) {
        this.online = in.readInt();
        this.resetFlag = in.readInt();
        this.signal = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.electricity = in.readString();
        this.wifiName = in.readString();
    }

    public static final Parcelable.Creator<TSDeviceField> CREATOR = new Parcelable.Creator<TSDeviceField>() {
        @Override
        public TSDeviceField createFromParcel(Parcel source) {
            return new TSDeviceField(source);
        }

        @Override
        public TSDeviceField[] newArray(int size) {
            return new TSDeviceField[size];
        }
    };
}
