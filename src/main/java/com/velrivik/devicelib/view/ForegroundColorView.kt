/*
 * Provides a drawing panel where dragging a finger across a 17-column grid paints or erases single
 * light points, keeping one six-digit hex color string per point in colorList. A press on the grid
 * saves a copy of colorList for undo. Moves then write colors into cells. A release clears the
 * redo history and reports the whole list through ViewCallBack as index-prefixed hex. The undo and
 * redo buttons swap snapshots between preStack and backStack, the paint button opens a color
 * picker that sets paintColor, and the eraser makes drags write 000000, the value treated as
 * unlit.
 */
package com.velrivik.devicelib.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.MyStack
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.SinglePointSegmentAdapter
import kotlinx.android.synthetic.main.layout_foreground_color_view.*

class ForegroundColorView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr),View.OnClickListener {
    private var callBack: ViewCallBack? = null
    fun setCallBack(callBack: ViewCallBack?) { this.callBack = callBack }
    private var selectColorDialog: SelectColorDialog? = null
    private lateinit var singlePointSegmentAdapter: SinglePointSegmentAdapter
    // When true, dragged cells take paintColor; when false, they are reset to 000000.
    private var isPaint = true// 画笔状态
    private var paintColor = Color.parseColor("#FF0000")//=> 绘图颜色
    private var backColor = Color.parseColor("#ffffff") // 背景颜色
    // preStack holds colorList snapshots for undo and backStack those for redo; each snapshot is a
    // separately built list, so later edits to colorList leave it unchanged.
    private val preStack = MyStack()
    private val backStack = MyStack()
    val colorList = ArrayList<String>()
    // Grid columns per row; touch handling skips the first and last column of each row, so 15
    // cells per row can be painted.
    private val lineCount = 17
    // Point count used to size colorList and the adapter.
    private var icNumber = 120 //灯带个数

    interface ViewCallBack {
        fun colorBack(colorStr: String)
    }

    // colorList is filled before init() so the touch handler sees icNumber entries; the adapter
    // starts with an empty list until updateColorList or colorListNotifyDataSetChanged hands it
    // colorList.
    init {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_foreground_color_view, this, false))
        initColorList()
        init()
        initListener()
    }


    /**
     * 初始化视图
     */
    private fun init() {
        rcv_forcecolor.layoutManager = GridLayoutManager(context, lineCount)
        rcv_forcecolor.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.right = resources.getDimension(com.velrivik.base.R.dimen.dp2).toInt()
            }
        })
        var px = 0
        var py = 0
        // Remembers the cell handled last in the current drag so a finger resting on one cell
        // writes it only once; -1 means none.
        var lastPosition = -1
        rcv_forcecolor.setDispatchTouchEventListener {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each press saves a copy of colorList for undo before any cell changes.
                    val tempColorList = ArrayList<String>()
                    tempColorList.addAll(colorList)
                    preStack.push(tempColorList)
                    px = it.x.toInt()
                    py = it.y.toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    val nx = it.x
                    val ny = it.y
                    val withinPosition = rcv_forcecolor.findChildViewUnder(nx, ny)
                    if (withinPosition != null) {
                        // The cell's tag is read as its position and used again as the layout
                        // position for the holder lookup.
                        val currentPosition = withinPosition.tag as Int
                        if (lastPosition != currentPosition) {
                            val tempCurrentPosition = currentPosition % 17
                            // Edge columns 0 and 16 are skipped but still recorded as
                            // lastPosition, so they are not rechecked while the finger stays on
                            // them.
                            if (tempCurrentPosition == 16 || tempCurrentPosition == 0) {
                                lastPosition = currentPosition
                                return@setDispatchTouchEventListener
                            }
                            val holder = rcv_forcecolor.findViewHolderForLayoutPosition(currentPosition)
                            if (holder is SinglePointSegmentAdapter.MyViewHolder) {
                                val originLine = currentPosition / lineCount
                                val originIndex = currentPosition % lineCount
                                // Rows run serpentine: odd rows are mirrored, so column c maps to
                                // 16 - c. Example: position 18 (row 1, column 1) gives realIndex
                                // 17 + 15 = 32.
                                val realIndex = if (originLine % 2 == 0) {
                                    currentPosition
                                } else { // 奇数行 打反转换
                                    originLine * lineCount + (lineCount - 1 - originIndex)
                                }
                                // Subtracting the leading edge cell and two edge cells per
                                // finished row turns realIndex into a point index: 32 - 1 - 1*2 =
                                // 29, realIndex 1 gives 0 and realIndex 18 gives 15, so row 1
                                // counts 15 to 29 from right to left.
                                val index = realIndex - 1 - (realIndex / lineCount) * 2

                                // Cells beyond the configured point count are ignored.
                                if (index < colorList.size) {
                                    if (isPaint) {
                                        colorList[index] = ColorUtils.intColorToHexRGB(paintColor)!!
                                    } else {
                                        colorList[index] = "000000"
                                    }
                                    holder.setSelect(isPaint, paintColor, backColor)
                                }
                            }
                        }
                        lastPosition = currentPosition
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    lastPosition = -1
                }
                // A release ends the stroke: undo becomes available, redo history is dropped
                // because it no longer follows the new state, button states are refreshed and the
                // full list is reported.
                MotionEvent.ACTION_UP -> {
                    // 上一步可以用
                    tv_forecolor_left.isEnabled = true
                    backStack.clear()
                    tv_forecolor_right.isEnabled = false
                    canRubberOrClean()
                    colorChangeCallback()
                    lastPosition = -1
                }
                else -> {}
            }
        }
        singlePointSegmentAdapter = SinglePointSegmentAdapter(context, icNumber, lineCount, ArrayList<String>())
        rcv_forcecolor.adapter = singlePointSegmentAdapter
    }

    /**
     * 更新定义灯带颜色的集合
     */
    fun updateColorList(list: ArrayList<String>) {
        colorList.clear()
        colorList.addAll(list)
        // 检查按钮状态
        canRubberOrClean()
        // The adapter receives colorList itself together with its size.
        singlePointSegmentAdapter.updateColorNumber(colorList.size, colorList)
    }

    /**
     * 只更新画布上的颜色 不重置所有数据
     */
    fun colorListNotifyDataSetChanged() {
        canRubberOrClean()
        singlePointSegmentAdapter.updateColorNumber(colorList.size, colorList)
    }

    /**
     * 监测橡皮擦 清空按钮是否需要使能
     */
    private fun canRubberOrClean() {
        // The first entry not equal to 000000 decides: if one is found and it is non-empty, eraser
        // and clear are enabled; otherwise both are disabled and the eraser loses its selection.
        val find = this.colorList.find { it != "000000" }
        tv_forecolor_rubber.isEnabled = find != null && find.isNotEmpty()
        tv_forecolor_clean.isEnabled = find != null && find.isNotEmpty()
        if (!tv_forecolor_rubber.isEnabled) {
            tv_forecolor_rubber.isSelected = false
        }
    }

    private fun initListener() {
        tv_forecolor_clean.setOnClickListener(this)
        tv_forecolor_left.setOnClickListener(this)
        tv_forecolor_right.setOnClickListener(this)
        tv_forecolor_rubber.setOnClickListener(this)
        tv_forecolor_paint.setOnClickListener(this)
    }

    /**
     * 拼接颜色数据 通过回调传出
     */
    fun colorChangeCallback() {
        // Each entry is written as its index in lowercase hex, zero-padded to two digits below 16,
        // followed by its color. Example: index 0 with FF0000 and index 16 with 000000 give
        // 00FF0000 then 10000000.
        val sb = StringBuilder()
        colorList.forEachIndexed { index, color ->
            sb.append(if (index > 0xf) java.lang.String.format("%s", Integer.toHexString(index)) else java.lang.String.format("0%s", Integer.toHexString(index)))
            sb.append(color)
        }
        callBack?.colorBack(sb.toString())
    }

    /***
     * 清空 回退 前进 橡皮擦 画笔选色
     */
    override fun onClick(v: View?) {
        if (v == tv_forecolor_clean) {
            DialogUtil.showCommonTipDialog(
                context,
                cleanSureCommonEntity
            )
        } else if (v == tv_forecolor_left) {// 回退
            // Undo puts the current list onto backStack and restores the popped snapshot; if
            // popping throws, undo is just disabled.
            try {
                val pop = preStack.pop()
                val tempList = ArrayList<String>()
                tempList.addAll(colorList)
                backStack.push(tempList)
                updateColorList(pop)
                colorChangeCallback()
                // Undo stays enabled only while snapshots remain.
                tv_forecolor_left.isEnabled = !preStack.empty()
                tv_forecolor_right.isEnabled = true
            } catch (e: Exception) {
                tv_forecolor_left.isEnabled = false
            }
        } else if (v == tv_forecolor_right) {// 前进
            // Redo mirrors undo: it saves the current list to preStack and restores the redo
            // snapshot; a failure here is ignored.
            try {
                val pop = backStack.pop()
                val tempList = ArrayList<String>()
                tempList.addAll(colorList)
                preStack.push(tempList)
                updateColorList(pop)
                colorChangeCallback()
                tv_forecolor_right.isEnabled = !backStack.empty()
                tv_forecolor_left.isEnabled = !preStack.empty()
            } catch (e: Exception) {
            }
        } else if (v == tv_forecolor_rubber) {// 橡皮擦
            // Switches drags to erasing and marks only the eraser as selected.
            cleanSelectStatus()
            tv_forecolor_rubber.isSelected = true
            isPaint = false
        } else if (v == tv_forecolor_paint) {// => 选择颜色
            cleanSelectStatus()
            tv_forecolor_paint.isSelected = true
            isPaint = true
            // 调起颜色选择器
            if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
                // A new picker is built only when none is showing; it offers collectionColorList
                // as preset colors and has the color wheel turned off.
                val builder = SelectColorDialog.Builder(context).setOnColorWheel(false).setColors(collectionColorList)
                selectColorDialog = builder.setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(color: Int) {
                        // The chosen color becomes the brush for later strokes and is shown on the
                        // brush swatch.
                        paintColor = color
                        iv_brush.setBackgroundColor(color)
                        selectColorDialog?.dismiss()
                    }
                }).build()
                selectColorDialog?.setViewType(0)
                selectColorDialog?.show()
            }
        }
    }

    // Preset colors passed to the picker each time it is built; callers may replace or fill it.
    var collectionColorList: MutableList<Int> = ArrayList()

    /**
     * 设置灯带点数 每次设置后 就会清空
     */
    fun setICNumber(number: Int) {
        // Resets colorList to number unlit entries and gives the adapter the new size; the grid
        // shows the new list only after updateColorList or colorListNotifyDataSetChanged.
        this.icNumber = number
        singlePointSegmentAdapter.colorSize = icNumber
        initColorList()
    }

    // Any earlier colors are discarded, and a count of 0 leaves the list empty.
    private fun initColorList() {
        this.colorList.clear()
        for (i in 0 until icNumber) {
            this.colorList.add("000000")
        }
    }

    /**
     * 设置背景色
     */
    fun setBackColor(color: Int) {
        // backColor is also passed to setSelect for cells painted afterwards.
        backColor = color
        singlePointSegmentAdapter.setBackgroundColor(color)
    }

    /**
     * 清楚软件上 橡皮擦 和 画笔的选择处
     */
    private fun cleanSelectStatus() {
        tv_forecolor_clean.isSelected = false
        tv_forecolor_paint.isSelected = false
        tv_forecolor_rubber.isSelected = false
        tv_forecolor_right.isSelected = false
        tv_forecolor_left.isSelected = false
    }

    /**
     * 清空所有数据
     */
    private val cleanSureCommonEntity by lazy {
        // Built once on first use. Confirming wipes every point to 000000, redraws the grid,
        // empties both history stacks, reports the cleared list and disables undo and redo.
        // Cancelling only closes the dialog.
        val entity = DialogCommonEntity()
        entity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        entity.leftBtnText = context?.getString(R.string.common_string_cancel)
        entity.rightBtnText = context?.getString(R.string.common_text_confirm)
        entity.title = context?.getString(R.string.device_clean_all_forecolor)
        entity.rightClick = View.OnClickListener {
            initColorList()
            singlePointSegmentAdapter.updateColorNumber(colorList.size, colorList)
            backStack.clear()
            preStack.clear()
            colorChangeCallback()
            tv_forecolor_left.isEnabled = false
            tv_forecolor_right.isEnabled = false
            DialogUtil.dismissDialog()
        }
        entity
    }
}
