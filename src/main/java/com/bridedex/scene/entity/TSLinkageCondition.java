/*
 * Describes one condition of a linkage, with its own id and a linkageId, device references,
 * ordering and comparison codes, an input value and audit fields. TSLinkage carries a list of
 * these and writes it with writeList, which ends up calling writeToParcel here. On reading,
 * readList resolves this class with the loader TSLinkage supplies and builds each element through
 * CREATOR. The fourteen fields go onto the Parcel as interleaved strings and ints, and both
 * readers mirror that exact sequence.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSLinkageCondition implements Parcelable {
    private String id;
    private String linkageId;
    private String uid;
    private String deviceId;
    private String extAddr;
    /**
     * sort, compareType, inputIndex and inputType are int codes that are stored and parcelled
     * without any range check.
     */
    private int sort;
    private int compareType;
    /**
     * An int here, while TSLinkageConditionSent keeps inputIndex as a String, so moving a value
     * between the two classes needs a conversion.
     */
    private int inputIndex;
    private String inputValue;
    private String indexInfo;
    private int inputType;
    private String createTime;
    private String updateTime;
    /**
     * Stored as an int, unlike the String delFlag on TSLinkage.
     */
    private int delFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getCompareType() {
        return compareType;
    }

    public void setCompareType(int compareType) {
        this.compareType = compareType;
    }

    public int getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(int inputIndex) {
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

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * The order of types matters as much as the order of fields: five strings, three ints, two
     * strings, one int, two strings, one int. Reading an int where a string was written corrupts
     * every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.linkageId);
        dest.writeString(this.uid);
        dest.writeString(this.deviceId);
        dest.writeString(this.extAddr);
        dest.writeInt(this.sort);
        dest.writeInt(this.compareType);
        dest.writeInt(this.inputIndex);
        dest.writeString(this.inputValue);
        dest.writeString(this.indexInfo);
        dest.writeInt(this.inputType);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeInt(this.delFlag);
    }

    /**
     * Overwrites every field of an existing instance from the Parcel. It duplicates the Parcel
     * constructor, so a change to either must be copied to the other and to writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.linkageId = in.readString();
        this.uid = in.readString();
        this.deviceId = in.readString();
        this.extAddr = in.readString();
        this.sort = in.readInt();
        this.compareType = in.readInt();
        this.inputIndex = in.readInt();
        this.inputValue = in.readString();
        this.indexInfo = in.readString();
        this.inputType = in.readInt();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readInt();
    }

    public TSLinkageCondition() {
    }

    protected TSLinkageCondition(Parcel in) {
        this.id = in.readString();
        this.linkageId = in.readString();
        this.uid = in.readString();
        this.deviceId = in.readString();
        this.extAddr = in.readString();
        this.sort = in.readInt();
        this.compareType = in.readInt();
        this.inputIndex = in.readInt();
        this.inputValue = in.readString();
        this.indexInfo = in.readString();
        this.inputType = in.readInt();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readInt();
    }

    /**
     * Parcel uses this to rebuild instances, including the elements of TSLinkage's linkageInputs;
     * newArray returns an array of nulls.
     */
    public static final Creator<TSLinkageCondition> CREATOR = new Creator<TSLinkageCondition>() {
        @Override
        public TSLinkageCondition createFromParcel(Parcel source) {
            return new TSLinkageCondition(source);
        }

        @Override
        public TSLinkageCondition[] newArray(int size) {
            return new TSLinkageCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
