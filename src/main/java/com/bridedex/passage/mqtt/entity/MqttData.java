/*
 * Holds a mac string, an int command code and a list of TSAttribute objects for MQTT exchanges,
 * and parcels them in that order. The list is written with writeTypedList and read with
 * createTypedArrayList and TSAttribute.CREATOR. Elements are therefore stored without their class
 * names and always come back as plain TSAttribute.
 */
package com.bridedex.passage.mqtt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridedex.core.entity.TSAttribute;

import java.util.List;

/**
 * @Description: T-Smart 对象通信格式
 */

public class MqttData implements Parcelable {

    private String mac;
    private int cmd;
    private List<TSAttribute> command;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public List<TSAttribute> getCommand() {
        return command;
    }

    public void setCommand(List<TSAttribute> command) {
        this.command = command;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeInt(this.cmd);
        // writeTypedList writes the element count first. A null list is recorded as -1, and
        // createTypedArrayList turns that back into null.
        dest.writeTypedList(this.command);
    }

    public void readFromParcel(Parcel in) {
        this.mac = in.readString();
        this.cmd = in.readInt();
        // Replaces any list held before with a newly created one instead of adding to it.
        this.command = in.createTypedArrayList(TSAttribute.CREATOR);
    }

    public MqttData() {
    }

    protected MqttData(Parcel in) {
        this.mac = in.readString();
        this.cmd = in.readInt();
        this.command = in.createTypedArrayList(TSAttribute.CREATOR);
    }

    public static final Parcelable.Creator<MqttData> CREATOR = new Parcelable.Creator<MqttData>() {
        @Override
        public MqttData createFromParcel(Parcel source) {
            return new MqttData(source);
        }

        @Override
        public MqttData[] newArray(int size) {
            return new MqttData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
