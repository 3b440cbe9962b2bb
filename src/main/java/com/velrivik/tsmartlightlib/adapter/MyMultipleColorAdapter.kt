/*
 * Shows saved multi-colour palettes as gradient polygons. Each ColourBean holds comma-separated
 * hex colours without a leading '#'. When isShowAll is false, at most 5 slots are shown, and the
 * last one becomes a "more" button if more than 5 palettes exist. isEdit switches between two
 * modes. In selection mode a tap marks a palette and reports it through listener; in edit mode
 * delete icons appear and taps on palettes do nothing. A palette gets a visible stroke when any
 * colour would blend into the dialog background or is nearly black. The check icon is white or
 * dark depending on the palette's middle colour.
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

class MyMultipleColorAdapter(context: Context, private val isShowAll: Boolean, private val isEdit: Boolean) :
    BaseRvAdapter<ColourBean>(context) {
    private val VIEW_TYPE_MORE = 1
    private val VIEW_TYPE_NORMAL = 2
    private val MAX_SHOW_ITEM = 5

    /**
     * Matched by colourValue text, so any palette with the same colour string shows the check.
     */
    private var selectColour: ColourBean? = null

    override fun getItemCount(): Int {
        return if (isShowAll) {
            data.size
        } else {
            if (data.size >= MAX_SHOW_ITEM) {
                // For example, 7 palettes in collapsed mode give 5 slots, and position 4 is the
                // more button.
                MAX_SHOW_ITEM
            } else {
                data.size
            }
        }
    }

    // When collapsed, the last visible slot becomes the "more" button
    override fun getItemViewType(position: Int): Int {
        // The test is strictly greater than 5, so exactly 5 palettes show all 5 normally with no
        // more button.
        return if (!isShowAll && (data.size > MAX_SHOW_ITEM && position == MAX_SHOW_ITEM - 1)) {
            VIEW_TYPE_MORE
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_MORE) R.layout.item_my_color_operation else R.layout.item_multiple_color
    }

    override fun convert(h: BaseRvHolder?, entity: ColourBean?, position: Int) {
        if (h == null) return

        when (getItemViewType(position)) {
            VIEW_TYPE_MORE -> {
                h.getView<ImageView>(R.id.iv_operation)
            }
            VIEW_TYPE_NORMAL -> {
                entity?.apply {
                    val ivSelected = h.getView<ImageView>(R.id.iv_mul_color_selected)
                    val polygonView = h.getView<LongPolygonView>(R.id.polygon_view)
                    // Each piece is a six-digit hex string; later calls prefix "#" before
                    // Color.parseColor.
                    val colours = entity.colourValue.split(",")
                    polygonView.setLinearGradientColor(colours)

                    if (selectColour?.colourValue == entity.colourValue) {
                        // In edit mode the check stays hidden even on the selected palette.
                        if (isEdit) {
                            ivSelected.visibility = View.GONE
                        } else {
                            ivSelected.visibility = View.VISIBLE
                        }

                    } else {
                        ivSelected.visibility = View.GONE
                    }
                    if (needStroke(entity)) {
                        polygonView.setStrokeColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_stroke
                            )
                        )
                    } else {
                        polygonView.setStrokeColor(
                            ContextCompat.getColor(
                                context,
                                R.color.dialog_bg_color
                            )
                        )
                    }

                    // Uses the middle colour: index 2 for 4 or 5 colours, index 0 for a single
                    // colour. Pure black is swapped for E5E5E5, but only for this icon-colour
                    // test.
                    val selectColor = colours[colours.size / 2]
                    val color = if (selectColor == "000000") {
                        "E5E5E5"
                    } else {
                        colours[colours.size / 2]
                    }
                    // The white icon is used only when ColorUtils.usingWhiteOrBlackText returns
                    // false and the brightness is at least 30; otherwise the dark icon is used.
                    if (!ColorUtils.usingWhiteOrBlackText(color) && ColorUtils.getRgbBrightness(
                            Color.parseColor("#$color")
                        ) >= 30
                    ) {
                        ivSelected.setImageResource(R.drawable.details_check_icon_white)
                    } else {
                        ivSelected.setImageResource(R.drawable.details_check_icon_dark)
                    }
                }


                // The delete icon appears only in edit mode.
                h.getView<ImageView>(R.id.iv_delete)
                    .setVisibility(if (isEdit) View.VISIBLE else View.GONE)

                h.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                    data.remove(entity)
                    notifyDataSetChanged()
                    // The size listener runs after the refresh and gets the new palette count.
                    sizeChangeListener?.colorSizeChange(data.size)
                }
            }
            else -> {}
        }

        // Set for both view types; the view type is checked again at tap time to choose the
        // action.
        h.itemView.setOnClickListener {
            when (getItemViewType(position)) {
                VIEW_TYPE_MORE -> listener?.showMore()
                VIEW_TYPE_NORMAL -> {
                    // Selection works only outside edit mode, and the redraw moves the check to
                    // the newly selected palette.
                    if (!isEdit) {
                        selectColour = entity
                        notifyDataSetChanged()
                        listener?.selectColor(entity!!)
                    }
                }
            }

        }
    }

    fun getData(): MutableList<ColourBean> {
        return data
    }


    /**
     * Returns true on the first colour that is within tolerance 2.0 of the dialog background
     * colour per ColorUtil.compareColor, equals that colour after ColorUtils.getRgbColor, or has
     * brightness below 10. Pure black entries are skipped, so "000000" alone gives false.
     */
    private fun needStroke(colors: ColourBean): Boolean {
        val colours = colors.colourValue.split(",")
        for (color in colours) {
            if (color.equals("000000", true)) {
                Log.i("AlphaLog", "Color == null")
                continue
            }

            if (ColorUtil.compareColor(
                    Color.parseColor("#$color"),
                    ContextCompat.getColor(
                        context,
                        R.color.dialog_bg_color
                    ), 2.0f
                )
            ) {
                return true
            }

            if (ColorUtils.getRgbColor(Color.parseColor("#$color")) == ContextCompat.getColor(
                    context,
                    R.color.dialog_bg_color
                )
            ) {
                return true
            }

            if (ColorUtils.getRgbBrightness(Color.parseColor("#$color")) < 10) return true

        }
        return false
    }


    interface OnItemClickListener {
        fun showMore()

        fun selectColor(colors: ColourBean)
    }


    interface OnItemSizeChangeListener {
        fun colorSizeChange(num: Int)
    }

    var listener: OnItemClickListener? = null

    var sizeChangeListener: OnItemSizeChangeListener? = null


}
