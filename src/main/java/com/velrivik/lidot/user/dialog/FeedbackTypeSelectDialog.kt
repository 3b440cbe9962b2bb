/*
 * Builds a bottom-sheet picker of feedback types from a string array resource, wiring the cancel
 * and confirm buttons once in the constructor. The dialog is created lazily on the first show and
 * reused afterwards. On confirm, the listener, if set, gets the wheel's current index and its
 * string, and then the dialog closes. The listener field is read when confirm is tapped, so it can
 * be set at any point before that tap.
 */
package com.velrivik.lidot.user.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.lidot.user.R

class FeedbackTypeSelectDialog(val context: Context) {

    private val rootView =
        LayoutInflater.from(context).inflate(R.layout.dialog_select_feedback_type_view, null)

    private var mDialog: Dialog? = null
    private var onConfirmListener: OnClickConfirmLister? = null

    init {
        rootView.apply {
            //标题栏
            val tvCancel = findViewById<TextView>(R.id.tv_cancel)
            val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
            val wpType = findViewById<WheelPicker>(R.id.wp_type)

            wpType.apply {
                //选择器相关设置
                data.clear()
                val typeArray = this@FeedbackTypeSelectDialog.context.resources.getStringArray(R.array.feedback_type)
                setData(typeArray.toMutableList())
            }
            tvCancel.setOnClickListener {
                mDialog?.dismiss()
            }

            tvConfirm.setOnClickListener {
                onConfirmListener?.let {
                    // The cast to String holds because the wheel was filled only from the string
                    // array.
                    it.onConfirm(wpType.currentItemPosition, wpType.data[wpType.currentItemPosition] as String)
                }
                mDialog?.dismiss()
            }
        }
    }

    fun setTitle(title: String){
        rootView.findViewById<TextView>(R.id.tv_title).text=title
    }
    /**
     * 展示dialog
     */
    fun show() {
        if (mDialog == null) {
            // The first call builds the dialog around rootView; later calls reuse that instance
            // instead of wrapping the same view again.
            mDialog = DialogUtil.showBottomDialog(context, rootView, true)
        } else {
            if (!mDialog!!.isShowing)
                mDialog?.show()
        }
    }

    /**
     * 消失dialog
     */
    fun dismiss() {
        if (mDialog != null && mDialog!!.isShowing)
            mDialog?.dismiss()
    }

    /**
     * 设置监听
     */
    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        onConfirmListener = listener
    }

    interface OnClickConfirmLister {
        /**
         * 确认按下回调
         * @param position 选中位置
         * @param type 选中类型
         */
        fun onConfirm(position: Int,type:String)
    }
}
