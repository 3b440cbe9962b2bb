/*
 * Holds a reduced condition of seven fields and parcels them: id, deviceId, the inputType and
 * compareType codes, and inputIndex, inputValue and indexInfo as strings. Compared with
 * TSLinkageCondition it drops the linkage, uid, sort and audit fields, keeps inputIndex as a
 * String, and writes inputType before compareType. writeToParcel, the Parcel constructor and
 * readFromParcel share one order: two strings, two ints, three strings.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSLinkageConditionSent implements Parcelable {
    private String id;
    private String deviceId;
    private int inputType;
    private int compareType;
    /**
     * A String here rather than the int used by TSLinkageCondition, so a null inputIndex can be
     * carried and comes back as null through writeString and readString.
     */
    private String inputIndex;
    private String inputValue;
    private String indexInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getCompareType() {
        return compareType;
    }

    public void setCompareType(int compareType) {
        this.compareType = compareType;
    }

    public String getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(String inputIndex) {
        this.inputIndex = inputIndex;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
    }

    /**
     * inputType is written before compareType, and the readers read them in that order. Since both
     * are ints, swapping them in only one place would raise no error but would silently exchange
     * the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.deviceId);
        dest.writeInt(this.inputType);
        dest.writeInt(this.compareType);
        dest.writeString(this.inputIndex);
        dest.writeString(this.inputValue);
        dest.writeString(this.indexInfo);

    }

    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.deviceId = in.readString();
        this.inputType = in.readInt();
        this.compareType = in.readInt();
        this.inputIndex = in.readString();
        this.inputValue = in.readString();
        this.indexInfo = in.readString();
    }

    /**
     * Leaves every field at its Java default: strings are null and ints are zero.
     */
    public TSLinkageConditionSent() {
    }

    protected TSLinkageConditionSent(Parcel in) {
        this.id = in.readString();
        this.deviceId = in.readString();
        this.inputType = in.readInt();
        this.compareType = in.readInt();
        this.inputIndex = in.readString();
        this.inputValue = in.readString();
        this.indexInfo = in.readString();
    }

    public static final Creator<TSLinkageConditionSent> CREATOR = new Creator<TSLinkageConditionSent>() {
        @Override
        public TSLinkageConditionSent createFromParcel(Parcel source) {
            return new TSLinkageConditionSent(source);
        }

        @Override
        public TSLinkageConditionSent[] newArray(int size) {
            return new TSLinkageConditionSent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
