/*
 * Carries one scene's ids, name, image address, command and info list as a Parcelable, so Android
 * can copy it between components. The Parcel constructor and writeToParcel must handle the same
 * six fields in the same order.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

data class SceneDetailBean(
    var id:String?,
    var sceneClassifyId:String?,
    var sceneName:String?,
    var imgUrl:String?,
    var sceneId:Int=0,
    var command:String?,
    var sceneInfoList:List<SceneInfoBean>?
):Parcelable{

    var enName:String?=""

    constructor():this("","","","",0,"",java.util.ArrayList())

    /**
     * sceneInfoList and enName are never written, so an instance rebuilt here keeps the empty list
     * and empty name from the no-argument constructor.
     */
    constructor(parcel: Parcel) : this() {
        id=parcel.readString()
        sceneClassifyId=parcel.readString()
        sceneName=parcel.readString()
        imgUrl=parcel.readString()
        sceneId=parcel.readInt()
        command=parcel.readString()
    }

    /**
     * Android uses this creator to rebuild instances read from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SceneDetailBean> {
        override fun createFromParcel(parcel: Parcel): SceneDetailBean {
            return SceneDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<SceneDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(sceneClassifyId)
        dest.writeString(sceneName)
        dest.writeString(imgUrl)
        dest.writeInt(sceneId)
        dest.writeString(command)
    }

    override fun describeContents(): Int {
        return 0
    }
}
