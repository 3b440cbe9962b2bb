package com.bridedex.core.event

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable, so any payload must also be Parcelable. threadMode picks the thread the observers
 * run on.
 */
@Parcelize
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
}
