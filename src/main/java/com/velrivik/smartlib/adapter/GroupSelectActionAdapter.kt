/*
 * Shows a list of group action types with title, description and icon, and highlights at most one
 * row: the position last passed to selectIndex.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.smartlib.bean.GroupDesBean

class GroupSelectActionAdapter(context: Context, list:List<GroupDesBean>):BaseRvAdapter<GroupDesBean>(context,list){
    /**
     * -1 means no row is highlighted, since no adapter position equals it.
     */
    private var index = -1

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_item_group_select
    }
    override fun convert(h: BaseRvHolder?, entity: GroupDesBean, position: Int) {
        h?.getView<TextView>(R.id.tv_action_type_name)?.text = entity.groupTitle
        h?.getView<TextView>(R.id.tv_action_type_des)?.text = entity.groupDes
        // groupIcon is used as a drawable resource id and set as the icon's background.
        h?.getView<ImageView>(R.id.iv_group_icon)?.background = ResourcesCompat.getDrawable(context.resources,entity.groupIcon,null)
        h?.getView<View>(R.id.view_bg)?.isSelected = index == position
    }

    fun selectIndex(position: Int){
        index = position
        // Every row is rebound, so the old highlight clears as the new one appears.
        notifyDataSetChanged()
    }
}
