/*
 * Holds a device id list, a command string and an enable flag. Only command and enable go through
 * the parcel, so deviceList is null after unparceling.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Class:
 *     Holiday instance.
 */
class HolidayBean() : Parcelable {
    var deviceList: List<String>? = null
    var command: String? = null
    var enable: Int = 0

    /**
     * Must read in the same order writeToParcel writes: command, then enable.
     */
    constructor(parcel: Parcel) : this() {
        command = parcel.readString()
        enable = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(command)
        parcel.writeInt(enable)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HolidayBean> {
        override fun createFromParcel(parcel: Parcel): HolidayBean {
            return HolidayBean(parcel)
        }

        override fun newArray(size: Int): Array<HolidayBean?> {
            return arrayOfNulls(size)
        }
    }
}
