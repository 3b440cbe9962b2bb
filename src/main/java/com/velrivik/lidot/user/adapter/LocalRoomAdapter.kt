/*
 * Lists built-in rooms, each shown with its name and an icon picked from the drawables by number.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.lidot.user.R
import com.bridedex.home.entity.TSFamilyRoom

/**
 * 系统内置房间列表
 */
class LocalRoomAdapter(context: Context, list: List<TSFamilyRoom>) :
    BaseRvAdapter<TSFamilyRoom>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_local_room_list
    }

    override fun convert(h: BaseRvHolder?, entity: TSFamilyRoom?, position: Int) {
        val resources = context.resources
        //房间名称对应的图标
        val resId = resources.getIdentifier(
            "home_equipment_room_img${
                String.format(
                    "%02d",
                    entity?.image?.toInt()
                )
            }", "drawable", context.packageName
        )
        h?.getView<RoundImageView>(R.id.image_icon)
            ?.setImageResource(if (resId > 0) resId else R.drawable.home_equipment_room_img01)//设置图标
        h?.getView<TextView>(R.id.text_room_name)?.text = entity?.roomName
    }
}
