/*
 * Shows actions as a checklist whose checked ids are kept in select, the caller's own list, which
 * setSelect changes in place.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.GroupControlBean

class ScheduleSelectActionAdapter(
    context: Context,
    list: List<GroupControlBean>,
    var select:ArrayList<String>
) : BaseRvAdapter<GroupControlBean>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_schedule_action_view
    }
    override fun convert(h: BaseRvHolder?, entity: GroupControlBean, position: Int) {
        if (h != null) {
            val tvItemName = h.getView<TextView>(R.id.tv_item_name)
            val ivCheck = h.getView<View>(R.id.iv_check)
            tvItemName.text = entity.actionName
            // A row is checked when any id in select equals the action's id.
            ivCheck.isSelected = select.any { it == entity.id }
        }
    }

    fun setSelect(position: Int) {
        // Toggles the id at position. An id that is present is removed and only that row is
        // redrawn; otherwise the id is added, unless it is null, and the whole list is redrawn.
        if(select.contains(data[position].id)){
            select.remove(data[position].id)
            notifyItemChanged(position)
        }else{
            data[position].id?.let {
                select.add(it)
            }
            notifyDataSetChanged()
        }
    }
}
