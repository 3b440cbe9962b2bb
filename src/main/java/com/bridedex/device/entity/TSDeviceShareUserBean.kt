/*
 * Holds one share user's id, head image, name and account number, and lets Android pass it between
 * components as a Parcelable.
 */
package com.bridedex.device.entity

import android.os.Parcel
import android.os.Parcelable

class TSDeviceShareUserBean() : Parcelable {

    var userId : String? = null
    var headImage : String? = null
    var userName : String? = null
    var accountNo : String? = null

    /**
     * Reads the four strings in the same order writeToParcel writes them, so changing either order
     * alone would mix up fields.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readString()
        headImage = parcel.readString()
        userName = parcel.readString()
        accountNo = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(headImage)
        parcel.writeString(userName)
        parcel.writeString(accountNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild single beans and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TSDeviceShareUserBean> {
        override fun createFromParcel(parcel: Parcel): TSDeviceShareUserBean {
            return TSDeviceShareUserBean(parcel)
        }

        override fun newArray(size: Int): Array<TSDeviceShareUserBean?> {
            return arrayOfNulls(size)
        }
    }
}
