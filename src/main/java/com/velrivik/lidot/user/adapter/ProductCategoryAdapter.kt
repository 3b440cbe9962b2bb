/*
 * Binds product subcategory entries into rows that show an image loaded with Glide and two texts
 * taken from the entry's nested product.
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
import com.bridedex.device.entity.TSProductSubClassify

/**
 * 描述: 产品分类适配器
 */
class ProductCategoryAdapter(context: Context, list: List<TSProductSubClassify>) :
    BaseRvAdapter<TSProductSubClassify>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_layout_product
    }

    override fun convert(h: BaseRvHolder, entity: TSProductSubClassify, position: Int) {
        h.getView<ImageView>(R.id.device_type_image)?.run {
            // Inside run, this is the ImageView, so the adapter's context is named explicitly. The
            // same default card drawable is shown while loading and when loading fails.
            Glide.with(this@ProductCategoryAdapter.context)
                .load(entity.imagePath)
                .apply(RequestOptions.errorOf(R.drawable.device_card_default_white))
                .apply(RequestOptions.placeholderOf(R.drawable.device_card_default_white))
                .into(this)
        }
        // Both texts come from the nested product. When product is null, both text views are
        // cleared during this bind.
        h.getView<TextView>(R.id.device_type_text)?.text = ""
        h.getView<TextView>(R.id.device_description_text)?.text = ""
        entity.product?.run {
            // The product model fills the type text, and the product name fills the description
            // text.
            h.getView<TextView>(R.id.device_type_text)?.text = model
            h.getView<TextView>(R.id.device_description_text)?.run {
                text = name
            }
        }
    }
}
