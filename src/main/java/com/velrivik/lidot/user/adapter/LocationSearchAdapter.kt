/*
 * Lists map search results (PoiItem) by their title, one row per result.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R

/**
 * 位置搜索列表
 */
class LocationSearchAdapter(context: Context, list: List<PoiItem>) :
    BaseRvAdapter<PoiItem>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_location_search
    }

    override fun convert(h: BaseRvHolder?, entity: PoiItem?, position: Int) {
        if (null != entity) {
            h?.getView<TextView>(R.id.tv_location)?.text = entity.title
            // The divider shows under every row except the last; with 4 results, only position 3
            // hides it.
            h?.getView<View>(R.id.line)?.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE
        }
    }

}
