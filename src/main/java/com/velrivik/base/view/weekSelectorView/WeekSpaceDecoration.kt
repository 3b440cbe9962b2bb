/*
 * Gives every item but the first a left offset, so a horizontal row of equally wide items spreads
 * across the RecyclerView's inner width and never sits closer than 4dp.
 */
package com.velrivik.base.view.weekSelectorView

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/**
 * Spreads the day items of a horizontal row evenly over its width.
 */
class WeekSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val minSpace = DensityUtil.dip2px(context, 4f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        val position = parent.getChildAdapterPosition(view)
        if (count < 2 || position == RecyclerView.NO_POSITION) return
        // Each call measures the item at its natural size, so all items are taken to share this
        // width.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val free = parent.width - parent.paddingLeft - parent.paddingRight - count * view.measuredWidth
        // For example, inner width 360 and 7 items of 40 leave 80 free, and 80/6 is 13 by integer
        // division unless minSpace is larger.
        val space = maxOf(minSpace, free / (count - 1))
        if (position > 0) outRect.left = space
    }
}
