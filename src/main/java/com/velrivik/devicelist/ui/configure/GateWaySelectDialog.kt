/*
 * Shows a full-screen, dimmed dialog that lists the given gateway devices and reports the one the
 * user taps. The constructor inflates the layout and sets it as content before wiring the close
 * icon and the list. Tapping a row looks the device up in the adapter by its position and passes
 * it to callback, if one is assigned. The dialog does not dismiss itself on selection.
 */
package com.velrivik.devicelist.ui.configure

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.devicelist.adapter.GatewaySelectAdapter
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.entity.TSDevice

class GateWaySelectDialog(
    context: Context,
    gatewayList: List<TSDevice>,
)
    : Dialog(context, R.style.dialog_NoTitle) {

    private var dataList = gatewayList

    /**
     * Read at tap time, so it can be assigned after construction; while it is null, taps do
     * nothing.
     */
    var callback: OnSelectDeviceCallback? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_gateway_select, null);
        if (view != null) {
            if (window != null) {
                window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            }
            // Must come before setView, which finds the recycler through the dialog's own
            // findViewById and would find nothing before the content is set.
            setContentView(view);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            setOnDismissListener(null);
            setView(view);

            val window = window
            val params = window!!.attributes
            // A dimAmount of 0.8 strongly darkens what lies behind the dialog, and the width and
            // height settings make the window fill the screen with its content centred.
            params.dimAmount = 0.8f
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.attributes = params;
        }
    }

    private fun setView(dialogView: View) {
        val dialog = this
        dialogView.findViewById<ImageView>(R.id.iv_close_icon).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        findViewById<RecyclerView>(R.id.recycler_gateway).apply {
            layoutManager = LinearLayoutManager(dialog.context)
            val adapter = GatewaySelectAdapter(dialog.context)
            // position indexes the adapter's current items, which updateList fills from dataList
            // just below.
            adapter.setOnRvItemClickListener { _, position ->
                callback?.let {
                    it.callback(adapter.getItem(position))
                }
            }
            this.adapter = adapter
            adapter.updateList(dataList)
        }
    }

    interface OnSelectDeviceCallback {
        fun callback(device: TSDevice)
    }
}
