/*
 * Holds one group control action whose command string may carry a JSON array of TSAttribute,
 * parsed on demand by attributeList. The class is Parcelable, but the parcel carries only the
 * first seven constructor values. styleList and diyInfoList come back as null after unparceling,
 * and enName is dropped. equals, hashCode and toString are written by hand over the constructor
 * properties.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.velrivik.tsmartlightlib.GsonTypeAdapter
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.utils.TSLogger

/**
 * Class:
 *          Group control instance.
 */
data class GroupControlBean(var id: String?,
                            var actionName: String?,
                            var actionType: Int = 0,
                            var command: String?,
                            var sceneName: String?,
                            var deviceNum: Int = 0,
                            var deviceList: List<String>?,
                            var styleList: ArrayList<Int>?,
                            var diyInfoList: List<SceneInfoBean>?) : Parcelable {
    /**
     * Declared outside the constructor, so it is not part of equals, hashCode, toString or the
     * parcel.
     */
    var enName: String? = ""

    /**
     * Default instance: empty strings, zero counts and empty lists rather than nulls.
     */
    constructor() : this("", "", 0, "",
        "", 0,
        ArrayList<String>(), ArrayList<Int>(), ArrayList<SceneInfoBean>())

    /**
     * Reads in the same order writeToParcel writes, then passes null for styleList and diyInfoList
     * because they are never written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.createStringArrayList(),
            null,
            null) {
    }

    /**
     * Reparsed with a fresh Gson on every access. A null or empty command gives an empty list.
     * Text that is not valid JSON is logged and also yields an empty list. Other exceptions still
     * propagate.
     */
    val attributeList: List<TSAttribute> get() {
        try {
            return if (!TextUtils.isEmpty(command)) {
                buildGson().fromJson(command, GroupControlBeanAttributeList().type)
            } else {
                arrayListOf()
            }
        } catch (e: JsonSyntaxException) {
            TSLogger.w("command is meshId")
            return arrayListOf()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(actionName)
        parcel.writeInt(actionType)
        parcel.writeString(command)
        parcel.writeString(sceneName)
        parcel.writeInt(deviceNum)
        parcel.writeStringList(deviceList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all nine constructor properties, leaving out enName.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupControlBean) return false

        if (id != other.id) return false
        if (actionName != other.actionName) return false
        if (actionType != other.actionType) return false
        if (command != other.command) return false
        if (sceneName != other.sceneName) return false
        if (deviceNum != other.deviceNum) return false
        if (deviceList != other.deviceList) return false
        if (styleList != other.styleList) return false
        if (diyInfoList != other.diyInfoList) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for null, so an instance with all-null fields and
        // zero ints hashes to 0. Lists contribute their content-based hash, which keeps this
        // consistent with equals.
        var result = id.hashCode()
        result = 31 * result + actionName.hashCode()
        result = 31 * result + actionType
        result = 31 * result + command.hashCode()
        result = 31 * result + sceneName.hashCode()
        result = 31 * result + deviceNum
        result = 31 * result + deviceList.hashCode()
        result = 31 * result + styleList.hashCode()
        result = 31 * result + diyInfoList.hashCode()
        return result
    }

    /**
     * Omits the three lists and enName.
     */
    override fun toString(): String {
        return "GroupControlBean(id=$id, actionName=$actionName, actionType=$actionType, command=$command, sceneName=$sceneName, deviceNum=$deviceNum)"
    }

    /**
     * Registers GsonTypeAdapter.FACTORY so parsing uses that adapter factory; a new Gson is built
     * on each call.
     */
    fun buildGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return builder.create()
    }

    companion object CREATOR : Parcelable.Creator<GroupControlBean> {
        override fun createFromParcel(parcel: Parcel): GroupControlBean {
            return GroupControlBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupControlBean?> {
            return arrayOfNulls(size)
        }
    }
}
