/*
 * A Parcelable event that carries a type string, an optional Parcelable payload and the thread
 * mode a bus uses to deliver it.
 */
package com.bridedex.core.event

import android.os.Parcel
import android.os.Parcelable

data class TSEvent(
    var eventType: String,
    var data: Parcelable? = null,
    var threadMode: ThreadMode = ThreadMode.Default,
) : Parcelable {

    enum class ThreadMode {
        Background,
        Main,
        Default
    }

    // Written by hand in place of @Parcelize, whose compiler plugin this build can't load.
    override fun describeContents(): Int = 0

    /**
     * Writes the type, then the payload, then the mode name; createFromParcel must read them back
     * in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventType)
        dest.writeParcelable(data, flags)
        dest.writeString(threadMode.name)
    }

    companion object CREATOR : Parcelable.Creator<TSEvent> {
        /**
         * A missing type reads back as an empty string and a missing mode as Default.
         */
        override fun createFromParcel(source: Parcel): TSEvent = TSEvent(
            source.readString() ?: "",
            source.readParcelable(TSEvent::class.java.classLoader),
            ThreadMode.valueOf(source.readString() ?: ThreadMode.Default.name)
        )

        override fun newArray(size: Int): Array<TSEvent?> = arrayOfNulls(size)
    }
}
