/*
 * Holds settings for a dialog: two cancel flags, an optional single-color list and multi-color
 * list, and listeners for confirm (receiving both lists) and dismiss.
 */
package com.velrivik.tsmartlightlib.entity

import android.content.DialogInterface

class DialogSaveColorData {
    var cancelable: Boolean = true
    var canceledOnTouchOutside = true
    var singleColorList: List<Int>? = null
    var mulColorList: List<ColourBean>? = null
    var confirmListener: OnConfirmListener? = null
    var dismissListener: DialogInterface.OnDismissListener? = null

    interface OnConfirmListener {
        fun onConfirm(singleColorList: List<Int>?, mulColor: List<ColourBean>?)
    }
}
