/*
 * Binds each TSDevice to one list row: convert puts deviceName in the title and has Glide load
 * imagePath into the device image, with one set of request options shared by every row.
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

class FamilyActionDeviceAdapter(context: Context, list:List<TSDevice>):BaseRvAdapter<TSDevice>(context,list){
    /**
     * The same default card drawable is shown while loading, when imagePath is null, and when
     * loading fails.
     */
    private val options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark)
        .error(R.drawable.device_card_default_dark)


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_layout_family_action_device_item
    }

    override fun convert(h: BaseRvHolder?, entity: TSDevice?, position: Int) {
        if (h != null && entity != null) {
            h.getView<TextView>(R.id.tv_title)?.text = entity.deviceName
            val simpleTarget = h.getView<ImageView>(R.id.iv_device_image)
            // Rows with a null holder or entity are skipped, and the !! throws if the row layout
            // has no iv_device_image view.
            Glide.with(context)
                .load(entity.imagePath)
                .apply(options)
                .into(simpleTarget!!)
        }
    }

}
