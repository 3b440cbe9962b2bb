/*
 * Shows each recommended room name string in a single text view. A null entry is shown as empty
 * text rather than leaving the view unchanged.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R

/**
 * 描述: 推荐房间的适配器
 */
class RecommendRoomAdapter(context: Context, list: List<String>) :
    BaseRvAdapter<String>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_recommend_room_list
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        h?.getView<TextView>(R.id.text_room_name)?.text = entity ?: ""
    }
}
