/*
 * Shows a mixed list of group headers and groupable devices and lets the user pick devices. Picks
 * are held to one product. After the first pick, devices with another productId are dimmed and
 * ignore taps until the selection is empty again. Each tap updates selectedDevices, tells
 * monHasSelectDevice whether two or more are picked, and redraws every row.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.bridedex.devicelist.R
import com.bridedex.device.entity.TSGroupableDevice

class GroupDeviceAdapter(context: Context) : BaseRvAdapter<Any>(context) {
    var monHasSelectDevice: OnHasSelectDevice? = null
    private val options = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark).error(R.drawable.device_card_default_dark)

    /**
     * Uses contains and remove, so matching relies on TSGroupableDevice equality.
     */
    private val selectedDevices = ArrayList<TSGroupableDevice>()

    fun getSelectedDevice(): List<TSGroupableDevice> = selectedDevices

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == 1) R.layout.item_group_device else R.layout.item_groupable_device_parent
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a TSGroupableDevice, such as a header label, gets view type 0.
        return if (data[position] is TSGroupableDevice) 1 else 0
    }

    override fun convert(h: BaseRvHolder?, entity: Any?, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val underLine = h?.getView<View>(R.id.underline)
                // The top header hides its divider line and later headers show it.
                underLine?.visibility = if (position == 0) View.GONE else View.VISIBLE

                h?.getView<TextView>(R.id.tv_name)?.let {
                    // The header text is group_grouped followed by the item's string form.
                    it.text = context.getString(R.string.group_grouped) + entity
                }
            }
            1 -> {
                if (entity == null) return
                val ivDeviceIcon = h?.getView<ImageView>(R.id.iv_icon) ?: return
                val device = entity as TSGroupableDevice
                Glide.with(context).load(device.imagePath).apply(options).into(ivDeviceIcon)

                h?.getView<TextView>(R.id.tv_device_name)?.let {
                    it.text = device.deviceName
                }

                h?.getView<ImageView>(R.id.selected_flag)?.let {
                    it.isSelected = selectedDevices.contains(device)
                    // For example, after a device of product A is picked, rows of product B get
                    // alpha 0.3 and rows of A stay at 1.
                    if (selectedProductId != null && selectedProductId != device.productId) {
                        it.alpha = 0.3f
                    } else {
                        it.alpha = 1f
                    }
                }

                h?.itemView?.setOnClickListener {
                    if (selectedProductId != null && selectedProductId != device.productId) return@setOnClickListener
                    if (selectedDevices.contains(device)) {
                        selectedDevices.remove(device)
                        // Removing the last pick lifts the product lock, so any device can be
                        // picked next.
                        if (selectedDevices.isEmpty()) selectedProductId = null
                    } else {
                        selectedDevices.add(device)
                        selectedProductId = device.productId
                    }
                    // Passes true only with two or more picks. A single pick reports false.
                    monHasSelectDevice?.onSelectDevice(selectedDevices.size > 1)
                    // A full redraw is needed so the dimming on every other row follows the new
                    // lock.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Replaces the whole selection and redraws. No listener is called.
     */
    fun setSelectedDevices(selectDevice: List<TSGroupableDevice>) {
        selectedDevices.clear()
        selectedDevices.addAll(selectDevice)
        notifyDataSetChanged()
    }

    interface OnHasSelectDevice {
        fun onSelectDevice(has: Boolean)
    }

    private var selectedProductId: String? = null

}
