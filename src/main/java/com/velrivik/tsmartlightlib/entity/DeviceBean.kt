/*
 * Carries a sub-device's deviceId, mac, uid and lineType and moves them through a Parcel. The
 * Parcel constructor reads the four fields in exactly the order writeToParcel writes them. The
 * three-argument constructor leaves lineType at its default 0.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 子设备实体
 */
class DeviceBean : Parcelable {
    var deviceId: String? = null
    var mac: String? = null
    var uid: String? = null
    var lineType: Int = 0//灯条序列

    constructor(deviceId: String?, mac: String?, uid: String?,lineType:Int) {
        this.deviceId = deviceId
        this.mac = mac
        this.uid = uid
        this.lineType = lineType
    }

    constructor(deviceId: String?, mac: String?, uid: String?) {
        this.deviceId = deviceId
        this.mac = mac
        this.uid = uid
    }

    /**
     * Reached through CREATOR; the order must mirror writeToParcel, or strings and the int
     * misalign.
     */
    protected constructor(`in`: Parcel) {
        deviceId = `in`.readString()
        mac = `in`.readString()
        uid = `in`.readString()
        lineType = `in`.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(mac)
        dest.writeString(uid)
        dest.writeInt(lineType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceBean> {
        override fun createFromParcel(parcel: Parcel): DeviceBean {
            return DeviceBean(parcel)
        }

        override fun newArray(size: Int): Array<DeviceBean?> {
            return arrayOfNulls(size)
        }
    }
}
