/*
 * Lists family rooms as checkboxes and writes each checked state back to the room's isSelected.
 * One footer row always sits last: the count is the room count plus one, and getItemViewType turns
 * the last position into the footer. Tapping the footer button calls onAddRoom on the listener
 * registered with setOnClickAddRoomListener.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.home.entity.TSFamilyRoom

/**
 * 房间列表
 */
class FamilyRoomAdapter(
    context: Context,
    list: List<TSFamilyRoom>
) : BaseRvAdapter<TSFamilyRoom>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_room_list
    }

    private var mOnClickAddRoomListener: OnClickAddRoomListener? = null

    interface OnClickAddRoomListener {
        /**
         * 添加房间
         */
        fun onAddRoom()
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is unconditional, so with 2 rooms positions 0 and 1 are rooms and position 2
        // is the footer.
        if (position == itemCount - 1) {
            return TYPE_FOOTER
        }
        return TYPE_NORMAL
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        var holder: BaseRvHolder
        if (viewType == TYPE_FOOTER) {
            holder = BaseRvHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.user_layout_add_room_foot, parent, false)
            )
        } else {
            holder = super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            h.getView<View>(R.id.v_common_btn)!!.setOnClickListener {
                mOnClickAddRoomListener?.onAddRoom()
            }
        } else {
            super.onBindViewHolder(h, position)
        }
    }

    override fun convert(h: BaseRvHolder?, entityLocal: TSFamilyRoom?, position: Int) {
        val cbRoomName: CheckBox? = h?.getView(R.id.cb_room_name)

        if (null != entityLocal) {
            cbRoomName?.text = entityLocal.roomName
            // isChecked is set while a recycled checkbox may still carry the listener of a
            // previously bound room. That programmatic change is not a press, so the isPressed
            // guard below keeps it from altering the other room.
            cbRoomName?.isChecked = entityLocal.isSelected
            cbRoomName?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed)
                    entityLocal.isSelected = isChecked
            }
        }
    }

    fun setOnClickAddRoomListener(listener: OnClickAddRoomListener) {
        this.mOnClickAddRoomListener = listener
    }
}
