/*
 * Models a component as an id and display name plus a tree of features, where each feature lists
 * values that can nest further values. Each class writes its fields to a Parcel in a fixed order,
 * and its Parcel constructor reads them back in that same order, so the two must change together.
 * ComponentEntity handles id and componentName, and Feature handles pointIndex and structIndex.
 * Value handles its number, both names and its subValue list, recursing through its own CREATOR so
 * nested values are rebuilt level by level.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

class ComponentEntity() : Parcelable {
    var id: String? = null

    var componentName: String? = null // 自定义名称，由字典里获取，如：果树灯（双面）
    var featureList: List<Feature>? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        componentName = parcel.readString()
    }

    class Feature() : Parcelable {
        var pointIndex: Int? = null // 第几个灯
        var structIndex: Int? = null // 端子起始位置（几号端口）
        var valueList: List<Value>? = null

        constructor(parcel: Parcel) : this() {
            // readValue pairs with writeValue so a null Int comes back as null; as? Int also gives
            // null if the stored value is not an Int.
            pointIndex = parcel.readValue(Int::class.java.classLoader) as? Int
            structIndex = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(pointIndex)
            parcel.writeValue(structIndex)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion named CREATOR is the static field Android looks up to rebuild a Feature
         * from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Feature> {
            override fun createFromParcel(parcel: Parcel): Feature {
                return Feature(parcel)
            }

            override fun newArray(size: Int): Array<Feature?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Value() : Parcelable {
        var value: Int? = null
        var valueEn: String? = null
        var valueCn: String? = null
        var subValue: List<Value>? = null

        /**
         * Wraps a bare number with no names or children.
         */
        constructor(v: Int) : this() {
            value = v
        }

        constructor(parcel: Parcel) : this() {
            value = parcel.readValue(Int::class.java.classLoader) as? Int
            valueEn = parcel.readString()
            valueCn = parcel.readString()
            // Uses this class's CREATOR to read the list written by writeTypedList below; each
            // child reads its own subValue in turn, so depth is bounded only by what was written.
            subValue = parcel.createTypedArrayList(CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(value)
            parcel.writeString(valueEn)
            parcel.writeString(valueCn)
            parcel.writeTypedList(subValue)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                return Value(parcel)
            }

            override fun newArray(size: Int): Array<Value?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes id before componentName, matching the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(componentName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ComponentEntity> {
        override fun createFromParcel(parcel: Parcel): ComponentEntity {
            return ComponentEntity(parcel)
        }

        override fun newArray(size: Int): Array<ComponentEntity?> {
            return arrayOfNulls(size)
        }
    }
}
