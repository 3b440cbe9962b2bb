package com.velrivik.devicelib.bean

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/**
 * Keeps a gap before every colour of the horizontal row picked from a photo, except the first.
 */
class ColorSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = DensityUtil.dip2px(context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
