/*
 * Shows product categories, each with its subcategories in a nested three-column grid. Every bind
 * builds a new ProductSubCategoryAdapter whose taps are forwarded to mSubProductItemClick.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.bridedex.devicelist.R
import com.bridedex.device.entity.TSProductClassify
import com.bridedex.device.entity.TSProductSubClassify

class ProductCategoryAdapter(context: Context, list: List<TSProductClassify>) :
    BaseRvAdapter<TSProductClassify>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_layout_category
    }

    /**
     * Read at tap time, so setting it after binding still takes effect. While it is null, taps are
     * dropped.
     */
    var mSubProductItemClick: OnCategoryItemClick? = null

    override fun convert(h: BaseRvHolder, entity: TSProductClassify, position: Int) {
        h.getView<TextView>(R.id.tv_category)?.let {
            it.text = entity.classifyName
        }
        val context = context
        // A new sub-adapter and grid manager are made on every bind, so nothing from the row's
        // previous category is kept.
        val adapter = ProductSubCategoryAdapter(
            context,
            entity.subClassifies
        )
        adapter.mOnSubCateGateClick = object : ProductSubCategoryAdapter.OnSubCategoryClick {
            override fun onClickItem(item: TSProductSubClassify) {
                mSubProductItemClick?.clickItem(item)
            }
        }
        h.getView<RecyclerView>(R.id.recycler_product).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }
    }

    interface OnCategoryItemClick {
        fun clickItem(product: TSProductSubClassify)
    }
}
