/*
 * A favourite-colour picker. It wraps a MyFavoriteColorView, inflated once, in a dialog that
 * DialogUtil creates on the first show and that is shown again on later calls. Callers load single
 * and multi colours into the view and register OnColorSelectBack. Picking a colour forwards it to
 * that listener and dismisses the dialog.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.velrivik.base.utils.DialogUtil
import com.velrivik.devicelib.R
import com.velrivik.devicelib.view.MyFavoriteColorView
import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * 自定义颜色弹窗
 */
class MyFavoriteColorAllDialog(val context: Context) {

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.dialog_myfavorite_color_view, null)
    private var onConfirmListener: OnColorSelectBack? = null

    private var mDialog: Dialog? = null
    private var myFavoriteView: MyFavoriteColorView = rootView.findViewById(R.id.dialog_mfcv) as MyFavoriteColorView

    /**
     * The first call builds the dialog with DialogUtil; later calls reshow it only when it is not
     * already showing, so the same root view is reused.
     */
    fun show() {
        if (null == mDialog) {
            mDialog = DialogUtil.showDialog(context, rootView, true)
        } else if (null != mDialog && !mDialog!!.isShowing) {
            mDialog!!.show()
        }
    }

    fun setSingleColor(colors: List<ColourBean>) {
        myFavoriteView.initCollectionColor(colors)
    }

    fun setMultiColor(colours: List<ColourBean>) {
        myFavoriteView.initMultiColor(colours)
    }

    fun setOnColorBack(listener: OnColorSelectBack) {
        this.onConfirmListener = listener
    }

    /**
     * This runs after the property initializers above, so rootView and myFavoriteView are already
     * set. Both colour lists are fixed to the dp250 height.
     */
    init {
        myFavoriteView.multiRcv.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp250)
        myFavoriteView.singleColorRCV.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp250)

        myFavoriteView.setCallBack(object : MyFavoriteColorView.ViewCallBack {
            override fun rightIconClick() {
                // The header's right icon only closes the dialog; no colour is reported.
                mDialog?.run { dismiss() }
            }

            override fun onMultiColorBack(multiColor: ColourBean) {
                onConfirmListener?.let {
                    it.onMultiColor(multiColor)
                }
                // The dialog dismisses after a pick even when no listener is registered.
                mDialog?.dismiss()
            }

            override fun onSingleColorBack(singleColor: Int) {
                onConfirmListener?.let {
                    it.onSingleColor(singleColor)
                }
                mDialog?.dismiss()
            }

            // Show-more and height recalculation requests from the view are ignored in this
            // dialog.
            override fun multiColorShowMore() {}

            override fun recalculateViewPageHeight() {}
        })
    }

    interface OnColorSelectBack {
        fun onSingleColor(color: Int)
        fun onMultiColor(color: ColourBean)
    }
}
