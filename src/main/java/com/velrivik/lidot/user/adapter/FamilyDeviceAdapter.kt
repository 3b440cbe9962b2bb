/*
 * Binds one device card per row, with its image loaded by Glide and its device name as the title.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.core.entity.TSDevice

class FamilyDeviceAdapter : BaseRvAdapter<TSDevice> {
    constructor(context: Context, list: List<TSDevice>) : super(context, list)

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_layout_family_device_item
    }

    override fun convert(h: BaseRvHolder?, entity: TSDevice?, position: Int) {
        // Each view is looked up by id, and the step is skipped if the holder or the view is
        // absent.
        h?.getView<ImageView>(R.id.iv_device_icon)?.let {
            // The default white card is used both while the image loads and when loading imagePath
            // fails.
            Glide.with(context).load(entity?.imagePath)
                .apply(RequestOptions.errorOf(R.drawable.device_card_default_white))
                .apply(RequestOptions.placeholderOf(R.drawable.device_card_default_white))
                .into(it)
        }
        h?.getView<TextView>(R.id.tv_title)?.let {
            it.text = entity?.deviceName
        }
    }
}
