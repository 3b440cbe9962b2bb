/*
 * Shows color cards where tapping toggles a color in or out of selectedColors. The tap redraws
 * that card and reports the whole selection to the listener. updateColor swaps in a new color list
 * with the selection cleared.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtils
import com.velrivik.devicelib.R

class PickingColorAdapter(context: Context) :
    BaseRvAdapter<Int>(context) {

    /**
     * Colors are held by value, so a color listed twice is selected on both cards, though only the
     * tapped card is redrawn at once.
     */
    val selectedColors = ArrayList<Int>()
    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_picking_color

    override fun convert(h: BaseRvHolder?, entity: Int?, position: Int) {
        entity?.let { colorValue ->
            h?.getView<CardView?>(R.id.color)
                ?.setCardBackgroundColor(
                    Color.parseColor("#" + ColorUtils.intColorToHexRGB(entity))
                )

            h?.getView<ImageView?>(R.id.iv_selected)?.apply {
                isSelected = selectedColors.contains(colorValue)
            }
            h?.itemView?.apply {
                setOnClickListener {
                    if (selectedColors.contains(colorValue)) {
                        // colorValue is an Int element here, so Kotlin calls remove(element), not
                        // removeAt(index).
                        selectedColors.remove(colorValue)
                    } else {
                        selectedColors.add(colorValue)
                    }
                    notifyItemChanged(position)
                    // The listener receives the live list rather than a snapshot, so its contents
                    // change with later taps.
                    onColorSelectListener?.onColorSelected(selectedColors)
                }
            }
        }
    }

    fun updateColor(colors: List<Int>) {
        // Cleared first so the new list renders with no card selected.
        this.selectedColors.clear()
        updateList(colors)
    }

    interface ColorSelectListener {
        fun onColorSelected(selectedColors: List<Int>)
    }

    private var onColorSelectListener: ColorSelectListener? = null

    fun setOnColorSelectListener(colorSelectListener: ColorSelectListener) {
        this.onColorSelectListener = colorSelectListener
    }
}
