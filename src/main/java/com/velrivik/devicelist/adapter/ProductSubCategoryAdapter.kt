/*
 * Binds one product sub-category per row and passes row taps to an optional listener. The image
 * loads through Glide, using the same default drawable as both placeholder and error image. The
 * two text views show the model and name of the entity's nested product. The listener is read when
 * a tap happens, not when the row is bound, so it can be set or replaced after rows are shown.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.bridedex.devicelist.R
import com.bridedex.device.entity.TSProductSubClassify

/**
 * @description:设备品类
 */
class ProductSubCategoryAdapter(context: Context,list:List<TSProductSubClassify>):BaseRvAdapter<TSProductSubClassify>(context,list){
    /**
     * When null, tapping a row does nothing.
     */
    var mOnSubCateGateClick:OnSubCategoryClick?=null
    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_layout_product

    override fun convert(h: BaseRvHolder, entity: TSProductSubClassify, position: Int) {
        h.getView<ImageView>(R.id.device_type_image)?.apply {
            // Glide is tied to the adapter's context rather than to this ImageView.
            Glide.with(this@ProductSubCategoryAdapter.context).load(entity.imagePath)
                .apply(RequestOptions.errorOf(R.drawable.device_card_default_white))
                .apply(RequestOptions.placeholderOf(R.drawable.device_card_default_white))
                .into(this)
        }
        // Both text views are written only when the entity has a product.
        entity.product?.apply {
            h.getView<TextView>(R.id.device_type_text)?.apply {
                text=model
            }
            h.getView<TextView>(R.id.device_description_text)?.apply {
                text=name
            }
        }
        // A new listener is set on every bind, so a recycled row always reports the entity it
        // currently shows.
        h.itemView.setOnClickListener {
            if (mOnSubCateGateClick!=null){
                mOnSubCateGateClick!!.onClickItem(entity)
            }

        }
    }

    interface OnSubCategoryClick{
        fun onClickItem(item: TSProductSubClassify)
    }
}
