/*
 * Carries one schedule as a Parcelable: its name, week value and time string, the device commands
 * and group actions it runs, and the enable and time-zone numbers. All eight fields go into the
 * parcel, and the Parcel constructor must read them in the order writeToParcel writes them.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

data class ScheduleBean(
    var id:String?,
    var scheduleName:String?,
    var week:Int=0x80,
    var timeStr:String?,
    var deviceCmdList:List<DeviceCmdBean>?,
    var actionList: List<GroupControlBean>?
):Parcelable{
     var enable:Int=0
     var timeZone:Int=0

    /**
     * Passes 0 for week, so this constructor does not keep the primary constructor's 0x80 default.
     */
    constructor():this("","",0,"",java.util.ArrayList(),java.util.ArrayList())

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.createTypedArrayList(DeviceCmdBean),
        parcel.createTypedArrayList(GroupControlBean)) {
        // These are read after the six constructor values because writeToParcel writes them last.
        enable=parcel.readInt()
        timeZone=parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<ScheduleBean> {
        override fun createFromParcel(parcel: Parcel): ScheduleBean {
            return ScheduleBean(parcel)
        }

        override fun newArray(size: Int): Array<ScheduleBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(scheduleName)
        dest.writeInt(week)
        dest.writeString(timeStr)
        dest.writeTypedList(deviceCmdList)
        dest.writeTypedList(actionList)
        dest.writeInt(enable)
        dest.writeInt(timeZone)
    }

    override fun describeContents(): Int {
        return 0
    }
}
