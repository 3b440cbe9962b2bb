/*
 * Lays out a strip's colors as a snake-shaped grid of lineCount columns, where even rows run left
 * to right and odd rows run right to left. Each row holds lineCount - 2 colors between two edge
 * cells, and those edge cells draw dotted turn markers. getItemCount sizes the grid from
 * colorSize. onBindViewHolder maps each adapter position back to its snake order and then to a
 * colorList index. updateColorNumber and setBackgroundColor change the shared state and redraw
 * every cell.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.devicelib.R
import com.velrivik.devicelib.view.BorderView

/**
 *@Description  灯条个性化显示界面适配器
 */
class SinglePointSegmentAdapter(
        val context: Context,
        var colorSize: Int,
        var lineCount: Int,
        var colorList: ArrayList<String>
) : RecyclerView.Adapter<SinglePointSegmentAdapter.MyViewHolder>() {
    /**
     * Used for entries that are "000000" or empty, and for cells whose color index has no entry.
     */
    private var backgroundColor = Color.BLACK

    /**
     * Position 0 is a start marker, so up to lineCount - 2 colors need colorSize + 1 cells;
     * otherwise the count covers whole rows or a trailing partial row. With lineCount 5: colorSize
     * 3 gives 4, 4 gives 10, 6 gives 10, 7 gives 12, 9 gives 14.
     */
    override fun getItemCount(): Int {
        val quotient = colorSize / (lineCount - 2)
        val remainder = colorSize % (lineCount - 2)
        return when {
            colorSize <= (lineCount - 2) -> colorSize + 1
            quotient % 2 == 1 && remainder == 0 -> quotient * lineCount - 1
            quotient % 2 == 1 -> (colorSize / (lineCount - 2) + 1) * lineCount
            quotient % 2 == 0 && remainder == 0 -> (colorSize / (lineCount - 2)) * lineCount
            else -> colorSize + (quotient * 2 + 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_single_point_colors_segment, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Holders are recycled, so leftover backgrounds and drawables are cleared before anything
        // is drawn.
        holder.bg.setBackgroundResource(R.color.transparency)
        holder.color.setBackgroundResource(R.color.transparency)
        holder.color.setCompoundDrawables(null, null, null, null)
        holder.itemView.tag = position
        var i = position
        val quotient = position / lineCount
        val remainder = position % lineCount
        // Odd rows are mirrored; with lineCount 5, position 6 (row 1, column 1) becomes i = 4 - 1
        // + 5 = 8.
        if (quotient % 2 != 0) {
            i = (lineCount - 1) - remainder + quotient * lineCount
        }
        // Each row before i spends two cells on its edges, so i = 8 gives colorIndex 8 - 1 - 2 =
        // 5; i = 0 gives -1, which getOrNull turns into the background color.
        val colorIndex = i - 1 - i / lineCount * 2

        // Cells past the list, including edge cells after the last color, stay blank with no
        // border.
        if (colorIndex >= colorList.size) {
            holder.color.setShowBorder(false)
            return
        }
        var color = backgroundColor
        colorList.getOrNull(colorIndex)?.let {
            var colorStr = it
            // Black and empty entries are drawn in the background color; other hex strings get a
            // leading "#" so Color.parseColor can read them, and it throws on any string it cannot
            // parse.
            if (it.equals("000000", true) || colorStr.isEmpty()) {
                colorStr = "#${ColorUtils.intColorToHexRGB(backgroundColor)}"
            } else if (colorStr[0].toString() != "#") {
                colorStr = "#$colorStr"
            }
            color = Color.parseColor(colorStr)
        }
        when {
            // The first cell shows the flash drawable instead of a color.
            i == 0 -> {
                TextViewUtils.setTextViewDrawable(
                        context,
                        holder.color,
                        R.drawable.diy_fg_flash_normal,
                        0,
                        0,
                        0
                )
                holder.color.setShowBorder(false)
                holder.color.setBackgroundColor(context.resources.getColor(R.color.transparency))
            }

            quotient % 2 == 0 -> {
                when {
                    // On left-to-right rows the left edge joins from the row above and the right
                    // edge turns down to the next row.
                    remainder == 0 -> {
                        holder.color.setShowBorder(false)
                        holder.bg.setBackgroundResource(R.drawable.diy_fg_dotted_downleft)
                    }

                    remainder == lineCount - 1 -> {
                        holder.color.setShowBorder(false)
                        holder.bg.setBackgroundResource(R.drawable.diy_fg_dotted_upright)
                    }

                    else -> setBackgroundColors(holder.color, color)
                }
            }

            // On mirrored rows the edges use the opposite dotted corners.
            remainder == 0 -> {
                holder.color.setShowBorder(false)
                holder.bg.setBackgroundResource(R.drawable.diy_fg_dotted_upleft)
            }

            remainder == lineCount - 1 -> {
                holder.color.setShowBorder(false)
                holder.bg.setBackgroundResource(R.drawable.diy_fg_dotted_downright)
            }

            else -> setBackgroundColors(holder.color, color)
        }
    }

    /**
     * Shows the border and fills the cell; the later setBackgroundColor replaces the transparent
     * resource.
     */
    private fun setBackgroundColors(view: BorderView, color: Int) {
        view.setShowBorder(true)
        view.setBackgroundResource(R.color.transparency)
        view.setBackgroundColor(color)
    }

    /**
     * Replaces the list contents in place and the color count, which changes getItemCount, then
     * redraws all cells.
     */
    fun updateColorNumber(colorNumber: Int, list: ArrayList<String>) {
        colorList.clear()
        colorList.addAll(list)
        this.colorSize = colorNumber
        notifyDataSetChanged()
    }

    /**
     * Redraws all cells so black, empty and missing entries take the new color.
     */
    fun setBackgroundColor(color: Int) {
        this.backgroundColor = color
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val color: BorderView = itemView.findViewById(R.id.tv_fore_color)
        val bg: ConstraintLayout = itemView.findViewById(R.id.frame_bg)
        /**
         * Both cases show the border; isPaint picks colorValue over bgColor.
         */
        fun setSelect(isPaint: Boolean, colorValue: Int, bgColor: Int) {
            if (isPaint) {
                this.color.setShowBorder(true)
                this.color.setBackgroundColor(colorValue)
            } else {
                this.color.setShowBorder(true)
                this.color.setBackgroundColor(bgColor)
            }
        }
    }
}
