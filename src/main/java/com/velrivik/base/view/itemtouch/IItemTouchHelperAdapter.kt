package com.velrivik.base.view.itemtouch

/**
 * Receives drag and swipe outcomes from SimpleItemTouchHelperCallback as adapter positions.
 */
interface IItemTouchHelperAdapter {

    /**
     * item移动回调
     * @param fromPosition Int
     * @param toPosition Int
     * @return Boolean 移动后是否改变原集合数据
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * item移除回调
     * @param position Int
     */
    fun onItemDismiss(position: Int)
}
