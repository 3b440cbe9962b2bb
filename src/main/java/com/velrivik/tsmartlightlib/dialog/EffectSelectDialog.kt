/*
 * Shows effect names on a wheel picker in a bottom dialog and reports the chosen position and name
 * to a listener on confirm. Each show rebuilds the list, adding the combo entry only when asked,
 * then creates the dialog on the first call and reshows the same one later. The positions passed
 * to the listener index the list built by the latest show.
 */
package com.velrivik.tsmartlightlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmartlightlib.R

class EffectSelectDialog(val context: Context, private val select: Int) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_select_effect_view, null)
    private var mDialog: Dialog? = null
    private var onConfirmListener: OnClickConfirmLister? = null
    private var wpEffect: WheelPicker? = null
    var showCombo: Boolean = true
    var dataList: MutableList<String> = mutableListOf()

    init {
        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        wpEffect = rootView.findViewById(R.id.wp_effect)
        // The property initializers above run first, so showCombo is still true here and the
        // initial list has four entries.
        getEffectAction(showCombo)
        wpEffect?.data = dataList
        wpEffect?.selectedItemPosition = select

        tvCancel.setOnClickListener {
            mDialog?.dismiss()
        }
        tvConfirm.setOnClickListener {
            wpEffect?.let {
                mDialog?.dismiss()
                // dataList is replaced on every show, so the wheel position indexes the names
                // currently displayed.
                onConfirmListener?.onConfirm(it.currentItemPosition, dataList[it.currentItemPosition])
            }
        }
    }

    fun show(showCombo: Boolean) {
        this.showCombo = showCombo
        wpEffect?.data = getEffectAction(showCombo)
        if (mDialog == null) {
            mDialog = DialogUtil.showBottomDialog(context, rootView, true)
        } else {
            if (mDialog != null && !mDialog!!.isShowing) {
                mDialog?.show()
            }
        }
    }

    private fun getEffectAction(showCombo: Boolean): List<String> {
        dataList = mutableListOf(
            context.getString(R.string.device_fade),
            context.getString(R.string.device_twinkle),
            context.getString(R.string.device_jumping)
        )
        // Combo always goes last, so the first three positions stay the same whether or not it is
        // shown.
        if (showCombo) dataList.add(context.getString(R.string.device_combo))
        return dataList
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        onConfirmListener = listener
    }

    interface OnClickConfirmLister {
        fun onConfirm(selet: Int, effect: String)
    }
}
