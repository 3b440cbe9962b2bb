/*
 * Groups the shared header values of an MQTT message: serial, product id, uid and a long
 * timestamp. MqttResponse embeds one of these and parcels it with writeParcelable, which calls
 * writeToParcel here. The three strings go first and the long goes last, and both readers repeat
 * that order.
 */
package com.bridedex.passage.mqtt.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mqtt 通用字段
 */
public class MqttCommon implements Parcelable{

    /**
     * The fields are public as well as exposed through getters and setters, so any code can assign
     * them directly without going through the setters.
     */
    public String serial;
    public String productId;
    public String uid;
    /**
     * Stored and parcelled as a 64-bit long; this class fixes no unit for it.
     */
    public long timestamp;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serial);
        dest.writeString(this.productId);
        dest.writeString(this.uid);
        dest.writeLong(this.timestamp);
    }

    public void readFromParcel(Parcel in) {
        this.serial = in.readString();
        this.productId = in.readString();
        this.uid = in.readString();
        this.timestamp = in.readLong();
    }

    public MqttCommon() {
    }

    protected MqttCommon(Parcel in) {
        this.serial = in.readString();
        this.productId = in.readString();
        this.uid = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<MqttCommon> CREATOR = new Parcelable.Creator<MqttCommon>() {
        @Override
        public MqttCommon createFromParcel(Parcel source) {
            return new MqttCommon(source);
        }

        @Override
        public MqttCommon[] newArray(int size) {
            return new MqttCommon[size];
        }
    };

    /**
     * Zero tells the Parcel framework that writeToParcel writes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
