/*
 * Binds a grid of colour tiles from ColourBean items. Each tile is painted straight from its value
 * when colourType is 0, or as a warm white built from value / 100 otherwise. In edit or showRemove
 * mode, and while the list is below MAX_COLOR, one extra tile follows the data: a remove tile when
 * showRemove is set, otherwise an add tile. Taps go to OnItemClickListener; outside edit mode a
 * normal tile updates selectedColor and selectPercent, which convert compares with each item to
 * show the check mark. Deleting a tile or adding a colour reports the new count through
 * colorSizeChange.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.CircleView
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * isEdit turns on the extra tile, the delete buttons and the long press; colourType decides both
 * the paint rule and which selection field a tile is compared with.
 */
class MySingleColorAdapter(context: Context,
                           private var isEdit: Boolean,
                           var colourType: Int, // 0：单色 1：白色
                           var showRemove: Boolean = false
) : BaseRvAdapter<ColourBean>(context) {
    private var listener: OnItemClickListener? = null
    /**
     * Number of colours that must remain: delete buttons hide once itemCount is no longer above
     * minColor + 1.
     */
    private var minColor = 0
    /**
     * Set to true by a long press in edit mode; this adapter never reads or resets it.
     */
    var moveing = false
    /**
     * Hex RGB text of the chosen colour; colourType 0 tiles parse it as base 16 and compare it
     * with their own value. The remove tile sets it to "000000".
     */
    private var selectedColor: String = ""
    /**
     * Chosen value for colourType 1, compared directly with each item's colourValue.
     */
    private var selectPercent: Int = 0
    /**
     * Cap on stored colours; at or above it no extra tile is shown and addColor ignores new
     * entries.
     */
    private var MAX_COLOR = 30

    companion object {
        private const val VIEW_TYPE_ADD = 2
        private const val VIEW_TYPE_NORMAL = 3
        private const val VIEW_TYPE_REMOVE = 4

    }


    /**
     * The extra tile can only sit at position data.size, so every index inside the data is a
     * normal tile. E.g. edit mode, 5 colours, MAX_COLOR 30: positions 0–4 are normal and 5 is the
     * add tile; with 30 colours all 30 are normal.
     */
    override fun getItemViewType(position: Int): Int {
        return if ((!isEdit && !showRemove) || data.size >= MAX_COLOR) {
            VIEW_TYPE_NORMAL
        } else {
            if (position == data.size) {
                if (showRemove) {
                    VIEW_TYPE_REMOVE
                } else {
                    VIEW_TYPE_ADD
                }

            } else {
                VIEW_TYPE_NORMAL
            }
        }
    }

    /**
     * Must agree with getItemViewType: one extra slot in exactly the cases where that method can
     * return ADD or REMOVE.
     */
    override fun getItemCount(): Int {
        return if ((!isEdit && !showRemove) || data.size >= MAX_COLOR) {
            data.size
        } else {
            data.size + 1
        }
    }


    override fun getLayoutViewId(viewType: Int): Int {
        return when (viewType) {
            VIEW_TYPE_ADD -> {
                R.layout.device_item_my_color_operation
            }

            VIEW_TYPE_REMOVE -> {
                R.layout.device_item_remove_color_operation
            }

            else -> {
                R.layout.device_item_single_color
            }
        }
    }


    override fun convert(h: BaseRvHolder?, entity: ColourBean?, position: Int) {
        h?.let { holder ->
            val type = getItemViewType(position)
            when (type) {
                VIEW_TYPE_NORMAL -> {
                    entity?.let {
                        val cvView = h.getView<CircleView>(R.id.cv_view)
                        if (colourType == 0) {
                            cvView.setCircleBackGroundColor(Color.parseColor("#" + ColorUtil.intColorToHexRGB(it.colourValue.toInt())))
                        } else {
                            // White mode treats colourValue as a percentage, so a value of 40
                            // becomes getWarmColor(0.4).
                            cvView.setCircleBackGroundColor(Color.parseColor("#" + ColorUtil.intColorToHexRGB(ColorUtil.getWarmColor(it.colourValue.toInt() / 100.0F))))
                        }

                        // Delete shows only in edit mode while itemCount exceeds minColor + 1.
                        // With minColor 2, 3 colours give itemCount 4 and show it; 2 colours give
                        // 3 and hide it.
                        h.getView<ImageView>(R.id.iv_delete)
                            .let { deleteView ->
                                deleteView?.let { view ->
                                    view.visibility =
                                        if (isEdit && itemCount > minColor + 1) View.VISIBLE else View.GONE
                                    view.setOnClickListener {
                                        // The position is read at tap time rather than taken from
                                        // bind time. It is negative while the holder is detached
                                        // or changing, and then the tap is dropped.
                                        val pos = h.adapterPosition
                                        if (pos < 0) return@setOnClickListener
                                        data.removeAt(pos)
                                        // A full refresh is used because removing a row shifts
                                        // every later index and can bring the extra tile back.
                                        notifyDataSetChanged()
                                        listener?.colorSizeChange(data.size)
                                    }
                                }

                            }
                        h.getView<ImageView>(R.id.iv_selected).let { iv_selected ->


                            iv_selected.visibility =
                                try {
                                    // If selectedColor is not valid base-16 text, toInt throws,
                                    // the catch runs, and the mark stays hidden.
                                    if (colourType == 0) {
                                        if (selectedColor.toInt(16) == it.colourValue.toInt()) View.VISIBLE else View.GONE
                                    } else {
                                        if (selectPercent == it.colourValue.toInt()) View.VISIBLE else View.GONE
                                    }
                                } catch (e: Exception) {
                                    View.GONE
                                }

                            // The check icon must contrast with the painted colour, so white mode
                            // tests the warm colour, not the raw percentage.
                            val shownColor = if (colourType == 0) it.colourValue.toInt() else ColorUtil.getWarmColor(it.colourValue.toInt() / 100.0F)
                            if (ColorUtils.usingWhiteOrBlackText(shownColor)) {
                                iv_selected.setImageResource(R.drawable.details_check_icon_dark)
                            } else {
                                iv_selected.setImageResource(R.drawable.details_check_icon_white)
                            }

                        }
                    }

                    if (isEdit) {
                        // 长按监听
                        h.itemView.setOnLongClickListener {
                            Log.i("DragLog", "LongClick")
                            val vibrator =
                                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            vibrator.vibrate(50) // 50毫秒的振动提示
                            // Returning true below consumes the long press, so the click listener
                            // set later does not also fire.
                            moveing = true
                            true
                        }
                    }
                }

                VIEW_TYPE_REMOVE -> {
                    holder.getView<ImageView>(R.id.iv_selected).let { ivSelected ->
                        ivSelected.visibility =
                            try {
                                if (selectedColor == "000000") View.VISIBLE else View.GONE
                            } catch (e: Exception) {
                                View.GONE
                            }
                    }
                }
            }

            // The view type is recomputed at tap time from the bound position, so it follows
            // isEdit and the data size as they are then.
            h.itemView.setOnClickListener {
                when (getItemViewType(position)) {
                    VIEW_TYPE_NORMAL -> {
                        entity?.let {
                            if (isEdit) {
                                (listener)?.let { it1 ->
                                    listener?.editColor(position, entity)
                                }
                            } else {
                                // Both selection fields are written, so the one colourType
                                // compares with is current. The full refresh moves the check mark
                                // off the old tile.
                                selectedColor = ColorUtil.intColorToHexRGB(it.colourValue.toInt())
                                selectPercent = it.colourValue.toInt()
                                listener?.selectColor(it)
                                notifyDataSetChanged()
                            }
                        }
                    }

                    VIEW_TYPE_ADD -> {
                        listener?.addColor()
                    }

                    VIEW_TYPE_REMOVE -> {
                        // Stores the same value that the REMOVE branch of convert checks before
                        // showing its check mark.
                        selectedColor = "000000"
                        listener?.setDefaultColor()
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Does not refresh; the adapter must be notified before the item count and tiles reflect the
     * new mode.
     */
    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setMaxColor(max: Int) {
        MAX_COLOR = max
    }

    fun setMinColor(min: Int) {
        minColor = min
    }

    /**
     * Once the list has reached MAX_COLOR the colour is silently ignored; on success listeners get
     * the new count.
     */
    fun addColor(color: ColourBean) {
        if (data.size < MAX_COLOR) {
            data.add(color)
            notifyDataSetChanged()
            listener?.colorSizeChange(data.size)
        }
    }

    /**
     * Positions at or past the end are ignored; the count does not change, so no size callback is
     * sent.
     */
    fun updateColor(position: Int, color: ColourBean) {
        if (position < data.size) {
            data[position] = color
            notifyDataSetChanged()
        }
    }

    val colorData: ArrayList<Int> get() {
        val colorList = ArrayList<Int>()
        for (bean in data) {
            // Each value is the hex RGB text parsed back to an Int, so it lines up entry for entry
            // with hexColorData.
            colorList.add(ColorUtil.intColorToHexRGB(bean.colourValue.toInt()).toInt(16))
        }
        return colorList
    }

    val hexColorData: ArrayList<String> get() {
        val colorList = ArrayList<String>()
        for (bean in data) {
            colorList.add(ColorUtil.intColorToHexRGB(bean.colourValue.toInt()))
        }
        return colorList
    }

    /**
     * Replaces the whole list without calling colorSizeChange or checking MAX_COLOR.
     */
    fun setColorData(dataList: List<ColourBean>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    fun getData(): List<ColourBean> {
        return data
    }

    fun setSelectedPercent(percent: Int) {
        this.selectPercent = percent
        notifyDataSetChanged()
    }

    fun setSelectedColor(color: Int) {
        this.selectedColor = ColorUtil.intColorToHexRGB(color)
        notifyDataSetChanged()
    }

    /**
     * The text must be base-16 digits for colour-mode tiles to match it; anything else leaves
     * every mark hidden.
     */
    fun setSelectedColor(color: String) {
        this.selectedColor = color
        notifyDataSetChanged()
    }

    fun getSelectedColor(): String {
        return this.selectedColor
    }

    /**
     * Callbacks for tile actions; colorSizeChange carries the data size after a delete or an add.
     */
    interface OnItemClickListener {
        fun addColor()
        fun editColor(position: Int, color: ColourBean)
        fun selectColor(color: ColourBean)
        fun colorSizeChange(num: Int)
        fun setDefaultColor()
    }
}
