/*
 * Lists the rooms a device can be moved to, showing each room's name and its device count.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.home.entity.TSFamilyRoom

/**
 * 移动到指定房间列表
 */
class MoveToRoomAdapter(context: Context, list: List<TSFamilyRoom>) :
    BaseRvAdapter<TSFamilyRoom>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_move_to_room
    }

    override fun convert(h: BaseRvHolder?, entity: TSFamilyRoom?, position: Int) {
        h?.getView<TextView>(R.id.text_room_name)?.text = entity?.roomName
        // The count is inserted into the user_device_num format string, so the words around the
        // number come from resources.
        h?.getView<TextView>(R.id.text_device_num)?.text = String.format(
            context.getString(R.string.user_device_num),
            entity?.deviceNum
        )
    }
}
