package com.velrivik.devicelist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.base.bean.BleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One product found nearby: its product id and image, and the BLE devices of it that the scan
 * found, in the order found.
 */
public class AddDeviceBean implements Parcelable {

    private String productId;
    private String productUrl;
    private List<BleEntity> deviceList = new ArrayList<>();

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public List<BleEntity> getDeviceList() {
        return deviceList;
    }

    /**
     * The first device found, which names the row.
     */
    public BleEntity getFirstBle() {
        return deviceList.isEmpty() ? null : deviceList.get(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeString(this.productId);
        dest.writeString(this.productUrl);
        dest.writeTypedList(this.deviceList);
    }

    public AddDeviceBean() {
    }

    protected AddDeviceBean(Parcel in) {
        this.productId = in.readString();
        this.productUrl = in.readString();
        this.deviceList = in.createTypedArrayList(BleEntity.CREATOR);
    }

    public static final Parcelable.Creator<AddDeviceBean> CREATOR = new Parcelable.Creator<AddDeviceBean>() {
        @Override
        public AddDeviceBean createFromParcel(Parcel source) {
            return new AddDeviceBean(source);
        }

        @Override
        public AddDeviceBean[] newArray(int size) {
            return new AddDeviceBean[size];
        }
    };
}
