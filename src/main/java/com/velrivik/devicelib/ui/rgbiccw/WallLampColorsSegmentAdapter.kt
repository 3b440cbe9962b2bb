/*
 * Shows the same snaking seven-column grid of colour segments, with brightness shown and a check
 * state for each segment. Each bind maps the grid position to the segment's index along the strip,
 * chooses a track image, and paints the segment from colorList with brightness. It also installs a
 * listener that records the segment's check state in checkedMap and notifies
 * colorTrackCheckListener. checkAll and isAllCheck work only on the entries in that map, so a
 * segment whose check state was never reported is absent from it and counts as unchecked when
 * rebound.
 */
package com.velrivik.devicelib.ui.rgbiccw

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velrivik.devicelib.R
import com.velrivik.devicelib.view.BaseColorSegmentView
import com.velrivik.devicelib.view.ColorTrackView

class WallLampColorsSegmentAdapter(
    val context: Context,
    var colorSize: Int,
    var colorList: ArrayList<String>,
) : RecyclerView.Adapter<WallLampColorsSegmentAdapter.WallLampColorSegmentViewHolder>() {
    /**
     * Columns per grid row, used by the item count and the row and column arithmetic.
     */
    private var lineCount = 7
    /**
     * Check state keyed by strip index (realPosition), not by grid position, so the state follows
     * the segment on reversed rows.
     */
    private val checkedMap = HashMap<Int, Boolean>()
    /**
     * Notified after every check change reported by a segment view.
     */
    var colorTrackCheckListener: ColorTrackCheckListener? = null
    /**
     * For example, 14 segments fill exactly two rows and give 14 cells, while 15 segments round up
     * to 21 cells.
     */
    override fun getItemCount() = if (colorSize % lineCount != 0) {
        (colorSize / lineCount + 1) * lineCount
    } else colorSize

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallLampColorSegmentViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_wall_lamp_colors_segment, parent, false)
        return WallLampColorSegmentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WallLampColorSegmentViewHolder, position: Int) {
        val color = holder.color
        color.setTvBrightnessVisible(true)

        // For position 13 (row 1, column 6), realPosition is 7 + 0 = 7, the first segment of the
        // second row, because that row runs right to left.
        val row = position / lineCount
        val column = position % lineCount
        // odd rows run right to left, so the strip snakes through the grid
        val realPosition =
            if (row % 2 == 0) position else row * lineCount + (lineCount - 1 - column)
        // The image choice matches DoodleColorsSegmentAdapter, except that a last segment at the
        // right end of a reversed row uses image9, and middle segments in column 0 of forward rows
        // use image6.
        if (realPosition == 0) {
            if (colorSize == 1) {
                color.setTrackImg(R.drawable.device_lampbelt_image1)
            } else {
                color.setTrackImg(R.drawable.device_lampbelt_image1)
            }
        } else if (realPosition == colorSize - 1) {
            if (row % 2 == 0) {
                if (column == 0) {
                    color.setTrackImg(R.drawable.device_lampbelt_image8)
                } else {
                    color.setTrackImg(R.drawable.device_lampbelt_image7)
                }
            } else {
                if (column == lineCount - 1) {
                    color.setTrackImg(R.drawable.device_lampbelt_image9)
                } else {
                    color.setTrackImg(R.drawable.device_lampbelt_image1)
                }
            }
        } else {
            if (row % 2 == 0) {
                if (column == 0) {
                    color.setTrackImg(R.drawable.device_lampbelt_image6)
                } else if (column == lineCount - 1) {
                    color.setTrackImg(R.drawable.device_lampbelt_image3)
                } else {
                    color.setTrackImg(R.drawable.device_lampbelt_image2)
                }
            } else {
                if (column == 0) {
                    color.setTrackImg(R.drawable.device_lampbelt_image5)
                } else if (column == lineCount - 1) {
                    color.setTrackImg(R.drawable.device_lampbelt_image4)
                } else {
                    color.setTrackImg(R.drawable.device_lampbelt_image2)
                }
            }
        }
        // A new listener is made on each bind and captures this cell's realPosition, so a recycled
        // view writes to the right key. A null isCheck still triggers the notification.
        holder.color.setOnColorSegmentChangeListener(object : BaseColorSegmentView.OnColorSegmentChangeListener {
            override fun onCheckChange(view: View?, isCheck: Boolean?) {
                if (isCheck != null) {
                    checkedMap[realPosition] = isCheck
                }
                colorTrackCheckListener?.onColorTrackCheck()
            }

            override fun onBrightnessChange(view: View?, brightness: Int) {}
        })

        // Only empty strings and 00000000 become transparent here; any other text gets a leading #
        // before parsing, for example 00FFFFFF becomes #00FFFFFF.
        var currentColor = colorList.getOrNull(realPosition)
        if (currentColor != null) {
            if (currentColor.equals("00000000", ignoreCase = true) || currentColor.isEmpty()) {
                currentColor = "#00000000"
            } else if (currentColor[0].toString() != "#") {
                currentColor = "#$currentColor"
            }
            // Valid colours are applied with brightness, while text that Color.parseColor rejects
            // falls back to colour 0 without brightness.
            try {
                val parseColor = Color.parseColor(currentColor)
                holder.color.setColorWithBrightness(parseColor)
            } catch (e: Exception) {
                holder.color.setColorWithoutBrightness(0)
            }
        }
        // Padding cells past the last segment are hidden; on a reversed last row they sit in the
        // left-hand columns.
        if (realPosition >= colorSize) {
            holder.color.setVisibility(View.GONE)
        } else {
            holder.color.setVisibility(View.VISIBLE)
        }
        // Restores the stored state by strip index; segments with no entry default to unchecked.
        color.setChecked(checkedMap[realPosition] ?: false)
    }

    /**
     * Replaces the list contents and the segment count and rebinds all cells. checkedMap is kept,
     * so earlier check states stay under their strip indices.
     */
    fun updateColorNumber(colorNumber: Int, colorList: ArrayList<String>) {
        this.colorList.clear()
        this.colorList.addAll(colorList)
        colorSize = colorNumber
        notifyDataSetChanged()
    }

    /**
     * Looks up the ColorTrackView with id color once for each inflated item view.
     */
    class WallLampColorSegmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val color: ColorTrackView = view.findViewById(R.id.color)
    }

    /**
     * Takes no arguments; the changed segment and its new state are recorded only in checkedMap.
     */
    interface ColorTrackCheckListener {
        fun onColorTrackCheck()
    }

    /**
     * Overwrites only keys already in checkedMap, then rebinds so the views show the new state.
     * Segments never reported get no entry and stay unchecked.
     */
    fun checkAll(isCheck: Boolean) {
        for ((key) in checkedMap) {
            checkedMap[key] = isCheck
        }
        notifyDataSetChanged()
    }

    /**
     * 判断是否全选
     * 加了key小于实际个数判断，是因为会将循环了ui的数据也填加进去(getItemCount)
     */
    val isAllCheck: Boolean get() {
        // An empty map yields true. Keys at or beyond colorSize are skipped: with 10 segments, a
        // false entry under key 12 does not count.
        for ((key, value) in checkedMap) {
            if (!value&&key<colorSize) {
                return false
            }
        }
        return true
    }
}
