/*
 * Generic MQTT message envelope holding a method string, a MqttCommon header and a payload of type
 * T. Because T is erased at runtime, writeToParcel records the payload's class name before the
 * payload itself. The readers resolve that name with Class.forName to get the class loader that
 * readParcelable needs.
 */
package com.bridedex.passage.mqtt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridedex.core.utils.TSLogger;

public class MqttResponse<T> implements Parcelable {

    public String method;
    public MqttCommon common;
    public T data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public MqttCommon getCommon() {
        return common;
    }

    public void setCommon(MqttCommon common) {
        this.common = common;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MqttResponse{" +
                "common=" + common +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.method);
        dest.writeParcelable(this.common, flags);
        // The name comes from the runtime object, so a subclass instance records the subclass
        // name. A payload that is not Parcelable is still named here, but it is written as null
        // and reads back as null.
        dest.writeString(data.getClass().getName());
        // the readers expect the data itself after its class name
        dest.writeParcelable(data instanceof Parcelable ? (Parcelable) data : null, flags);
    }

    public void readFromParcel(Parcel in) {
        this.method = in.readString();
        this.common = in.readParcelable(MqttCommon.class.getClassLoader());
        String s = in.readString();
        // If the named class cannot be loaded, data is not assigned and keeps its previous value,
        // and the exception text is passed to TSLogger.e.
        try{
            this.data = in.readParcelable(Class.forName(s).getClassLoader());
        }catch (ClassNotFoundException e){
            TSLogger.e(e.toString(), "T-Smart");
        }

    }

    public MqttResponse() {
    }

    protected MqttResponse(Parcel in) {
        this.method = in.readString();
        this.common = in.readParcelable(MqttCommon.class.getClassLoader());

        String s = in.readString();
        try{
            // Here a failed class lookup leaves data null, and the stack trace is printed.
            this.data = in.readParcelable(Class.forName(s).getClassLoader());
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    public static final Creator<MqttResponse> CREATOR = new Creator<MqttResponse>() {
        @Override
        public MqttResponse createFromParcel(Parcel source) {
            return new MqttResponse(source);
        }

        @Override
        public MqttResponse[] newArray(int size) {
            return new MqttResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
