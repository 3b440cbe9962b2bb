/*
 * Lists found BLE entities by MAC with an icon and a checkbox, keeping the checked state in
 * checkMap so it outlives row reuse. Binding reads the map, and a tap writes the map and then the
 * checkbox. Callers can read checkMap to learn which MACs are checked.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.BleEntity
import com.velrivik.bridedex.devicelist.R

class MeshDeviceSelectAdapter(context: Context) : BaseRvAdapter<BleEntity>(context) {
    private val options = RequestOptions()
        .placeholder(R.drawable.device_card_default_white)
        .fallback(R.drawable.device_card_default_white).error(R.drawable.device_card_default_white)

    /**
     * Keyed by MAC. A missing key means unchecked, and an entry can be false after a second tap.
     */
    val checkMap = HashMap<String, Boolean>()

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_mesh_add_select
    }

    override fun convert(h: BaseRvHolder?, entity: BleEntity?, position: Int) {
        entity?.let {
            val ckSelect = h?.getView<CheckBox>(R.id.check_select)
            val ivIcon = h?.getView<ImageView>(R.id.iv_device_icon)
            if (ivIcon != null) {
                Glide.with(context).load(entity.imageUrl).apply(options).into(ivIcon)
            }
            // The name field shows the MAC, not a device name.
            h?.getView<TextView>(R.id.tv_name)?.let {
                it.text = entity.mac
            }

            // Rows are reused, so the checkbox is reset to false when the MAC has no entry;
            // otherwise a tick from an earlier row would show.
            if (checkMap.containsKey(entity.mac)) {
                checkMap[entity.mac]?.let { check ->
                    ckSelect?.let {
                        it.isChecked = check
                    }
                }
            } else {
                ckSelect?.let {
                    it.isChecked = false
                }
            }

            // The first tap on a MAC stores true and later taps flip it. The checkbox is updated
            // from the map right away.
            h?.itemView?.setOnClickListener {
                if (checkMap.containsKey(entity.mac)) {
                    checkMap[entity.mac]?.let {
                        checkMap[entity.mac] = !it
                    }
                } else {
                    checkMap[entity.mac] = true
                }
                ckSelect?.isChecked = checkMap[entity.mac] == true
            }
        }
    }
}
