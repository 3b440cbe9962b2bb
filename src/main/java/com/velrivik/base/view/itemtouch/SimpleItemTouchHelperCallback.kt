/*
 * Connects ItemTouchHelper gestures to an IItemTouchHelperAdapter. Drag moves and swipe dismissals
 * are passed to the adapter by position, while this callback chooses the allowed directions, fades
 * swiped rows and plays scale animations. ItemTouchHelper calls getMovementFlags first. It then
 * calls onSelectedChanged when a row is picked up, onMove or onSwiped during the gesture,
 * onChildDraw on each frame, and clearView on release. The optional dragStatusInterface gets
 * dragStart on pick-up and dragEnd on release.
 */
package com.velrivik.base.view.itemtouch

import android.graphics.Canvas
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.R
import com.bridedex.core.utils.TSLogger
import kotlin.math.abs

/**
 * Long-press drag is on and swipe is off by default. longPressDragEnabled can be changed later
 * through setLongPressDragEnabled, and ItemTouchHelper reads both flags through the is...Enabled
 * overrides.
 */
class SimpleItemTouchHelperCallback
/**
 *
 * @param mAdapter IItemTouchHelperAdapter
 * @param longPressDragEnabled Boolean
 * @param itemViewSwipeEnabled Boolean
 */(private val mAdapter: IItemTouchHelperAdapter, private var longPressDragEnabled: Boolean = true,
    var itemViewSwipeEnabled:Boolean = false) : ItemTouchHelper.Callback() {

    // Called from onSelectedChanged and clearView; when it is null, nobody is notified.
    var dragStatusInterface:DragStatusInterface? = null

    interface DragStatusInterface {
        fun dragStart()
        fun dragEnd()
    }

    override fun isLongPressDragEnabled(): Boolean {
        return longPressDragEnabled
    }

    fun getLongPressDragEnabled() = longPressDragEnabled

    fun setLongPressDragEnabled(enabled: Boolean) { longPressDragEnabled = enabled }

    override fun isItemViewSwipeEnabled(): Boolean {
        return itemViewSwipeEnabled
    }

    /**
     * 返回拖动与滑动的标志
     * @param recyclerView RecyclerView
     * @param viewHolder ViewHolder
     * @return Int
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags: Int
        val swipeFlags: Int
        // Grids can drag in all four directions and never swipe. Linear lists drag vertically and
        // may swipe sideways, but ItemTouchHelper only starts a swipe while itemViewSwipeEnabled
        // is true.
        if (recyclerView.layoutManager is GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
            swipeFlags = 0
        } else {
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        }
        TSLogger.w("getMovementFlags")

        return makeMovementFlags(dragFlags, swipeFlags)

    }

    /**
     * item压在item上后开始移动item
     * @param view RecyclerView
     * @param source ViewHolder
     * @param target ViewHolder
     * @return Boolean
     */
    override fun onMove(view: RecyclerView, source: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        TSLogger.w("onMove")

        // Rows of different view types never swap places. Otherwise the adapter performs the move,
        // and its return value tells ItemTouchHelper whether the move took place.
        return if (source.itemViewType != target.itemViewType) {
            false
        } else mAdapter.onItemMove(source.adapterPosition, target.adapterPosition)
    }

    /**
     * 滑动时回调
     * @param holder ViewHolder
     * @param direction Int
     */
    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        // The direction is ignored, so a swipe either way dismisses the row.
        mAdapter.onItemDismiss(holder.adapterPosition)
        TSLogger.w("onSwiped")

    }

    override fun onChildDraw(canvas: Canvas, view: RecyclerView, holder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        TSLogger.w("onChildDraw")
        //x，y是移动的距离
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The row fades with distance: on a 400 px wide row, a dX of -100 gives alpha 1 -
            // 100/400 = 0.75, and alpha reaches 0 at a full-width swipe.
            val alpha = ALPHA_FULL - abs(dX) / holder.itemView.width.toFloat()
            holder.itemView.alpha = alpha
            holder.itemView.translationX = dX
        } else {
            // Drag frames keep the default translation drawing.
            super.onChildDraw(canvas, view, holder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * 可在此更改选中拖动后的动画效果
     * @param holder ViewHolder?
     * @param actionState Int
     */
    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        // Any state other than idle, whether drag or swipe, restarts the anim_scale_big animation
        // and reports dragStart.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            holder?.itemView?.clearAnimation()
            holder?.itemView?.startAnimation(AnimationUtils.loadAnimation(holder.itemView.context,R.anim.anim_scale_big))

            dragStatusInterface?.dragStart()

        }
        TSLogger.w("onSelectedChanged  actionState"+actionState)
        super.onSelectedChanged(holder, actionState)
    }

    /**
     * 可在此更改释放拖动后的动画效果
     * @param view RecyclerView
     * @param holder ViewHolder
     */
    override fun clearView(view: RecyclerView, holder: RecyclerView.ViewHolder) {
        super.clearView(view, holder)
        TSLogger.w("clearView")
        // Resets the opacity left by a swipe fade, because a recycled view keeps its alpha.
        holder.itemView.alpha = ALPHA_FULL
        holder.itemView.clearAnimation()
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(holder.itemView.context,R.anim.anim_scale_small))

        dragStatusInterface?.dragEnd()


    }
    companion object {
        /**
         * 完全不透明
         */
        const val ALPHA_FULL = 1.0f
    }
}
