/*
 * Describes a group (id, name, two further ids, a line type and its member devices) and makes it
 * Parcelable so it can travel through a Parcel and be rebuilt by CREATOR.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Class:
 *      组实例.
 */
class GroupBean() : Parcelable {
    var id: String? = null
    var groupName: String? = null
    var abstractId: String? = null
    var familyId: String? = null
    var lineType: Int = 0
    var devices: List<DeviceBean>? = null
    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later read.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        groupName = parcel.readString()
        abstractId = parcel.readString()
        familyId = parcel.readString()
        lineType = parcel.readInt()
        // DeviceBean here is that class's Parcelable.Creator companion; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        devices = parcel.createTypedArrayList(DeviceBean)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(groupName)
        parcel.writeString(abstractId)
        parcel.writeString(familyId)
        parcel.writeInt(lineType)
        parcel.writeTypedList(devices)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupBean> {
        override fun createFromParcel(parcel: Parcel): GroupBean {
            return GroupBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupBean?> {
            return arrayOfNulls(size)
        }
    }
}
