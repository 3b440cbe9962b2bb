/*
 * Lays out a strip of colour segments as a grid of seven columns whose rows alternately run left
 * to right and right to left, so that consecutive segments form a snake. The item count is padded
 * up to whole rows. Each bind maps the grid position to the segment's index along the strip, picks
 * a track image from where that segment sits in the snake, and paints it from the matching hex
 * string in colorList. Tapping a cell paints it with the colour last passed to setSelectColor, and
 * updateColorNumber replaces the data and rebinds every cell.
 */
package com.velrivik.devicelib.ui.rgbiccw

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velrivik.devicelib.R
import com.velrivik.devicelib.view.ColorTrackView

class DoodleColorsSegmentAdapter(
    val context: Context,
    var colorSize: Int,
    var colorList: ArrayList<String>,
) :
    RecyclerView.Adapter<DoodleColorsSegmentAdapter.DoodleColorSegmentViewHolder>() {
    /**
     * Columns per grid row; the row, column and item-count arithmetic below all depends on it.
     */
    private var lineCount = 7
    /**
     * Colour painted onto a tapped cell; it is replaced by setSelectColor and read only inside the
     * click listener.
     */
    private var selectColor = 0xFF0000
    fun setSelectColor(color: Int) { selectColor = color }
    private val checkedMap = HashMap<Int, Boolean>()
    /**
     * Rounds colorSize up to whole rows. For example, 10 segments give 10 % 7 = 3, so (1 + 1) * 7
     * = 14 cells, and the 4 extra cells are hidden in onBindViewHolder. Zero segments give zero
     * cells.
     */
    override fun getItemCount() = if (colorSize % lineCount != 0) {
        (colorSize / lineCount + 1) * lineCount
    } else colorSize

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoodleColorSegmentViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_wall_lamp_colors_segment, parent, false)
        return DoodleColorSegmentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DoodleColorSegmentViewHolder, position: Int) {
        val color = holder.color
        color.setSelectIconVisible(false)
        color.setTvBrightnessVisible(false)
        // Example with 7 columns: position 9 is row 1, column 2, so realPosition = 7 + (6 - 2) =
        // 11.
        val row = position / lineCount
        val column = position % lineCount
        // odd rows run right to left, so the strip snakes through the grid
        val realPosition =
            if (row % 2 == 0) position else row * lineCount + (lineCount - 1 - column)
        // The track image depends on whether the segment is the first, the last or a middle one,
        // on the row direction, and on whether the cell is at a row edge.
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
                    color.setTrackImg(R.drawable.device_lampbelt_image4)
                } else {
                    color.setTrackImg(R.drawable.device_lampbelt_image1)
                }
            }
        } else {
            if (row % 2 == 0) {
                if (column == 0) {
                    color.setTrackImg(R.drawable.device_lampbelt_image8)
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
        // The listener is set on every bind so that a recycled view uses the current selectColor;
        // a tap changes only the view, not colorList.
        holder.color.setOnClickListener {
            holder.color.setColorWithoutBrightness(selectColor)
        }

        // getOrNull returns null for padding cells past the list end, so their colour is left as
        // it was; they are hidden below.
        var currentColor = colorList.getOrNull(realPosition)
        if (currentColor != null) {
            // Empty strings and both transparent codes become fully transparent. Other values gain
            // a leading # so Color.parseColor accepts them, for example FF00FF becomes #FF00FF.
            // The empty check comes before currentColor[0], so that index is only read on
            // non-empty text.
            if (currentColor.equals("00000000", ignoreCase = true) || currentColor.isEmpty() || currentColor.equals(
                    "00FFFFFF",
                    ignoreCase = true
                )
            ) {
                currentColor = "#00000000"
            } else if (currentColor[0].toString() != "#") {
                currentColor = "#$currentColor"
            }
            // Color.parseColor throws on malformed text, and such segments fall back to colour 0.
            try {
                val parseColor = Color.parseColor(currentColor)
                holder.color.setColorWithoutBrightness(parseColor)
            } catch (e: Exception) {
                holder.color.setColorWithoutBrightness(0)
            }
        }
        // Padding cells with realPosition of colorSize or more are hidden. With 10 segments, the
        // reversed second row hides its columns 0 to 3.
        if (realPosition >= colorSize) {
            holder.color.setVisibility(View.GONE)
        } else {
            holder.color.setVisibility(View.VISIBLE)
        }
        // Here checkedMap is keyed by grid position, and a missing key counts as unchecked.
        color.setChecked(checkedMap[position] ?: false)
    }

    /**
     * Copies the entries into the adapter's own list, then sets colorSize; colorNumber, not the
     * list length, decides how many cells are shown.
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
    class DoodleColorSegmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val color: ColorTrackView = view.findViewById(R.id.color)
    }
}
