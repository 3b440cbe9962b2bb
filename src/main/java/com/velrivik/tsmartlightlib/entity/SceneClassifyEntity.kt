/*
 * Holds a scene category's id and its English and Chinese names. It is Parcelable so the three
 * strings can be written to a Parcel and rebuilt through CREATOR.
 */
package com.velrivik.tsmartlightlib.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Class:
 *     Scene category instance.
 */
class SceneClassifyEntity() : Parcelable {
    var id: String? = null
    var enName: String? = null
    var cnName: String? = null

    /**
     * Reads id, enName, cnName in the order writeToParcel writes them; null strings round-trip as
     * null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        enName = parcel.readString()
        cnName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(enName)
        parcel.writeString(cnName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SceneClassifyEntity> {
        override fun createFromParcel(parcel: Parcel): SceneClassifyEntity {
            return SceneClassifyEntity(parcel)
        }

        override fun newArray(size: Int): Array<SceneClassifyEntity?> {
            return arrayOfNulls(size)
        }
    }
}
