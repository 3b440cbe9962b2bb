/*
 * Holds a product and its BLE entities so the pair can travel in a `Parcel` between Android
 * components. `writeToParcel` and the `Parcel` constructor must keep the same order: product
 * first, then the typed list.
 */
package com.velrivik.devicelist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.base.bean.BleEntity;
import com.bridedex.device.entity.TSProduct;

import java.util.List;

public class ProductBluetoothEntity implements Parcelable {


    private TSProduct tbProduct;
    private List<BleEntity> list;

    public TSProduct getTbProduct() {
        return tbProduct;
    }

    public void setTbProduct(TSProduct tbProduct) {
        this.tbProduct = tbProduct;
    }

    public List<BleEntity> getList() {
        return list;
    }

    public void setList(List<BleEntity> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.tbProduct, flags);
        // `writeTypedList` writes a null list as a marker, which `createTypedArrayList` reads back
        // as null.
        dest.writeTypedList(this.list);
    }

    public ProductBluetoothEntity() {
    }

    protected ProductBluetoothEntity(Parcel in) {
        // `TSProduct`'s class loader is passed so `readParcelable` can find the product class when
        // unparcelling.
        this.tbProduct = in.readParcelable(TSProduct.class.getClassLoader());
        this.list = in.createTypedArrayList(BleEntity.CREATOR);
    }

    public static final Parcelable.Creator<ProductBluetoothEntity> CREATOR = new Parcelable.Creator<ProductBluetoothEntity>() {
        @Override
        public ProductBluetoothEntity createFromParcel(Parcel source) {
            return new ProductBluetoothEntity(source);
        }

        @Override
        public ProductBluetoothEntity[] newArray(int size) {
            return new ProductBluetoothEntity[size];
        }
    };
}
