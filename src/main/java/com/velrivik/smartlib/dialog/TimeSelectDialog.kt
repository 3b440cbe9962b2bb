/*
 * Shows a bottom-sheet time picker with an hour wheel and a minute wheel, preselected from a
 * minutes-since-midnight value. When confirm is tapped, it reports the chosen hour and minute as
 * integers to a registered listener. The constructor inflates the layout, fills both wheels and
 * wires the buttons. show() creates the dialog on its first call and only re-shows it afterwards.
 * The type argument picks the hour range: 0 lists 00–11, 1 lists 12–23, and any other value lists
 * 00–23.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.smartlib.R

class TimeSelectDialog(val context: Context, private val type: Int, private val time: Int) {

    private var mDialog: Dialog? = null
    /**
     * Set to -1 and not read anywhere in this class.
     */
    private var index = -1
    private val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_select_time_view, null)
    private var onConfirmListener: OnClickConfirmLister? = null

    init {
        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        val wheelPickerHour = rootView.findViewById<WheelPicker>(R.id.wp_hour)
        val wheelPickerMin = rootView.findViewById<WheelPicker>(R.id.wp_minute)
        // time is split into hour and minute, so 605 gives hour 10 and minute 5.
        var hour = time / 60
        val minute = time % 60
        wheelPickerMin.data.clear()
        wheelPickerHour.data.clear()
        for (h in 0..59) {
            if (h < 10)
                wheelPickerMin.data.add("0$h")
            else
                wheelPickerMin.data.add("$h")
        }
        wheelPickerMin.setSelectedItemPosition(minute)
        when (type) {
            0 -> {//am
                wheelPickerHour.data = mutableListOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11")
                wheelPickerHour.setSelectedItemPosition(hour)
            }
            1 -> {//pm
                wheelPickerHour.data = mutableListOf("12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23")
                // The PM wheel starts at "12", so the hour is shifted to a zero-based position:
                // time 840 gives hour 14 and position 2, which shows "14".
                hour -= 12
                wheelPickerHour.setSelectedItemPosition(hour)
            }

            else -> {//24h
                for (h in 0..23) {
                    if (h < 10)
                        wheelPickerHour.data.add("0$h")
                    else
                        wheelPickerHour.data.add("$h")
                }
                wheelPickerHour.setSelectedItemPosition(hour)
            }
        }
        tvCancel.setOnClickListener { mDialog?.dismiss() }
        // Confirm leaves the dialog open; only cancel or dismiss() closes it, and with no listener
        // set a tap does nothing.
        tvConfirm.setOnClickListener {
            onConfirmListener?.let {
                // The label text is parsed rather than the position, so for type 1 the listener
                // receives 12–23.
                val sHour: String = wheelPickerHour.data[wheelPickerHour.currentItemPosition] as String
                val sMinute: String = wheelPickerMin.data[wheelPickerMin.currentItemPosition] as String

                it.onConfirm(sHour.toInt(), sMinute.toInt())
            }

        }
    }

    fun setTitle(title: String) {
        val tv = rootView.findViewById<TextView>(R.id.tv_title)
        tv.text = title
    }

    /**
     * The dialog is built once by DialogUtil from rootView; later calls re-show the same instance
     * only if it is hidden.
     */
    fun show() {
        if (mDialog == null)
            mDialog = DialogUtil.showBottomDialog(context, rootView, true)
        else if (!mDialog!!.isShowing)
            mDialog?.show()
    }

    fun dismiss() {
        if (mDialog != null && mDialog!!.isShowing)
            mDialog!!.dismiss()
    }

    interface OnClickConfirmLister {
        fun onConfirm(hour: Int, min: Int)
    }

    fun setOnClickConfirmLister(ll: OnClickConfirmLister) {
        onConfirmListener = ll
    }
}
