/*
 * Shows group headers and groupable devices in one list. A tap on a device row passes its
 * abstractId to mOnItemClick. Header rows show the group_grouped text followed by the item's
 * string form, and the first header hides its divider. No selection is kept here.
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

class GroupableDeviceAdapter(context: Context) : BaseRvAdapter<Any>(context) {
    var mOnItemClick: onItemClick? = null
    private val options = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark).error(R.drawable.device_card_default_dark)

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == 1) R.layout.item_groupable_device else R.layout.item_groupable_device_parent
    }

    override fun getItemViewType(position: Int): Int {
        // Items that are not TSGroupableDevice become type 0 headers. Type 1 rows use
        // item_groupable_device.
        return if (data[position] is TSGroupableDevice) 1 else 0
    }

    override fun convert(h: BaseRvHolder?, entity: Any?, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val underLine = h?.getView<View>(R.id.underline)
                underLine?.visibility = if (position == 0) View.GONE else View.VISIBLE

                h?.getView<TextView>(R.id.tv_name)?.let {
                    it.text = context.getString(R.string.group_grouped) + entity
                }
            }
            1 -> {
                // A null entry or a missing icon view leaves the row unbound, including its click
                // listener.
                if (entity == null) return
                val ivDeviceIcon = h?.getView<ImageView>(R.id.iv_icon) ?: return
                val device = entity as TSGroupableDevice
                Glide.with(context).load(device.imagePath).apply(options).into(ivDeviceIcon)

                h?.getView<TextView>(R.id.tv_device_name)?.let {
                    it.text = device.deviceName
                }

                h?.itemView?.setOnClickListener {
                    // The listener is set on every bind, replacing the one left by the row's
                    // previous item.
                    mOnItemClick?.itemClick((entity as TSGroupableDevice).abstractId)
                }
            }
        }
    }

    interface onItemClick {
        fun itemClick(abstractId: String)
    }

}
