/*
 * Shows the title of each guide entry in one text view per row.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.other.entity.TSGuide

/**
 * 描述: 产品引导
 */
class ProductGuideListAdapter(context: Context, list: List<TSGuide>) :
    BaseRvAdapter<TSGuide>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_user_guide_list
    }

    override fun convert(h: BaseRvHolder?, entity: TSGuide?, position: Int) {
        // A null entry skips the update, leaving the title text as it was.
        entity?.run {
            h?.getView<TextView>(R.id.tv_user_guide_title)?.text = entity.title
        }
    }
}
