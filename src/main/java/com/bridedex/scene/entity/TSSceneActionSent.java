/*
 * Carries only a target device id, a command and an optional delay as an Android Parcelable, a
 * reduced form of TSSceneAction without its ids, addresses or bookkeeping. The parcel holds two
 * strings and then the delay written with writeValue, so a null delay survives the round trip.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSSceneActionSent implements Parcelable {

    private String deviceId;//目标设备
    private String command;//目标设备执行命令
    private Integer delay;//延时时间

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Unlike TSSceneAction.getDelay, a missing delay comes back as null, not -1, so callers must
     * check it before unboxing.
     */
    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.command);
        dest.writeValue(this.delay);
    }

    /**
     * Must read in the same order as writeToParcel and the Parcel constructor, or the fields land
     * in the wrong places.
     */
    public void readFromParcel(Parcel source) {
        this.deviceId = source.readString();
        this.command = source.readString();
        this.delay = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    public TSSceneActionSent() {
    }

    protected TSSceneActionSent(Parcel in) {
        this.deviceId = in.readString();
        this.command = in.readString();
        this.delay = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<TSSceneActionSent> CREATOR = new Creator<TSSceneActionSent>() {
        @Override
        public TSSceneActionSent createFromParcel(Parcel source) {
            return new TSSceneActionSent(source);
        }

        @Override
        public TSSceneActionSent[] newArray(int size) {
            return new TSSceneActionSent[size];
        }
    };
}
