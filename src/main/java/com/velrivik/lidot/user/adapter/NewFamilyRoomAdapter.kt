/*
 * Lists local room entries as checkable room names, optionally followed by one add-room footer
 * row. getItemCount and getItemViewType both read isFooter, so the footer exists only while it is
 * true and always takes the last position. The footer row uses its own layout and forwards button
 * clicks to the registered OnClickAddRoomListener. Every other row goes through the base adapter
 * and convert, which keeps each entity's selector in step with its check box.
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
import com.velrivik.lidot.user.entity.LocalRoomEntity

/**
 * 描述: 新增家庭房间列表适配器
 */
class NewFamilyRoomAdapter(context: Context, list: List<LocalRoomEntity>, var isFooter: Boolean = false) :
    BaseRvAdapter<LocalRoomEntity>(context, list) {

    private var mOnClickAddRoomListener: OnClickAddRoomListener? = null

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    interface OnClickAddRoomListener {
        fun onAddRoom()
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_room_list
    }

    override fun getItemViewType(position: Int): Int {
        // Example: three rooms with isFooter true give a count of four, so position 3 is the
        // footer.
        return if (position == itemCount - 1 && isFooter) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            BaseRvHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.user_layout_add_room_foot, parent, false)
            )
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemCount(): Int {
        return if (isFooter) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        }

    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        // Footer positions are handled here and never reach the base bind, since no list item
        // stands behind them.
        if (getItemViewType(position) == TYPE_FOOTER) {
            h.getView<View>(R.id.v_common_btn).setOnClickListener {
                mOnClickAddRoomListener?.onAddRoom()
            }
        } else {
            super.onBindViewHolder(h, position)
        }
    }

    override fun convert(h: BaseRvHolder?, entityLocal: LocalRoomEntity?, position: Int) {
        val tv = h?.getView<CheckBox>(R.id.cb_room_name)

        entityLocal?.run {
            tv?.text = roomName
            tv?.isChecked = selector
            tv?.setOnCheckedChangeListener { btn, isChecked ->
                if (btn.isPressed) {
                    selector = isChecked
                }
            }
        }
    }

    fun setOnClickAddRoomListener(listener: OnClickAddRoomListener) {
        mOnClickAddRoomListener = listener
    }
}
