/*
 * A vertical index of 27 entries, A to Z and then "#", each drawn in an equal slot. Touch down and
 * move map the finger's y to a slot, tell the listener, and highlight that letter. Up and cancel
 * return to the idle look. While pressed, the view draws a bgColor rounded rectangle. When idle,
 * it uses the view's own ColorDrawable colour or stays transparent. onItemScrollUpdateText moves
 * the selection from outside without calling the listener.
 */
package com.velrivik.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import com.velrivik.base.R

/**
 * AZ 字母导航
 */
class LetterNavigationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * True only during a touch gesture. It chooses between the pressed and idle colours in onDraw.
     */
    private var eventActionState = false
    private var mClickListener: OnIndexChangedListener? = null
    private var selectIndex = 0
    private var paint: Paint = Paint()
    private var bgPaint : Paint = Paint()
    private var unSelectTextColor: Int = 0
    private var selectTextColor: Int = 0
    private var downTextColor: Int = 0
    private var selectTextSize: Float = 0.0F
    private var unSelectTextSize: Float = 0.0F
    private var bgColor: Int = 0
    private var bgAngle: Int = 0

    init {
        // Styled attributes are read only when attrs is given. Otherwise every colour, size and
        // radius keeps its zero default.
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.LetterNavigationView)
            unSelectTextColor = array.getColor(R.styleable.LetterNavigationView_lUnSelectTextColor, Color.parseColor("#333333"))
            selectTextColor = array.getColor(R.styleable.LetterNavigationView_lSelectTextColor, Color.parseColor("#4c88ff"))
            downTextColor = array.getColor(R.styleable.LetterNavigationView_lDownTextColor, Color.WHITE)
            selectTextSize = array.getDimension(R.styleable.LetterNavigationView_lSelectTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, resources.displayMetrics))
            unSelectTextSize = array.getDimension(R.styleable.LetterNavigationView_lUnSelectTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, resources.displayMetrics))
            bgColor = array.getColor(R.styleable.LetterNavigationView_lBackgroundColor, Color.parseColor("#d7d7d7"))
            // Used as both the x and y corner radius of the background rectangle.
            bgAngle = array.getInt(R.styleable.LetterNavigationView_lBackGroundAngle, 60)
            array.recycle()
        }
        paint = TextPaint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
        }
        bgPaint = Paint()
        paint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = height
        if (eventActionState) {
            bgPaint.color = bgColor
        } else {
            bgPaint.color = Color.TRANSPARENT
            (background as? ColorDrawable)?.let {
                bgPaint.color = it.color
            }
        }
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, bgAngle.toFloat(), bgAngle.toFloat(), bgPaint)
        // Integer division, so a 540 px height gives 20 px per slot, and any remainder is left
        // empty at the bottom.
        val eachHeight = height / list.size
        for (i in list.indices) {
            if (eventActionState) {
                // selectIndex only shows while pressed. At rest every letter uses the unselected
                // colour and size.
                if (i == selectIndex) {
                    paint.color = selectTextColor
                    paint.textSize = selectTextSize
                } else {
                    paint.color = downTextColor
                    paint.textSize = unSelectTextSize
                }
            } else {
                paint.color = unSelectTextColor
                paint.textSize = unSelectTextSize
            }
            // Centering uses the width of "A" for every letter, so wider glyphs sit slightly off
            // center.
            val x = (width - paint.measureText("A")) / 2f//计算绘制的x坐标
            // The baseline sits at the bottom of slot i, so with 20 px slots "C" (i = 2) is drawn
            // at y = 60.
            val y = (eachHeight * i + eachHeight).toFloat()//计算绘制的Y坐标
            canvas.drawText(list[i], x, y, paint)//绘制字母
            // reset() clears colour, size and alignment, so each letter sets them again, and
            // anti-aliasing must be switched back on.
            paint.reset()
            paint.isAntiAlias = true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                eventActionState = true
                // For example, y = 130 on a 540 px view gives 0.24 × 27 = 6.5, truncated to 6,
                // which is "G". Touches above or below the view fall outside 0..26 and are
                // ignored.
                val process = event.y / height
                val position = (process * list.size).toInt()
                if (position < 0 || position >= list.size) return true
                // Fires on every down and move event, even when the slot is unchanged.
                mClickListener?.onSideBarScrollUpdateItem(list[position])
                selectIndex = position
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                eventActionState = false
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                eventActionState = false
                invalidate()
            }
        }
        // Consuming every event keeps the whole gesture, including up and cancel, coming to this
        // view.
        return true
    }

    fun setIndexChangedListener(listener: OnIndexChangedListener?) {
        mClickListener = listener
    }

    //通过listView移动带动我们的字母选中状态
    fun onItemScrollUpdateText(word: String) {
        // An unknown word leaves the selection as it is. A redraw happens only when the index
        // changes, and the listener is not notified.
        for (i in list.indices) {
            if (list[i] == word) {
                if (selectIndex != i) {
                    selectIndex = i
                    invalidate()
                }
            }
        }
    }

    interface OnIndexChangedListener {
        fun onSideBarScrollUpdateItem(word: String)
    }

    companion object {
        private val list = arrayOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#"
        )
    }
}
