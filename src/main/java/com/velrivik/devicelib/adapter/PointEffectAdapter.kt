/*
 * Lists named effects and highlights the one whose effectValue equals currentSelectValue. On a tap
 * it stores that value, tells the ItemClickListener and redraws the list.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.devicelib.R
import com.velrivik.devicelib.bean.EffectValueBean

class PointEffectAdapter(context: Context) :
    BaseRvAdapter<EffectValueBean>(context) {

    /**
     * Starts at 0, so no effect is highlighted unless one carries value 0.
     */
    var currentSelectValue = 0

    interface ItemClickListener {
        fun onItemClick(value: Int)
    }

    var mItemClickListener: ItemClickListener? = null

    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_ic_point_effect

    override fun convert(h: BaseRvHolder?, entity: EffectValueBean, position: Int) {
        val mainMode: TextView? = h?.getView(R.id.tv_effect_name)
        mainMode?.text = entity.effectName
        mainMode?.isSelected = currentSelectValue == entity.effectValue
        mainMode?.setOnClickListener {
            currentSelectValue = entity.effectValue
            // The listener runs after currentSelectValue is updated but before the rows are
            // redrawn.
            mItemClickListener?.onItemClick(entity.effectValue)
            notifyDataSetChanged()
        }
    }
}
