/*
 * Shows each TSDevice as a row with its name, a Glide-loaded image and a selection mark. The
 * mark's state comes from a map keyed by device id, which the caller swaps in through setSelect;
 * setSelect then redraws every row.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.bridedex.core.entity.TSDevice

class FamilyDeviceAdapter(context: Context, list:List<TSDevice>):BaseRvAdapter<TSDevice>(context,list){
    private val options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark)
        .error(R.drawable.device_card_default_dark)

    /**
     * Maps a device id to its selected flag; an id missing from the map counts as unselected, so
     * an empty map leaves every mark unselected.
     */
    private var selectDevice = HashMap<String, Boolean>()

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_layout_family_device_item
    }

    override fun convert(h: BaseRvHolder?, entity: TSDevice?, position: Int) {
        if (h != null && entity != null) {
            h.getView<TextView>(R.id.tv_title)?.text = entity.deviceName
            val simpleTarget = h.getView<ImageView>(R.id.iv_device_image)
            Glide.with(context)
                .load(entity.imagePath)
                .apply(options)
                .into(simpleTarget!!)
            val rightSelect = h.getView<ImageView>(R.id.image_right_select)
            val select = selectDevice[entity.id] ?: false
            // isSelected only sets the view's selected state; what that looks like depends on the
            // drawable the layout gives the view.
            rightSelect.isSelected = select
        }
    }

    fun setSelect(hash: HashMap<String, Boolean>) {
        // The caller's map is kept by reference, so later edits to it appear only when rows are
        // next bound.
        selectDevice = hash
        notifyDataSetChanged()
    }
}
