/*
 * Same payload as MqttData, except that the TSAttribute values are keyed by string and the map is
 * parcelled by hand. writeToParcel writes mac, cmd and the entry count, then each key followed by
 * its value. The Parcel constructor and readFromParcel rebuild a HashMap by reading exactly that
 * many key-value pairs.
 */
package com.bridedex.passage.mqtt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridedex.core.entity.TSAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: T-Smart 对象通信格式
 */

public class MqttDataRec implements Parcelable {

    private String mac;
    private int cmd;
    private Map<String, TSAttribute> command;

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


    public Map<String, TSAttribute> getCommand() {
        return command;
    }

    public void setCommand(Map<String, TSAttribute> command) {
        this.command = command;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeInt(this.cmd);
        // The count tells the readers how many pairs to read. A map with keys "a" and "b" is
        // written as 2, "a", value, "b", value, in the map's iteration order.
        dest.writeInt(this.command.size());
        for (Map.Entry<String, TSAttribute> entry : this.command.entrySet()) {
            dest.writeString(entry.getKey());
            // writeParcelable stores the value's class name ahead of its data, which is why the
            // readers pass a class loader to readParcelable.
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public void readFromParcel(Parcel in) {
        this.mac = in.readString();
        this.cmd = in.readInt();
        int commandSize = in.readInt();
        // The count only sets the HashMap's initial capacity; a count of 0 gives an empty,
        // non-null map.
        this.command = new HashMap<String, TSAttribute>(commandSize);
        for (int i = 0; i < commandSize; i++) {
            String key = in.readString();
            TSAttribute value = in.readParcelable(TSAttribute.class.getClassLoader());
            this.command.put(key, value);
        }
    }

    public MqttDataRec() {
    }

    protected MqttDataRec(Parcel in) {
        this.mac = in.readString();
        this.cmd = in.readInt();

        int commandSize = in.readInt();
        this.command = new HashMap<String, TSAttribute>(commandSize);
        for (int i = 0; i < commandSize; i++) {
            String key = in.readString();
            TSAttribute value = in.readParcelable(TSAttribute.class.getClassLoader());
            this.command.put(key, value);
        }
    }

    public static final Parcelable.Creator<MqttDataRec> CREATOR = new Parcelable.Creator<MqttDataRec>() {
        @Override
        public MqttDataRec createFromParcel(Parcel source) {
            return new MqttDataRec(source);
        }

        @Override
        public MqttDataRec[] newArray(int size) {
            return new MqttDataRec[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
