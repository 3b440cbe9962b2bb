/*
 * Lists saved multi-colour sets and lets the user toggle several of them. Each ColourBean holds
 * comma-separated hex colours, drawn as a linear gradient. Selection is kept as bean objects
 * checked with contains. needStroke decides whether the gradient needs a visible stroke against
 * the dialog background, and the middle colour picks the check icon.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.polygonView.LongPolygonView
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.entity.ColourBean

class SelectMulColorAdapter(context: Context) : BaseRvAdapter<ColourBean>(context) {
    var onItemClickListener: OnItemClickListener? = null
    private var selectedMulColors = ArrayList<ColourBean>()
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_save_mul_color
    }

    override fun convert(h: BaseRvHolder?, entity: ColourBean?, position: Int) {
        h?.let {
            val polygonView = h.getView<LongPolygonView>(R.id.long_polygon_view)
            val ivSelect = h.getView<ImageView>(R.id.iv_mul_color_selected)
            entity?.let { colors ->
                val colorList = colors.colourValue.split(",")
                polygonView.setLinearGradientColor(colorList)

                if (selectedMulColors.contains(entity)) {
                    ivSelect.visibility = View.VISIBLE
                } else {
                    ivSelect.visibility = View.GONE
                }

                if (needStroke(colors)) {
                    polygonView.setStrokeColor(ContextCompat.getColor(context, R.color.color_stroke)) // 设置边框颜色
                } else {
                    polygonView.setStrokeColor(ContextCompat.getColor(context, R.color.dialog_bg_color)) // 设置边框颜色
                }

                // For that example size / 2 is 1, the "000000" entry, which is swapped for
                // "E5E5E5" before the icon is picked; with four colours index 2 is used.
                val drawUseColor = if (colorList[colorList.size / 2] == "000000") "E5E5E5" else colorList[colorList.size / 2]

                // A brightness below 30 also selects the dark icon, whatever the text-colour test
                // says.
                if (ColorUtils.usingWhiteOrBlackText(drawUseColor) || ColorUtils.getRgbBrightness(
                        Color.parseColor("#${drawUseColor}")) < 30) {
                    ivSelect.setImageResource(R.drawable.details_check_icon_dark)
                } else {
                    ivSelect.setImageResource(R.drawable.details_check_icon_white)
                }

                // Toggles the bean's membership, rebinds only this row, then reports the position
                // to onItemClick.
                h.itemView.setOnClickListener {
                    entity?.let { entity ->
                        if (selectedMulColors.contains(entity)) {
                            selectedMulColors.remove(entity)
                        } else {
                            selectedMulColors.add(entity)
                        }
                        notifyItemChanged(position)
                    }
                    onItemClickListener?.onItemClick(position)
                }

            }
        }
    }

    /**
     * Returns the adapter's own list object, so later taps show up in it.
     */
    fun getSelectedMulColors(): List<ColourBean> {
        return selectedMulColors
    }

    /**
     * 如果要对比的颜色与背景颜色近似，设置边框
     */
    private fun needStroke(colors: ColourBean): Boolean{
        // Returns true at the first colour that is close to the dialog background (threshold 2.0),
        // equal to it after getRgbColor, or below brightness 10. "000000" entries, in either
        // letter case, are skipped, so a set made only of them gets no stroke.
        colors.colourValue.split(",").forEach { color ->
            if (color.equals("000000", true)) {
                Log.i("AlphaLog", "Color == null")
            } else if (ColorUtil.compareColor(Color.parseColor("#$color"),
                    ContextCompat.getColor(context, R.color.dialog_bg_color),
                    2.0f)) {
                return true
            } else if (ColorUtils.getRgbColor(Color.parseColor("#$color")) == ContextCompat.getColor(context, R.color.dialog_bg_color)) {
                return true
            } else if (ColorUtils.getRgbBrightness(Color.parseColor("#$color")) < 10) {
                // 小于一定色彩亮度
                return true
            }
        }
        return false
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
