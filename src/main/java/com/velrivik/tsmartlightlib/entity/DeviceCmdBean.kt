/*
 * Describes one scene command for a device: scene, user and device ids, mac, the command text,
 * Chinese and English names, line type and a list of scene info entries. The command string holds
 * a JSON array that attributeList parses into TSAttribute objects each time it is read. Parceling
 * writes the eight scalar fields in a fixed order and then, only on Android Q and above,
 * diyInfoList. Below Q the list is neither written nor read, so a recreated bean keeps its empty
 * default list.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.bridedex.core.utils.GsonUtils
import com.bridedex.core.entity.TSAttribute

class DeviceCmdBean() : Parcelable {
    var diyInfoList: List<SceneInfoBean> =
        ArrayList()

    var sceneId //标识唯一
            : String? = null
    var uid //用户ID
            : String? = null
    var deviceId //设备ID
            : String? = null
    var mac //设备的mac
            : String? = null
    var command //场景指令
            : String? = null
    var sceneName //中文名字
            : String? = null
    var enName //英文本地名字
            : String? = null
    var lineType: Int = 0 //灯条序列

    constructor(parcel: Parcel) : this() {
        sceneId = parcel.readString()
        uid = parcel.readString()
        deviceId = parcel.readString()
        mac = parcel.readString()
        command = parcel.readString()
        sceneName = parcel.readString()
        enName = parcel.readString()
        lineType = parcel.readInt()
        // Reads into the default ArrayList; the same SDK check in writeToParcel keeps writes and
        // reads in step on each version.
        diyInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.readParcelableList(diyInfoList, SceneInfoBean::class.java.classLoader)
        } else diyInfoList
    }

    /**
     * Parses command anew on every access; a null or empty command gives an empty list, and
     * malformed JSON is printed and also gives an empty list.
     */
    val attributeList: List<TSAttribute> get() {
        return try {
            val gson = GsonUtils.builder()
            if (!TextUtils.isEmpty(command)) {
                gson.fromJson(command, object : TypeToken<ArrayList<TSAttribute>>() {}.type)
            }else ArrayList()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            ArrayList()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sceneId)
        parcel.writeString(uid)
        parcel.writeString(deviceId)
        parcel.writeString(mac)
        parcel.writeString(command)
        parcel.writeString(sceneName)
        parcel.writeString(enName)
        parcel.writeInt(lineType)
        // Written after all scalar fields, so those read the same way on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeParcelableList(diyInfoList, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceCmdBean> {
        override fun createFromParcel(parcel: Parcel): DeviceCmdBean {
            return DeviceCmdBean(parcel)
        }

        override fun newArray(size: Int): Array<DeviceCmdBean?> {
            return arrayOfNulls(size)
        }
    }


}
