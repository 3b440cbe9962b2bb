/*
 * Groups one device's identity fields with a map of its data points, keyed by string, and a list
 * of enum entries, and carries all of this across Android Parcels. writeToParcel writes the scalar
 * fields first, then the map as a count followed by key and value pairs, then the typed list.
 * readFromParcel and the Parcel constructor read back in exactly that order, which keeps the three
 * routines in step. readFromParcel fills an existing object, while CREATOR builds a new one
 * through the protected constructor.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSDataPointDetail implements Parcelable{
    private String id;
    private String extAddr;
    private String gatewayUid;
    private int deviceType;
    private String deviceName;
    private String productId;
    private String model;
    private String companyId;

    /**
     * Keys are strings and values are TSDataPoint objects; only the entries are written to a
     * parcel, not the concrete map class.
     */
    private Map<String, TSDataPoint> pointMap;
    private List<TSDataPointEnum> dataPointEnums;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Map<String, TSDataPoint> getPointMap() {
        return pointMap;
    }

    public void setPointMap(Map<String, TSDataPoint> pointMap) {
        this.pointMap = pointMap;
    }

    public List<TSDataPointEnum> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<TSDataPointEnum> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.extAddr);
        dest.writeString(this.gatewayUid);
        dest.writeInt(this.deviceType);
        dest.writeString(this.deviceName);
        dest.writeString(this.productId);
        dest.writeString(this.model);
        dest.writeString(this.companyId);

        // pointMap must be non-null here, because its size is written first so the reader knows
        // how many entries follow; for 2 entries the stream holds 2, key1, point1, key2, point2.
        dest.writeInt(this.pointMap.size());
        for (Map.Entry<String, TSDataPoint> entry : this.pointMap.entrySet()) {
            dest.writeString(entry.getKey());
            // writeParcelable writes the value's class name before its data, which is why the
            // reader must pass a class loader that can resolve TSDataPoint.
            dest.writeParcelable(entry.getValue(), flags);
        }
        // A null list is written as length -1, and createTypedArrayList turns that back into null
        // rather than an empty list.
        dest.writeTypedList(dataPointEnums);
    }

    /**
     * Overwrites every field of this object, including a fresh HashMap that replaces the old map,
     * so no earlier entries remain.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.extAddr = source.readString();
        this.gatewayUid = source.readString();
        this.deviceType = source.readInt();
        this.deviceName = source.readString();
        this.productId = source.readString();
        this.model = source.readString();
        this.companyId = source.readString();
        int pointMapSize = source.readInt();
        // The parcel count is used as the initial capacity; if keys repeat, later entries replace
        // earlier ones, so the map can end up smaller than the count.
        this.pointMap = new HashMap<String, TSDataPoint>(pointMapSize);
        for (int i = 0; i < pointMapSize; i++) {
            String key = source.readString();
            TSDataPoint value = source.readParcelable(TSDataPoint.class.getClassLoader());
            this.pointMap.put(key, value);
        }
        this.dataPointEnums = source.createTypedArrayList(TSDataPointEnum.CREATOR);
    }

    public TSDataPointDetail() {
    }

    /**
     * Performs the same steps as readFromParcel; any change to the wire order must be made in this
     * constructor, in readFromParcel and in writeToParcel together.
     */
    protected TSDataPointDetail(Parcel in) {
        this.id = in.readString();
        this.extAddr = in.readString();
        this.gatewayUid = in.readString();
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.productId = in.readString();
        this.model = in.readString();
        this.companyId = in.readString();
        int pointMapSize = in.readInt();
        this.pointMap = new HashMap<String, TSDataPoint>(pointMapSize);
        for (int i = 0; i < pointMapSize; i++) {
            String key = in.readString();
            TSDataPoint value = in.readParcelable(TSDataPoint.class.getClassLoader());
            this.pointMap.put(key, value);
        }
        this.dataPointEnums = in.createTypedArrayList(TSDataPointEnum.CREATOR);
    }

    public static final Parcelable.Creator<TSDataPointDetail> CREATOR = new Parcelable.Creator<TSDataPointDetail>() {
        @Override
        public TSDataPointDetail createFromParcel(Parcel source) {
            return new TSDataPointDetail(source);
        }

        @Override
        public TSDataPointDetail[] newArray(int size) {
            return new TSDataPointDetail[size];
        }
    };

}
