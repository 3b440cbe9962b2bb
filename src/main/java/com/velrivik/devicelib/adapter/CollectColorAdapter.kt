/*
 * Shows color swatches, each with a check box ticked when its color matches the selected one.
 * setSelectColor stores the choice and redraws every row, and convert paints each swatch from its
 * list entry.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.widget.CheckBox
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.view.CircleView
import com.velrivik.devicelib.R

class CollectColorAdapter(context: Context, colorList: ArrayList<Int>) :
    BaseRvAdapter<Int>(context,colorList) {

    private var selectColor = 0
    fun setSelectColor(color: Int) {
        selectColor = color
        notifyDataSetChanged()
    }
    override fun getLayoutViewId(viewType: Int): Int = R.layout.device_item_color
    override fun convert(h: BaseRvHolder?, entity: Int?, position: Int) {
        h?.let {
            val viewById = it.getView<CircleView>(R.id.color)
            viewById.setCircleBackGroundColor(entity!!)
            val cbColor: CheckBox = it.getView(R.id.cb_color)
            // Matching uses ColorUtil.compareColor, and until setSelectColor is called every
            // swatch is compared against 0.
            cbColor.isChecked = ColorUtil.compareColor(entity, selectColor)
        }
    }
}
