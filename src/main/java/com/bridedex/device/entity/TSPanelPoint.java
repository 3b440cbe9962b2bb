/*
 * Describes one panel point and makes it Parcelable: its index, name, attribute code, data type,
 * read/write type, range limits, step, unit and an optional list of enumeration options.
 * writeToParcel writes the scalar fields in declaration order and the option list last with
 * writeTypedList. The Parcel constructor behind CREATOR and readFromParcel read the same order and
 * rebuild the list with TSPanelEnum.CREATOR. TSPanelAttributeStyle embeds an instance and parcels
 * it with writeParcelable.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TSPanelPoint implements Parcelable {

    /**
     * 测点索引
     */
    private int pointIndex;

    /**
     * 测点名字
     */
    private String pointName;

    /**
     * 测点属性
     * 输入：1，输出：2，特殊：3
     */
    private String pointAttribute;

    /**
     * 数据类型
     * 无符号型整型：0，有符号型整型：1，浮点型：2，字符串型：3，位型：4，枚举：5
     */
    private int dataType;

    /**
     * 读写类型
     * 只读：0，可读可写：1，只写：2
     */
    private int readType;

    /**
     * 最大值
     */
    private String maxValue;

    /**
     * 最小值
     */
    private String minValue;

    /**
     * 步长
     */
    private String step;

    /**
     * 单位
     */
    private String unit;

    /**
     * 枚举列表
     */
    private List<TSPanelEnum> enumList;

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointAttribute() {
        return pointAttribute;
    }

    public void setPointAttribute(String pointAttribute) {
        this.pointAttribute = pointAttribute;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getMaxValue() {
        return maxValue;
    }

    /**
     * Limits and step are kept as text; nothing here parses them or checks them against dataType.
     */
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this point.
     */
    public List<TSPanelEnum> getEnumList() {
        return enumList;
    }

    /**
     * Stores the given reference without copying; null is allowed and survives a parcel as null.
     */
    public void setEnumList(List<TSPanelEnum> enumList) {
        this.enumList = enumList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pointIndex);
        dest.writeString(this.pointName);
        dest.writeString(this.pointAttribute);
        dest.writeInt(this.dataType);
        dest.writeInt(this.readType);
        dest.writeString(this.maxValue);
        dest.writeString(this.minValue);
        dest.writeString(this.step);
        dest.writeString(this.unit);
        // writeTypedList writes the element count, then for each element a non-null marker and its
        // own fields without a class name, or just -1 for a null list; a list of two options
        // becomes the count 2 followed by two marked name, value, sort records.
        dest.writeTypedList(this.enumList);
    }

    public void readFromParcel(Parcel source) {
        this.pointIndex = source.readInt();
        this.pointName = source.readString();
        this.pointAttribute = source.readString();
        this.dataType = source.readInt();
        this.readType = source.readInt();
        this.maxValue = source.readString();
        this.minValue = source.readString();
        this.step = source.readString();
        this.unit = source.readString();
        // createTypedArrayList reads the count back and returns null for -1, otherwise a new
        // ArrayList filled through TSPanelEnum.CREATOR, so an empty list stays empty rather than
        // null.
        this.enumList = source.createTypedArrayList(TSPanelEnum.CREATOR);
    }

    public TSPanelPoint() {
    }

    protected TSPanelPoint(Parcel in) {
        this.pointIndex = in.readInt();
        this.pointName = in.readString();
        this.pointAttribute = in.readString();
        this.dataType = in.readInt();
        this.readType = in.readInt();
        this.maxValue = in.readString();
        this.minValue = in.readString();
        this.step = in.readString();
        this.unit = in.readString();
        this.enumList = in.createTypedArrayList(TSPanelEnum.CREATOR);
    }

    /**
     * Android finds this CREATOR when TSPanelAttributeStyle reads its nested point; newArray
     * returns a null-filled array.
     */
    public static final Parcelable.Creator<TSPanelPoint> CREATOR = new Parcelable.Creator<TSPanelPoint>() {
        @Override
        public TSPanelPoint createFromParcel(Parcel source) {
            return new TSPanelPoint(source);
        }

        @Override
        public TSPanelPoint[] newArray(int size) {
            return new TSPanelPoint[size];
        }
    };
}
