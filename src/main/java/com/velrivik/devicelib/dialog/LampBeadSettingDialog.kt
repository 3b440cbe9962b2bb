/*
 * Shows a dialog pinned to the bottom of the screen where the user picks an IC count and a segment
 * count, each in an EditText with plus and minus buttons, and passes both numbers to a confirm
 * listener. The plus and minus clicks only rewrite the text. Each field's TextWatcher then clamps
 * the value, enables or disables that field's buttons and rechecks the confirm button. The IC
 * watcher writes segmentMaxNum, which the segment watcher reads. It also sets the segment text
 * again so that watcher reruns against the new cap.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.devicelib.R
import com.bridedex.core.utils.TSLogger

class LampBeadSettingDialog(context: Context) : Dialog(context, R.style.dialog_NoTitle) {
    private var onConfirmListener: OnClickConfirmLister? = null
    internal var edtSegmentNums: EditText? = null
    internal  var edtKeyNums: EditText? = null
    /**
     * Upper bound for the segment field. It becomes the IC count when that count is in 2..29 and
     * is 30 otherwise.
     */
    private var segmentMaxNum = MAX_SEGMENT_NUM

    init {
        val mView = LayoutInflater.from(context).inflate(R.layout.view_lamp_bead_setting_dialog, null)
        if (mView != null) {
            window?.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setContentView(mView)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnDismissListener(null)

            setView(mView)
            // The dialog is full width, as tall as its content, bottom-aligned and heavily dimmed.
            // The attributes are assigned back because editing the returned object does not by
            // itself update the window.
            val dialogWindow = window!!
            val lp = dialogWindow.attributes
            lp.dimAmount = 0.8f
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            window!!.attributes = lp
        }
    }

    private fun setView(rootView: View) {
        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        val imgKeyMinus = rootView.findViewById<ImageView>(R.id.iv_key_minus)
        val imgKeyPlus = rootView.findViewById<ImageView>(R.id.iv_key_plus)
        edtKeyNums = rootView.findViewById<EditText>(R.id.edt_ic_num)
        val imgSegmentMinus = rootView.findViewById<ImageView>(R.id.iv_segment_key_minus)
        val imgSegmentPlus = rootView.findViewById<ImageView>(R.id.iv_segment_key_plus)
        edtSegmentNums = rootView.findViewById<EditText>(R.id.edt_segment_num)

        imgKeyPlus.setOnClickListener { v: View? ->
            val numStr = edtKeyNums?.text
            // An empty field is skipped because toInt would throw on an empty string.
            if (numStr == null || numStr.isEmpty()) return@setOnClickListener
            // The new value is not checked here. The watcher clamps it, for example 121 becomes
            // 120.
            edtKeyNums?.setText((numStr.toString().toInt() + 1).toString())
        }

        imgKeyMinus.setOnClickListener { v: View? ->
            val numStr = edtKeyNums?.text
            if (numStr == null || numStr.isEmpty()) return@setOnClickListener
            edtKeyNums?.setText((numStr.toString().toInt() - 1).toString())
        }
        edtKeyNums?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that does not parse, such as a cleared field, disables both buttons.
                // checkCanEnable then reads it as 0, so confirm is disabled too.
                var num = 0
                TSLogger.i("edtKeyNums==$s")
                try {
                    num = s.toString().toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    imgKeyMinus.isEnabled = false
                    imgKeyPlus.isEnabled = false
                    checkCanEnable(tvConfirm)
                    return
                }
                // A lone 1, such as the first digit of 12, is left as it is instead of being
                // raised to 2. Confirm stays disabled because checkCanEnable needs more than 1.
                if (num == 1) {
                    imgKeyPlus.isEnabled = true
                    checkCanEnable(tvConfirm)
                    return
                }
                try {
                    if (num <= MIN_IC_NUM) {
                        imgKeyMinus.isEnabled = false
                        if (num < MIN_IC_NUM) {
                            // Writing 2 reruns this watcher with num 2, and that pass finishes the
                            // steps below. This pass returns.
                            edtKeyNums?.setText(MIN_IC_NUM.toString())
                            return
                        }
                    } else {
                        imgKeyMinus.isEnabled = true
                    }
                    if (num >= MAX_IC_NUM) {
                        imgKeyPlus.isEnabled = false
                        // There is no return here. The nested pass for 120 runs first, then this
                        // pass continues with the larger num, which still gives a cap of 30.
                        if (num > MAX_IC_NUM) edtKeyNums?.setText(MAX_IC_NUM.toString())
                    } else {
                        imgKeyPlus.isEnabled = true
                    }
                    // The segment count may not exceed a small IC count
                    if (num in MIN_SEGMENT_NUM until MAX_SEGMENT_NUM) {
                        // Example: IC 8 sets the cap to 8, so a segment value of 12 is rewritten
                        // to 8.
                        segmentMaxNum = num
                        if ((edtSegmentNums?.text.toString().toIntOrNull() ?: 0) > num) {
                            edtSegmentNums?.setText(num.toString())
                        } else {
                            // Setting the same text again only reruns the segment watcher, so its
                            // plus button is rechecked against the new cap.
                            edtSegmentNums?.setText(edtSegmentNums?.text.toString())
                        }
                    } else {
                        // The range excludes 30, so an IC count of 30 or more leaves the cap at
                        // 30.
                        segmentMaxNum = MAX_SEGMENT_NUM
                        edtSegmentNums?.setText(edtSegmentNums?.text.toString())
                    }
                    // setText puts the cursor at the start, so it is moved back to the end for
                    // typing.
                    edtKeyNums?.setSelection(edtKeyNums?.text.toString().length)
                    checkCanEnable(tvConfirm)
                } catch (ignored: Exception) {
                }
            }
        })

        imgSegmentPlus.setOnClickListener { v: View? ->
            val numStr = edtSegmentNums?.text
            if (numStr == null || numStr.isEmpty()) return@setOnClickListener
            edtSegmentNums?.setText((numStr.toString().toInt() + 1).toString())
        }

        imgSegmentMinus.setOnClickListener { v: View? ->
            val numStr = edtSegmentNums?.text
            if (numStr == null || numStr.isEmpty()) return@setOnClickListener
            // The value is read from the field again rather than from numStr. The result is the
            // same text, and the watcher clamps it.
            edtSegmentNums?.setText((edtSegmentNums?.text.toString().toInt() - 1).toString())
        }
        edtSegmentNums?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                var num = 0
                try {
                    num = s.toString().toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    imgSegmentMinus.isEnabled = false
                    imgSegmentPlus.isEnabled = false
                    checkCanEnable(tvConfirm)
                    return
                }
                // As in the IC watcher, a lone 1 is kept unclamped and confirm stays disabled.
                if (num == 1) {
                    imgSegmentPlus.isEnabled = true
                    checkCanEnable(tvConfirm)
                    return
                }
                TSLogger.e("number=$num------MIN_SEGMENT_NUM=$MIN_SEGMENT_NUM")
                if (num <= MIN_SEGMENT_NUM) {
                    imgSegmentMinus.isEnabled = false
                    // Unlike the IC watcher, this does not return. The nested pass for 2 runs,
                    // then this pass keeps checking the original num against the cap.
                    if (num < MIN_SEGMENT_NUM) edtSegmentNums?.setText(MIN_SEGMENT_NUM.toString())
                } else {
                    imgSegmentMinus.isEnabled = true
                }
                // The cap follows the current IC count. Example: with a cap of 8, typing 9
                // disables plus and resets the field to 8.
                if (num >= segmentMaxNum) {
                    imgSegmentPlus.isEnabled = false
                    if (num > segmentMaxNum) edtSegmentNums?.setText(segmentMaxNum.toString())
                } else {
                    imgSegmentPlus.isEnabled = true
                }
                edtSegmentNums?.setSelection(edtSegmentNums?.text.toString().length)
                checkCanEnable(tvConfirm)
            }
        })
        tvCancel.setOnClickListener { v: View? -> dismiss() }
        tvConfirm.setOnClickListener { v: View? ->
            val numKeyStr = edtKeyNums?.text.toString()
            val numSegmentStr = edtSegmentNums?.text.toString()
            // Both fields must be non-empty before the listener is called and the dialog closes.
            if (numKeyStr.isNotEmpty() && numSegmentStr.isNotEmpty()) {
                onConfirmListener?.onConfirm(numKeyStr.toInt(), numSegmentStr.toInt())
                dismiss()
            }
        }
    }

    /**
     * A field that is missing or does not parse counts as 0. Confirm is enabled only when both
     * values are above 1.
     */
    internal fun checkCanEnable(tvConfirm: TextView) {
        var icNum = 0
        try {
            icNum = edtKeyNums?.text.toString().toInt()
        } catch (ignored: Exception) {
        }
        var segmentNum = 0
        try {
            segmentNum = edtSegmentNums?.text.toString().toInt()
        } catch (ignored: Exception) {
        }
        tvConfirm.isEnabled = icNum > 1 && segmentNum > 1
    }

    /**
     * This goes through the IC watcher, so the value is clamped to 2..120 and the segment cap is
     * recomputed.
     */
    fun setIcNums(icNum: Int) {
        edtKeyNums?.setText(icNum.toString())
    }

    /**
     * This goes through the segment watcher, so the value is clamped to 2 and the current
     * segmentMaxNum.
     */
    fun setSegment(segment: Int) {
        edtSegmentNums?.setText(segment.toString())
    }

    /**
     * As a fun interface, it can be passed to setOnClickConfirmLister as a lambda.
     */
    fun interface OnClickConfirmLister {
        fun onConfirm(icNum: Int, segmentNum: Int)
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        this.onConfirmListener = listener
    }

    companion object {
        /**
         * Both limits are inclusive. The segment maximum is lowered further by segmentMaxNum when
         * the IC count is small.
         */
        const val MIN_IC_NUM: Int = 2
        const val MAX_IC_NUM: Int = 120
        const val MIN_SEGMENT_NUM: Int = 2
        const val MAX_SEGMENT_NUM: Int = 30
    }
}
