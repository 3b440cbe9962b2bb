/*
 * Carries one BLE transfer: the payload bytes, the target service and characteristic UUIDs, a
 * per-item send callback, read flags, the send outcome with an error text, and a resend counter.
 * It is Parcelable. Only six fields cross a parcel, read back in the same order writeToParcel
 * writes them, so after a round trip the UUIDs and the callback are null.
 */
package com.soldaren.blelib.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BleData implements Parcelable {
    private boolean sendResult;//发送结果
    private String errorDes;//错误描述
    private byte[] data;//发送的数据
    private UUID uuidServices;
    private UUID uuidCharacteristic;
    private BleSendDataCallback callback;
    /**
     * Defaults to true, so items built with the no-arg constructor, such as split packets, keep it
     * on unless a caller clears it.
     */
    private boolean needReadCharacteristic = true;//是否需要读数据
    private boolean isRead;//是否是读数据
    /**
     * Counts retries made through resend(). The manager stops retrying an item once this reaches
     * 3.
     */
    private int resendTime=0;
    public BleData() {

    }

    /**
     * Must read the same types in the same order as writeToParcel, or every later field shifts.
     */
    protected BleData(Parcel in) {
        sendResult = in.readByte() != 0;
        errorDes = in.readString();
        data = in.createByteArray();
        needReadCharacteristic = in.readByte() != 0;
        isRead = in.readByte() != 0;
        resendTime=in.readInt();
    }

    public static final Creator<BleData> CREATOR = new Creator<BleData>() {
        @Override
        public BleData createFromParcel(Parcel in) {
            return new BleData(in);
        }

        @Override
        public BleData[] newArray(int size) {
            return new BleData[size];
        }
    };

    public boolean getSendResult() {
        return sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    /**
     * Returns the same value as getSendResult, under a second name.
     */
    public boolean isSendSuccess() {
        return sendResult;
    }

    public String getErrorDes() {
        return errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public BleSendDataCallback getCallback() {
        return callback;
    }

    public void setCallback(BleSendDataCallback callback) {
        this.callback = callback;
    }

    public boolean isNeedReadCharacteristic() {
        return needReadCharacteristic;
    }

    public void setNeedReadCharacteristic(boolean needReadCharacteristic) {
        this.needReadCharacteristic = needReadCharacteristic;
    }



    /**
     * True for both a null payload and a zero-length payload.
     */
    public boolean isEmpty(){
        if(data==null || data.length==0){
            return true;
        }
        return false;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    @Override
    public String toString() {
        return "BleData{" +
                "sendResult=" + sendResult +
                ", errorDes='" + errorDes + '\'' +
                ", callback=" + callback +
                ", needReadCharacteristic=" + needReadCharacteristic +
                '}';
    }

    /**
     * Never returns null: an unset payload comes back as a new empty array, so callers can take
     * length directly. A set array is returned as the same reference.
     */
    public byte[] getData() {
        if(data==null)
            return new byte[0];
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public UUID getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(UUID uuidServices) {
        this.uuidServices = uuidServices;
    }

    public UUID getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(UUID uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (sendResult ? 1 : 0));
        dest.writeString(errorDes);
        dest.writeByteArray(data);
        dest.writeByte((byte) (needReadCharacteristic ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(resendTime);
    }

    /**
     * Called before each retry. Under the manager's limit the counter goes 0, 1, 2, 3, which
     * allows at most three retries after the first attempt.
     */
    public void resend () {
        resendTime++;
    }
    public int getResendTime () {
        return resendTime;
    }
}
