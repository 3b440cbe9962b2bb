/*
 * Callback contract for reporting that a list row's drag has begun.
 */
package com.velrivik.base.view.itemtouch

import androidx.recyclerview.widget.RecyclerView

interface OnItemDragListener {

    fun onDrag(holder: RecyclerView.ViewHolder)

}
