/*
 * Value object for one access point, with getters and setters over eight fields, an eight-argument
 * constructor in column order, a parcel form and an ordering by signal strength. The DAO builds
 * rows through that constructor and the setters. The parcel writes fields in the same order that
 * CREATOR reads them.
 */
package com.bridedex.tcp.tcp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi access point, as scanned by the phone or a device and as saved with its password in table
 * "AP_WIFI_INFO" by ApWifiInfoDao, keyed by bssid. Lists sort strongest signal first.
 */
public class ApWifiInfo implements Parcelable, Comparable<ApWifiInfo> {

    private String bssid;
    private String ssid;
    /**
     * Signal strength, where a higher value sorts first; for example, -40 sorts before -70.
     */
    private int rssi;
    private String auth;
    /**
     * Frequency in MHz as is24GHz reads it: 2437 counts as 2.4 GHz, and 5180 does not.
     */
    private int frequency;
    private int channel;
    private String pwd;
    private long saveTime;

    public ApWifiInfo(String bssid, String ssid, int rssi, String auth, int frequency, int channel,
                      String pwd, long saveTime) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.auth = auth;
        this.frequency = frequency;
        this.channel = channel;
        this.pwd = pwd;
        this.saveTime = saveTime;
    }

    public ApWifiInfo() {
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * "WPA", "WEP" or "OPEN".
     */
    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * An open network needs no password.
     */
    public boolean isEmptyPassword() {
        // Only the exact string "OPEN" counts, so a null auth or "open" in lower case returns
        // false.
        return "OPEN".equals(auth);
    }

    /**
     * On the 2.4 GHz band (2400 to 2500 MHz).
     */
    public boolean is24GHz() {
        // Both ends are inclusive, so 2400 and 2500 both return true.
        return frequency >= 2400 && frequency <= 2500;
    }

    @Override
    public int compareTo(ApWifiInfo other) {
        // The arguments are swapped so that a larger rssi comes first. Comparing -40 with -70
        // gives Integer.compare(-70, -40) = -1, so -40 sorts ahead. Integer.compare avoids the
        // overflow a subtraction could hit.
        return Integer.compare(other.rssi, rssi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bssid);
        dest.writeString(ssid);
        dest.writeInt(rssi);
        dest.writeString(auth);
        dest.writeInt(frequency);
        dest.writeInt(channel);
        dest.writeString(pwd);
        dest.writeLong(saveTime);
    }

    public static final Creator<ApWifiInfo> CREATOR = new Creator<ApWifiInfo>() {
        @Override
        public ApWifiInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the order
            // writeToParcel wrote them: bssid, ssid, rssi, auth, frequency, channel, pwd,
            // saveTime.
            return new ApWifiInfo(source.readString(), source.readString(), source.readInt(),
                    source.readString(), source.readInt(), source.readInt(), source.readString(),
                    source.readLong());
        }

        @Override
        public ApWifiInfo[] newArray(int size) {
            return new ApWifiInfo[size];
        }
    };
}
