/*
 * Shows groups as a list or grid followed by one extra "add group" footer row. The row count is
 * data.size + 1 when there is data, and 0 otherwise, so an empty list shows no footer at all.
 * getItemViewType picks types 0 and 1 for list item and list footer, or 2 and 3 for grid item and
 * grid footer. getLayoutViewId maps those types to layouts, and convert binds only the group rows.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.bridedex.devicelist.R
import com.velrivik.tsmartlightlib.entity.GroupBean

class SameTypeGroupAdapter(
    context: Context, listData: List<GroupBean>,
    isGrid: Boolean
) : BaseRvAdapter<GroupBean>(context, listData) {
    var isGrid = false
    override fun getItemCount(): Int {
        // Example: 3 groups give 4 rows, and position 3 is the footer.
        return if (data.size > 0) data.size + 1 else data.size
    }

    /**
     * 通过位置判断ItemViewType
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemCount > 0) {
            // With isGrid false and 4 rows, positions 0 to 2 get type 0 and position 3 gets type
            // 1. With isGrid true, they get 2 and 3.
            if (!isGrid) if (position == itemCount - 1) 1 else 0 else if (position == itemCount - 1) 3 else 2
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * 创建布局
     */
    override fun getLayoutViewId(viewType: Int): Int {
        // The default is the grid footer layout, so any other view type gets it as well.
        var layoutId = R.layout.item_footer_add_group_grid
        when (viewType) {
            0 -> layoutId = R.layout.item_same_type_group
            1 -> layoutId = R.layout.item_footer_add_group
            2 -> layoutId = R.layout.item_same_type_group_grid
            3 -> layoutId = R.layout.item_footer_add_group_grid
        }
        return layoutId
    }

    override fun convert(h: BaseRvHolder?, entity: GroupBean?, position: Int) {
        // The last position is the footer and has no group to show, so binding stops there.
        if (h == null || position == itemCount - 1) return
        val tvGroupName = h.getView<TextView>(R.id.tv_group_name)
        tvGroupName.text = entity?.groupName
    }

    init {
        // isGrid is read on every getItemViewType call, so changing it later takes effect on the
        // next layout pass.
        this.isGrid = isGrid
    }
}
