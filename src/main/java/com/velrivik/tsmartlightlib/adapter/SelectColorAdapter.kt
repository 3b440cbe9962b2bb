/*
 * Lets the user pick several plain colours. Each tile is painted from its Int value; a tap toggles
 * that value in selectedColors, redraws only that tile and then calls onItemClick.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.CircleView
import com.velrivik.tsmartlightlib.R

class SelectColorAdapter(context: Context) : BaseRvAdapter<Int>(context) {
    /**
     * Holds colour values, not positions, so two tiles with the same colour share one selected
     * state.
     */
    private var selectedColors = ArrayList<Int>()
    var onItemClickListener: OnItemClickListener? = null
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_select_color
    }

    override fun convert(h: BaseRvHolder?, entity: Int?, position: Int) {
        h?.let {
            val cvView = h.getView<CircleView>(R.id.polygon_view)
            cvView.setCircleBackGroundColor(Color.parseColor("#${entity?.let { entity ->
                ColorUtil.intColorToHexRGB(
                    entity
                )
            }}"))
            h.getView<ImageView>(R.id.iv_selected).let { iv_selected ->
                iv_selected.visibility = if (entity != null && selectedColors.contains(entity)) View.VISIBLE else View.GONE
                // The dark check icon is used when the colour calls for dark text; a null entry
                // falls back to the white icon.
                if (entity != null && ColorUtils.usingWhiteOrBlackText(entity)) {
                    iv_selected.setImageResource(R.drawable.details_check_icon_dark)
                } else {
                    iv_selected.setImageResource(R.drawable.details_check_icon_white)
                }
            }

            h.itemView.setOnClickListener {
                entity?.let { entity ->
                    if (selectedColors.contains(entity)) {
                        selectedColors.remove(entity)
                        // Only the tapped tile is rebound; another tile with the same colour keeps
                        // its old mark until it is rebound.
                        notifyItemChanged(position)
                    } else {
                        selectedColors.add(entity)
                        notifyItemChanged(position)
                    }
                }
                // Fires on every tap, even when entity is null and nothing was toggled.
                onItemClickListener?.onItemClick(position)
            }
        }
    }

    /**
     * Returns the adapter's own list object, so later taps show up in it.
     */
    fun getSelectedColors(): List<Int> {
        return selectedColors
    }


    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
