/*
 * Lists the devices of a group. Each TSDevice's name goes to a text view, and Glide loads its
 * imagePath into an image view.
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

class GroupDetailDeviceListAdapter(context: Context, list: List<TSDevice>): BaseRvAdapter<TSDevice>(context, list){
    /**
     * The placeholder, the fallback for a null imagePath and the error image are all the same
     * default device card.
     */
    private val options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark)
        .error(R.drawable.device_card_default_dark)

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_group_details_device
    }

    /**
     * Nothing is bound when the holder or entity is null, and the !! on the image view throws if
     * the layout lacks iv_device_image.
     */
    override fun convert(h: BaseRvHolder?, entity: TSDevice?, position: Int) {
        if (h != null && entity != null) {
            //设置标题
            h.getView<TextView>(R.id.tv_device_name)?.text = entity.deviceName
            val ivImage = h.getView<ImageView>(R.id.iv_device_image)
            //设置图片
            Glide.with(context)
                .load(entity.imagePath)
                .apply(options)
                .into(ivImage!!)
        }
    }
}
