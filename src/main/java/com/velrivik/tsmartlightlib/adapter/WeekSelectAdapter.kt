/*
 * Shows day names in a list, marking each row selected from a caller-supplied map keyed by name,
 * and packs that selection into a bitmask. selectAll and unselectAll write every listed name into
 * that same map and then redraw, so the caller's map sees the change too; selectInt reads the map
 * in list order.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmartlightlib.R

class WeekSelectAdapter(context: Context, list: List<String>, val map: MutableMap<String, Boolean>) : BaseRvAdapter<String>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.device_item_week_select

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        entity ?: return
        h ?: return
        val textWeek = h.getView(R.id.text_week) as TextView?
        textWeek ?: return
        textWeek.text = entity
        // Names absent from the map show as unselected.
        textWeek.isSelected = map[entity] ?: false
    }

    fun selectAll() {
        data.forEach {
            map[it] = true
        }
        notifyDataSetChanged()
    }

    fun unselectAll() {
        data.forEach { //取消选择
            map[it] = false
        }
        notifyDataSetChanged()
    }

    // Each selected day sets the bit at its index; 128 when nothing is selected
    val selectInt: Int get() {
        var result = 0
        // Example: true for the first and third names gives 1 + 4 = 5.
        data.forEachIndexed { index, key ->
            if (map[key] == true) result += 1 shl index
        }
        if (result == 0) {
            result = 128
        }
        return result
    }
}
